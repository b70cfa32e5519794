/*
 * Both constructors only pass their arguments to the util CircleImageView, so drawing and every
 * other behaviour come from that parent class.
 */
package com.gardalin.oral.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（评测详情用），与 util.CircleImageView 相同。
 */
public class CircleImageView extends com.gardalin.oral.util.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
