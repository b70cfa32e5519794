/*
 * Stand-in for the Easemob chat SDK (EMGroupManager). No chat server: the groups are only known by
 * the group id the app's server hands out, so there is nothing to load or fetch here.
 */
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager sInstance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	public void loadAllGroups() {
	}

	public void getGroupsFromServer() {
	}
}
