package com.landicorp.mpos.thirdinterface;

/**
 * Every intTimeOut is in seconds.
 */
public interface IRequestPosInteface {
	/**
	 * 请求pos设备开机
	 * @param intCommunicationMode 通讯模式
	 * @param strParamValue 传入参数
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestOpenDevice(int intCommunicationMode,String strParamValue,int intTimeOut);
	
	/**
	 * 
	 * @param intPosType 请求pos类型
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestDeviceInfo(int intPosType,int intTimeOut);
	
	/**
	 * 
	 * @param intPosType 请求pos类型
	 * @param intKeyIndex psam卡主密钥索引
	 * @param strChipCode 终端编码
	 * @param strEncData 密文数据
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestPosSignUp(int intPosType,int intKeyIndex,String strChipCode,String strEncData,int intTimeOut);
	
	/** 
	 * @param intPosType 请求pos类型
	 * @param bytArrRandom 连接随机数字
	 * @param strTradeCash 交易金额
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestCardSwiper(int intPosType,byte[] bytArrRandom,String strTradeCash,int intTimeOut);
	
	/** 
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestGetCardCode(int intPosType,int intTimeOut);
	
	/** 
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestMacDataEnc(byte[] bytArrRandom,byte[] bytArrMacData,int intTimeOut );
	
	/**pos打印程序 
	 * @param strArrPrintContent 打印内容数组
	 * @param intTimeOut 执行超时时间-单位为秒
	 */
		public void requestPrintData(String[] strArrPrintContent,int intTimeOut);
	
	/**关闭pos设备
	 */
		public void requestCloseDevice();
}
