/*
 * Pairs a field name with its value; both are fixed by the constructor, read only through getters,
 * and may be null, as nothing checks them.
 */
package com.velnelor.android.model;

/**
 * One discount form field to post: the field name and the value the user typed. The value is
 * kept exactly as typed; PostFormTask escapes both when it builds the request.
 */
public class DiscountCode {
	private String name;
	private String value;

	public DiscountCode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
