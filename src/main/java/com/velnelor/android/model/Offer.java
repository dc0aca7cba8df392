/*
 * A seat offer for a booking: message, basket line id, area and row-seat text, discount rejection
 * reason, downGrader, event, venue, date, price, seat count and discount verification. Every
 * setter cleans its input with Utils.htmlToText, and the Form list is stored as given.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.ArrayList;

public class Offer 
{
	/**
	 * The fields are package-private, so other classes in this package can read and write them
	 * directly, bypassing the setters and Utils.htmlToText.
	 */
	String message;
	String basketLineId;
	String areaDescription;
	String rowSeat;
	String discountRejectionReason;
	String downGrader;
	String event;
	String venue;
	String date;
	String price;
	/**
	 * The seat count is kept as text, with no numeric check.
	 */
	String numberOfSeats;
	String discountVerification;
	/**
	 * Stays null until setDvForms stores a list reference.
	 */
	ArrayList<Form> dvForms;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = Utils.htmlToText(message);
	}
	public String getBasketLineId() {
		return basketLineId;
	}
	public void setBasketLineId(String basketLineId) {
		this.basketLineId = Utils.htmlToText(basketLineId);
	}
	public String getAreaDescription() {
		return areaDescription;
	}
	public void setAreaDescription(String areaDescription) {
		this.areaDescription = Utils.htmlToText(areaDescription);
	}
	
	public String getRowSeat() {
		return rowSeat;
	}
	public void setRowSeat(String rowSeat) {
		this.rowSeat = Utils.htmlToText(rowSeat);
	}
	public String getDiscountRejectionReason() {
		return discountRejectionReason;
	}
	public void setDiscountRejectionReason(String discountRejectionReason) {
		this.discountRejectionReason = Utils.htmlToText(discountRejectionReason);
	}
	public String getDownGrader() {
		return downGrader;
	}
	public void setDownGrader(String downGrader) {
		this.downGrader = Utils.htmlToText(downGrader);
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = Utils.htmlToText(event);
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = Utils.htmlToText(price);
	}
	public String getNumberOfSeats() {
		return numberOfSeats;
	}
	public void setNumberOfSeats(String numberOfSeats) {
		this.numberOfSeats = Utils.htmlToText(numberOfSeats);
	}
	public String getDiscountVerification() {
		return discountVerification;
	}
	public void setDiscountVerification(String discountVerification) {
		this.discountVerification = Utils.htmlToText(discountVerification);
	}
	public ArrayList<Form> getDvForms() {
		return dvForms;
	}

	public void setDvForms(ArrayList<Form> dvForms) {
		this.dvForms = dvForms;
	}
}
