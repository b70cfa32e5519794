/*
 * Animates three rings that grow from the center to the smaller half-dimension while fading,
 * redrawing roughly every 40 ms; changeWH sets the view to a square of a given size.
 */
package com.gardalin.oral.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 水波纹：可见时不断画几个由中心向外扩散、逐渐变淡的圆。
 */
public class RippleView extends View {

	private static final int PERIOD = 2000;
	private static final int WAVES = 3;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#85c2d9"));
	}

	/** 把视图的宽和高都设为 size 像素 */
	public void changeWH(int size) {
		// Creates new params if the view has none yet.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(size, size);
		} else {
			lp.width = size;
			lp.height = size;
		}
		setLayoutParams(lp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxR = Math.min(cx, cy);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < WAVES; i++) {
			// Each wave is offset by a third of the period (0, 666 and 1333 ms); at now % 2000 =
			// 1000, the first wave has f = 0.5, radius half of maxR and alpha 80.
			float f = ((now + i * PERIOD / WAVES) % PERIOD) / (float) PERIOD;
			mPaint.setAlpha((int) (160 * (1 - f)));
			canvas.drawCircle(cx, cy, maxR * f, mPaint);
		}
		// 只在被绘制（可见）时继续下一帧
		postInvalidateDelayed(40);
	}
}
