/*
 * Shows one message or work item in detail: its title, release time and HTML body, first as plain
 * styled text and then redrawn with images fetched from the network. initView reads the "id" and
 * "type" extras and loadData picks one of two requests. Replies pass through
 * requestOperateDelegate to baseUpdateHandler, and parseJson fills the views, stores the raw HTML
 * and starts childThread. childThread builds styled text whose ImageGetter downloads and sizes
 * each image, then hands the result to mHandler, which replaces the body text. The list hooks of
 * BindListActivity return fixed values.
 */
package com.gardalin.oral.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.List_MsgEntity;
import com.talrorex.common.DialogFactory;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MsgAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * @ClassName: MyinfoDetailActivity
 * @Description: TODO(该类是没有外部链接的页面)
 */
public class MyinfoDetailActivity extends BindListActivity {
	/**
	 * @Fields mId : 资讯标识ID
	 */
	private String mId;
	/**
	 * @Fields mOperateType : 当前操作类型
	 */
	private int mOperateType;

	private TextView mTitleTextView;
	private TextView mDtimeTextView;
	private TextView mContentTextView;
	private TextView mNavTitleTextView;

	private ImageView mBtnBack;// 返回按钮

	private String title;
	private String time;
	private String desc;
	/**
	 * Raw HTML body set by parseJson just before childThread starts, because the thread reads it
	 * as soon as it runs.
	 */
	private String mContentHtml;
	/**
	 * tag标识标注常量
	 */
	private static final int obtainMsgDetailTag = 2055;
	/**
	 * parseJson accepts both tags alike; they only decide which request loadData sends.
	 */
	private static final int obtainWorkDetailTag = 2056;

	/**
	 * @Fields mNetWorkAdapter : 数据资讯的获取
	 */
	private MsgAdapter mNetWorkAdapter = new MsgAdapter();
	/**
	 * @Fields mDialogFactory : 显示对话框
	 */
	private DialogFactory mDialogFactory = new DialogFactory();
	/**
	 * @Fields mContext : 上下文
	 */
	private Context mContext = this;

	/**
	 * @Fields mHandler : 显示加载图片后的内容
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0x101 is the what value childThread sets for its finished styled text.
			case 0x101:
				// Closes any dialog held by mDialogFactory before the plain body is replaced with
				// the version that carries images.
				mDialogFactory.dismissDialog();

				mContentTextView.setText((CharSequence) msg.obj);

				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public AbsListView getListView() {
		// This page has no list, so the base class gets none.
		return null;
	}

	/**
	 * @Description: TODO(该类专门处理标签事件)
	 */
	Thread childThread = new Thread(new Runnable() {

		// One Message is obtained when the Runnable is built; a Thread can be started only once,
		// so a second start throws IllegalThreadStateException and the message is sent at most
		// once.
		Message msg = Message.obtain();

		@Override
		public void run() {
			// Html.fromHtml calls this getter directly for each image tag, so every image download
			// happens on childThread and not on the main thread.
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// 创造一个代表图片的链接地址对象
					// 此地址从html文本中自动解析而来
					URL url;
					Drawable drawable = null;
					// A bad URL or a failed read is printed and the method returns null for that
					// image.
					try {
						url = new URL(source);
						InputStream in = url.openStream();
						drawable = Drawable.createFromStream(in, null);
						in.close();

						// 此处将解析出来的图片设置到指定的高宽
						if (drawable != null) {
							int screenWidth = Util.getScreenWidth(mContext);
							int boundsWidth;
							int boundsHeight;
							// With a 1080-pixel screen and a 540x300 image, width becomes 972 and
							// height 300*1080/540 = 600; a 1200x800 image keeps 1200 and 800.
							if (screenWidth > drawable.getIntrinsicWidth()) {
								// 当原始图片的宽度小于屏幕宽度时，按屏幕宽度获得新的宽高
								boundsWidth = (int) (screenWidth * 0.90);
								boundsHeight = drawable.getIntrinsicHeight() * screenWidth / drawable.getIntrinsicWidth();
							} else {
								// 原始图片不小于屏幕宽度，直接获得宽高
								boundsWidth = drawable.getIntrinsicWidth();
								boundsHeight = drawable.getIntrinsicHeight();
							}

							// The left edge is moved in by 5% of the screen width (54 on a 1080
							// screen) while the right edge stays at boundsWidth, so the drawn
							// width is boundsWidth minus that offset.
							drawable.setBounds((int) (screenWidth * 0.05), 0, boundsWidth, boundsHeight);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return drawable;
				}
			};
			// 加载图片以及考虑使用线程，这样如不加载则只显示原Html文本
			CharSequence content = Html.fromHtml(mContentHtml, imageGetter, null);
			msg.what = 0x101;
			msg.obj = content;
			// mHandler was created on the main thread, so setting the TextView happens there.
			mHandler.sendMessage(msg); // 发送消息
		}
	});

	/**
	 * @Fields requestOperateDelegate : 网络请求结果的委托
	 */
	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode, int tag) {
			// 更新响应的消息，得到响应的二进制字节流，是否成功，及额外的参数
			Message msg;
			// Same layout as the JSON path: result code as what, tag as arg1 and the stream as
			// obj.
			msg = baseUpdateHandler.obtainMessage(resultCode, tag, 0, responseData);
			baseUpdateHandler.sendMessage(msg);

		}

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag, Object response) {
			// 更新响应的消息，得到响应的JSON数据，是否成功，及额外的参数
			Message msg;
			// Result code goes in what, the tag in arg1 and totalCount in arg2.
			msg = baseUpdateHandler.obtainMessage(resultCode, tag, totalCount, response);
			baseUpdateHandler.sendMessage(msg);

		}

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_activity_infode);

		initView();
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

	private View.OnClickListener myOnClickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_nav_left:
				Util.removeActivity(MyinfoDetailActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int bindRefreshData() {
		// This page has no refresh or paging, so both list hooks report 0.
		return 0;
	}

	@Override
	protected int bindMoreData() {
		return 0;
	}

	@Override
	public void onDataBinded() {

	}

	/**
	 * @Title: initView
	 * @Description: TODO(初始化加载)
	 * @return void 返回类型
	 */
	private void initView() {
		// 头部导航设置
		mBtnBack = (ImageView) findViewById(R.id.activity_nav_left);
		mBtnBack.setOnClickListener(myOnClickListenter);
		mNavTitleTextView = (TextView) findViewById(R.id.activity_nav_title);
		// 设置页面的标题
		mNavTitleTextView.setText("我的消息");

		mTitleTextView = (TextView) findViewById(R.id.gardalin_nourl_title);
		mDtimeTextView = (TextView) findViewById(R.id.gardalin_nourl_date);
		mContentTextView = (TextView) findViewById(R.id.gardalin_nourl_con);

		// 获取上个页面传输过来的数据
		Intent intent = getIntent();
		// The id extra sent by the caller, used as the key of the detail request.
		mId = intent.getStringExtra("id");
		// 判断数据的类型是我的消息数据源，还是其他数据源
		if (intent.getStringExtra("type").equals("wdxx")) {
			loadData(obtainMsgDetailTag);
		} else {
			loadData(obtainWorkDetailTag);
		}

	}

	/**
	 * @Title: loadData
	 * @Description: TODO(该函数为取得数据)
	 * @return void 返回类型
	 */
	private void loadData(int type) {
		mOperateType = type;
		if (type == obtainMsgDetailTag) {
			mNetWorkAdapter.obtainMsgDetailList(type, mId, requestOperateDelegate);
		} else {
			mNetWorkAdapter.obtainWorkDetailList(type, mId, requestOperateDelegate);
		}
	}

	@Override
	public void parseJson(Object obj, int type) {
		// Replies with any other tag are ignored.
		if (type == obtainMsgDetailTag || type == obtainWorkDetailTag) {
			try {
				List_MsgEntity item = Util.jsonParseCollection(obj, List_MsgEntity.class);
				mTitleTextView.setText(item.getTitle());
				mDtimeTextView.setText(item.getReleaseTime());
				// The body is shown at once without images, so the text is readable while
				// childThread downloads them.
				mContentTextView.setText(Html.fromHtml(item.getTextContent()));
				// Must be stored before childThread starts, since run reads this field.
				mContentHtml = item.getTextContent();
				// 启线程，处理标签
				childThread.start();
			} catch (JSONException e) {
				e.printStackTrace();
				// Leaves the views unchanged and childThread unstarted when the payload cannot be
				// parsed.
				Util.displayTextToast("过程错误1001");
			}
		}
	}
}
