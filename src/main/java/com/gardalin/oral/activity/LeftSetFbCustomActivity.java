/*
 * Feedback form that sends the typed message and a contact string through the Umeng feedback SDK.
 * onCreate registers the activity with Util, wires the views in initView, then creates the
 * FeedbackAgent and reads its default conversation and stored user info, which the submit click
 * later uses. Submitting stores the contact in the user info, adds the message to the
 * conversation, syncs it and shows a thank-you dialog whose button closes the screen. A
 * TextWatcher on the message field pushes the text back under 200 characters.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.talrorex.common.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftSetFbCustomActivity extends Activity {

	private ImageView mBtnLeft;

	private TextView mNavTitleTextView;
	private Button sendBtn;
	private EditText mContentEdit, mContactEdit;
	private Context mContext;

	private FeedbackAgent mAgent;
	private Conversation mComversation;
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back button calls Util.removeActivity instead of finish.
		Util.addActivity(this);
		setContentView(R.layout.gardalin_um_fankui);
		mContext = this;
		initView();

		// Created after initView, but the listeners only touch mAgent and mComversation on a
		// click, after onCreate has finished.
		mAgent = new FeedbackAgent(this);
		mComversation = mAgent.getDefaultConversation();
		info = mAgent.getUserInfo();

	}

	private View.OnClickListener myOnClickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_nav_left:
				Util.removeActivity(LeftSetFbCustomActivity.this);
				break;
			case R.id.gardalin_um_commit:
				String content_cont = mContentEdit.getText().toString();
				String contact_info = mContactEdit.getText().toString();
				// Message and contact are joined with a line break and a label, e.g. "hi" and
				// "12345" become "hi\n\r联系方式：12345".
				String content = content_cont + "\n\r联系方式：" + contact_info;

				// The message field is cleared before the empty check, but content_cont already
				// holds the text.
				mContentEdit.getEditableText().clear();
				// An empty message sends nothing and shows no dialog, even when a contact was
				// entered.
				if (TextUtils.isEmpty(content_cont)) {

				} else {
					// The contact is saved to the user info first, then the reply is queued and
					// the conversation synced.
					setInfo();
					mComversation.addUserReply(content);
					sync();
					Showdialog();
				}
				break;
			default:
				break;
			}
		}

	};

	private void initView() {
		mBtnLeft = (ImageView) findViewById(R.id.activity_nav_left);
		mBtnLeft.setOnClickListener(myOnClickListenter);
		mNavTitleTextView = (TextView) findViewById(R.id.activity_nav_title);
		mNavTitleTextView.setText("意见反馈");
		mContentEdit = (EditText) findViewById(R.id.activity_et_content);
		mContactEdit = (EditText) findViewById(R.id.activity_et_contact);
		mContentEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			
			private boolean isEdit = true; 

			

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the field's text so afterTextChanged can check its length.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mContentEdit.getSelectionStart();  
				selectionEnd = mContentEdit.getSelectionEnd(); 
				// Past 200 characters a toast is shown and the character just before the cursor is
				// removed. For example, typing a 201st character at the end with the cursor at 201
				// deletes the range 200 to 201.
				if (temp.length() >200 ) { 
					Util.displayTextToast("字数超过限制！");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// setText fires this watcher again; after one deletion the length is back to
					// 200, so the check does not repeat.
					mContentEdit.setText(s); 
					mContentEdit.setSelection(tempSelection);
				}  
			
			}
		});
		sendBtn = (Button) findViewById(R.id.gardalin_um_commit);
		sendBtn.setOnClickListener(myOnClickListenter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The dialog stays open until its OK button dismisses it and finishes the activity.
	 */
	private void Showdialog() {

		final Dialog dialog = new Dialog(LeftSetFbCustomActivity.this,
				R.style.MyDialog);
		dialog.setContentView(R.layout.gardalin_test_clsdialog);
		dialog.show();

		Button btok = (Button) dialog.findViewById(R.id.dialog_bt_ok);

		TextView tv = (TextView) dialog.findViewById(R.id.dialog_tv_ok);

		tv.setText("        您的反馈已经提交，谢谢您提出宝贵的意见，您留下的每个字都将用来改善我们的应用！       ");
		btok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Creates a UserInfo and contact map when none exist, then stores the contact text under "qq",
	 * overwriting any earlier value even when the field is empty. The agent then gets the updated
	 * info and syncs.
	 */
	protected void setInfo() {
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		String contact_info = mContactEdit.getText().toString();
		contact.put("qq", contact_info);
		info.setContact(contact);
		mAgent.setUserInfo(info);
		mAgent.updateUserInfo();
		mAgent.sync();
	}

	private void sync() {
		// The listener ignores both developer replies and send results; the dialog is shown
		// without waiting for the sync.
		mComversation.sync(new SyncListener() {

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				if (replyList == null || replyList.size() < 1) {

					return;
				} else {

				}
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}
		});
	}

}
