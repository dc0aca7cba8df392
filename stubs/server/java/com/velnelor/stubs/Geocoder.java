// Replaces the reverse-geocoding web service (/maps/api/geocode/json?latlng=lat,lng): names the
// catalogue region holding the point, in the text layout FeaturedActivity.reverseGeocode searches
// ("status": "OK"; each name two ':'-pieces before the piece holding its types).
package com.velnelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class Geocoder implements HttpHandler {
	@Override
	public void handle(HttpExchange x) throws IOException {
		Catalogue.Region region = null;
		String status = "INVALID_REQUEST";
		String[] latlng = ReplacementServer.params(x).getOrDefault("latlng", "").split(",");
		try {
			region = Catalogue.get().regionAt(Double.parseDouble(latlng[0].trim()), Double.parseDouble(latlng[1].trim()));
			status = region == null ? "ZERO_RESULTS" : "OK";
		} catch (RuntimeException e) {
			// not two numbers
		}
		// A result holds only address_components, its country fixed as South Africa; the real
		// geocoding service also returns geometry and names the point's country.
		String results = region == null ? "" : "\n    {\n      \"address_components\": [\n"
				+ component(region.name(), region.code(), "administrative_area_level_1") + ",\n"
				+ component("South Africa", "ZA", "country") + "\n      ]\n    }\n  ";
		ReplacementServer.send(x, 200, "application/json", "{\n  \"results\": [" + results + "],\n  \"status\": \"" + status + "\"\n}\n");
	}

	private static String component(String name, String code, String type) {
		return "        {\n          \"long_name\": \"" + name + "\",\n          \"short_name\": \"" + code
				+ "\",\n          \"types\": [ \"" + type + "\", \"political\" ]\n        }";
	}
}
