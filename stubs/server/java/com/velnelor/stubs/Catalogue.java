// Replaces the ticketing service's catalogue database: regions, product categories, venues, events,
// performances (dated in days from today, so always current), seating plans and discounts, read
// from the class path resource catalogue.json.
package com.velnelor.stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class Catalogue {
	public record Region(String id, String name, String code, double[] lat, double[] lng) {
		boolean contains(double la, double lo) {
			return la >= lat[0] && la <= lat[1] && lo >= lng[0] && lo <= lng[1];
		}
	}
	public record Product(String id, String name) {}
	public record Venue(String id, String name, String city, String region, String gps, String address) {}
	/** Seats are rows (one letter each) times perRow; price in whole rand. */
	public record Section(String id, String area, String priceSection, String name, String rows, int perRow, int price) {}
	/** A code, when set, must be verified before the discount is offered. */
	public record Discount(String id, String name, int percent, int min, int max, String code) {}
	public record Show(String id, int day, String time, Boolean open) {}
	public record Stage(String venue, List<Show> shows) {}
	public record Event(String id, String title, String product, String image, String description, String plan,
			List<String> discounts, Map<String, String> details, List<Stage> stages, boolean featured, boolean queue) {}
	/** A dated performance; open when on sale and not yet started. */
	public record Perf(String id, Event event, Venue venue, LocalDateTime when, boolean open) {
		public String label() {
			return LABEL.format(when);
		}
	}
	record Data(List<Region> regions, List<Product> products, List<Venue> venues, Map<String, List<Section>> plans,
			List<Discount> discounts, List<String> budgetPeriods, List<String> titles, List<Event> events) {}

	/** How the app shows and stores performance dates. */
	public static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("dd/MM/yyyy EEE HH:mm", Locale.ENGLISH);
	private static Catalogue instance;
	private final Data d;

	private Catalogue(Data d) {
		this.d = d;
	}

	public static synchronized Catalogue get() {
		if (instance == null) {
			try (InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json")) {
				if (in == null) throw new IOException("catalogue.json is not on the class path");
				instance = new Catalogue(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
						.readValue(in, Data.class));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	private static <T> T find(List<T> list, Function<T, String> key, String id) {
		for (T t : list) if (key.apply(t).equals(id)) return t;
		return null;
	}

	public List<Region> regions() { return d.regions(); }
	public List<Product> products() { return d.products(); }
	public List<Event> events() { return d.events(); }
	public List<String> budgetPeriods() { return d.budgetPeriods(); }
	public List<String> titles() { return d.titles(); }
	public Product product(String id) { return find(d.products(), Product::id, id); }
	public Venue venue(String id) { return find(d.venues(), Venue::id, id); }
	public Event event(String id) { return find(d.events(), Event::id, id); }
	public List<Section> plan(Event e) { return d.plans().get(e.plan()); }

	public List<Discount> discountsOf(Event e) {
		return e.discounts().stream().map(id -> find(d.discounts(), Discount::id, id)).toList();
	}

	public List<Venue> venuesOf(Event e) {
		return e.stages().stream().map(s -> venue(s.venue())).toList();
	}

	private static Perf perf(Event e, Venue v, Show s) {
		LocalDateTime when = LocalDate.now().plusDays(s.day()).atTime(LocalTime.parse(s.time()));
		return new Perf(s.id(), e, v, when, !Boolean.FALSE.equals(s.open()) && when.isAfter(LocalDateTime.now()));
	}

	/** Any performance by id, past ones included (they are not open). */
	public Perf perf(String id) {
		for (Event e : d.events())
			for (Stage st : e.stages())
				for (Show s : st.shows())
					if (s.id().equals(id)) return perf(e, venue(st.venue()), s);
		return null;
	}

	/** The performances of an event at a venue that have not started, soonest first. */
	public List<Perf> perfs(Event e, Venue v) {
		List<Perf> list = new ArrayList<>();
		for (Stage st : e.stages())
			if (st.venue().equals(v.id()))
				for (Show s : st.shows()) {
					Perf p = perf(e, v, s);
					if (p.when().isAfter(LocalDateTime.now())) list.add(p);
				}
		list.sort(Comparator.comparing(Perf::when));
		return list;
	}

	/**
	 * Events with the venues that match: text in title, description, venue name or city; product;
	 * region of the venue; a performance on that day. Null or blank filters match everything.
	 */
	public Map<Event, List<Venue>> search(String text, String productId, String regionId, LocalDate day) {
		String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		Map<Event, List<Venue>> hits = new LinkedHashMap<>();
		for (Event e : d.events()) {
			if (!blank(productId) && !e.product().equals(productId)) continue;
			List<Venue> venues = new ArrayList<>();
			for (Venue v : venuesOf(e)) {
				if (!blank(regionId) && !v.region().equals(regionId)) continue;
				if (!(e.title() + " " + e.description() + " " + v.name() + " " + v.city()).toLowerCase(Locale.ROOT).contains(q)) continue;
				if (perfs(e, v).stream().anyMatch(p -> day == null || p.when().toLocalDate().equals(day))) venues.add(v);
			}
			if (!venues.isEmpty()) hits.put(e, venues);
		}
		return hits;
	}

	public Region regionAt(double lat, double lng) {
		for (Region r : d.regions()) if (r.contains(lat, lng)) return r;
		return null;
	}

	static boolean blank(String s) {
		return s == null || s.isBlank();
	}
}
