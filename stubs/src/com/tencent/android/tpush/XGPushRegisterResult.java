/*
 * Stand-in for the Tencent XG push SDK: the result of a registration, see XGPushBaseReceiver. The
 * app reads nothing from it.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
