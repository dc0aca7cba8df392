/*
 * A performance with an id, a title and an open value, all strings cleaned by Utils.htmlToText.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class Performance 
{
	private String id;
	private String title;
	/**
	 * Held as text, not as a boolean, so callers compare the string.
	 */
	private String open;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = Utils.htmlToText(id);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = Utils.htmlToText(title);
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = Utils.htmlToText(open);
	}
}
