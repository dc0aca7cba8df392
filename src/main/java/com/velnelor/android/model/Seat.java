/*
 * One seating option holding area, section and price-section ids, a base price, a description, and
 * the counts of available and contiguous seats. All of these are strings cleaned by
 * Utils.htmlToText, and discount items are stored as the list given. BookingDetails uses Seat both
 * for its seating list and for its chosen plan.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.ArrayList;

public class Seat 
{
	private String areaId;
	private String sectionId;
	private String priceSectionId;
	private String basePrice;
	private String description;
	/**
	 * Seat counts stay as strings; nothing here parses them or compares them with each other.
	 */
	private String seatsAvailable;
	private String seatsContiguous;
	/**
	 * Stays null until setDiscountItems stores a list reference.
	 */
	private ArrayList<DiscountItem> discountItems;
	public String getPriceSectionId() {
		return priceSectionId;
	}
	public void setPriceSectionId(String priceSectionId) {
		this.priceSectionId = Utils.htmlToText(priceSectionId);
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = Utils.htmlToText(areaId);
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = Utils.htmlToText(sectionId);
	}
	public String getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(String basePrice) {
		this.basePrice = Utils.htmlToText(basePrice);
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = Utils.htmlToText(description);
	}
	public String getSeatsAvailable() {
		return seatsAvailable;
	}
	public void setSeatsAvailable(String seatsAvailable) {
		this.seatsAvailable = Utils.htmlToText(seatsAvailable);
	}
	public String getSeatsContiguous() {
		return seatsContiguous;
	}
	public void setSeatsContiguous(String seatsContiguous) {
		this.seatsContiguous = Utils.htmlToText(seatsContiguous);
	}

	public ArrayList<DiscountItem> getDiscountItems() 
	{
		return discountItems;
	}
	/**
	 * Stores the caller's list itself, so later additions to that list appear through
	 * getDiscountItems.
	 */
	public void setDiscountItems(ArrayList<DiscountItem> discountItems) 
	{
		this.discountItems = discountItems;
	}
}
