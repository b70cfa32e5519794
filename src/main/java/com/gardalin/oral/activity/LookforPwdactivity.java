/*
 * Collects a phone number, asks the server to send a verification code, runs a 60-second countdown
 * on the request button and passes the phone number and the typed code to the next page. A click
 * on the request button reads the phone field, calls goGetcap and makes the button unclickable.
 * goGetcap posts the phone number; when "ret" is 0 it stores the reply's msg in captcha and starts
 * updateTimeHandler ticking, and any other outcome makes the button clickable again. gotonext
 * moves on only when both fields are filled and captcha has been set by a successful request.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * @ClassName: LookforPwdactivity
 * @Description: TODO(该类是找回密码页面)
 */
public class LookforPwdactivity extends Activity {
	private EditText et;
	private Button bt;
	/**
	 * Set only by a successful request in goGetcap; gotonext checks it for null and never compares
	 * it with the typed code.
	 */
	private String captcha;// 验证码
	/**
	 * The code typed into et, read in gotonext and passed on as the "cap" extra.
	 */
	private String recaptcha;// recaptcha
	/**
	 * Trimmed phone number taken when the request button is clicked; goGetcap posts it and
	 * gotonext forwards it, so later edits to the field are not sent on.
	 */
	private String phones;
	private EditText mPhoneEdit;
	private ImageView mBtnLeft;
	private TextView mNavTitleTextView;

	private View.OnClickListener myOnClickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gardalin_look_btqueren:// 点击获取验证码
				phones = mPhoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phones)) {
					Util.displayTextToast("手机号不能为空！");
					mPhoneEdit.requestFocus();
				} else {
					goGetcap();// 提交服务器获取验证码
					// 按钮不可触摸
					v.setClickable(false);
				}
				break;
			case R.id.activity_nav_left:
				Util.removeActivity(LookforPwdactivity.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * @Fields time : 时间的初值
	 */
	int time = 60;// 发送验证码60秒内不能获取
	/**
	 * @Fields updateTimeHandler : 倒计时，每秒更新按钮文字
	 */
	private Handler updateTimeHandler = new Handler() {
		// Each tick lowers time, queues the next tick one second later and shows the seconds left.
		// The first tick, one second after success, shows 59s; the 60th reaches 0, resets time to
		// 60, shows "重新获取" and makes the button clickable again.
		public void handleMessage(Message msg)

		{
			time--;
			// The what value is never read, so any message drives the countdown, including the
			// empty one sent from goGetcap.
			sendEmptyMessageDelayed(2, 1000);
			bt.setText("已发送：" + time + "s");
			if (time == 0)

			{
				time = 60;// 重置时间
				bt.setText("重新获取");
				bt.setClickable(true);
				// The next tick has already been queued above, so without this the countdown would
				// start again from 60.
				updateTimeHandler.removeCallbacksAndMessages(null);// 停止倒计时
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counterpart of the Util.removeActivity call made by the title-bar back button.
		Util.addActivity(LookforPwdactivity.this);
		setContentView(R.layout.gardalin_lookforpwd);
		et = (EditText) findViewById(R.id.gardalin_look_etcap);
		bt = (Button) findViewById(R.id.gardalin_look_btqueren);
		// The same listener also serves the back image, which initView wires up.
		bt.setOnClickListener(myOnClickListenter);
		// 查找自定义标题
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * @Title: initView
	 * @Description: TODO(在抬头部分初始化)
	 * @return void 返回类型
	 */
	private void initView() {
		mBtnLeft = (ImageView) findViewById(R.id.activity_nav_left);
		mBtnLeft.setOnClickListener(myOnClickListenter);
		mNavTitleTextView = (TextView) findViewById(R.id.activity_nav_title);
		// 设置页面的标题
		if (getIntent().getStringExtra("superType").equals("1")) {
			mNavTitleTextView.setText("修改密码");
		} else {
			mNavTitleTextView.setText("找回密码");
		}
		mPhoneEdit = (EditText) findViewById(R.id.gardalin_look_shoujihao);
		// 初始化手机号码 如果用户有绑定手机号码直接读取
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The platform may return null here; only null is filtered out, so any other value, even
		// an empty one, goes straight into the field.
		String strPhoneNum = phoneMgr.getLine1Number(); // 读取手机号
		if (strPhoneNum != null) {
			mPhoneEdit.setText(strPhoneNum);
		}

	}

	/**
	 * @Title: goGetcap
	 * @Description: TODO(该方法提交服务器，并接收验证码)
	 * @return void 返回类型
	 */
	private void goGetcap() {
		// Shown while the request is pending; the click handler has already made the button
		// unclickable.
		bt.setText("请稍等......");

		String url = "https://api.example/api/?c=captcha";
		RequestParams params = new RequestParams();
		params.put("phone", phones);
		// The request runs asynchronously; the button stays unclickable until a callback below
		// resets it or the countdown ends.
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			// 当连接成功的时候。得到服务器返回的数据，
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject obj;
					obj = new JSONObject(responseString);
					// Only a ret of 0 starts the countdown; any other ret, or a body that is not
					// valid JSON, makes the button clickable again at once.
					if (obj.getInt("ret") == 0) {
						// 验证码已由短信发出，这里只记下已获取
						captcha = obj.getString("msg");
						Message msg = new Message();
						// The first delivery of this empty message, one second later, starts the
						// self-rescheduling countdown in updateTimeHandler.
						updateTimeHandler.sendMessageDelayed(msg, 1000);
					} else {
						Util.displayTextToast("验证码获取有误，请检查你的手机号是否正确！");
						bt.setText("重新获取");
						bt.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bt.setText("重新获取");
					bt.setClickable(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				bt.setText("重新获取");
				bt.setClickable(true);
				Toast.makeText(LookforPwdactivity.this, "Register：请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @Title: gotonext
	 * @Description: TODO(该方法实现跳转到下一个页面功能，采用intent机制，向指定页面传输)
	 * @return void 返回类型
	 */
	public void gotonext(View view) {
		recaptcha = et.getText().toString().trim();
		// Checks the live phone field, while phones, captured at request time, is what gets
		// forwarded.
		if (TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
			Util.displayTextToast("手机号不能为空！");
			mPhoneEdit.requestFocus();
		} else if (TextUtils.isEmpty(recaptcha)) {
			Util.displayTextToast("验证码不能为空！");
			et.requestFocus();
		} else if (captcha != null) {
			// 页面跳转，并携带参数：手机号和输入的验证码（由服务器校验）
			Intent i = new Intent(this, LookChangePwdactivity.class);
			i.putExtra("phone", phones);
			i.putExtra("cap", recaptcha);
			startActivity(i);
		} else {
			// Reached when both fields are filled but no request has succeeded yet, so captcha is
			// still null.
			Util.displayTextToast("验证码错误！");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// After the base call, queued countdown ticks are dropped so they stop changing the button
		// once the page is destroyed.
		super.onDestroy();
		// 移除倒计时消息
		updateTimeHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * @Title: back
	 * @Description: TODO(该方法执行返回动作)
	 * @return void 返回类型
	 */
	public void back(View view) {
		// Opens LoginActivity and finishes this page, unlike the title-bar back image, which goes
		// through Util.removeActivity.
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
	}
}
