/*
 * Runs a spoken-answer test: one container swaps among four fragments, a SpeexRecorder on its own
 * thread records to the path from Util.getPublicOGGPath, a SpeexPlayer plays that same file back,
 * and BtThree uploads it through MianshiAdapter. The calls run in order: BtOne or RestartRec
 * starts recording, BtTwo stops it and shows the commit fragment, and BtThree sends the file. The
 * upload result comes back through requestOperateDelegate, which forwards it to mHandler. On
 * success mHandler opens TestCommitActivity and finishes this activity. saveObject and readObject
 * keep Serializable values in private app files.
 */
package com.galranex.recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.activity.MainActivity;
import com.gardalin.oral.activity.TestCommitActivity;
import com.gardalin.oral.dialog.CustomDialog;
import com.gardalin.oral.fragment.TestCommitFragment;
import com.gardalin.oral.fragment.TestReadyFrgment;
import com.gardalin.oral.fragment.TestRecFragment;
import com.gardalin.oral.fragment.TestingFragment;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MianshiAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GaussRecorderActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Null means no recording session is open; BtOne and RestartRec create it, and BtTwo clears it
	 * after finishing.
	 */
	SpeexRecorder recorderInstance = null;

	Button startButton = null;
	Button stopButton = null;
	Button playButton = null;

	Button exitButon = null;
	TextView textView = null;

	int status = 0;

	String fileName = null;
	SpeexPlayer splayer = null;
	public static final int STOPPED = 0;

	public static final int RECORDING = 1;

	/**
	 * The four fragments are built once in onCreate, and every replace call puts the same instance
	 * back into the container.
	 */
	private TestReadyFrgment readyFragment;

	private TestingFragment testingFragment;

	private TestCommitFragment commitFragment;

	private TestRecFragment recFragment;

	/**
	 * s and ss are assigned only in BtThree, so mHandler can call ss setters because a success
	 * reply only follows an upload started there.
	 */
	private SaveState s;

	private PersonShare ss;

	private MianshiAdapter mNetWorkAdatper = new MianshiAdapter();

	/**
	 * Passed as the tag to uploadAnswer and matched against msg.arg1 when the reply arrives.
	 */
	private static final int obtainUploadAnswerTAG = 0x0300;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 holds the request tag and what holds the result code, as packed by
			// obtainMessage in ZGWResponseJsonDelegate.
			switch (msg.arg1) {
			case obtainUploadAnswerTAG:
				// A result code of 0 means success: the body is parsed as JSON and its "msg"
				// string is shown before moving on.
				if (msg.what == 0) {
					try {
						JSONObject jObj = new JSONObject(msg.obj.toString());
						Util.displayTextToast(jObj.getString("msg"));

						Intent i=new Intent(GaussRecorderActivity.this, TestCommitActivity.class);
						startActivity(i);
						ss.setIscommit(true);
						ss.setCanrec(true);
						finish();
					} catch (JSONException e) {

						e.printStackTrace();

					}
				} else if (msg.what == NameDef.kRequestError) {
					Util.displayTextToast("请检查网络");
				} else {
					Util.displayTextToast(msg.obj.toString());
				}
				break;
			default:
				// do nothing
				break;
			}
		}
	};
	private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {
		@Override
		public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode,
				int tag) {
		}

		@Override
		public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag,
				Object response) {
			// mHandler was created on the thread that built the activity, so posting here moves
			// handling onto that thread's looper, whatever thread delivers the callback.
			Message msg = mHandler.obtainMessage(resultCode, tag, 0, response);
			mHandler.sendMessage(msg);
		}

		@Override
		public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.addActivity(this);

		setContentView(R.layout.main);

		// Keeps the display awake while the test runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		readyFragment = new TestReadyFrgment();
		testingFragment = new TestingFragment();
		commitFragment = new TestCommitFragment();
		recFragment = new TestRecFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The container starts empty, so the first fragment is added; later steps use replace.
		fragmentTransaction.add(R.id.testfrag_contain, readyFragment);
		fragmentTransaction.commit();
	}

	public void BtOne() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.testfrag_contain, testingFragment);

		fragmentTransaction.commit();

		// The same path is read again by BtThree for upload and by Listen for playback.
		fileName = Util.getPublicOGGPath();
		if (recorderInstance == null) {
			recorderInstance = new SpeexRecorder(fileName, this);
			Thread th = new Thread(recorderInstance);
			th.start();
		}
		recorderInstance.setRecording(true);
	}

	public void Commit() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.testfrag_contain, commitFragment);
		fragmentTransaction.commit();

	}

	public void BtTwo() {
		// Only while recording: TestingFragment.onPause calls this again while the replace below
		// runs, and under support-v4 r7 a second replace would take commitFragment out of the
		// container.
		if (recorderInstance == null) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.testfrag_contain, commitFragment);
		fragmentTransaction.commit();

		if (recorderInstance != null) {

			// Recording is stopped and then finishRecording is called. The field is then cleared,
			// so the next BtOne or RestartRec builds a fresh recorder.
			recorderInstance.setRecording(false);
			recorderInstance.finishRecording();
			recorderInstance = null;
		}
	}

	public void BtThree() {
		fileName = Util.getPublicOGGPath();
		File file = new File(fileName);
		// A missing or zero-length file shows a toast, and no request is sent.
		if (!file.exists() || file.length() <= 0) {
			Util.displayTextToast("文件不存在");
			return;

		}

		s = new SaveState(this);
		String userid = s.getId();
		String token = s.getToken();

		ss = new PersonShare(this, userid);

		// With getPretime 2 and getLastread 45000, rtime is 120 - 45 = 75; the division is
		// integral, so 45999 also gives 45.
		long rtime = ss.getPretime() * 60 - ss.getLastread() / 1000L;
		long antime = ss.getAnstime() * 60 - ss.getLastanswer() / 1000L;
		System.out.println( userid + file.getName());

		// The arguments map in uploadAnswer's order: antime goes to voicelen, rtime to readtime,
		// antime again to recordtime, and getTotaltime to alltime.
		mNetWorkAdatper.uploadAnswer(obtainUploadAnswerTAG, userid, token,
				ss.getQid(), antime + "", rtime + "", antime + "",
				ss.getTotaltime() + "", file, requestOperateDelegate);
	}

	/**
	 * Returns 0 and shows a toast when no recorder exists, for example after BtTwo has cleared it.
	 */
	public double getVol() {
		if (recorderInstance != null) {
			return recorderInstance.getVolume();
		} else {
			Util.displayTextToast("error,record instance is null..");
			return 0;
		}

	}

	public void Stopplay(boolean arg) {
		// Passes arg straight to zanting; does nothing before Listen has created a player.
		if (splayer != null) {
			splayer.zanting(arg);

		}

	}

	public boolean isPlaying() {
		if (splayer != null) {
			return splayer.isPlaying();
		}
		return false;
	}

	public void ReadyRec() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.testfrag_contain, recFragment);

		fragmentTransaction.commit();
	}

	public void RestartRec() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.testfrag_contain, testingFragment);

		fragmentTransaction.commit();

		fileName = Util.getPublicOGGPath();
		if (recorderInstance == null) {
			recorderInstance = new SpeexRecorder(fileName, this);
			Thread th = new Thread(recorderInstance);
			th.start();
		} else {
			// The existing recorder is kept and simply set recording again by the next line.
			Util.displayTextToast("recordInstance is not null");
		}
		recorderInstance.setRecording(true);
	}

	public void Listen() {
		fileName = Util.getPublicOGGPath();
		// Replaces splayer with a new player on the recorded file on each call.
		splayer = new SpeexPlayer(fileName);
		splayer.startPlay();
	}

	public void onlistenstop() {
		if (splayer != null) {
			splayer.stopplay();
		}
	}

	@Override
	public void onClick(View view) {
	}

	public void showdialog(String s) {
		final CustomDialog dialog = new CustomDialog(
				GaussRecorderActivity.this, 0.8f,
				R.layout.gardalin_test_clsdialog, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;

				// Back dismisses the dialog, opens MainActivity and returns true so the key is
				// consumed; other keys return false.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					Intent i = new Intent(GaussRecorderActivity.this,
							MainActivity.class);
					startActivity(i);
					finish();
					flag = true;
				}
				return flag;
			}
		});

		Button btok = (Button) dialog.findViewById(R.id.dialog_bt_ok);
		TextView text = (TextView) dialog.findViewById(R.id.dialog_tv_ok);
		text.setText(s);
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(GaussRecorderActivity.this,
						MainActivity.class);
				startActivity(i);
				finish();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Only clears the recording flag; it neither calls finishRecording nor nulls recorderInstance
	 * before finishing.
	 */
	public void back(View view){
		if (recorderInstance != null) {

			recorderInstance.setRecording(false);
		}
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground stops recording and ends the activity, so a paused test is not
		// resumed.
		if (recorderInstance != null) {

			recorderInstance.setRecording(false);
		}
		finish();
	}

	public boolean saveObject(Serializable ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE writes into the app's own files directory, replacing any file of that
			// name.
			fos = this.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// True only when both writeObject and flush completed without throwing.
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If opening failed, oos or fos is still null; the empty catches absorb the resulting
			// NullPointerException.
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

	public Serializable readObject(String file) {
		// An absent cache file returns null without opening anything.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				// Once the file is deleted, later calls return null early through
				// isExistDataCache.
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	// 判断缓存是否存在
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name inside the same private directory that
		// openFileOutput writes to.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
}
