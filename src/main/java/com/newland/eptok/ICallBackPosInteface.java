/*
 * Callback contract for the SDK layer: it repeats the request-outcome callbacks of the landicorp
 * version and adds a Context supplier, plus results for starting EMV chip processing and for
 * processing online response data.
 */
package com.newland.eptok;

import android.content.Context;

/**
 * SDK回调函数
 */
public interface ICallBackPosInteface {
	Context getCurrentContext();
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
	
	/**
	 * EMV data arrives here as a String, unlike the byte array that SwipCallback delivers.
	 */
	void onReceiveEMVStartResult(String errorCode,String cardNumer,String track2,String track3,String iccardExpied,String cardSerialNumer,String psamId,String emvData);
	void onReceiveEMVOnlineDataProcessResult(String result);
}
