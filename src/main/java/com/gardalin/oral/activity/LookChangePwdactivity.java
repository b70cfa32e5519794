/*
 * Resets the password for the phone number and captcha passed in as the "phone" and "cap" extras
 * of the starting Intent. change checks the two password fields and then calls GoChange, which
 * posts the new password with the phone and captcha through HttpUtil. The response's ret field
 * decides between a success dialog and a toast carrying the server's msg. The success dialog and
 * back both lead to LoginActivity.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

public class LookChangePwdactivity extends Activity {
	/**
	 * Read from the launching Intent in onCreate and sent with the reset request; getStringExtra
	 * gives null when the extra is absent.
	 */
	private String phones;
	private String captcha;
	/**
	 * Set by change just before GoChange, which reads these fields instead of taking parameters.
	 */
	private String pwd;
	private String repwd;
	private EditText passwordEditText,repwdword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_changepwd);
		
		Intent it=getIntent();
		phones=it.getStringExtra("phone");
		captcha=it.getStringExtra("cap");
		
		passwordEditText = (EditText) findViewById(R.id.gardalin_chan_password);
		repwdword=(EditText)findViewById(R.id.gardalin_chan_secpassword);
	}
	
	public void change(View v){
		
		// Both entries are trimmed, so surrounding spaces neither count as input nor affect the
		// match.
		pwd = passwordEditText.getText().toString().trim();
		repwd=repwdword.getText().toString().trim();
		// Checks stop at the first failure, in this order: empty password, empty confirmation,
		// then mismatch, each with its own toast and a focused field.
		if (TextUtils.isEmpty(pwd)) {  
	        Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();  
	        passwordEditText.requestFocus(); 
	    }else if (TextUtils.isEmpty(repwd)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
			repwdword.requestFocus();
		}else if(!repwd.equals(pwd)){
			Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		}else if(!TextUtils.isEmpty(pwd)){
	        GoChange();
	    }
	}

	private void GoChange() {
		String url = "https://api.vendor.example/api/?c=resetpwd";
		RequestParams params = new RequestParams();
		params.put("password",pwd);
		params.put("phone", phones);
		params.put("captcha", captcha);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Runs when the request fails; every such failure shows the same network toast.
				Toast.makeText(LookChangePwdactivity.this, "请检查您的网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println("修改密码"+responseString);
				try {
					JSONObject obj = new JSONObject(responseString);
					Log.i("LookChangePwdactivity", "xxxx" + obj.getInt("ret"));
					// ret equal to 1 opens the success dialog, and any other value shows the
					// server's msg text; a body that is not JSON or lacks ret or msg falls into
					// the catch and shows the generic failure toast.
					if (obj.getInt("ret") == 1) {
						
						Showsuccess();
						
					} else {
						 Toast.makeText(LookChangePwdactivity.this,
						 obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LookChangePwdactivity.this, "密码修改失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	protected void Showsuccess() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.gardalin_test_clsdialog);
		dialog.show();
		Button  btok=(Button)dialog.findViewById(R.id.dialog_bt_ok);
		TextView tv=(TextView)dialog.findViewById(R.id.dialog_tv_ok);
		tv.setText("恭喜您，密码修改成功，马上去登录");
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Opens the login screen and closes the dialog; this activity itself is not
			    // finished here, unlike in back.
			    Intent it = new Intent(LookChangePwdactivity.this,LoginActivity.class);
			    startActivity(it);
				dialog.dismiss();
			}
		});

	}


	public  void back(View v){
		Intent it=new Intent(this,LoginActivity.class);
		startActivity(it);
		// Finishing after starting LoginActivity removes this screen from the back stack.
		finish();
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
