/*
 * Stand-in for afinal's TableInfo: how FinalDb maps an entity class to a table. The table is named
 * after the class (dots made underscores); each field of type String, int, long, float, double or
 * boolean (boxed or not, declared on the class or a superclass, not static or transient) is a
 * column of the field's name. The primary key is the field annotated @Id, else a field named id or
 * _id.
 */
package net.tsz.afinal.db.table;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableInfo {

	public static class Column {
		private final Field field;
		private final String column;

		Column(Field field, String column) {
			this.field = field;
			this.column = column;
			field.setAccessible(true);
		}

		public String getColumn() {
			return column;
		}

		public Field getField() {
			return field;
		}
	}

	private static final Map<Class<?>, TableInfo> sTables = new HashMap<Class<?>, TableInfo>();

	private final String tableName;
	private Column id;
	private final List<Column> columns = new ArrayList<Column>();

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo table = sTables.get(clazz);
		if (table == null) {
			table = new TableInfo(clazz);
			sTables.put(clazz, table);
		}
		return table;
	}

	private TableInfo(Class<?> clazz) {
		tableName = clazz.getName().replace('.', '_');
		Column namedId = null;
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !isSupported(f.getType())) {
					continue;
				}
				Id idAnnotation = f.getAnnotation(Id.class);
				if (idAnnotation != null && id == null) {
					id = new Column(f, idAnnotation.column().length() > 0 ? idAnnotation.column() : f.getName());
				} else if (namedId == null && (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id"))) {
					namedId = new Column(f, f.getName());
					columns.add(namedId);
				} else {
					columns.add(new Column(f, f.getName()));
				}
			}
		}
		if (id == null) {
			id = namedId;
		}
		if (id == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @Id field and no id or _id field");
		}
		columns.remove(id);
	}

	private static boolean isSupported(Class<?> type) {
		return type == String.class || type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == float.class || type == Float.class || type == double.class
				|| type == Double.class || type == boolean.class || type == Boolean.class;
	}

	public String getTableName() {
		return tableName;
	}

	public Column getId() {
		return id;
	}

	/** The columns other than the primary key. */
	public List<Column> getColumns() {
		return columns;
	}
}
