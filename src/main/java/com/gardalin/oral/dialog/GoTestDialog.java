/*
 * Bottom-sheet dialog with two action buttons and a cancel button, inflated from the
 * relogin_dialog layout. Android runs onCreate on the first show(), so showMyDialog sets gravity
 * and animation, shows the dialog (which wires the buttons), then stretches the window to full
 * screen width and applies a background drawable. Each action button calls its own listener
 * method, if a listener is set, and then dismisses; cancel only dismisses. The listener can be set
 * before or after showing because clicks read the field when they happen.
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

public class GoTestDialog extends Dialog {

	private View view = null;
	private View cancel = null;
	private View confirm = null;
	private View confirm2 = null;
	private Context context = null;
	private OnConfirmListener onConfirmListener = null;
	
	public GoTestDialog(Activity context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relogin_dialog);
		this.confirm = findViewById(R.id.gardalin_upphoto_pic);
		this.confirm2 = findViewById(R.id.gardalin_upphoto_take);
		this.cancel = findViewById(R.id.settingCancelRelogin);
		
		confirm.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A null listener is skipped, so the button still closes the dialog.
				if (onConfirmListener != null) onConfirmListener.confirm();
				dismiss();
			}
		});
		
		confirm2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (onConfirmListener != null) onConfirmListener.confirm2();
				dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void showMyDialog() {
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);  //添加动画
		this.show();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen.
		lp.width = display.getWidth(); // 设置宽充满屏幕
		this.getWindow().setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);
	}
	
	public void setOnConfirmListener(OnConfirmListener l){
		onConfirmListener = l;
	}
	
	public interface OnConfirmListener{
		void confirm();
		void confirm2();
	}
	
}
