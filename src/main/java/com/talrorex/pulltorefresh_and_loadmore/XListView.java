/*
 * The pull header is a content block inside a wrapper row whose height starts at zero. Touch moves
 * grow or shrink that height, and the height is the state the whole gesture works on. onTouchEvent
 * resizes it while the first row is showing; on release it either snaps the header to the
 * threshold and enters refreshing, or collapses it, and stopRefresh collapses it later. The footer
 * stays hidden until setPullLoadEnable shows it; its taps go through startLoadMore, which blocks
 * repeats until stopLoadMore. With no listener set, the states and hints still change but nothing
 * is loaded.
 */
package com.talrorex.pulltorefresh_and_loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView。下拉头在构造时加入，是第 0 行；
 * 下拉超过阈值后松手调用 onRefresh，点击底部"查看更多"调用 onLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this, so a 180 px drag grows the header by 100 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooterView;
	private int mThreshold;
	private float mLastY = -1;
	private boolean mRefreshing, mLoading, mLoadEnable;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp converted to pixels; the refresh threshold is five times that, 60 dp, which is 120
		// px at density 2.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mThreshold = 5 * pad;

		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderContent.setPadding(0, 0, 0, pad);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added with null data and not selectable, so the header takes list position 0 and adapter
		// rows start at 1.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 显示或隐藏底部"查看更多" */
	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Does nothing when no refresh is running, so a half-pulled header is left alone.
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	private void startLoadMore() {
		if (!mLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at zero, so an upward drag never gives a negative height; while refreshing, the
		// hint is not changed.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (!mRefreshing) {
			mHeaderHint.setText(lp.height > mThreshold ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下事件可能先给了子项，这时从第一个移动事件算起
			float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An upward move is applied only while the header is open, so it shrinks the header
			// before the list scrolls.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || dy > 0)) {
				setVisibleHeight((int) (getVisibleHeight() + dy / PULL_RATIO));
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() > mThreshold) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setVisibleHeight(mThreshold);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		// The event always goes on to ListView as well, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
