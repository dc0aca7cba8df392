/*
 * Plain holder of a region's id and name; both stay null until set, and only the setters clean
 * them, so a getter returns an already converted value.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

/**
 * A region the ticketing API searches by. Both fields are converted by htmlToText on set.
 */
public class Region {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = Utils.htmlToText(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = Utils.htmlToText(name);
	}
}
