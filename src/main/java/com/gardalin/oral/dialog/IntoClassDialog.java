/*
 * Centred one-button dialog inflated from gardalin_test_clsdialog. showInDialog sets centre
 * gravity and the animation style, calls show() (the first show runs onCreate, which wires the OK
 * button), then widens the window to the full display width and sets a background drawable.
 * Pressing OK calls the listener's confirm(), if one is set, then dismisses.
 */
package com.gardalin.oral.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gardalin.oral.R;

public class IntoClassDialog extends Dialog {

	private View view = null;
	private View confirm = null;
	private Context context = null;
	private OnConfirmListener onConfirmListener = null;
	
	public IntoClassDialog(Activity context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_test_clsdialog);
		this.confirm = findViewById(R.id.dialog_bt_ok);		
		
		confirm.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after the dialog is shown;
				// without one the button only dismisses.
				if (onConfirmListener != null) onConfirmListener.confirm();
				dismiss();
			}
		});
	}
	
	public void showInDialog() {
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.mystyle);  //添加动画
		this.show();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽充满屏幕
		this.getWindow().setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);
	}
	
	public void setOnConfirmListener(OnConfirmListener l){
		onConfirmListener = l;
	}
	
	public interface OnConfirmListener{
		void confirm();
	}
	
}
