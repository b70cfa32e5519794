/*
 * Each method fills form parameters for one request and posts them through a new BaseAdapter. The
 * caller's tag and callback go with the request, so the reply arrives through
 * ZGWResponseJsonDelegate carrying that tag. The "c=..." strings go out as the URL argument.
 */
package com.talrorex.network.adapter;

import com.loopj.android.http.RequestParams;

/**
 * @Description: 授权请求接口请求适配器
 */
public class AuthAdapter {
	
	// 登陆
	public void loginAuth(int tag, String username, String password,
			String token, WXRequestAdapterInterface requestInterface) {

		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("token", token);
		params.put("devicetype", "0");

		// A new adapter per call is enough, because BaseAdapter's state is static.
		BaseAdapter adapter = new BaseAdapter();
		adapter.executePost(tag, "c=check", params, requestInterface);
	}
	
	// 获取最新动态
	public void obtainNewStatus(int tag, String uid, String token, WXRequestAdapterInterface requestInterface) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uid", uid);
		
		BaseAdapter adapter = new BaseAdapter();
		adapter.executePost(tag, "c=getstatus", params, requestInterface);
	}
	
	//提交面试日期
	public void commitMianshiTime(int tag, String uid, String time, WXRequestAdapterInterface requestInterface){
		RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("uid", uid);
		
		BaseAdapter adapter = new BaseAdapter();
		adapter.executePost(tag, "c=SetTime", params, requestInterface);
	}
	
	// 退出登陆
	public void logoutAuth(int tag, WXRequestAdapterInterface requestInterface) {
		// Sends an empty parameter set to the same "c=check" path that login uses.
		RequestParams params = new RequestParams();
		
		BaseAdapter adapter = new BaseAdapter();
		adapter.executePost(tag, "c=check", params, requestInterface);
	}
	
}
