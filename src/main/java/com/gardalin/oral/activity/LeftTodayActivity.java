/*
 * Shows the user's task list. Creation clears the shared list and requests work items using the
 * stored id, token and class id, and the response callback forwards the result to the inherited
 * handler. JSON arrays are parsed into mDataSource, and onDataBinded attaches a single adapter
 * over that list and toggles the empty view. Tapping a row opens a detail or preview screen,
 * depending on the item's type, and marks the item's database record as read.
 */
package com.gardalin.oral.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalin.oral.R;
import com.gardalin.oral.entity.List_workData;
import com.gardalin.oral.model.ListViewAdapter;
import com.gardalin.oral.util.SaveState;
import com.talrorex.DB.Dao;
import com.talrorex.common.DialogFactory;
import com.talrorex.common.Util;
import com.talrorex.network.adapter.MsgAdapter;
import com.talrorex.network.adapter.WXRequestAdapterInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftTodayActivity extends BindListActivity {

    private ListView              myListView;
    private TextView              mNavTitleTextView;
    private ImageView             btnBack;
    /**
     * Shared with the adapter: it is cleared and refilled in place, never replaced, so the adapter
     * always sees the current rows.
     */
    private ArrayList<List_workData> mDataSource = new ArrayList<List_workData>();
    private ListViewAdapter<List_workData> mListViewAdapter;
    private Context               mContext       = this;
    private MsgAdapter            mNetWorkAdapter = new MsgAdapter();
    private DialogFactory         mDialogFactory = new DialogFactory();
    /**
     * Operation of the last request; parseJson and onDataBinded test this field rather than their
     * own arguments.
     */
    private int                   mOperateType;
    private View emptyView;
    private boolean isEnableMore;
    private String chachedTitle;
    private String cachedUrl;
    private String cachedContent;
    private static int obtainWorkListTAG = 0x201;
    private SaveState saveState;
    
    @Override
    public AbsListView getListView() {
        return myListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gardalin_left_today);
        // Must exist before bindRefreshData, whose request reads id, token and class id from it.
        saveState = new SaveState(this);
        initView();
        
        initNewsListView();
        bindRefreshData();
    }

    private void initView() {
    	btnBack = (ImageView) findViewById(R.id.activity_nav_left);
    	btnBack.setOnClickListener(myOnClickListenter);
        mNavTitleTextView = (TextView) findViewById(R.id.activity_nav_title);
        myListView = (ListView) findViewById(R.id.activity_listview);
        myListView.setOnItemClickListener(onItemClickListener);
        emptyView = findViewById(R.id.gardalin_info_nomiss);
        mNavTitleTextView.setText("我的任务");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call so the analytics SDK can track this screen's session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        // The adapter stays null until the first response is bound; after that, rows are redrawn
        // whenever the screen returns.
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击免费试用事件
     */
    
    public void Freelook(View v) {
    	String url = "http://interview.company.example/wap/";
        Intent intent = new Intent(this, ShowActivity.class);
        intent.putExtra("title", "示例欢迎您");
        intent.putExtra("url", url);
        startActivity(intent);
    }
    
    
    /**
     * 获取数据
     */
    private void loadData(int opt) {
        // Recorded before the request so the asynchronous response is interpreted against this
        // operation; the class id is sent as text through string concatenation.
        mOperateType = opt;
        mNetWorkAdapter.obtainWorkList(opt, saveState.getId(), saveState.getToken(),""+ saveState.getClsid(), requestOperateDelegate);
    }

    @Override
    public void parseJson(Object obj, int operateType) {
    	// Only non-object payloads are handled, and they are cast to a JSON array; object
    	// responses add nothing.
    	if (!(obj instanceof JSONObject)){
    	JSONArray jsonarray = (JSONArray) obj;
    	 if (mOperateType == obtainWorkListTAG) {
             List<List_workData> features = new ArrayList<List_workData>();
             try {
             	// On a JSONException, features stays the empty list created above, so nothing is
             	// appended.
             	features = Util.jsonParseCollection(jsonarray, List_workData.class);
             } catch (JSONException e) {
                 e.printStackTrace();
             }
             if (features.size() > 0) {
                 mDataSource.addAll(features);
             }
             isEnableMore = false;
         }
    	}
    }

    @Override
    public void onDataBinded() {
        mDialogFactory.dismissDialog();
        // Built once over mDataSource; later refreshes reuse it and only notify.
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter<List_workData>(mDataSource, mContext);
            mListViewAdapter.setOpt(mOperateType);
            myListView.setAdapter(mListViewAdapter);

        }

        if (mOperateType == obtainWorkListTAG) {
            mListViewAdapter.notifyDataSetChanged();
        }
        // The empty view shows whenever no rows exist after binding, including after a failed
        // parse.
        if (mDataSource.size() == 0) 
        {
        	
        	emptyView.setVisibility(View.VISIBLE);
        } else {
        	emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int bindRefreshData() {
            // Clearing in place keeps the adapter's reference valid before the fresh request; the
            // return value is always 0.
            mDataSource.removeAll(mDataSource);
            loadData(obtainWorkListTAG);
            return 0;
    }

    @Override
    protected int bindMoreData() {
    	// No paging: asking for more data does nothing.
    	return 0;
    }

    // list item event deal with

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
            // position 0 is the list header
            if (position == 0) return;
            // Positions are offset by the header, so position 3 maps to mDataSource index 2;
            // positions past the list size are ignored.
            if (position <= mDataSource.size()) 
            	{
            	
            	position -= 1;
	    	    // A class id of zero or less only shows a toast; no screen opens and nothing is
	    	    // marked read.
	    	    if (saveState.getClsid()<=0) {
	    	    	Util.displayTextToast("成为正式学员才可以使用。");
	            }else 
	            	{
	            	List_workData mytask = mDataSource.get(position);
	            	// Types r and q open the detail screen with the work id; every other type
	            	// opens the preview with the item's url and type.
	            	if (mytask.getType().equals("r") || mytask.getType().equals("q")) 
	            	{
	                     Intent intent = new Intent(LeftTodayActivity.this,MyinfoDetailActivity.class);                     
	                     intent.putExtra("id", mytask.getWorkId());
	                     intent.putExtra("type", "wdrw");                     
	                     startActivity(intent);
	            	}
	            	else 
	            	{	
	                     Intent intent = new Intent(LeftTodayActivity.this,LefttodayPreActivity.class);                     
	                     intent.putExtra("url", mDataSource.get(position).getUrl());
	                     intent.putExtra("type", mDataSource.get(position).getType());
	                     startActivity(intent);
	            	}
	            	// Runs after either startActivity call; the stored record is looked up by work
	            	// id.
	            	String rid = mDataSource.get(position).getWorkId();
	           	    List_workData mtmp = Dao.findById(rid, List_workData.class);
	           	    // The database copy is marked read: the list reads the flag from there when
	           	    // onResume refreshes it after returning.
	           	    mtmp.setIsRead(1);
	           	    Dao.update(mtmp);
            	}
            }

        }
    };
    
	private View.OnClickListener myOnClickListenter = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v) {
        	
            // Only the back button finishes the activity; other ids fall through.
            switch (v.getId()) {
                case R.id.activity_nav_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    // data request event deal with

    private WXRequestAdapterInterface requestOperateDelegate = new WXRequestAdapterInterface() {
        @Override
        public void ZGWResponseJsonDelegate(int resultCode, int totalCount,
                        int tag, Object jsonData) {
        	// A result code of -1 with no rows shows the empty view at once; the result is still
        	// forwarded below.
        	if (resultCode==-1)
        	{	
        	   if (mDataSource.size()==0) 
        	   {
        		 emptyView.setVisibility(View.VISIBLE);
        	   }
        	}
            // Packs the result code as what, the tag as arg1, the total count as arg2 and the
            // payload as obj for the inherited handler.
            Message msg = baseUpdateHandler.obtainMessage(resultCode, tag, totalCount,
                            jsonData);
            baseUpdateHandler.sendMessage(msg);
        }

        // The binary and progress callbacks are empty; this screen consumes only JSON responses.
        @Override
        public void ZGWResponseBinaryDelegate(InputStream inputStreamData, int resultCode,
                        int statusCode) {
        	
        	
        }

        @Override
        public void ZGWResponseProgressDelegate(int currentProgress, int totalProgress) {

        }
    };

}
