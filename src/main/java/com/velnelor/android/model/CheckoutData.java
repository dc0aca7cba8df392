/*
 * Checkout message and price, cleaned by Utils.htmlToText, plus two string lists that are stored
 * as given.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

import java.util.ArrayList;

public class CheckoutData
{
	private String message;
	private String price;
	/**
	 * Both lists are stored by reference and stay null until set.
	 */
	private ArrayList<String> titles;
	private ArrayList<String> budgetPeriods;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = Utils.htmlToText(message);
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = Utils.htmlToText(price);
	}
	public ArrayList<String> getTitles() 
	{
		return titles;
	}
	
	public void setTitles(ArrayList<String> titles) 
	{
		this.titles = titles;
	}
	
	public ArrayList<String> getBudgetPeriods() 
	{
		return budgetPeriods;
	}
	
	public void setBudgetPeriods(ArrayList<String> budgetPeriods) 
	{
		this.budgetPeriods = budgetPeriods;
	}
}
