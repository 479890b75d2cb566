/*
 * Parses the whole reply text as a Datagram, stores it in the request's AreaContext and calls
 * execute. An exception from parsing or from execute goes to errHandle, and so does a missing
 * AreaContext.
 */
package com.albeza.bpaybox.pub.action;

import com.albeza.bpaybox.xml.parse.Datagram;

/**
 * XML 报文回调：解析为 Datagram 后调用 execute
 */
public abstract class Action extends IPubAction {

	@Override
	public void onSuccess(String content) {
		try {
			area().setOut(new Datagram(content));
			execute(area());
		} catch (Exception e) {
			errHandle(e);
		}
	}
}
