/*
 * Holds a product's id and name, cleaned of markup on every set, and turns them into a two-key map
 * for list adapters.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.HashMap;

/**
 * A product (event category) of the ticketing API. Both fields are converted by htmlToText on set.
 */
public class Product {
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

	/**
	 * A list row for a SimpleAdapter, with the keys "id" and "name". The values are always Strings;
	 * the map's value type follows the list it goes into (String or Object).
	 */
	@SuppressWarnings("unchecked")
	public <T> HashMap<String, T> toHashMap() {
		HashMap<String, T> map = new HashMap<String, T>();
		// The cast is unchecked: a T that is not a supertype of String fails only where a value is
		// read. Unset fields go in as null.
		map.put("id", (T) id);
		map.put("name", (T) name);
		return map;
	}
}
