/*
 * Stand-in for the Easemob UI demo's UserDao: keeps the chat contacts (user name -> nick name) in
 * the SharedPreferences file "easemob_contacts".
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chatuidemo.domain.User;

import java.util.List;

public class UserDao {

	private final SharedPreferences mPrefs;

	public UserDao(Context context) {
		mPrefs = context.getSharedPreferences("easemob_contacts", Context.MODE_PRIVATE);
	}

	public void saveContactList(List<User> contactList) {
		SharedPreferences.Editor editor = mPrefs.edit().clear();
		for (User user : contactList) {
			editor.putString(user.getUsername(), user.getNick());
		}
		editor.commit();
	}
}
