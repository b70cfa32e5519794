/*
 * Stand-in for the Tencent XG push SDK: a notification that was shown, see XGPushBaseReceiver. The
 * app reads nothing from it.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
