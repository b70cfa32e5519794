/*
 * An activity that receives callback Intents for the WeChat SDK through WXCallbackActivity. It
 * creates its own IWXAPI and passes it the launch Intent before the parent's onCreate runs. The
 * other overrides defer to the parent, and onResp also shows a toast for denied, cancelled or
 * successful share results.
 */
package com.gardalin.oral.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrorex.common.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        api.handleIntent(this.getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initWXHandler() {
		super.initWXHandler();
	}	

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}
	
	@Override
	protected IWXAPI getWXApi() {
		return super.getWXApi();
	}

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);	
		// The parent has already handled the response, and codes other than these three produce no
		// toast.
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	Util.displayTextToast("分享拒绝");
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	Util.displayTextToast("分享取消");
            break;
        case BaseResp.ErrCode.ERR_OK:
        	Util.displayTextToast("分享成功");
            break;
     }		
	}

	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
	}	
}
