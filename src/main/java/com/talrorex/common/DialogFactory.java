/*
 * Keeps at most one loading dialog per instance: showing first closes any earlier dialog, and
 * dismissing clears the reference, so a second dismiss does nothing.
 */
package com.talrorex.common;

import android.content.Context;

import com.gardalin.oral.dialog.CustomProgressDialog;

/**
 * 显示/关闭加载中对话框
 */
public class DialogFactory {

	private CustomProgressDialog mDialog = null;

	public void showDialog(Context ctx, String msg) {
		dismissDialog();
		mDialog = CustomProgressDialog.createDialog(ctx);
		mDialog.setMessage(msg);
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
