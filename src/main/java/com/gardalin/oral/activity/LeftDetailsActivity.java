/*
 * Shows a breakdown list of item names, totals and scores read from a serialized List_OwerEntity
 * cached in the app's private files directory. onCreate builds the cache file name from the
 * SaveState id, loads it through readObject, and closes the screen if the file is absent or
 * unreadable. Otherwise the entity's item list is handed to MyAdapterDe, which puts a fixed header
 * row above the items. onResume and onPause report the screen to MobclickAgent.
 */
package com.gardalin.oral.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.List_OwerEntity;
import com.gardalin.oral.entity.List_ScitemEntity;
import com.gardalin.oral.util.SaveState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

public class LeftDetailsActivity extends Activity {
	
	private TextView tv_sc;
	private String key;
	private List<List_ScitemEntity> xiangqing;
	private SaveState s;
	private List_OwerEntity data;
	private ListView lv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardalin_leftdetils_detil);
		
		s = new SaveState(this);
		// One cache file per id, e.g. id 7 gives "xiangqing_7.txt"; readObject and
		// isExistDataCache both resolve this name in the private files directory.
		key = "xiangqing_"+s.getId()+".txt";
		
		String  sc = this.getIntent().getStringExtra("sc");
		tv_sc = (TextView) findViewById(R.id.gardalin_left_dettv);
		tv_sc.setText(sc);
		
		 if(isExistDataCache(key))
		 {
			data = (List_OwerEntity) readObject(key);
			// readObject returns null when reading fails, so the screen closes instead of reaching
			// the adapter with no list.
			if (data == null) {
				// The return skips the ListView setup, since xiangqing was never assigned.
				finish();
				return;
			}
			xiangqing = data.getScitem();
		 }else{
			 finish();
			 return;
		 }
		
		lv = (ListView) findViewById(R.id.gardalin_left_detlv);
		lv.setAdapter(new MyAdapterDe());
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


	public class MyAdapterDe extends BaseAdapter{

		@Override
		public int getCount() {
			
			// One extra row for the header, so three items give four rows.
			return xiangqing.size()+1;
		}

		@Override
		public Object getItem(int position) {
			
			// Rows are looked up by position in getView, so item and id lookups are not backed by
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;	
			// Recycled rows reuse the ViewHolder stored in the tag and skip inflating and
			// findViewById.
			if(convertView==null){
				vh = new ViewHolder();
				convertView = View.inflate(LeftDetailsActivity.this, R.layout.gardalin_listitem_scdetails, null);
				vh.tv_all = (TextView) convertView.findViewById(R.id.gardalin_list_scall);
				vh.tv_title = (TextView) convertView.findViewById(R.id.gardalin_list_sccon);
				vh.tv_sc = (TextView) convertView.findViewById(R.id.gardalin_list_scget);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			
			// Position 0 always shows the fixed column labels in dark grey.
			if(position==0){
			vh.tv_title.setText("面试内容");
			vh.tv_title.setTextColor(Color.parseColor("#4b4b4b"));	
			vh.tv_all.setText("总分");
			vh.tv_all.setTextColor(Color.parseColor("#4b4b4b"));
			vh.tv_sc.setText("得分");
			vh.tv_sc.setTextColor(Color.parseColor("#4b4b4b"));
			}else{
				
				// row 0 is the header, so items are shifted by one
				vh.tv_title.setText(xiangqing.get(position-1).getNm());
				// Concatenating with an empty string passes text to setText rather than a number.
				vh.tv_all.setText(""+xiangqing.get(position-1).getAllsc());
				vh.tv_sc.setText(""+xiangqing.get(position-1).getSc());
				
				
				
			}
			return convertView;
		}
		public class ViewHolder{
			public  TextView tv_title,tv_all,tv_sc;
		}
	}
	
	/**
	 * Closes the screen; the single View parameter matches a click-handler signature.
	 */
	public void back(View v){
		finish();
	}
	/**
	 * Returns the deserialized object, or null when the file is missing or any read step throws.
	 * When the stored class no longer matches (InvalidClassException), the file is deleted, so the
	 * next isExistDataCache check fails and the screen closes right away.
	 */
	public Serializable readObject(String cachefile) {
		if (!isExistDataCache(cachefile))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = LeftDetailsActivity.this.openFileInput(cachefile);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// stale cache from an incompatible class version is discarded
			if(e instanceof InvalidClassException){
				File data = LeftDetailsActivity.this.getFileStreamPath(cachefile);
				data.delete();
			}
		} finally {
			// Either stream can still be null if opening failed; the empty catches absorb that
			// along with close errors.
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
	/**
	 * 判断缓存是否存在
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name inside the app's private files directory without
		// opening it.
		File data = LeftDetailsActivity.this.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
}
