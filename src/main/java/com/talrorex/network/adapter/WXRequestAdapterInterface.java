/*
 * Callback contract for adapter requests: a string or JSON result with its tag, a binary stream
 * with its tag, or upload progress.
 */
package com.talrorex.network.adapter;

import java.io.InputStream;

public interface WXRequestAdapterInterface {
	// 返回一个String的响应,tag标示请求
	public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag,
			Object response);

	// 返回一个二进制的响应
	public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode,
			int tag);

	// 返回进度
	public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize);
}
