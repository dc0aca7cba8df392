/*
 * Reads the seating sections of a performance response into Seat objects, each holding its
 * DiscountItem price options, and stores the list in DataHolderV2.seating. Sections and their
 * discount items are walked in one pass of nested loops, starting at the first Section tag. On a
 * parse error the exception is logged, and DataHolderV2.seating keeps its earlier value because
 * the assignment never runs.
 */
package com.velnelor.android.parser;

import android.util.Log;

import com.velnelor.android.model.DiscountItem;
import com.velnelor.android.model.Seat;
import com.velnelor.android.util.DataHolderV2;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser used for performance details request to extract information
 */
public class PerformanceDetailsParser extends XMLParser {

	private XmlPullParser parser;

	public PerformanceDetailsParser(String xml) throws XmlPullParserException, IOException {
		super(xml);
		parser = super.getParser();
	}

	@Override
	public void parseXML() {

		try {

			DataHolderV2.seating = getSeating();

		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Fetch all available seating for the given performance
	 *
	 * @return available seating
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private ArrayList<Seat> getSeating() throws XmlPullParserException, IOException {

		ArrayList<Seat> seats = new ArrayList<Seat>();

		if (getTag("Section")) {

			do {
				// Every start tag reached here is treated as a section item and read for its
				// attributes.
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					Seat seat = new Seat();

					seat.setPriceSectionId(parser.getAttributeValue(null, "PriceSectionID"));
					seat.setAreaId(parser.getAttributeValue(null, "AreaID"));
					seat.setSectionId(parser.getAttributeValue(null, "SectionID"));
					seat.setBasePrice(parser.getAttributeValue(null, "BasePrice"));
					seat.setDescription(parser.getAttributeValue(null, "SectionDesc"));
					seat.setSeatsAvailable(parser.getAttributeValue(null, "SeatsAvailable"));
					seat.setSeatsContiguous(parser.getAttributeValue(null, "SeatsContiguous"));

					ArrayList<DiscountItem> discountItems = new ArrayList<DiscountItem>();

					// Reads the discount items that follow. The loop exits on the first tag with
					// another name, such as the section item's end tag.
					do {
						if (parser.nextTag() == XmlPullParser.START_TAG) {
							DiscountItem discountItem = new DiscountItem();

							discountItem.setId(parser.getAttributeValue(null, "ID"));
							discountItem.setPrice(parser.getAttributeValue(null, "Price"));
							discountItem.setPriceDescription(parser.getAttributeValue(null, "Description"));
							discountItem.setMinTickets(parser.getAttributeValue(null, "Min"));
							discountItem.setMaxTickets(parser.getAttributeValue(null, "Max"));

							discountItems.add(discountItem);
						}
					} while (parser.getName().equals("DiscountItem"));

					// Sections without discount items are left out. For example, a section item
					// with no DiscountItem children produces no Seat.
					if (discountItems.size() != 0) {
						seat.setDiscountItems(discountItems);
						seats.add(seat);
					}
				}
			} while ((parser.getName().equals("SectionItem")) || (parser.getName().equals("DiscountItem")));
		}

		// Returns an empty list, not null, when no Section tag is found.
		return seats;
	}
}
