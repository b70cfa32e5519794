/*
 * Builds request parameters for the message and assignment calls and sends each one as a POST
 * through a new BaseAdapter, naming the call by its command string. Every method in this file
 * posts rather than gets. The caller's tag and delegate travel with each request, so one
 * WXRequestAdapterInterface can handle several calls and tell them apart by tag.
 */
package com.talrorex.network.adapter;

import com.loopj.android.http.RequestParams;

public class MsgAdapter {
	// 获取消息记录_c=getmsglist
	/**
	 * 
	 * @param tag
	 * @param uid
	 * @param token
	 * @param requestDelegate
	 * @method 获取消息记录*
	 */
	public void obtainMsgList(int tag, String uid, String token, String maxId,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uid", uid);
		// maxId is sent as the "maxid" field, next to token and uid.
		params.put("maxid", maxId);
		// A fresh BaseAdapter is made per request, so no state carries over between calls.
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=getmsglist", params, requestDelegate);
	}

	// 获取消息详情_c=Getmsginfo
	/**
	 * 
	 * @param tag
	 * @param id
	 * @param requestDelegate
	 * @method 获取消息详情*
	 */
	public void obtainMsgDetailList(int tag, String id,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		// Unlike the list calls, this request sends only the id, with no uid or token.
		params.put("id", id);
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=Getmsginfo", params, requestDelegate);
	}

	// 获取作业详情_c=GetMissionInfo
	/**
	 * 
	 * @param tag
	 * 
	 * @method 获取作业详情*
	 */
	public void obtainWorkDetailList(int tag, String id,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=GetMissionInfo", params, requestDelegate);
	}

	// 班级作业列表_c=mission
	/**
	 * 
	 * @param tag
	 * 
	 * @method 班级作业列表*
	 */
	public void obtainWorkList(int tag, String uid, String token, String clsid,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uid", uid);
		params.put("clsid", clsid);
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=mission", params, requestDelegate);
	}

	// 删除消息_c=Delmsg
	/**
	 * 
	 * @param tag
	 * @param uid
	 * @param token
	 * @param requestDelegate
	 * @method 删除消息*
	 */
	public void delMsg(int tag, String uid, String token, String id,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uid", uid);
		// Sends uid, token and the id of the message to delete.
		params.put("id", id);
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=Delmsg", params, requestDelegate);
	}
}
