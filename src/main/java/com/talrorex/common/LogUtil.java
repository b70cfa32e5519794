/*
 * Sends debug and error messages to the Android log under one fixed tag shared by every caller.
 */
package com.talrorex.common;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	private static final String TAG = "gardalin";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
