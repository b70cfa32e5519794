/*
 * Stand-in for the Tencent XG push SDK (XGPushBaseReceiver): the app's push receiver extends it and
 * the push service's broadcasts are handed to its callbacks. Intents:
 *   action "com.tencent.android.tpush.action.PUSH_MESSAGE": a pass-through message,
 *     String extras "content" and "custom_content" (JSON text) -> onTextMessage.
 *   action "com.tencent.android.tpush.action.FEEDBACK": a result, int extra "type" says which:
 *     1 registration -> onRegisterResult, 2 unregistration -> onUnregisterResult,
 *     3 tag set -> onSetTagResult, 4 tag deleted -> onDeleteTagResult (String extra "tag_name"),
 *     5 notification shown -> onNotifactionShowedResult,
 *     6 notification clicked -> onNotifactionClickedResult (long extra "action_type", 0 = clicked in
 *       the notification bar, String extra "custom_content");
 *     int extra "error_code" (0 = success) for 1 to 4.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TAG_NAME = "tag_name";
	public static final String EXTRA_ACTION_TYPE = "action_type";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFICATION_SHOWED = 5;
	public static final int TYPE_NOTIFICATION_CLICKED = 6;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT), customContent));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case TYPE_REGISTER:
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
				break;
			case TYPE_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case TYPE_SET_TAG:
				onSetTagResult(context, errorCode, tagName);
				break;
			case TYPE_DELETE_TAG:
				onDeleteTagResult(context, errorCode, tagName);
				break;
			case TYPE_NOTIFICATION_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult());
				break;
			case TYPE_NOTIFICATION_CLICKED:
				onNotifactionClickedResult(context,
						new XGPushClickedResult(intent.getLongExtra(EXTRA_ACTION_TYPE, 0L), customContent));
				break;
			default:
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
