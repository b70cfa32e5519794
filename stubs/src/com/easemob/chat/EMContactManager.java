/*
 * Stand-in for the Easemob chat SDK (EMContactManager). No chat server: the user has no contacts.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager sInstance = new EMContactManager();

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public List<String> getContactUserNames() {
		return new ArrayList<String>();
	}
}
