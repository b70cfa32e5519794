/*
 * Creates afinal FinalDb instances and keeps the most recently created one in a single static
 * field. getSystemDBInstance builds a database on the application context only while that field is
 * still null. Every getDBInstance overload creates a new FinalDb from its arguments and overwrites
 * the field, so a later getSystemDBInstance call returns whichever instance was created last. The
 * creation methods are synchronized on the class, while dropDb and upGradeDb are not and go
 * through them.
 */
package com.talrorex.DB;

import android.content.Context;
import android.database.SQLException;

import com.gardalin.oral.GardalinApplication;

import net.tsz.afinal.FinalDb;

public class DBFactory {
	private static FinalDb finalDbInstance;
	
	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private DBFactory() {
		
	}
	
	public static synchronized FinalDb getSystemDBInstance () {
		if(finalDbInstance == null) {
			// The call goes through getDBInstance, so the new instance is also stored in the
			// shared field.
			finalDbInstance = getDBInstance(GardalinApplication.getInstance());
		}
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx) {
		finalDbInstance = FinalDb.create(ctx);
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx, String dbName) {
		finalDbInstance = FinalDb.create(ctx, dbName);
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx, boolean isDebug) {
		finalDbInstance = FinalDb.create(ctx, isDebug);
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx, String dbName, boolean isDebug) {
		finalDbInstance = FinalDb.create(ctx, dbName, isDebug);
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx, String targetDirectory, String dbName) {
		finalDbInstance = FinalDb.create(ctx, targetDirectory, dbName);
		return finalDbInstance;
	}
		
	public static synchronized FinalDb getDBInstance(Context ctx, String targetDirectory, String dbName, boolean isDebug) {
		finalDbInstance = FinalDb.create(ctx, targetDirectory, dbName, isDebug);
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx, String dbName,
													 boolean isDebug,
													 int dbVersion, 
													 FinalDb.DbUpdateListener dbUpdateListener) {
		finalDbInstance = FinalDb.create(ctx, dbName, isDebug, dbVersion, dbUpdateListener);
		return finalDbInstance;
	}
	
	public static synchronized FinalDb getDBInstance(Context ctx,
													 String targetDirectory,
													 String dbName,
													 boolean isDebug,
													 int dbVersion, 
													 FinalDb.DbUpdateListener dbUpdateListener) {
		finalDbInstance = FinalDb.create(ctx, targetDirectory, dbName, isDebug, dbVersion, dbUpdateListener);
		return finalDbInstance;
	}
	
	/**
	 * 
	 * @param finalDb 传null表示删除系统里面的DB
	 */
	public static void dropDb(FinalDb finalDb) {
		try {
			// A null argument targets the shared instance, which is created on the application
			// context if none exists yet.
			if(finalDb == null) {
				finalDb = getSystemDBInstance();	
			} 
			finalDb.dropDb();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public static FinalDb upGradeDb(Context ctx, String dbName,
			 						boolean isDebug,
			 						int dbVersion, 
			 						FinalDb.DbUpdateListener dbUpdateListener) {
		 
		// An upgrade creates a new instance with the given version and listener, which also
		// replaces the shared instance.
		return getDBInstance(ctx, dbName, isDebug, dbVersion, dbUpdateListener);
	}
		

}
