/*
 * Typed getters and setters over the private "ShareDb" preferences file, one key per value. Each
 * setter puts its value and commits at once. SaveState opens the same file, so a key reused in
 * both classes would make them overwrite each other.
 */
package com.gardalin.oral.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PersonShare {
	
	SharedPreferences sp = null;
	SharedPreferences.Editor editor;
	
	public PersonShare(Context context, String userid) {
		
		sp = context.getSharedPreferences("ShareDb", Context.MODE_PRIVATE);
		// One editor serves the object's whole life; because each setter commits right after its
		// put, each commit writes only that setter's change.
		editor = sp.edit();
		
	}
	
	public boolean isShowDialog() {
		return sp.getBoolean("isdialog", false);
	}

	public void setShowDialog(boolean isshow) {
		editor.putBoolean("isdialog", isshow);
		// commit writes synchronously on the calling thread, and its boolean result is not checked
		// by any setter here.
		editor.commit();
	}
	
	public String getTime() {
		// Returns "?" when no time has ever been stored.
		return sp.getString("time", "?");
	}

	public void setTime(String time) {
		editor.putString("time", time);
		editor.commit();
	}
	
	public boolean isCanrec() {
		// Defaults to true when unset, as isIscommit does; the other boolean here defaults to
		// false.
		return sp.getBoolean("isCanrec", true);
	}

	public void setCanrec(boolean isCanrec) {
		editor.putBoolean("isCanrec", isCanrec);
		editor.commit();
	}
	
	public long getTotaltime() {
		return sp.getLong("totaltime", 0);
	}

	public void setTotaltime(long totaltime) {
		editor.putLong("totaltime", totaltime);
		editor.commit();
	}
	
	public long getLastread() {
		return sp.getLong("lastread", 0);
	}

	public void setLastread(long lastread) {
		editor.putLong("lastread", lastread);
		editor.commit();
	}
	
	public long getLastanswer() {
		return sp.getLong("lastanswer", 0);
	}

	public void setLastanswer(long lastanswer) {
		editor.putLong("lastanswer", lastanswer);
		editor.commit();
	}
	public long getOldtime() {
		return sp.getLong("oldtime", 0);
	}
	public void setOldtime(long oldtime) {
		editor.putLong("oldtime", oldtime);
		editor.commit();
	}
	
	public boolean isIscommit() {
		return sp.getBoolean("iscom", true);
	}
	public void setIscommit(boolean iscommit) {
		editor.putBoolean("iscom", iscommit);
		editor.commit();
	}
	
	public int getPretime() {
		return sp.getInt("pretime", 0);
	}
	public void setPretime(int pretime) {
		editor.putInt("pretime", pretime);
		editor.commit();
	}
	
	public int getAnstime() {
		return sp.getInt("anstime", 0);
	}

	public void setAnstime(int anstime) {
		editor.putInt("anstime", anstime);
		editor.commit();
	}
	
	public String getQid() {
		// Empty string when no qid has been stored.
		return sp.getString("qid", "");
	}

	public void setQid(String qid) {
		editor.putString("qid", qid);
		editor.commit();
	}
}
