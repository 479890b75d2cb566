/*
 * Callback through which a request helper reports an outcome to its screen as a string flag.
 */
package com.albeza.bpaybox.traderecord.mgr;

public interface IAction {
	void callBackAction(String flag);
}
