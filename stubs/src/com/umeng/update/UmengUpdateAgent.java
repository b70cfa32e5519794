/*
 * Stand-in for the Umeng update SDK (UmengUpdateAgent). The update service is not rebuilt: there is
 * never a newer version, so no update dialog is shown and the dialog listener is only kept.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static UmengDialogButtonListener sDialogListener;

	public static void update(Context context) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}
}
