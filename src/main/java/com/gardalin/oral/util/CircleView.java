/*
 * Text view that paints a solid circle behind its centered text; the circle's diameter is the
 * smaller of width and height, and its color defaults to red.
 */
package com.gardalin.oral.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形角标：文字居中，背后画一个实心圆，颜色由 setBackgroundColor 设定。
 */
public class CircleView extends TextView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.RED);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Overridden so the color goes to the circle's paint instead of the view background, which
	 * stays unchanged.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, mPaint);
		// Drawing the text after the circle keeps it on top.
		super.onDraw(canvas);
	}
}
