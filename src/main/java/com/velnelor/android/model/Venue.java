/*
 * Holds a venue's id, city and name. Each setter passes its value through Utils.htmlToText, so the
 * getters return the converted text rather than the raw input.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class Venue {
	private String id;
	private String city;
	private String venue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = Utils.htmlToText(id);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = Utils.htmlToText(city);
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = Utils.htmlToText(venue);
	}
}
