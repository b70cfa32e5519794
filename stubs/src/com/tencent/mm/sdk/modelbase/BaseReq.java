/*
 * Stand-in for the WeChat SDK: a request that WeChat sends to the app (onReq). The app reads
 * nothing from it.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
