/*
 * Requests a ticket offer for a chosen seat section, price section, area and discount, then parses
 * the reply into an Offer in the background. Callers fill an OfferDTO and pass it to the
 * constructor. doInBackground turns its ids into request attributes and builds a Discount element,
 * which generateXml receives as extra XML. The progress dialog spans the request, and cancelling
 * it cancels the task. The listener's onComplete gets the Offer, or null when parsing throws.
 */
package com.velnelor.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.model.Offer;
import com.velnelor.android.parser.OfferDetailsParser;
import com.velnelor.android.util.APIHelperV2;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class OfferDetailsTask extends AsyncTask<Void, Void, Offer> {
	public interface OnOfferListener {
		public void onComplete(Offer offer);
		
		public void onError(String message);
	}
	
	/**
	 * Unset fields keep their defaults, so a request built from a fresh DTO has empty ids and
	 * Number="0".
	 */
	public static class OfferDTO {
		private String seatSectionId = "";
		private String priceSectionId = "";
		private String areaId = "";
		private String discountId = "";
		private int numTickets = 0;
		
		public String getSeatSectionId() {
			return seatSectionId;
		}
		public void setSeatSectionId(String seatSectionId) {
			this.seatSectionId = seatSectionId;
		}
		public String getPriceSectionId() {
			return priceSectionId;
		}
		public void setPriceSectionId(String priceSectionId) {
			this.priceSectionId = priceSectionId;
		}
		public String getAreaId() {
			return areaId;
		}
		public void setAreaId(String areaId) {
			this.areaId = areaId;
		}
		public String getDiscountId() {
			return discountId;
		}
		public void setDiscountId(String discountId) {
			this.discountId = discountId;
		}
		public int getNumTickets() {
			return numTickets;
		}
		public void setNumTickets(int numTickets) {
			this.numTickets = numTickets;
		}
	}
	
	private Context c;
	private ProgressDialog pd;
	private OfferDTO offerDTO;
	private OnOfferListener onOfferListener;

	public OfferDetailsTask(Context c, OfferDTO offerDTO, OnOfferListener onOfferListener) {
		this.c = c;
		this.offerDTO = offerDTO;
		this.onOfferListener = onOfferListener;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(c);
		pd.setMessage(c.getResources().getString(R.string.progress_getting_offer));
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) makes AsyncTask skip onPostExecute, so onComplete is not called.
				OfferDetailsTask.this.cancel(true);
				
			}
		});
		super.onPreExecute();
	}
	
	@Override
	protected Offer doInBackground(Void... params) {
		String operation = "Get Offer";
		HashMap<String, String> operationsAttributes = new HashMap<String, String>();
		// The three ids go into the map unchanged, so an empty id stays an empty value.
		operationsAttributes.put("SeatSectionID", offerDTO.getSeatSectionId());
		operationsAttributes.put("PriceSectionID", offerDTO.getPriceSectionId());
		operationsAttributes.put("AreaID", offerDTO.getAreaId());
		
		// discount element appended to the request document
		String subXML = "<Discount ";
		// The discount id goes inside a quoted attribute, so it is HTML-encoded. A null id becomes
		// the text "null". For example, id A&B with 2 tickets gives <Discount DiscountID="A&amp;B"
		// Number="2" />.
		subXML += "DiscountID=\"" + TextUtils.htmlEncode(String.valueOf(offerDTO.getDiscountId())) + "\" ";
		// The ticket count is an int, so it needs no encoding, and a negative count is passed as
		// it is.
		subXML += "Number=\"" + offerDTO.getNumTickets() + "\" ";
		subXML += "/>";
		
		APIHelperV2 api = new APIHelperV2();
		// The Discount element goes in as the third argument, where the other tasks pass null.
		String xml = api.generateXml(operation, operationsAttributes, subXML);
		String offerXML = api.callAPI(Constants.TICKETING_API_URL, xml);
		
		OfferDetailsParser offerParser = null;
		Offer offer = null;
		try {
			offerParser = new OfferDetailsParser(offerXML);
			offer = offerParser.getOffer();
		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}
		
		// Null when either parser step throws, because errors are only logged.
		return offer;
	}
	
	@Override
	protected void onPostExecute(Offer result) {
		pd.dismiss();
		// onComplete handles both outcomes, including a null Offer.
		onOfferListener.onComplete(result);
		super.onPostExecute(result);
	}

}
