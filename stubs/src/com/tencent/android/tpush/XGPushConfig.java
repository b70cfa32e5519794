/*
 * Stand-in for the Tencent XG push SDK (XGPushConfig). getToken returns the device token that
 * XGPushManager.registerPush issued (kept in the SharedPreferences file "xg_push"), or "0" before
 * the first registration.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

	private static boolean sDebug;

	public static void enableDebug(Context context, boolean debug) {
		sDebug = debug;
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token", "0");
	}

	static void setToken(Context context, String token) {
		prefs(context).edit().putString("token", token).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
	}
}
