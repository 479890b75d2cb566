/*
 * Per-request holder: in collects the parameters, while out (the parsed Datagram) and dataOut (the
 * JSON Group) are set by the response callbacks. The user, act and env getters ask the Session
 * singleton on every call, so all contexts share the same session maps.
 */
package com.albeza.bpaybox.pub.map;

import com.albeza.bpaybox.json.parse.Group;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.xml.parse.Datagram;

/**
 * 一次请求的上下文：请求参数、响应报文，以及会话数据
 */
public class AreaContext {
	private final ParamMap in = new ParamMap();
	private Datagram out;
	private Group dataOut;

	public ParamMap getIn() {
		return in;
	}

	public Datagram getOut() {
		return out;
	}

	public void setOut(Datagram out) {
		this.out = out;
	}

	public Group getDataOut() {
		return dataOut;
	}

	public void setDataOut(Group dataOut) {
		this.dataOut = dataOut;
	}

	public ParamMap getUser() {
		return Session.getSession().getUser();
	}

	public ParamMap getAct() {
		return Session.getSession().getAct();
	}

	public ParamMap getEnv() {
		return Session.getSession().getEnv();
	}
}
