/*
 * Wraps a Facebook client so an activity can publish a feed post. The constructor builds the
 * client, an async runner and a handler, and tries to restore a saved session. Each shareEvent
 * overload asks the user to authorize with the publish permission and, on success, hands the
 * returned access token to the matching postEvent. The no-argument path fills fixed text into the
 * post bundle and opens the feed dialog at once. The three-argument path downloads the image on a
 * worker thread and then opens the dialog on the UI thread, and a completed dialog shows a short
 * toast through SampleDialogListener.
 */
package com.velnelor.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FBshare {
	/**
	 * Hosts the authorization flow and is used to post work back to the UI thread.
	 */
	private Activity activity;
	   public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	  
	   private Facebook mFacebook;
	   private AsyncFacebookRunner mAsyncRunner; 
	   private Handler mHandler;
	   /**
	    * Permission list passed to both authorize calls; set once in the constructor.
	    */
	   private String[] mPermissions; 
	/**
	 * Context used to show the feed dialog and the toasts.
	 */
	private Context context;
	   public FBshare(Context context,Activity activity) {
	     if (APP_ID == null) {
	        Util.showAlert(context, "Warning", "Facebook Applicaton ID must be " +
	           "specified before running this example: see Example.java");
	     }
	     this.activity=activity;
	     this.context=context;
	     mFacebook = new Facebook(APP_ID);
	     mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	     
	     mHandler = new Handler();
	     
	     mPermissions = new String[] { "publish_stream" };
	     // SessionStore.restore loads any saved session into mFacebook. The result is only
	     // printed, so construction continues whether or not a session was found.
	     Boolean b=SessionStore.restore(mFacebook, context);
	    System.out.println("sessionstore=--"+b);
	   }
	   /**
	    * Authorizes, then opens a feed dialog with fixed content. The error, Facebook-error and
	    * cancel callbacks are empty, so nothing is posted or shown in those cases.
	    */
	   public void  shareEvent()
	   {
	  	 mFacebook.authorize(activity, mPermissions,
                new Facebook.DialogListener() {
	  		 
                    @Override
                    public void onComplete(Bundle values) {
                       
                        // This postEvent only builds a bundle and opens the dialog, so it is
                        // called directly here and no worker thread is started.
                        postEvent(values
                                .getString("access_token"));
                        
                    }

                    @Override
                    public void onFacebookError(FacebookError error) {}

                    @Override
                    public void onError(DialogError e) {}

                    @Override
                    public void onCancel() {}
                });
	  }
	   /**
	    * Uses the same authorization as the no-argument overload, but the post carries the
	    * caller's description, image URL and link.
	    */
	   public void  shareEvent(final String description,final String image,final String link)
	   {
	  	 mFacebook.authorize(activity, mPermissions,
                new Facebook.DialogListener() {
	  		 
                    @Override
                    public void onComplete(final Bundle values) {
                        // The image download may not run on the UI thread, where this is called
                        new Thread() {
                            public void run() {
                                // The token is read from the bundle inside the worker thread,
                                // which is why the onComplete parameter is declared final.
                                postEvent(values
                                        .getString("access_token"),
                                        description,image,link);
                            }
                        }.start();
                    }

                    @Override
                    public void onFacebookError(FacebookError error) {}

                    @Override
                    public void onError(DialogError e) {}

                    @Override
                    public void onCancel() {}
                });
	  }
	  /**
	   * Builds a feed bundle with a fixed message, picture URL, link, caption and description plus
	   * the token, then opens the feed dialog on context. It must be called on a thread that is
	   * allowed to show a dialog.
	   */
	  private void postEvent(String accessToken) {
		   
		  Bundle mEventBundle = new Bundle();
		  mEventBundle.putString("message", "event");
			  mEventBundle.putString("picture", "http://funxite.com/media/2317-birthday-card-two.gif");
			mEventBundle.putString("link", "http://funxite.com/");
			mEventBundle.putString("caption", "Caption for the link");
			mEventBundle.putString("description", "sds");
			mEventBundle.putString("access_token",accessToken);
			
			mFacebook.dialog(context, "feed",mEventBundle, new SampleDialogListener());
			
			
			
	     }
	 
	  /**
	   * The image is downloaded in full and blocks the calling thread before the feed dialog
	   * opens on the UI thread.
	   */
	  private void postEvent(String accessToken,String description,String image,String link) {
		   
		  // Declared final so the Runnable posted to the UI thread below can read it.
		  final Bundle mEventBundle = new Bundle();
			 // Download the image so it can be attached to the feed post
			 URL imageUrl = null; 
    	     // A malformed image URL is only logged. imageUrl stays null and the post goes
    	     // out without a picture.
    	     try { 
    	          imageUrl = new URL(image);
    	     } 
    	     catch (MalformedURLException e) 
    	     { 
    	         e.printStackTrace(); 
    	     } 
    	     // The if covers the whole try block, so a bad URL skips the connection and download
    	     // entirely.
    	     if (imageUrl != null)
    	     try 
    	     {  
    	          HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection(); 
    	          conn.setDoInput(true); 
    	          conn.connect(); 
    	          ByteArrayOutputStream imgBuffer = new ByteArrayOutputStream();
    	          InputStream is = conn.getInputStream(); 
    	           // Reads in 4096-byte chunks until read returns -1. For example, a 10000-byte
    	           // image arrives as 4096 + 4096 + 1808 bytes, so imgData has length 10000.
    	           byte[] chunk = new byte[4096];
    	           int count;
    	           while ((count = is.read(chunk)) != -1) {
    	               imgBuffer.write(chunk, 0, count);
    	           }
    	           is.close();
    	         byte[] imgData = imgBuffer.toByteArray();
    	             // Here the picture key holds raw bytes, while the other postEvent puts a URL
    	             // string under the same key.
    	             mEventBundle.putByteArray("picture", imgData);
    	            } 
    	     catch (IOException e) 
    	     { 
    	         // A failure while connecting or reading leaves picture unset, and the post is
    	         // still built and shown.
    	         e.printStackTrace(); 
    	     }
				// These keys are set whether or not the image download succeeded.
				mEventBundle.putString("link",link);
				mEventBundle.putString("caption", "Visiting This Event");
				mEventBundle.putString("description", description);
				mEventBundle.putString("access_token",accessToken);
				
			
				// This method runs on a worker thread, so the dialog is opened through
				// runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mFacebook.dialog(context, "feed",mEventBundle, new SampleDialogListener());
					}
				});
				
		     }
	  
				      
	   /**
	    * Feed-dialog listener that shows a short toast on completion; the other callbacks come
	    * from BaseDialogListener.
	    */
	   public class SampleDialogListener extends BaseDialogListener {

	        @Override
	        public void onComplete(Bundle values) 
	        {
	           Toast.makeText(context, "event Posted", Toast.LENGTH_SHORT).show();
	        }
	    }

	    /**
	     * Ignores the response text and shows the toast through runOnUiThread, so it can be
	     * invoked from a thread other than the UI thread.
	     */
	    public class SampleRequestListener extends BaseRequestListener {
	    	

	        @Override
	        public void onComplete(final String response) {
	        	
	        	activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
					    Toast.makeText(context, "event Posted", Toast.LENGTH_SHORT).show();
					}
				});
	        	
	        }
	    }
}
