/*
 * Holder for one home-screen function item: icon name, Android icon, module URL and payment
 * method. The shown code only reads these fields, and each starts as null.
 */
package com.albeza.bpaybox.home;

/**
 * 首页功能项
 */
public class HomeInfo {
	private String iconName;
	private String androidIcon;
	private String moudleUrl;
	private String payMethod;

	public String getIconName() {
		return iconName;
	}

	public String getAndroidIcon() {
		return androidIcon;
	}

	public String getMoudleUrl() {
		return moudleUrl;
	}

	public String getPayMethod() {
		return payMethod;
	}
}
