/*
 * Callback interface with two forms: a single object, and a flag plus a result.
 * SmallDeviceController uses the flag form for device results.
 */
package com.albeza.bpaybox.iaction;

public interface IActionListener {
	void callBack(Object obj);

	void callback(int flag, Object result);
}
