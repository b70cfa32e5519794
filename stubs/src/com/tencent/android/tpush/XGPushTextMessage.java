/*
 * Stand-in for the Tencent XG push SDK: a pass-through ("透传") message, see XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String mContent;
	private final String mCustomContent;

	public XGPushTextMessage(String content, String customContent) {
		mContent = content;
		mCustomContent = customContent;
	}

	public String getContent() {
		return mContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}
}
