/*
 * Binds a list that may mix four entity classes to rows, choosing each row's layout from the
 * item's runtime class. getItemViewType and getView run the same instanceof chain, so the two must
 * stay in step. Message and work rows pass their item to Dao.save on every bind and turn grey when
 * Util.queryArticleIsRead reports them read. Message rows also carry a checkbox: setVisflag
 * decides whether it shows, and its changes go to the ListViewAdapterInterface the caller
 * registers. Class rows only show a name.
 */
package com.gardalin.oral.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.List_ClassEntity;
import com.gardalin.oral.entity.List_ComDataEntity;
import com.gardalin.oral.entity.List_MsgEntity;
import com.gardalin.oral.entity.List_workData;
import com.gardalin.oral.entity.ReadlistEntity;
import com.talrorex.DB.Dao;
import com.talrorex.common.Util;

import java.util.List;

public class ListViewAdapter<T> extends BaseAdapter {

	private Context mContext = null;
	/**
	 * The caller's own list, not a copy, so changes the caller makes to it show here once the
	 * caller calls notifyDataSetChanged.
	 */
	private List<T> mDataSource;
	boolean visflag = false;
	private List<ReadlistEntity> isreads;
	private ListViewAdapterInterface mListViewAdapterInterface = null;
	private int mOpt;

	public ListViewAdapter(List<T> data, Context context) {
		this.mDataSource = data;
		this.mContext = context;
	}

	public void setListViewAdapterInterface(ListViewAdapterInterface listViewAdapterInterface) {
		this.mListViewAdapterInterface = listViewAdapterInterface;
	}

	public void setOpt(int opt) {
		this.mOpt = opt;
	}
	/**
	 * Read only while a message row is bound; nothing here refreshes the list, so rows already on
	 * screen keep their old checkbox visibility until they are rebound.
	 */
	public void setVisflag(boolean visflag) {
		this.visflag = visflag;
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id shifts when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the four values getItemViewType can return, 0 through 3.
		return 4;
	}

	// A recycled row is only handed back for an item of the same type, so each branch gets a row
	// of its own layout.
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// List_ClassEntity and any class outside the first three both map to type 3.
		return item instanceof List_MsgEntity ? 0 : item instanceof List_ComDataEntity ? 1 : item instanceof List_workData ? 2 : 3;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (getItem(position) instanceof List_MsgEntity) {
			ViewHolder h;
			if(convertView == null){
				h = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.gardalin_listitem_info, null);
				h.tv_title=(TextView)convertView.findViewById(R.id.gardalin_listinfo_tit);
				h.tv_content=(TextView)convertView.findViewById(R.id.gardalin_listinfo_con);
				h.tv_dtime=(TextView)convertView.findViewById(R.id.gardalin_listinfo_date);
				h.cb = (CheckBox) convertView.findViewById(R.id.gardalin_listinfo_cb);
				h.thumb = (ImageView) convertView.findViewById(R.id.gardalin_info_ivhasread);
				convertView.setTag(h);
			}
			else {
				h = (ViewHolder) convertView.getTag();
			}
			
			final List_MsgEntity item = (List_MsgEntity) mDataSource.get(position);
			// Runs on every bind, so scrolling a row back into view passes the same item to
			// Dao.save again.
			Dao.save(item);
			h.tv_title.setText(item.getTitle());
			h.tv_content.setText(item.getContent());
			h.tv_dtime.setText(Util.Jiequshijian(item.getReleaseTime(), 0));
			// Selections never survive rebinding; every bind starts the box unchecked. This runs
			// before the listener is replaced, so unchecking a recycled box reports (0, 2) for the
			// item the row showed before. The delegate must be set before any box can change.
			h.cb.setChecked(false);
			h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		         public void onCheckedChanged(CompoundButton buttonView,  
		                 boolean isChecked) {  
		             // Checking reports (0, 1, item) and unchecking reports (0, 2, item); message
		             // rows always send 0 as the first value.
		             if(isChecked){  
		                 mListViewAdapterInterface.ListViewAdapterInterfaceDelegate(0, 1, item);

		             }else{  
		                 mListViewAdapterInterface.ListViewAdapterInterfaceDelegate(0, 2, item);

		             }  
		         }  
		     });  
			if (visflag) {
			h.cb.setVisibility(View.VISIBLE);
			} else {
			h.cb.setVisibility(View.GONE);
			}
			
			// Both branches set the icon and the title colour, so a recycled row never keeps the
			// read or unread look of the item it showed before.
			if (Util.queryArticleIsRead(item.getMsgId(), 0)) {
				h.thumb.setImageResource(R.drawable.ic_gonggao_22);
				h.tv_title.setTextColor(Color.parseColor("#aaaaaa"));
			} else {
				h.thumb.setImageResource(R.drawable.ic_gonggao_11);
				h.tv_title.setTextColor(Color.parseColor("#000000"));
			}
		
		} else
		
		if (getItem(position) instanceof List_ComDataEntity) {
			
			final List_ComDataEntity item = (List_ComDataEntity) mDataSource.get(position);

			// This layout gets no ViewHolder tag, so its views are looked up again with
			// findViewById on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gardalin_listitem_compelete, null);
			}

			final TextView tv_title = (TextView) convertView.findViewById(R.id.gardalin_listcom_tvtitle);
			tv_title.setText(item.getTitle());
			
			final TextView tv_date = (TextView) convertView.findViewById(R.id.gardalin_listcom_tvdate);
			tv_date.setText(Util.Jiequshijian(item.getAddtime(), 1));
			
			final TextView tv_tag = (TextView) convertView.findViewById(R.id.gardalin_listuncom_tag);
			tv_tag.setText(item.getLabels());
			
			final Button btn_Opt = (Button) convertView.findViewById(R.id.gardalin_listcom_tvsc);
			
			// Status 0 hides the button and any other status shows it; no click handler is
			// attached to it here.
			if (item.getStatus()==0) {
				btn_Opt.setVisibility(View.GONE);
			} else {
				btn_Opt.setVisibility(View.VISIBLE);
			}
			
		}  else
			
			
		if (getItem(position) instanceof List_workData) {
			ViewHolder h;
			if(convertView == null){
				h = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.gardalin_missionlist, null);
				h.tv_title=(TextView)convertView.findViewById(R.id.gardalin_misslist_content);
				h.tv_dtime=(TextView)convertView.findViewById(R.id.gardalin_misslist_biaozhi);
				h.thumb = (ImageView) convertView.findViewById(R.id.gardalin_misslist_tupian);
				convertView.setTag(h);
			}
			else {
				h = (ViewHolder) convertView.getTag();
			}
			
			final List_workData item = (List_workData) mDataSource.get(position);
			Dao.save(item);
			h.tv_title.setText(item.getTitle());
			// Calling equals on the literal means a null type falls through to the last branch
			// instead of throwing; only "v" and "q" get their own label and icon.
			if ("v".equals(item.getType())){
				h.tv_dtime.setText("视频");
				h.thumb.setImageResource(R.drawable.ic_shipinxuexi);
			} else if ("q".equals(item.getType())){
				h.tv_dtime.setText("试题");
				h.thumb.setImageResource(R.drawable.ic_kehouzuoye);
			} else {
				h.tv_dtime.setText("阅读");
				h.thumb.setImageResource(R.drawable.ic_keqianyuxi);
			}
			
			// Same read check as message rows, but called with 513 as the second argument. Read
			// rows turn both texts grey, while unread rows restore a black title and a blue type
			// label.
			if (Util.queryArticleIsRead(item.getWorkId(), 513)) {
				h.tv_title.setTextColor(Color.parseColor("#aaaaaa"));
				h.tv_dtime.setTextColor(Color.parseColor("#aaaaaa"));
			} else {
				h.tv_title.setTextColor(Color.parseColor("#000000"));
				h.tv_dtime.setTextColor(Color.parseColor("#85c2d9"));
			}
		} else
			
			
			if (getItem(position) instanceof List_ClassEntity) {
				List_ClassEntity item = (List_ClassEntity) mDataSource.get(position);
				ViewHolder h;
				if(convertView == null){
					h = new ViewHolder();
					convertView = View.inflate(mContext, R.layout.class_list_item, null);
					h.classname=(TextView)convertView.findViewById(R.id.class_item_name);
					convertView.setTag(h);
				}
				else {
					h = (ViewHolder) convertView.getTag();
				}
				h.classname.setText(item.getClassname());
			
			} 
		
		// For an item of a fifth class no branch runs, so convertView comes back exactly as passed
		// in, which is null when nothing was recycled.
		return convertView;
	}

	/**
	 * One holder class serves three layouts, and each branch fills only the fields its layout has.
	 * A branch only ever reads a tag set by its own branch, because recycled rows are matched by
	 * view type.
	 */
	public class ViewHolder{
		TextView tv_title;
		TextView tv_content;
		TextView tv_dtime;
		ImageView thumb;
		Button btn_Opt;
		TextView classname;
		CheckBox cb;
	}

}
