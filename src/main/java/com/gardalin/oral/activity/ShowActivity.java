/*
 * Shows a web page in a WebView under a title, both taken from the launching intent, and keeps
 * link navigation inside the same view. When the title matches the expert-advice text, an extra
 * bar appears. Its button calls showGotoShcedule, which logs into the chat service with stored
 * credentials and then opens an external chat link. A progress dialog covers the login; it is
 * created only when needed and thrown away after each use. Because onPause finishes the activity,
 * leaving the screen for any reason closes it.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.dialog.CustomProgressDialog;
import com.gardalin.oral.util.SaveState;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

public class ShowActivity extends Activity {
	private WebView wb;
	private TextView title;
	private String t;
	private LinearLayout expertBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_show_activity);
		Intent i = getIntent();
		String s = i.getStringExtra("url");
		t = i.getStringExtra("title");

		title = (TextView) findViewById(R.id.gardalin_title);
		expertBar = (LinearLayout) findViewById(R.id.show_ll);
		title.setText(t);
		// This must follow setText, because showExpertBar reads the title back from the view.
		showExpertBar();
		System.out.println(s);
		wb = (WebView) findViewById(R.id.gardalin_show_pre);

		wb.loadUrl(s);
		wb.setWebViewClient(new HelloWebViewClient());
	}

	private void showExpertBar() {
		if (title.getText().toString().equals("更多专家建议")) {
			expertBar.setVisibility(View.VISIBLE);
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private CustomProgressDialog progressDialog = null;

	public void showGotoShcedule(View view) {
		SaveState s = new SaveState(this);
		// The chat credentials come from SaveState; without a saved login the user is sent to the
		// login screen instead.
		if (s.isSavestate()) {
			final String userid = s.getEmuser();
			final String userpwd = s.getEmpwd();
			startProgressDialog();
			EMChatManager.getInstance().login(userid, userpwd, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					stopProgressDialog();
					// 加载所有的会话
					EMChatManager.getInstance().loadAllConversations();
					// If no installed app handles this link scheme, startActivity throws and the
					// toast below asks the user to install one.
					String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789";    
			        try {
			        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));   
			        } catch (ActivityNotFoundException e) {
			        	Toast.makeText(ShowActivity.this, "请先安装QQ", Toast.LENGTH_LONG).show();
			        }
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					// Any progress report also closes the dialog, so it can disappear before login
					// completes.
					stopProgressDialog();
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					stopProgressDialog();
					Toast.makeText(ShowActivity.this, arg1, Toast.LENGTH_LONG).show();
					System.out.println(arg1);
				}
			});

		} else {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
			Intent loginIntent = new Intent(ShowActivity.this,LoginActivity.class);
			startActivity(loginIntent);
		}
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting the field to null makes the next startProgressDialog build a new dialog.
			progressDialog = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and closes the screen only when there is no
		// history; returning false in the other cases leaves the key to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb.canGoBack()) {
			wb.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		// Finishing here means that opening the login screen or the chat app also ends this
		// activity.
		finish();
	}
}
