package com.albeza.bpaybox.home;

/**
 * 首页功能项
 */
public class HomeInfo {
	private String iconName;
	private String androidIcon;
	private String moudleUrl;
	private String payMethod;

	public HomeInfo(String iconName, String androidIcon, String moudleUrl, String payMethod) {
		this.iconName = iconName;
		this.androidIcon = androidIcon;
		this.moudleUrl = moudleUrl;
		this.payMethod = payMethod;
	}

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
