/*
 * Basket summary holding an id, an item count and a total price as strings, plus the item list and
 * checkout data. String setters go through Utils.htmlToText. The list and CheckoutData setters
 * store the given references, so later changes to a passed list show through getBasketItems.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.ArrayList;

public class Basket 
{
	
	private String basketId;
	private String basketTotalItems;
	private String basketTotalPrice;
	private ArrayList<BasketItem> basketItems;
	private CheckoutData checkoutData;
	
	public String getBasketId() {
		return basketId;
	}
	public void setBasketId(String basketId) {
		this.basketId = Utils.htmlToText(basketId);
	}
	public String getBasketTotalItems() {
		return basketTotalItems;
	}
	public void setBasketTotalItems(String basketTotalItems) {
		// The count and total stay as text; callers parse them if they need numbers.
		this.basketTotalItems = Utils.htmlToText(basketTotalItems);
	}
	public String getBasketTotalPrice() {
		return basketTotalPrice;
	}
	public void setBasketTotalPrice(String basketTotalPrice) {
		this.basketTotalPrice = Utils.htmlToText(basketTotalPrice);
	}
	public ArrayList<BasketItem> getBasketItems() {
		return basketItems;
	}
	public void setBasketItems(ArrayList<BasketItem> basketItems) {
		this.basketItems = basketItems;
	}
	public CheckoutData getCheckoutData() {
		return checkoutData;
	}
	public void setCheckoutData(CheckoutData checkoutData) {
		this.checkoutData = checkoutData;
	}
}
