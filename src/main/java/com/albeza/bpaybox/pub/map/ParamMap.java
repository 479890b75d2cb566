/*
 * Thin wrapper over a HashMap from String to Object, in which add and set both overwrite an
 * existing value.
 */
package com.albeza.bpaybox.pub.map;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话数据：get 无值时返回 null，getString 无值时返回 ""
 */
public class ParamMap {
	private final HashMap<String, Object> map = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The cast is unchecked, so a wrong expected type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) map.get(key);
	}

	public String getString(String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	public void add(String key, Object value) {
		map.put(key, value);
	}

	public void set(String key, Object value) {
		map.put(key, value);
	}

	public void remove(String key) {
		map.remove(key);
	}

	public void clear() {
		map.clear();
	}

	/**
	 * Returns the live backing map, so changes made through it affect this ParamMap.
	 */
	public Map<String, Object> getMap() {
		return map;
	}
}
