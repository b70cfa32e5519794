/*
 * Builds a centred dialog from a layout resource and shows it at once, with each constructor
 * choosing one show routine: plain, width-scaled, width-and-height-scaled, or width-scaled with a
 * window animation. The scaling routines read the screen size from the activity's window manager
 * and write pixel sizes into the window's layout attributes after show(). Width and height are
 * fractions of the screen, so 0.8 on a 1080-pixel-wide display gives 864 pixels.
 */
package com.gardalin.oral.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {

	/**
	 * Screen-width fraction; keeps 0.8 only when a constructor that takes no width is used and a
	 * scaling method is later called directly.
	 */
	private float w = 0.8f;
	/**
	 * Screen-height fraction read only by showMydia3; left at 0 by every other constructor.
	 */
	private float h;
	private Context context;
	private int layout;
	private int anim;
	
	public CustomDialog(Activity activity,float w,float h, int layout, int theme) {
		super(activity, theme);
		this.context = activity;
		this.layout = layout;
		this.w = w;
		this.h = h;
		this.showMydia3();
	}
	
	public CustomDialog(Activity activity,float w, int layout, int theme) {
		super(activity, theme);
		this.context = activity;
		this.layout = layout;
		this.w = w;
		this.showMydia2();
	}
	
	public CustomDialog(Activity activity,float w, int layout,int anim, int theme) {
		super(activity, theme);
		this.context = activity;
		this.layout = layout;
		this.w = w;
		this.anim = anim;
		this.showMydia4();
	}

	/**
	 * Keeps only the activity: the layout argument is not stored and no show method runs.
	 */
	public CustomDialog(Activity activity, int layout) {
		super(activity);
		this.context = activity;
	}

	public CustomDialog(Activity activity, int layout, int theme) {
		super(activity, theme);
		this.context = activity;
		this.layout = layout;
		this.showMydia();
	}
	
	public void showMydia() {
		this.setContentView(layout);
		this.getWindow().setGravity(Gravity.CENTER);
		this.show();
	}

	public void showMydia2() {
		this.setContentView(layout);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		this.show();
		// 获取屏幕尺寸
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) ((display.getWidth()) * w); // 宽度按比例 w 占屏幕
		dialogWindow.setAttributes(p);
	}
	
	public void showMydia4() {
		this.setContentView(layout);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(anim);
		this.show();
		// 获取屏幕尺寸
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) ((display.getWidth()) * w); // 宽度按比例 w 占屏幕
		dialogWindow.setAttributes(p);
	}
	
	public void showMydia3() {
		this.setContentView(layout);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		this.show();
		// 获取屏幕尺寸
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) ((display.getWidth()) * w); // 宽度按比例 w 占屏幕
		// The cast truncates toward zero, so 1920 * 0.45 = 864.0 gives 864 pixels of height.
		p.height = (int)(display.getHeight()*h);
		dialogWindow.setAttributes(p);
	}
}
