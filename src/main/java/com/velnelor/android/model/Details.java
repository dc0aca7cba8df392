/*
 * Id, content and description triple; each setter runs its value through Utils.htmlToText before
 * storing it.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class Details 
{
	private String id;
	private String content;
	private String description;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = Utils.htmlToText(id);
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = Utils.htmlToText(content);
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = Utils.htmlToText(description);
	}

}
