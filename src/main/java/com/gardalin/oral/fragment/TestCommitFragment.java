/*
 * Shows the recorded answer's question and requirements with the remaining read and answer times,
 * and lets the user play back, pause, submit or re-record. On creation it loads the per-user
 * question object and the PersonShare timings, formats them, and wires each button to a
 * GaussRecorderActivity call. The play area and the MyCountscom countdown share btflag and antime.
 * Each start or resume builds a new timer from antime, and ticks keep antime current so a later
 * resume continues from where the pause left it. onPause resets the play icon and flag and stops
 * listening, and onDestroy cancels any live timer.
 */
package com.gardalin.oral.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.TestQuetion;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.RippleView;
import com.gardalin.oral.util.SaveState;
import com.galranex.recorder.GaussRecorderActivity;

public class TestCommitFragment extends Fragment {

	/**
	 * 1 while this fragment has paused playback, 0 otherwise; it decides whether the next click on
	 * the play area pauses or resumes.
	 */
	private  int btflag=0;
	/**
	 * Seconds left on the answer clock; it seeds every new countdown and is rewritten on each
	 * tick.
	 */
	private long antime;
	private  Button bt_com;
	private TextView tv_read;
	private TextView tv_an;
	private  View pllay;
	private  ImageView iv_play;
	private MyCountscom c;
	private PersonShare ss;
	private SaveState s;
	private String key;
	private  TextView tv_questionc;
	private  TextView tv_requestc;
	private Button bt_restart;
	private Button bt_listen;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gardalin_test_fragment_commit, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		s=new SaveState(getActivity());
		ss=new PersonShare(getActivity(), s.getId());
		// Same per-user file name as in TestReadyFrgment, so both fragments read the question
		// object that the ready phase saved.
		key="saveque_"+s.getId()+".txt";
		tv_questionc=(TextView)getView().findViewById(R.id.comfrag_question);
		tv_requestc=(TextView)getView().findViewById(R.id.comfrag_requests);
		bt_restart=(Button)getView().findViewById(R.id.test_restart);
		bt_listen=(Button)getView().findViewById(R.id.test_listen_bt);
		bt_com=(Button)getView().findViewById(R.id.gardalin_fragment_btthree);
		pllay=getView().findViewById(R.id.gardalin_com_paly);
		tv_read=(TextView)getView().findViewById(R.id.gardalin_comf_read);
		tv_an=(TextView)getView().findViewById(R.id.gardalin_comf_ansewer);
		iv_play=(ImageView)getView().findViewById(R.id.gardalin_paly_change);
		showdata();
		// Remaining seconds are the minutes times 60 minus the saved milliseconds over 1000, e.g.
		// pretime 2 and lastread 30000 give 120 - 30 = 90, shown as "01'30''".
		long rtimes=ss.getPretime()*60-ss.getLastread()/1000;
		long antimes=ss.getAnstime()*60-ss.getLastanswer()/1000;
		tv_read.setText("读题时间："+GetTimetext(rtimes));
		tv_an.setText("答题时间："+GetTimetext(antimes));
		
		DisplayMetrics dm = new  DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    // The ripple is sized to one fifth of the screen width, e.g. 1080 px gives 216.
	    int r=(int)(0.2*dm.widthPixels);
	    RippleView mRippleView=(RippleView)getView().findViewById(R.id.rippleview);
	    mRippleView.changeWH(r);
	    // The restart click sets canrec to false, so re-recording is offered once and the button
	    // is hidden on later creations.
	    if(!ss.isCanrec()){
	    	bt_restart.setVisibility(View.GONE);
	    }
	    antime=ss.getAnstime()*60-ss.getLastanswer()/1000;
		bt_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GaussRecorderActivity)getActivity()).BtThree();
			}
		});
		pllay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isPlaying false means playback has not been started yet, so the else branch
				// starts it with Listen; true means the click only toggles pause and resume.
				boolean flag=((GaussRecorderActivity)getActivity()).isPlaying();
			    if(flag){
			    	 if(btflag==1){
			    		 ((GaussRecorderActivity)getActivity()).Stopplay(false);
			    		 btflag=0;
						 iv_play.setImageResource(R.drawable.ic_zanting_new);
						 // A cancelled CountDownTimer cannot continue, so resuming starts a fresh
						 // one from the seconds saved in antime.
						 c=new MyCountscom(antime*1000, 1000);
						    c.start();
				       }else{
				    	 ((GaussRecorderActivity)getActivity()).Stopplay(true);
				    	 btflag=1;
						 iv_play.setImageResource(R.drawable.ic_bofang_new); 
						 // Guards the case where playback is running but this fragment has not yet
						 // created a countdown.
						 if(c!=null){
								c.cancel();
							}
				       }
				}else{
					((GaussRecorderActivity)getActivity()).Listen();
					iv_play.setImageResource(R.drawable.ic_zanting_new);
					c=new MyCountscom(antime*1000, 1000);
			        c.start();
					btflag=0;
				}
			}
		});
		bt_restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GaussRecorderActivity)getActivity()).ReadyRec();
				// Marks the single allowed re-record as used.
				ss.setCanrec(false);
			}
		});
	}
	private void showdata(){
		TestQuetion quetion=(TestQuetion)((GaussRecorderActivity)getActivity()).readObject(key);
		if(quetion!=null){
			tv_questionc.setText(quetion.getQuestion());
		    tv_requestc.setText(quetion.getRequests());
		}
	}
	 /**
	  * Splits seconds into minutes and seconds, padding each to two digits below 10, e.g. 75 gives
	  * "01'15''"; minutes of 100 or more print in full.
	  */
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
	public void onPause() {
		super.onPause();
			 // Puts the icon and flag back to the stopped state, matching the playback that
			 // onlistenstop ends.
			 btflag=0;
			 iv_play.setImageResource(R.drawable.ic_bofang_new); 
			 ((GaussRecorderActivity)getActivity()).onlistenstop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(c!=null){
			c.cancel();
		}
	}
	 class MyCountscom extends CountDownTimer{

			public MyCountscom(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Truncated to whole seconds, so a pause and resume can drop part of a second.
				antime=millisUntilFinished/1000;
			}

			@Override
			public void onFinish() {
				 // Resets antime to the full stored answer time so the next playback counts the
				 // whole clock again.
				 antime=ss.getAnstime()*60-ss.getLastanswer()/1000;
				 iv_play.setImageResource(R.drawable.ic_bofang_new);
			}
	 }

}
