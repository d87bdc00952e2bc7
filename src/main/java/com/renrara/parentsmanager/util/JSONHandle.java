package com.renrara.parentsmanager.util;

import com.renrara.parentsmanager.domain.BaseBean;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These getters return a fixed default for a missing key or a JSON null instead of throwing. A
 * value of the wrong type still throws JSONException from org.json.
 */
public class JSONHandle {

	/**
	 * get Boolean
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getBoolean(key);
		}
		return false;
	}
	public static int getInt(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getInt(key);
		}
		// This overload defaults to 2, not 0, when the key is absent or null. Use the
		// three-argument form for any other default.
		return 2;
	}

	/**
	 * get Int
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static int getInt(JSONObject jsonObject, String key, int defaultVal) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getInt(key);
		}
		return defaultVal;
	}

	/**
	 * get Long
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static long getLong(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getLong(key);
		}
		return 0L;
	}

	/**
	 * get double
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static double getDouble(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getDouble(key);
		}
		return 0.0;
	}

	/**
	 * get String
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static String getString(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getString(key);
		}
		// An absent or null key gives "" rather than null, so callers can use the result without a
		// null check.
		return "";
	}

	/**
	 * json to bean 需要jsonobject有的key比实体类的属性少
	 * 
	 * @param jsonObject
	 * @param bean
	 */
	public static void toBeanByJSON(JSONObject jsonObject, BaseBean bean) {
		// Every JSON key is copied to the bean as a string. The doc comment requires the bean to
		// have at least these keys as fields.
		Iterator iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value;
			try {
				value = getString(jsonObject, key);
				bean.setFieldByName(key, value);
			} catch (JSONException e) {
				// A failure on one key is printed, and the loop carries on with the next key.
				e.printStackTrace();
			}

		}
	}

	/**
	 * json to bean 需要实体类bean的属性比jsonobject的key值多(实现)
	 * 
	 * @param jsonObject
	 * @param bean
	 */
	public static void toBeanByFiled(JSONObject jsonObject, BaseBean bean) {
		try {
			// getDeclaredFields lists only fields declared on the bean's runtime class, not
			// inherited ones. A field missing from the JSON is set to "".
			Field[] fields = bean.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				String value = getString(jsonObject, fields[i].getName());
				bean.setFieldByName(fields[i].getName(), value);
			}

		} catch (JSONException e) {
			// The try wraps the whole loop, so one JSONException skips all remaining fields.
			e.printStackTrace();
		}
	}
	
	

}
