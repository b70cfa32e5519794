/*
 * Stand-in for the Umeng feedback SDK: the user's details sent with the feedback (the contact map,
 * e.g. "qq" -> what the user typed).
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
