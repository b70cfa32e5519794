/*
 * Behaves exactly as XListView; its one addition, onLoadMoreComplete, calls stopLoadMore to reset
 * the footer after a load.
 */
package com.talrorex.pulltorefresh_and_loadmore;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新/加载更多列表的另一个名字；onLoadMoreComplete 结束加载更多。
 */
public class PullAndLoadListView extends XListView {

	public PullAndLoadListView(Context context) {
		super(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onLoadMoreComplete() {
		stopLoadMore();
	}
}
