/*
 * Shows the logged-in user's course schedule as a list with a progress bar, and lets the user jump
 * into the class group chat. onCreate draws any course list the application already holds, then
 * asks MianshiAdapter for a fresh list. The answer reaches the UI thread through mHandler and
 * replaces mDataSource, and ShowData splits it into past and current courses, sets the bar and
 * rebinds the list. Gotochat opens the group chat at once, or first logs in to the chat service
 * through SecondLogin. onResume and the new-message receiver share the SaveState flags that drive
 * the message and homework badges.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardalin.oral.GardalinApplication;
import com.gardalin.oral.R;
import com.gardalin.oral.dialog.CustomProgressDialog;
import com.gardalin.oral.entity.List_DataEntity;
import com.gardalin.oral.util.CircleBitmapDisplayer;
import com.gardalin.oral.util.CircleView;
import com.gardalin.oral.util.HttpUtil;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MianshiAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.util.EMLog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通版课程表
 *
 */
public class NormalScheduleActivity extends Activity{

	private static final String TAG = "NormalScheduleActivity";
	/**
	 * Request type handed to loadData; the network delegate echoes it back as msg.arg1, which is
	 * how the handler recognises the course-list answer.
	 */
	private static final int obtainCourseListTAG = 1025;
	private CircleView circleTextviewnor, circleTextviewnor1;
	private ListView lvtnor;
	private ProgressBar progressbar;
	private TextView jindu,tv_cls,yy;
	/**
	 * Percentage (0 to 100) of courses dated before today, set by CheckGroup and shown by Jindu.
	 */
	private int percent;
	/**
	 * Backing list for MyAdapternor; bindLocalData points it at the application's stored list, and
	 * ShowData writes it back there.
	 */
	private ArrayList<List_DataEntity> mDataSource = new ArrayList<List_DataEntity>();
	/**
	 * Rebuilt by CheckGroup: data1 holds entries dated today or later, data2 entries dated before
	 * today.
	 */
	private List<List_DataEntity> data1,data2;
	private String key;//键
	private ImageView hasinfo, ivicon;
	private View layout;
	private NewMessageBroadcastReceiver msgReceiver;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext = this;
	/**
	 * Session store opened in onCreate; it supplies ids, tokens, chat credentials and the badge
	 * flags read in onResume and by the receiver.
	 */
	private SaveState s;
	private PersonShare ss;
	private String username,password,groupId;
	

	private MianshiAdapter mNetWorkAdapter = new MianshiAdapter();
	/**
	 * Created as a field of the activity, so it is bound to the main thread and handleMessage may
	 * touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The delegate passes the tag as arg1, so the switch keys on that value. Only
			// obtainCourseListTAG, the type onCreate hands to loadData, is handled; any other value
			// is dropped.
			switch (msg.arg1) {
			case obtainCourseListTAG:
				// On failure the delegate puts kRequestError in what; otherwise obj carries the
				// JSONArray of courses.
				if (msg.what == NameDef.kRequestError) {
					Util.displayTextToast("网络未连接");
				} else {
					JSONArray jsonarray = (JSONArray) msg.obj;
					List<List_DataEntity> list = new ArrayList<List_DataEntity>();
					try {
						list = Util.jsonParseCollection(jsonarray, List_DataEntity.class);
					} catch (JSONException e) {
						e.printStackTrace();
						Util.displayTextToast("过程错误1001");
					}
					// An empty or unparsable answer leaves mDataSource as it was, so cached rows
					// stay on screen.
					if (list.size() > 0) {
						// Because mDataSource is emptied first, the addAll into list adds nothing,
						// and after these four steps mDataSource holds exactly the newly parsed
						// entries.
						mDataSource.removeAll(mDataSource);
						list.addAll(mDataSource);
						mDataSource.removeAll(mDataSource);
						mDataSource.addAll(list);
						ShowData();
					}
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_schedule_normal);
		lvtnor = (ListView) findViewById(R.id.gardalin_sch_lvtinor);
		ivicon = (ImageView) findViewById(R.id.profile_image_clsnor);
		msgReceiver = new NewMessageBroadcastReceiver();
		//创建注册消息接收广播
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 lets this receiver see the ordered broadcast before lower-priority receivers,
		// so its abortBroadcast calls can stop them from getting it.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		hasinfo = (ImageView) findViewById(R.id.gardalin_schedulenor_infoimchage);
		s = new SaveState(this);
		ss = new PersonShare(this,s.getId());
		circleTextviewnor = (CircleView) findViewById(R.id.circleTextviewnor);
		circleTextviewnor.setBackgroundColor(Color.parseColor("#feba04"));
		circleTextviewnor1 = (CircleView) findViewById(R.id.circleTextviewnor1);
		circleTextviewnor1.setBackgroundColor(Color.RED);
		progressbar = (ProgressBar) findViewById(R.id.gardalin_sch_progressBarnor1);
		jindu = (TextView)findViewById(R.id.gardalin_sch_textnor);
		tv_cls = (TextView)findViewById(R.id.gardalin_normalshe_classtv);
		yy = (TextView)findViewById(R.id.gardalin_normalshe_yytv);
		layout = (View) findViewById(R.id.frameLayout_nor);
		// Per-user file name, e.g. user id 42 gives schedule_42.txt.
		key = "schedule_" + s.getId() + ".txt";//以登陆的uid为key
		/** 绑定本地数据**/
		bindLocalData();
		loadData(obtainCourseListTAG);//进去就获取数据
		init();
		Log.i(TAG, "onCreate");
		circleTextviewnor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NormalScheduleActivity.this, LeftTodayActivity.class);
				startActivity(i);
				// The tap time is stored so onResume keeps the homework badge hidden until a later
				// local day.
				s.setMissontaltime(System.currentTimeMillis());
				layout.setVisibility(View.INVISIBLE);
			}
		});
		// The placeholder avatar is used while loading, for an empty URI and on failure; images
		// are cached in memory and on disk and drawn as circles.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_touxiang_cls)
				.showImageForEmptyUri(R.drawable.ic_touxiang_cls)
				.showImageOnFail(R.drawable.ic_touxiang_cls)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new CircleBitmapDisplayer()).build();
		//判断有没有头像
		if(s.isSavestate()){
			ImageLoader.getInstance().displayImage(s.getAvatar(), ivicon, options);//显示头像
		}else{
			ivicon.setImageResource(R.drawable.ic_touxiang_cls);
		}
	}

	private void init(){
		Log.i(TAG, ""+s.getClsname());
		tv_cls.setText(s.getClsname());
		Log.i(TAG, ""+s.getYycode());
		yy.setText("直播课QQ群号   " + s.getYycode());
	}
	/** 进度**/
	private void Jindu() {
		// The loop runs in one pass on the UI thread, so the bar and label end on percent; with
		// percent 40 they show 40 and "40%".
		for (int i = 0; i <= percent; i++) {
			progressbar.setProgress(i);
			jindu.setText(i + "%");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
   /**获取数据*/
	private void loadData(int type)
	{
		// A fresh SaveState is read here so the id and token are current at request time.
		SaveState s = new SaveState(this);
		// The answer comes back through requestOperateDelegate with type as its tag.
		mNetWorkAdapter.obtainCourseList(type, s.getId(), s.getToken(), requestOperateDelegate);//获取课程表
		Log.i(TAG, "loadData");
	}

	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseProgressDelegate(int length, int totalLength) {

		}

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount,
				int tag, Object response) {

			// Maps resultCode to what, tag to arg1 and the response to obj, matching what
			// handleMessage reads.
			Message msg = mHandler.obtainMessage(resultCode, tag, 0, response);
			// task is finished, pass result to UI thread
			mHandler.sendMessage(msg);

			Log.i(TAG, "requestOperateDelegate");
		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData,
				int resultCode, int tag) {

		}

	};
	/**历史记录绑定数据，避免重复读取*/
	private void bindLocalData()
	{
		// Reuses a list kept by an earlier visit, so the screen can show data without waiting for
		// the network.
		mDataSource = GardalinApplication.getInstance().getmCourseList();//全局保存的课程表
		// With nothing cached the list stays empty until the network answer arrives.
		if (mDataSource == null|| mDataSource.size() == 0){

		} else {
			ShowData();
		}

	}
	/**更新界面，同时数据进行分组成已上完和正在上*/
	private void ShowData() {
		// Storing the list globally lets the next bindLocalData show it at once.
		GardalinApplication.getInstance().setmCourseList(mDataSource);//赋值给全局变量
		/**分成两组**/
		CheckGroup();
		Jindu();
		lvtnor .setAdapter(new MyAdapternor());
		// Positions count from the start of mDataSource. With 5 past and 3 current entries the
		// selection is 6; with no current entries and 10 past ones it is 8.
		if(data1.size()>0){
			lvtnor.setSelection(data2.size()+1);
		}else if(data2.size()>2){
			lvtnor.setSelection(data2.size()-2);
		}

	}
	/**
	 * 分组
	 **/
	private void CheckGroup() {
		// Today is formatted and parsed again to get local midnight, and each entry's date goes
		// through the same pattern, so comparisons are by calendar day only.
		Date date1 = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(date1);
		try {
			//今天
			Date date = sdf.parse(today);
			long date0 = date.getTime();
			data1 = new ArrayList<List_DataEntity>();
			data2 = new ArrayList<List_DataEntity>();
			for(int i=0;i<mDataSource.size();i++){
				String list0 = mDataSource.get(i).getDate();
				Date date2 = sdf.parse(list0);
				long date3 = date2.getTime();
				if(date3<date0){
					data2.add(mDataSource.get(i));
				}else{
					data1.add(mDataSource.get(i));
				}
			}
			//计算进度
			percent = (data2.size() * 100) / mDataSource.size();
		} catch (ParseException e) {
			// A date that fails to parse ends the split at that entry, and percent keeps its
			// previous value.
			e.printStackTrace();
		}
	}
	
	private String Jiequriqi(String date) {
		// Keeps the MM-dd part of a yyyy-MM-dd string; the input must be at least 10 characters
		// long.
		return date.substring(5, 10);
	}
	
	private String Jiequshijian(String n, String m) {
		// Keeps the first five characters of each time, so 08:30:00 and 09:15:00 become
		// 08:30-09:15.
		String s1 = n.substring(0, 5);
		String s2 = m.substring(0, 5);
		return s1 + "-" + s2;
	}
	/**比较时间点**/
	private int isNowday(String list) {
		// Returns 0 for today, -1 for a past date and 1 for a future one; a parse failure also
		// returns 0, so that row is styled like today.
		Date date1 = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(date1);
		try {
			//今天
			Date date = sdf.parse(today);
			long date0 = date.getTime();

			Date listdate = sdf.parse(list);
			long date1_ = listdate.getTime();

			if(date0 == date1_){
				return 0;//今天
			}else if(date0 > date1_){
				return  -1;//已结束
			}
			return 1;//等直播的

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Reads rows straight from mDataSource; getItem and getItemId are not used for lookups.
	 */
	public class MyAdapternor extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
			// findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View
						.inflate(NormalScheduleActivity.this, R.layout.gardalin_time_list, null);
				vh.tv_teacher = (TextView) convertView.findViewById(R.id.item_teacher);
				vh.tv_date = (TextView) convertView.findViewById(R.id.gardalin_list_tvdate);
				vh.tv_mianfei = (TextView) convertView
						.findViewById(R.id.gardalin_list_tvmianfei);
				vh.vv = (View) convertView.findViewById(R.id.gardalin_shcedule_lay);
				vh.log = (ImageView) convertView.findViewById(R.id.gardalin_list_ivlog);
				vh.which = (ImageView) convertView
						.findViewById(R.id.gardalin_timelist_which);
				vh.tv_date1 = (TextView) convertView.findViewById(R.id.gardalin_list_tvdate2);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			List_DataEntity ld = mDataSource.get(position);
			vh.tv_date.setText(Jiequriqi(ld.getDate()));
			vh.tv_teacher.setText(ld.getTch());
			vh.tv_mianfei.setText(ld.getName());
			vh.tv_date1.setText(Jiequshijian(ld.getBt(), ld.getEt()));

			if(position == mDataSource.size()-1){
				vh.tv_teacher.setText(ld.getTch()+"                                                   ");
			}

			// Only today's row uses the highlight colour; past and upcoming rows share the grey
			// text and differ only by their icon.
			switch (isNowday(ld.getDate())){
				case 1:
					//等直播的
					vh.which.setImageResource(R.drawable.ic_time_weiwan);
					vh.tv_date.setTextColor(Color.parseColor("#a3a3a3"));
					vh.tv_teacher.setTextColor(Color.parseColor("#a3a3a3"));
					vh.tv_mianfei.setTextColor(Color.parseColor("#a3a3a3"));
					vh.tv_date1.setTextColor(Color.parseColor("#a3a3a3"));
					break;
				case 0:
					//今天
					vh.which.setImageResource(R.drawable.ic_danqian);
					vh.tv_date.setTextColor(Color.parseColor("#ed5c58"));
					vh.tv_teacher.setTextColor(Color.parseColor("#ed5c58"));
					vh.tv_mianfei.setTextColor(Color.parseColor("#ed5c58"));
					vh.tv_date1.setTextColor(Color.parseColor("#ed5c58"));
					break;
				case -1:
					//已结束
					vh.which.setImageResource(R.drawable.ic_yiwancheng);
					vh.tv_date.setTextColor(Color.parseColor("#a3a3a3"));
					vh.tv_teacher.setTextColor(Color.parseColor("#a3a3a3"));
					vh.tv_mianfei.setTextColor(Color.parseColor("#a3a3a3"));
					vh.tv_date1.setTextColor(Color.parseColor("#a3a3a3"));
					break;
			}

			return convertView;
		}

		public class ViewHolder {

			public TextView tv_date, tv_teacher, tv_mianfei,tv_date1;
			public View vv;
			public ImageView log, which;

		}
	}

	public void back(View view){
		finish();
	}
	/**
	 * Created on first use and set back to null on dismiss, so each startProgressDialog after a
	 * stop builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	/** 进度条***/
	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Set before the chat login; both login callbacks return early while it is false.
	 */
	private boolean progressShow = false;

   /**聊天**/
	public void Gotochat(View view){
		// Credentials are copied into fields because SecondLogin and its callbacks read the
		// fields.
		username = s.getEmuser();
		password = s.getEmpwd();
		groupId = s.getGroupid();
		// isSeclog tells whether the chat session is already logged in; otherwise the login runs
		// first and opens the chat itself.
		if(s.isSeclog()){
			Intent intent = new Intent(NormalScheduleActivity.this, ChatActivity.class);
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId",groupId);
			startActivityForResult(intent, 0);
		}else {//二次登陆
			SecondLogin();
		}
		// The unread flag is cleared in both branches, so onResume shows the plain chat icon
		// afterwards.
		s.setReadinfo(false);
	}

	private void SecondLogin(){
		// Both the chat user name and password must be valid strings before a login is tried.
		if(!Util.isStringValid(username) || !Util.isStringValid(password)){
			Util.displayTextToast("所需要的用户名和密码不存在");
		}else{
			progressShow = true;
			startProgressDialog();
			EMChatManager.getInstance().login(username,password,new EMCallBack() {

				@Override
				public void onSuccess() {
					if (!progressShow) {
						return;
					}
                    /*进行获取群和会话列表*/
					// 保存当前用户名和密码
					GardalinApplication.getInstance().setUserName(username);
					GardalinApplication.getInstance().setPassword(password);
					try {
						//加载群和会话列表
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// 获取好友列表
						List<String> usernames = EMContactManager.getInstance()
								.getContactUserNames();
						EMLog.d("roster", "contacts size: " + usernames.size());
						// Keyed by user name, plus two fixed entries, item_new_friends and
						// item_groups, which are saved to memory and to the database together with
						// the contacts.
						Map<String, User> userlist = new HashMap<String, User>();
						for (String username : usernames) {
							User user = new User();
							user.setUsername(username);
							userlist.put(username, user);
						}
						// 添加user"申请与通知"
						User newFriends = new User();
						newFriends.setUsername("item_new_friends");
						newFriends.setNick("申请与通知");
						newFriends.setHeader("");
						userlist.put("item_new_friends", newFriends);
						// 添加"群聊"
						User groupUser = new User();
						groupUser.setUsername("item_groups");
						groupUser.setNick("群聊");
						groupUser.setHeader("");
						userlist.put("item_groups", groupUser);

						// 存入内存
						GardalinApplication.getInstance().setContactList(userlist);
						// 存入db
						UserDao dao = new UserDao(NormalScheduleActivity.this);
						List<User> users = new ArrayList<User>(userlist.values());
						dao.saveContactList(users);
						// 获取群聊列表
						EMGroupManager.getInstance().getGroupsFromServer();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// 更新当前用户的nickname
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							GardalinApplication.currentUserNick);
					if (!updatenick) {
						EMLog.e("LoginActivity",
								"update current user nick fail");
					}
					// The dialog is dismissed only while this activity is not finishing.
					if (!isFinishing())
						stopProgressDialog();

					Intent intent = new Intent(NormalScheduleActivity.this, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId",groupId);
					startActivityForResult(intent, 0);
					// The schedule screen closes once the group chat has been started.
					finish();
				}
				@Override
				public void onProgress(int progress, String status) {}
				@Override
				public void onError(int code, final String message) {
					if (!progressShow) {
						return;
					}
					// The dialog and toast are posted to the UI thread, because this callback
					// comes from the chat library.
					runOnUiThread(new Runnable() {
						public void run() {
							stopProgressDialog();
							Util.displayTextToast ("connect chat server error...");
						}
					});
				}
			});
		}
	}

	private void Getstatue() {
		final SaveState state = new SaveState(this);
		String uid = state.getId();
		String token = state.getToken();

		// The status request is sent only when both uid and token are non-empty.
		if (!"".equals(uid)&&!"".equals(token)){
			String url = "https://api.example/api/?c=getstatus";
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("token", token);
			HttpUtil.post(url,params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0 , Header[] arg1 , String arg2) {
				try {
					JSONObject obj = new JSONObject(arg2);
					int ret = obj.getInt("ret");
					// ret 0 means the profile fields were returned; on any other value the stored
					// values stay, but the login below still runs with them.
					if (ret==0){
						float t = (float) obj.getDouble("avgscore");
						state.setAvgscore(t);
						state.setChecked(obj.getInt("checked"));
						state.setUnchecked(obj.getInt("unchecked"));
						state.setClsid(obj.getInt("clsid"));
						state.setUndomission(obj.getInt("undomission"));//作业
						state.setUnreadmsg(obj.getInt("unreadmsg"));
						state.setEmpwd(obj.getString("empwd"));
						state.setEmuser(obj.getString("emuser"));
						state.setGroupid(obj.getString("groupid"));
						state.setClsname(obj.getString("clsname"));
						state.setAvatar(obj.getString("avatar"));
					}

					/**二次登陆**/
					username = state.getEmuser();
					password = state.getEmpwd();
					groupId = state.getGroupid();
					SecondLogin();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				}

				@Override
				public void onFailure(int arg0 , Header[] arg1 , String arg2 , Throwable arg3) {
					Util.displayTextToast ("请检查您的网络 ");
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The flag is set by NewMessageBroadcastReceiver and cleared by Gotochat.
		if (s.isReadinfo()){
			hasinfo.setImageResource(R.drawable.ic_liaotianxin);
		}else {
			hasinfo.setImageResource(R.drawable.ic_liaotian);
		}

		//作业
		if (s.getUndomission()>0 && s.isSavestate()){
			// A stored time of 0 means the badge was never dismissed, so it shows right away.
			if (s.getMissontaltime()==0){
				layout.setVisibility(View.VISIBLE);
				circleTextviewnor1.setText(""+s.getUndomission());
			}else {
				long now = System.currentTimeMillis();
				// Day numbers count local days, so the badge returns after local midnight.
				int d1 = Util.localDay(now);
				int d2 = Util.localDay(s.getMissontaltime());
				int day = d1 - d2;
				// A badge dismissed at 23:50 gives day 1 after the next local midnight, so it
				// shows again.
				if (day>=1){
					layout.setVisibility(View.VISIBLE);
					circleTextviewnor1.setText(""+s.getUndomission());
				}
			}
		}else {
			layout.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
	}

	/**
	 * 新消息广播接收者
	 *
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			// The message is looked up by the msgid extra so its chat type and recipient can be
			// checked.
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// With no chat screen open, every new message sets the unread badge and stops the
			// broadcast. Otherwise a group message is compared by recipient and a single-chat
			// message by sender against the open chat, and only messages for another chat are
			// flagged and stopped.
			if (ChatActivity.activityInstance == null){
				//消息页面的提示信息
				abortBroadcast();
				s.setReadinfo(true);
				hasinfo.setImageResource(R.drawable.ic_liaotianxin);
			}else {
				//消息不是本页面的提示信息
				if(message.getChatType() == EMMessage.ChatType.GroupChat){
					//聊天页面1
					if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())){
						//当前聊天窗口的消息，不提示
					}else {//是别的聊天窗口的提示信息
						//显示
						abortBroadcast();
						s.setReadinfo(true);
						hasinfo.setImageResource(R.drawable.ic_liaotianxin);
					}
				}else {//聊天页面2
					if (from.equals(ChatActivity.activityInstance.getToChatUsername())){
						//当前聊天窗口的消息，不提示
					}else {//是别的聊天窗口的提示信息
						//显示
						abortBroadcast();
						s.setReadinfo(true);
						hasinfo.setImageResource(R.drawable.ic_liaotianxin);
					}
				}
			}

		}
	}
}
