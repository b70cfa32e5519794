/*
 * Stand-in for the WeChat SDK: the app's handle on WeChat. Only handleIntent is used, see
 * WXAPIFactory for how it reads an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** Returns true when the intent held an answer from WeChat and the handler was called. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
