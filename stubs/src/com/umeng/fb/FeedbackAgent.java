/*
 * Stand-in for the Umeng feedback SDK (FeedbackAgent). No feedback server: the default
 * conversation and the user info are kept in memory for the app process (static), so every agent
 * sees the same ones.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static final Conversation sConversation = new Conversation();
	private static UserInfo sUserInfo;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return sConversation;
	}

	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		sUserInfo = info;
	}

	/** The user info set with setUserInfo is already kept: there is no server to send it to. */
	public void updateUserInfo() {
	}

	public void sync() {
		sConversation.sync(null);
	}
}
