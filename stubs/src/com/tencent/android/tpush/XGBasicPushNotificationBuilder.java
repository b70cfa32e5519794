/*
 * Stand-in for the Tencent XG push SDK: the look of the notifications the push service shows. The
 * push service is not rebuilt, so the builder only keeps the icon it is given.
 */
package com.tencent.android.tpush;

public class XGBasicPushNotificationBuilder {

	private int mIcon;

	public void setIcon(int icon) {
		mIcon = icon;
	}
}
