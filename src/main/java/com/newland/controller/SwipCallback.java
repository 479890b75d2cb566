/*
 * Callback contract receiving a card-swipe result code and, for EMV chip transactions, card fields
 * plus raw EMV bytes.
 */
package com.newland.controller;

public  interface SwipCallback {
	
	
	/**
	 * 刷卡结果回调函数
	 */
	public void SwipResultFunction(int type);
	
	/**
	 * emv交易回调函数
	 */
	public void emvTransFunction(int cardType, int errorCode,String iccardPan,String iccardExpied,String cardSerialNumer,String track2,String track3,byte[] emvData);

}
