/*
 * Runs the preparation phase of a test question: it restores a question saved on the device or
 * requests a new one from the server, shows it, and counts down the reading time. GetQues picks
 * the path from PersonShare flags: canrec false goes straight to Commit, iscommit false reuses the
 * stored question, and otherwise obtainQuestion is sent. The server's answer comes back through
 * requestOperateDelegate, which posts it to mHandler; the handler parses the JSON, stores timings
 * and the question object under key, and starts MyCounts through ShowText. Each tick keeps the
 * remaining milliseconds in lastread, which is saved on pause or on the ready click so the answer
 * phase knows how much reading time was left.
 */
package com.gardalin.oral.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.activity.TestActivity;
import com.gardalin.oral.entity.TestQuetion;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.ProgressWheel;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.LogUtil;
import com.talrorex.common.NameDef;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MianshiAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.galranex.recorder.GaussRecorderActivity;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TestReadyFrgment extends Fragment{
	private TextView tv_question=null;
	private TextView tv_request=null;
	private TextView tv_count;
	private ProgressWheel pw_two;
	private TextView tv_jishi;
	private Button bt_ready;
	
    /**
     * Passed with the request and returned as msg.arg1.
     */
    private static final int obtainQuestionTAG = 0x0200;		//获取题目标识
    private MianshiAdapter mNetWorkAdapter=new MianshiAdapter();
	private PersonShare ss;
	private SaveState s;
	private String key;
	private boolean isskip=false;
    /**
     * Messages carry the request tag in arg1 and the result code in what, where 0 means success.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
            	case obtainQuestionTAG:
            		if(msg.what==0){
            			 try {
            				 // The response's "question" field holds a JSON string of its own, so
            				 // it is parsed a second time.
            				 String str = new JSONObject(msg.obj.toString()).getString("question");
							JSONObject obj1=new JSONObject(str);
							String ques=obj1.getString("question");
							String req=obj1.getString("requests");
							int qid=obj1.getInt("id");
							 tv_request.setText(req);
						     ss.setQid(qid+"");
						     ss.setAnstime(obj1.getInt("anstime"));
						     ss.setPretime(obj1.getInt("pretime"));
							TestQuetion quetion=new TestQuetion();
							quetion.setQuestion(ques);
							quetion.setRequests(req);
							quetion.setReftext(obj1.getString("reftext"));
							quetion.setRefvoice(obj1.getString("refvoice"));
							quetion.setReflen(obj1.getInt("reflen"));
							((GaussRecorderActivity)getActivity()).saveObject(quetion, key);
							
							// The time stamp and iscommit false mark the question as in progress,
							// so a later GetQues restores it on the device instead of fetching a
							// new one.
							long time=System.currentTimeMillis();
							ss.setOldtime(time);
							ss.setIscommit(false);
				     	    ShowText();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
					// On a network error the ready button is disabled and TestActivity is opened;
					// other errors show the server text in a dialog.
					if (NameDef.kRequestError == msg.what) {
						Util.displayTextToast("无法连接网络，请检查网络是否正常");
						bt_ready.setClickable(false);
						Intent i=new Intent(getActivity(),TestActivity.class);
						startActivity(i);
					}else {
						((GaussRecorderActivity)getActivity()).showdialog(msg.obj.toString());
						bt_ready.setClickable(false);
					}
				}
            	break;
            	default:
                	break;
            }
        }
    };

    private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {
        @Override
        public void ZGWResponseJsonDelegate(int resultCode, int totalCount, int tag, Object response) {
            // Packs what=resultCode, arg1=tag and obj=response, and hands the work to the
            // handler's thread, where the views are updated.
            Message msg = mHandler.obtainMessage(resultCode, tag, 0, response);
            mHandler.sendMessage(msg);
        }

        @Override
        public void ZGWResponseBinaryDelegate(InputStream responseData, int resultCode, int tag) {
        }

        @Override
        public void ZGWResponseProgressDelegate(int bytesWritten, int totalSize) {
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gardalin_test_fragmentready, null);
	}
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 tv_question=(TextView)getView().findViewById(R.id.testfrag_question);
		 tv_request=(TextView)getView().findViewById(R.id.testfrag_requests);
		 tv_question.setMovementMethod(new ScrollingMovementMethod());
		 tv_count=(TextView)getActivity().findViewById(R.id.gardalin_frag_count);
		 tv_jishi=(TextView)getView().findViewById(R.id.gardalin_fragment_tvjishi);
		 bt_ready=(Button)getView().findViewById(R.id.gardalin_fragment_btone);
		 pw_two=(ProgressWheel) getView().findViewById(R.id.progressBarThree);
		 s=new SaveState(getActivity());
		 ss=new PersonShare(getActivity(),s.getId());
		 key="saveque_"+s.getId()+".txt";
		 bt_ready .setClickable(true);
		 bt_ready.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GaussRecorderActivity)getActivity()).BtOne();
				// Saves the remaining reading milliseconds; isskip keeps onFinish from calling
				// BtOne a second time.
				ss.setLastread(lastread);
				isskip=true;
			}
		});
		 GetQues();
	}
	private void GetQues(){
		// canrec false means the re-record has been used, so the question phase is skipped and the
		// flow goes straight to Commit.
		boolean iscanrec= ss.isCanrec();
		if(!iscanrec){
			((GaussRecorderActivity)getActivity()).Commit();
			LogUtil.d("1000002");
		}else{
			LogUtil.d("1000003");
			boolean iscommit= ss.isIscommit();
			if(!iscommit){
				LogUtil.d("1000003");
				ShowTextloc();
			}else{
				loadData(obtainQuestionTAG);
			}
		}
	}
	
    private void loadData(int type){
        mNetWorkAdapter.obtainQuestion(type, s.getId() , s.getToken() , requestOperateDelegate);
    }
    
	private void ShowText(){
		TestQuetion quetion=(TestQuetion)((GaussRecorderActivity)getActivity()).readObject(key);
		if(quetion!=null){
			tv_question.setText(quetion.getQuestion());
		}
		int pre=ss.getPretime();
	    // Full preparation time in milliseconds, e.g. 2 minutes gives 120000.
	    long mill=pre*60*1000;
		c = new MyCounts(mill,1000);
		c.start();
		
	}
	public void ShowTextloc(){
		TestQuetion quetion=(TestQuetion)((GaussRecorderActivity)getActivity()).readObject(key);
		if(quetion!=null){
			tv_question.setText(quetion.getQuestion());
			 tv_request.setText(quetion.getRequests());
		}
		long old=ss.getOldtime();
		long now=System.currentTimeMillis();
		// Negative when less than an hour has passed since the question was fetched. Then the
		// countdown resumes from the saved lastread; otherwise it restarts the full preparation
		// time. For example, a fetch 20 minutes ago gives 20 - 60 minutes, which is below 0, so it
		// resumes.
		long cha=now-old-DateUtils.HOUR_IN_MILLIS;
		if(cha<0){
		// A saved 0, written after a natural finish, makes CountDownTimer finish at once, so
		// onFinish runs BtOne.
		long mill = ss.getLastread();
		c = new MyCounts(mill,1000);
		c.start();
		}else{
			int pre=ss.getPretime();
		    long mill=pre*60*1000;
			System.out.println("---------"+mill);
			c = new MyCounts(mill,1000);
			c.start();
		}
	}
	
    
    
    private MyCounts c=null;
    private long lastread=0;
	private int progress=0;
	private int deyBarLenth=0;
	@Override
	public void onPause() {
		super.onPause();
		// Persists progress and cancels the timer so it cannot tick into views of a fragment that
		// has left.
		ss.setLastread(lastread);
		if (c != null) {
			c.cancel();
		}
	}
    class MyCounts extends CountDownTimer{
    	/**
    	 * Captured at construction as the full preparation time and used to derive elapsed time.
    	 */
    	private long nowti=ss.getPretime()*60*1000;
    	
		public MyCounts(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed seconds are the full time minus the remaining time, e.g. 120000 - 90000
			// gives 30, so tv_count shows "00'30''" while tv_jishi shows the remaining "01'30''".
			long i=(nowti-millisUntilFinished)/1000;
			String t=GetTimetext(i);
		    lastread=millisUntilFinished;
		    tv_jishi.setText(GetTimetext(lastread/1000));
			tv_count.setText(t);
			showTop(lastread);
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
			// Moves on by itself only if the user did not press ready first, and clears the saved
			// reading time.
			if(!isskip){
			  ((GaussRecorderActivity)getActivity()).BtOne();
			  ss.setLastread(0);
			}
		}
    	
    }
   private void showTop(long last){
       int i=ss.getPretime();
	   // Degrees of the wheel are proportional to the remaining whole seconds, e.g. 90 s left of 2
	   // minutes gives 360*90/120 = 270; pretime must be non-zero.
	   int pro=(int)( 360*(last/1000)/(i*60));
	   pw_two.setProgress(pro);
   }
}
