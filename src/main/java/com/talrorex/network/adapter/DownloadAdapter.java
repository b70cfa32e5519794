/*
 * Downloads a URL's bytes with a new AsyncHttpClient per call. The result goes out either as an
 * in-memory InputStream or as a file written to a given path. Each call reports through
 * ZGWResponseBinaryDelegate with a status code and the caller's tag, and forwards progress through
 * ZGWResponseProgressDelegate. The callbacks call requestInterface without a null check, so
 * callers must pass one.
 */
package com.talrorex.network.adapter;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talrorex.common.NameDef;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * @Description: 下载资源请求适配器
 */
public class DownloadAdapter {
	
	// 网络请求TAG
	public static String TAG = "DownloadAdapter";
	
	/**
	 * Static and shared; each download reports its own call's tag.
	 */
	public static int optTag = -1;
	public static int mTaskId = -1;
	
	// 根据URL，返回 InputStream文件流
	public void downloadFileReturnStream(int tag, String url, final WXRequestAdapterInterface requestInterface)  {
		
		optTag = tag;
		AsyncHttpClient client = new AsyncHttpClient();
		// The ".*" pattern matches every Content-Type, so the binary handler accepts replies of
		// any type.
		String[] allowedTypes = new String[] { ".*" };
		client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				Log.d(TAG, "recv data:"+binaryData.length);
				// The whole body is already in memory; the stream only wraps that byte array.
				InputStream data = new ByteArrayInputStream(binaryData);
				requestInterface.ZGWResponseBinaryDelegate(data, 0, tag);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				Log.e(TAG, "recv data error...");
				// A failed reply may have no body, so the stream can be null; the code is -1.
				InputStream data = binaryData == null ? null : new ByteArrayInputStream(binaryData);
				requestInterface.ZGWResponseBinaryDelegate(data, -1, tag);
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				requestInterface.ZGWResponseProgressDelegate(bytesWritten, totalSize);
			}
		});
	}
	
	// 根据URL，返回文件路径filePath
	public void downloadFileReturnFilePath(int tag, String url, final String filePath, final WXRequestAdapterInterface requestInterface) {

		optTag = tag;
		AsyncHttpClient client = new AsyncHttpClient();
		String[] allowedTypes = new String[] { ".*" };
		client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				Log.d(TAG, "recv data:" + binaryData.length);
				InputStream data = new ByteArrayInputStream(binaryData);
				
				try {
					// 读取Byte数据，写入到 filePath
					byte[] b = new byte[4096];
					int len;
					// FileOutputStream truncates any existing file at filePath. Try-with-resources
					// closes the file before the callback runs.
					try (FileOutputStream fos = new FileOutputStream(filePath)) {
						while ((len = data.read(b)) != -1) {
							fos.write(b, 0, len);
						}
					}
					data.close();
					// Code 0 means the file was written; the stream passed along has already been
					// read to its end.
					requestInterface.ZGWResponseBinaryDelegate(data, 0, tag);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A -2 here has the same value as kRequestError below, so callers cannot tell
					// a local write failure from a network failure.
					requestInterface.ZGWResponseBinaryDelegate(data, -2, tag);
				} catch (IOException e) {
					e.printStackTrace();
					requestInterface.ZGWResponseBinaryDelegate(data, -2, tag);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				Log.e(TAG, "recv data error...");

				// Network failures pass no stream, and any error body is dropped.
				requestInterface.ZGWResponseBinaryDelegate(null, NameDef.kRequestError, tag);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				requestInterface.ZGWResponseProgressDelegate(bytesWritten,totalSize);
			}
		});
	}
}
