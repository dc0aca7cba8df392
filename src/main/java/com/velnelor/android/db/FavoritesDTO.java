/*
 * Holds one favourite entry for display: event and venue names, an untyped map of its data, and a
 * checked flag that starts true and is flipped by toggleChecked. toString returns only the event
 * name, so list widgets that render items through toString show that name.
 */
package com.velnelor.android.db;

import java.util.HashMap;

public class FavoritesDTO {
	private String eventName;
	private String venueName;
	private HashMap favoriteMap;
	private boolean checked = true;

	public FavoritesDTO(String eventName, String venueName, HashMap hashMap) {
		super();
		this.eventName = eventName;
		this.venueName = venueName;
		this.favoriteMap = hashMap;
	}

	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getVenueName() {
		return venueName;
	}
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public HashMap getFavoriteMap() {
		return favoriteMap;
	}

	public void setFavoriteMap(HashMap favoriteMap) {
		this.favoriteMap = favoriteMap;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	@Override
	public String toString(){
		return eventName;
	}
	public void toggleChecked() {
		checked = !checked;
	}
}
