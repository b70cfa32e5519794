package com.talrorex.network.adapter;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Builds request parameters for the oral test calls and hands them to a new BaseAdapter per call.
 * Each method returns at once, and the result reaches requestDelegate under the caller's tag.
 */
public class MianshiAdapter {
	private static final String TAG = "MianshiAdapter";

	public MianshiAdapter() {

	}

	// 口述_c=getquestion
	/**
	 * 
	 * @param tag
	 * 
	 * @method 获取口述题目*
	 */
	public void obtainQuestion(int tag, String uid, String token,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		BaseAdapter wAdapter = new BaseAdapter();
		// The second argument is an action selector, not a full address. This call POSTs only uid
		// and token.
		wAdapter.executePost(tag, "c=getquestion", params, requestDelegate);
	}

	// 上传口述音频_c=uploadans
	/**
	 * 
	 * @param tag
	 * @param uid
	 * @param token
	 * @param qid
	 * @param voicelen
	 * @param readtime
	 * @param recordtime
	 * @param alltime
	 * @param file
	 * @param requestDelegate
	 * @method 上传口述音频*
	 */
	public void uploadAnswer(int tag, String uid, String token, String qid,
			String voicelen, String readtime, String recordtime,
			String alltime, File file, WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("qid", qid);
		params.put("voicelen", voicelen);
		params.put("readtime", readtime);
		params.put("recordtime", recordtime);
		params.put("alltime", alltime);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=uploadans", params, requestDelegate);
	}

	// 获取口述课表_c=schedule
	/**
	 * 
	 * @param tag
	 * @param uid
	 * @param token
	 * @param requestDelegate
	 * @method 获取口述课表*
	 */
	public void obtainCourseList(int tag, String uid, String token,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executePost(tag, "c=schedule", params, requestDelegate);
	}

	// 获取口述测试历史记录_c=gethistory
	/**
	 * 
	 * @param tag
	 * @param uid
	 * @param token
	 * @param page
	 * @param type
	 * @param all
	 * @param requestDelegate
	 * @method 获取口述测试历史记录*
	 */
	public void obtainTestList(int tag, String uid, String token, int page,
			int type, int all, WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		// page, type and all are ints; RequestParams sends them as their decimal text.
		params.put("page", page);
		params.put("type", type);
		params.put("all", all);
		BaseAdapter wAdapter = new BaseAdapter();
		// The history and detail calls use GET, so their parameters, token included, go into the
		// query string rather than a body.
		wAdapter.executeGet(tag, "c=gethistory", params, requestDelegate);
	}

	// 获取口述测试记录详情_c=review
	/**
	 * 
	 * @param tag
	 * @param uid
	 * @param token
	 * @param qid
	 * @param requestDelegate
	 * @method 获取口述测试记录详情
	 */
	public void obtainTestDetail(int tag, String uid, String token, String qid,
			WXRequestAdapterInterface requestDelegate) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("qid", qid);
		BaseAdapter wAdapter = new BaseAdapter();
		wAdapter.executeGet(tag, "c=review", params, requestDelegate);
	}

	// Obtain supervision class.
	public void obtainGetClass(int tag,
			WXRequestAdapterInterface requestDelegate) {

		RequestParams params = new RequestParams();
		BaseAdapter wAdapter = new BaseAdapter();
		// No uid or token is sent; the parameter set is empty.
		wAdapter.executeGet(tag, "c=getClass", params, requestDelegate);

	}

	// when class can use,user apply class.
	public void obtainGetClassapplys(int tag, String uid, String classid,
			WXRequestAdapterInterface requestDelegate) {
		Log.i(TAG, "000000");
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("classid", classid);
		BaseAdapter wAdapter = new BaseAdapter();

		// Unlike the other calls, this passes a full address instead of a c= action string. It
		// sends uid and classid but no token.
		wAdapter.executePost(tag, "http://app.example/Api/GetClass/apply",
				params, requestDelegate);
	}

}
