/*
 * Adds pull-to-refresh and load-more to BaseActivity when the subclass's list view is an
 * XListView. Each gesture runs an AsyncTask that posts to baseUpdateHandler: code 100 for refresh,
 * 200 for load more. Each task's onPostExecute then stops the list's refresh and load indicators.
 */
package com.gardalin.oral.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.Toast;

import com.talrorex.pulltorefresh_and_loadmore.PullAndLoadListView;
import com.talrorex.pulltorefresh_and_loadmore.XListView;
import com.umeng.analytics.MobclickAgent;

public abstract class BindListActivity extends BaseActivity {

	public abstract AbsListView getListView();
	protected abstract int bindRefreshData();
	protected abstract int bindMoreData();
	public abstract void onDataBinded();
	public abstract void parseJson(Object obj, int tag);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}

	
	/**
	 * Does nothing unless getListView returns an XListView; it then enables load-more and installs
	 * the listener. getListView is called again and cast on every use, so it must keep returning
	 * the same XListView.
	 */
	public void initNewsListView() {
		
		if (getListView() != null && getListView() instanceof XListView) {
			XListView xListView = (XListView) getListView();
			xListView.setPullLoadEnable(true);
			xListView.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					// The background step only posts code 100 and returns 0, so onPostExecute
					// takes the first toast branch; the reload itself runs on the handler's
					// thread.
					new AsyncTask<Integer, Integer, Integer>() {

						@Override
						protected Integer doInBackground(Integer... params) {
							
							baseUpdateHandler.sendEmptyMessage(100);
							return 0;
						}

						@Override
						protected void onPostExecute(Integer result) {
							
							super.onPostExecute(result);
							((XListView) getListView()).stopRefresh();
							((XListView) getListView()).stopLoadMore();
							((XListView) getListView()).setRefreshTime("刚刚");
					        
					        if (result == 0) {
					        	Toast.makeText(getApplicationContext(), "已是最新数据", Toast.LENGTH_SHORT).show();
					        } else {
					        	Toast.makeText(getApplicationContext(), "数据已更新", Toast.LENGTH_SHORT).show();
					        }
						}

					}.execute();
					
				}
				
				@Override
				public void onLoadMore() {
					
					new LoadMoreDataTask().execute();
				}
			});
		}
	}
	
	
	  @Override
	  public void onResume() {
	    super.onResume();
	    
	    MobclickAgent.onResume(this);
	  }
	  
	  @Override
	  public void onPause() {
	    super.onPause();
	    
	    MobclickAgent.onPause(this);
	  }
	
	/**
	 * Waits one second before posting code 200, and skips both if the task was cancelled first; an
	 * interrupted sleep is ignored.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		
        @Override
        protected Void doInBackground(Void... params) {
        	
        	if (!isCancelled()) {
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
        		
        		baseUpdateHandler.sendEmptyMessage(200);
        	}
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	
        	((XListView) getListView()).stopRefresh();
        	((XListView) getListView()).stopLoadMore();
        	super.onPostExecute(result);
        }
        
        @Override
        protected void onCancelled() {
        	
            ((PullAndLoadListView) getListView()).onLoadMoreComplete();
        }
    }
}
