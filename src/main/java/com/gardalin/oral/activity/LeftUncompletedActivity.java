/*
 * Shows the user's pending tests as a paged ListView, and tapping a row opens
 * LeftUncomDetailsActivity for that row. Each load calls obtainTestList with a page number worked
 * out from how many rows are already held. The network callback forwards every response to
 * baseUpdateHandler as a Message. parseJson appends the parsed page to mDataSource and sets
 * isEnableMore, and onDataBinded builds the adapter once, then refreshes it and the empty-state
 * view. bindRefreshData clears the rows and reloads from page 1, while bindMoreData loads the next
 * page only after a full page has arrived.
 */
package com.gardalin.oral.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.List_ComDataEntity;
import com.gardalin.oral.model.ListViewAdapter;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.DialogFactory;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MianshiAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftUncompletedActivity extends BindListActivity {
	private ArrayList<List_ComDataEntity> mDataSource = new ArrayList<List_ComDataEntity>();
	/**
	 * Tag for the test-list request; loadData stores it in mOperateType, and parseJson and
	 * onDataBinded act only while mOperateType holds it.
	 */
	private static final int obtainTestListTag = 0x704;

	private MianshiAdapter mNetWorkAdapter = new MianshiAdapter();

	private TextView mNavTitleTextView;
	private ImageView btnBack;
	private ListView myListView;

	private ListViewAdapter<List_ComDataEntity> mListViewAdapter;
	private DialogFactory mDialogFactory = new DialogFactory();
	private Context mContext = this;
	private int mOperateType;
	/**
	 * Empty-state view, shown while mDataSource has no rows and hidden once any arrive.
	 */
	private View noincom;
	@Override
	public AbsListView getListView() {
		return myListView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.addActivity(this);
		setContentView(R.layout.gardalin_left_compelet);
		initView();
		initNewsListView();
		// getListView returns null until initView has found the ListView, so initView runs before
		// the list setup and the first load.
		bindRefreshData();
	}

	private View.OnClickListener myOnClickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.activity_nav_back:
				finish();
				break;
			}
		}
	};

	private LinearLayout myll;

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.activity_nav_back);
		btnBack.setOnClickListener(myOnClickListenter);
		mNavTitleTextView = (TextView) findViewById(R.id.activity_nav_title);
		myll = (LinearLayout) findViewById(R.id.gardalin_ll);
		myll.setVisibility(View.GONE);
		myListView = (ListView) findViewById(R.id.activity_listview);
		myListView.setOnItemClickListener(onItemClickListener);
		noincom=findViewById(R.id.gardalin_info_nocomple);
		mNavTitleTextView.setText("待测评");
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The tapped position is reduced by one before indexing, so position 1 opens the first
			// entry; this check keeps position - 1 inside mDataSource, e.g. a list of 3 accepts
			// positions up to 3.
			if (position <= mDataSource.size()) {
				String qid = ""
						+ mDataSource.get(position - 1 ).getQid();
				String title = mDataSource.get(position - 1).getTitle();
				Intent intent = new Intent(mContext,
						LeftUncomDetailsActivity.class);
				intent.putExtra("qid", qid);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
	};

	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {
		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {
		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData,
				int resultCode, int tag) {

			// Binary responses reach the handler with arg2 fixed at 0, since no total count comes
			// with them.
			Message msg = baseUpdateHandler.obtainMessage(resultCode, tag, 0,
					responseData);
			baseUpdateHandler.sendMessage(msg);
		}

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount,
				int tag, Object response) {
			// A result code of -1 with nothing loaded yet shows the empty-state view at once,
			// before the message is handled; if a later page fails, rows already shown stay
			// visible.
			if (resultCode == -1&& mDataSource.size() == 0) {
                	 noincom.setVisibility(View.VISIBLE);
                 }
			Message msg = baseUpdateHandler.obtainMessage(resultCode, tag,
					totalCount, response);
			baseUpdateHandler.sendMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private boolean isEnableMore;

	private void loadData(int type) {
		mOperateType = type;
		if (type == obtainTestListTag) {
			SaveState ss = new SaveState(mContext);
			// Page numbers start at 1 and follow from the rows already held: with a page size of
			// 20 and 40 rows loaded, 40 / 20 + 1 asks for page 3, and an empty list asks for page
			// 1.
			int pageNum = mDataSource.size() / NameDef.kValPageSize + 1;
			// The fifth argument is 0 here and 1 in LeftcompletedActivity; it is the only argument
			// that differs between the two screens' requests.
			mNetWorkAdapter.obtainTestList(type, ss.getId(), ss.getToken(),
					pageNum, 0, 1, requestOperateDelegate);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; opens ShowActivity with a fixed page
	 * address as the "url" extra and no title extra.
	 */
	public void Freelook(View v) {
		String url = "http://m.vendor.example/wap/";
		Intent myIntent = new Intent(mContext, ShowActivity.class);
		myIntent.putExtra("url", url);
		startActivity(myIntent);
	}

	@Override
	public void parseJson(Object obj, int tag) {
		// Only array payloads are parsed; a JSONObject response adds no rows and leaves
		// isEnableMore as it was.
		if (!(obj instanceof JSONObject)) {
			JSONArray jsonarray = (JSONArray) obj;
			if (mOperateType == obtainTestListTag) {
				List<List_ComDataEntity> dataList = new ArrayList<List_ComDataEntity>();

				try {
					dataList = Util.jsonParseCollection(jsonarray,
							List_ComDataEntity.class);
				} catch (JSONException e) {
					// On a parse error dataList stays empty, so no rows are added and isEnableMore
					// becomes false below.
					e.printStackTrace();
				}

				if (dataList.size() > 0) {
					mDataSource.addAll(dataList);
				}

				// A page shorter than the page size is taken as the last one, which makes
				// bindMoreData show a toast instead of loading; a full page keeps paging on even
				// if the next page turns out empty.
				if (dataList.size() < NameDef.kValPageSize) {
					isEnableMore = false;
				} else {
					isEnableMore = true;
				}

			}
		}
	}

	@Override
	public void onDataBinded() {
		mDialogFactory.dismissDialog();

		// The adapter is built on the first bind only, over mDataSource, and takes mOperateType as
		// its option; later binds only notify it of changes.
		if (mListViewAdapter == null) {
			mListViewAdapter = new ListViewAdapter<List_ComDataEntity>(
					mDataSource, mContext);
			mListViewAdapter.setOpt(mOperateType);
			myListView.setAdapter(mListViewAdapter);
		}

		if (mOperateType == obtainTestListTag) {
			mListViewAdapter.notifyDataSetChanged();
		}
		if (mDataSource.size() == 0) {
             noincom.setVisibility(View.VISIBLE);
         } else {
             noincom.setVisibility(View.GONE);
         }
	}

	@Override
	protected int bindRefreshData() {
		// Empties mDataSource in place rather than replacing it, so the field the adapter was
		// given stays the same and the next loadData asks for page 1.
		mDataSource.removeAll(mDataSource);
		loadData(obtainTestListTag);
		return 0;
	}

	@Override
	protected int bindMoreData() {
		// isEnableMore starts false and only parseJson sets it, so asking for more before any full
		// page has arrived shows the toast.
		if (isEnableMore) {
			loadData(obtainTestListTag);
		} else {
			Util.displayTextToast("没有更多数据加载了...");
		}
		return 0;
	}
}
