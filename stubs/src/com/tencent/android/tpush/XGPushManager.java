/*
 * Stand-in for the Tencent XG push SDK (XGPushManager). No push server is contacted: registerPush
 * gives the device a token once (a random hex string, kept by XGPushConfig) and reports it to the
 * callback's onSuccess. Pushes reach the app as broadcasts to its XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.SparseArray;

import java.util.UUID;

public class XGPushManager {

	private static final SparseArray<XGBasicPushNotificationBuilder> sBuilders = new SparseArray<XGBasicPushNotificationBuilder>();

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if ("0".equals(token)) {
			token = UUID.randomUUID().toString().replace("-", "");
			XGPushConfig.setToken(context, token);
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static void setPushNotificationBuilder(Context context, int notificationBuilderId,
			XGBasicPushNotificationBuilder builder) {
		sBuilders.put(notificationBuilderId, builder);
	}
}
