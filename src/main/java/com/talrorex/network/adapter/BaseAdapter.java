/*
 * Sends GET and POST requests through WXRequest with a JSON handler and reduces each reply to a
 * result code and a payload. Both go to ZGWResponseJsonDelegate with the caller's tag. For a JSON
 * object reply with status 200, "ret" becomes the code. A code of 0 yields "data", or the whole
 * object when "data" is absent; any other code yields "msg". Array replies are passed whole, and
 * failures give kRequestError or -1. Callbacks write the shared static fields before reporting
 * them.
 */
package com.talrorex.network.adapter;

import com.talrorex.common.LogUtil;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 基础请求适配器类
 */
public class BaseAdapter {
	/**
	 * These fields are static, so all instances and all pending requests share them. Each callback
	 * reports its own request's tag and the other values as they stand when it runs, and totalCount
	 * is passed on unchanged.
	 */
	public static int optTag = -1;
	public static Object responseObj = null;
	public static int resultCode = -1;
	public static int totalCount = 0;
	
	public void executeGet(int tag, String urlString, RequestParams params, final WXRequestAdapterInterface requestInterface) {
		// optTag only records the tag of the most recently started request; callbacks report their
		// captured tag instead.
		optTag = tag;
		WXRequest.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				resultCode = 0;
				// A success status other than 200 sets kRequestError but leaves responseObj as the
				// last request left it.
				if(statusCode != 200) {
					resultCode = NameDef.kRequestError;
				}else{
					HashMap<String,Object> tempResponse = Util.getMapForJson(response);
					// The reply must carry an integer "ret"; with no such entry, unboxing the null
					// from the map throws.
					resultCode = (Integer)tempResponse.get(NameDef.kResponseStatus);
					if (resultCode == 0) {
						Object data = tempResponse.get(NameDef.kResponseResult);
						// Example: {"ret":0,"data":[...]} gives code 0 and the list; {"ret":0}
						// gives code 0 and the whole JSONObject; {"ret":5,"msg":"x"} gives code 5
						// and "x".
						if (data == null) {
							responseObj = response;
						}else{
							responseObj = tempResponse.get(NameDef.kResponseResult);
						}
					} else {
						responseObj = tempResponse.get("msg");
					}
				}
				if (requestInterface != null) {
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				LogUtil.d("http success..." + statusCode);
				// Arrays are not checked for "ret", so a 200 array reply is always code 0.
				responseObj = response;
				resultCode = 0;
				if(statusCode != 200) {
					resultCode = NameDef.kRequestError;
				}
				
				if (requestInterface != null) {
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				resultCode = -1;
				responseObj = errorResponse;
				
				if (requestInterface != null) {
				requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				resultCode = NameDef.kRequestError;
				responseObj = errorResponse;
				if (requestInterface != null) {
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Reached when the body is not JSON, for example plain text; the raw text becomes
				// the payload.
				resultCode = NameDef.kRequestError;
				responseObj = responseString;
				if (requestInterface != null) {
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
			}
		});
	}

	public void executePost(int tag, String urlString, RequestParams params, final WXRequestAdapterInterface requestInterface) {
		optTag = tag;

		WXRequest.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Here the shared fields change only when a callback exists, unlike in executeGet.
				if (requestInterface != null) {
					resultCode = NameDef.kRequestError;
					responseObj = errorResponse;
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A 200 reply whose body is not JSON counts as success. For example, the body
				// "abc" gives code 0, count 0 and the map {url=abc}, and the shared fields are
				// left untouched.
				if(statusCode == 200){
					// 非JSON的成功响应，按url返回
					HashMap<String,Object> tmpMap = new HashMap<String, Object>();
					tmpMap.put("url", responseString);
					if (requestInterface != null) {
						requestInterface.ZGWResponseJsonDelegate(0, 0, tag, tmpMap);
					}
				}
				else{
					resultCode = NameDef.kRequestError;
					responseObj = responseString;
					if (requestInterface != null) {
						requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
					}
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				LogUtil.d("http success..." + statusCode);
				resultCode = 0;
				if(statusCode != 200) {
					resultCode = NameDef.kRequestError;
				}else{
					HashMap<String,Object> tempResponse = Util.getMapForJson(response);
					// Same "ret" and "data" reduction as in executeGet, including the need for an
					// integer "ret".
					resultCode = (Integer)tempResponse.get(NameDef.kResponseStatus);
					if (resultCode == 0) {
						Object data = tempResponse.get(NameDef.kResponseResult);
						if (data == null) {
							responseObj = response;
						}else{
							responseObj = tempResponse.get(NameDef.kResponseResult);
						}
					} else {
						responseObj = tempResponse.get("msg");
					}
				}
				if (requestInterface != null) {
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
					}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				LogUtil.d("http success..." + statusCode);
				responseObj = response;
				resultCode = 0;
				if(statusCode != 200) {
					resultCode = NameDef.kRequestError;
				}
				
				if (requestInterface != null) {
					requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				// Array-bodied failures give a literal -1, and super is not called, unlike the
				// other POST failure paths.
				resultCode = -1;
				responseObj = errorResponse;
				if (requestInterface != null) {
				requestInterface.ZGWResponseJsonDelegate(resultCode, totalCount, tag, responseObj);
				}
			}
		});
	}
}
