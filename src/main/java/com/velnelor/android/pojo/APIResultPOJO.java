/*
 * Jackson binds each JSON property through the setter of the same name; getResult, not isResult,
 * is the boolean getter, and a missing message stays null.
 */
package com.velnelor.android.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The account API's answer to a register or update: {"result": true|false, "message": "..."}.
 * A missing result reads false. Unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APIResultPOJO {
	private boolean result;
	private String message;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
