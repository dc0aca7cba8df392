/*
 * Turns a search response into a list of maps, one per result, keyed "id" and "title", plus
 * "venue" and "image_url" for grid results. parseXMLForResult reads the Type of the first
 * CurrentSelection. It picks grid parsing for "Select Grid" and item-list parsing for "Two
 * Column". Any other or missing type, a missing CurrentSelection, or a parse error yields an empty
 * list.
 */
package com.velnelor.android.parser;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchParser extends XMLParser {

	private XmlPullParser parser;

	public SearchParser(String xml) throws XmlPullParserException, IOException {
		super(xml);
		parser = super.getParser();
	}

	@Override
	public void parseXML() {

	}

	public ArrayList<HashMap<String, String>> parseXMLForResult() {
		// The method never returns null: this empty list is returned unless a helper replaces it.
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

		try {

			if (getTag("CurrentSelection")) {

				String type = parser.getAttributeValue(null, "Type");

				if (type != null) {
					// The Type is matched exactly and is case-sensitive.
					if (type.equals("Select Grid")) {
						results = getResultsByGrid();
					} else if (type.equals("Two Column")) {
						results = getResultsByOneOfMany();
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}

		return results;
	}

	private ArrayList<HashMap<String, String>> getResultsByGrid() throws XmlPullParserException, IOException {

		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

		if (getTag("GridItem")) {

			do {
				// Only start tags produce entries. Column1 is the title, Column2 the venue and
				// Column5 the image URL.
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					HashMap<String, String> result = new HashMap<String, String>();

					result.put("id", parser.getAttributeValue(null, "ID"));
					result.put("title", parser.getAttributeValue(null, "Column1"));
					result.put("venue", parser.getAttributeValue(null, "Column2"));
					result.put("image_url", parser.getAttributeValue(null, "Column5"));

					results.add(result);
				}
				// Steps past end tags to the next item. The loop ends at the first tag not named
				// GridItem.
				parser.nextTag();
			} while (parser.getName().equals("GridItem"));
		}

		return results;
	}

	private ArrayList<HashMap<String, String>> getResultsByOneOfMany() throws XmlPullParserException, IOException {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

		if (getTag("OneOfManyItem")) {

			do {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// A Heading whose Value is "Venues" ends the list, and other headings are
					// skipped. For example, headings "Events" and "Venues" around one item with ID
					// "12" give a single map.
					if (parser.getAttributeValue(null, "Type").equals("Heading")) {
						if (parser.getAttributeValue(null, "Value").equals("Venues")) {
							break;
						}
					} else {
						String id = parser.getAttributeValue(null, "ID");
						// Items without an ID are left out of the results.
						if (id != null) {
							HashMap<String, String> result = new HashMap<String, String>();

							result.put("id", id);
							result.put("title", parser.getAttributeValue(null, "Value"));

							results.add(result);
						}
					}
				}
				parser.nextTag();
			} while (parser.getName().equals("OneOfManyItem"));
		}

		return results;
	}

	private ArrayList<HashMap<String, String>> getResultsByNewRelease() throws XmlPullParserException, IOException {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

		if (getTag("NewReleaseItem")) {

			do {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					HashMap<String, String> result = new HashMap<String, String>();

					result.put("id", parser.getAttributeValue(null, "ID"));
					result.put("title", parser.getAttributeValue(null, "Value"));
					result.put("venue", "");
					result.put("image_url", parser.getAttributeValue(null, "ImageURL"));

					results.add(result);
				}
				parser.nextTag();
			} while (parser.getName().equals("NewReleaseItem"));
		}

		return results;
	}
}
