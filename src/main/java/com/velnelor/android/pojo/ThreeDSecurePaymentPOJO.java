package com.velnelor.android.pojo;

import java.io.Serializable;

public class ThreeDSecurePaymentPOJO implements Serializable {
	
	private static final long serialVersionUID = 87518807292423131L;
	private String PaRes;

	public String getPaRes() {
		return PaRes;
	}

	public void setPaRes(String paRes) {
		PaRes = paRes;
	}
	
	/**
	 * Builds one Variable element that carries PaRes, with the value escaped. For example, a"b<c
	 * becomes a&quot;b&lt;c. A null PaRes gives Value="null", because %s prints null that way.
	 */
	public String getCtkPaymentString(){
		return String.format("<Variable Name=\"PaRes\" Value=\"%s\"/>", escapeXmlAttribute(PaRes));
	}

	/**
	 * Replaces the five XML special characters one at a time and passes every other character
	 * through unchanged. A null input returns null.
	 */
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	

}
