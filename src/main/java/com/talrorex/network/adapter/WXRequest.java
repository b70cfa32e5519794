/*
 * Sends GET and POST calls through HttpUtil, first turning a relative action into a full address
 * by appending it to the fixed API root.
 */
package com.talrorex.network.adapter;

import com.gardalin.oral.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 接口请求：动作（如 "c=check"）拼在接口根地址后，完整的http地址原样使用
 */
public class WXRequest {

	private static final String BASE_URL = "https://2015.oralapp.example/api/?";

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpUtil.get(getAbsoluteUrl(urlString), params, responseHandler);
	}

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpUtil.post(getAbsoluteUrl(urlString), params, responseHandler);
	}

	private static String getAbsoluteUrl(String urlString) {
		// Any text that starts with http, https included, is used as it is; "c=check" becomes the
		// root followed by c=check.
		return urlString.startsWith("http") ? urlString : BASE_URL + urlString;
	}
}
