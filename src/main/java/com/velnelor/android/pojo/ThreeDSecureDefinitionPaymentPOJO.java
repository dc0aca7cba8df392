/*
 * Serializable holder for four string values, each set and read through a plain getter and setter
 * with no checking or conversion, so any of them may be null.
 */
package com.velnelor.android.pojo;

import java.io.Serializable;

public class ThreeDSecureDefinitionPaymentPOJO implements Serializable {

	/**
	 * Kept fixed so that Java serialization keeps accepting stored or sent instances.
	 */
	private static final long serialVersionUID = 5019722295321754412L;
	private String TermsUrl;
	private String ACS_URL;
	private String PaReq;
	private String MD;
	public String getTermsUrl() {
		return TermsUrl;
	}
	public void setTermsUrl(String termsUrl) {
		TermsUrl = termsUrl;
	}
	public String getACS_URL() {
		return ACS_URL;
	}
	public void setACS_URL(String aCS_URL) {
		ACS_URL = aCS_URL;
	}
	public String getPaReq() {
		return PaReq;
	}
	public void setPaReq(String paReq) {
		PaReq = paReq;
	}
	public String getMD() {
		return MD;
	}
	public void setMD(String mD) {
		MD = mD;
	}

	
}
