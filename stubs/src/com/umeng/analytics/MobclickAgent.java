/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent). The statistics service is not rebuilt:
 * the screens report their sessions here and nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
