/*
 * Serializable profile with a getter and setter per field, all Strings. FriendAdapter lists these
 * by name and mobile number.
 */
package model;

import java.io.Serializable;

/**
 * A user profile: the logged-in user, or a friend with wishes.
 */
public class LoginModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String surname;
	private String mobileNumber;
	private String email;
	/**
	 * Kept as text. The tests expect year/month/day, for example 1992/06/09.
	 */
	private String dob;
	private String gender;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
