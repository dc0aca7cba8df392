/*
 * One discount option with an id, price, price description and ticket limits, all stored as
 * strings after Utils.htmlToText.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class DiscountItem 
{
	private String id; 
	private String price;
	private String priceDescription;
	/**
	 * The minimum and maximum ticket counts are text, and nothing here checks that they are
	 * numbers or that min does not exceed max.
	 */
	private String minTickets;
	private String maxTickets;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = Utils.htmlToText(id);
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = Utils.htmlToText(price);
	}
	public String getPriceDescription() {
		return priceDescription;
	}
	public void setPriceDescription(String priceDescription) {
		this.priceDescription = Utils.htmlToText(priceDescription);
	}
	public String getMinTickets() {
		return minTickets;
	}
	public void setMinTickets(String minTickets) {
		this.minTickets = Utils.htmlToText(minTickets);
	}
	public String getMaxTickets() {
		return maxTickets;
	}
	public void setMaxTickets(String maxTickets) {
		this.maxTickets = Utils.htmlToText(maxTickets);
	}
}
