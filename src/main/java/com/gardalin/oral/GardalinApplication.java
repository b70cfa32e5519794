/*
 * Process-wide Application object: it exposes itself through a static getter once onCreate has
 * run, sets up the shared image loader, and keeps the course list and chat login data in memory.
 */
package com.gardalin.oral;

import android.app.Application;

import com.easemob.chatuidemo.domain.User;
import com.gardalin.oral.entity.List_DataEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorex.common.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * 全局Application：保存实例、初始化图片加载，保存课程表和聊天用户信息。
 */
public class GardalinApplication extends Application {

	private static GardalinApplication instance;
	/** 聊天昵称 */
	public static String currentUserNick = "";

	/** 全局保存的课程表 */
	private ArrayList<List_DataEntity> mCourseList = new ArrayList<List_DataEntity>();
	private String userName;
	private String password;
	private Map<String, User> contactList;

	public static GardalinApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		// 每个Application只初始化一次；再次创建时（如测试中）用新的Context重新初始化
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 逐个关闭已打开的Activity（不结束进程）
	 */
	public void exit() {
		Util.finishAllActivity();
	}

	/**
	 * Returns the stored list itself, so callers change the shared course list directly.
	 */
	public ArrayList<List_DataEntity> getmCourseList() {
		return mCourseList;
	}

	public void setmCourseList(ArrayList<List_DataEntity> mCourseList) {
		// A null argument becomes an empty list, so getmCourseList never returns null.
		this.mCourseList = mCourseList != null ? mCourseList : new ArrayList<List_DataEntity>();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
