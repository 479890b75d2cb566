/*
 * One-method callback that hands an untyped result object back to whoever registered it.
 */
package com.albeza.bpaybox.utils;

public interface IActionListener {
	void callBack(Object obj);
}
