/*
 * Callback contract through which the POS layer reports each request's outcome: device opening,
 * version info, sign-up, swiped-card data, plain card code, MAC result, print completion, or an
 * error with its trade type.
 */
package com.landicorp.mpos.thirdinterface;

public interface ICallBackPosInteface {
	void onReceiveOpenDevice(boolean result);
	void onReceiveDeviceInfo(String bootVersion,String appVersion);
	void onReceiveSignUp(boolean result);
	void onReceiveCardInfo(String maskedPan,String track1,
			String track2,String track3,String cardSeqNo,String
			serviceCode,String ksn,String encPin,String psamId,String
			PSAMOutCardCode,String PSAMOutCardInfo);
	void onReceiveCardCode(String cardCode);
	void onReceiveMacDataEnc(String MAC,String DATA);
	void onReceivePrintOver(boolean result);
	void onReceiveError(String errorCode,int tradeType,String errorInfo);
}
