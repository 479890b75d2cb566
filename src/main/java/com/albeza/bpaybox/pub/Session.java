/*
 * Lazily creates one synchronized singleton that holds three fixed ParamMaps. Callers read and
 * write these maps in place, and clearAll empties all three without replacing them.
 */
package com.albeza.bpaybox.pub;

import com.albeza.bpaybox.pub.map.ParamMap;

/**
 * 全局会话：user 登录商户信息，act 流程临时数据，env 公共数据
 */
public class Session {
	private static Session session;
	private final ParamMap user = new ParamMap();
	private final ParamMap act = new ParamMap();
	private final ParamMap env = new ParamMap();

	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public ParamMap getUser() {
		return user;
	}

	public ParamMap getAct() {
		return act;
	}

	public ParamMap getEnv() {
		return env;
	}

	public void clearAll() {
		user.clear();
		act.clear();
		env.clear();
	}
}
