// Replaces the featured-events feed (/cloud/featured.json, read by StartSessionTask into
// FeaturedEventsPOJO) and the high-load ticket queue page its dummy item opens (/queue, /queue.css).
package com.velnelor.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.velnelor.stubs.Catalogue.Event;
import com.velnelor.stubs.Catalogue.Perf;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class FeaturedJson implements HttpHandler {
	/** The manifest's versionName: offered for every OS level, FeaturedActivity finds no newer version. */
	static final String APP_VERSION = "2.0.0";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/** Test-only switch: top-level fields (update_required, version) that replace the feed's own; null in use. */
	public static volatile Map<String, Object> override = null;
	private final AtomicInteger queueVisits = new AtomicInteger();

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), base = TicketingApi.base(x);
		if (path.equals("/queue.css"))
			ReplacementServer.send(x, 200, "text/css", "body{font-family:sans-serif;background:#1d2a3a;color:#fff;margin:0}"
					+ ".queue{padding:24px;text-align:center}.queue h1{font-size:20px}.queue b{font-size:32px;color:#f5b400}");
		else if (path.startsWith("/queue"))
			ReplacementServer.send(x, 200, "text/html", queuePage());
		else
			ReplacementServer.send(x, 200, "application/json", new ObjectMapper().writeValueAsString(feed(base)));
	}

	private static List<Perf> perfs(Catalogue c, Event e) {
		List<Perf> list = new ArrayList<>();
		c.venuesOf(e).forEach(v -> list.addAll(c.perfs(e, v)));
		list.sort(Comparator.comparing(Perf::when));
		return list;
	}

	private static Map<String, Object> feed(String base) {
		Catalogue c = Catalogue.get();
		List<Map<String, Object>> featured = new ArrayList<>();
		for (Event e : c.events()) {
			List<Perf> perfs = perfs(c, e);
			if (!(e.featured() || e.queue()) || perfs.isEmpty()) continue;
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("image_url", base + "/skins/content/ExtraLargeImages/" + e.image());
			f.put("title", e.queue() ? e.title() + " - ticket queue" : e.title());
			f.put("type", c.product(e.product()).name());
			f.put("start_date", ISO.format(perfs.get(0).when()));
			f.put("end_date", ISO.format(perfs.get(perfs.size() - 1).when()));
			f.put("clickID", e.id());
			f.put("dummy", e.queue());
			if (e.queue()) f.put("featured_event", Map.of("url", base + "/queue", "styles", Map.of("android", base + "/queue.css")));
			featured.add(f);
		}
		List<Map<String, String>> versions = new ArrayList<>();
		for (String os : new String[] {"1", "14", "21", "28"}) versions.add(Map.of("os_version", os, "app_version", APP_VERSION));
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("featured", featured);
		root.put("update_required", false);
		root.put("version", Map.of("android", versions));
		if (override != null) root.putAll(override);
		return root;
	}

	/** Each visit moves the visitor up the queue for the catalogue's queued event. */
	private String queuePage() {
		Catalogue c = Catalogue.get();
		Event e = c.events().stream().filter(Event::queue).findFirst().orElse(c.events().get(0));
		int position = Math.max(0, 40 - 9 * queueVisits.getAndIncrement());
		String title = ReplacementServer.html(e.title());
		return "<!DOCTYPE html><html><head><title>Queue: " + title + "</title><meta http-equiv=\"refresh\" content=\"20\"></head>"
				+ "<body><div class=\"queue\"><h1>" + title + "</h1>"
				+ (position > 0 ? "<p>You are number <b>" + position + "</b> in the queue.</p><p>About " + (position + 3) / 4
						+ " minutes to wait. Keep this page open; it refreshes by itself.</p>"
						: "<p><b>It is your turn.</b></p><p>Go back and open " + title + " to choose your tickets.</p>")
				+ "</div></body></html>";
	}
}
