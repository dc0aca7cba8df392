/*
 * Collects one booking's choices in a single object: offer, event, date, seating list, chosen plan
 * and discount. Only the date goes through Utils.htmlToText; the other setters store references as
 * given.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.ArrayList;

public class BookingDetails 
{
	private Offer offer;
	private EventDetails event;
	private String date;
	private ArrayList<Seat> seating;
	/**
	 * A single Seat chosen as the plan, kept separately from the seating list.
	 */
	private Seat plan;
	private DiscountItem discountItem;
	
	/**
	 * Nulls each reference but does not clear the nested objects, so any other holder of the old
	 * EventDetails or Offer keeps its data.
	 */
	public void clear() 
	{
		this.offer = null;
		this.event = null;
		this.date = null;
		this.seating = null;
		this.plan  = null;
		this.discountItem = null;
	}
	public Offer getOffer() 
	{
		return offer;
	}
	public void setOffer(Offer offer) 
	{
		this.offer = offer;
	}
	public EventDetails getEvent() 
	{
		return event;
	}
	public void setEvent(EventDetails event) 
	{
		this.event = event;
	}
	public String getDate() 
	{
		return date;
	}
	public void setDate(String date) 
	{
		this.date = Utils.htmlToText(date);
	}
	public ArrayList<Seat> getSeating() 
	{
		return seating;
	}
	public void setSeating(ArrayList<Seat> seating) 
	{
		this.seating = seating;
	}
	public Seat getPlan() 
	{
		return plan;
	}
	public void setPlan(Seat plan) 
	{
		this.plan = plan;
	}
	
	public DiscountItem getDiscountItem() {
		return discountItem;
	}
	public void setDiscountItem(DiscountItem discountItem) {
		this.discountItem = discountItem;
	}
}
