/*
 * Declares the requests an app can send to a card reader: opening it, reading its info, signing up
 * keys, reading a card, computing a MAC, printing, closing it and running an EMV transaction,
 * nearly all bounded by a timeout. Every method returns void, so any answer has to come back
 * through the object given to setCallBack.
 */
package com.newland.eptok;

/**
 * 新大陆设备请求接口
 */
public interface IRequestPosInteface {
	void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut);

	void requestDeviceInfo(int intPosType, int intTimeOut);

	void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut);

	void requestCardSwiper(int intPosType, byte[] bytArrRandom, String strTradeCash, int intTimeOut);

	void requestGetCardCode(int intPosType, int intTimeOut);

	void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData, int intTimeOut);

	void requestPrintData(String[] strArrPrintContent, int intTimeOut);

	void requestCloseDevice();

	void setCallBack(ICallBackPosInteface callBack);

	void emvUpdateParam(int intPosType, int intParamType, byte[] byteICParam, int intTimeout);

	void emvStart(int intPosType, int intTransType, String strAuthorizedAmount, String strOtherAmount, String strDate,
			String strTime, boolean blnIsStdPBOC, int intTimeOut);

	void emvOnlineDataProcess(int intPosType, String strField55, int intTimeOut);

	void emvStop();
}
