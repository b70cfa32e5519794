/*
 * Drives the answer-recording phase with a volume image redrawn every 100 ms from the activity's
 * getVol and a countdown of the answer time. Timercount first works out the used preparation time
 * (mill1), then starts MyCounts. Its ticks show the remaining answer time and the total elapsed
 * over both phases, and store lastanswer and totaltime. The record button or the timer's end calls
 * BtTwo. onPause also calls BtTwo, cancels the timer, saves totaltime and stops the image loop.
 */
package com.gardalin.oral.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.LogUtil;
import com.galranex.recorder.GaussRecorderActivity;

public class TestingFragment extends Fragment {
	private Button bt_rec;
	private MyCounts c1;
	private PersonShare ss;
	private SaveState s;
	private TextView tv_count;
	private ImageView iv_rec;
	private TextView tv_luyin;
    /**
     * Reschedules itself after each redraw, so the meter loop runs until onPause removes all its
     * messages.
     */
    private Handler ImgHandler = new Handler(){
	  public void handleMessage(Message msg) {
		  changImg();
			sendEmptyMessageDelayed(0x02, 100);
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gardalin_testingfragment, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 s=new SaveState(getActivity());
		 ss=new PersonShare(getActivity(),s.getId());
		 iv_rec=(ImageView)getView().findViewById(R.id.gardalin_frg_rec);
		 tv_count=(TextView)getActivity().findViewById(R.id.gardalin_frag_count);
		 tv_luyin=(TextView)getView().findViewById(R.id.gardalin_fragment_tvtimelu);
		 bt_rec=(Button)getView().findViewById(R.id.gardalin_fragment_bttwo);
		 Message msg=new Message();
		 ImgHandler.sendMessageDelayed(msg, 100);
		 bt_rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GaussRecorderActivity)getActivity()).BtTwo();
		        // isskip keeps onFinish from calling BtTwo again after the user has stopped the
		        // recording.
		        isskip=true;
		        ss.setLastanswer(lastanswer);

			}
		});
		 Timercount();
	}
	private void Timercount(){
	    int t1=ss.getPretime();
	    long t2 = ss.getLastread();
	    // Used preparation time, e.g. pretime 2 and lastread 30000 give 90000 ms. It must be set
	    // before MyCounts is built, because that class's top field reads mill1 in its initializer.
	    mill1 = t1*60*1000-t2;
		int rectime=ss.getAnstime();
		long mill2=rectime*60*1000;
		c1 = new MyCounts(mill2,1000);
		c1.start();
	}
	
	
  protected void changImg() {
	double v=((GaussRecorderActivity)getActivity()).getVol();
	LogUtil.d("---------------v:"+v);
	// Volume buckets map to animation frames; any value above 90, or below 0, falls to the last
	// frame.
	if((v>=0)&&(v<=35)){
		iv_rec.setImageResource(R.drawable.record_animate_01);
	}else if((v>35)&&(v<=40)){
		iv_rec.setImageResource(R.drawable.record_animate_04);
	}else if((v>40)&&(v<=43)){
		 iv_rec.setImageResource(R.drawable.record_animate_05);
	 }else if((v>43)&&(v<=46)){
		 iv_rec.setImageResource(R.drawable.record_animate_06);
	 }else if((v>46)&&(v<=52)){
		 iv_rec.setImageResource(R.drawable.record_animate_07);
	 }else if((v>52)&&(v<=55)){
		 iv_rec.setImageResource(R.drawable.record_animate_08);
	 }else if((v>55)&&(v<=60)){
		 iv_rec.setImageResource(R.drawable.record_animate_09);
	 }else if((v>60)&&(v<=70)){
		 iv_rec.setImageResource(R.drawable.record_animate_10);
	 }else if((v>70)&&(v<=80)){
		 iv_rec.setImageResource(R.drawable.record_animate_11);
	 }
	else if((v>80)&&(v<=90)){
		 iv_rec.setImageResource(R.drawable.record_animate_12);
	 }
	else{
		 iv_rec.setImageResource(R.drawable.record_animate_14);
	 }
   }
	private long mill1=0;
	private boolean isskip=false;
	private long totaltime;
	private long lastanswer=0;
	@Override
	public void onPause() {
		super.onPause();
		((GaussRecorderActivity)getActivity()).BtTwo();
		if(c1!=null){
			c1.cancel();
		}
		        ss.setTotaltime(totaltime);
			   ImgHandler.removeCallbacksAndMessages(null);
	}
	
	class MyCounts extends CountDownTimer{
    	 private long nowti=ss.getAnstime()*60*1000;
    	 /**
    	  * Full answer time plus the used preparation time, so elapsed time counts across both
    	  * phases.
    	  */
    	 private long top=nowti+mill1;
		public MyCounts(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// E.g. anstime 1 gives nowti 60000, and with mill1 90000 top is 150000; at 50000 ms
			// remaining j is 100 s, and total shows j + 2 as "01'42''".
			long j=(top-millisUntilFinished)/1000;
			String total=GetTimetext(j+2);
		    totaltime=j*1000;
		    lastanswer=millisUntilFinished;
		    tv_luyin.setText(GetTimetext(lastanswer/1000));
			tv_count.setText(total);
		}
		private String GetTimetext(long i){
	 	    int m=(int) (i/60);
	 	    System.out.println(m);
	 	    int s=(int) (i%60);
	 	    System.out.println(s);
	 	    String text="";
	 	    String min;
	 	    if(m<10){
	 	    min="0"+m;
	 	    }else{
	 		min=m+"";
	 	    }
	 	    String sec;
	 		if(s<10){
	 		sec="0"+s;
	 	    }else{
	 		sec=s+"";
	 	    }
	 		text=min+"'"+sec+"''";
	 		return text;
	 	}
		@Override
		public void onFinish() {
			// Stops the recording by itself only when the button has not already done so, and
			// clears the saved answer time.
			if(!isskip){
		       ((GaussRecorderActivity)getActivity()).BtTwo();
		       ss.setLastanswer(0);
			}
		}
    	
    }

	
}
