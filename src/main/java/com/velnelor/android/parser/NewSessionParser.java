/*
 * Reads a new-session response and stores the session ID, the regions and the products in static
 * fields of DataHolderV2. parseXML calls getSessionID, getRegions and getProducts in that order on
 * one forward-only parser. The ID tag must therefore come first, and the regions must come before
 * the products in the document. A parse error is logged and stops the sequence, and any fields
 * already assigned keep their new values.
 */
package com.velnelor.android.parser;

import android.util.Log;

import com.velnelor.android.model.Product;
import com.velnelor.android.model.Region;
import com.velnelor.android.util.DataHolderV2;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser used for session request to extract information
 */
public class NewSessionParser extends XMLParser {

	private XmlPullParser parser;

	public NewSessionParser(String xml) throws XmlPullParserException, IOException {
		super(xml);
		parser = super.getParser();
	}

	@Override
	public void parseXML() {

		try {
			DataHolderV2.sessionId = getSessionID();

			Log.i("Xml Parser", "Session: " + DataHolderV2.sessionId);

			// Each of these becomes null, not an empty list, when its container tag is not found.
			DataHolderV2.regions = getRegions();
			DataHolderV2.products = getProducts();

		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the session id
	 * 
	 * @return session id
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public String getSessionID() throws IOException, XmlPullParserException {

		// Stays null when no ID tag is found.
		String sessionId = null;

		if (getTag("ID")) {
			sessionId = parser.getAttributeValue(null, "Value");
		}

		return sessionId;
	}

	/**
	 * Returns all available regions
	 * 
	 * @return available regions
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<Region> getRegions() throws XmlPullParserException, IOException {

		ArrayList<Region> regions = new ArrayList<Region>();

		if (getTag("Regions")) {

			do {
				// Each pass advances before reading, so the Regions tag itself is skipped. The
				// loop ends on the first tag not named RegionItem.
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					Region region = new Region();

					region.setId(parser.getAttributeValue(null, "ID"));
					region.setName(parser.getAttributeValue(null, "Value"));

					regions.add(region);
				}
			} while (parser.getName().equals("RegionItem"));
		} else {
			// null tells a missing Regions tag apart from an empty one. An empty Regions element
			// makes the first nextTag land on its end tag, which gives an empty list.
			regions = null;
		}

		return regions;
	}

	/**
	 * Returns all available products
	 * 
	 * @return available products
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<Product> getProducts() throws XmlPullParserException, IOException {

		ArrayList<Product> products = new ArrayList<Product>();

		if (getTag("Products")) {

			do {
				// Same pattern as getRegions: read every start tag while tags are named
				// ProductItem.
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					Product product = new Product();

					product.setId(parser.getAttributeValue(null, "ID"));
					product.setName(parser.getAttributeValue(null, "Value"));

					products.add(product);
				}
			} while (parser.getName().equals("ProductItem"));
		} else {
			// null when there is no Products tag, and an empty list when the Products element is
			// empty.
			products = null;
		}

		return products;
	}

}
