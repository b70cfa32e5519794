/*
 * Shows the guide layout, reports resume and pause to Umeng analytics, and goes to MainActivity
 * when the user starts.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardalin.oral.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 首次启动的引导页，StartActivity 只在第一次运行时打开它。
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_guide);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/* 开始使用：进入首页 */
	public void GotoMain(View view) {
		Intent i = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(i);
		// Finishing removes the guide from the back stack, so Back from the home page does not
		// return to it.
		finish();
	}
}
