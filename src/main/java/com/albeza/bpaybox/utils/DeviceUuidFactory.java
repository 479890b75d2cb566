/*
 * Gives one UUID per installation. The first constructor call loads it from the device_id
 * preferences file, or generates a random one and commits it there. The result is cached in a
 * static field, so every instance returns the same value.
 */
package com.albeza.bpaybox.utils;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备唯一标识，首次生成后保存在 device_id 中
 */
public class DeviceUuidFactory {
	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class keeps two first constructions on different threads from each
		// generating and saving a different id.
		synchronized (DeviceUuidFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
				String id = prefs.getString("device_id", null);
				if (id == null) {
					id = UUID.randomUUID().toString();
					// commit writes synchronously, so the id is on disk before it is used.
					prefs.edit().putString("device_id", id).commit();
				}
				uuid = UUID.fromString(id);
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
