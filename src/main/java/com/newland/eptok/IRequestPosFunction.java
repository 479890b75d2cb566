/*
 * Adapter that satisfies the request interface by forwarding every call to one EptokFunction built
 * from the Context given at construction. Results are not returned; they come back through the
 * callback registered with setCallBack, which is handed on to that same EptokFunction. Several
 * arguments are accepted only to fit the interface and are not passed along, such as intPosType in
 * most methods and the timeout in the device info, MAC, print, sign-up and parameter update calls.
 */
package com.newland.eptok;

import android.content.Context;

public class IRequestPosFunction implements IRequestPosInteface {
	
	Context sysContext=null;
	EptokFunction	eptokClass=null;
	/**
	 * The EptokFunction is created once here, so all requests on this object go to the same
	 * instance until requestCloseDevice.
	 */
	public IRequestPosFunction(Context mContext){
		sysContext=mContext;
		eptokClass=new EptokFunction(mContext);
	}
	ICallBackPosInteface ICallBack;
	@Override
	public void requestCardSwiper(int intPosType, byte[] bytArrRandom,
			String strTradeCash, int intTimeOut) {
		eptokClass.getSwipCard(bytArrRandom, strTradeCash, intTimeOut);
		
	}

	@Override
	public void requestCloseDevice() {
			
		eptokClass.destroyDeviceController();
		
	}

	@Override
	public void requestDeviceInfo(int intPosType, int intTimeOut) {
		
		eptokClass.getMEDeviceInfo();
	}

	@Override
	public void requestGetCardCode(int intPosType, int intTimeOut) {
		
		eptokClass.getPlainCard(intTimeOut);
	}

	@Override
	public void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData,
			int intTimeOut) {
		
		eptokClass.doMacDataEnc(bytArrRandom, bytArrMacData);
	}

	@Override
	public void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut) {		
		
		eptokClass.openDevice(intCommunicationMode,strParamValue,intTimeOut);
	
	}

	@Override
	public void requestPosSignUp(int intPosType, int intKeyIndex,
			String strChipCode, String strEncData, int intTimeOut) {
		
		// Only the key index and the encrypted key data go forward; strChipCode is dropped.
		eptokClass.loadWorkKey(intKeyIndex, strEncData);
	}

	@Override
	public void requestPrintData(String[] strArrPrintContent,
			int intTimeOut) {

		eptokClass.printStrdata(strArrPrintContent);
	}

	@Override
	public void setCallBack(ICallBackPosInteface callBack) {
		ICallBack=callBack;
		eptokClass.setCallBackFunction(callBack);		
	}
	
/**
 * 更新emv参数
 */
@Override
public void emvUpdateParam(int intPosType, int intParamType,
		byte[] byteICParam, int intTimeout) {		
	eptokClass.updateParam(intParamType, byteICParam);
}
@Override
public void emvStart(int intPosType, int intTransType,
		String strAuthorizedAmount, String strOtherAmount, String strDate,
		String strTime, boolean blnIsStdPBOC, int intTimeOut) {

	eptokClass.emvStart(intPosType, intTransType, strAuthorizedAmount, strOtherAmount, strDate, strTime, blnIsStdPBOC, intTimeOut);
}
@Override
public void emvOnlineDataProcess(int intPosType, String strField55,
		int intTimeOut) {

	eptokClass.emvOnlineDataProcess(intPosType, strField55, intTimeOut);
}
@Override
public void emvStop() {

	eptokClass.emvStop();
}


}
