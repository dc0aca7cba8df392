/*
 * Moves a booking through a chain of async tasks and dialogs, each step starting the next from its
 * callback. onResume parses the intent data, loadEvent runs EventDetailsTask, showState picks
 * between a venue list, the event itself or a list of events, and showEvent draws the header and
 * performance rows. A row click then runs PerformanceDetailsTask, the ticket picker, the section
 * and discount dialogs, OfferDetailsTask, an optional discount form posted with PostFormTask, and
 * AcceptOfferTask, after which CartActivity opens on the new basket. The steps share state through
 * DataHolderV2 and the event field, so they must run in this order.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnelor.android.Constants;
import com.velnelor.android.R;
import com.velnelor.android.adapter.EventDetailsAdapter;
import com.velnelor.android.api.Api;
import com.velnelor.android.db.FavoritesDTO;
import com.velnelor.android.dialog.FormDialog;
import com.velnelor.android.dialog.TicketPickerDialog;
import com.velnelor.android.facebook.FBshare;
import com.velnelor.android.model.Basket;
import com.velnelor.android.model.BookingDetails;
import com.velnelor.android.model.Details;
import com.velnelor.android.model.DiscountCode;
import com.velnelor.android.model.DiscountItem;
import com.velnelor.android.model.EventDetails;
import com.velnelor.android.model.Offer;
import com.velnelor.android.model.Performance;
import com.velnelor.android.model.Seat;
import com.velnelor.android.model.Venue;
import com.velnelor.android.pojo.ThreeDSecureDefinitionPaymentPOJO;
import com.velnelor.android.tasks.AcceptOfferTask;
import com.velnelor.android.tasks.EventDetailsTask;
import com.velnelor.android.tasks.OfferDetailsTask;
import com.velnelor.android.tasks.PerformanceDetailsTask;
import com.velnelor.android.tasks.PostFormTask;
import com.velnelor.android.util.DataHolderV2;
import com.velnelor.android.util.Favourites;
import com.velnelor.android.util.Generic;
import com.velnelor.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One event: the venue to see it at, its details and performances, then the booking of an open
 * performance (seating, ticket count, section and price, discount codes, offer) into the cart.
 * Started with data event_detail://EVENT_ID?VENUE_ID, the venue being optional.
 */
public class EventDetailActivity extends BaseVelnelorActivity {

	public static final String SCHEME_EVENT_DETAIL = "event_detail";

	/** The event on show; DataHolderV2.eventDetails holds whichever was loaded last. */
	private EventDetails event = null;
	/**
	 * Filled in showEvent from DataHolderV2.getPerformances and read by showPerformances on every
	 * redraw; null until an event has been shown.
	 */
	private ArrayList<Performance> performances = null;
	/** The venue asked for (a favourite, a reminder): its event opens without asking. */
	private String venueId = null;
	/**
	 * The list header, inflated once in onCreate. Title, image, share button and performance rows
	 * all live in it, so they scroll with the details below.
	 */
	private View header;

	/**
	 * Opens the event with the given id, at the given venue when it is not null.
	 */
	public static void processEvent(Activity activity, String id, String venueId) {
		Intent i = new Intent(activity, EventDetailActivity.class);
		i.setData(Uri.parse(SCHEME_EVENT_DETAIL + "://" + Uri.encode(id) + (venueId != null ? "?" + Uri.encode(venueId) : "")));
		activity.startActivity(i);
	}

	/**
	 * Lists search results (maps with id, title, venue and image_url) in the list listId; a click
	 * opens that event. from and to map the keys to the row's views, title and venue when null;
	 * showImages adds the small image of each row.
	 */
	public static void setupEventList(final Activity activity, int listId, ArrayList<HashMap<String, String>> data,
			String[] from, int[] to, boolean showImages) {
		// Both arrays must be given for a custom mapping. If either is null, both defaults are
		// used.
		if (from == null || to == null) {
			from = new String[] {"title", "venue", "image_url"};
			to = new int[] {R.id.event_detail_list_title, R.id.event_detail_list_venue, R.id.event_detail_list_image};
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.event_detail_list_item, from, to);
		// A final copy for the anonymous binder to read.
		final boolean images = showImages;
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object value, String text) {
				// Returning false lets SimpleAdapter bind the text views itself; only image views
				// are handled here.
				if (!(view instanceof ImageView)) {
					return false;
				}
				// text is the bound value as a string. An empty image_url, or showImages false,
				// hides the image so the row closes up.
				view.setVisibility(images && text.length() > 0 ? View.VISIBLE : View.GONE);
				if (view.getVisibility() == View.VISIBLE) {
					loadImage(activity, (ImageView) view, Api.SMALL_IMAGE_URL + text);
				}
				return true;
			}
		});
		ListView list = (ListView) activity.findViewById(listId);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
				// No venue is passed, so an event shown at several venues asks the user to choose
				// one.
				processEvent(activity, item.get("id"), null);
			}
		});
	}

	/**
	 * Opens the event of a FavouritesActivity row at the stored venue.
	 */
	public static void handleFavouriteItemClick(Activity activity, AdapterView parent, int position) {
		// The stored map gives both ids, so showState can match the venue and open the event
		// without asking.
		HashMap favourite = ((FavoritesDTO) parent.getItemAtPosition(position)).getFavoriteMap();
		processEvent(activity, (String) favourite.get("event_id"), (String) favourite.get("venue_id"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		setupTopButtons(this, null);
		// Inflated with no parent so the ListView can own it. It is added as not selectable, so
		// taps reach only its own buttons and rows.
		header = LayoutInflater.from(this).inflate(R.layout.event_detail_header, null);
		((ListView) findViewById(R.id.event_detail_list)).addHeaderView(header, null, false);
	}

	@Override
	protected void onResume() {
		// super first: a lost session is restarted before the event is asked for
		super.onResume();
		Uri data = getIntent().getData();
		if (data != null) {
			getIntent().setData(null); //so that it doesn't get handled again
			// Read by hand: ids need not make a valid host name
			String[] ids = data.getSchemeSpecificPart().replaceFirst("^//", "").split("\\?", 2);
			// A "?" with nothing after it is taken as no venue.
			venueId = (ids.length > 1 && ids[1].length() > 0) ? ids[1] : null;
			loadEvent(ids[0]);
		}
	}

	private void loadEvent(String id) {
		// A new object first, so that a failed load is not taken for the last event and the event
		// on show (here or on a screen behind) is not cleared with it
		DataHolderV2.eventDetails = new EventDetails();
		// Cleared so venues from an earlier load cannot send showState back to the venue list.
		DataHolderV2.venues = null;
		new EventDetailsTask(this, new EventDetailsTask.OnEventListener() {
			public void onCompleted() {
				showState();
			}
		}).execute(id);
	}

	/**
	 * Shows the NavState EventDetailsParser read: venues (Venue), an event with its title
	 * (Performance) or only the items of a venue (VenueEvent).
	 */
	private void showState() {
		EventDetails details = DataHolderV2.eventDetails;
		ArrayList<Venue> venues = DataHolderV2.venues;
		// Venues come first: when the load returned venues, neither the event nor its performance
		// list is used.
		if (venues != null && venues.size() > 0) {
			String[] names = new String[venues.size()];
			String[] ids = new String[venues.size()];
			for (int i = 0; i < ids.length; i++) {
				Venue venue = venues.get(i);
				// The venue asked for is among them. venueId is cleared before loading by that
				// venue's id, so the next result is not matched again and the user is not asked.
				if (venue.getId() != null && venue.getId().equals(venueId)) {
					venueId = null;
					loadEvent(venue.getId());
					return;
				}
				ids[i] = venue.getId();
				// Shown as "Venue, City", or the venue alone when the city is missing.
				names[i] = venue.getVenue() + (venue.getCity() != null ? ", " + venue.getCity() : "");
			}
			chooseAndLoad(R.string.event_detail_choose_venue, names, ids);
		} else if (details.getTitle() != null) {
			showEvent(details);
		} else if (details.getPerformances() != null && details.getPerformances().size() > 0) {
			String[] names = new String[details.getPerformances().size()];
			String[] ids = new String[names.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = details.getPerformances().get(i).getId();
				names[i] = details.getPerformances().get(i).getTitle();
			}
			chooseAndLoad(R.string.event_detail_choose_event, names, ids);
		} else {
			// Also reached after a failed load, as loadEvent left a blank EventDetails in place.
			Generic.makeToast(this, getString(R.string.event_detail_load_failed));
		}
	}

	/**
	 * names and ids are parallel, so the index of the tapped row picks the id.
	 */
	private void chooseAndLoad(int title, String[] names, final String[] ids) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadEvent(ids[which]);
				}
			}).show();
	}

	private void showEvent(EventDetails details) {
		event = details;
		performances = DataHolderV2.getPerformances();
		((TextView) header.findViewById(R.id.event_detail_title)).setText(details.getTitle());
		((TextView) header.findViewById(R.id.event_detail_venue)).setText(details.getVenue());
		// With no image there is no fetch, and the share button gets null for its image as well.
		final String image = (details.getImage() != null) ? Api.LARGE_IMAGE_URL + details.getImage() : null;
		if (image != null) {
			loadImage(this, (ImageView) header.findViewById(R.id.event_detail_image), image);
		}
		// Taken before EventDetailsAdapter moves the Description entry out of the list
		String description = details.getTitle();
		if (details.getDetails() != null) {
			for (Details detail : details.getDetails()) {
				// The last Description entry wins; with none, the title is shared.
				if ("Description".equalsIgnoreCase(detail.getDescription())) {
					description = detail.getContent();
				}
			}
		}
		final String shareText = description;
		header.findViewById(R.id.event_detail_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// event is read at click time; the link carries the encoded event id.
				new FBshare(EventDetailActivity.this, EventDetailActivity.this).shareEvent(shareText, image,
						getString(R.string.event_detail_share_link, Uri.encode(event.getEventId())));
			}
		});
		showPerformances();
		((ListView) findViewById(R.id.event_detail_list)).setAdapter(new EventDetailsAdapter(this, details.getDetails()));
	}

	/**
	 * One row per performance, its star on for the one kept in favourites (one per event and
	 * venue). A click on an open performance starts its booking.
	 */
	private void showPerformances() {
		ViewGroup list = (ViewGroup) header.findViewById(R.id.event_detail_performances);
		// Cleared first because toggleFavourite calls this again to redraw the stars.
		list.removeAllViews();
		String favouriteId = null;
		// Both ids are needed to look up a favourite; with either missing, no star is set.
		if (event.getEventId() != null && event.getVenueId() != null
				&& Favourites.isFavourite(this, event.getEventId(), event.getVenueId())) {
			favouriteId = Favourites.getPerformanceId(event.getEventId(), event.getVenueId());
		}
		for (final Performance performance : performances) {
			View row = LayoutInflater.from(this).inflate(R.layout.event_detail_performance, list, false);
			final boolean open = isOpen(performance);
			((TextView) row.findViewById(R.id.event_detail_performance_title)).setText(open ? performance.getTitle()
					: getString(R.string.event_detail_performance_closed, performance.getTitle()));
			CheckBox star = (CheckBox) row.findViewById(R.id.event_detail_performance_favourite);
			// The id is compared trimmed. With no favourite, favouriteId is null and every star is
			// off.
			star.setChecked(performance.getId().trim().equals(favouriteId));
			star.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isChecked is the state after the tap, so true means add.
					toggleFavourite(performance, ((CheckBox) v).isChecked());
				}
			});
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// open is fixed when the row is drawn; a closed performance only shows a
					// toast.
					if (open) {
						loadSeating(performance);
					} else {
						Generic.makeToast(EventDetailActivity.this, getString(R.string.event_detail_closed));
					}
				}
			});
			list.addView(row);
		}
	}

	private static boolean isOpen(Performance performance) {
		String open = performance.getOpen();
		// Accepts "true", "yes", "y" or "open" in any case, or exactly "1"; null and anything else
		// mean closed.
		return open != null && (open.equalsIgnoreCase("true") || open.equalsIgnoreCase("yes")
				|| open.equalsIgnoreCase("y") || open.equals("1") || open.equalsIgnoreCase("open"));
	}

	private void toggleFavourite(Performance performance, boolean add) {
		try {
			if (add) {
				// The performance's title is its date and time, which the reminders read
				Favourites.addToFavourite(this, event, performance.getId(), performance.getTitle());
			} else {
				// Removal is by event and venue, so whichever performance was kept for them is
				// dropped.
				Favourites.removeFromFavourite(this, event.getEventId(), event.getVenueId());
				Generic.makeToast(this, getString(R.string.event_detail_fav_removed));
			}
		} catch (Exception e) {
			// The redraw below still runs after an error, so the stars show what Favourites holds.
			Utils.handleException(Constants.LOG_TAG, this, e);
		}
		showPerformances();
	}

	private void loadSeating(Performance performance) {
		// DataHolderV2.bookingDetails is shared by every step below. It is cleared and given the
		// event and date here, and later steps add the seating, plan, discount and offer.
		final BookingDetails booking = DataHolderV2.bookingDetails;
		booking.clear();
		booking.setEvent(event);
		booking.setDate(performance.getTitle());
		// A fresh list for PerformanceDetailsTask to fill; onComplete copies it into the booking.
		DataHolderV2.seating = new ArrayList<Seat>();
		new PerformanceDetailsTask(this, performance.getId(), new PerformanceDetailsTask.OnPerformanceDetailsListener() {
			public void onComplete() {
				booking.setSeating(DataHolderV2.seating);
				pickTickets();
			}
		}).execute();
	}

	/**
	 * Asks the ticket count, from the lowest minimum to the highest maximum of the discounts (no
	 * more than a section has seats).
	 */
	private void pickTickets() {
		ArrayList<Seat> seating = DataHolderV2.bookingDetails.getSeating();
		// Example: section A has a discount of 2 to 10 tickets and 4 seats free; section B has one
		// with no minimum, an unreadable maximum and 30 seats. Then min is min(2, 1) = 1 and max
		// is max(min(10, 4), min(20, 30)) = 20. With no sections or no discounts, min stays at
		// Integer.MAX_VALUE and max at 0, and the message below is shown.
		int min = Integer.MAX_VALUE;
		int max = 0;
		for (Seat seat : seating) {
			for (DiscountItem discount : seat.getDiscountItems()) {
				min = Math.min(min, toInt(discount.getMinTickets(), 1));
				max = Math.max(max, Math.min(toInt(discount.getMaxTickets(), 20), toInt(seat.getSeatsAvailable(), 20)));
			}
		}
		if (max <= 0 || max < min) {
			showMessage(getString(R.string.event_detail_no_seating));
			return;
		}
		int selected = event.getSelectedTickets();
		// The count picked last time for this event is preselected; -1 is passed when none has
		// been picked yet.
		TicketPickerDialog picker = new TicketPickerDialog(min, max, (selected > 0) ? selected : -1, this);
		picker.setOnClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int tickets) {
				dialog.dismiss();
				// Kept on the event so showOffer can compare the offer's seats with it.
				event.setSelectedTickets(tickets);
				chooseSection(tickets);
			}
		});
		picker.show();
	}

	private void chooseSection(final int tickets) {
		final ArrayList<Seat> sections = new ArrayList<Seat>();
		ArrayList<String> names = new ArrayList<String>();
		for (Seat seat : DataHolderV2.bookingDetails.getSeating()) {
			// A section is listed only if it has enough free seats (an unreadable count counts as
			// 0) and at least one discount allowing this many tickets.
			if (toInt(seat.getSeatsAvailable(), 0) >= tickets && fitting(seat, tickets).size() > 0) {
				sections.add(seat);
				names.add(seat.getDescription() + " - " + seat.getBasePrice());
			}
		}
		if (sections.size() == 0) {
			showMessage(getString(R.string.event_detail_not_enough_seats, tickets));
			return;
		}
		new AlertDialog.Builder(this)
			.setTitle(R.string.event_detail_choose_section)
			.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					chooseDiscount(sections.get(which), tickets);
				}
			}).show();
	}

	/** The discounts of a section that allow the ticket count. */
	private static ArrayList<DiscountItem> fitting(Seat seat, int tickets) {
		ArrayList<DiscountItem> discounts = new ArrayList<DiscountItem>();
		for (DiscountItem discount : seat.getDiscountItems()) {
			// A missing or unreadable minimum counts as 1 and a missing maximum as the count
			// itself, so a discount with no limits fits any count.
			if (toInt(discount.getMinTickets(), 1) <= tickets && tickets <= toInt(discount.getMaxTickets(), tickets)) {
				discounts.add(discount);
			}
		}
		return discounts;
	}

	private void chooseDiscount(final Seat seat, final int tickets) {
		final ArrayList<DiscountItem> discounts = fitting(seat, tickets);
		// names follows discounts index for index, so the tapped row picks its discount.
		String[] names = new String[discounts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = discounts.get(i).getPriceDescription() + " - " + discounts.get(i).getPrice();
		}
		new AlertDialog.Builder(this)
			.setTitle(R.string.event_detail_choose_discount)
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getOffer(seat, discounts.get(which), tickets);
				}
			}).show();
	}

	private void getOffer(Seat seat, DiscountItem discount, int tickets) {
		// Section and discount are stored before the request, so the booking already holds them
		// when the offer comes back.
		DataHolderV2.bookingDetails.setPlan(seat);
		DataHolderV2.bookingDetails.setDiscountItem(discount);
		OfferDetailsTask.OfferDTO offerDTO = new OfferDetailsTask.OfferDTO();
		offerDTO.setSeatSectionId(seat.getSectionId());
		offerDTO.setPriceSectionId(seat.getPriceSectionId());
		offerDTO.setAreaId(seat.getAreaId());
		offerDTO.setDiscountId(discount.getId());
		offerDTO.setNumTickets(tickets);
		new OfferDetailsTask(this, offerDTO, new OfferDetailsTask.OnOfferListener() {
			public void onComplete(Offer offer) {
				showOffer(offer);
			}

			public void onError(String message) {
				showMessage(message);
			}
		}).execute();
	}

	/**
	 * A VerifyDiscounts form is filled first; an offer of all the seats asked for is shown to be
	 * accepted; otherwise the answer's reason is.
	 */
	private void showOffer(Offer offer) {
		int tickets = event.getSelectedTickets();
		// Only the exact string "true" asks for verification; the offer then comes back here
		// through postDiscountCodes.
		if (offer != null && "true".equals(offer.getDiscountVerification())) {
			verifyDiscounts(offer);
		} else if (offer != null && offer.getPrice() != null && toInt(offer.getNumberOfSeats(), tickets) >= tickets) {
			DataHolderV2.bookingDetails.setOffer(offer);
			new AlertDialog.Builder(this)
				.setTitle(R.string.event_detail_offer_title)
				.setMessage(getString(R.string.event_detail_offer, offer.getEvent(), offer.getVenue(), offer.getDate(),
						offer.getAreaDescription(), offer.getRowSeat(), offer.getNumberOfSeats(), offer.getPrice()))
				.setPositiveButton(R.string.event_detail_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						acceptOffer();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		} else {
			String reason = (offer != null) ? offer.getDiscountRejectionReason() : null;
			// The discount rejection reason is preferred, then the offer's message, then a general
			// failure text.
			if ((reason == null || reason.length() == 0) && offer != null) {
				reason = offer.getMessage();
			}
			showMessage((reason != null && reason.length() > 0) ? reason : getString(R.string.event_detail_offer_failed));
		}
	}

	private void verifyDiscounts(Offer offer) {
		// formData is static, so it is set before the dialog is built from it.
		FormDialog.formData = offer.getDvForms();
		FormDialog form = new FormDialog(this);
		form.setOnClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ArrayList<DiscountCode> codes = new ArrayList<DiscountCode>();
				// Each form field becomes one DiscountCode of its key and entered value.
				for (Map.Entry<String, String> value : ((FormDialog) dialog).getFormValues().entrySet()) {
					codes.add(new DiscountCode(value.getKey(), value.getValue()));
				}
				postDiscountCodes(codes);
			}
		});
		form.show();
	}

	private void postDiscountCodes(ArrayList<DiscountCode> codes) {
		PostFormTask.PostFormDiscountDTO postFormDTO = new PostFormTask.PostFormDiscountDTO();
		postFormDTO.setDiscountCodes(codes);
		postFormDTO.setVerifyDiscounts("Process");
		new PostFormTask(this, postFormDTO, new PostFormTask.OnPostFormListener() {
			// onCompleted shows the offer only if onSuccess was called before it; after onError,
			// only the message is shown.
			private boolean verified = false;

			public void onSuccess(String id) {
				verified = true;
			}

			public void onSuccess3d(ThreeDSecureDefinitionPaymentPOJO secure3d) {}

			public void onError(String message) {
				showMessage(getString(R.string.event_detail_discount_wrong) + ((message != null) ? "\n" + message : ""));
			}

			public void onCompleted(Offer offer) {
				if (verified) {
					showOffer(offer);
				}
			}
		}, null).execute();
	}

	private void acceptOffer() {
		new AcceptOfferTask(this, new AcceptOfferTask.OnAcceptOfferListener() {
			public void onComplete(Basket basket) {
				// A missing or empty basket counts as a failure, and the cart is not opened.
				if (basket == null || basket.getBasketItems() == null || basket.getBasketItems().size() == 0) {
					showMessage(getString(R.string.event_detail_cart_failed));
					return;
				}
				// The basket reaches CartActivity through this static; the intent data carries its
				// encoded id.
				CartActivity.basket = basket;
				Intent i = new Intent(EventDetailActivity.this, CartActivity.class);
				i.setData(Uri.parse(CartActivity.SCHEME_CART + "://" + Uri.encode(basket.getBasketId())));
				startActivity(i);
			}
		}).execute();
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	private static int toInt(String value, int fallback) {
		try {
			// null (NullPointerException) and non-numbers both give fallback; " 5 " gives 5.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static void loadImage(final Activity activity, final ImageView view, final String url) {
		// A new thread per image, with no cache. The bitmap is set on the UI thread, as views may
		// only be touched there. A stream that does not decode gives a null bitmap, which clears
		// the view.
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.e(Constants.LOG_TAG, "Image not loaded: " + url, e);
				}
			}
		}.start();
	}
}
