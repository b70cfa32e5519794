/*
 * Shows a start page for two seconds and then opens either the guide or the main screen, while
 * refreshing the stored user profile from the server at the same time. onCreate writes SaveState
 * defaults when there is no saved login, posts a delayed message to SkipHandler, and posts the
 * stored user id and token to the status endpoint. A successful reply copies the returned counters
 * and profile fields into SaveState. The redirect does not wait for that request, so the next
 * screen may read values from before the refresh.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gardalin.oral.R;
import com.gardalin.oral.util.HttpUtil;
import com.gardalin.oral.util.SaveState;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
    	private SaveState state;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.gardalin_start_pager);
			// 软件启动页显示时长
			Message msg = new Message();
			// SkipHandler is set by a field initializer, so it already exists when onCreate runs
			// even though it is declared further down.
			SkipHandler.sendMessageDelayed(msg, 2000);
			state = new SaveState(this);
			// This flag is cleared on every launch.
			state.setSeclog(false);
			
			// Without a saved login, the profile fields get placeholder values so that later
			// screens have something to show; the id becomes the text "null".
			if(!state.isSavestate()){
				state.setUndomission(0);
				state.setUnreadmsg(0);
				state.setName("未登录");
				state.setAvatar("null");
				state.setClsname("你还未加入任何班级");
				state.setClsid(0);
				state.setSavestate(false);
				state.setId("null");
				state.setLeave("0");
			}
			// 验证登录状态
			String uid = state.getId();
			String token = state.getToken();
			// The status request is sent only when both stored values are non-empty.
			if (!"".equals(uid) && !"".equals(token)) {

				final String url = "https://2015.oralapp.example/api/?c=getstatus";

				RequestParams params = new RequestParams();
				params.put("uid", uid);
				params.put("token", token);
				HttpUtil.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String responseString) {
						try {
							System.out.println("************");
							JSONObject obj = new JSONObject(responseString);
							// Only a "ret" of 0 updates the state. A missing key throws
							// JSONException, and any fields set before that point stay written.
							if (obj.getInt("ret") == 0) {
								float t = (float) obj.getDouble("avgscore");
								state.setAvgscore(t);
								state.setChecked(obj.getInt("checked"));
								state.setUnchecked(obj.getInt("unchecked"));
								state.setClsid(obj.getInt("clsid"));
								state.setUndomission(obj.getInt("undomission"));
								state.setUnreadmsg(obj.getInt("unreadmsg"));
								state.setEmpwd(obj.getString("empwd"));
								state.setEmuser(obj.getString("emuser"));
								state.setGroupid(obj.getString("groupid"));
								state.setClsname(obj.getString("clsname"));
								state.setAvatar(obj.getString("avatar"));
								state.setContactid(obj.getString("contactid"));
								state.setYycode(obj.getString("yycode"));
								state.setLeave(obj.getString("leave"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure is ignored, and the stored values stay as they were.
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

					}
				});
			}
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
		private Handler SkipHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Stops a redirect after the user has already left the start page, for example
				// with back.
				if (isFinishing()) return; // 启动页已退出，不再跳转
				if (state.isGuide()) {
					Intent i = new Intent(StartActivity.this, GuideActivity.class);
					startActivity(i);
					finish();
					// Clearing the flag sends later launches to the main screen unless something
					// sets it again.
					state.setGuide(false);

				} else {
					Intent in = new Intent(StartActivity.this, MainActivity.class);
					startActivity(in);
					finish();
				}
			}
		};
		/**
		 * 点击按钮操作
		 * 
		 * @param view
		 */
		public void back(View view) {
			finish();
		}
	
}
