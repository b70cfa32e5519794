/*
 * Collects a user name and a password typed twice, and posts them to the registration endpoint
 * together with the phone number and verification code passed in by the previous screen. register
 * checks the fields in order and only then calls GoReg. GoReg's asynchronous callback either opens
 * the success dialog from Showsuccess or shows the server's message. The phone and code arrive as
 * intent extras in onCreate and are kept in fields that GoReg reads later, so register relies on
 * onCreate having run first.
 */
package com.gardalin.oral.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.util.HttpUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends com.easemob.chatuidemo.activity.BaseActivity {
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText repwdword;
	private String pwd;
	private String username;
	private String captcha;
	private String repwd;
	private String phones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The "cap" and "phone" extras are put by RegisterCapActivity.gotonext; if they are
		// missing, the fields stay null.
		Intent i = getIntent();
		captcha = i.getStringExtra("cap");
		phones = i.getStringExtra("phone");

		userNameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		repwdword = (EditText) findViewById(R.id.secpassword);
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

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {

		// These fields are overwritten on each tap, so GoReg always sends the latest trimmed
		// input.
		username = userNameEditText.getText().toString().trim();
		pwd = passwordEditText.getText().toString().trim();
		repwd = repwdword.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast appears; for
		// example, an empty name with an empty password shows just the name message.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		} else if (TextUtils.isEmpty(repwd)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
			repwdword.requestFocus();
		} else if (!repwd.equals(pwd)) {
			Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(phones)) {
			GoReg();
		}
	}

	private void GoReg() {
		final String url = "https://2015.oralapp.example/api/?c=reg";
		System.out.println("----------------");
		RequestParams params = new RequestParams();
		params.put("truename", username);
		params.put("password", pwd);
		params.put("captcha", captcha);
		params.put("phone", phones);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				System.out.println("zhucechenggong" + responseString);
				JSONObject obj;
				try {
					obj = new JSONObject(responseString);
					// A "ret" of 0 means success, and any other value shows the server's "msg"
					// text; a body that is not JSON or lacks these keys ends in the catch block
					// below.
					if (obj.getInt("ret") == 0) {
						Showsuccess();
					} else {
						Toast.makeText(RegisterActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Toast.makeText(RegisterActivity.this, "请检查您的网络！", Toast.LENGTH_SHORT).show();
			}
		});

	}

	protected void Showsuccess() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.gardalin_test_clsdialog);
		dialog.show();
		Button btok = (Button) dialog.findViewById(R.id.dialog_bt_ok);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv_ok);
		tv.setText("恭喜您，注册成功，马上去登录");
		// The button opens the login screen and dismisses the dialog, but leaves this activity on
		// the back stack.
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Unlike the dialog path, this also finishes the activity, so it is removed from the back
	 * stack.
	 */
	public void back(View view) {
		Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}
}
