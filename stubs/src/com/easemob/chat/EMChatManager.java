/*
 * Stand-in for the Easemob chat SDK (EMChatManager). No chat server is contacted: login succeeds
 * for any non-empty user name and password (onError otherwise), and the callback runs at once on
 * the caller's thread. Messages are kept in memory by id. The stand-in's own entry point
 * receiveMessage(context, message) keeps a message and sends the ordered broadcast
 * NEW_MESSAGE_ACTION ("com.easemob.chat.NEW_MESSAGE") with the String extras "msgid" and "from",
 * as a message arriving from the server would.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	public static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	public static final int ERROR_INVALID_USER = -1;

	private static final EMChatManager sInstance = new EMChatManager();

	private final Map<String, EMMessage> mMessages = new HashMap<String, EMMessage>();
	private String mCurrentUser;
	private String mCurrentUserNick;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_USER, "invalid user name or password");
			return;
		}
		mCurrentUser = username;
		callback.onSuccess();
	}

	/** The conversations are the messages kept in memory: there is nothing to load. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null) {
			return false;
		}
		mCurrentUserNick = nick;
		return true;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public synchronized EMMessage getMessage(String msgId) {
		return mMessages.get(msgId);
	}

	/** The stand-in's entry point: a message arrives. */
	public void receiveMessage(Context context, EMMessage message) {
		synchronized (this) {
			mMessages.put(message.getMsgId(), message);
		}
		Intent intent = new Intent(NEW_MESSAGE_ACTION);
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		context.sendOrderedBroadcast(intent, null);
	}
}
