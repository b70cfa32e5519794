/*
 * Shows the user's average score and remaining expert-review count, and sends taps on to the list,
 * recording or login screens. Each navigation handler except back first checks
 * SaveState.isSavestate(); when it is false, a login toast appears and LoginActivity opens
 * instead. When the launching intent's "CanRec" extra is false, a notice dialog is shown once
 * during onCreate. Before recording, a confirm dialog appears unless PersonShare.isShowDialog() is
 * true, and that dialog stores its checkbox state. The back key and back() both start MainActivity
 * and finish this screen.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalin.oral.R;
import com.gardalin.oral.dialog.CustomDialog;
import com.gardalin.oral.util.PersonShare;
import com.gardalin.oral.util.SaveState;
import com.talrorex.common.Util;
import com.galranex.recorder.GaussRecorderActivity;
import com.umeng.analytics.MobclickAgent;

public class TestActivity extends Activity {

	private TextView tv_adv;
	private TextView tv_leave;
	private SaveState saveState;
	private TextView tv_yice;
	private TextView tv_weice;
	private PersonShare personShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.addActivity(this);
		setContentView(R.layout.gardalin_activity_test);
		saveState = new SaveState(this);
		// The per-user settings object is built from the saved id, so it must come after saveState
		// is created.
		personShare = new PersonShare(this, saveState.getId());
		tv_adv = (TextView)findViewById(R.id.gardalin_test_tvpingjun);
		tv_leave = (TextView)findViewById(R.id.gardalin_test_leave);
		// Defaults to true, so an intent without the extra never shows the notice dialog.
		boolean canRec =getIntent().getBooleanExtra("CanRec", true);
		
		if(!canRec){
				showInfo();
		}
		showScores();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void Gotoweice(View v){
		if(saveState.isSavestate()){
			Intent i = new Intent(TestActivity.this,LeftUncompletedActivity.class);
			startActivity(i);
		}else{
			Toast.makeText(this, "请先进行登录!", Toast.LENGTH_SHORT).show();
			Intent s = new Intent(TestActivity.this,LoginActivity.class);
			startActivity(s);
		}
		
	}
	
	public void Gotoyice(View v){
		if(saveState.isSavestate()){
			Intent i = new Intent(TestActivity.this,LeftcompletedActivity.class);
			startActivity(i);
		}else{
			Toast.makeText(this, "请先进行登录!", Toast.LENGTH_SHORT).show();
			Intent s = new Intent(TestActivity.this,LoginActivity.class);
			startActivity(s);
		}
	}
	
	private void showScores(){
		// Concatenating with "" turns the stored average into text exactly as it is stored.
		tv_adv.setText(saveState.getAvgscore()+"");
		// The remaining count is compared as a string: "0" shows the free expert review label, and
		// any other value such as "3" is placed inside the count message.
		if("0".equalsIgnoreCase(saveState.getLeave())){
			tv_leave.setText("专家免费测评");
		}else{
			tv_leave.setText("还有"+saveState.getLeave()+"次专家测评");
		}
	}
	private void showInfo(){
		// The notice dialog has only an OK button, and pressing it simply dismisses the dialog.
		final Dialog dialog=new Dialog(TestActivity.this,R.style.MyDialog);
		dialog.setContentView(R.layout.gardalin_test_clsdialog);
		dialog.show();
		Button btok = (Button) dialog.findViewById(R.id.dialog_bt_ok);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.dialog_tv_ok);	
		tv_ok.setText("       步知检测到您已关闭步知的语音访问权限，请到设置中打开权限！如果您安装了安全软件，请允许步知访问手机语音");
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here. Other keys return false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(TestActivity.this,MainActivity.class);
			startActivity(i);
			finish();
			return true;
		}
		return false;
	}
	
	public void Gotorecord(View v){
		if(saveState.isSavestate()){
			// A true flag skips the confirm dialog and opens the recorder directly.
			if(personShare.isShowDialog()){
				Intent i = new Intent(TestActivity.this,GaussRecorderActivity.class);
				startActivity(i);
			}else{
				Showdialog();
			}
		}else{
			Toast.makeText(this, "请先进行登录!", Toast.LENGTH_SHORT).show();
			Intent s = new Intent(TestActivity.this,LoginActivity.class);
			startActivity(s);
		}
		
	}
	
	public void finishGotorecord(View v){
		if(saveState.isSavestate()){
			Intent i = new Intent(TestActivity.this,LeftcompletedActivity.class);
			startActivity(i);
		}else{
			Toast.makeText(this, "请先进行登录!", Toast.LENGTH_SHORT).show();
			Intent s = new Intent(TestActivity.this,LoginActivity.class);
			startActivity(s);
		}
	}
	public void Showdialog(){
		final CustomDialog dialog = new CustomDialog(this,0.8f, R.layout.gardalin_test_mydialog, R.style.MyDialog);
		Button btcancle = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		// Cancel closes the dialog without saving the checkbox or starting the recorder.
		btcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final CheckBox cb = (CheckBox)dialog.findViewById(R.id.mydialog_bt_cb);
		Button btok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the checkbox state means a checked box skips this dialog on later taps,
				// while an unchecked box stores false so the dialog keeps appearing.
				personShare.setShowDialog(cb.isChecked());
				Intent i = new Intent(TestActivity.this,GaussRecorderActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
	}
	
	public void back(View v){
		Intent i = new Intent(TestActivity.this,MainActivity.class);
		startActivity(i);
		finish();
	}
	
}
