/*
 * Holds the account fields of the current customer, including session id, contact details,
 * identity numbers and credentials, all as strings. Each setter passes its input through
 * Utils.htmlToText before storing it, while getters return the stored value unchanged. As a
 * result, a value read back may differ from the one passed in. clear() resets all sixteen fields
 * to null.
 */
package com.velnelor.android.model;

import com.velnelor.android.util.Utils;

public class AccountUserInfo 
{
	private String customerId;
	/**
	 * The session id lives alongside the profile data, so clear() drops the session together with
	 * the account details.
	 */
	private String sessionId;
	private String email;
	private String title;
	private String surname;
	private String initials;
	private String name;
	private String telephone;
	private String cellphone;
	private String birthday;
	private String country;
	private String region;
	private String idNumber;
	private String passport;
	private String password;
	private String username;
	
	/**
	 * Lets one instance be reused for another account. After clear(), every getter returns null
	 * until its field is set again.
	 */
	public void clear()
	{
		this.customerId = null;
		this.sessionId = null;
		this.email = null;
		this.title = null;
		this.surname = null;
		this.initials = null;
		this.name = null;
		this.telephone = null;
		this.cellphone = null;
		this.birthday = null;
		this.country = null;
		this.region = null;
		this.idNumber = null;
		this.passport = null;
		this.password = null;
		this.username = null;
	}

	public String getCustomerId() 
	{
		// Getters do no conversion; the cleaning already happened in the matching setter.
		return customerId;
	}

	public void setCustomerId(String customerId) 
	{
		this.customerId = Utils.htmlToText(customerId);
	}

	public String getSessionId() 
	{
		return sessionId;
	}

	public void setSessionId(String sessionId) 
	{
		this.sessionId = Utils.htmlToText(sessionId);
	}

	public String getEmail() 
	{
		return email;
	}

	public void setEmail(String email) 
	{
		this.email = Utils.htmlToText(email);
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = Utils.htmlToText(title);
	}

	public String getSurname() 
	{
		return surname;
	}

	public void setSurname(String surname) 
	{
		this.surname = Utils.htmlToText(surname);
	}

	public String getInitials() 
	{
		return initials;
	}

	public void setInitials(String initials) 
	{
		this.initials = Utils.htmlToText(initials);
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = Utils.htmlToText(name);
	}

	public String getTelephone() 
	{
		return telephone;
	}

	public void setTelephone(String telephone) 
	{
		this.telephone = Utils.htmlToText(telephone);
	}

	public String getCellphone() 
	{
		return cellphone;
	}

	public void setCellphone(String cellphone) 
	{
		this.cellphone = Utils.htmlToText(cellphone);
	}

	public String getBirthday() 
	{
		return birthday;
	}

	public void setBirthday(String birthday) 
	{
		this.birthday = Utils.htmlToText(birthday);
	}

	public String getCountry() 
	{
		return country;
	}

	public void setCountry(String country) 
	{
		this.country = Utils.htmlToText(country);
	}

	public String getRegion() 
	{
		return region;
	}

	public void setRegion(String region) 
	{
		this.region = Utils.htmlToText(region);
	}

	public String getIdNumber() 
	{
		return idNumber;
	}

	public void setIdNumber(String idNumber) 
	{
		this.idNumber = Utils.htmlToText(idNumber);
	}

	public String getPassport() 
	{
		return passport;
	}

	public void setPassport(String passport) 
	{
		this.passport = Utils.htmlToText(passport);
	}

	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = Utils.htmlToText(password);
	}

	public String getUsername() 
	{
		return username;
	}

	public void setUsername(String username) 
	{
		this.username = Utils.htmlToText(username);
	}
	
	
}
