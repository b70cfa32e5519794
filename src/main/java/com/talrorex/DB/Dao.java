package com.talrorex.DB;

import android.content.Context;
import android.text.TextUtils;

import com.gardalin.oral.GardalinApplication;
import com.talrorex.common.LogUtil;
import com.talrorex.common.Util;

import java.lang.reflect.Field;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.db.table.TableInfo;

/**
 * 数据持久层
 */
public class Dao {
	/**
	 * This is separate from DBFactory's shared instance. The setters below change only this field.
	 */
	private static FinalDb finalDbInstance;
	private static Context ctx;
	
	static {
		if (ctx == null) {
			ctx = GardalinApplication.getInstance();
		}
		if (finalDbInstance == null) {
			// Runs once, when Dao is first used. Going through DBFactory also makes "localDB" that
			// factory's shared instance.
			finalDbInstance = DBFactory.getDBInstance(ctx, "localDB", false);	
		} 
	}
	
	/**
	 * 使用系统默认的DB
	 */
	public static void setSystemDbInstance() {
		finalDbInstance = FinalDb.create(ctx);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, String dbName) {
		finalDbInstance = FinalDb.create(ctx, dbName);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, boolean isDebug) {
		finalDbInstance = FinalDb.create(ctx, isDebug);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, String dbName, boolean isDebug) {
		finalDbInstance = FinalDb.create(ctx, dbName, isDebug);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, String targetDirectory, String dbName) {
		finalDbInstance = FinalDb.create(ctx, targetDirectory, dbName);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, String targetDirectory, String dbName, boolean isDebug) {
		finalDbInstance = FinalDb.create(ctx, targetDirectory, dbName, isDebug);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, String dbName, boolean isDebug, int dbVersion, FinalDb.DbUpdateListener dbUpdateListener) {
		finalDbInstance = FinalDb.create(ctx, dbName, isDebug, dbVersion, dbUpdateListener);
	}
	
	/**
	 * 设置FinalDb的实例
	 */
	public static void setFinalDbInstance(Context ctx, String targetDirectory, String dbName, boolean isDebug, int dbVersion, FinalDb.DbUpdateListener dbUpdateListener) {
		finalDbInstance = FinalDb.create(ctx, targetDirectory, dbName, isDebug, dbVersion, dbUpdateListener);
	}

	/**
	 * 保存实体数据
	 * 
	 * @param entity
	 *            添加到数据库中的实体数据
	 */
	public static void save(Object entity) {
		try {
			// Any exception is logged and swallowed, so callers cannot tell whether the row was
			// stored.
			finalDbInstance.save(entity);
		} catch (Exception e) {
			LogUtil.e("插入数据异常，可能是插入了重复值");
		}
	}
	
	/**
	 * 添加持久化，并且更新实体的id值，用于避免重复插入同一数据
	 * @param entity 要持久化的对象
	 * @return
	 */
	public static boolean saveBindId(Object entity) {
		return finalDbInstance.saveBindId(entity); 
	}
	
	/**
	 * 保存集合
	 * 
	 * @param list
	 */
	public static void saveList(List<?> list) {
		// A failing entity is skipped and the rest are still saved. A null list throws
		// NullPointerException.
		for (Object entity : list) {
			save(entity);
		}
	}

	/**
	 * 更新实体，取默认主键id值的记录
	 * @param entity 更新到数据库中的实体数据
	 */
	public static void update(Object entity) {
		finalDbInstance.update(entity);
	}
	
	/**
	 * 更新某个实体
	 * 
	 * @param entity
	 *            更新到数据库中的实体数据
	 * @param strWhere
	 *            除id之外的其它更新条件
	 */
	public static void update(Object entity, String strWhere) {
		finalDbInstance.update(entity, strWhere);
	}

	/**
	 * 删除某个实体
	 * @param entity
	 */
	public static void delete(Object entity) {
		finalDbInstance.delete(entity);
	}
	
	/**
	 * 根据主键删除对应的数据, 取默认主键
	 * @param clazz 实体类型
	 * @param id 主键对应的值
	 */
	public static void deleteById(Class<?> clazz, Object id) {
		finalDbInstance.deleteById(clazz, id);
	}

	/**
	 * 根据自定义条件删除数据库中的数据
	 * @param clazz 实体类型
	 * @param strWhere 条件
	 * 
	 */
	public static void deleteByWhere(Class<?> clazz, String strWhere) {
		finalDbInstance.deleteByWhere(clazz, strWhere);
	}
	
	/**
	 * 删除某个表中的所有数据
	 * @param clazz 实体类型
	 */
	public static void deleteAll(Class<?> clazz) {
		finalDbInstance.deleteAll(clazz);
	}
	
	/**
	 * 查询数据库中的一条数据
	 * @param id id的数据值
	 * @param clazz 实体类型
	 * @return
	 */
	public static <T> T findById(Object id, Class<T> clazz) {
		return finalDbInstance.findById(id, clazz);
	}
	
	/**
	 * 查询外键关联的实体对象
	 * 
	 * @param id
	 * @param clazz
	 * @return
	 */
	public static <T> T findWithManyToOneById(Object id, Class<T> clazz) {
		return finalDbInstance.findWithManyToOneById(id, clazz);
	}
	
	/**
	 * 查询外键关联的实体对象
	 * 
	 * @param id @Id
	 * @param clazz 外关联对象的类别
	 * @param findClass 里面的外键子类别
	 */
	public static <T> T findWithManyToOneById(Object id, Class<T> clazz,
			Class<?>... findClass) {
		return finalDbInstance.findWithManyToOneById(id, clazz, findClass);
	}
	
	/**
	 * 查询外键获取
	 * 
	 * @param id @Id对应的对象
	 * @param clazz 主对象的类型
	 * @return 主对象和对应的列表
	 */
	public static <T> T findWithOneToManyById(Object id, Class<T> clazz) {
		return finalDbInstance.findWithOneToManyById(id, clazz);
	}
	
	/**
	 * 查询外键获取
	 * 
	 * @param id
	 *            @Id对应的对象
	 * @param clazz
	 *            @ForeignKey对象
	 * @param findClass
	 *            第三方外列
	 * @return
	 */
	public static <T> T findWithOneToManyById(Object id, Class<T> clazz,
			Class<?>... findClass) {
		return finalDbInstance.findWithOneToManyById(id, clazz, findClass);
	}

	/**
	 * 查询某个实体的所有数据
	 * 
	 * @param clazz
	 *            查询数据的实体类型
	 */
	public static <T> List<T> findAll(Class<T> clazz) {
		return finalDbInstance.findAll(clazz);
	}
	
	public static <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return finalDbInstance.findAll(clazz, orderBy);
	}
	
	/**
	 * 根据查询条件查找相应的数据
	 * 
	 * @param clazz
	 *            查询的实体类型
	 * @param strWhere
	 *            查询的条件
	 * @return 返回相应的实体列表
	 */
	public static <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return finalDbInstance.findAllByWhere(clazz, strWhere);
	}
	
	/**
	 * 根据查询条件查找相应的数据
	 * @param clazz
	 * @param strWhere
	 * @param orderBy
	 * @return 返回对应的结果
	 */
	public static <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return finalDbInstance.findAllByWhere(clazz, strWhere, orderBy);
	}
	
	/**
	 * 根据条件分页
	 * @param clazz 查找的类
	 * @param strWhere  条件
	 * @param pageIndex 页码
	 * @param pageSize  每页的多少条数据
	 * @return
	 */
	public static <T> List<T> findAllByLimit(Class<T> clazz, String strWhere, int pageIndex, int pageSize) {
		TableInfo table = TableInfo.get(clazz);
		String idColumnStr = table.getId().getColumn();		
		
		// SQLite "LIMIT offset,count"
		int from = 0, count = 0;
		// pageIndex is 1-based. pageIndex 3 with pageSize 10 gives " Limit 20,10", which is rows
		// 21 to 30 in descending id order. A pageIndex below 1 or a negative pageSize gives "
		// Limit 0,0", which returns no rows.
		if(pageIndex > 0 && pageSize >= 0) {
			from = pageSize * (pageIndex-1);
			count = pageSize;
		}
		String limit = " Limit " + from + "," + count;
		
		// An empty condition becomes "1=1" so that ORDER BY and LIMIT still follow a valid WHERE
		// clause.
		if(!TextUtils.isEmpty(strWhere))
			return finalDbInstance.findAllByWhere(clazz, strWhere + " ORDER BY " + idColumnStr + " DESC " + limit);			
		else 
			return finalDbInstance.findAllByWhere(clazz, "1=1 ORDER BY " + idColumnStr + " DESC " + limit);
	}
	
	/**
	 * 查询出数据中id最大值的对应实体
	 * @param clazz 查询实体时，需要用到
	 * @return
	 */
	public static <T> T findWithMaxId(Class<T> clazz) {
		T t = null;
		try {
			TableInfo table = TableInfo.get(clazz);
			String idColumnStr = table.getId().getColumn();
			
			// Loads every row sorted by id descending and keeps the first. Returns null for an
			// empty table or on any exception.
			List<T> list = finalDbInstance.findAllByWhere(clazz, "1=1 ORDER BY "+idColumnStr+" DESC");
			
			if(list != null && list.size() > 0) {
				t = list.get(0);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return t;
	}
	
	/**
	 * 查询出数据中id最大值
	 * @param clazz 查询实体时，需要用到
	 * @return
	 */
	public static <T> Object findMaxId(Class<T> clazz) {
		try {
			TableInfo table = TableInfo.get(clazz);
			String idColumnStr = table.getId().getColumn();
			
			// An empty table, any exception, or no matching field all give the String "0". Callers
			// therefore get either the id's own type or a String.
			List<T> list = finalDbInstance.findAllByWhere(clazz, "1=1 ORDER BY "+idColumnStr+" DESC");
			
			if(list != null && list.size() != 0) {
				T t = list.get(0);
				Field[] fields = t.getClass().getDeclaredFields();
				// Fields are checked in declaration order, and only those declared on the entity
				// class itself. The first field with @Id wins; otherwise the first named id or
				// _id, ignoring case. Only that field's getter is looked up.
				for (Field f : fields) {
					Id idAnnotation = f.getAnnotation(Id.class);
					if (idAnnotation != null) {
						return t.getClass().getMethod(Util.parseMethodName(f.getName(), "get")).invoke(t);
					}
					
					if (f.getName().toLowerCase().equals("id") || f.getName().toLowerCase().equals("_id")) {
						return t.getClass().getMethod(Util.parseMethodName(f.getName(), "get")).invoke(t);
					}
				}
			} else {
				return "0";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * 根据SQL语句查询数据
	 * 
	 * @param strSQL
	 *            SQL语句
	 * @return
	 */
	public static DbModel findDbModelBySQL(String strSQL) {
		return finalDbInstance.findDbModelBySQL(strSQL);
	}

	/**
	 * 根据SQL语句查询数据集
	 * 
	 * @param strSQL
	 * @return
	 */
	public static List<DbModel> findDbModelListBySQL(String strSQL) {
		return finalDbInstance.findDbModelListBySQL(strSQL);
	}
	
	/**
	 * 删除表
	 * 
	 * @param clazz
	 */
	public static void dropTable(Class<?> clazz) {
		finalDbInstance.dropTable(clazz);
	}

	/**
	 * 查询外键获取
	 * 
	 * @param dbModel
	 * @param entity
	 * @param clazz
	 * @param findClass 外链的对象，可能多个一起查询
	 */
	public static void loadManyToOne(DbModel dbModel, Object entity,
			Class<Object> clazz, Class<?>... findClass) {
		finalDbInstance.loadManyToOne(dbModel, entity, clazz, findClass);
	}
	
	/**
	 * 查询外键关联
	 * 
	 * @param entity
	 * @param clazz
	 */
	public static void loadOneToMany(Object entity, Class<Object> clazz,
			Class<?>... findClass) {
		finalDbInstance.loadOneToMany(entity, clazz, findClass);
	}
}
