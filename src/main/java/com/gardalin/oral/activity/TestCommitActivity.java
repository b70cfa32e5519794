/*
 * Replays a submitted test: the question's reference audio, downloaded over HTTP to a local ogg
 * file, and the user's own recording, each with a countdown label. The question is restored from a
 * serialized file in private storage named from the user id. If that file is missing or
 * unreadable, an empty question with refvoice "0" is used instead. ButtonDo decides between the
 * two play buttons using shared state: the single player splayer, the active icon and label pair,
 * antime total seconds, notime remaining seconds, the btflag pause marker, the btid active button
 * and the countdown c. onPause stops playback and finishes the activity.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.TestQuetion;
import com.gardalin.oral.util.CircleBitmapDisplayer;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.Util;
import com.galranex.recorder.SpeexPlayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.http.Header;

public class TestCommitActivity extends Activity {

	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_jianyao;
	private TextView tv_name;
	private TextView id;
	private FrameLayout layout;
	private ImageView iv_play;
	private Button palyt;
	private Button palyower;
	private long antime;
	private long notime;
	private int btflag = 0;
	private int btid = 0;
	private TestQuetion quetion;
	private ImageView iv_s;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View pro;
	DisplayImageOptions options;
	private String key;
	private SaveState saveState;
	private MyCountcom c;
	private PersonShare personShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.gardalin_activity_testcom);
		saveState = new SaveState(this);
		personShare = new PersonShare(this, saveState.getId());
		// For an id of "42" the cache file is "saveque_42.txt" in the app's private files
		// directory.
		key = "saveque_"+saveState.getId()+".txt";
		if(isExistDataCache(key)){
			// readObject can still return null for an unreadable file, which is why the null check
			// follows.
			quetion = (TestQuetion)readObject(key);
		}
		// With no saved question the screen keeps the own recording and hides the reference voice.
		if(quetion == null){
			quetion = new TestQuetion();
			quetion.setRefvoice("0");
		}
		init();
		tv_title.setText(quetion.getQuestion());
		if(quetion.getReftext()!=null)
			tv_jianyao.setText(quetion.getReftext());
		id.setText(saveState.getId());
        tv_name.setText(saveState.getName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void init(){
		//-------------------------元素绑定--------------------------------------------------
		tv_title = (TextView)findViewById(R.id.gardalin_testcom_tvtitle);
		tv_name = (TextView)findViewById(R.id.gardalin_testcom_use);
		id = (TextView)findViewById(R.id.gardalin_testcom_id);
		tv_jianyao = (TextView)findViewById(R.id.gardalin_testcom_tvyaodian);
		layout =(FrameLayout)findViewById(R.id.gardalin_testcom_totagone);
		palyt = (Button)findViewById(R.id.gardalin_testcom_totalV);
		palyower = (Button)findViewById(R.id.gardalin_testcom_playower);
		iv_s = (ImageView)findViewById(R.id.gardalin_tijiao_icons);
		//------------------------图片布局-----------------------------------------------------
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
				.displayer(new CircleBitmapDisplayer())
				.build();
		// The avatar is drawn as a circle, with the same placeholder shown while loading, for an
		// empty URI and on failure.
		ImageLoader.getInstance().displayImage(saveState.getAvatar(), iv_s, options);
		//-------------------------元素----------------------------------------------
		String url = quetion.getRefvoice();
		// A refvoice of "0" means no reference audio. Any other value makes the frame visible.
		if(!"0".equals(url)){
		  layout.setVisibility(View.VISIBLE);
		}
		final ImageView  iv_t = (ImageView) findViewById(R.id.gardalin_testcom_ivtotal);
		final TextView tv_t = (TextView) findViewById(R.id.gardalin_testcom_tvtotal);
		// reflen is used as a length in seconds, both for the initial label and for the countdown.
		final int time_t = quetion.getReflen();
		pro = findViewById(R.id.commit_process_dialog_proar2);
		tv_t.setText(GetTimetext(time_t));
		final String url_t = quetion.getRefvoice();
		palyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonDo(v, url_t, iv_t, tv_t, time_t);
			}
		});
		
		final ImageView iv_s = (ImageView) findViewById(R.id.gardalin_testcom_ivs);
		final TextView tv_s = (TextView) findViewById(R.id.gardalin_testcom_tvs);
		// Anstime is multiplied by 60 and lastanswer divided by 1000. For example, 2 and 30000
		// give 120 - 30 = 90 seconds, shown as "01'30''".
		final int time_s = (int) (personShare.getAnstime()*60-personShare.getLastanswer()/1000);
		tv_s.setText(GetTimetext(time_s));
		palyower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "ower" string tells ButtonDo to play the local recording instead of
				// downloading a URL.
				ButtonDo(v, "ower", iv_s, tv_s, time_s);
			}
		});
	}
	
	/**
	 * When isPlaying is true, a different button resets the old one and starts new playback, and
	 * the same button toggles pause. btflag 1 means paused. When isPlaying is false, every tap
	 * starts fresh playback.
	 */
	private void ButtonDo(View v, String url,ImageView iv, TextView tv, int time){	
		boolean flag = isPlaying();
		if(flag){
			if(btid != v.getId()){
				// Switching buttons first resets the previous button's icon and full-length label
				// and cancels its countdown.
				initothers();
				iv_play = iv;
				tv_time = tv;
				antime = time;
				btid = v.getId();
				if("ower".equals(url)){
					startplay2();
				} else {
					Dopaly(url);
				}
	        }else{
	    			if(btflag==1){ 	
	    	            Stopplay(false);
	    	            btflag =0;
	    	            iv_play.setImageResource(R.drawable.ic_zhanting_yuyin);
	    	            // Resuming restarts the countdown from notime, the remaining seconds
	    	            // captured by the last tick.
	    	            c = new MyCountcom(notime*1000 ,1000);
	    	   		    c.start();
	    			} else{
	    				Stopplay(true);
	    				iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
	    				// Cancelling the countdown freezes the label at the remaining time until
	    				// the button is tapped again.
	    				if(c != null) c.cancel();
	    			    btflag =1;
	    			}
	        } 
		}else{
			// When nothing is playing, even the same button starts again from the beginning.
			iv_play = iv;
			tv_time = tv;
			antime = time;
			btid = v.getId();
			if("ower".equals(url)){
				startplay2();
			} else {
				Dopaly(url);
			}
		}

	}
	
	/**
	 * Only the icon and countdown are started here; the audio comes from startplay or startplay2.
	 * The countdown ticks once per second for antime seconds.
	 */
	private void startPlay(){
		if(iv_play!=null&&tv_time!=null){
			iv_play.setImageResource(R.drawable.ic_zhanting_yuyin);
			c = new MyCountcom(antime*1000 ,1000);
	   		c.start();
		}	
	}
     
	private void initothers(){
		if(tv_time != null && iv_play != null){
		    iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
		    tv_time.setText(GetTimetext(antime));	
	    }
		if(c !=null)
        c.cancel();
	}
	
	private String GetTimetext( long i){
		String text;
		// Minutes and seconds are each padded to two digits when below 10. For example, 90 gives
		// "01'30''" and 725 gives "12'05''".
		int M = (int) (i / 60);
		System.out.println(M);
		int S = (int) (i % 60);
		System.out.println(S);
		String min;
		if (M < 10){
			 min = ("0" + M);
		}else{
			min = M+"";
		}
		String sec;
		if(S<10){
			 sec = "0"+S;
		}else{
			sec = S+"";
		}
		text = "" + min + "'" + sec + "''";
		return text;
	}
	
	private void Dopaly(String recurl){
		if(pro != null)
			pro.setVisibility(View.VISIBLE); //播放loading
		btflag = 0;
	    // Any current playback is stopped before the shared file is deleted and fetched again.
	    if(splayer !=null)
	    	onlistenstop();
		File file = new File("/mnt/sdcard/gardalin/test.ogg");
		if(file.exists()){
		   file.delete();
	    }
		AsyncHttpClient client = new AsyncHttpClient();
	    // The response handler receives a temporary file. On success its bytes are copied in 1 MB
	    // chunks to the fixed path that startplay reads.
	    client.get(recurl, new FileAsyncHttpResponseHandler(this) {
		    @Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) { 
		    	// On a network failure the spinner is hidden and a toast is shown; no player is
		    	// started.
		    	if(pro !=null)
				 pro.setVisibility(View.GONE);   
		    	Util.displayTextToast("请检查您的网络");
		    }
	 
		    @Override
			public void onSuccess(int statusCode, Header[] headers, File responseFile) {
		    	File savefile = new File("/mnt/sdcard/gardalin");
		    	if(!savefile.exists())
		    	   savefile.mkdirs();
			    try{
				 InputStream input = new FileInputStream(responseFile);
				 OutputStream out = new FileOutputStream("/mnt/sdcard/gardalin/test.ogg");
				 byte [] data = new byte[1024*1024];
		         int len = 0;
		         while((len=input.read(data))!=-1){
		     	    out.write(data, 0, len);
				 }
				 input.close();
				 out.close();
				 if(pro!=null)
			       pro.setVisibility(View.GONE); 
				 // Audio starts first, then startPlay runs the countdown using the icon, label and
				 // antime already set by ButtonDo.
				 startplay();
				 startPlay();
			   }catch (Exception e) {
			     e.printStackTrace();
			     if(pro!=null)
			       pro.setVisibility(View.GONE);
			     Util.displayTextToast("播放失败");
			   }
			 }
	     });
	}
	
	/**
	 * One player is shared by both buttons, and isPlaying reports false while it is null.
	 */
	private SpeexPlayer splayer = null;
	private void startplay2(){	
		startPlay();
		btflag = 0;
	    if(splayer !=null)
	    	onlistenstop();
		// The own recording is read from the public ogg path supplied by Util, not from the
		// downloaded file.
		String fileName=Util.getPublicOGGPath();
		splayer = new SpeexPlayer(fileName);
		splayer.startPlay();
	}
	
	/**
	 * Unlike startplay2, this method does not stop an earlier player itself; Dopaly has already
	 * done that before downloading.
	 */
	private void startplay(){
		String fileName="/mnt/sdcard/gardalin/test.ogg";
		splayer = new SpeexPlayer(fileName);
		splayer.startPlay();
	} 

	public void Stopplay(boolean flag){
		if(splayer!=null)
		    splayer.zanting(flag);
	}
	
	public boolean isPlaying(){
		if(splayer!=null){
			return splayer.isPlaying();
		}
		return  false;
	}
	
	public void onlistenstop(){
		if(splayer!=null)
			splayer.stopplay();
	}
	
	public void back(View v){
		Intent i = new Intent(TestCommitActivity.this,MainActivity.class);
    	startActivity(i);
    	finish();
	}
	
    @Override
	protected void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    	 // Leaving the screen resets the pause marker, stops the player and finishes the activity,
    	 // so coming back starts a new instance.
    	 btflag = 0;
 	    if(splayer !=null)
 	    	onlistenstop();
    	finish();
    }

	class MyCountcom extends CountDownTimer{ 
		   
		   public MyCountcom(long millisInFuture, long countDownInterval) { 
		    super(millisInFuture, countDownInterval); 
		   } 
		   
		   @Override
		   public void onTick(long millisUntilFinished) {
			    // Remaining whole seconds are kept in notime so that a paused playback can resume
			    // the countdown from the same point.
			    notime = millisUntilFinished / 1000;
			    tv_time.setText(GetTimetext(notime));
			}
		   @Override 
		   public void onFinish() { 
			    // When the countdown ends, the label shows the full length again and the play icon
			    // returns. This is skipped when antime is 0.
			    if(antime !=0){
			    tv_time.setText(GetTimetext(antime));
		        iv_play.setImageResource(R.drawable.ic_bofang_yuyin);
			    }
		   } 
       }
    
    /**
     * Writes to app-private storage with MODE_PRIVATE, replacing any existing file, and returns
     * false on any exception. Exceptions from closing in finally are swallowed, including when a
     * stream was never opened.
     */
    public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = this.openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns null when the file is absent or cannot be read. An InvalidClassException also
	 * deletes the file, so later reads do not fail on the same data.
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = this.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof InvalidClassException) {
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
    
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name inside the app's private files directory, the same
		// place openFileInput reads from.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
}
