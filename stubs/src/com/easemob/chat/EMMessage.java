/*
 * Stand-in for the Easemob chat SDK: a chat message, with its id, sender, receiver (a user name,
 * or the group id for a group chat) and chat type. See EMChatManager.receiveMessage.
 */
package com.easemob.chat;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	private final String mMsgId;
	private final ChatType mChatType;
	private final String mFrom;
	private final String mTo;

	public EMMessage(String msgId, ChatType chatType, String from, String to) {
		mMsgId = msgId;
		mChatType = chatType;
		mFrom = from;
		mTo = to;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}
}
