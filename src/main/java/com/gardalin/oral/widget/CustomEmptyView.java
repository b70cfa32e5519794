/*
 * An empty-state panel that inflates a fixed layout into itself, keeps references to its title,
 * description, image, switch icon, bottom area and button, and offers setters that change their
 * text, image and visibility. Every constructor stores the context and runs the same inflation, so
 * the setters work on any instance as soon as it is constructed. A tap on the bottom button opens
 * ShowActivity, passing a fixed URL as the "url" extra and starting it through the stored context.
 */
package com.gardalin.oral.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.activity.ShowActivity;

public class CustomEmptyView extends RelativeLayout implements View.OnClickListener {
	private Button mBottomBtn;
	private ImageView mThumbImageView,mSwitchImageView,mSanjiaoImageView;
	private TextView mTitleTextView;
	private TextView mDesTextView;
	private View mBottomView;
	private boolean isOpenSwitch;
	/**
	 * Kept from the constructor because onClick builds and starts the Intent with it.
	 */
	private Context mContext;

	public CustomEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public CustomEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public CustomEmptyView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		// findViewById below can find these views only after layout_empty_view has been inflated
		// into this RelativeLayout.
		View.inflate(context, R.layout.layout_empty_view, this);

		mTitleTextView = (TextView) findViewById(R.id.layout_title);
		mDesTextView = (TextView) findViewById(R.id.layout_des);
		mThumbImageView = (ImageView) findViewById(R.id.layout_thumb);
		mSwitchImageView = (ImageView) findViewById(R.id.layout_switch);
		mSanjiaoImageView = (ImageView) findViewById(R.id.layout_sanjiao);
		mBottomView = findViewById(R.id.layout_bottom);
		mBottomBtn = (Button) findViewById(R.id.layout_btn);
		// This view is the listener, so clicks arrive in onClick, which acts only on
		// R.id.layout_btn.
		mBottomBtn.setOnClickListener(this);
	}

	/**
	 * 设置上面的文本
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		mTitleTextView.setText(text);
	}

	/**
	 * 设置提示内容
	 * 
	 * @param text
	 */
	public void setDes(String text) {
		mDesTextView.setText(text);
	}

	/**
	 * 获取提示的内容
	 * 
	 * @return
	 */
	public String getDes() {
		return mDesTextView.getText().toString();
	}

	/**
	 * 设置三角形的显示
	 * 
	 * @param visibility
	 */
	public void setSanjiaoVi(int visibility) {
		mSanjiaoImageView.setVisibility(visibility);
	}

	/**
	 * 设置图片
	 * 
	 * @param id
	 */
	public void setThumbImageView(int id) {
		// Visibility is set to VISIBLE on every call, so setting an image also shows the view.
		mThumbImageView.setVisibility(View.VISIBLE);
		mThumbImageView.setImageResource(id);
	}

	/**
	 * 设置按钮view
	 * 
	 * @param visibility
	 */
	public void setmBottomView(int visibility) {
		mBottomView.setVisibility(visibility);
	}

	/**
	 * 设置打开开关的状态
	 * 
	 * @param isOpen
	 */
	public void setSwitchStatus(boolean isOpen) {
		// Only the switch icon's visibility and the stored flag change here; the icon's image is
		// left as it is.
		mSwitchImageView.setVisibility(View.VISIBLE);
		isOpenSwitch = isOpen;	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_btn:
			String url = "http://mobile.example/wap/";
			Intent intent = new Intent(mContext, ShowActivity.class);
			// The URL travels under the "url" key, so the receiving activity must read that same
			// key.
			intent.putExtra("url", url);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
