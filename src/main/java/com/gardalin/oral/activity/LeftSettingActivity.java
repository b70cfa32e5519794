/*
 * Settings screen whose button handlers open feedback, password change and the about page. Logout
 * sends a request through AuthAdapter, and its JSON callback posts the result code to
 * logoutHandler. The handler clears the stored login state and reopens the home page.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.util.SaveState;
import com.talrorex.network.adapter.AuthAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * 设置页：意见反馈、修改密码、关于我们、退出登录。
 */
public class LeftSettingActivity extends Activity {
	/**
	 * Request tag passed with the logout call; the callback does not check it.
	 */
	private static int logoutTag = 260;
	private AuthAdapter mNetWorkAdapter = new AuthAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_left_setting);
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

	/* 意见反馈 */
	public void GotoFeedback(View view) {
		Intent i = new Intent(this, LeftSetFbCustomActivity.class);
		startActivity(i);
	}

	/* 修改密码 */
	public void GotoChangePwd(View view) {
		Intent i = new Intent(this, LookforPwdactivity.class);
		// LookforPwdactivity receives superType "1" here and "0" from LoginActivity's
		// forgot-password button.
		i.putExtra("superType", "1");
		startActivity(i);
	}

	/* 关于我们 */
	public void GotoAbout(View view) {
		Intent i = new Intent(this, ShowActivity.class);
		i.putExtra("url", new SaveState(this).getAboutUrl());
		i.putExtra("title", "关于我们");
		startActivity(i);
	}

	/* 退出登录 */
	public void logout(View view) {
		mNetWorkAdapter.logoutAuth(logoutTag, requestOperateDelegate);
	}

	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag, Object response) {
			// Posting through the Handler moves the UI work to the thread that created it, the
			// main thread for this activity.
			logoutHandler.sendEmptyMessage(resultCode);
		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode, int tag) {

		}

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {

		}
	};

	/* 无论服务器如何回复，本地都退出登录，恢复 StartActivity 为未登录用户写入的默认值，再回到重建的首页 */
	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SaveState s = new SaveState(LeftSettingActivity.this);
			s.setSavestate(false);
			s.setId("null");
			s.setToken("");
			s.setName("未登录");
			s.setAvatar("null");
			s.setClsname("你还未加入任何班级");
			s.setClsid(0);
			s.setLeave("0");
			s.setUndomission(0);
			s.setUnreadmsg(0);
			Toast.makeText(LeftSettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(LeftSettingActivity.this, MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already on the stack, the activities above it,
			// including this one, are finished.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	};

	public void back(View view) {
		finish();
	}
}
