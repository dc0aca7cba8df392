// Replaces the ticketing XML web API (/webapi/client): the app POSTs a form field XML holding a
// CktRequest; the answer is a CktResponse laid out in the order the app's parsers read it. Sessions,
// navigation, search, seating, offers, basket, discount codes and card checkout with 3-D Secure are
// worked out from catalogue.json and per-session state.
package com.velnelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velnelor.stubs.Catalogue.*;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class TicketingApi implements HttpHandler {

	/** Adds the ticketing API, featured JSON, queue page and geocoder to the server. */
	public static void register(HttpServer server) {
		server.createContext("/webapi/client", new TicketingApi());
		FeaturedJson featured = new FeaturedJson();
		server.createContext("/cloud/featured.json", featured);
		server.createContext("/queue", featured);
		server.createContext("/queue.css", featured);
		server.createContext("/maps/api/geocode/json", new Geocoder());
	}

	/** This server's scheme, host and port as the client addressed it. */
	static String base(HttpExchange x) {
		String host = x.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
	}

	/** Seats of one performance held by an offer or a basket line. */
	private record Line(String id, Perf perf, List<String> seats, int unit) {
		int cost() { return unit * seats.size(); }
	}
	/** A Get Offer waiting for its discount code. */
	private record Pending(Perf perf, Section section, Discount discount, int number) {}

	private static final class Session {
		final String id;
		String event, perf, md;
		Line offer;
		Pending verify;
		int seq;
		final List<Line> basket = new ArrayList<>();
		final Set<String> verified = new HashSet<>();
		final Map<String, Set<String>> taken = new HashMap<>();
		Session(String id) { this.id = id; }
		Set<String> taken(Perf p) { return taken.computeIfAbsent(p.id(), k -> new HashSet<>()); }
	}

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final AtomicInteger REFS = new AtomicInteger(100000);
	private final Map<String, Session> sessions = new HashMap<>();
	private final Catalogue cat = Catalogue.get();
	private final SecureRandom random = new SecureRandom();

	@Override
	public void handle(HttpExchange x) throws IOException {
		ReplacementServer.available(x);
		String xml = null;
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String kv : body.split("&"))
			if (kv.startsWith("XML=")) xml = decode(kv.substring(4), x.getRequestHeaders().getFirst("Content-Type"));
		String out;
		try {
			out = answer(xml, base(x));
		} catch (RuntimeException e) {
			out = error("", "Server error", String.valueOf(e));
		}
		ReplacementServer.send(x, 200, "text/xml", out);
	}

	/** URL-decodes with the declared charset, else UTF-8, else (not valid UTF-8) ISO-8859-1. */
	private static String decode(String value, String contentType) {
		Matcher m = CHARSET.matcher(contentType == null ? "" : contentType);
		try {
			if (m.find()) return URLDecoder.decode(value, Charset.forName(m.group(1)));
		} catch (IllegalArgumentException e) {
			// unknown charset: guess below
		}
		String s = URLDecoder.decode(value, StandardCharsets.UTF_8);
		return s.indexOf('\uFFFD') < 0 ? s : URLDecoder.decode(value, StandardCharsets.ISO_8859_1);
	}

	synchronized String answer(String xml, String base) {
		Element op, root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			op = child(root, "Operation");
		} catch (Exception e) {
			return error("", "Bad request", "The request could not be read");
		}
		Element idEl = child(root, "ID");
		String sid = idEl == null ? "" : idEl.getAttribute("Value");
		String type = op == null ? "" : op.getAttribute("Type");
		Map<String, String> a = new HashMap<>(), vars = new LinkedHashMap<>();
		attributes(op, a);
		attributes(child(op, "Discount"), a);
		NodeList vl = op == null ? null : op.getElementsByTagName("Variable");
		for (int i = 0; vl != null && i < vl.getLength(); i++)
			vars.put(((Element) vl.item(i)).getAttribute("Name"), ((Element) vl.item(i)).getAttribute("Value"));

		Session s = sessions.get(sid);
		if (type.equals("New Session") || (type.equals("Start Nav") && s == null)) {
			byte[] b = new byte[9];
			random.nextBytes(b);
			s = new Session(Base64.getUrlEncoder().withoutPadding().encodeToString(b));
			sessions.put(s.id, s);
			return start(s);
		}
		if (s == null) return error(sid, "Session expired", "Your session has expired, please start again");
		switch (type) {
			case "Start Nav":
				s.event = s.perf = null;
				return start(s);
			case "Search": return search(s, a);
			case "Item Click": return click(s, a.getOrDefault("ID", ""));
			case "Get Offer": return getOffer(s, a);
			case "Accept Offer":
				if (s.offer != null) s.basket.add(s.offer);
				s.offer = null;
				return basket(s, "Your tickets are in the basket");
			case "Delete Basket Item": return delete(s, a.getOrDefault("LineItemID", ""));
			case "Form Variables":
				if (vars.containsKey("PaRes")) return paRes(s, vars.get("PaRes"));
				if (vars.containsKey("VerifyDiscounts")) return verify(s, vars);
				if (vars.containsKey("CardHoldersNumber")) return checkout(s, vars, base);
				return error(s.id, "Unknown form", "The form could not be processed");
			default: return error(s.id, "Unknown operation", "Unknown operation: " + type);
		}
	}

	private static Element child(Element parent, String name) {
		NodeList l = parent == null ? null : parent.getElementsByTagName(name);
		return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
	}

	private static void attributes(Element e, Map<String, String> into) {
		NamedNodeMap m = e == null ? null : e.getAttributes();
		for (int i = 0; m != null && i < m.getLength(); i++) into.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
	}

	// ---- answers ----

	/** Error in the form every parser reads: NavState, then a CurrentSelection with MsgType and Reason. */
	private static String error(String sid, String value, String reason) {
		return new Out(sid).el("NavState", "State", "Error")
				.el("CurrentSelection", "Type", "Message", "MsgType", "Error", "Value", value, "Reason", reason).toString();
	}

	private static String payError(Session s, String reason) {
		return error(s.id, "Payment not processed", reason);
	}

	/** NewSessionParser: ID, Regions, Products. */
	private String start(Session s) {
		Out o = new Out(s.id).el("NavState", "State", "Start").open("Regions");
		for (Region r : cat.regions()) o.el("RegionItem", "ID", r.id(), "Value", r.name());
		o.close("Regions").open("Products");
		for (Product p : cat.products()) o.el("ProductItem", "ID", p.id(), "Value", p.name());
		return o.close("Products").toString();
	}

	/** SearchParser: a Select Grid of events (ID, Column1 title, Column2 venue, Column5 image). */
	private String search(Session s, Map<String, String> a) {
		LocalDate day = null;
		String date = a.get("PerfDate");
		if (!Catalogue.blank(date)) {
			try {
				day = LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern("ddMMyyyy"));
			} catch (Exception e) {
				return error(s.id, "Search", "Invalid date " + date);
			}
		}
		Map<Event, List<Venue>> hits = cat.search(a.get("SearchString"), a.get("ProductID"), a.get("RegionID"), day);
		Out o = new Out(s.id).el("NavState", "State", "Search").open("CurrentSelection", "Type", "Select Grid",
				"MsgType", "Normal", "Value", hits.size() + " events found", "Reason", "").open("Grid");
		hits.forEach((e, vs) -> o.el("GridItem", "ID", e.id(), "Column1", e.title(),
				"Column2", vs.size() == 1 ? vs.get(0).name() : vs.size() + " venues", "Column5", e.image()));
		return o.close("Grid").close("CurrentSelection").toString();
	}

	/** Item Click on a performance, an event, a venue of the current event, or "event@venue". */
	private String click(Session s, String id) {
		Perf p = cat.perf(id);
		if (p != null) return seating(s, p);
		int at = id.indexOf('@');
		Event e = cat.event(at < 0 ? id : id.substring(0, at));
		String venueId = at < 0 ? null : id.substring(at + 1);
		if (e == null && s.event != null && cat.venue(id) != null) {
			e = cat.event(s.event);
			venueId = id;
		}
		if (e == null) return error(s.id, "Not found", "Nothing is listed under " + id);
		List<Venue> venues = cat.venuesOf(e);
		s.event = e.id();
		s.perf = null;
		if (venueId == null && venues.size() > 1) {
			// EventDetailsParser, Venue state: the venues to choose from, as GridItems
			Out o = new Out(s.id).el("NavState", "State", "Venue")
					.open("CurrentSelection", "Type", "Select Grid", "MsgType", "Normal", "Value", "Choose a venue", "Reason", "")
					.open("Grid");
			for (Venue v : venues) o.el("GridItem", "ID", v.id(), "Column1", v.name(), "Column2", v.city());
			return o.close("Grid").close("CurrentSelection").toString();
		}
		Venue v = venueId == null ? venues.get(0) : cat.venue(venueId);
		if (v == null || !venues.contains(v)) return error(s.id, "Not found", e.title() + " is not on at venue " + venueId);
		// EventDetailsParser, Performance state: NavState, Content, then OneOfManyItems (first skipped)
		Product pr = cat.product(e.product());
		Out o = new Out(s.id).el("NavState", "State", "Performance", "EventId", e.id(), "EventDesc", e.title(),
				"ProductId", e.product(), "ProductDesc", pr == null ? "" : pr.name(), "VenueId", v.id(), "VenueDesc", v.name())
				.open("Content")
				.el("ContentItem", "ID", "1", "Description", "Image", "Content", e.image())
				.el("ContentItem", "ID", "2", "Description", "Gps Co-Ordinates", "Content", v.gps())
				.el("ContentItem", "ID", "3", "Description", "Description", "Content", e.description())
				.el("ContentItem", "ID", "4", "Description", "Address", "Content", v.name() + ", " + v.address() + ", " + v.city());
		int n = 4;
		for (Map.Entry<String, String> d : e.details().entrySet())
			o.el("ContentItem", "ID", String.valueOf(++n), "Description", d.getKey(), "Content", d.getValue());
		o.close("Content").open("CurrentSelection", "Type", "One Of Many", "MsgType", "Normal", "Value", "Choose a performance",
				"Reason", "").open("OneOfMany").el("OneOfManyItem", "Type", "Heading", "Value", "Performances");
		for (Perf q : cat.perfs(e, v))
			o.el("OneOfManyItem", "Type", "Item", "ID", q.id(), "Value", q.label(), "Open", String.valueOf(q.open()));
		return o.el("OneOfManyItem", "Type", "Heading", "Value", "Venues").close("OneOfMany").close("CurrentSelection").toString();
	}

	private static Out nav(Session s, Perf p) {
		return new Out(s.id).el("NavState", "State", "Section Plan", "EventDesc", p.event().title(), "VenueDesc", p.venue().name(),
				"EventTimeSlotDesc", p.label());
	}

	/** PerformanceDetailsParser: Section, SectionItems, each with its DiscountItems. */
	private String seating(Session s, Perf p) {
		s.event = p.event().id();
		s.perf = p.id();
		Out o = nav(s, p).open("CurrentSelection", "Type", "Section Plan", "MsgType", "Normal",
				"Value", p.open() ? "Choose your seats" : "This performance is not on sale", "Reason", "").open("Section");
		for (Section sec : p.open() ? cat.plan(p.event()) : List.<Section>of()) {
			Set<String> taken = s.taken(p);
			o.open("SectionItem", "SectionID", sec.id(), "AreaID", sec.area(), "PriceSectionID", sec.priceSection(),
					"SectionDesc", sec.name(), "BasePrice", money(sec.price() * 100),
					"SeatsAvailable", String.valueOf(free(sec, taken).size()), "SeatsContiguous", String.valueOf(run(sec, taken, 0)));
			for (Discount d : cat.discountsOf(p.event()))
				o.el("DiscountItem", "ID", d.id(), "Description", d.name(), "Price", money(sec.price() * d.percent()),
						"Min", String.valueOf(d.min()), "Max", String.valueOf(d.max()));
			o.close("SectionItem");
		}
		return o.close("Section").close("CurrentSelection").toString();
	}

	private String getOffer(Session s, Map<String, String> a) {
		Perf p = s.perf == null ? null : cat.perf(s.perf);
		if (p == null) return error(s.id, "No performance", "Please choose a performance first");
		if (!p.open()) return offerError(s, p, "This performance is not on sale");
		Section sec = null;
		for (Section c : cat.plan(p.event()))
			if (c.id().equals(a.get("SeatSectionID")) && matches(c.priceSection(), a.get("PriceSectionID")) && matches(c.area(), a.get("AreaID")))
				sec = c;
		if (sec == null) return offerError(s, p, "There is no such seating section");
		Discount d = null;
		for (Discount c : cat.discountsOf(p.event())) if (c.id().equals(a.get("DiscountID"))) d = c;
		if (d == null) return offerError(s, p, "There is no such discount for this event");
		int n;
		try {
			n = Integer.parseInt(a.getOrDefault("Number", "").trim());
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (n < d.min() || n > d.max())
			return offerError(s, p, d.name() + " tickets are sold " + d.min() + " to " + d.max() + " at a time");
		if (d.code() != null && !s.verified.contains(d.id())) {
			s.verify = new Pending(p, sec, d, n);
			return verifyForm(s, p, d, null);
		}
		return offer(s, p, sec, d, n, "Seats offered");
	}

	private static boolean matches(String value, String asked) {
		return Catalogue.blank(asked) || value.equals(asked);
	}

	/** OfferDetailsParser: NavState, CurrentSelection Section Plan, OnOffer, TicketItem. Replaces any pending offer. */
	private String offer(Session s, Perf p, Section sec, Discount d, int n, String message) {
		if (s.offer != null) s.taken(s.offer.perf()).removeAll(s.offer.seats());
		s.offer = null;
		Set<String> taken = s.taken(p);
		List<String> seats = allocate(sec, taken, n);
		if (seats == null) {
			int left = free(sec, taken).size();
			return offerError(s, p, left == 0 ? sec.name() + " is sold out" : "Only " + left + " seats are left in " + sec.name());
		}
		taken.addAll(seats);
		Line l = s.offer = new Line("L" + ++s.seq, p, seats, sec.price() * d.percent());
		return nav(s, p).open("CurrentSelection", "Type", "Section Plan", "MsgType", "Normal", "Value", message, "Reason", "")
				.open("OnOffer", "BasketLineID", l.id(), "AreaDescription", sec.name(), "RowSeat", String.join(",", seats),
						"DiscountRejectionReason", "", "DownGrader", "false")
				.el("TicketItem", "Price", money(l.cost()), "NumberSeats", String.valueOf(n))
				.close("OnOffer").close("CurrentSelection").toString();
	}

	private static String offerError(Session s, Perf p, String reason) {
		return nav(s, p).el("CurrentSelection", "Type", "Message", "MsgType", "Error", "Value", "No seats offered",
				"Reason", reason).toString();
	}

	/** OfferDetailsParser: a VerifyDiscounts form (self-closing items, which PostFormParser also walks). */
	private static String verifyForm(Session s, Perf p, Discount d, String problem) {
		return nav(s, p).open("CurrentSelection", "Type", "Form", "FormName", "VerifyDiscounts",
				"MsgType", problem == null ? "Form" : "Error", "Value", "Discount verification",
				"Reason", problem == null ? d.name() + " needs a verification code" : problem)
				.open("FormVariables")
				.el("FormVariableItem", "Name", "Message", "Type", "Message", "Display", "Enter the code for " + d.name(), "Value", "")
				.el("FormVariableItem", "Name", d.id(), "Type", "Text Item", "Display", d.name() + " code", "Value", "")
				.close("FormVariables").close("CurrentSelection").toString();
	}

	private String verify(Session s, Map<String, String> vars) {
		Pending v = s.verify;
		if (v == null) return error(s.id, "No discount to verify", "There is no discount waiting for a code");
		String code = vars.get(v.discount().id());
		for (Map.Entry<String, String> e : vars.entrySet())
			if (code == null && !e.getKey().equals("VerifyDiscounts") && !e.getKey().equals("Message")) code = e.getValue();
		if (code == null || !code.trim().equalsIgnoreCase(v.discount().code()))
			return verifyForm(s, v.perf(), v.discount(), "The code entered for " + v.discount().name() + " is not valid");
		s.verify = null;
		s.verified.add(v.discount().id());
		return offer(s, v.perf(), v.section(), v.discount(), v.number(), "Discount code accepted");
	}

	/**
	 * BasketParser: BasketTotal, BasketItems, then a Check out CurrentSelection with Message, Price,
	 * BudgetPeriod and Title. An empty basket has no BasketTotal: BasketParser then gives null
	 * (were BasketTotal there with no BasketItem, its search would run off the document's end).
	 */
	private String basket(Session s, String message) {
		if (s.basket.isEmpty())
			return new Out(s.id).el("NavState", "State", "Basket").el("CurrentSelection", "Type", "Message",
					"MsgType", "Normal", "Value", "Your basket is empty", "Reason", "Your basket is empty").toString();
		int total = 0, tickets = 0;
		for (Line l : s.basket) {
			total += l.cost();
			tickets += l.seats().size();
		}
		Out o = new Out(s.id).el("NavState", "State", "Basket").open("Basket")
				.el("BasketTotal", "BasketID", "B-" + s.id, "NumItems", String.valueOf(s.basket.size()), "TotalCost", money(total));
		for (Line l : s.basket)
			o.el("BasketItem", "LineItemID", l.id(), "Title", l.perf().event().title(), "Venue", l.perf().venue().name(),
					"Performance", l.perf().label(), "NumTickets", l.seats().size() + " (" + String.join(",", l.seats()) + ")",
					"Cost", money(l.cost()));
		o.close("Basket").open("CurrentSelection", "Type", "Check out", "MsgType", "Normal", "Value", message, "Reason", "")
				.open("FormVariables")
				.el("FormVariableItem", "Name", "Message", "Value", "You are buying " + tickets + " tickets in " + s.basket.size()
						+ (s.basket.size() == 1 ? " booking." : " bookings."))
				.el("FormVariableItem", "Name", "Price", "Value", money(total))
				.open("FormVariableItem", "Name", "BudgetPeriod", "Type", "Select");
		for (String b : cat.budgetPeriods()) o.el("SelectItem", "ID", b, "Value", b);
		o.close("FormVariableItem").open("FormVariableItem", "Name", "Title", "Type", "Select");
		for (String t : cat.titles()) o.el("SelectItem", "ID", t, "Value", t);
		return o.close("FormVariableItem").close("FormVariables").close("CurrentSelection").toString();
	}

	private String delete(Session s, String lineId) {
		Line gone = null;
		for (Line l : s.basket) if (l.id().equals(lineId)) gone = l;
		if (s.offer != null && s.offer.id().equals(lineId)) gone = s.offer;
		if (gone == null) return basket(s, "There is no basket line " + lineId);
		s.basket.remove(gone);
		if (gone == s.offer) s.offer = null;
		s.taken(gone.perf()).removeAll(gone.seats());
		return basket(s, "Removed from basket");
	}

	/** The card form: account, Luhn card number, expiry, CVV; a 4000... card goes through 3-D Secure. */
	private String checkout(Session s, Map<String, String> v, String base) {
		if (s.basket.isEmpty()) return payError(s, "Your basket is empty");
		String user = v.getOrDefault("Username", "").trim();
		String md5 = user.isEmpty() ? null : AccountApi.md5PasswordOf(user);
		if (md5 == null) return payError(s, "Please log in with a registered account");
		String pw = v.getOrDefault("Password", "");
		if (!pw.equalsIgnoreCase(md5))
			return payError(s, "Your account password could not be verified");
		String card = v.getOrDefault("CardHoldersNumber", "").replaceAll("[\\s-]", "");
		if (!card.matches("\\d{12,19}") || !luhn(card)) return payError(s, "The card number is not valid");
		String exp = v.getOrDefault("ExpiryDate", "").trim();
		int month = exp.matches("\\d{4}") ? Integer.parseInt(exp.substring(0, 2)) : 0;
		if (month < 1 || month > 12) return payError(s, "The expiry date must read MMYY");
		if (YearMonth.of(2000 + Integer.parseInt(exp.substring(2)), month).isBefore(YearMonth.now()))
			return payError(s, "The card has expired");
		if (!v.getOrDefault("CVV", "").trim().matches("\\d{3}")) return payError(s, "The CVV must be 3 digits");
		// Whether a payment goes through 3-D Secure here depends only on the card number starting
		// with 4000. In real 3-D Secure, the card's issuer decides whether a card is enrolled. Any
		// other card that passes the checks above is paid at once.
		if (!card.startsWith("4000")) return complete(s);
		s.md = s.id + "." + ++s.seq;
		int total = s.basket.stream().mapToInt(Line::cost).sum();
		String paReq = Base64.getEncoder().encodeToString(("<PaReq MD=\"" + s.md + "\" Amount=\"" + total + "\" Currency=\"ZAR\" Card=\"xxxx"
				+ card.substring(card.length() - 4) + "\"/>").getBytes(StandardCharsets.US_ASCII));
		return new Out(s.id).open("CurrentSelection", "Type", "Form", "FormName", "3DSecure", "MsgType", "3DSecure",
				"Value", "Your card needs 3-D Secure verification", "Reason", "").open("FormVariables")
				.open("FormVariableItem", "Name", "MD", "Value", s.md).close("FormVariableItem")
				.open("FormVariableItem", "Name", "ACS_URL", "Value", base + "/acs").close("FormVariableItem")
				.open("FormVariableItem", "Name", "PaReq", "Value", paReq).close("FormVariableItem")
				.open("FormVariableItem", "Name", "TermUrl", "Value", base + Acs.TERM_PATH).close("FormVariableItem")
				.close("FormVariables").close("CurrentSelection").toString();
	}

	private String paRes(Session s, String paRes) {
		String md = s.md;
		s.md = null;
		if (md == null) return payError(s, "There is no 3-D Secure payment waiting");
		if (!paRes.equals(Acs.paResFor(md))) return payError(s, "3-D Secure authentication failed");
		if (s.basket.isEmpty()) return payError(s, "Your basket is empty");
		return complete(s);
	}

	/** The basket is paid: its seats stay taken, the basket empties. */
	private String complete(Session s) {
		String ref = "VN" + REFS.incrementAndGet();
		int total = s.basket.stream().mapToInt(Line::cost).sum();
		s.basket.clear();
		return new Out(s.id).el("NavState", "State", "Complete").el("CurrentSelection", "Type", "Message", "MsgType", "Complete",
				"Value", "Payment of " + money(total) + " received. Your booking reference is " + ref + ".", "Reason", "").toString();
	}

	// ---- seats, money, cards ----

	private static List<String> free(Section sec, Set<String> taken) {
		List<String> free = new ArrayList<>();
		for (char r : sec.rows().toCharArray())
			for (int i = 1; i <= sec.perRow(); i++) if (!taken.contains("" + r + i)) free.add("" + r + i);
		return free;
	}

	/** The longest run of free seats in a row; with want > 0, the first run of that length instead (as its last seat number, row in the high bits). */
	private static int run(Section sec, Set<String> taken, int want) {
		int best = 0;
		for (char r : sec.rows().toCharArray()) {
			int run = 0;
			for (int i = 1; i <= sec.perRow(); i++) {
				run = taken.contains("" + r + i) ? 0 : run + 1;
				if (want > 0 && run == want) return (r << 16) | i;
				best = Math.max(best, run);
			}
		}
		return want > 0 ? 0 : best;
	}

	/** n seats side by side in one row if possible, else the first n free seats; null if too few. */
	private static List<String> allocate(Section sec, Set<String> taken, int n) {
		int at = run(sec, taken, n);
		if (at == 0) {
			List<String> free = free(sec, taken);
			return free.size() < n ? null : new ArrayList<>(free.subList(0, n));
		}
		List<String> seats = new ArrayList<>();
		for (int i = (at & 0xFFFF) - n + 1; i <= (at & 0xFFFF); i++) seats.add("" + (char) (at >> 16) + i);
		return seats;
	}

	private static String money(int cents) {
		return String.format("R%d.%02d", cents / 100, cents % 100);
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	/** CktResponse writer; attribute values escaped, control characters as character references. */
	private static final class Out {
		private final StringBuilder b = new StringBuilder("<CktResponse Version=\"3.4\">");

		Out(String sid) {
			el("ID", "Value", sid);
		}

		Out open(String name, String... kv) {
			b.append('<').append(name);
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] == null) continue;
				b.append(' ').append(kv[i]).append("=\"");
				kv[i + 1].codePoints().forEach(c -> b.append(switch (c) {
					case '&' -> "&amp;";
					case '<' -> "&lt;";
					case '>' -> "&gt;";
					case '"' -> "&quot;";
					case '\'' -> "&apos;";
					default -> c < 32 ? "&#" + c + ";" : Character.toString(c);
				}));
				b.append('"');
			}
			b.append('>');
			return this;
		}

		Out el(String name, String... kv) {
			open(name, kv).b.insert(b.length() - 1, '/');
			return this;
		}

		Out close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		@Override
		public String toString() {
			return b + "</CktResponse>";
		}
	}
}
