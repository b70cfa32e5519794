/*
 * Draws a bitmap drawable as a filled circle by painting with a BitmapShader whose matrix scales
 * and centers the image over the circle; other drawables fall back to ImageView's own drawing.
 */
package com.gardalin.oral.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪后画在视图内切圆里。非位图的 Drawable 照常绘制。
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Bitmap mShaderBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		// The shader is rebuilt only when the bitmap object changes, not on every draw.
		if (bitmap != mShaderBitmap) {
			mShaderBitmap = bitmap;
			mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		float r = Math.min(w, h) / 2;
		// The larger scale makes the image cover the whole circle, cropping the longer side: a
		// 200x100 bitmap in a 100x100 view gets scale 1 and an x offset of -50, so its middle 100
		// pixels fill the circle.
		float scale = Math.max(2 * r / bitmap.getWidth(), 2 * r / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		mPaint.getShader().setLocalMatrix(mMatrix);
		canvas.drawCircle(cx, cy, r, mPaint);
	}
}
