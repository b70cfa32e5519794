/*
 * Stand-in for afinal's FinalDb: a small SQLite mapper over android.database.sqlite. An entity class
 * maps to a table as TableInfo says; the table is created on first use. save inserts, so saving an
 * entity whose key is already stored throws SQLiteConstraintException and stores nothing (an int or
 * long key of 0 is left to SQLite to assign). Values are bound as parameters; a where clause, order
 * clause or SQL the caller writes itself is used as given. The stand-in maps no relations, so the
 * ManyToOne/OneToMany finders are findById and the load methods have nothing to load.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.db.table.TableInfo;
import net.tsz.afinal.db.table.TableInfo.Column;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final String TAG = "FinalDb";
	private static final String DEFAULT_DB_NAME = "afinal.db";

	private final File mFile;
	private final boolean mDebug;
	private final int mVersion;
	private final DbUpdateListener mUpdateListener;
	private final Set<String> mCreatedTables = new HashSet<String>();
	private SQLiteDatabase mDb;

	private FinalDb(File file, boolean isDebug, int dbVersion, DbUpdateListener dbUpdateListener) {
		mFile = file;
		mDebug = isDebug;
		mVersion = dbVersion;
		mUpdateListener = dbUpdateListener;
	}

	public static FinalDb create(Context ctx) {
		return create(ctx, DEFAULT_DB_NAME);
	}

	public static FinalDb create(Context ctx, String dbName) {
		return create(ctx, dbName, false);
	}

	public static FinalDb create(Context ctx, boolean isDebug) {
		return create(ctx, DEFAULT_DB_NAME, isDebug);
	}

	public static FinalDb create(Context ctx, String dbName, boolean isDebug) {
		return create(ctx, null, dbName, isDebug, 1, null);
	}

	public static FinalDb create(Context ctx, String targetDirectory, String dbName) {
		return create(ctx, targetDirectory, dbName, false);
	}

	public static FinalDb create(Context ctx, String targetDirectory, String dbName, boolean isDebug) {
		return create(ctx, targetDirectory, dbName, isDebug, 1, null);
	}

	public static FinalDb create(Context ctx, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener dbUpdateListener) {
		return create(ctx, null, dbName, isDebug, dbVersion, dbUpdateListener);
	}

	/** targetDirectory null: the app's database folder. */
	public static FinalDb create(Context ctx, String targetDirectory, String dbName, boolean isDebug,
			int dbVersion, DbUpdateListener dbUpdateListener) {
		File file = targetDirectory == null ? ctx.getDatabasePath(dbName) : new File(targetDirectory, dbName);
		// Each call builds a new FinalDb with its own connection and its own record of created
		// tables, unlike afinal, which keeps one FinalDb per database name and hands the same
		// instance back on later create calls.
		return new FinalDb(file, isDebug, dbVersion, dbUpdateListener);
	}

	// ---------------- writing ----------------

	public void save(Object entity) {
		insert(entity);
	}

	/** Inserts and, for an int or long key SQLite assigned, writes the new key into the entity. */
	public boolean saveBindId(Object entity) {
		try {
			long rowId = insert(entity);
			Field idField = TableInfo.get(entity.getClass()).getId().getField();
			if (isAutoId(idField, idField.get(entity))) {
				idField.set(entity, idField.getType() == long.class || idField.getType() == Long.class
						? (Object) rowId : (Object) (int) rowId);
			}
			return true;
		} catch (SQLiteException e) {
			return false;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Object entity) {
		TableInfo table = table(entity.getClass());
		List<Object> args = new ArrayList<Object>();
		String sql = updateSql(table, entity, args) + " WHERE " + quote(table.getId().getColumn()) + "=?";
		args.add(value(table.getId(), entity));
		execute(sql, args);
	}

	public void update(Object entity, String strWhere) {
		TableInfo table = table(entity.getClass());
		List<Object> args = new ArrayList<Object>();
		execute(updateSql(table, entity, args) + where(strWhere), args);
	}

	public void delete(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		deleteById(entity.getClass(), value(table.getId(), entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = table(clazz);
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		execute("DELETE FROM " + quote(table.getTableName()) + " WHERE " + quote(table.getId().getColumn()) + "=?", args);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		execute("DELETE FROM " + quote(table(clazz).getTableName()) + where(strWhere), new ArrayList<Object>());
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public void dropTable(Class<?> clazz) {
		String name = TableInfo.get(clazz).getTableName();
		exec("DROP TABLE IF EXISTS " + quote(name));
		synchronized (this) {
			mCreatedTables.remove(name);
		}
	}

	/** Drops every table of this database. */
	public void dropDb() {
		for (DbModel model : findDbModelListBySQL("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'")) {
			exec("DROP TABLE IF EXISTS " + quote((String) model.get("name")));
		}
		synchronized (this) {
			mCreatedTables.clear();
		}
	}

	// ---------------- reading ----------------

	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo table = table(clazz);
		List<T> list = query(clazz, "SELECT * FROM " + quote(table.getTableName()) + " WHERE "
				+ quote(table.getId().getColumn()) + "=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T findWithManyToOneById(Object id, Class<T> clazz) {
		return findById(id, clazz);
	}

	public <T> T findWithManyToOneById(Object id, Class<T> clazz, Class<?>... findClass) {
		return findById(id, clazz);
	}

	public <T> T findWithOneToManyById(Object id, Class<T> clazz) {
		return findById(id, clazz);
	}

	public <T> T findWithOneToManyById(Object id, Class<T> clazz, Class<?>... findClass) {
		return findById(id, clazz);
	}

	public void loadManyToOne(DbModel dbModel, Object entity, Class<?> clazz, Class<?>... findClass) {
	}

	public void loadOneToMany(Object entity, Class<?> clazz, Class<?>... findClass) {
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, "SELECT * FROM " + quote(table(clazz).getTableName()) + where(strWhere), null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return query(clazz, "SELECT * FROM " + quote(table(clazz).getTableName()) + where(strWhere)
				+ " ORDER BY " + orderBy, null);
	}

	public DbModel findDbModelBySQL(String strSQL) {
		List<DbModel> list = findDbModelListBySQL(strSQL);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DbModel> findDbModelListBySQL(String strSQL) {
		debug(strSQL);
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor = db().rawQuery(strSQL, null);
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						model.set(cursor.getColumnName(i), cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						model.set(cursor.getColumnName(i), cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						model.set(cursor.getColumnName(i), cursor.getBlob(i));
						break;
					case Cursor.FIELD_TYPE_NULL:
						model.set(cursor.getColumnName(i), null);
						break;
					default:
						model.set(cursor.getColumnName(i), cursor.getString(i));
						break;
					}
				}
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---------------- helpers ----------------

	private synchronized SQLiteDatabase db() {
		if (mDb == null || !mDb.isOpen()) {
			mFile.getParentFile().mkdirs();
			mDb = SQLiteDatabase.openOrCreateDatabase(mFile, null);
			mCreatedTables.clear();
			int oldVersion = mDb.getVersion();
			if (oldVersion != mVersion) {
				// With no listener, the stored version is only overwritten at 1201 and the
				// existing tables stay as they are, unlike afinal, which drops all tables on a
				// version change when no DbUpdateListener is given. A first open (stored version
				// 0) never calls the listener here.
				if (oldVersion != 0 && mUpdateListener != null) {
					mUpdateListener.onUpgrade(mDb, oldVersion, mVersion);
				}
				mDb.setVersion(mVersion);
			}
		}
		return mDb;
	}

	/** The table of the class, created if it does not exist yet. */
	private TableInfo table(Class<?> clazz) {
		TableInfo table = TableInfo.get(clazz);
		SQLiteDatabase db = db();
		synchronized (this) {
			if (!mCreatedTables.contains(table.getTableName())) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.getTableName()))
						.append(" (").append(quote(table.getId().getColumn())).append(' ')
						.append(sqlType(table.getId())).append(" PRIMARY KEY");
				for (Column c : table.getColumns()) {
					sql.append(", ").append(quote(c.getColumn())).append(' ').append(sqlType(c));
				}
				sql.append(')');
				debug(sql.toString());
				db.execSQL(sql.toString());
				mCreatedTables.add(table.getTableName());
			}
		}
		return table;
	}

	private long insert(Object entity) {
		TableInfo table = table(entity.getClass());
		List<Column> columns = new ArrayList<Column>();
		Object id = value(table.getId(), entity);
		if (!isAutoId(table.getId().getField(), id)) {
			columns.add(table.getId());
		}
		columns.addAll(table.getColumns());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Column c : columns) {
			names.append(names.length() > 0 ? "," : "").append(quote(c.getColumn()));
			marks.append(marks.length() > 0 ? ",?" : "?");
			args.add(value(c, entity));
		}
		SQLiteStatement statement = compile("INSERT INTO " + quote(table.getTableName()) + " (" + names + ") VALUES ("
				+ marks + ")", args);
		try {
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	/** "UPDATE table SET c1=?,..." over the columns other than the key; their values go to args. */
	private static String updateSql(TableInfo table, Object entity, List<Object> args) {
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.getTableName())).append(" SET ");
		for (Column c : table.getColumns()) {
			sql.append(args.isEmpty() ? "" : ",").append(quote(c.getColumn())).append("=?");
			args.add(value(c, entity));
		}
		return sql.toString();
	}

	private void execute(String sql, List<Object> args) {
		SQLiteStatement statement = compile(sql, args);
		try {
			statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private SQLiteStatement compile(String sql, List<Object> args) {
		debug(sql);
		SQLiteStatement statement = db().compileStatement(sql);
		for (int i = 0; i < args.size(); i++) {
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
		}
		return statement;
	}

	private void exec(String sql) {
		debug(sql);
		db().execSQL(sql);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		debug(sql);
		TableInfo table = TableInfo.get(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				read(cursor, table.getId(), entity);
				for (Column c : table.getColumns()) {
					read(cursor, c, entity);
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static void read(Cursor cursor, Column c, Object entity) throws IllegalAccessException {
		int i = cursor.getColumnIndex(c.getColumn());
		if (i < 0 || cursor.isNull(i)) {
			return;
		}
		Field f = c.getField();
		Class<?> type = f.getType();
		if (type == String.class) {
			f.set(entity, cursor.getString(i));
		} else if (type == int.class || type == Integer.class) {
			f.set(entity, cursor.getInt(i));
		} else if (type == long.class || type == Long.class) {
			f.set(entity, cursor.getLong(i));
		} else if (type == float.class || type == Float.class) {
			f.set(entity, cursor.getFloat(i));
		} else if (type == double.class || type == Double.class) {
			f.set(entity, cursor.getDouble(i));
		} else {
			f.set(entity, cursor.getInt(i) != 0);
		}
	}

	private static Object value(Column c, Object entity) {
		try {
			return c.getField().get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** An int or long key that is 0 or null: SQLite assigns it. */
	private static boolean isAutoId(Field idField, Object id) {
		Class<?> type = idField.getType();
		boolean integer = type == int.class || type == Integer.class || type == long.class || type == Long.class;
		return integer && (id == null || ((Number) id).longValue() == 0);
	}

	private static String sqlType(Column c) {
		Class<?> type = c.getField().getType();
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static String where(String strWhere) {
		return TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private void debug(String sql) {
		if (mDebug) {
			Log.d(TAG, sql);
		}
	}
}
