/*
 * Adds the logged-in user to the register and update answer. result and message bind through
 * APIResultPOJO's setters, and user binds through its own setter. Jackson fills User from the
 * nested object by the same setter-name rule, and every field is kept as the JSON's text.
 */
package com.velnelor.android.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The account API's answer to a login: {"result": true|false, "message": "...", "user": {...}}.
 * The user is present only on success. Unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginPOJO extends APIResultPOJO {
	/**
	 * Null whenever the answer has no user object, so a caller that reads it without checking
	 * getResult must handle null.
	 */
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The profile of the account that logged in. birth_date reads yyyy-MM-dd.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User {
		private String email;
		private String title;
		private String surname;
		private String name;
		private String cellphone;
		/**
		 * Kept as text; no date parsing happens here, so a malformed value passes through
		 * unchanged.
		 */
		private String birth_date;
		private String country;
		private String region;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSurname() {
			return surname;
		}

		public void setSurname(String surname) {
			this.surname = surname;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCellphone() {
			return cellphone;
		}

		public void setCellphone(String cellphone) {
			this.cellphone = cellphone;
		}

		public String getBirth_date() {
			return birth_date;
		}

		public void setBirth_date(String birth_date) {
			this.birth_date = birth_date;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}
	}
}
