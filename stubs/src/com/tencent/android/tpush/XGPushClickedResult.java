/*
 * Stand-in for the Tencent XG push SDK: a click on (action type 0) a push notification, see
 * XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final long mActionType;
	private final String mCustomContent;

	public XGPushClickedResult(long actionType, String customContent) {
		mActionType = actionType;
		mCustomContent = customContent;
	}

	public long getActionType() {
		return mActionType;
	}

	public String getCustomContent() {
		return mCustomContent;
	}
}
