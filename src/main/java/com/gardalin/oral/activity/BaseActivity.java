/*
 * Base activity that turns handler message codes into calls on abstract subclass hooks: refresh,
 * load more, parse-then-bind and error toasts. It also reports each resume and pause to
 * MobclickAgent.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrorex.common.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

	protected abstract int bindRefreshData();
	protected abstract int bindMoreData();
	public abstract void onDataBinded();
	public abstract void parseJson(Object obj, int tag);
	protected boolean needAsyncImageLoader() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Bound to the main thread's looper, since activities are built there, so worker threads and
	 * network callbacks can post here; msg.what picks the action.
	 */
	protected Handler baseUpdateHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			// 刷新数据
			case 100:
				bindRefreshData();
				break;
				
			// 加载更多数据
			case 200:
				bindMoreData();
				break;
				
			// 解析完成后继续绑定数据
			case 0:
				// Falls through into case 300, so a parse is always followed by onDataBinded.
				parseJson(msg.obj, msg.arg1);
			case 300:
				onDataBinded();				
				break;
			
			case 1:
				  // For what 1, obj must be a JSONObject carrying an "error" string; a missing key
				  // is only printed.
				  JSONObject error = (JSONObject)msg.obj;
				  try {
					Util.displayTextToast(error.getString("error"));
					
					  } catch (JSONException e) {
						e.printStackTrace();
					  }
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void refreshData() {
		
		bindRefreshData();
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

	
	
}
