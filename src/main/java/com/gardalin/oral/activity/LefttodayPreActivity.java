/*
 * Shows the page named by the intent's url extra in a WebView. Links followed stay inside the same
 * view, and the back key steps through that view's history before it leaves the screen.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardalin.oral.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示 intent 中 "url" 指向的网页（任务预览），MyinfoDetailsActivity 也用它显示外部消息。
 */
public class LefttodayPreActivity extends Activity {
	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_web_page);
		wb = (WebView) findViewById(R.id.gardalin_web_page);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading tells the WebView the navigation was handled here,
				// so links open in this view rather than in another app.
				view.loadUrl(url);
				return true;
			}
		});
		wb.loadUrl(getIntent().getStringExtra("url"));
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页历史中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && wb.canGoBack()) {
			wb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back(View view) {
		finish();
	}
}
