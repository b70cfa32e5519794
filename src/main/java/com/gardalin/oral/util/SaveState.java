/*
 * Typed access to values in the private "ShareDb" preferences file, which PersonShare also opens,
 * so key names must stay distinct across both classes. Each getter returns a fixed default when
 * its key is absent. Each setter puts one value and commits it immediately. MessageReceiver sets
 * the xingeread, xingemisson, classup and testup flags here when a notification is clicked.
 */
package com.gardalin.oral.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveState {
	
	SharedPreferences sp = null;
	SharedPreferences.Editor editor;
	
	public SaveState(Context context) {
		
		sp = context.getSharedPreferences("ShareDb", Context.MODE_PRIVATE);
		// The editor is shared by every setter; commit is synchronous and its boolean result is
		// never checked.
		editor = sp.edit();
	}
	
	public boolean isSavestate() {
		return sp.getBoolean("issave", false);
	}

	public void setSavestate(boolean savestate) {
		editor.putBoolean("issave", savestate);
		editor.commit();
	}
	
	public boolean isUpdata() {
		// Defaults to true until first set; isGuide behaves the same way, while the other boolean
		// flags here default to false.
		return sp.getBoolean("updata", true);
	}

	public void setUpdata(boolean updata) {
		editor.putBoolean("updata", updata);
		editor.commit();
	}
	
	public String getId() {
		return sp.getString("id", "");
	}

	public void setId(String id) {
		editor.putString("id", id);
		editor.commit();
	}
	
	public String getToken() {
		String s = sp.getString("token", "");
		// A missing, empty or "0" token all read back as the same fixed string, so callers never
		// get an empty token. For example, setToken("0") followed by getToken returns that fixed
		// string, not "0".
		if(s == null||s.equals("")||s.equals("0")){
			s = "123456";
		}
		return s;
	}

	public void setToken(String token) {
		editor.putString("token", token);
		editor.commit();
	}
	
	/**
	 * Same fallback as getToken.
	 */
	public String getXinToken() {
		String s = sp.getString("xintoken", "");
		if(s == null||s.equals("")||s.equals("0")){
			s = "123456";
		}
		return s;
	}

	public void setXinToken(String token) {
		editor.putString("xintoken", token);
		editor.commit();
	}
	
	public boolean isGuide() {
		return sp.getBoolean("guide", true);
	}

	public void setGuide(boolean guide) {
		editor.putBoolean("guide", guide);
		editor.commit();
	}
	
	public String getYycode() {
		return sp.getString("yycode", "");
	}

	public void setYycode(String yycode) {
		editor.putString("yycode", yycode);
		editor.commit();
	}
	
	public String getLeave() {
		return sp.getString("leave", "");
	}

	public void setLeave(String leave) {
		editor.putString("leave", leave);
		editor.commit();
	}
	
	public String getName() {
		return sp.getString("name", "");
	}

	public void setName(String name) {
		editor.putString("name", name);
		editor.commit();
	}
	
	public String getEditame() {
		return sp.getString("editame", "");
	}

	public void setEditame(String editame) {
		editor.putString("editame", editame);
		editor.commit();
	}
	
	public boolean isReadinfo() {
		return sp.getBoolean("readinfo", false);
	}

	public void setReadinfo(boolean readinfo) {
		editor.putBoolean("readinfo", readinfo);
		editor.commit();
	}
	public long getMissontaltime() {
		return sp.getLong("missontaltime", 0);
	}

	public void setMissontaltime(long totaltime) {
		editor.putLong("missontaltime", totaltime);
		editor.commit();
	}
	public long getInfotaltime() {
		return sp.getLong("infotaltime", 0);
	}

	public void setInfotaltime(long totaltime) {
		editor.putLong("infotaltime", totaltime);
		editor.commit();
	}
	
	public String getAvatar() {
		return sp.getString("avatar", "");
	}

	public void setAvatar(String avatar) {
		editor.putString("avatar", avatar);
		editor.commit();
	}
	public String getAboutUrl() {
		return sp.getString("aboutUrl", "");
	}

	public void setAboutUrl(String aboutUrl) {
		editor.putString("aboutUrl", aboutUrl);
		editor.commit();
	}
	
	public String getContactid() {
		return sp.getString("contactid", "");
	}

	public void setContactid(String contactid) {
		editor.putString("contactid", contactid);
		editor.commit();
	}

	public String getEmuser() {
		return sp.getString("emuser", "");
	}

	public void setEmuser(String emuser) {
		editor.putString("emuser", emuser);
		editor.commit();
	}
	
	public String getEmpwd() {
		return sp.getString("empwd", "");
	}

	public void setEmpwd(String empwd) {
		editor.putString("empwd", empwd);
		editor.commit();
	}
	public String getGroupid() {
		return sp.getString("groupid", "");
	}

	public void setGroupid(String groupid) {
		editor.putString("groupid", groupid);
		editor.commit();
	}
	
	public String getClsname() {
		return sp.getString("clsname", "");
	}

	public void setClsname(String clsname) {
		editor.putString("clsname", clsname);
		editor.commit();
	}
	
	public int getUnreadmsg() {
		// These counters read as 0 until first stored.
		return sp.getInt("unreadmsg", 0);
	}

	public void setUnreadmsg(int unreadmsg) {
		editor.putInt("unreadmsg", unreadmsg);
		editor.commit();
	}
	
	public int getUndomission() {
		return sp.getInt("undomission", 0);
	}

	public void setUndomission(int undomission) {
		editor.putInt("undomission", undomission);
		editor.commit();
	}
	
	public int getUnchecked() {
		return sp.getInt("unchecked", 0);
	}

	public void setUnchecked(int unchecked) {
		editor.putInt("unchecked", unchecked);
		editor.commit();
	}
	
	public int getChecked() {
		return sp.getInt("checked", 0);
	}

	public void setChecked(int checked) {
		editor.putInt("checked", checked);
		editor.commit();
	}
	
	public float getAvgscore() {
		return sp.getFloat("avgscore", 0.0f);
	}

	/**
	 * Takes a boxed Float that putFloat unboxes, so the argument must not be null.
	 */
	public void setAvgscore(Float avgscore) {
		editor.putFloat("avgscore", avgscore);
		editor.commit();
	}
	
	public int getClsid() {
		// Kept under the key "cls", not "clsid"; the stored value must be an int, or
		// SharedPreferences throws ClassCastException on read.
		return sp.getInt("cls", 0);
	}

	public void setClsid(int cls) {
		editor.putInt("cls", cls);
		editor.commit();
	}
	
	public boolean isSeclog() {
		return sp.getBoolean("isSeclog", false);
	}

	public void setSeclog(boolean isSeclog) {
		editor.putBoolean("isSeclog", isSeclog);
		editor.commit();
	}
	
	public boolean isXingeRead() {
		// Set to true by MessageReceiver when a notification whose ret is "1" is clicked.
		return sp.getBoolean("xingeread", false);
	}

	public void setXingeRead(boolean xingeread) {
		editor.putBoolean("xingeread", xingeread);
		editor.commit();
	} 
	
	public boolean isXingemisson() {
		// Set to true by MessageReceiver when a notification whose ret is "2" is clicked.
		return sp.getBoolean("xingemisson", false);
	}

	public void setXingemisson(boolean xingemisson) {
		editor.putBoolean("xingemisson", xingemisson);
		editor.commit();
	} 
	
	public boolean isClassUp() {
		// Set to true by MessageReceiver for a clicked notification whose ret is "3".
		return sp.getBoolean("classup", false);
	}

	public void setClassUp(boolean classup) {
		editor.putBoolean("classup", classup);
		editor.commit();
	} public boolean isTestup() {
		// Set to true by MessageReceiver for a clicked notification whose ret is "4".
		return sp.getBoolean("testup", false);
	}

	public void setTestup(boolean testup) {
		editor.putBoolean("testup", testup);
		editor.commit();
	} 
	
	public String getMianshiTime() {
		return sp.getString("mianshitime", "");
	}

	public void setMianshiTime(String mianshitime) {
		editor.putString("mianshitime", mianshitime);
		editor.commit();
	}
	
}
