/*
 * Builds the XML request envelope for the ticketing API and sends it, or plain form data, over
 * HTTP, handing back the response as a string. generateXml wraps an optional operation, its
 * attributes and its inner XML in a CktRequest element stamped with DataHolderV2.sessionId.
 * callAPI posts that text as one form field through the Apache client. postFormToUrl uses
 * HttpURLConnection instead and encodes its pairs with getQuery. Each call builds its own client
 * or connection, so nothing is kept between calls.
 */
package com.velnelor.android.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class APIHelperV2 {
	
	/**
	 * Element order is fixed: version header, session id, agent, then an Operation element only
	 * when operation is non-null, so a null operation yields just the header elements. opSubXml is
	 * inserted verbatim and must already be well-formed, escaped XML. Attribute order follows
	 * HashMap iteration order.
	 */
	public String generateXml(String operation, HashMap<String, String> operationAttributes, String opSubXml){
		
		StringBuilder xmlString = new StringBuilder();
		
		xmlString.append("<CktRequest Version=\"3.4\">");
		// A null session id makes escapeAttribute return null, and string concatenation writes
		// that as the text null.
		xmlString.append("<ID Value=\""+escapeAttribute(DataHolderV2.sessionId)+"\"/>");
		xmlString.append("<Agent Name=\""+"Velnelor"+"\" Group=\"iphone\"/>");
		
		if(operation!=null){
			xmlString.append("<Operation Type=\""+escapeAttribute(operation)+"\"");
			
			if(operationAttributes != null){
				for(String key: operationAttributes.keySet()){
					xmlString.append(" "+key+"="+"\""+escapeAttribute(operationAttributes.get(key))+"\"");
				}	
			}
			
			xmlString.append(">");
			
			if(opSubXml!=null)
				xmlString.append(opSubXml);
			
			xmlString.append("</Operation>");
		}
		
		xmlString.append("</CktRequest>");
		
		// The request carries the session id and possibly credentials, so only the operation is logged
		Log.i("generated xml", "sent xml for operation: "+operation);
		
		return xmlString.toString();
	}
	
	/**
	 * Replaces the five XML special characters, so a"b&c becomes a&quot;b&amp;c. Null comes back
	 * as null.
	 */
	private static String escapeAttribute(String value){
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Always returns a string. On HTTP 200 it is the UTF-8 body. For other statuses it is "code:
	 * reason" text such as "404: Not Found". When the request fails it is a fixed connectivity
	 * message, so callers can only tell these cases apart by content.
	 */
	public String callAPI(String url, String xml){
		
		String sResponse = "";
		
		Log.d("API Helper", "Calling URL: "+url);
		
		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The whole XML document travels as the single form field XML, which the entity
        // URL-encodes as UTF-8.
        nameValuePairs.add(new BasicNameValuePair("XML", xml));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

	        // Execute HTTP Post Request
	        HttpResponse response = httpClient.execute(httpPost);
	        
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	        	Reader in = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
	        	StringBuilder sb = new StringBuilder();
	        	int chr = 0;
	        	// Reads one char at a time until end of stream; the reader decodes UTF-8, so
	        	// multi-byte characters arrive whole.
	        	while( (chr = in.read()) != -1 ){
	        		sb.append((char) chr);
	        	}
	        	in.close();
	        	
	        	sResponse = sb.toString();
	        	
	        	Log.i("generated xml", "response xml: "+sResponse.length()+" characters"); // a payment's carries PaReq and MD
	        }else{
	        	sResponse = ""+response.getStatusLine().getStatusCode()+": "+response.getStatusLine().getReasonPhrase();
	        }
	    } catch (SocketException e) {
			sResponse = "Internet connection possibly down, Please check that you are connected to a network.";
			Log.e("API Helper", "SocketException "+e.getMessage());
		} catch (ClientProtocolException e) {
			sResponse = "Internet connection possibly down, Please check that you are connected to a network.";
			Log.e("API Helper", "ClientProtocolException "+e.getMessage());
		} catch (IOException e) {
			sResponse = "Internet connection possibly down, Please check that you are connected to a network.";
			Log.e("API Helper", "IOException "+e.getMessage());
		}
        return sResponse;
	}
	
	/**
	 * Returns the body with the platform line separator after every line. It returns null when the
	 * URL is malformed, the write fails or the status is not 200. The body is written before
	 * connect(), because getOutputStream already opens the connection.
	 */
	public String postFormToUrl(String urlPath, List<NameValuePair> nameValuePairs){
		URL url;
		HttpURLConnection connection = null;
		try {
		    url = new URL(urlPath);
		    connection = (HttpURLConnection)url.openConnection();
		    connection.setRequestMethod("POST");
		    connection.setDoOutput(true);
		    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.2 Safari/537.36");
		    OutputStream os = connection.getOutputStream();
		    // getBytes uses the platform default charset; the query is percent-encoded ASCII, so
		    // the bytes match those of UTF-8.
		    os.write(getQuery(nameValuePairs).getBytes());
		    os.flush();
		    os.close();
		    connection.connect();
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    if(connection!=null)
		    	connection.disconnect();
		    e.printStackTrace();
		}
		
		if(connection!=null)
	    	try {
	    		// getResponseCode also performs the request if it has not run yet.
	    		if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
	    			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        	    StringBuilder sb = new StringBuilder("");
	        	    String line;
	        	    String NL = System.getProperty("line.separator");
	        	    while ((line = rd.readLine()) != null) {
	        	        sb.append(line).append(NL);
	        	    }
	        	    rd.close();
	        	    return sb.toString();
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Joins pairs as name=value with & between them, each side URL-encoded in UTF-8. For example,
	 * (a, "1 2") and (b, "x&y") give a=1+2&b=x%26y. An empty list gives an empty string.
	 */
	private String getQuery(List<NameValuePair> nvps) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder("");
	    boolean first = true;

	    for (NameValuePair nvp : nvps)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(String.format(
	        		"%s=%s",
	        		URLEncoder.encode(nvp.getName(), "UTF-8"),
	        		URLEncoder.encode(nvp.getValue(), "UTF-8")));
	    }

	    return result.toString();
	}

}
