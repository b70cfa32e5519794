/*
 * Side-menu container driven by one value, mPercent, running from 0 closed to 1 open; apply shows
 * or hides the menu and shifts the main view by mPercent times mRange. onInterceptTouchEvent
 * claims horizontal drags and taps on the shifted main view. onTouchEvent then moves the percent
 * with the finger, and on release animates to the nearer end through animateTo. animateTo reports
 * onOpen or onClose only when the animation finishes without being cancelled.
 */
package com.gardalin.oral.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑容器：第一个子视图是侧边菜单，第二个是主界面。横向拖动主界面可打开/合上菜单，
 * open() 以动画打开；拖动中报告 onDrag(0..1)，停下时报告 onOpen/onClose。
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private DragListener mDragListener;
	private float mPercent; // 0 合上，1 完全打开
	private int mRange; // 完全打开时主界面右移的距离
	private final int mTouchSlop;
	private float mDownX, mDownY, mStartPercent;
	private boolean mDragging;
	private ValueAnimator mAnimator;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void open() {
		animateTo(1f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		apply();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The range is 60% of the width, so a 1000-pixel-wide layout slides the main view up to
		// 600 pixels; before the first size change it is 0.
		mRange = (int) (w * 0.6f);
		apply();
	}

	private void apply() {
		if (getChildCount() < 2) {
			return;
		}
		// 合上时菜单不可见，免得点击穿过主界面落到菜单上
		getChildAt(0).setVisibility(mPercent > 0 ? View.VISIBLE : View.INVISIBLE);
		getChildAt(1).setTranslationX(mPercent * mRange);
	}

	private void setPercent(float percent) {
		percent = Math.max(0f, Math.min(1f, percent));
		// Unchanged values return early, so listeners get no repeated onDrag.
		if (percent == mPercent) {
			return;
		}
		mPercent = percent;
		apply();
		if (mDragListener != null) {
			mDragListener.onDrag(percent);
		}
	}

	private void animateTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mPercent, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercent((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator calls onAnimationEnd after a cancel too; this flag keeps a replaced
			// animation from reporting open or close.
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled) {
					return;
				}
				setPercent(target);
				if (mDragListener != null) {
					if (target > 0) {
						mDragListener.onOpen();
					} else {
						mDragListener.onClose();
					}
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// With width 1000, range 600 and the menu fully open, a touch at x 700 lies on the main
		// view and is claimed, while one at x 300 goes to the menu.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartPercent = mPercent;
			mDragging = false;
			// 打开时按在主界面上：由本容器处理（拖回或点一下合上）
			return mPercent > 0 && mDownX > mPercent * mRange;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// When closed, only a rightward drag counts; when open, either direction does. In both
			// cases the move must pass the touch slop and be more horizontal than vertical.
			if ((dx > 0 || mPercent > 0) && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartPercent = mPercent;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mDownX and mStartPercent come from this DOWN, or from the DOWN seen in
			// onInterceptTouchEvent when the gesture was claimed partway through.
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging && mRange > 0) {
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				// Finger offset maps linearly: from closed, dx 300 with range 600 gives percent
				// 0.5.
				setPercent(mStartPercent + dx / mRange);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag settles at the nearer end, so a percent above 0.5 opens; a tap on the main
			// view while open closes the menu.
			if (mDragging) {
				animateTo(mPercent > 0.5f ? 1f : 0f);
			} else if (mPercent > 0 && mDownX > mPercent * mRange) {
				animateTo(0f);
			}
			mDragging = false;
			break;
		}
		// Always true, so the later events of the gesture keep arriving here.
		return true;
	}
}
