/*
 * Keeps a Context in a lazily created shared instance and builds a new WindowInfo from that
 * Context on each getWindowInfo call.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;

public class SystemInfo {

	private static SystemInfo systemInfo = null;
	private Context context = null;
	
	public SystemInfo(Context context){
		this.context = context;
	}
	
	/**
	 * 获取实例
	 * @param context
	 * @return
	 */
	public static SystemInfo getInstance(Context context){
		// Only the first caller's context is stored; contexts passed on later calls are ignored.
		if(systemInfo==null){
			systemInfo = new SystemInfo(context);
		}
		return systemInfo;
	}

	/**
	 * 获得窗口信息
	 * @return
	 */
	public WindowInfo getWindowInfo(){
		return new WindowInfo(context);
	}
}
