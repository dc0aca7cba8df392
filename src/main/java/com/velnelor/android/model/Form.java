/*
 * Describes one form field by its type, label, name and value; each setter cleans its input with
 * Utils.htmlToText. Offer holds a list of these as dvForms.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class Form 
{
	private String type;
	private String label;
	private String name;
	/**
	 * The value is a string whatever the field type is.
	 */
	private String value;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = Utils.htmlToText(type);
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = Utils.htmlToText(label);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = Utils.htmlToText(name);
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = Utils.htmlToText(value);
	}
	
	
}
