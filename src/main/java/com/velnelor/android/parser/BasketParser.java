/*
 * Reads a basket XML response into a Basket: totals from the BasketTotal tag, one BasketItem per
 * item element, and, when the current selection is a checkout, a CheckoutData built from form
 * variables. All reads go through the single forward-only pull parser owned by XMLParser. Each
 * getTag and nextTag call here therefore moves that shared cursor, and each search starts where
 * the previous one stopped. Nothing rewinds the parser, so a second getBasket call would search
 * from wherever the first one ended.
 */
package com.velnelor.android.parser;

import com.velnelor.android.model.Basket;
import com.velnelor.android.model.BasketItem;
import com.velnelor.android.model.CheckoutData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BasketParser extends XMLParser {

	/**
	 * The same parser object the base class holds, so the positions reached by getTag are seen
	 * here.
	 */
	XmlPullParser parser;

	public BasketParser(String xml) throws XmlPullParserException, IOException {
		super(xml);
		parser = super.getParser();
	}

	/**
	 * Has no body, so the basket is read only through getBasket.
	 */
	@Override
	protected void parseXML() {

	}

	public Basket getBasket() throws IOException, XmlPullParserException {

		Basket basket = new Basket();

		if (getTag("BasketTotal")) {

			// Values are kept as strings, and a missing attribute is passed on as null.
			basket.setBasketId(parser.getAttributeValue(null, "BasketID"));
			basket.setBasketTotalItems(parser.getAttributeValue(null, "NumItems"));
			basket.setBasketTotalPrice(parser.getAttributeValue(null, "TotalCost"));

			ArrayList<BasketItem> basketItems = new ArrayList<BasketItem>();

			// If no BasketItem tag is found, the item list stays empty.
			if (getTag("BasketItem")) {

				do {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						BasketItem basketItem = new BasketItem();

						// NumTickets is split into the count before the first space and the seats
						// inside the parentheses. For example, "2 (A1,A2)" gives "2" and "A1,A2".
						// A missing attribute, or one without a space or parentheses, leaves both empty.
						String tickets = parser.getAttributeValue(null, "NumTickets");
						String seats = "";
						String ticketCount = "";

						// If only the parentheses are missing, the count from the first substring
						// is kept and only seats stays empty; for example, "2 x" gives "2" and "".
						try {
							ticketCount = tickets.substring(0, tickets.indexOf(" "));
							seats = tickets.substring(tickets.indexOf("(") + 1, tickets.indexOf(")"));
						} catch (NullPointerException | IndexOutOfBoundsException e) {
							e.printStackTrace();
						}

						basketItem.setBasketItemLineId(parser.getAttributeValue(null, "LineItemID"));
						basketItem.setTitle(parser.getAttributeValue(null, "Title"));
						basketItem.setVenue(parser.getAttributeValue(null, "Venue"));
						basketItem.setDate(parser.getAttributeValue(null, "Performance"));
						basketItem.setQuantity(ticketCount);
						basketItem.setPrice(parser.getAttributeValue(null, "Cost"));
						basketItem.setSeats(seats);

						basketItems.add(basketItem);
						// Together with the getTag call below, this skips any child elements and
						// stops on the next tag named BasketItem, which is this item's end tag, so
						// the nextTag after it reaches the following sibling.
						parser.nextTag();

						getTag("BasketItem");
					}
					// The loop continues only while the tag reached is named BasketItem, and it
					// ends at the first tag with another name.
					parser.nextTag();
				} while (parser.getName().equals("BasketItem"));
			}

			basket.setBasketItems(basketItems);

			// Checkout data is read only when CurrentSelection follows the items and its Type is
			// "Check out", ignoring case; otherwise the basket has no CheckoutData set.
			if (getTag("CurrentSelection") && parser.getAttributeValue(null, "Type").equalsIgnoreCase("Check out")) {

				CheckoutData checkoutData = new CheckoutData();

				if (getTag("FormVariableItem")) {

					do {
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							String name = parser.getAttributeValue(null, "Name");

							if (name.equalsIgnoreCase("Message")) {
								checkoutData.setMessage(parser.getAttributeValue(null, "Value"));
							} else if (name.equalsIgnoreCase("Price")) {
								checkoutData.setPrice(parser.getAttributeValue(null, "Value"));
							} else if (name.equalsIgnoreCase("BudgetPeriod")) {
								ArrayList<String> budgetPeriods = new ArrayList<String>();

								// Collects the ID of each start tag reached while tags are named
								// SelectItem. For example, two SelectItem children with IDs "3"
								// and "6" give ["3", "6"].
								do {
									if (parser.nextTag() == XmlPullParser.START_TAG) {
										budgetPeriods.add(parser.getAttributeValue(null, "ID"));
									}
								} while (parser.getName().equals("SelectItem"));

								checkoutData.setBudgetPeriods(budgetPeriods);
							} else if (name.equalsIgnoreCase("Title")) {
								ArrayList<String> titles = new ArrayList<String>();

								do {
									if (parser.nextTag() == XmlPullParser.START_TAG) {
										titles.add(parser.getAttributeValue(null, "ID"));
									}
								} while (parser.getName().equals("SelectItem"));

								checkoutData.setTitles(titles);
							}
						}
						// Moves to the next form variable, or out of the list, which ends the
						// loop.
						parser.nextTag();
					} while (parser.getName().equals("FormVariableItem"));
				}

				basket.setCheckoutData(checkoutData);
			}

		} else {
			// A document with no BasketTotal tag yields null rather than an empty Basket.
			basket = null;
		}

		return basket;
	}
}
