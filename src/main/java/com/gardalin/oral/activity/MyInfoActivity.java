/*
 * Shows a list of message notices kept in the local Dao store, refreshes it from the server and
 * lets the user select and delete entries. onCreate first loads the stored rows, passes the first
 * stored message id as maxId to obtainMsgList, and the reply travels through
 * requestOperateDelegate to mHandler, which saves each parsed entity and rebuilds the adapter.
 * Selected entries collect in mSelectDataSource through the adapter's checkbox callback.
 * Confirming the dialog removes each selected entry from memory and from the Dao and asks the
 * server to delete it. Tapping a row opens one of two detail pages, chosen by its url, and marks
 * the stored row read.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.List_MsgEntity;
import com.gardalin.oral.model.ListViewAdapter;
import com.gardalin.oral.model.ListViewAdapterInterface;
import com.gardalin.oral.util.SaveState;
import com.gardalin.oral.widget.CustomEmptyView;
import com.talrorex.DB.Dao;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MsgAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: MyInfoActivity
 * @Description: TODO(该页面为消息通知整个页面)
 */
public class MyInfoActivity extends Activity {
	/**
	 * @Fields myListView : TODO(列表div)
	 */
	private ListView myListView;
	/**
	 * Bar shown only in selection mode: delete shows it, while cancle and a confirmed deletion
	 * hide it.
	 */
	private LinearLayout infoLayout;
	/**
	 * @Fields mListViewAdapter : TODO(适配器)
	 */
	private ListViewAdapter<List_MsgEntity> mListViewAdapter;
	/**
	 * @Fields mDataSource : TODO(数据源)
	 */
	private ArrayList<List_MsgEntity> mDataSource = new ArrayList<>();

	/**
	 * Mirrors the adapter's visflag so the page and the rows agree on whether selection mode is
	 * on.
	 */
	boolean visflag = false;

	/**
	 * 消息列表和删除消息的请求标识
	 */
	private static final int obtainMsgListTAG = 512;
	/**
	 * Replies to deletion requests also reach mHandler with this tag in arg1 but fall to its
	 * default branch, so they are ignored.
	 */
	private static int obtainDelMsgTAG = 513;

	/**
	 * @Fields mSelectDataSource : 保存删除选中的数据源
	 */
	private ArrayList<List_MsgEntity> mSelectDataSource = new ArrayList<>();
	/**
	 * @Fields mNetWorkAdapter : TODO(数据解析列表)
	 */
	private MsgAdapter mNetWorkAdapter = new MsgAdapter();
	/**
	 * @Fields mContext : TODO(上下文)
	 */
	private Context mContext = this;

	/**
	 * @Fields mHandler : TODO(接收返回结果)
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the request tag and what carries the result code, as packed in
			// ZGWResponseJsonDelegate.
			switch (msg.arg1) {
			case obtainMsgListTAG:
				// On a network error the page falls back to whatever mDataSource already holds
				// from the store.
				if (msg.what == NameDef.kRequestError) {
					Util.displayTextToast("网络未连接");
					// 显示本地数据
					ShowData();

				} else {
					JSONArray jsonarray = (JSONArray) msg.obj;
					// Starts empty so that a parse failure leaves size 0 and no entity is saved.
					List<List_MsgEntity> dataList = new ArrayList<List_MsgEntity>();
					try {
						dataList = Util.jsonParseCollection(jsonarray, List_MsgEntity.class);
					} catch (JSONException e) {
						e.printStackTrace();
						Util.displayTextToast("过程错误1001");
					}
					// Only a non-empty result is saved and reloaded from the store; ShowData runs
					// in every case and shows the current mDataSource.
					if (dataList.size() > 0) {
						for (int i = 0; i < dataList.size(); i++) {
							// Each parsed entity is written to the store before the list is read
							// back by bindLocalData.
							Dao.save(dataList.get(i));
						}
						// 绑定数据
						bindLocalData();
					}
					// 显示
					ShowData();
				}
				break;
			default:
				break;

			}

		}
	};

	/**
	 * @Fields listViewAdapterInterface : 响应适配器的复选写的监听事件接口
	 */
	private ListViewAdapterInterface listViewAdapterInterface = new ListViewAdapterInterface() {
		@Override
		public void ListViewAdapterInterfaceDelegate(int status, int tag, Object response) {
			List_MsgEntity item = (List_MsgEntity) response;
			// Tag 1 means the row was checked and adds it once; any other tag removes it if
			// present, so each entity appears at most once.
			if (tag == 1) {
				if (!mSelectDataSource.contains(item)) {
					mSelectDataSource.add(item);
				}
			} else {
				if (mSelectDataSource.contains(item)) {
					mSelectDataSource.remove(item);
				}
			}
		}
	};

	/**
	 * @Fields requestOperateDelegate : 响应联网操作的接口
	 */
	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {
		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag, Object response) {
			// Packs the result code as what, the tag as arg1 and the payload as obj, the layout
			// mHandler reads; sending through mHandler runs the handling on the thread that
			// created it, the main thread.
			Message msg = mHandler.obtainMessage(resultCode, tag, 0, response);

			mHandler.sendMessage(msg);

		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode, int tag) {

		}

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_myinfo);

		// 实例化适配器
		mListViewAdapter = new ListViewAdapter<List_MsgEntity>(mDataSource, mContext);
		// ShowData later builds a new adapter without this listener, which is why delete sets it
		// again.
		mListViewAdapter.setListViewAdapterInterface(listViewAdapterInterface);

		// The list gets an adapter only when ShowData runs from mHandler, so until the server
		// replies or fails, only the empty view shows.
		myListView = (ListView) findViewById(R.id.gardalin_info_lv);

		// 自定义空页面
		CustomEmptyView emptyView = new CustomEmptyView(this);
		// 设置空视图的参数
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts hidden; the ListView shows it by itself whenever its adapter is empty.
		emptyView.setVisibility(View.GONE);
		// 将空视图加入到根视图中
		((ViewGroup) myListView.getParent()).addView(emptyView);
		// 为list view 设置emptyView
		myListView.setEmptyView(emptyView);
		infoLayout = (LinearLayout) findViewById(R.id.gardalin_info_lyout);
		// 首先绑定本地数据,并取得最大值
		String maxId = bindLocalData();
		// 开启线程获取数据
		loadData(obtainMsgListTAG, maxId);
		// * 为点击条目添加监听事件
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获得外部链接网址
				String url = mDataSource.get(position).getUrl();
				// A url of "0" means the message has no outside link, so the local detail page
				// opens with the message id and type "wdxx"; any other value is handed to the page
				// that loads the url.
				if ("0".equals(url)) {
					Intent i = new Intent(MyInfoActivity.this, MyinfoDetailActivity.class);
					// 传递的是资讯的ID,标识全局
					i.putExtra("id", mDataSource.get(position).getMsgId());
					i.putExtra("type", "wdxx");
					MyInfoActivity.this.startActivity(i);
				} else {
			
					// 加载外部webView
					Intent i = new Intent(MyInfoActivity.this, MyinfoDetailsActivity.class);
					i.putExtra("url", url);
					MyInfoActivity.this.startActivity(i);

				}
				// 更新消息状态
				String rid = mDataSource.get(position).getMsgId();
				// The tapped entity is read again from the store by id so that the read flag is
				// written to the stored row.
				List_MsgEntity item = Dao.findById(rid, List_MsgEntity.class);
				item.setIsRead(1);
				Dao.update(item);
			}
		});
	}

	/**
	 * @Title: delete
	 * @Description: TODO(该函数为点击删除时判断处理) 这里在点击删除按钮的时候，再添加监听事件
	 * @return void 返回类型
	 */
	public void delete(View view) {
		// Enters selection mode: the flag goes to the adapter and the bottom bar is shown.
		visflag = true;
		mListViewAdapter.setVisflag(true);
		infoLayout.setVisibility(View.VISIBLE);
		// Forces every row to be redrawn so the checkboxes appear.
		mListViewAdapter.notifyDataSetInvalidated();
		mListViewAdapter.setListViewAdapterInterface(listViewAdapterInterface);

	}

	/**
	 * @Title: cancle
	 * @Description: TODO(该函数为取消按钮功能查看)
	 * @return void 返回类型
	 */
	public void cancle(View view) {
		visflag = false;
		// Leaving selection mode drops all choices, so a later delete starts with nothing
		// selected.
		mSelectDataSource.clear();
		infoLayout.setVisibility(View.GONE);
		mListViewAdapter.setVisflag(visflag);
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * @Title: godel
	 * @Description: TODO(该方法为点击删除按钮)是否删除已选中的消息
	 * @return void 返回类型
	 */
	public void godel(View view) {
		// Deletion waits for confirmation in the dialog built by Showsuccess.
		Showsuccess();
	}

	/**
	 * @Title: Showsuccess
	 * @Description: TODO(该方法为点击删除按钮的消息框处理)
	 * @return void 返回类型
	 */
	protected void Showsuccess() {
		// 自定义的样式
		final Dialog dialog = new Dialog(MyInfoActivity.this, R.style.MyDialog);
		dialog.setContentView(R.layout.gardalin_info_mydialog);
		dialog.show();// 显示对话框
		Button btcancle = (Button) dialog.findViewById(R.id.dialog_button_cancel);// 返回，再次编辑
		btcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		Button btok = (Button) dialog.findViewById(R.id.dialog_button_ok);// 确认删除
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the OK button does nothing and the dialog stays open.
				if (mSelectDataSource.size() > 0) {
					List_MsgEntity item;
					// The loop removes entries from mDataSource, not from the list being iterated,
					// so the iterator stays valid.
					for (Iterator<List_MsgEntity> it = mSelectDataSource.iterator(); it.hasNext();) {

						item = it.next();
						// 获得id，通过id返回本地数据库，获得data对象再比较，删除元素
						String rid = item.getMsgId();
						// 内存中删除
						mDataSource.remove(item);
						// The stored row is looked up by id and deleted from the store, and a
						// delete request with the same id follows.
						List_MsgEntity temp = Dao.findById(rid, List_MsgEntity.class);
						// 本地数据库中删除
						Dao.delete(temp);
						// 网络上删除 启线程删除网络上的数据
						loadData(obtainDelMsgTAG, rid);

					}
					// After every selected entry is handled, the page leaves selection mode and
					// refreshes the rows.
					mSelectDataSource.clear();
					visflag = false;
					infoLayout.setVisibility(View.GONE);
					mListViewAdapter.setVisflag(visflag);
					mListViewAdapter.notifyDataSetChanged();

					// 隐藏当前对话框
					dialog.dismiss();
				}

			}
		});

	}

	/**
	 * @Title: bindLocalData
	 * @Description: TODO(该函数为绑定本地数据)
	 * @return String 返回类型
	 */
	private String bindLocalData() {
		// Replaces mDataSource with a new list from the store; the list only changes on screen
		// once ShowData builds an adapter over it.
		mDataSource = (ArrayList<List_MsgEntity>) Dao.findAll(List_MsgEntity.class);
		ArrayList<List_MsgEntity> tempData = (ArrayList<List_MsgEntity>) Dao.findAll(List_MsgEntity.class);
		// maxId is the msgId of the first stored row, or "0" when the store returns null or
		// nothing, which is the value sent on a first launch.
		String maxId = "0";
		if (tempData != null && tempData.size() != 0) {
			maxId = tempData.get(0).getMsgId();
		}
		return maxId;
	}

	/**
	 * @Title: loadData
	 * @Description: TODO(该函数从服务器获取消息列表或删除消息)
	 * @return void 返回类型
	 */
	private void loadData(int type, String maxId) {
		// SaveState supplies the user id and token sent with both requests.
		SaveState ss = new SaveState(this);
		// The list tag selects obtainMsgList; any other type goes to delMsg, where the maxId
		// parameter carries the id of the message to delete.
		if (type == obtainMsgListTAG) {
			mNetWorkAdapter.obtainMsgList(obtainMsgListTAG, ss.getId(), ss.getToken(), maxId, requestOperateDelegate);
		} else {
			mNetWorkAdapter.delMsg(type, ss.getId(), ss.getToken(), maxId, requestOperateDelegate);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * @Title: ShowData
	 * @Description: TODO(数据源查询出来后，显示的函数)
	 * @return void 返回类型
	 */
	private void ShowData() {
		// A new adapter is built on every call over the current mDataSource, without the checkbox
		// listener, which delete sets again.
		mListViewAdapter = new ListViewAdapter<List_MsgEntity>(mDataSource, mContext);
		myListView.setAdapter(mListViewAdapter);

	}

	/**
	 * @Title: back
	 * @Description: TODO(返回上一页面)
	 * @return void 返回类型
	 */
	public void back(View view) {

		finish();

	}
}
