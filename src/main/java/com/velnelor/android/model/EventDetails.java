/*
 * Event record holding ids, title, category, venue data and image reference as strings passed
 * through Utils.htmlToText. It also holds the number of tickets the user picked, a list of details
 * and a list of performances, which are stored as given. clear() nulls every reference and sets
 * selectedTickets to -1.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.ArrayList;

public class EventDetails 
{
	private String eventId;
	private String title;
	private String category;
	private String categoryId;
	private String venue;
	private String venueId;
	/**
	 * GPS data is kept as one unparsed string.
	 */
	private String venueGps;
	private String venueAddress;
	private String image;
	/**
	 * Being an int, this is 0 before any set or clear, while clear() uses -1. Code testing for "no
	 * selection" has to handle both values.
	 */
	private int selectedTickets;
	private ArrayList<Details> details;
	private ArrayList<Performance> performances;
	
	public void clear()
	{
		this.eventId = null;
		this.title = null;
		this.category = null;
		this.categoryId = null;
		this.venue = null;
		this.venueId = null;
		this.venueGps = null;
		this.venueAddress = null;
		this.image = null;
		this.selectedTickets = -1;
		this.details = null;
		this.performances = null;
	}
	
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = Utils.htmlToText(eventId);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = Utils.htmlToText(title);
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = Utils.htmlToText(category);
	}
	
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = Utils.htmlToText(categoryId);
	}

	public String getVenue() {
		return venue;
	}
	public void setVenue(String venue) {
		this.venue = Utils.htmlToText(venue);
	}
	
	
	
	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = Utils.htmlToText(venueId);
	}

	public String getVenueGps() {
		return venueGps;
	}
	public void setVenueGps(String venueGps) {
		this.venueGps = Utils.htmlToText(venueGps);
	}
	public String getVenueAddress() {
		return venueAddress;
	}
	public void setVenueAddress(String venueAddress) {
		this.venueAddress = Utils.htmlToText(venueAddress);
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = Utils.htmlToText(image);
	}
	/**
	 * Returns -1 after clear() and 0 on a fresh instance that was never set.
	 */
	public int getSelectedTickets() 
	{
		return selectedTickets;
	}
	public void setSelectedTickets(int selectedTickets) 
	{
		this.selectedTickets = selectedTickets;
	}
	public ArrayList<Details> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<Details> details) {
		this.details = details;
	}
	public ArrayList<Performance> getPerformances() {
		return performances;
	}
	public void setPerformances(ArrayList<Performance> performances) {
		this.performances = performances;
	}
}
