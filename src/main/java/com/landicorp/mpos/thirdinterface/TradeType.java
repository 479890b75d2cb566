/*
 * Integer identifiers for the seven POS request kinds, numbered 1 through 7 from opening the
 * device to printing, plus 255 for unknown.
 */
package com.landicorp.mpos.thirdinterface;

public class TradeType {
	public static final int TYPE_OPEN_DEVICE = 1;
	public static final int TYPE_DEVICE_INFO = 2;
	public static final int TYPE_POS_SIGNUP = 3;
	public static final int TYPE_CARD_SWIPER = 4;
	public static final int TYPE_CARD_CODE = 5;
	public static final int TYPE_MAC_ENCRYPT = 6;
	public static final int TYPE_PRINT_DATA = 7;
	
	public static final int TYPE_UNKNOWN = 255;
}
