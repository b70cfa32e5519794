/*
 * Shows one question's detail in a single ListView: the user's own answer with the teacher's
 * evaluation, other users' answers, and a teacher summary, each with a voice clip that can be
 * played. onCreate requests the detail by qid through MianshiAdapter, and parseJson fills the
 * fields from the reply, saves the user's own entry to a private file and binds MyAdapter. A tap
 * on a play button goes through ButtonDo and mHandler to doPlay, which downloads the clip to a
 * local file. When the download reply comes back with its tag, parseJson starts SpeexPlayer or
 * MusicPlayer and a countdown that updates the row's time label. The selected button's id, icon,
 * label, progress view and btflag are shared across these steps, so one button at a time is the
 * selected one.
 */
package com.gardalin.oral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.DetailsEntity;
import com.gardalin.oral.entity.List_ElsesEntity;
import com.gardalin.oral.entity.List_OwerEntity;
import com.gardalin.oral.players.MusicPlayer;
import com.gardalin.oral.util.SaveState;
import com.gardalin.oral.widget.CircleImageView;
import com.talrorex.common.DialogFactory;
import com.talrorex.common.FinalBitmapUtil;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.DownloadAdapter;
import com.talrorex.network.adapter.MianshiAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.galranex.recorder.SpeexPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;

public class LeftComDetailsActivity extends BindListActivity {
	/**
	 * Each request carries one of these tags, and its reply carries it back. parseJson uses the
	 * tag to tell the detail JSON (0x200) from a finished clip download (0x201).
	 */
	private static int obtainTestDetailTAG = 0x200;
	private static int obtainDownloadTAG = 0x201;
	private String qid;
	private String title;
	private MianshiAdapter mNetWorkAdapter = new MianshiAdapter();
	private DialogFactory mDialogFactory = new DialogFactory();
	private SpeexPlayer splayer = null;
	private MusicPlayer mMusicPlayer = null;
	private List<List_ElsesEntity> datas;
	private String question;
	private ListView lv;
	private int voicelen;
	private String totalUrl;

	/**
	 * These are filled from the detail reply. In teacherV and teacherZongjie the string "0" means
	 * the footer has no teacher voice or no summary text.
	 */
	private String yaodian;
	private String teacherV;
	private String teacherZongjie;
	/**
	 * Set to 1 from the moment a clip is requested until it is paused, and 0 otherwise. When the
	 * selected button is tapped again, ButtonDo reads it to choose between pause and resume.
	 */
	private int btflag = 0;
	/**
	 * View id of the button whose clip is selected. A value of 0 means no button is selected, so
	 * the next tap on any button starts a new clip.
	 */
	private int btnSelectId = 0;
	private TextView tv_time;
	private ImageView iv_play;
	/**
	 * Whole seconds left on the countdown at its last tick. A resume restarts the countdown from
	 * this value.
	 */
	private long notime;
	/**
	 * True when the selected URL contains "ogg". ButtonDo then pauses and resumes through
	 * SpeexPlayer instead of MusicPlayer.
	 */
	private boolean mIsOggUrl;
	private String mFilePath;
	/**
	 * Length in seconds of the selected clip. It is where the countdown starts and what the time
	 * label is reset to.
	 */
	private long mAudioTime;
	private SaveState s;
	/**
	 * Name of the private file that parseJson writes the user's own entry to. It depends only on
	 * the saved user id, so every detail load overwrites the same file.
	 */
	private String key;
	private List_OwerEntity data;
	private MyCountscom c;
	/**
	 * Progress view of the selected button. It is shown while the clip downloads and hidden on
	 * success, on failure, or when another button is chosen.
	 */
	private View mLoadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_left_detitls);
		s = new SaveState(LeftComDetailsActivity.this);
		key = "xiangqing_" + s.getId() + ".txt";
		Intent i = getIntent();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		qid = i.getStringExtra("qid");
		title = i.getStringExtra("title");
		init();
		loadData(obtainTestDetailTAG);
		// The callback ignores every status report; the playback time shown on screen comes from
		// MyCountscom instead.
		mMusicPlayer = new MusicPlayer(new MusicPlayer.PlayerInterface() {

			@Override
			public void PlayerInterfaceDelegate(int status, int Postion, int Duration, String msg) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onPause drops the player, so returning to this screen builds a new one, this time with a
		// null callback.
		if (mMusicPlayer == null) {
			mMusicPlayer = new MusicPlayer(null);
		}
	}

	/**
	 * A clsid of 0 opens ClassWebActivity and a positive clsid opens NormalScheduleActivity. A
	 * negative value does nothing.
	 */
	public void Gotocls(View v) {

		if (s.getClsid() == 0) {
			Intent i = new Intent(LeftComDetailsActivity.this, ClassWebActivity.class);
			startActivity(i);
		} else if (s.getClsid() > 0) {
			Intent i = new Intent(LeftComDetailsActivity.this, NormalScheduleActivity.class);
			startActivity(i);
		}

	}

	/**
	 * Returns null; the list shown here is lv, which init finds and ShowData binds.
	 */
	@Override
	public AbsListView getListView() {
		return null;
	}


	private void init() {
		lv = (ListView) findViewById(R.id.gardalin_leftdetail_listviewok);
	}

	/**
	 * A tap on a button other than the selected one switches to that button's clip. A tap on the
	 * selected button toggles between pause and resume, freezing or restarting the countdown to
	 * match.
	 */
	private void ButtonDo(View view, String url, ImageView imageView, TextView time,
			int longtime, View progr) {
		if (btnSelectId != view.getId()) {
			// initothers must run before iv_play, tv_time and mAudioTime are replaced. It resets
			// the previous clip's icon and label through those same fields.
			initothers();
			mLoadView = progr;
			if (mLoadView != null) {
				mLoadView.setVisibility(View.VISIBLE);
			}
			iv_play = imageView;
			tv_time = time;
			mAudioTime = longtime;

			btnSelectId = view.getId();
			// Posting the URL to mHandler makes doPlay run on a later turn of the message loop,
			// after this click handler has returned.
			Message message = new Message();
			message.what = 0x100;
			message.obj = url;
			mHandler.sendMessage(message);
		} else {
			// Pausing cancels the countdown, so the label and notime keep the seconds left at the
			// last tick.
			if (btflag == 1) {
				if (mIsOggUrl) {
					Stopplay(true);
				} else {
					if (mMusicPlayer != null) {
						mMusicPlayer.pause();
					}
				}
				iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
				if (c != null)
					c.cancel();
				btflag = 0;
			} else {

				if (mIsOggUrl) {
					Stopplay(false);
				} else {
					if (mMusicPlayer != null) {
						mMusicPlayer.resumePlay();
					}
				}
				iv_play.setImageResource(R.drawable.ic_zhanting_yuyin);
				// A new timer counts down from notime. For example, a clip paused with 40 seconds
				// left restarts at 40000 ms and ticks every 1000 ms.
				c = new MyCountscom(notime * 1000, 1000);
				c.start();
				btflag = 1;

			}
		}

	}

	/**
	 * Runs once a download has finished. It starts the countdown from the clip's full length, and
	 * only when a row's icon and label have been stored.
	 */
	private void startPlay() {
		if (iv_play != null && tv_time != null) {
			iv_play.setImageResource(R.drawable.ic_zhanting_yuyin);
			c = new MyCountscom(mAudioTime * 1000, 1000);
			c.start();
		}
	}

	private void initothers() {
		if (tv_time != null && iv_play != null) {
			iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
			tv_time.setText(GetTimetext(mAudioTime));
		}
		if (mLoadView != null) {
			mLoadView.setVisibility(View.GONE);
		}
		if (c != null)
			c.cancel();
	}

	/**
	 * Formats seconds as two-digit minutes plus ' and two-digit seconds plus ''. For example, 75
	 * gives m=1 and s=15, so "01'15''", and 605 gives "10'05''". Minutes above 99 are printed with
	 * all their digits.
	 */
	private String GetTimetext(long i) {
		String text = "";
		int m = (int) (i / 60);
		System.out.println(m);
		int s = (int) (i % 60);
		System.out.println(s);
		if (m < 10) {
			text += "0" + m + "'";
		} else {
			text += m + "'";
		}
		if (s < 10) {
			text += "0" + s + "''";
		} else {
			text += s + "''";
		}
		return text;
	}

	class MyCountscom extends CountDownTimer {

		public MyCountscom(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When mAudioTime is 0, the label and icon are left as they are. Otherwise the clip has
			// ended, so the next tap on its button plays it again.
			if (mAudioTime != 0) {
				tv_time.setText(GetTimetext(mAudioTime));
				iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
				btnSelectId = 0;
			}
		}

		// 毫秒
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 74999 ms left shows as 74 seconds.
			notime = millisUntilFinished / 1000;
			tv_time.setText(GetTimetext(notime));
		}

	}

	/**
	 * Deletes any old local copy, then downloads the clip to a local path. For ogg URLs the path
	 * comes from getPublicOGGPath with no argument; for other URLs it is derived from the URL. The
	 * reply reaches ZGWResponseBinaryDelegate with obtainDownloadTAG.
	 */
	private void doPlay(String recurl) {
		if (recurl == null || recurl.trim().equals("")) {
			mLoadView.setVisibility(View.GONE);
			Util.displayTextToast("播放地址为空");
			return;
		}
		// btflag is set before the download finishes, so a tap on the same button during the
		// download takes the pause branch of ButtonDo.
		btflag = 1;
		if (recurl.contains("ogg")) {
			mIsOggUrl = true;
			if (splayer != null) {
				onlistenstop();
			}
			mFilePath = Util.getPublicOGGPath();

			File file = new File(mFilePath);
			if (file.exists()) {
				file.delete();
			}

			DownloadAdapter downloadAdapter = new DownloadAdapter();
			downloadAdapter.downloadFileReturnFilePath(obtainDownloadTAG, recurl, mFilePath,
					requestOperateDelegate);
		} else {
			mIsOggUrl = false;
			// This branch pauses MusicPlayer before downloading; the ogg branch only stops
			// SpeexPlayer.
			if (mMusicPlayer != null) {
				mMusicPlayer.pause();
			}
			if (splayer != null) {
				onlistenstop();
			}
			mFilePath = Util.getPublicWavPath(recurl);
			File file = new File(mFilePath);
			if (file.exists()) {
				file.delete();
			}
			DownloadAdapter downloadAdapter = new DownloadAdapter();
			downloadAdapter.downloadFileReturnFilePath(obtainDownloadTAG, recurl, mFilePath,
					requestOperateDelegate);
		}

	}

	/**
	 * Chooses the player by the local path, not by mIsOggUrl. A path containing "ogg" gets a new
	 * SpeexPlayer, and any other path goes to MusicPlayer, which is skipped if onPause has dropped
	 * it.
	 */
	private void startplay() {
		if (mFilePath.contains("ogg")) {
			splayer = new SpeexPlayer(mFilePath);
			splayer.startPlay();
		} else {
			if (mMusicPlayer != null) {
				mMusicPlayer.playLocalFile(mFilePath);
			}
		}

	}

	/**
	 * Shared callback for the detail request and for clip downloads. Failures are handled here by
	 * hiding the progress view or dialog and showing a toast. Successes go to baseUpdateHandler
	 * with the result code in what, the tag in arg1 and the payload in obj.
	 */
	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {

		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode, int tag) {
			if (resultCode != 0) {
				if (mLoadView != null) {
					mLoadView.setVisibility(View.GONE);
				}
				Util.displayTextToast("请检查您的网络");
			} else {
				Message msg = baseUpdateHandler.obtainMessage(resultCode, tag, 0, responseData);
				baseUpdateHandler.sendMessage(msg);
			}
		}

		@Override
		public void ZGWResponseProgressDelegate(int currentProgress, int totalProgress) {

		}

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag,
				Object response) {
			// kRequestError gets a fixed network message, while any other nonzero code shows the
			// response's own text.
			if (resultCode == NameDef.kRequestError) {
				mDialogFactory.dismissDialog();
				Util.displayTextToast("网络有问题，请检查网络是否连接");

			} else if (resultCode != 0) {
				mDialogFactory.dismissDialog();
				Util.displayTextToast(response.toString());

			} else {

				Message msg = baseUpdateHandler.obtainMessage(resultCode, tag, totalCount, response);
				baseUpdateHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Passes the flag to SpeexPlayer.zanting: ButtonDo passes true to pause and false to resume.
	 */
	public void Stopplay(boolean is) {
		if (splayer != null) {
			splayer.zanting(is);
		}
	}

	/**
	 * Returns false when no SpeexPlayer has been created yet.
	 */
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
	 * This handler is bound to the thread that builds the activity, so doPlay runs on that thread.
	 * Only what 0x100 is handled, and its obj is the clip URL.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0x100:
				doPlay(msg.obj.toString());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Binds a new adapter. A tap on any middle row toggles that row's hidden panel. The header at
	 * position 0 and the footer at datas.size()+1 ignore taps.
	 */
	private void ShowData() {
		MyAdapter da = new MyAdapter();
		lv.setAdapter(da);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == datas.size() + 1 || position == 0) {
				} else {
					LinearLayout l = (LinearLayout) view.findViewById(R.id.gardalin_leftde_yincang);
					if (l.getVisibility() == View.GONE) {
						l.setVisibility(View.VISIBLE);
					} else {
						l.setVisibility(View.GONE);
					}
					// After the panel expands or collapses, the list scrolls so the tapped row is
					// at the top.
					lv.setSelection(position);
				}

			}
		});
	}

	/**
	 * Lays out the rows in three kinds: the user's own answer at position 0, other users' answers
	 * at positions 1 through datas.size(), and the teacher summary last.
	 */
	private class MyAdapter extends BaseAdapter {

		public class ViewHolder {
			public ImageView ivs_else;
			public TextView tv_date;// 提交日期
			public Button tv_sc;// 老师评分
			public TextView tv_tecans;// 老师回答
			public TextView tv_times;// 正式回答时间
			public TextView tv_timet;
			public TextView tv_user;// user昵称
			public TextView tv_id;// user id
			public TextView tv_title;// 题目记录
			public ImageView iv_times;
			public ImageView iv_timet;
			public FrameLayout teaansV;
			public LinearLayout yincang;
			public Button btower;
			public Button btteacher;
			public View huan_s;
			public View huan_t;
		}

		@Override
		public int getCount() {
			// The two extra rows are the header and footer. For example, 3 other answers make 5
			// rows: 0, then 1–3, then 4.
			return datas.size() + 2;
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
			View view = convertView;

			// The header and footer are inflated anew on every call and never reuse convertView.
			if (position == 0) {
				view = View.inflate(LeftComDetailsActivity.this, R.layout.gardalin_test_1, null);
				TextView mytv_title = (TextView) view.findViewById(R.id.gardalin_comlist_title);
				TextView tvtitle = (TextView) view.findViewById(R.id.gardalin_leftdetail_tvtitle);
				TextView use = (TextView) view.findViewById(R.id.gardalin_leftdetail_use);// user
				TextView id = (TextView) view.findViewById(R.id.gardalin_leftdetail_id);// id
				Button allsc = (Button) view.findViewById(R.id.gardalin_leftdetail_allsc);
				CircleImageView ivs_ower = (CircleImageView) view
						.findViewById(R.id.gardalin_leftdetail_icons_ower);
				TextView date = (TextView) view.findViewById(R.id.gardalin_leftdetail_date);
				ImageView is = (ImageView) view.findViewById(R.id.gardalin_leftde_runorstopS);
				ImageView t = (ImageView) view.findViewById(R.id.gardalin_leftde_runorstopT);
				TextView tv_t = (TextView) view.findViewById(R.id.gardalin_leftde_palytimeT);// T
				TextView tv_s = (TextView) view.findViewById(R.id.gardalin_leftde_palytimeS);// S
				View stuLoadView = view.findViewById(R.id.loading_process_dialog_progressBar1);
				View teaLoadView = view.findViewById(R.id.loading_process_dialog_progressBar0);
				TextView lab = (TextView) view.findViewById(R.id.gardalin_det_lables);
				// anslen and evalen are the lengths in seconds of the user's answer and of the
				// teacher's voice evaluation. They set the initial labels and seed each button's
				// countdown.
				final int times = data.getAnslen();
				final int timet = data.getEvalen();
				tv_t.setText(GetTimetext(timet));
				tv_s.setText(GetTimetext(times));
				int sc = (int) data.getSc();
				lab.setText(data.getLabels().toString());
				Button btower = (Button) view.findViewById(R.id.gardalin_leftde_owerans);
				Button btteach = (Button) view.findViewById(R.id.gardalin_leftde_teacheransv);
				TextView tvteach = (TextView) view.findViewById(R.id.gardalin_leftde_teacheranst);
				// 老师提交时间
				TextView tv_teacher_submittime = (TextView) view
						.findViewById(R.id.teacher_submittime);
				String endTime = data.getEndtime();
				if (endTime != null) {
					endTime = Jiequriqi(endTime);
					tv_teacher_submittime.setText(endTime);
				}

				if (mytv_title != null) {
					mytv_title.setText(title);
				}
				FrameLayout f = (FrameLayout) view.findViewById(R.id.gardalin_leftde_teachergone);
				final String owerurl = data.getAns();
				final String teacherUrl = data.getEvavoice();
				String teans = data.getEva();
				// "0" marks a missing teacher text or voice. The text view and voice frame are
				// only made visible when a real value is present.
				if (!teans.equalsIgnoreCase("0")) {
					tvteach.setVisibility(View.VISIBLE);
					tvteach.setText(teans);
				}
				if (!teacherUrl.equalsIgnoreCase("0")) {
					f.setVisibility(View.VISIBLE);
				}

				btower.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ButtonDo(v, owerurl, is, tv_s, times, stuLoadView);
					}
				});
				btteach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ButtonDo(v, teacherUrl, t, tv_t, timet, teaLoadView);

					}
				});

				FinalBitmapUtil finalBitmapUtil = new FinalBitmapUtil(LeftComDetailsActivity.this);
				// The avatar comes from the saved login state, not from data.
				finalBitmapUtil.display(ivs_ower, s.getAvatar());
				use.setText(data.getUname());
				id.setText(data.getUid() + "号");
				date.setText(Jiequriqi(data.getAddtime()));
				// The score is truncated to an int, so 85.6 gives "85分". The span makes only the
				// last character, 分, 14 px.
				String string = sc + "分";

				SpannableString builder = new SpannableString(string);
				builder.setSpan(new AbsoluteSizeSpan(14), string.length() - 1, string.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				allsc.setText(builder);
				String content = "材料：" + question + "\n \n问题：" + title;
				tvtitle.setText(content);

			} else if (position == datas.size() + 1) {

				view = View.inflate(LeftComDetailsActivity.this, R.layout.gardalin_test_2, null);
				TextView tvyaodian = (TextView) view.findViewById(R.id.gardalin_leftdetail_tvyaodian);
				TextView tvteacher = (TextView) view.findViewById(R.id.gardalin_leftdetail_tvteacher);
				Button totalteacher = (Button) view.findViewById(R.id.gardalin_leftdetail_totalV);
				FrameLayout ff = (FrameLayout) view.findViewById(R.id.gardalin_leftdetail_totagone);
				ImageView iv_total = (ImageView) view.findViewById(R.id.gardalin_leftde_runorstop_jian);
				TextView tv_total = (TextView) view.findViewById(R.id.gardalin_leftde_palytime_jian);

				// The footer's voice button plays totalUrl and counts down from voicelen, the
				// summary clip's length.
				final int time_total = voicelen;
				View huant = view.findViewById(R.id.loading_process_dialog_progressBar2);
				tv_total.setText(GetTimetext(time_total));
				if (!teacherV.equalsIgnoreCase("0")) {
					ff.setVisibility(View.VISIBLE);
				}
				tvyaodian.setText(yaodian);
				if (!teacherZongjie.equalsIgnoreCase("0")) {
					tvteacher.setText(teacherZongjie);
				}
				totalteacher.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ButtonDo(v, totalUrl, iv_total, tv_total, time_total, huant);

					}
				});

			} else {
				final ViewHolder h;
				// Only middle rows carry a ViewHolder tag. A recycled header or footer view has no
				// tag, so a fresh middle row is inflated instead.
				if (view == null || !(view.getTag() instanceof ViewHolder)) {
					view = View.inflate(LeftComDetailsActivity.this, R.layout.gardalin_test_elses, null);
					h = new ViewHolder();
					h.tv_user = (TextView) view.findViewById(R.id.gardalin_elses_name);
					h.tv_date = (TextView) view.findViewById(R.id.gardalin_elses_date);
					h.tv_sc = (Button) view.findViewById(R.id.gardalin_elses_sc);
					h.btower = (Button) view.findViewById(R.id.gardalin_elses_play);
					h.iv_times = (ImageView) view.findViewById(R.id.gardalin_elses_runorstop);
					h.tv_times = (TextView) view.findViewById(R.id.gardalin_elses_playtime);
					h.huan_s = view.findViewById(R.id.gardalin_elses_progress);
					h.tv_tecans = (TextView) view.findViewById(R.id.gardalin_elses_eva);
					view.setTag(h);
				} else {
					h = (ViewHolder) view.getTag();
				}
				// Row positions start one past the header, so row 1 shows datas[0].
				final List_ElsesEntity item = datas.get(position - 1);
				h.tv_user.setText(item.getUname());
				h.tv_date.setText(Jiequriqi(item.getAddtime()));
				h.tv_sc.setText((int) item.getSc() + "分");
				h.tv_times.setText(GetTimetext(item.getAnslen()));
				// An evaluation of "0" shows as empty text.
				h.tv_tecans.setText("0".equals(item.getEva()) ? "" : item.getEva());
				// ButtonDo 按 id 区分按钮，各行的播放按钮用行号作 id
				h.btower.setId(position);
				h.btower.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ButtonDo(v, item.getAns(), h.iv_times, h.tv_times, item.getAnslen(), h.huan_s);
					}
				});
			}
			return view;
		}
	}

	/**
	 * Takes a Unix time in seconds as a decimal string; a non-numeric string throws
	 * NumberFormatException. The time is formatted in the device's default time zone, and
	 * substring(0, 16) keeps "yyyy-MM-dd HH:mm", dropping the seconds.
	 */
	private String Jiequriqi(String ss) {
		String j = "";
		long d = Long.parseLong(ss);
		Date t = new Date(d * 1000);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置时间格式
		j = sf.format(t);

		j = j.substring(0, 16);

		return j;
	}

	/**
	 * The score travels as a string extra named "sc"; a score of 85.5 is sent as "85.5".
	 */
	public void Gotoxiangqing(View v) {
		Intent i = new Intent(LeftComDetailsActivity.this, LeftDetailsActivity.class);
		i.putExtra("sc", data.getSc() + "");
		startActivity(i);
	}

	/**
	 * Stops both players and drops MusicPlayer before finishing, so no audio keeps playing after
	 * the screen closes.
	 */
	public void back(View v) {
		btflag = 0;
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
			mMusicPlayer = null;
		}

		if (splayer != null) {
			onlistenstop();
		}
		mDialogFactory.dismissDialog();
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		btflag = 0;
		// Playback stops here, so the next tap on any button starts its clip again.
		btnSelectId = 0;
		if (mMusicPlayer != null) {
			mMusicPlayer.pause();
			// onPause drops the player and onResume makes a new one; every use of mMusicPlayer
			// checks for null first.
			mMusicPlayer = null;
		}
		if (splayer != null) {
			onlistenstop();
		}
		mDialogFactory.dismissDialog();
	}

	/**
	 * Cancelling the countdown stops further ticks from writing to this activity's views after it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (c != null)
			c.cancel();
	}

	/**
	 * Serializes the object into the app's private files under the given name, replacing any
	 * earlier content. Returns true only if both the write and the flush succeed; any exception is
	 * printed and yields false.
	 */
	public boolean saveObject(Serializable ser, String key) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(key, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// oos or fos stays null if opening failed. These catch blocks absorb that exception as
			// well as any error on close.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * Shows a loading dialog and sends the detail request only for obtainTestDetailTAG. The dialog
	 * is dismissed by parseJson or by the failure branches of ZGWResponseJsonDelegate.
	 */
	private void loadData(int tag) {
		mDialogFactory.showDialog(LeftComDetailsActivity.this, "正在加载中...");
		if (tag == obtainTestDetailTAG) {
			SaveState ss = new SaveState(LeftComDetailsActivity.this);
			mNetWorkAdapter.obtainTestDetail(tag, ss.getId(), ss.getToken(), qid, requestOperateDelegate);
		}
	}

	/**
	 * Both bind methods return 0 and onDataBinded does nothing, since this screen loads its whole
	 * list in a single request.
	 */
	@Override
	protected int bindRefreshData() {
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
	 * Handles both tags: the detail reply fills the fields and binds the list, and a finished
	 * download starts playback.
	 */
	@Override
	public void parseJson(Object obj, int tag) {
		mDialogFactory.dismissDialog();
		if (tag == obtainTestDetailTAG) {
			try {

				DetailsEntity item = Util.jsonParseCollection(obj, DetailsEntity.class);
				data = item.getOwer();
				question = data.getQuestion();
				// The user's own entry is written to private storage under key before the list is
				// bound.
				saveObject(data, key);

				datas = item.getElses();
				// teacherV and totalUrl both hold the total voice value. teacherV drives the
				// footer's visibility check and totalUrl is the URL the footer button plays.
				teacherV = item.getTotalvoice();

				yaodian = item.getRefans();
				voicelen = item.getTotallen();
				totalUrl = item.getTotalvoice();

				teacherZongjie = item.getTotal();
				ShowData();

			} catch (JSONException e) {
				e.printStackTrace();
				Util.displayTextToast("过程错误1001");
			}
		} else if (tag == obtainDownloadTAG) {
			if (mLoadView != null) {
				mLoadView.setVisibility(View.GONE);
			}
			// startplay starts the audio, then startPlay switches the icon to pause and starts the
			// countdown from the clip's full length.
			startplay();
			startPlay();
		}
	}

}
