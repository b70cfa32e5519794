/*
 * Ring view: a gray full circle with a blue arc on top. The arc's sweep in degrees comes from
 * setProgress, which redraws at once.
 */
package com.gardalin.oral.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上从顶部顺时针画出 progress 度（0~360）的弧。
 */
public class ProgressWheel extends View {

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mProgress;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4 dp stroke; on a density-2 screen it is 8 pixels.
		float width = 4 * getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(width);
		mRimPaint.setColor(Color.parseColor("#dddddd"));
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(width);
		mBarPaint.setColor(Color.parseColor("#85c2d9"));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Half the stroke is subtracted so the ring stays inside the view: a 100-pixel square with
		// an 8-pixel stroke gets radius 46.
		float r = Math.min(w, h) / 2 - mBarPaint.getStrokeWidth() / 2;
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		mBounds.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// Starting at -90 puts the arc's start at the top, and a positive sweep runs clockwise, so
		// progress 180 fills the right half.
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
	}
}
