/*
 * Handles XGPush callbacks. Pass-through messages become toasts. Clicks on notifications read a
 * JSON payload whose ret value decides which screen to open, which SaveState flag to set, or both.
 * The registration, tag, unregister and shown-notification callbacks do nothing.
 */
package com.gardalin.oral.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardalin.oral.activity.LeftComDetailsActivity;
import com.gardalin.oral.activity.LeftTodayActivity;
import com.gardalin.oral.activity.MyInfoActivity;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.Util;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**通过继承XGPushBaseReceiver实现的广播接收器，接收Push消息或通知回调等*/
public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
	}

	/**
	 * 透传的通知
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取自定义key-value
		if (context != null && message != null) {
			String content = message.getContent();
			String customContent = message.getCustomContent();
			// An absent or empty custom payload skips parsing; a malformed one only prints a stack
			// trace and still falls through to the content toast below.
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);
					if (!obj.isNull("key")) {
						String value = obj.getString("key");
						Log.d("", "get custom value:" + value);
						Util.displayTextToast("value:" + value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Shown for every message whose context and message are non-null, whatever the custom
			// payload held.
			Util.displayTextToast("收到一个新任务，"+ content);
		}
	}

	/**
	 * 控制下 回调 通知被点击的跳转
	 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// 0: 通知在通知栏被点击
		if (message.getActionType() == 0L) {
			// APP自己处理点击的相关动作
			String customContent = message.getCustomContent();

			try {
				// A missing key such as qid or title makes getString throw JSONException, which is
				// caught below and ends the handling with no screen opened.
				JSONObject obj1 = new JSONObject(customContent);
				// Without a ret key the click does nothing.
				if (!obj1.isNull("ret")) {
					String ret = obj1.getString("ret");

					if ("0".equals(ret)) {
						String qid = obj1.getString("qid");
						String title = obj1.getString("title");

						Intent in = new Intent(context, LeftComDetailsActivity.class);
						in.putExtra("qid", qid);
						in.putExtra("title", title);
						// The receiver's context is not an Activity, so startActivity needs a new
						// task.
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					} else if ("1".equals(ret)) {
						// The flag is committed before the screen starts, so it is already stored
						// when the activity launches.
						new SaveState(context).setXingeRead(true);
						Intent in = new Intent(context, MyInfoActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					} else if ("2".equals(ret)) {
						new SaveState(context).setXingemisson(true);
						Intent in = new Intent(context, LeftTodayActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					} else if ("3".equals(ret)) {//内容中没有指定页面id
						// ret values 3 and 4 only store a flag and open nothing.
						new SaveState(context).setClassUp(true);
					}else if ("4".equals(ret)) {//内容中没有指定页面id
						new SaveState(context).setTestup(true);
					} else {
						// Any other ret value, for example "5", opens MyInfoActivity without
						// setting the xingeread flag.
						Intent in = new Intent(context, MyInfoActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}


}
