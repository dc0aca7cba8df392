/*
 * Builds an Offer from an offer response by walking forward through NavState and then
 * CurrentSelection. The selection Type decides what comes next: for "Section Plan" the OnOffer and
 * TicketItem tags are read, and for "Form" the FormVariableItem list of a VerifyDiscounts form is
 * read. The Offer is returned even when tags are absent, with those fields left unset.
 */
package com.velnelor.android.parser;

import com.velnelor.android.model.Form;
import com.velnelor.android.model.Offer;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfferDetailsParser extends XMLParser {

	private XmlPullParser parser;

	public OfferDetailsParser(String xml) throws XmlPullParserException, IOException {
		super(xml);
		parser = super.getParser();
	}

	@Override
	protected void parseXML() {
	}

	public Offer getOffer() throws IOException, XmlPullParserException {

		Offer offer = new Offer();

		if (getTag("NavState")) {

			// Saved now because the getTag calls below move past NavState, and the parser cannot
			// go back to it.
			String event = parser.getAttributeValue(null, "EventDesc");
			String venue = parser.getAttributeValue(null, "VenueDesc");
			String date = parser.getAttributeValue(null, "EventTimeSlotDesc");

			if (getTag("CurrentSelection")) {
				// Reason is stored for every selection type. The Form branch may overwrite it with
				// the selection's Value.
				offer.setMessage(parser.getAttributeValue(null, "Reason"));

				if (parser.getAttributeValue(null, "Type").equals("Section Plan")) {
					if (getTag("OnOffer")) {
						// Event, venue and date are copied into the offer only when an OnOffer tag
						// is found.
						offer.setEvent(event);
						offer.setVenue(venue);
						offer.setDate(date);

						offer.setBasketLineId(parser.getAttributeValue(null, "BasketLineID"));
						offer.setAreaDescription(parser.getAttributeValue(null, "AreaDescription"));
						offer.setRowSeat(parser.getAttributeValue(null, "RowSeat"));
						offer.setDiscountRejectionReason(parser.getAttributeValue(null, "DiscountRejectionReason"));
						offer.setDownGrader(parser.getAttributeValue(null, "DownGrader"));

						// Price and seat count come from the first TicketItem after OnOffer only.
						if (getTag("TicketItem")) {
							offer.setPrice(parser.getAttributeValue(null, "Price"));
							offer.setNumberOfSeats(parser.getAttributeValue(null, "NumberSeats"));
						}
					}
				} else if (parser.getAttributeValue(null, "Type").equals("Form")) {

					String formName = parser.getAttributeValue(null, "FormName");

					// FormName is compared ignoring case. Any other form name, or none, stores the
					// selection's Value as the message instead.
					if (formName != null && formName.equalsIgnoreCase("VerifyDiscounts")) {
						// The flag is stored as the string "true".
						offer.setDiscountVerification("true");

						ArrayList<Form> forms = new ArrayList<Form>();

						if (getTag("FormVariableItem")) {

							do {
								if (parser.getEventType() == XmlPullParser.START_TAG) {
									Form form = new Form();

									String label = parser.getAttributeValue(null, "Display");
									String name = parser.getAttributeValue(null, "Name");
									String value = parser.getAttributeValue(null, "Value");

									// Without a Display attribute, the label is Name and Value
									// joined by a space. For example, Name "Student" and Value "1"
									// give "Student 1".
									if (label == null) {
										label = name + " " + value;
									}

									form.setType(parser.getAttributeValue(null, "Type"));

									form.setLabel(label);
									form.setName(name);
									form.setValue(value);

									forms.add(form);
								}

								// End tags are skipped by the START_TAG check, and the loop ends
								// at the first tag not named FormVariableItem.
								parser.nextTag();
							} while (parser.getName().equals("FormVariableItem"));
						}

						// Set even when no FormVariableItem was found, in which case the list is
						// empty.
						offer.setDvForms(forms);
					} else {
						offer.setMessage(parser.getAttributeValue(null, "Value"));
					}
				}
			}
		}

		return offer;
	}
}
