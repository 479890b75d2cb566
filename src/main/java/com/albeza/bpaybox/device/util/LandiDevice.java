/*
 * Wraps the MPosReader card-reader SDK in a singleton and turns its asynchronous callbacks into
 * messages for a UI handler and results for an IActionListener. initDevice must run first: it
 * stores the handlers and context and creates the reader once, with this object as its callback.
 * openDevice then opens the reader on a worker thread, and operaterDevice maps a command number to
 * a device-info, card-number, swipe or print request. A swipe takes two steps. onReceiveCardInfo
 * gathers the track data into cardInfo and requests a MAC over the MD5 of the joined fields, then
 * onReceiveMacDataEnc adds the result and delivers the map. Each openDevice or operaterDevice call
 * replaces the listener, so results go to the latest caller.
 */
package com.albeza.bpaybox.device.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.DateTools;
import com.albeza.bpaybox.utils.HexAscByteUtil;
import com.albeza.bpaybox.utils.MyLogger;
import com.landicorp.mpos.reader.MPosReader;
import com.landicorp.mpos.thirdinterface.ICallBackPosInteface;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LandiDevice implements ICallBackPosInteface {
	// 公共
	private MPosReader mpReader = null;
	private AudioManager audioManager;
	private Context mContext;
	private String devAddr = null;
	private int intPosType;
	private Handler mhandler;
	private Handler mHanderDialog;
	private String strMd5;
	private static int intKeyIndex = 1; // 主密钥索引
	/**
	 * Rebuilt by each onReceiveCardInfo and completed by onReceiveMacDataEnc. It is null until a
	 * card has been read.
	 */
	private Map<String, String> cardInfo;
	private String tradeTime;
	public LandiDevice() {
	}
	
	public static LandiDevice mLandiDevice;
	public static LandiDevice getInstance() {
		if (mLandiDevice == null) {
			mLandiDevice = new LandiDevice();
		}
		return mLandiDevice;
	}

	// 蓝牙
	private String strMacAddress;

	private String strParamValue = "";

	/**
	 * flag and action are not stored. The handlers are replaced on every call, but the reader is
	 * created only on the first call, so it keeps the first ctx.
	 */
	public void initDevice(String flag, Context ctx, Handler handler,
			Handler handlerDialog, IActionListener action) {
		this.mhandler = handler;
		this.mHanderDialog = handlerDialog;
		this.mContext = ctx;
		if (mpReader == null){
			mpReader = MPosReader.newInstance(ctx);
			
			mpReader.setCallBack(this);
		}
			
	}

	/**
	 * 操作设备功能
	 * 
	 * @param command 操作命令
	 * @param money金额
	 * @param print打印数据
	 * @param md5 摘要密钥
	 */
	public void operaterDevice(int command, String money, String[] print,
			String md5, int mainkeyIndex,
			int intDataType, IActionListener action) {
		// strMd5 is kept for the MAC block of a later swipe. Command 1 requests device info, 2 the
		// card number, 3 a swipe with a random value of length 3, and 4 a print. Any other command
		// does nothing.
		this.strMd5 = md5;
		this.mIActionListener = action;
		switch (command) {
		case 1:
			requestDeviceInfo(intDataType);
			break;
		case 2:
			requstCardNo(intDataType);
			break;
		case 3:
			startSwipCard(intDataType, money, 3);
			break;
		case 4:
			printXiaoPiao(print);
			break;
		default:
			break;
		}

	}

	/**
	 * 打开设备
	 * 
	 * @param intCommunicationMode
	 * @param devAddr
	 * @param action
	 */
	public void openDevice(int intCommunicationMode, String devAddr,
			IActionListener action) {
		this.mIActionListener = action;
		// Mode 0 is audio and 1 is Bluetooth. Any other value starts no thread, so no open
		// callback ever arrives.
		if (intCommunicationMode == COMM_MODE_AUDIO) {
			new OpenDeviceThread(intCommunicationMode, devAddr).start();
		} else if (intCommunicationMode == COMM_MODE_BLUETOOTH) {
			new OpenDeviceThread(intCommunicationMode, devAddr).start();
		}
	}

	/**
	 * 关闭设备
	 */
	public void closeDevice() {
		MyLogger.aLog().e("联迪设备关闭");
		
		  // mpReader exists only after initDevice, so closing before it throws a
		  // NullPointerException.
		  mpReader.requestCloseDevice(); 
		 
	}

	/**
	 * 获取设备信息
	 */
	public void requestDeviceInfo(int intDataType) {
		// Uses the 2000 ms intTimeOut. The answer arrives in onReceiveDeviceInfo or
		// onReceiveError.
		mpReader.requestDeviceInfo(intDataType, intTimeOut);
	}

	/**
	 * 获取卡号
	 */
	public void requstCardNo(int intDataType) {
		  mpReader.requestGetCardCode(intDataType, intTimeOut); 
		 

	}

	/**
	 * 请求刷卡
	 * 
	 * @param intDataType交互方式
	 * @param strTradeSum交易金额
	 * @param random_no随机数长度
	 */
	public void startSwipCard(int intDataType, String strTradeSum,
			int random_no) {
		byte[] random = StringChange.randomByte(random_no);
		MyLogger.aLog().i("seimma pos 刷卡随机数："+random);

		// The swipe waits up to 40000 ms and answers through onReceiveCardInfo or onReceiveError.
		mpReader.requestCardSwiper(intDataType,
				random, strTradeSum, 40000);
	}

	/**
	 * 密码键盘和摘要数据加密
	 * 
	 * @param strRandomNum随机数
	 * @param strMacBlock摘要数
	 * @param intOutTime超时时间
	 */
	public void requestMacDataEnc(String strRandomNum, String strMacBlock,
			int intOutTime) {
		MyLogger.aLog().i("md之前数据");
		
		String MD5 = Md5.encode(strMacBlock);
		MyLogger.aLog().i("md之后数据："+MD5);
		
		// hexStr2ByteArr expects hex text, so both the device random and the digest must be hex
		// strings.
		byte[] bytArrRandom = HexAscByteUtil.hexStr2ByteArr(strRandomNum);
		byte[] bytArrMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
		
		// The encrypted MAC comes back in onReceiveMacDataEnc.
		mpReader.requestMacDataEnc(bytArrRandom, bytArrMacData,
				intOutTime);
	}

	/**
	 * 签到
	 * 
	 * @param intDataType:交互方式
	 * @param intKeyIndex:密钥索引
	 * @param strPlainTextOfPlasmaKey
	 * @param strCipherTextPlasmaKey
	 * @param intOutTime:超时时间
	 */
	public void requestPosSignUp(int intDataType, int intKeyIndex,
			String strPlainTextOfPlasmaKey, String strCipherTextPlasmaKey,
			int intOutTime) {
		// The result comes back in onReceiveSignUp.
		mpReader.requestPosSignUp(intDataType, intKeyIndex,
				strPlainTextOfPlasmaKey, strCipherTextPlasmaKey, intOutTime);
	}

	class OpenDeviceThread extends Thread {
		int tempModel;
		String tempBlueAdd;

		public OpenDeviceThread(int intCommunicationMode, String devAddr) {
			this.tempModel = intCommunicationMode;
			this.tempBlueAdd = devAddr;
		}

		@Override
		public void run() {
			super.run();
			// The open request runs on this thread, not the caller's, with the 5 s TIMEOUT_MIDDLE.
			// The result comes back in onReceiveOpenDevice or onReceiveError.
			mpReader.requestOpenDevice(tempModel, tempBlueAdd, TIMEOUT_MIDDLE);
		}

	}

	private IActionListener mIActionListener;

	/**
	 * 打印
	 */
	public void printXiaoPiao(String[] print) {
		String[] print1 = new String[] {
				"21持卡人签名:\n\n\n商户存根\n- - - - - 由此线撕开 - - - - - \n",
				"22持卡人存根\n- - - - - 由此线撕开 - - - - - -\n",
				"23商户存根\n- - - - - 由此线撕开 - - - - - -\n",
				"11第一联",
				"12第二联",
				"13第三联",
				"00" + "POS签购单",
				"00===============================",
				"00" + "商户名:test",
				"00" + "商户编号:1122334556",
				"00" + "终端编号:8888888",
				"00" + "卡号:622222****3989",
				"00" + "交易类型:消费",
				"00" + "凭证号:0938303",
				"00" + "订单号:88889888",
				"00" + "交易时间:2014-05-05:15:41",
				"00" + "交易金额:99999.89元",
				"00" + "备注:so good"
				};
		
		// Sends the print argument with a 20 s timeout. Completion comes back in
		// onReceivePrintOver, which only logs.
		mpReader.requestPrintData(print, TIMEOUT_LONG);
	}

	
	
	@Override
	public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
		System.out.println("*****************LandiDevice-->onReceiveOpenDevice()*********************");
		System.out.println(" 打开设备成功或失败 " + blnIsOpenSuc);
		
		// 打开失败时由随后的 onReceiveError 报错
		if (mhandler != null && blnIsOpenSuc) {
			mhandler.sendMessage(mhandler.obtainMessage(
					DeviceControl.DEVICE_OK, "success"));
		}
		
		// The listener is called only on success, so a listener must already be set through
		// openDevice.
		if(blnIsOpenSuc){
			mIActionListener.callback(ConstantsDevice.LANDI_OPEN_DEVICE, "");
		}
	}

	@Override
	public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
		System.out.println("*****************LandiDevice-->onReceiveDeviceInfo()*********************");
		System.out.println(" 3.2 获取返回设备信息 strChipCode:PSAM " + strChipCode
				+ " --- " + strTerminalNum);
		if (mhandler != null) {
			mhandler.sendMessage(mhandler.obtainMessage(
					DeviceControl.DEVICE_OK, "success"));
		}
		
		// The value is chip code and terminal number joined by a dot. For example, "A1" and "T9"
		// give "A1.T9".
		mIActionListener.callback(ConstantsDevice.LANDI_GET_KSN,strChipCode+"."+strTerminalNum);
	}

	@Override
	public void onReceiveSignUp(boolean blnIsSignUpSuc) {

		if (mhandler != null) {
			mhandler.sendMessage(mhandler.obtainMessage(
					DeviceControl.DEVICE_OK, "success"));
		}
		// DEVICE_OK is sent either way. The thread waits 2 s and then calls the listener, but only
		// on success.
		new mIActionThread(blnIsSignUpSuc).start();

	}
	
	/**
	 * *******获取刷卡信息*******
	 * @param strFormatID 格式
	 * @param strChipCode 卡/psam卡
	 * @param strTerminalNum 设备序列号
	 * @param strEncTracks1 1磁道加密信息
	 * @param strEncTracks2 2磁道加密信息
	 * @param strEncTracks3 3磁道加密信息
	 * @param strEncPin 密码键盘的PIN块加密数据
	 * @param strRandomNum 随机数
	 * @param strPAN 主账号PAN
	 * @param strValidDate 有效期
	 * @param strCardHolderName 持卡人姓名
 	 */
	@Override
	public void onReceiveCardInfo(String strFormatID, String strChipCode,
			String strTerminalNum, String strEncTracks1, String strEncTracks2,
			String strEncTracks3, String strEncPin, String strRandomNum,
			String strPAN, String strValidDate, String strCardHolderName) {
		cardInfo = new HashMap<String, String>();
		tradeTime = DateTools.getCurrentTradeTime();

		cardInfo.put("Return_CardNo", strPAN);
		cardInfo.put("Return_PSAMNo", strChipCode);//psam卡号
		cardInfo.put("Return_PSAMPIN", strEncPin);//密码键盘的PIN块加密数据
		cardInfo.put("Return_PSAMTrackOne", strEncTracks1);//1磁道加密信息
		cardInfo.put("Return_PSAMTrackTwo", strEncTracks2);//2磁道加密信息
		cardInfo.put("Return_PSAMTrackThree", strEncTracks3);//3磁道加密信息
		cardInfo.put("Return_TerSerialNo", strTerminalNum);//设备序列号
		cardInfo.put("Parameter_Random", strRandomNum);//随机数
		cardInfo.put("time", tradeTime);//时间
		
		// The sequence number is the trade time plus StringChange.get4Random(). The same value is
		// stored in the session and joined into the MAC block below.
		String mbsSeqNo = DateTools.getCurrentTradeTime() + StringChange.get4Random();
		Session.getSession().getAct().set("mbsSeqNo", mbsSeqNo);
		
		
		// The field order is fixed: chip, tracks 1 to 3, PIN, strMd5, trade time, sequence number.
		// Java string joining turns any null field into the text "null".
		String strMacBlock = strChipCode + strEncTracks1 + strEncTracks2
				+ strEncTracks3 + strEncPin + strMd5 + tradeTime
				+ mbsSeqNo;
		
		MyLogger.aLog().i("landi 获取磁道信息 onReceiveCardInfo");
		
		MyLogger.aLog().i("seimma 设备随机数："+strRandomNum);

		// The device's own random is passed back with the digest. The reply arrives in
		// onReceiveMacDataEnc.
		requestMacDataEnc(strRandomNum, strMacBlock, intTimeOut);
	}

	@Override
	public void onReceiveCardCode(String strCardCode) {
		mIActionListener.callback(ConstantsDevice.LANDI_GET_CARD_NO,
				strCardCode);
	}


	@Override
	public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
		MyLogger.aLog().i("seimma 获取到摘要加密信息 onReceiveMacDataEnc "+"\n"+"strEncMacData="
				+ strEncMacData + "\n"+"strRandomNum=" + strRandomNum);
		
		if (mhandler != null) {
			mhandler.sendMessage(mhandler.obtainMessage(
					DeviceControl.DEVICE_OK, "success"));
		}
		
		
		// cardInfo must already exist, so this callback depends on onReceiveCardInfo having run
		// first.
		cardInfo.put("abstractK", strEncMacData);
		
		mIActionListener.callback(ConstantsDevice.LANDI_ENC_TRACKMSG,
				cardInfo);
	}

	@Override
	public void onReceivePrintOver(boolean blnIsPrintOk) {
		System.out.println("*****************LandiDevice-->onReceivePrintOver()*********************");
		System.out.println(" blnIsPrintOk " + blnIsPrintOk);
	}

	@Override
	public void onReceiveError(String strStatusCode, int intTradeType,
			String strMsgInfo) {
		MyLogger.aLog().i("LandiDevice 异常信息 onReceiveError");

		System.out.println(" strStatusCode " + strStatusCode);
		System.out.println(" intTradeType " + intTradeType);
		System.out.println(" strMsgInfo " + strMsgInfo);

		// The message gets a retry hint appended. DeviceControl's handler dismisses the dialog and
		// shows it as a toast.
		if (mhandler != null) {
			mhandler.sendMessage(mhandler.obtainMessage(
					DeviceControl.DEVICE_ERROR, strMsgInfo+",请稍后重试连接..."));
		}
	}
	
	

	private String addRandom(){
		byte[] random = new byte[2];
		Random rnd = new Random(System.currentTimeMillis());
		// Math.abs leaves Long.MIN_VALUE negative, but only the two low bytes are kept, so the
		// sign does not matter.
		long value = Math.abs(rnd.nextLong());
		
		for(int i=0; i < random.length; i++){
			// Byte 0 takes bits 0 to 7 and byte 1 takes bits 8 to 15.
			random[i] = (byte) (value >>(i * 8) );
		}
		
		String userRandom = null;
		if (Session.getSession().getUser() != null){
			userRandom = Session.getSession().getUser().getString("userRandom");
		}
		
		// With no session user, userRandom is null, and joining it appends the text "null".
		return StringChange.bcd2Str(random)+userRandom;
	} 

	public class mIActionThread extends Thread {
		private boolean blnIsSignUpSuc;

		mIActionThread(boolean blnIsSignUpSuc) {
			this.blnIsSignUpSuc = blnIsSignUpSuc;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The 2 s pause runs before the listener call. An interrupt skips the callback.
				sleep(2000);
				if (blnIsSignUpSuc) {
					mIActionListener
							.callback(ConstantsDevice.LANDI_SIGN_POS, "");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static final int TIMEOUT_SHORT = 3 * 1000; // 短超时3S
	public static final int TIMEOUT_MIDDLE = 5 * 1000; // 中超时5S
	public static final int TIMEOUT_LONG = 20 * 1000; // 长超时20S

	public static final int COMM_MODE_AUDIO = 0x00; // 音频通信
	public static final int COMM_MODE_BLUETOOTH = 0x01; // 蓝牙通信

	/**
	 * Timeout in milliseconds for the device-info, card-number and MAC requests.
	 */
	private int intTimeOut = 2000;
	private int intCommunicationMode = 0;
}
