/*
 * One basket line with its line id, event title, venue, date, quantity, price and seats. Each
 * setter cleans its input with Utils.htmlToText before storing it. All seven fields are strings,
 * including quantity, price and date, so no parsing or range check happens here.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class BasketItem 
{
	private String basketItemLineId;
	private String title;
	private String venue;
	private String date;
	private String quantity;
	private String price;
	/**
	 * Seats are kept as one string rather than as a list of Seat objects.
	 */
	private String seats;
	
	public String getBasketItemLineId() {
		return basketItemLineId;
	}
	public void setBasketItemLineId(String basketItemLineId) {
		this.basketItemLineId = Utils.htmlToText(basketItemLineId);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = Utils.htmlToText(title);
	}
	public String getVenue() {
		return venue;
	}
	public void setVenue(String venue) {
		this.venue = Utils.htmlToText(venue);
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = Utils.htmlToText(date);
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = Utils.htmlToText(quantity);
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = Utils.htmlToText(price);
	}
	public String getSeats() {
		return seats;
	}
	public void setSeats(String seats) {
		this.seats = Utils.htmlToText(seats);
	}
}
