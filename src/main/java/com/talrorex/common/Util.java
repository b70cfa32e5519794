/*
 * Static helpers used across the app: toasts through the application instance, local-day
 * arithmetic, string and screen checks, a shared list of open activities, time text trimming,
 * local audio paths, read flags from the local database, and a reflective JSON-to-entity parser.
 * Both public parser entry points go through toValue, which picks a conversion from the target
 * type. For entity types toValue calls parseObject, which calls toValue again for each field, so
 * lists of entities and entities nested in entities are handled by the same recursion. The
 * activity list is static, so every screen shares it until finishAllActivity clears it.
 */
package com.talrorex.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.gardalin.oral.GardalinApplication;
import com.gardalin.oral.entity.List_MsgEntity;
import com.gardalin.oral.entity.List_workData;
import com.talrorex.DB.Dao;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 通用工具类
 */
public class Util {

	/** 存放录音、下载音频的目录 */
	private static final String PUBLIC_DIR = "/mnt/sdcard/" + NameDef.kParentDirName;

	/** 打开的Activity，退出时逐个关闭 */
	private static List<Activity> activityList = new LinkedList<Activity>();

	public static void displayTextToast(String msg) {
		Toast.makeText(GardalinApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 当地时间的天数，当地零点换日，用于每天一次的提示 */
	public static int localDay(long millis) {
		// Adding the zone offset before dividing makes the day change at local midnight instead of
		// UTC midnight; with a +8 hour offset, 16:00 UTC is already 00:00 of the next local day.
		return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / (1000 * 24 * 60 * 60));
	}

	public static boolean isStringValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 字段名转为方法名，如 ("msgId", "get") 得到 "getMsgId"
	 */
	public static String parseMethodName(String fieldName, String methodType) {
		// Needs a non-empty field name, because substring(0, 1) throws on an empty one.
		return methodType + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 从列表中移除并关闭该Activity
	 */
	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
		// Finishes the activity even when it was never added to the list.
		activity.finish();
	}

	/**
	 * 逐个关闭列表中的Activity
	 */
	public static void finishAllActivity() {
		// Iterates over a copy, so a removeActivity call made while activities finish cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing afterwards also drops entries for activities that were already finishing and
		// were skipped above.
		activityList.clear();
	}

	/**
	 * 截取时间：epoch秒的文本先格式化为 yyyy-MM-dd HH:mm:ss，其它文本原样；
	 * type 0 截取到日期 (yyyy-MM-dd)，其它截取到分钟 (yyyy-MM-dd HH:mm)
	 */
	public static String Jiequshijian(String time, int type) {
		if (time == null) {
			return "";
		}
		String s = time.trim();
		// Only an all-digit text is read as epoch seconds; it is multiplied by 1000 for Date and
		// formatted in the default time zone.
		if (s.matches("\\d+")) {
			s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(s) * 1000));
		}
		// The cut lengths 10 and 16 are the lengths of yyyy-MM-dd and yyyy-MM-dd HH:mm; text no
		// longer than the cut comes back unchanged.
		int len = type == 0 ? 10 : 16;
		return s.length() > len ? s.substring(0, len) : s;
	}

	/**
	 * 本地录音文件（Speex/Ogg），目录不存在时创建
	 */
	public static String getPublicOGGPath() {
		// The same file name comes back on every call, so each new recording overwrites the
		// previous one.
		new File(PUBLIC_DIR).mkdirs();
		return PUBLIC_DIR + "/answer.ogg";
	}

	/**
	 * 非ogg音频的本地下载路径，文件名取自url
	 */
	public static String getPublicWavPath(String url) {
		new File(PUBLIC_DIR).mkdirs();
		// Strips a query or fragment, then keeps the text after the last slash: an address ending
		// in /a.wav?x=1 gives a.wav, and one ending in a slash gives an empty name, so voice.wav
		// is used.
		String name = url.replaceAll("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		return PUBLIC_DIR + "/" + (name.length() > 0 ? name : "voice.wav");
	}

	/**
	 * 本地库中的已读标记：type 0 为通知消息，513 为任务
	 */
	public static boolean queryArticleIsRead(String id, int type) {
		if (type == 0) {
			List_MsgEntity item = Dao.findById(id, List_MsgEntity.class);
			// A row missing from the local database counts as unread.
			return item != null && item.getIsRead() == 1;
		} else if (type == 513) {
			List_workData item = Dao.findById(id, List_workData.class);
			return item != null && item.getIsRead() == 1;
		}
		return false;
	}

	/**
	 * JSONObject的各字段放入HashMap，值保持JSONObject.get得到的类型
	 */
	public static HashMap<String, Object> getMapForJson(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps each value's JSON type, and a JSON null stays in the map as
			// JSONObject.NULL, not as Java null.
			map.put(key, json.opt(key));
		}
		return map;
	}

	/**
	 * JSONArray解析为实体列表
	 */
	public static <T> List<T> jsonParseCollection(JSONArray array, Class<T> clazz) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// A JSON null element becomes a null entry in the list, since clazz.cast(null) returns
			// null.
			list.add(clazz.cast(toValue(array.get(i), clazz, clazz)));
		}
		return list;
	}

	/**
	 * JSONObject（或其JSON文本）解析为实体
	 */
	public static <T> T jsonParseCollection(Object obj, Class<T> clazz) throws JSONException {
		return clazz.cast(toValue(obj, clazz, clazz));
	}

	/**
	 * JSON对象按字段名（有@RestProperty时用其name）给实体字段赋值，JSON中没有或为null的字段保持默认值
	 */
	private static Object parseObject(JSONObject json, Class<?> clazz) throws JSONException {
		Object entity;
		try {
			// Needs a no-argument constructor, which may be private; if there is none, the lookup
			// fails and the error is rethrown as a JSONException that names the class.
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
			// Walking up the superclasses also fills inherited fields.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
						continue;
					}
					RestProperty property = f.getAnnotation(RestProperty.class);
					String key = property != null ? property.name() : f.getName();
					Object value = toValue(json.opt(key), f.getType(), f.getGenericType());
					// Skipping null leaves initialiser values in place and keeps null out of
					// primitive fields.
					if (value != null) {
						f.setAccessible(true);
						f.set(entity, value);
					}
				}
			}
		} catch (JSONException e) {
			// JSONExceptions from nested parsing pass through unchanged; any other reflective
			// failure is wrapped, so callers catch a single exception type.
			throw e;
		} catch (Exception e) {
			throw new JSONException(clazz.getName() + ": " + e);
		}
		return entity;
	}

	/**
	 * JSON值转为字段类型：字符串、数值、布尔、List和嵌套实体
	 */
	private static Object toValue(Object v, Class<?> type, Type genericType) throws JSONException {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			// Any JSON value converts through toString, so the number 5 becomes "5" and a nested
			// object becomes its JSON text.
			return v.toString();
		}
		if (type == int.class || type == Integer.class) {
			// Narrowing uses Number's conversions, so 3.9 for an int field gives 3.
			return toNumber(v).intValue();
		}
		if (type == long.class || type == Long.class) {
			return toNumber(v).longValue();
		}
		if (type == float.class || type == Float.class) {
			return toNumber(v).floatValue();
		}
		if (type == double.class || type == Double.class) {
			return toNumber(v).doubleValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			// Other values are parsed from text, so "TRUE" gives true and anything else, including
			// 1, gives false.
			return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
		}
		if (List.class.isAssignableFrom(type)) {
			JSONArray array = v instanceof JSONArray ? (JSONArray) v : new JSONArray(v.toString());
			// The element class comes from the field's generic type; a raw List or a nested
			// generic argument falls back to Object, and its elements are then stored as raw JSON
			// values.
			Type elementType = genericType instanceof ParameterizedType
					? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
			Class<?> elementClass = elementType instanceof Class ? (Class<?>) elementType : Object.class;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(elementClass == Object.class ? array.get(i) : toValue(array.get(i), elementClass, elementClass));
			}
			return list;
		}
		if (type == Object.class) {
			return v;
		}
		// Every remaining type is treated as an entity, so a value that is neither a JSONObject
		// nor JSON object text makes the JSONObject constructor throw.
		return parseObject(v instanceof JSONObject ? (JSONObject) v : new JSONObject(v.toString()), type);
	}

	private static Number toNumber(Object v) throws JSONException {
		if (v instanceof Number) {
			return (Number) v;
		}
		try {
			// Text is trimmed and parsed as a BigDecimal, so " 12.50 " is accepted; empty or
			// non-numeric text becomes a JSONException that names the value.
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new JSONException("not a number: " + v);
		}
	}
}
