/*
 * Stand-in for the Umeng feedback SDK: a feedback conversation. No feedback server: sync marks the
 * user's replies added since the last sync as sent and reports them to onSendUserReply; there is
 * never a developer reply (onReceiveDevReply gets an empty list). getReplyList gives all replies.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<Reply> mReplies = new ArrayList<Reply>();
	private int mSentCount;

	public synchronized void addUserReply(String content) {
		mReplies.add(new Reply(content));
	}

	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(mReplies);
	}

	public void sync(SyncListener listener) {
		List<Reply> sent;
		synchronized (this) {
			sent = new ArrayList<Reply>(mReplies.subList(mSentCount, mReplies.size()));
			mSentCount = mReplies.size();
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(new ArrayList<Reply>());
		}
	}
}
