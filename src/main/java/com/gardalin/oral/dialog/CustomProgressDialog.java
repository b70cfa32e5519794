/*
 * Loading dialog built by createDialog, which applies the MyDialog style, sets the layout and
 * centers the window. setMessage fills that layout's text view and returns the dialog so calls can
 * be chained.
 */
package com.gardalin.oral.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.gardalin.oral.R;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		// Needs the content view set by createDialog; the view is looked up again on each call.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
