package com.talnodex.ttec.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Fills model objects from JSON: each key sets the field of the same name (in the class or its
 * superclasses), converted to the field's type. Absent keys, JSON null and values that do not fit
 * leave the field at its default.
 */
public class JSONUtil {

	public static <T> T toBean(JSONObject jo, Class<T> c) throws JSONException {
		T bean;
		try {
			bean = c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new JSONException("cannot create " + c.getName() + ": " + e);
		}
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !jo.has(f.getName())
						|| jo.isNull(f.getName())) {
					continue;
				}
				Object value = convert(jo.get(f.getName()), f.getType());
				if (value == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(bean, value);
				} catch (IllegalAccessException e) {
					throw new JSONException("cannot set " + f.getName() + ": " + e);
				}
			}
		}
		return bean;
	}

	public static <T> ArrayList<T> toBeans(JSONArray ja, Class<T> c) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < ja.length(); i++) {
			list.add(toBean(ja.getJSONObject(i), c));
		}
		return list;
	}

	/**
	 * value as an instance of type, or null when it does not fit.
	 */
	private static Object convert(Object value, Class<?> type) {
		if (type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				return ((Number) value).intValue() != 0;
			}
			String s = value.toString();
			return "true".equalsIgnoreCase(s) ? Boolean.TRUE : "false".equalsIgnoreCase(s) ? Boolean.FALSE : null;
		}
		if (!type.isPrimitive() && !Number.class.isAssignableFrom(type)) {
			return null;
		}
		Number n;
		if (value instanceof Number) {
			n = (Number) value;
		} else {
			String s = value.toString().trim();
			try {
				n = Long.valueOf(s);
			} catch (NumberFormatException e) {
				try {
					n = Double.valueOf(s);
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}
		if (type == long.class || type == Long.class) {
			return n.longValue();
		}
		if (type == int.class || type == Integer.class) {
			return n.intValue();
		}
		if (type == short.class || type == Short.class) {
			return n.shortValue();
		}
		if (type == double.class || type == Double.class) {
			return n.doubleValue();
		}
		if (type == float.class || type == Float.class) {
			return n.floatValue();
		}
		return null;
	}
}
