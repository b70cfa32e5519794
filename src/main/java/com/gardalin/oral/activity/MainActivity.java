/*
 * Runs the app's home screen: a drag-open side menu holding a three-row list, plus a dashboard
 * showing the interview countdown, a notice bell, a pending-task banner and the user's avatar.
 * onCreate sets up the update check and push registration, and registers a chat-message receiver
 * when the user has a class and group. Each onResume calls NewState, which asks AuthAdapter for
 * status; requestOperateDelegate passes replies into the inherited baseUpdateHandler, parseJson
 * writes the fields into SaveState, and initMain (from onDataBinded) repaints from them. Changing
 * the avatar runs a chain: gallery or camera, then crop, then upload, then lookstatue to fetch the
 * new avatar URL.
 */
package com.gardalin.oral.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalin.oral.GardalinApplication;
import com.gardalin.oral.R;
import com.gardalin.oral.dialog.ReLoginDialog;
import com.gardalin.oral.util.CircleImageView;
import com.gardalin.oral.util.HttpUtil;
import com.gardalin.oral.util.SaveState;
import com.gardalin.oral.view.DragLayout;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.AuthAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no part in list paging: bindRefreshData and bindMoreData return 0 and getListView returns
 * null, so the side-menu ListView is driven only by MyAdapter.
 */
public class MainActivity extends BindListActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DragLayout dl;
	private ListView lv;
	/**
	 * Request tags: the same values route replies both in requestOperateDelegate and in parseJson,
	 * so the two must stay distinct.
	 */
	private static int obtainNewStatusTag = 257;
	private static int commitMianshiTimeTag = 258;
	private TextView tv_hasday;
	private ImageView iv_class;
	private ImageView iv_test;
	private TextView tv_tixing;
	private TextView tv_renwu;
	private View iv_icon;
	private View bt_close;
	private ImageView iv_icon1;
	private LinearLayout layout;
	private DisplayImageOptions options;
	private CircleImageView iv_bottom;
	private TextView tv_usename;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	private long mExitTime = 0;/* 记录点击返回键的时间. */
	private NotificationManager notificationManager;
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/* 头像名称 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set only in the camera branch of onActivityResult; the crop branch deletes it after
	 * uploading.
	 */
	private File tempFile;
	private Bitmap bitmap;
	/**
	 * Shared stored state. It is created in onCreate before initView, which reads it at once, so
	 * that order must hold.
	 */
	private SaveState s;
	/**
	 * Date picked in GoDate's dialog, with the month stored 1-based.
	 */
	private int arrive_year;
	private int arrive_month;
	private int arrive_day;
	/**
	 * Stays null unless onCreate registered it; onDestroy checks for this before unregistering.
	 */
	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.addActivity(this);
		setContentView(R.layout.gardalin_activity_main);
		s = new SaveState(MainActivity.this);
		s.setEditame(s.getName());
		initDragLayout();
		/* 友盟更新 */
		if (s.isUpdata()) {
			// The update check runs only while the stored flag allows it; when the dialog reports
			// status 7 the flag is cleared, so later launches skip the check.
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
		/* 信鸽推送 */
		XGPushConfig.enableDebug(this, true);
		// Both callbacks are empty, so a failed registration goes unnoticed; the token is read and
		// saved just below without waiting for onSuccess.
		XGPushManager.registerPush(this, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object arg0, int arg1) {

			}

			@Override
			public void onFail(Object arg0, int arg1, String arg2) {

			}
		});
		XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
		build.setIcon(R.drawable.ic_notify);
		XGPushManager.setPushNotificationBuilder(MainActivity.this, 1, build);
		String token = XGPushConfig.getToken(this);
		s.setXinToken(token);
		// The chat receiver is registered only when clsid is positive and a group id is stored;
		// otherwise msgReceiver stays null. Priority 3 puts it ahead of receivers left at the
		// default priority of 0 for this ordered broadcast.
		if (s.getClsid() > 0 && !"".equals(s.getGroupid())) {
			msgReceiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(EMChatManager
					.getInstance().getNewMessageBroadcastAction());
			intentFilter.setPriority(3);
			registerReceiver(msgReceiver, intentFilter);
		}
		// One placeholder covers the loading, empty-URI and failure cases. Images are cached in
		// memory and on disk, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_touxiang_celan)
				.showImageForEmptyUri(R.drawable.ic_touxiang_celan)
				.showImageOnFail(R.drawable.ic_touxiang_celan)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(
						true)
				.build();
		// Needs s and options to be set already.
		initView();
	}

	private AuthAdapter mNetWorkAdapter = new AuthAdapter();

	@Override
	public void parseJson(Object obj, int tag) {
		if (tag == obtainNewStatusTag) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(obj.toString());
				SaveState state = new SaveState(MainActivity.this);
				float t = (float) jsonObject.getDouble("avgscore");
				state.setAvgscore(t);
				state.setChecked(jsonObject.getInt("checked"));
				state.setUnchecked(jsonObject.getInt("unchecked"));
				state.setUndomission(jsonObject.getInt("undomission"));
				state.setUnreadmsg(jsonObject.getInt("unreadmsg"));
				state.setClsid(jsonObject.getInt("clsid"));
				state.setEmpwd(jsonObject.getString("empwd"));
				state.setEmuser(jsonObject.getString("emuser"));
				state.setGroupid(jsonObject.getString("groupid"));
				state.setClsname(jsonObject.getString("clsname"));
				state.setAvatar(jsonObject.getString("avatar"));
				state.setContactid(jsonObject.getString("contactid"));
				state.setYycode(jsonObject.getString("yycode"));
				state.setLeave(jsonObject.getString("leave"));
				// lefttime is saved as a decimal string, e.g. 12 becomes "12", which updateDate
				// parses back with Integer.parseInt.
				state.setMianshiTime(jsonObject.getInt("lefttime") + "");
				state.setAboutUrl(jsonObject.getString("abouturl"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == commitMianshiTimeTag) {
			NewState();
		}
	}

	@Override
	public void onDataBinded() {
		initMain();
	}

	@Override
	protected int bindRefreshData() {
		return 0;
	}

	@Override
	protected int bindMoreData() {
		return 0;
	}

	@Override
	public AbsListView getListView() {
		return null;
	}

	/* 跳转到登录页 */
	public void GotoLogin(View view) {
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
	}

	/* 跳转到我的动态 */
	public void GotoMytext(View view) {
		if (!s.isSavestate()) {
			Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_LONG).show();

			Intent i = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(MainActivity.this, MyInfoActivity.class);
			startActivity(i);
			s.setXingeRead(false);
			iv_icon1.setImageResource(R.drawable.ic_gonggaon);
			s.setInfotaltime(System.currentTimeMillis());
		}
	}

	/* 时间选择器 */
	public void GoDate(View v) {
		if (!s.isSavestate()) {
			Toast.makeText(MainActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
		} else {
			View view = View.inflate(getApplicationContext(),
					R.layout.gardalin_date_pickerdialog, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.new_act_date_picker);
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			datePicker.init(year, month, day, null);

			nowday = year + "-" + month + "-" + day;
			/* 自定义dialog */
			final Dialog dialog = new Dialog(MainActivity.this,
					R.style.DayDialog);
			dialog.setContentView(R.layout.gardalin_setday_dialog);
			LinearLayout l = (LinearLayout) dialog
					.findViewById(R.id.dialog_lin_ok);
			// Puts the inflated picker inside the dialog's own container.
			l.addView(view);

			Button bt = (Button) dialog.findViewById(R.id.dialog_bt_ok);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					arrive_year = datePicker.getYear();
					// getMonth counts from 0, so 1 is added: a month index of 2 and day 5 give
					// "...-3-5", with no zero padding.
					arrive_month = datePicker.getMonth() + 1;
					arrive_day = datePicker.getDayOfMonth();
					String futureday = arrive_year + "-" + arrive_month + "-"
							+ arrive_day;
					SaveState state = new SaveState(MainActivity.this);
					String uid = state.getId();
					// 调用接口，提交面试时间
					mNetWorkAdapter.commitMianshiTime(commitMianshiTimeTag,
							uid, futureday, requestOperateDelegate);
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击返回键执行程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Util.displayTextToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				GardalinApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 更改时间 */
	private void updateDate(String day) {
		int a = Integer.parseInt(day);
		if (a >= 0) {
			tv_tixing.setText("距离面试还有");
			tv_hasday.setText(a + "天");
		} else {
			tv_tixing.setText("距离面试还有");
			tv_hasday.setText("0天");
		}
	}

	/* 拖动效果 */
	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
				// Picks a target from 0 to 29. The list has three rows, so any larger target stops
				// at the last row.
				lv.smoothScrollToPosition(new Random().nextInt(30));
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
				// The menu icon fades as the drawer opens: at 0.25 open its alpha is 0.75, and
				// fully open it is invisible.
				ViewHelper.setAlpha(iv_icon, 1 - percent);
			}
		});
	}

	/**
	 * Handles both request tags. For status, only kRequestError counts as failure; for the
	 * interview date, any nonzero code does. Failures show a toast and stop. Otherwise the reply
	 * goes into a Message (what = resultCode, arg1 = tag, obj = response) for the inherited
	 * handler.
	 */
	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {

		}

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount,
				int tag, Object response) {

			if (tag == obtainNewStatusTag) {
				if (resultCode == NameDef.kRequestError) {
					Util.displayTextToast("获取最新状态信息失败");
					return;
				}
			} else if (tag == commitMianshiTimeTag) {
				if (resultCode != 0) {
					Util.displayTextToast("设置面试时间失败");
					return;
				}
			}
			Message msg = baseUpdateHandler.obtainMessage(resultCode,
					tag, 0, response);
			baseUpdateHandler.sendMessage(msg);
		}

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode,
				int tag) {

		}
	};

	/**
	 * Binds the dashboard views and click handlers. initMain later resets the banner and icons
	 * from fresher state.
	 */
	private void initView() {
		iv_icon = findViewById(R.id.iv_icon);
		iv_icon1 = (ImageView) findViewById(R.id.iv_icon1);
		iv_bottom = (CircleImageView) findViewById(R.id.iv_bottom);
		tv_usename = (TextView) findViewById(R.id.gardalin_main_usename);
		iv_class = (ImageView) findViewById(R.id.gardalin_main_class);
		iv_test = (ImageView) findViewById(R.id.gardalin_main_test);
		tv_hasday = (TextView) findViewById(R.id.main_tv_lastday);
		tv_tixing = (TextView) findViewById(R.id.gardalin_main_tvtixing);
		layout = (LinearLayout) findViewById(R.id.gardalin_main_renwu);
		bt_close = findViewById(R.id.gardalin_main_close);
		tv_renwu = (TextView) findViewById(R.id.gardalin_main_tv);
		/* 一天只提示一次 */
		if (s.getUndomission() > 0) {
			// A dismissal time of 0 means the banner was never closed. Otherwise it reappears once
			// Util.localDay of now is at least 1 greater than that of the dismissal, e.g. closed
			// yesterday gives a difference of 1, so it shows again.
			if (s.getMissontaltime() == 0) {
				layout.setVisibility(View.VISIBLE);
			} else {
				long now = System.currentTimeMillis();
				int d1 = Util.localDay(now);
				int d2 = Util.localDay(s.getMissontaltime());
				if (d1 - d2 >= 1) {
					layout.setVisibility(View.VISIBLE);
				}
			}

		}
		bt_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				// Stamping the time hides the banner until the next local day, unless the push
				// task flag forces it back in initMain.
				s.setMissontaltime(System.currentTimeMillis());
			}
		});
		tv_renwu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the tasks also clears the push task flag and counts as dismissing the
				// banner for today.
				Intent i = new Intent(MainActivity.this, LeftTodayActivity.class);
				startActivity(i);
				s.setXingemisson(false);
				s.setMissontaltime(System.currentTimeMillis());
				layout.setVisibility(View.GONE);
			}
		});
		if (!"".equals(s.getName())) {
			tv_usename.setText(s.getName());
		}
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyAdapter());

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions follow MyAdapter's array order. Rows 0 and 1 need a login; row 2,
				// settings, does not.
				switch (position) {
				case 0:
					/* 已完成测评 */

					if (!s.isSavestate()) {
						Toast.makeText(MainActivity.this, "尚未登录，请点击头像进行登录",
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(MainActivity.this,
								LeftcompletedActivity.class);
						startActivity(i);
					}

					break;
				case 1:
					/* 我的任务 */

					if (!s.isSavestate()) {
						Toast.makeText(MainActivity.this, "尚未登录，请点击头像进行登录",
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(MainActivity.this,
								LeftTodayActivity.class);
						startActivity(i);
					}

					break;
				case 2:
					/* 设置 */
					Intent i = new Intent(MainActivity.this,
							LeftSettingActivity.class);
					startActivity(i);
					break;
				}

			}
		});
		iv_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dl.open();
			}
		});
		// For a logged-in user the dialog offers two sources: confirm opens the gallery and
		// confirm2 opens the camera.
		iv_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!s.isSavestate()) {
					Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_LONG)
							.show();
					Intent i = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(i);
				} else {

					ReLoginDialog reLoginDialog = new ReLoginDialog(
							MainActivity.this);
					reLoginDialog.setOnConfirmListener(new ReLoginDialog.OnConfirmListener() {

						@Override
						public void confirm() {
							Upgallery();
						}

						@Override
						public void confirm2() {
							Upcamera();
						}
					});

					reLoginDialog.showMyDialog();
				}

			}
		});
	}

	/**
	 * Fetches only when both uid and token are non-empty, so a logged-out user triggers no
	 * request. The local s hides the field of the same name.
	 */
	private void NewState() {
		SaveState s = new SaveState(MainActivity.this);
		String uid = s.getId();
		String token = s.getToken();
		if (!"".equals(uid) && !"".equals(token)) {
			mNetWorkAdapter.obtainNewStatus(obtainNewStatusTag, uid, token,
					requestOperateDelegate);
		}
	}

	public void Upgallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * If storage is not mounted, no output file is set, and the camera branch of onActivityResult
	 * shows a toast instead of cropping.
	 */
	public void Upcamera() {
		// 用户点击了从照相机获取
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户从图库中获取
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(MainActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				bitmap = data.getParcelableExtra("data");
				this.iv_bottom.setImageBitmap(bitmap);
				uploadtop();
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the cropped bitmap as a JPEG at quality 100 to a fixed path, then posts it with uid
	 * and token as a multipart upload. It returns early, with no request, if the write fails.
	 */
	public void uploadtop() {
		File f = new File("/mnt/sdcard/head.jpeg");
		try {
			FileOutputStream o = new FileOutputStream(f);
			// compress returns false when encoding fails; the stream is closed and the upload is
			// skipped.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, o)) {
				o.flush();
				o.close();
			} else {
				o.close();
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		File file = new File("/mnt/sdcard/head.jpeg");
		String url = "https://2015.service.example/api/?c=uploadavatar";
		params.put("uid", s.getId());
		params.put("token", s.getToken());
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					// A ret of 0 means success; the new avatar URL is then fetched, since this
					// reply is only used for its message.
					if (obj.getInt("ret") == 0) {
						Toast.makeText(MainActivity.this, obj.getString("msg"),
								Toast.LENGTH_LONG).show();
						lookstatue();
					} else {
						Toast.makeText(MainActivity.this, obj.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Toast.makeText(MainActivity.this, "网络连接失败，请检查您的网络是否正常！",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Fetches status again only to read the new avatar URL, which is stored and shown when ret is
	 * 0. Failures are ignored.
	 */
	private void lookstatue() {
		String url = "https://2015.service.example/api/?c=getstatus";
		RequestParams params = new RequestParams();
		params.put("uid", s.getId());
		params.put("token", s.getToken());
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);

					if (obj.getInt("ret") == 0) {
						s.setAvatar(obj.getString("avatar"));
						ImageLoader.getInstance().displayImage(s.getAvatar(),
								iv_bottom);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {

			}
		});
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a 1:1 crop scaled to 250x250. return-data makes the cropped bitmap come back in
		// the result Intent's "data" extra, which the PHOTO_REQUEST_CUT branch reads.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// True only when external storage is in the mounted state.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void GotoCla(View view) {
		// Needs an active network. Users with a class go to the schedule; others go to the web
		// page, and the class badge flag is cleared so initMain shows the normal icon.
		ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manger.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (s.getClsid() > 0) {
				Intent i = new Intent(this, NormalScheduleActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, ClassWebActivity.class);
				s.setClassUp(false);
				startActivity(i);
			}
		} else {
			Util.displayTextToast("请检查网络！");
		}

	}

	public void GotoTest(View view) {
		Intent i = new Intent(this, TestActivity.class);
		// Clears the test badge flag before opening the test screen.
		i.putExtra("CanRec", true);
		s.setTestup(false);
		startActivity(i);

	}

	private String nowday = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes status on every return to this screen, e.g. after logging in or setting a
		// date.
		NewState();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void shake() {
		Animation shakeAnimation = AnimationUtils.loadAnimation(
				MainActivity.this, R.anim.shake);
		// Plays the shake animation on the menu icon.
		iv_icon.startAnimation(shakeAnimation);
	}

	/**
	 * Side-menu rows come from two parallel arrays that must stay the same length, since getCount
	 * uses str's length to index img. getItem and getItemId return placeholders, so click handling
	 * relies on position alone.
	 */
	public class MyAdapter extends BaseAdapter {
		String[] str = { "已完成测评", "我的任务", "设置" };
		int[] img = { R.drawable.ic_yiwancheng_ce, R.drawable.ic_renwu,
				R.drawable.ic_celan_shezhi };

		@Override
		public int getCount() {
			return str.length;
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
			// Reuses recycled rows and their ViewHolder, inflating and looking up views only for
			// new rows.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MainActivity.this,
						R.layout.gardalin_main_list, null);
				vh.iv_img = (ImageView) convertView
						.findViewById(R.id.gardalin_celan_tubiao);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.gardalin_celan_wenzi);
				vh.tv_xian = (TextView) convertView
						.findViewById(R.id.gardalin_celan_xiantiao);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.iv_img.setImageResource(img[position]);
			vh.tv_title.setText(str[position]);
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_img;
			public TextView tv_title;
			public TextView tv_xian;
		}
	}

	// 初始化首页数据
	private void initMain() {
		SaveState saveState = new SaveState(MainActivity.this);

		// A stored lefttime shows the day count; without one, the row invites the user to set a
		// date.
		if (Util.isStringValid(saveState.getMianshiTime())) {
			updateDate(saveState.getMianshiTime());
			tv_tixing.setText("距离面试还有");
		} else {
			tv_tixing.setText("设置面试时间");
			tv_hasday.setText("请点这里");
		}
		if (!"".equals(s.getName())) {
			tv_usename.setText(s.getName());
		}
		// The bell turns "new" when there are unread messages and either it was never opened or a
		// local day has passed. If it was opened today, the bell keeps whatever image it already
		// has.
		if (s.getUnreadmsg() > 0 && s.isSavestate()) {
			if (s.getInfotaltime() == 0) {
				iv_icon1.setImageResource(R.drawable.ic_gonggaonew);
			} else {
				int d1 = Util.localDay(System.currentTimeMillis());
				int d2 = Util.localDay(s.getInfotaltime());
				if (d1 - d2 >= 1) {
					iv_icon1.setImageResource(R.drawable.ic_gonggaonew);
				}
			}
		} else {
			iv_icon1.setImageResource(R.drawable.ic_gonggaon);
		}
		// The banner follows the same daily rule as in initView, and is hidden when there are no
		// undone tasks or the user is logged out.
		if (s.getUndomission() > 0 && s.isSavestate()) {
			if (s.getMissontaltime() == 0) {
				layout.setVisibility(View.VISIBLE);
			} else {
				int d1 = Util.localDay(System.currentTimeMillis());
				int d2 = Util.localDay(s.getMissontaltime());
				if (d1 - d2 >= 1) {
					layout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			layout.setVisibility(View.GONE);
		}
		if (!"".equals(s.getAvatar()) && s.isSavestate()) {
			imageLoader.displayImage(s.getAvatar(), iv_bottom);
		} else {
			iv_bottom.setImageResource(R.drawable.ic_touxiang_cls);
		}

		// These push-flag checks come after the daily checks, so a push forces the new-notice bell
		// or the banner even if it was dismissed today.
		if (s.isXingeRead() && s.isSavestate()) {
			iv_icon1.setImageResource(R.drawable.ic_gonggaonew);
		}
		if (s.isXingemisson() && s.isSavestate()) {
			layout.setVisibility(View.VISIBLE);
		}
		// Class and test icons show their badge variant only for a logged-in user whose flag is
		// still set.
		if (s.isClassUp() && s.isSavestate()) {
			iv_class.setImageResource(R.drawable.ic_wodebanj_tz);
		} else {
			iv_class.setImageResource(R.drawable.ic_wodebanji_nor);
		}

		if (s.isTestup() && s.isSavestate()) {
			iv_test.setImageResource(R.drawable.ic_wodepingce_tz);
		} else {
			iv_test.setImageResource(R.drawable.ic_wodepingce_nor);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if onCreate registered the receiver.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

	// -----------新消息提示-------------
	private void Notity(EMMessage message) {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		String tickerText = "您有新的信息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.icon = R.drawable.ic_gonggao;
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		Intent in = new Intent(this, ChatActivity.class);
		in.putExtra("groupId", message.getTo());
		in.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.noty_layout);
		rv.setTextViewText(R.id.tv_rv, "你的好友" + message.getFrom() + "发来了一条消息!");
		notification.contentView = rv;
		notificationManager.notify(0, notification);
	}

	/* 新消息广播接收者 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (ChatActivity.activityInstance == null) {
				Notity(message);
				s.setReadinfo(true);
			} else {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (!message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername())) {
						Notity(message);
						s.setReadinfo(true);
					}
				} else {
					if (!from.equals(ChatActivity.activityInstance
							.getToChatUsername())) {
						Notity(message);
						s.setReadinfo(true);
					}
				}
			}
		}
	}
}
