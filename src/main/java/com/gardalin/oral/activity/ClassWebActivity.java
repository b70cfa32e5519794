/*
 * Lists classes and lets a logged-in user join one. List loads go through classListDelegate to the
 * inherited baseUpdateHandler, where parseJson appends entities to mDataSource and onDataBinded
 * attaches or refreshes the adapter. Tapping a row asks for confirmation, then sends a join
 * request whose replies go through requestOperateDelegate to mHandler instead, keyed by the
 * request tag in arg1. mOperateType holds the latest request type and decides whether onDataBinded
 * notifies the adapter.
 */
package com.gardalin.oral.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.dialog.CustomProgressDialog;
import com.gardalin.oral.entity.List_ClassEntity;
import com.gardalin.oral.model.ListViewAdapter;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.DialogFactory;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MianshiAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassWebActivity extends BindListActivity {
	private static final String TAG = "ClassWebActivity";
	private Context mContext = ClassWebActivity.this;
	private WebView webView;
	private MianshiAdapter mNetWorkAdapter = new MianshiAdapter();
	private ArrayList<List_ClassEntity> mDataSource = new ArrayList<List_ClassEntity>();
	private boolean isEnableMore;
	private DialogFactory mDialogFactory = new DialogFactory();
	private ListViewAdapter<List_ClassEntity> mListViewAdapter;
	private ListView myListView;
	private int mOperateType;
	private boolean progressShow;
	private ImageView wuwan;
	/**
	 * Request types also act as tags that come back in responses.
	 */
	private static final int obtainGetClassList=1797;
	private static final int obtainGetClassListApply=1798;
	/**
	 * Set from the tapped row before confirmJoin; read by the dialog title and the join request.
	 */
	private String classId;
	private String classname;
	private SaveState s;
	private PersonShare ss;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_classweb_activity);
		s=new SaveState(this);
		s.setEditame(s.getName());
		// Runs the update check only while the isUpdata flag is set; when the dialog listener
		// reports status 7 the flag is cleared, so later launches skip the check.
		if(s.isUpdata()){
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
	            @Override
	            public void onClick(int status) {
	                if (7 == status) {
	                	s.setUpdata(false);
	                }
	            }
	        });
		}
		myListView = (ListView)findViewById(R.id.class_web_listview);
		myListView.setOnItemClickListener(onItemClickListener);
		wuwan=(ImageView)findViewById(R.id.re_img);
		// Empties the list before the first load, so parseJson's addAll starts from nothing.
		mDataSource.removeAll(mDataSource);
		loadData(obtainGetClassList);
		
	}
   
	/**
	 * Sends the join request only when an active network is reported available. Otherwise it
	 * closes the progress dialog opened by confirmJoin, since no reply would arrive to close it.
	 */
	private void applyIfNetAvailable(){
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (null != info && info.isAvailable()) {
			loadData(obtainGetClassListApply);
		} else {
			stopProgressDialog();
			Util.displayTextToast("请检查网络！");
		}
	}
	/**
	 * Click handler taking a View; clears and reloads the class list through bindRefreshData.
	 */
	public void onwuwan(View view){
		bindRefreshData();		
		
	}
	/**
	 * The positive button opens the progress dialog before applyIfNetAvailable; the dialog is
	 * closed on a missing network or when mHandler gets the reply. Cancel only closes the alert.
	 */
	private void confirmJoin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定选择"+classname+"班级?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				startProgressDialog();
				applyIfNetAvailable();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}

		});
		builder.create().show();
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
	 * Reached through baseUpdateHandler after each parse. The adapter is built once over the
	 * shared mDataSource, so later loads only need notifyDataSetChanged; setOpt gets the operation
	 * type current at that first call.
	 */
	@Override
	public void onDataBinded() {
		mDialogFactory.dismissDialog();
		if (mListViewAdapter == null) {
			mListViewAdapter = new ListViewAdapter<List_ClassEntity>(
					mDataSource, mContext);
			mListViewAdapter.setOpt(mOperateType);
			myListView.setAdapter(mListViewAdapter);
		}
		if (mOperateType == obtainGetClassList) {
			mListViewAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Clears mDataSource before requesting, so the reply replaces the list instead of appending to
	 * it.
	 */
	@Override
	protected int bindRefreshData() {
		mDataSource.removeAll(mDataSource);
		loadData(obtainGetClassList);
		return 0;
	}

	/**
	 * Requests the list again only when isEnableMore is true; parseJson then appends the reply to
	 * mDataSource.
	 */
	@Override
	protected int bindMoreData() {
		// 临时加载更多数据
		if (isEnableMore) {
			loadData(obtainGetClassList);
		} else {
			Util.displayTextToast("没有更多数据加载了...");
		}

		return 0;
	}

	/**
	 * Records the type before the request so onDataBinded can check it. The local ss shadows the
	 * PersonShare field and supplies the user ID for a join.
	 */
	private void loadData(int type) {
		mOperateType = type;
		SaveState ss = new SaveState(mContext);
		if (type == obtainGetClassList) {
			mNetWorkAdapter.obtainGetClass(type, classListDelegate);
		} else if (type == obtainGetClassListApply){
			mNetWorkAdapter.obtainGetClassapplys(type, ss.getId(), classId,requestOperateDelegate);
			Log.i(TAG,"用户ID="+ss.getId()+"班级ID="+classId);
		}
	}

	/**
	 * Handles only non-JSONObject responses tagged as list loads: obj is cast to JSONArray and
	 * mapped to List_ClassEntity items. On a JSONException dataList stays empty, so nothing is
	 * added; other tags are ignored.
	 */
	@Override
	public void parseJson(Object obj, int tag) {
		Log.i(TAG, "parseJson");
		if (!(obj instanceof JSONObject)) {
			if (tag == obtainGetClassList) {
				JSONArray jsonarray = (JSONArray) obj;
				List<List_ClassEntity> dataList = new ArrayList<List_ClassEntity>();
				try {
					dataList = Util
							.jsonParseCollection(jsonarray,
									List_ClassEntity.class);
					Log.i(TAG, "dataList" + dataList);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (dataList.size() > 0) {
					mDataSource.addAll(dataList);
				}

			}

		}
	}
	// 班级列表点击监听器
		private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断点击的是否加载更多项
				if(position<mDataSource.size() ){					
					if(!s.isSavestate()){
						Intent i1 = new Intent(ClassWebActivity.this,LoginActivity.class);
						ClassWebActivity.this.startActivity(i1);
					}
					else{
						classId=""+mDataSource.get(position).getClassId();
						classname=mDataSource.get(position).getClassname();
						confirmJoin();	
					}
					
		
				}
			}
	    };
	/**
	 * When logged in, signs into EMChatManager with the stored credentials behind a progress
	 * dialog. On success it loads conversations and opens a VIEW intent, with a toast if no
	 * activity handles it. Otherwise it asks the user to log in and opens LoginActivity.
	 */
	public void GotoShcedule(View view) {
		
		SaveState s=new SaveState(this);
		if (s.isSavestate()) {
			final String userid=s.getEmuser();
			final String userpwd=s.getEmpwd();
			startProgressDialog();
			EMChatManager.getInstance().login(userid, userpwd, new EMCallBack() {

				@Override
				public void onSuccess() {
					stopProgressDialog();
					EMChatManager.getInstance().loadAllConversations();
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ClassWebActivity.this, "请先安装QQ", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onProgress(int arg0, String arg1) {
					stopProgressDialog();

				}
				@Override
				public void onError(int arg0, String arg1) {
					stopProgressDialog();
					Toast.makeText(ClassWebActivity.this, arg1, Toast.LENGTH_LONG).show();
					System.out.println(arg1+userid);
				}
			});
		} else
		{
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
			Intent i3=new Intent(this,LoginActivity.class);
			startActivity(i3);
		}
	}

	/**
	 * Shows a custom dialog naming the class; its OK button opens NormalScheduleActivity, then
	 * dismisses the dialog.
	 */
	private void Showdialog(final String clsid) {
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.gardalin_test_clsdialog);
		dialog.show();
		final Button btok = (Button) dialog.findViewById(R.id.dialog_bt_ok);
		TextView text = (TextView) dialog.findViewById(R.id.dialog_tv_ok);
		text.setText("  成功加入“"+clsid+"”班！可享三次免费专家评测知道机会！");
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i2 = new Intent(ClassWebActivity.this,NormalScheduleActivity.class);
				startActivity(i2);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Back finishes the activity; false is returned for every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	
	  /**
	   * Join-request delegate: resultCode becomes what, tag becomes arg1 and the response becomes
	   * obj, so mHandler can switch on the tag.
	   */
	  private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {
	    	
	    	@Override
	        public void ZGWResponseJsonDelegate(int resultCode, int totalCount,
	                int tag, Object response) {
	           
	        	Message msg= mHandler.obtainMessage(resultCode,tag,0,response);
	            mHandler.sendMessage(msg);
	        }
	        
	        @Override
	        public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {
	        }
	        
	        @Override
	        public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode,
	                int tag){}
	    };
	    
	    private CustomProgressDialog progressDialog = null;
	    private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Switches on arg1, the request tag, not on what; only the join tag is handled,
				// and its result code is read from what.
				switch (msg.arg1) {	
				
                // 申请加入班级的结果
                case obtainGetClassListApply:
                	stopProgressDialog();
                	Log.i(TAG, "ret==" + msg.what);
        			// On result code 0 the reply text is parsed as JSON, its "msg" is toasted and
        			// the screen is replaced by MainActivity; a parse failure is only printed and
        			// the screen stays.
        			if (msg.what == 0) {
        				try {
        					JSONObject obj = new JSONObject(msg.obj.toString());
        					Util.displayTextToast(obj.getString("msg"));
        					Intent i1 = new Intent(ClassWebActivity.this,MainActivity.class);
    						ClassWebActivity.this.startActivity(i1);
    						ClassWebActivity.this.finish();
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        			else if (msg.what == NameDef.kRequestError) {
						Util.displayTextToast("请检查网络");
						Log.i(TAG, "ret==" + msg.what);

					} 
        			else {
        				Util.displayTextToast(msg.obj.toString());
        			}
             
                }
			}
		};
	    /**
	     * Creates the dialog lazily and reuses it until stopProgressDialog drops it.
	     */
	    private void startProgressDialog(){
	        if (progressDialog == null){
	            progressDialog = CustomProgressDialog.createDialog(this);
	            progressDialog.setMessage("正在加载中...");
	        }
	        progressDialog.show();
	    }
	    
	/**
	 * Clears the reference after dismissing, so stopping twice does nothing and the next start
	 * builds a new dialog.
	 */
	private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public void back(View view){
        finish();
    }
    /**
     * List-load delegate: resultCode becomes what, tag becomes arg1 and totalCount becomes arg2,
     * so baseUpdateHandler treats 0 as parse-then-bind and 1 as an error toast. Binary responses
     * are forwarded the same way, with the stream as obj.
     */
    private WXRequestAdapterInterface classListDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount,
				int tag, Object response) {

			Message msg = baseUpdateHandler.obtainMessage(resultCode, tag,
					totalCount, response);
			baseUpdateHandler.sendMessage(msg);
		}

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {
		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData,
				int resultCode, int tag) {

			Message msg = baseUpdateHandler.obtainMessage(resultCode, tag, 0, responseData);
			baseUpdateHandler.sendMessage(msg);
		}

	};
	/**
	 * Returning true after loading the URL into the same WebView keeps navigation inside it.
	 */
	private class HelloWebViewClient extends WebViewClient{  
		     
		    @Override    
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
	}

	/**
	 * Returning null means initNewsListView finds no XListView and installs no refresh or
	 * load-more listener.
	 */
	@Override
	public AbsListView getListView() {
		return null;
	}
}
