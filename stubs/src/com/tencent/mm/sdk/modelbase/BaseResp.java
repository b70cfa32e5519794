/*
 * Stand-in for the WeChat SDK: the answer WeChat gives back to the app (onResp), for example after
 * a share. The app reads errCode and compares it with the ErrCode constants.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
