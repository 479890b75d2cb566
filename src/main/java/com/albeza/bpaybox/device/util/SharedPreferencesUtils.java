package com.albeza.bpaybox.device.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * share　Api存取数据辅助类-工具类
 */
public class SharedPreferencesUtils {
	public final static String COMFIG = "Config";
	public final static String AUDIOVOLUME = "AudioVolume";// 音量
	public final static String AUDIOMODE = "AudioMode";// 增益
	private Context context;
	
	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取配置信息
	 * 
	 * @param contype 类型
	 * @param param 参数
	 * @return
	 */
	public String getConfigString(String contype, String param) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				contype, Context.MODE_PRIVATE);
		return sharedPreferences.getString(param, "0");
	}

	/**
	 * 保存配置信息
	 * 
	 * @param contype 类型
	 * @param param 参数
	 * @param value 值
	 */
	public void setConfigString(String contype, String param, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				contype, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(param, value);
		editor.commit();
	}
}
