/*
 * Stand-in for the Easemob UI demo's ChatActivity: a plain chat screen, built in code, showing whom
 * it chats with. Extras: int "chatType" (2 = group chat, otherwise a chat with one user), String
 * "groupId" (group chat) or "userId". activityInstance is the open chat screen, or null.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {

	public static final int CHATTYPE_GROUP = 2;

	public static ChatActivity activityInstance;

	private String toChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
		}
		TextView title = new TextView(this);
		title.setText(toChatUsername);
		setContentView(title);
		activityInstance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}
}
