/*
 * Login screen. login checks the two fields and sends them through AuthAdapter, together with the
 * value from SaveState.getXinToken. The callback wraps the result code and response in a Message
 * for loginHandler. On code 0 with a JSONObject, the handler stores uid, token, name and avatar
 * and reopens MainActivity; otherwise it shows a toast.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.NameDef;
import com.talrorex.network.adapter.AuthAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：用手机号和密码登录，成功后保存登录状态并进入首页。
 */
public class LoginActivity extends Activity {
	private static int loginTag = 259;
	private EditText et_username;
	private EditText et_password;
	private AuthAdapter mNetWorkAdapter = new AuthAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_login);
		et_username = (EditText) findViewById(R.id.gardalin_login_username);
		et_password = (EditText) findViewById(R.id.gardalin_login_password);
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

	/* 登录 */
	public void login(View view) {
		// Both fields are trimmed, so spaces alone count as empty; the phone number is checked
		// first, and focus moves to the first empty field.
		String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			et_username.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			et_password.requestFocus();
		} else {
			SaveState s = new SaveState(this);
			mNetWorkAdapter.loginAuth(loginTag, username, password, s.getXinToken(), requestOperateDelegate);
		}
	}

	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag, Object response) {
			// The Message carries resultCode as what and the response as obj, and is handled on
			// the main thread where the Handler was created.
			Message msg = loginHandler.obtainMessage(resultCode, response);
			loginHandler.sendMessage(msg);
		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode, int tag) {

		}

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {

		}
	};

	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes are checked in order: the request-error constant, then 0 with a JSONObject; a
			// 0 whose response is not a JSONObject falls to the else branch and is shown as text.
			if (msg.what == NameDef.kRequestError) {
				Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0 && msg.obj instanceof JSONObject) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					SaveState s = new SaveState(LoginActivity.this);
					// uid is read as an int and stored as its decimal string.
					s.setId(obj.getInt("uid") + "");
					s.setToken(obj.getString("token"));
					s.setName(obj.getString("name"));
					s.setAvatar(obj.getString("avatar"));
					// A JSONException on any key skips the rest, so this flag stays unset and the
					// screen stays open without a message.
					s.setSavestate(true);
					Intent i = new Intent(LoginActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 登录失败时 response 是服务器返回的 msg
				Toast.makeText(LoginActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/* 注册 */
	public void register(View view) {
		Intent i = new Intent(this, RegisterCapActivity.class);
		startActivity(i);
	}

	/* 忘记密码 */
	public void lookforpwd(View view) {
		Intent i = new Intent(this, LookforPwdactivity.class);
		// Passes "0"; the settings page passes "1" to the same activity.
		i.putExtra("superType", "0");
		startActivity(i);
	}

	public void back(View view) {
		finish();
	}
}
