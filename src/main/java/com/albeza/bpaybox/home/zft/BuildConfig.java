package com.albeza.bpaybox.home.zft;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
