/*
 * Asks the server to text a verification code to a phone number, then runs a 60-second countdown
 * on the request button. Once a code is typed, it forwards the phone and code to RegisterActivity.
 * The click listener stores the number and calls goGetcap, whose callback either starts the
 * countdown by posting to updateTimeHandler or makes the button clickable again. gotonext proceeds
 * only after a successful request has set captcha; it uses that value only as a flag and forwards
 * the code the user typed.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.util.HttpUtil;
import com.talrorex.common.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCapActivity extends Activity {

	private Button btnVerify;
	private String captcha;
	private String phones;
	private String strPhoneNum;
	private String recaptcha;
	private EditText et,phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_registercap);
		et = (EditText) findViewById(R.id.gardalin_res_etcap);
		phone = (EditText) findViewById(R.id.confirm_shoujihao);
		btnVerify = (Button) findViewById(R.id.activity_btn_verify);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 获取本机号码
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getLine1Number can return null, and only a non-null value fills the field in advance.
		strPhoneNum = phoneMgr.getLine1Number();

		if (strPhoneNum != null) {
			phone.setText(strPhoneNum);
		}

		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phones = phone.getText().toString().trim();
				if (TextUtils.isEmpty(phones)) {
					Util.displayTextToast("手机号不能为空！");
					phone.requestFocus();
				} else {
					goGetcap();
					// The button stays unclickable until the request fails or the countdown ends,
					// which prevents repeated requests.
					v.setClickable(false);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void goGetcap() {
		btnVerify.setText("请稍等......");
		final String url = "https://2015.oralapp.example/api/?c=captcha";
		RequestParams params = new RequestParams();
		params.put("phone", phones);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {

				JSONObject obj;
				try {
					obj = new JSONObject(responseString);

					if (obj.getInt("ret") == 0) {
						captcha = obj.getString("msg"); // 验证码已由短信发出，这里只记下已获取
						Message msg = new Message();
						System.out.println("----------------");
						// The first tick arrives one second later, and each tick then schedules
						// the next one.
						updateTimeHandler.sendMessageDelayed(msg, 1000);
					} else {
						Util.displayTextToast("验证吗获取有误，请检查你的手机号是否正确！");
						btnVerify.setText("重新获取");
						btnVerify.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btnVerify.setText("重新获取");
					btnVerify.setClickable(true);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				btnVerify.setText("重新获取");
				btnVerify.setClickable(true);
				Toast.makeText(RegisterCapActivity.this, "Register：请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Seconds left in the countdown, shared by all ticks; it is reset to 60 on reaching 0 so the
	 * next request gets a full minute.
	 */
	int time = 60;
	private Handler updateTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			time--;
			// The next tick is queued before the end check, so the removeCallbacksAndMessages call
			// below is what stops the loop. Starting from 60, the 60th tick brings time to 0,
			// briefly writes "已发送：0s", then restores the button and drops the queued tick.
			updateTimeHandler.sendEmptyMessageDelayed(2, 1000);
			btnVerify.setText("已发送：" + time + "s");

			if (time == 0) {
				time = 60;
				btnVerify.setText("重新获取");
				btnVerify.setClickable(true);
				updateTimeHandler.removeCallbacksAndMessages(null);
			}
		}
	};

	public void gotonext(View view) {
		recaptcha = et.getText().toString().trim();
		
		// This reads the field directly, but the extra below sends phones as it was captured at
		// the last verify click, so an edit made after requesting is not forwarded.
		if(TextUtils.isEmpty(phone.getText().toString())){
			Util.displayTextToast("手机号不能为空！");
			phone.requestFocus();
		}else if (TextUtils.isEmpty(recaptcha)) {
			Util.displayTextToast("验证码不能为空！");
			et.requestFocus();
		}else
			if (TextUtils.isEmpty(captcha)) {
			Util.displayTextToast("验证出现问题，请先获取验证码！");
			et.requestFocus();
		} else {
			Intent i = new Intent(this, RegisterActivity.class);
			i.putExtra("phone", phones);
			i.putExtra("cap", recaptcha);
			startActivity(i);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	public void back(View view) {
		// Clears pending ticks so the handler stops updating the button after finish.
		updateTimeHandler.removeCallbacksAndMessages(null);
		Intent i = new Intent(RegisterCapActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}
}
