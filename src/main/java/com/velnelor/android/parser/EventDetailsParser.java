package com.velnelor.android.parser;

import android.util.Log;

import com.velnelor.android.model.Details;
import com.velnelor.android.model.EventDetails;
import com.velnelor.android.model.Performance;
import com.velnelor.android.model.Venue;
import com.velnelor.android.util.DataHolderV2;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser used for event details request to extract information
 */
public class EventDetailsParser extends XMLParser {

	private XmlPullParser parser;

	public EventDetailsParser(String xml) throws XmlPullParserException, IOException {
		super(xml);
		parser = super.getParser();
	}

	@Override
	public void parseXML() {

		// Results go into shared DataHolderV2 state. Event details are cleared and venues nulled
		// before parsing, so an unrecognised State leaves both empty. Parse errors are logged and
		// keep whatever was set so far. Without a NavState tag nothing is changed.
		try {
			if (getTag("NavState")) {
				String state = parser.getAttributeValue(null, "State");

				DataHolderV2.eventDetails.clear();
				DataHolderV2.venues = null;

				if (state.equals("Performance")) {
					DataHolderV2.eventDetails = getEventDetails();
				} else if (state.equals("VenueEvent")) {
					// Keeps the cleared details object and fills only its performances.
					DataHolderV2.eventDetails.setPerformances(getPerformances());
				} else if (state.equals("Venue")) {
					DataHolderV2.venues = getVenues();
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("Xml Parser", "XmlPullParserException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Xml Parser", "IOException: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Grabs the venues for the specified event and parses the details.
	 *
	 * @return list with the details for all venues
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<Venue> getVenues() throws XmlPullParserException, IOException {

		ArrayList<Venue> venues = new ArrayList<Venue>();

		if (getTag("GridItem")) {
			do {
				// End tags are skipped; the loop ends at the first tag that is not a GridItem.
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					Venue venue = new Venue();

					venue.setId(parser.getAttributeValue(null, "ID"));
					venue.setVenue(parser.getAttributeValue(null, "Column1"));
					venue.setCity(parser.getAttributeValue(null, "Column2"));

					venues.add(venue);
				}
				parser.nextTag();
			} while (parser.getName().equals("GridItem"));
		}

		return venues;
	}

	/**
	 * Basic details of the event like title, image etc. will be set here. Content items are
	 * placed in a list, except the image and GPS co-ordinates, which are stored in separate
	 * variables.
	 *
	 * @return event details
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public EventDetails getEventDetails() throws XmlPullParserException, IOException {
		// Attributes are read from the current tag, so the parser must still be on NavState when
		// this is called.
		EventDetails eventDetails = new EventDetails();

		eventDetails.setEventId(parser.getAttributeValue(null, "EventId"));
		eventDetails.setTitle(parser.getAttributeValue(null, "EventDesc"));
		eventDetails.setCategory(parser.getAttributeValue(null, "ProductDesc"));
		eventDetails.setCategoryId(parser.getAttributeValue(null, "ProductId"));
		eventDetails.setVenue(parser.getAttributeValue(null, "VenueDesc"));
		eventDetails.setVenueId(parser.getAttributeValue(null, "VenueId"));

		// Content must come before the performance items, because getPerformances searches forward
		// from where this loop stops.
		if (getTag("Content")) {
			ArrayList<Details> details = new ArrayList<Details>();

			do {
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					Details detail = new Details();

					String desc = parser.getAttributeValue(null, "Description");

					// Image and GPS entries go into their own fields and are left out of the
					// details list.
					if (desc.equalsIgnoreCase("Image") || desc.equalsIgnoreCase("Gps Co-Ordinates")) {
						if (desc.equalsIgnoreCase("Image")) {
							eventDetails.setImage(parser.getAttributeValue(null, "Content"));
						} else if (desc.equalsIgnoreCase("Gps Co-Ordinates")) {
							eventDetails.setVenueGps(parser.getAttributeValue(null, "Content"));
						}
					} else {
						detail.setId(parser.getAttributeValue(null, "ID"));
						detail.setContent(parser.getAttributeValue(null, "Content"));
						detail.setDescription(desc);

						details.add(detail);
					}
				}
			} while (parser.getName().equals("ContentItem"));

			eventDetails.setDetails(details);
		}

		eventDetails.setPerformances(getPerformances());

		return eventDetails;
	}

	/**
	 * Grab the performances for the event
	 *
	 * @return array with performance details
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private ArrayList<Performance> getPerformances() throws XmlPullParserException, IOException {

		ArrayList<Performance> performances = new ArrayList<Performance>();

		if (getTag("OneOfManyItem")) {

			// The item that getTag stops on is never read itself, because each pass moves to the
			// next tag before reading.
			do {

				/**
				 * Performances are parsed one by one; an item with the value "Venues" marks the end
				 * of the performance items.
				 */
				if (parser.nextTag() == XmlPullParser.START_TAG) {

					if (parser.getAttributeValue(null, "Value").equals("Venues")) {
						break;
					} else {
						Performance performance = new Performance();

						performance.setId(parser.getAttributeValue(null, "ID"));
						performance.setTitle(parser.getAttributeValue(null, "Value"));
						performance.setOpen(parser.getAttributeValue(null, "Open"));

						performances.add(performance);
					}
				}
			} while (parser.getName().equals("OneOfManyItem"));
		}

		return performances;
	}
}
