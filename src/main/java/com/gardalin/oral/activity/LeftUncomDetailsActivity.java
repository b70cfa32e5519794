/*
 * Shows the detail screen for one question: it posts the qid from the launching Intent to a review
 * endpoint, then fills a two-row list, with the learner's material, question and answer in the
 * first row and reference points plus a teacher's comment in the second. Each row's play button
 * downloads its clip to one fixed file on external storage, plays it through SpeexPlayer and runs
 * a one-second countdown that rewrites that row's time label. The playback fields below always
 * describe the row whose button was tapped last, so starting one clip resets the other row. init
 * must run before NetWork because the response callback sets an adapter on lv.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.dialog.CustomProgressDialog;
import com.gardalin.oral.entity.DetailsEntity;
import com.gardalin.oral.entity.List_ElsesEntity;
import com.gardalin.oral.entity.List_OwerEntity;
import com.gardalin.oral.util.CircleBitmapDisplayer;
import com.gardalin.oral.util.HttpUtil;
import com.gardalin.oral.util.SaveState;
import com.galranex.recorder.SpeexPlayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftUncomDetailsActivity extends Activity {
	/**
	 * The learner's own answer entry, set only in the success callback; the adapter reads it, so
	 * the list must not be filled before the response arrives.
	 */
	private List_OwerEntity data;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView iv_play;// 声音播放
	private TextView tv_time;// 时间
	private List<List_ElsesEntity> datas;
	private String qid;
	private ListView lv;
	private String title;
	/**
	 * Countdown for the active clip; a new instance replaces it on every start or resume, and the
	 * old one is cancelled first where the code switches rows.
	 */
	private MyCountsuncom c;
	/**
	 * Full length in seconds of the active clip, used to start the countdown and to restore the
	 * label when playback ends or moves to the other row.
	 */
	private long antime;
	/**
	 * Seconds left at the latest tick; resuming after a pause restarts the countdown from this
	 * value rather than from antime.
	 */
	private long notime;
	private CustomProgressDialog progressDialog = null;
	private SaveState s;
	private SpeexPlayer splayer = null;
	private int btflag = 0;// 按钮状态：0为播放中，1为已暂停
	/**
	 * View id of the button that owns the current playback; ButtonDo compares it with the tapped
	 * view to decide between switching clips and toggling pause.
	 */
	private int btid = 0;
	/**
	 * Loading indicator of the active row, shown while its clip downloads and hidden on success,
	 * failure or row switch.
	 */
	private View pro;
	private String teacher;
	private String teacherT;
	/**
	 * Audio address for the teacher's comment; the value "0" means there is none, and the adapter
	 * then leaves its play frame as the layout defines it.
	 */
	private String teacherV;
	private int teacherlen;
	private String question;
	private String yaodian;
	private TextView tvteacher;
	private TextView tvyaodian;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_left_detils_no);
		s = new SaveState(this);
		// Keeps the display awake while this screen is shown, so a clip and its countdown are not
		// cut off by the screen timing out.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent i = getIntent();
		qid = i.getStringExtra("qid");
		title = i.getStringExtra("title");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_touxiang_cls) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_touxiang_cls) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_touxiang_cls) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的缩放方式
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new CircleBitmapDisplayer())
				.build();
		// Order matters: lv is looked up here, and the request started next fills it from its
		// callback.
		init();
		NetWork();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		lv = (ListView) findViewById(R.id.gardalin_leftdetail_listview);
	}

	private void NetWork() {
		startProgressDialog();
		String url = "https://api.example/api/?c=review";
		SaveState ss = new SaveState(this);
		RequestParams params = new RequestParams();
		params.put("uid", ss.getId());
		params.put("token", ss.getToken());
		params.put("qid", qid);
		// On ret 0 the same body is parsed again with Gson into DetailsEntity and the fields the
		// adapter needs are copied out; any other ret shows the server's msg text instead.
		HttpUtil.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject obj = new JSONObject(arg2);
					Gson gson = new Gson();
					int ret = obj.getInt("ret");
					if (ret == 0) {
						System.out.println("+++++++++" + arg2);
						DetailsEntity entity = gson.fromJson(arg2,
								DetailsEntity.class);
						data = entity.getOwer();
						datas = entity.getElses();
						question = data.getQuestion();
						yaodian = entity.getRefans();
						teacherT = entity.getTotal();
						teacherV = entity.getTotalvoice();
						teacherlen = entity.getTotallen();
						ShowData();
					} else {
						Toast.makeText(LeftUncomDetailsActivity.this,
								obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LeftUncomDetailsActivity.this, "过程错误1001",
							Toast.LENGTH_SHORT).show();
				}
				// Reached after both the success and the error branch, so the dialog closes once
				// the JSON has been handled either way.
				stopProgressDialog();

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				stopProgressDialog();
				Toast.makeText(LeftUncomDetailsActivity.this,
						"网络异常，请检查网络是否连接：schedule", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Creates the dialog only when none is held; since stopProgressDialog drops the reference,
	 * every start after a stop builds a fresh dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(LeftUncomDetailsActivity.this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void ShowData() {
		lv.setAdapter(new MyAdapter());
	}

	/**
	 * Serves exactly two fixed rows and ignores convertView, inflating a new layout on every call,
	 * so each row's views and click listeners are rebuilt whenever the list asks for them.
	 */
	private class MyAdapter extends BaseAdapter {
		public class ViewHolder {
			public TextView tv_user;
			public TextView tv_id;
			public TextView tv_sc;
			public TextView tv_times;
			public ImageView iv_times;
			public TextView tv_timet;
			public ImageView iv_timet;
			public LinearLayout yincang;
			public TextView tv_tecans;
			public FrameLayout teaansV;
			public Button btower;
			public Button btteacher;
			public View huan_s;
			public View huan_t;
		}

		@Override
		public int getCount() {
			return 2;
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
			if (position == 0) {

				convertView = View.inflate(LeftUncomDetailsActivity.this,
						R.layout.gardalin_test_3, null);
				TextView tvtitle = (TextView) convertView
						.findViewById(R.id.gardalin_leftdetailun_tvtitle);
				TextView lab = (TextView) convertView
						.findViewById(R.id.gardalin_det_lables);
				TextView use = (TextView) convertView
						.findViewById(R.id.gardalin_leftdetailun_use);
				TextView id = (TextView) convertView
						.findViewById(R.id.gardalin_leftdetailun_id);
				Button btower = (Button) convertView
						.findViewById(R.id.gardalin_leftdetailun_btower);

				ImageView ivicon = (ImageView) convertView
						.findViewById(R.id.gardalin_weice_ivicon);
				TextView date = (TextView) convertView
						.findViewById(R.id.gardalin_uncomlist_date);

				// Labels are optional: the view may be absent from the layout and the entity may
				// carry no labels, and either case leaves the text untouched.
				if (lab != null && data.getLabels() != null)
					lab.setText(data.getLabels().toString());
				use.setText(data.getUname());
				id.setText(data.getUid() + "号");
				date.setText(Jiequriqi(data.getAddtime()));
				String content = "材料：" + question + "\n \n问题：" + title;
				tvtitle.setText(content);
				final View huans = convertView
						.findViewById(R.id.loading_process_dialog_proBar0);
				final ImageView playiv_s = (ImageView) convertView
						.findViewById(R.id.gardalin_leftunde_ivmes);
				final TextView playtv_s = (TextView) convertView
						.findViewById(R.id.gardalin_leftunde_tvmes);
				// Answer length in seconds, captured as final so the click listener can hand it to
				// ButtonDo as the countdown length.
				final int times = data.getAnslen();
				playtv_s.setText(GetTimetext(times));

				ImageLoader.getInstance().displayImage(s.getAvatar(), ivicon,
						options);

				final String owerurl = data.getAns();
				btower.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ButtonDo(v, owerurl, playiv_s, playtv_s, times, huans);
					}
				});
			} else if (position == 1) {
				convertView = View.inflate(LeftUncomDetailsActivity.this,
						R.layout.gardalin_test_4, null);
				TextView tvyaodian;
				TextView tvteacher;

				tvyaodian = (TextView) convertView
						.findViewById(R.id.gardalin_leftdetailun_tvyaodian);
				tvteacher = (TextView) convertView
						.findViewById(R.id.gardalin_leftdetailun_tvteacher);
				Button totalteacher = (Button) convertView
						.findViewById(R.id.gardalin_leftundetail_totalte);
				FrameLayout ff = (FrameLayout) convertView
						.findViewById(R.id.gardalin_leftundetail_totagone);
				final ImageView iv_total = (ImageView) convertView
						.findViewById(R.id.gardalin_leftun_ivtotal);
				final TextView tv_total = (TextView) convertView
						.findViewById(R.id.gardalin_leftun_tvtotal);
				final int time_total = teacherlen;
				final View huant = convertView
						.findViewById(R.id.loading_process_dialog_proar2);
				tv_total.setText(GetTimetext(time_total));
				// Shows the teacher audio frame only when an address exists; with "0" its
				// visibility stays as inflated.
				if (!teacherV.equalsIgnoreCase("0"))
					ff.setVisibility(View.VISIBLE);

				tvyaodian.setText(yaodian);

				// A teacher total of "0" means no comment, so the layout's own text is kept.
				if (!teacherT.equalsIgnoreCase("0"))
					tvteacher.setText(teacherT);

				totalteacher.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ButtonDo(v, teacherV, iv_total, tv_total, time_total,
								huant);
					}
				});

			}
			return convertView;

		}
	}

	/**
	 * Treats the string as Unix seconds and multiplies by 1000 for the millisecond Date
	 * constructor, then cuts the 19-character "yyyy-MM-dd HH:mm:ss" result to 16 characters,
	 * dropping the seconds; a non-numeric value throws NumberFormatException.
	 */
	private String Jiequriqi(String ss) {
		long d = Long.parseLong(ss);
		Date t = new Date(d * 1000);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String j = sf.format(t);
		j = j.substring(0, 16);
		return j;
	}

	/**
	 * Three cases: if nothing is playing, the tapped row's views are bound and its clip is
	 * downloaded; if another row's clip is playing, that row is reset first and the tapped row
	 * takes over; if the same button is tapped again, btflag toggles between pause and resume of
	 * both audio and countdown.
	 */
	private void ButtonDo(View v, String url, ImageView p, TextView t,
			int time, View progr) {
		boolean flag = isPlaying();
		if (flag) {
			if (btid != v.getId()) {// 不一样停止当前播放声音播放另个音
				initothers();
				iv_play = p;
				tv_time = t;
				antime = time;
				pro = progr;
				btid = v.getId();
				Dopaly(url);
			} else {
				if (btflag == 1) {// 如果已暂停，则继续播放录音和倒计时
					Stopplay(false);
					btflag = 0;
					iv_play.setImageResource(R.drawable.ic_zhanting_yuyin);
					// Resumes from the remaining seconds, e.g. a pause at 37 seconds left restarts
					// a 37000 ms timer.
					c = new MyCountsuncom(notime * 1000, 1000);
					c.start();
				} else {// 如果正在播放，则暂停录音和倒计时
					Stopplay(true);
					iv_play.setImageResource(R.drawable.ic_bofang_yuyin);

					if (c != null)
						c.cancel();
					btflag = 1;
				}
			}

		} else {
			iv_play = p;
			tv_time = t;
			antime = time;
			pro = progr;
			btid = v.getId();
			Dopaly(url);
		}
	}

	/**
	 * Starts the countdown from the full clip length, e.g. antime 75 gives a 75000 ms timer
	 * ticking every 1000 ms; it does nothing until a row has been bound.
	 */
	private void startPlay() {
		if (iv_play != null && tv_time != null) {
			iv_play.setImageResource(R.drawable.ic_zhanting_yuyin);
			c = new MyCountsuncom(antime * 1000, 1000);
			c.start();
		}
	}

	public void Stopplay(boolean flag) {
		if (splayer != null) {
			splayer.zanting(flag);
		}
	}

	public boolean isPlaying() {
		if (splayer != null) {
			return splayer.isPlaying();
		}
		return false;
	}

	public void onlistenstop() {
		if (splayer != null) {
			splayer.stopplay();
		}
	}

	/**
	 * Returns the previously active row to its idle look: play icon, full length on the label,
	 * loading indicator hidden and countdown stopped.
	 */
	private void initothers() {
		if (tv_time != null && iv_play != null) {
			iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
			tv_time.setText(GetTimetext(antime));
		}
		if (pro != null)
			pro.setVisibility(View.GONE);
		if (c != null)
			c.cancel();
	}

	class MyCountsuncom extends CountDownTimer {

		public MyCountsuncom(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 74999 ms left is stored and shown as 74 seconds.
			notime = millisUntilFinished / 1000;
			tv_time.setText(GetTimetext(notime));
		}

		@Override
		public void onFinish() {
			// Only restores the idle look when a length is known; with antime 0 the label keeps
			// its last tick.
			if (antime != 0) {
				tv_time.setText(GetTimetext(antime));
				iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
			}

		}

	}

	public void back(View view) {
		finish();
	}

	/**
	 * A class id of 0 opens ClassWebActivity and a positive one opens NormalScheduleActivity; a
	 * negative id does nothing.
	 */
	public void Gotocls(View view) {
		if (s.getClsid() == 0) {
			Intent i = new Intent(this, ClassWebActivity.class);
			startActivity(i);
		} else if (s.getClsid() > 0) {
			Intent i = new Intent(this, NormalScheduleActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Splits seconds into zero-padded minutes and seconds, e.g. 75 gives m=1, s=15 and "01'15''";
	 * minutes are not capped, so 6000 gives "100'00''".
	 */
	private String GetTimetext(long i) {
		String text;
		int m = (int) (i / 60);
		System.out.println(m);
		int s = (int) (i % 60);
		System.out.println(s);
		String min;
		if (m < 10)
			min = "0" + m;
		else
			min = "" + m;
		String sec;
		if (s < 10)
			sec = "0" + s;
		else
			sec = "" + s;
		text = min + "'" + sec + "''";
		return text;
	}

	/**
	 * Resets btflag to playing, stops any current player and deletes the previous file so an old
	 * clip cannot be replayed if this download fails.
	 */
	private void Dopaly(String recurl) {// 播放声音
		if (pro != null)
			pro.setVisibility(View.VISIBLE);
		btflag = 0;
		if (splayer != null) {
			onlistenstop();
		}

		final File file1 = new File("/mnt/sdcard/gardalin/test.ogg");
		if (file1.exists()) {
			file1.delete();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(recurl, new FileAsyncHttpResponseHandler(
				LeftUncomDetailsActivity.this) {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					File arg3) {
				if (pro != null)
					pro.setVisibility(View.GONE);
				Toast.makeText(LeftUncomDetailsActivity.this, "您还未提交答案或者网络出现异常！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, File arg2) {
				// The downloaded temp file is copied in 1 MiB chunks into the one fixed path that
				// startplay reads, after making sure its folder exists.
				File file = new File("/mnt/sdcard/gardalin");
				if (!file.exists()) {
					file.mkdirs();
				}
				InputStream input;
				try {
					input = new FileInputStream(arg2);

					OutputStream out = new FileOutputStream(
							"/mnt/sdcard/gardalin/test.ogg");

					byte[] data = new byte[1024 * 1024];
					int len = 0;
					while ((len = input.read(data)) != -1) {
						out.write(data, 0, len);
					}
					input.close();
					out.close();

					if (pro != null)
						pro.setVisibility(View.GONE);
					// The player starts before the countdown so the label runs in step with the
					// audio; an exception in the copy skips both and shows a failure toast.
					startplay();
					startPlay();

				} catch (Exception e) {
					e.printStackTrace();
					if (pro != null)
						pro.setVisibility(View.GONE);
					Toast.makeText(LeftUncomDetailsActivity.this, "播放失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Builds a new SpeexPlayer on every call, replacing the held reference; the previous one is
	 * stopped earlier in Dopaly.
	 */
	private void startplay() {
		String fileName = "/mnt/sdcard/gardalin/test.ogg";
		splayer = new SpeexPlayer(fileName);
		splayer.startPlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops audio and countdown and closes any open dialog before the activity finishes, and
		// marks the state as playing so nothing is left paused.
		btflag = 0;
		if (splayer != null) {
			onlistenstop();
		}
		if (c != null)
			c.cancel();
		stopProgressDialog();
		// Leaving the screen always ends this activity, so playback, its countdown and the dialog
		// never outlive it.
		finish();
	}
}
