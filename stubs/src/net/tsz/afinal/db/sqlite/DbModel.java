/*
 * Stand-in for afinal's DbModel: one row of a FinalDb.findDbModelBySQL query, column name -> value
 * (String, Long, Double, byte[] or null, as SQLite holds it).
 */
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	public Object get(String column) {
		return mValues.get(column);
	}

	public void set(String column, Object value) {
		mValues.put(column, value);
	}
}
