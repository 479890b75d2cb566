// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. start() delivers one BDLocation
// to the registered listeners, posted to the main looper, built from the system properties
// location.province, location.city, location.district, location.street, location.latitude, location.longitude.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context ctx) {
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BDLocation loc = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
		});
	}

	public void stop() {
	}

	private static BDLocation locate() {
		String city = System.getProperty("location.city", "");
		if (city.length() == 0) {
			return new BDLocation(null, null, null, null, Double.MIN_VALUE, Double.MIN_VALUE);
		}
		return new BDLocation(System.getProperty("location.province", ""), city, System.getProperty("location.district", ""),
				System.getProperty("location.street", ""), Double.parseDouble(System.getProperty("location.latitude", "0")),
				Double.parseDouble(System.getProperty("location.longitude", "0")));
	}
}
