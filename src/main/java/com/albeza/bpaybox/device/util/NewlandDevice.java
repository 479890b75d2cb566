/*
 * Wraps a card-reading POS terminal in one shared object. Callers use getInstance, then
 * initDevice, which builds the request object and registers this class for its callbacks; they
 * then call openDevice and operaterDevice. Requests go out through iRequest, and results come back
 * asynchronously through the ICallBackPosInteface methods. Those methods post DEVICE_OK or
 * DEVICE_ERROR to the handler and report to mIActionListener. A card read runs as a chain: swipe,
 * then onReceiveCardInfo (or emvStart leading to onReceiveEMVStartResult), then requestMacDataEnc,
 * then onReceiveMacDataEnc, which delivers cardInfo. Fields such as strMd5, strMoney, tradeTime
 * and cardInfo are set by earlier steps and read by later callbacks, so the steps must run in this
 * order.
 */
package com.albeza.bpaybox.device.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.DateTools;
import com.albeza.bpaybox.utils.HexAscByteUtil;
import com.albeza.bpaybox.utils.MyLogger;
import com.newland.eptok.ICallBackPosInteface;
import com.newland.eptok.IRequestPosFunction;
import com.newland.eptok.IRequestPosInteface;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NewlandDevice implements ICallBackPosInteface{
	/**
	 * Held statically so every caller shares one device connection and one callback target.
	 */
	public static NewlandDevice mNewlandDevice = null;
	private static int intKeyIndex = 1;// pos机秘钥序号
	public static final int TIMEOUT_MIDDLE = 5000; // 中等超时时间

	private IActionListener mIActionListener;// 消息回调函数接口

	private IRequestPosInteface iRequest;// 执行设备操作对象

	private String strMd5;// 记录报文摘要

	private Map<String, String> cardInfo;

	private Context mContext;
	private Handler mhandler;
	private  String tradeTime;
	private String strMacAddress;// 设备mac地址
	
	public static int COMM_MODE_AUDIO = 0;// 连接方式:音频
	private AudioManager audioManager;
	
	private int intCommunicationMode = COMM_MODE_AUDIO;// 通信方式(默认：音频)
	
	
	public static int COMM_MODE_BLUETOOTH = 1;// 连接方式:蓝牙
	private String devAddr = null;

	private Handler mHanderDialog;
	private int intTimeOut = 2000;
	private int intPosType = 0;
	private String strParamValue = "";
	private String strMoney;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static NewlandDevice getInstance() {
		if (mNewlandDevice == null) {
			mNewlandDevice = new NewlandDevice();
		}
		return mNewlandDevice;
	}

	/*** 初始化对象 */
	public void initDevice(String deviceName,Context context, Handler mHander, Handler mHanderDialog,
			IActionListener mIActionListener) {
		this.mhandler = mHander;
		this.mHanderDialog = mHanderDialog;
		this.mContext = context;
		// The request object is built only on the first initDevice call. Later calls replace the
		// handlers and context but keep the first request object. Every device call dereferences
		// iRequest, so initDevice must run before any of them.
		if (iRequest == null) {
			iRequest = new IRequestPosFunction(context);// 新大陆设备操作对象
			iRequest.setCallBack(this);
		}
	}

	/*** 操作设备函数 */
	public void operaterDevice(int operaterStyle, String payMoney,
			String prints[], String md5, int intCommunicationMode,
			int intAuthDevice, IActionListener mIActionListener) {
		// strMd5 and strMoney are read later by callbacks: strMd5 goes into the MAC block, and
		// strMoney is the amount passed to emvStart for chip cards.
		strMd5 = md5;
		this.mIActionListener = mIActionListener;
		strMoney = payMoney;
		// Codes: 1 reads device info, 2 reads the card number, 3 starts a swipe with 3 random
		// bytes, 4 prints, and 5 signs in. Any other code does nothing, so no callback follows.
		// Each call uses the intPosType field, which is 0 in the shown code.
		switch (operaterStyle) {
		case 1:// 搜索设备信息
			requestDeviceInfo(intPosType);
			break;
		case 2:
			requstCardNo(intPosType);
			break;
		case 3:
			startSwipCard(intPosType, payMoney, 3);
			break;
		case 4:
			printXiaoPiao(prints);
			break;
		case 5:
			// Sign-in uses key index 1 and passes payMoney and md5 through as the chip code and
			// the encrypted data.
			requestPosSignUp(0, 1, payMoney, md5, 30);// 签到
			break;
		default:
			break;
		}
	}
	
	public void openDevice(int commMode, String devAddr, IActionListener mIActionListener) {		
		this.mIActionListener = mIActionListener;
		
		// Both supported modes make the same call. Any other commMode sends nothing, so the
		// listener hears nothing.
		if(commMode == COMM_MODE_AUDIO){//音频
			iRequest.requestOpenDevice(commMode, devAddr, TIMEOUT_MIDDLE);
			
		}else if(commMode  == COMM_MODE_BLUETOOTH){ //蓝牙
			iRequest.requestOpenDevice(commMode, devAddr, TIMEOUT_MIDDLE);
		}
	}
	

	public void closeDevice() {
		MyLogger.aLog().e("--------------------新大陆设备关闭");
		if(iRequest != null){
			iRequest.requestCloseDevice();
		}
		
	}
	
	public void requestDeviceInfo(int intPosType) {
		iRequest.requestDeviceInfo(intPosType, intTimeOut);
	}

	public void requstCardNo(int intPosType){
		
			iRequest.requestGetCardCode(intPosType, intTimeOut);
	}
	
	/**
	 * random_no is passed to StringChange.randomByte, and the resulting bytes go to the reader
	 * with the swipe. The result arrives in onReceiveCardInfo.
	 */
	public void startSwipCard(int intPosType, String payMoney,
			int random_no) {
		byte[] bRandom = StringChange.randomByte(random_no);
		MyLogger.aLog().i("seimma pos 刷卡随机数：" + bRandom);
		iRequest.requestCardSwiper(intPosType, bRandom, payMoney, 60);
	}

	
	/**
	 * The MAC block is hashed with Md5.encode and then hex-decoded, so both strRandomNum and the
	 * digest must be hex strings. The encrypted result comes back through onReceiveMacDataEnc.
	 */
	public void requestMacDataEnc(String strRandomNum, String strMacBlock,
			int intTimeOut) {
		MyLogger.aLog().i("md之前数据");
		String MD5 = Md5.encode(strMacBlock);
		MyLogger.aLog().i("md之后数据："+MD5);
		byte[] bRandom = HexAscByteUtil.hexStr2ByteArr(strRandomNum);
		byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
		iRequest.requestMacDataEnc(bRandom, bMacData, intTimeOut);
	}

	public void reqEMVOnlineDataProcess(String field55) {
		 iRequest.emvOnlineDataProcess(0, field55, intTimeOut);
	}

	public void requestPosSignUp(int intPosType, int intKeyIndex,
			String strChipCode, String strEncData, int intTimeOut) {
		iRequest.requestPosSignUp(intPosType, intKeyIndex, strChipCode,
				strEncData, 30);
	}

	/**
	 * The prints array goes to the device as given, with a value of 30 sent as the timeout.
	 * Completion is reported in onReceivePrintOver.
	 */
	public void printXiaoPiao(String[] prints) {
		String[] prints1 = {"21持卡人签名:\n\n\n商户存根\n- - - - - 由此线撕开 - - - - - \n",
				"22持卡人存根\n- - - - - 由此线撕开 - - - - - -\n", "23商户存根\n- - - - - 由此线撕开 - - - - - -\n",
				"11第一联", "12第二联", "13第三联", "00POS签购单",
				"00===============================", "00商户名:test", "00商户编号:1122334556",
				"00终端编号:8888888", "00卡号:622222****3989", "00交易类型:消费",
				"00凭证号:0938303", "00订单号:88889888", "00交易时间:2014-05-05:15:41",
				"00交易金额:99999.89元", "00备注:so good" };
		iRequest.requestPrintData(prints, 30);
	}

	 @Override
	    public void onReceiveOpenDevice(boolean isOpen) {
	       
	        System.out.println("*****************NEWLANDDevice-->onReceiveOpenDevice()*********************");
	        System.out.println(" 打开设备成功或失败 "+isOpen);
	       // The listener gets both outcomes under NEWLAND_OPEN_DEVICE, told apart only by the
	       // "success" or "fail" string.
	       if(isOpen){
	    	   mIActionListener.callback(ConstantsDevice.NEWLAND_OPEN_DEVICE, "success");
	       }else{
	    	   if (mhandler != null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
				} 
	    	   mIActionListener.callback(ConstantsDevice.NEWLAND_OPEN_DEVICE,"fail");
	       }
	    }

	 @Override
	 public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
		 MyLogger.aLog().i(" 3.2 获取返回设备信息 strChipCode:PSAM " + strChipCode + " --- "
				 + strTerminalNum + "\nmhandler=" + mhandler);
		 // The handler is optional and skipped when null. The listener must already have been set
		 // by operaterDevice or openDevice, because it is dereferenced without a check.
		 if (mhandler != null) {
			 mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
		 }
		 mIActionListener.callback(ConstantsDevice.NEWLAND_GET_KSN, strChipCode);
	 }
	 
		@Override
		public void onReceiveCardInfo(String formatID, String chipCode, String terminalNum, String encTracks1,
				String encTracks2, String encTracks3, String encPin, String randomNum, String PAN, String validDate,
				String cardHolderName) {
			
	      // An empty formatID takes the magnetic-stripe path, which builds cardInfo here. A
	      // non-empty formatID starts the chip-card flow instead, and that flow finishes in
	      // onReceiveEMVStartResult.
	      if (TextUtils.isEmpty(formatID)) {
	    	  cardInfo = new HashMap<String, String>();
	    	  tradeTime = DateTools.getCurrentTradeTime();
	    	  cardInfo.put("Return_CardNo", PAN);
	    	  cardInfo.put("Return_PSAMNo", chipCode);
	    	  cardInfo.put("Return_PSAMPIN", encPin);
	    	  cardInfo.put("Return_PSAMTrackOne", encTracks1);
	    	  cardInfo.put("Return_PSAMTrackTwo", encTracks2);
	    	  cardInfo.put("Return_PSAMTrackThree", encTracks3);
	    	  cardInfo.put("Return_TerSerialNo", terminalNum);
	    	  cardInfo.put("Parameter_Random", randomNum);
	    	  cardInfo.put("time", tradeTime);
	    	  cardInfo.put("isICcard", "No");// 否是IC卡
	    	  
	    	  // The sequence number is the current trade time plus four random characters. It is
	    	  // stored in the session so that a later request can send the same value that went
	    	  // into the MAC.
	    	  String mbsSeqNo = DateTools.getCurrentTradeTime() + StringChange.get4Random();
	    	  Session.getSession().getAct().set("mbsSeqNo", mbsSeqNo);
	    	  
	    	  // The order of the concatenation must match what the verifier expects. Any null part
	    	  // becomes the text "null", per Java string concatenation.
	    	  String strMacBlock = chipCode + encTracks1 + encTracks2 + encTracks3
	    	  + encPin + strMd5 + tradeTime+ mbsSeqNo;
	    	  
	    	  MyLogger.aLog().i("NEWLAND 获取磁道信息 onReceiveCardInfo");
	    	  MyLogger.aLog().i("seimma 设备随机数：" + randomNum);
	    	  this.requestMacDataEnc(randomNum, strMacBlock, intTimeOut);
	      }else{
	    	  // tradeTime is kept so that onReceiveEMVStartResult puts the same time into cardInfo
	    	  // and the MAC block. It is split after its eighth character into the date and time
	    	  // arguments.
	    	  tradeTime = DateTools.getCurrentTradeTime();
	    	  iRequest.emvStart(0, 0,strMoney, "0",tradeTime.substring(0, 8), tradeTime.substring(8), true, 60);
	      }
			
		}
	 
	 @Override
	 public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
		 MyLogger.aLog().i(
					"newland 获取到摘要加密信息 onReceiveMacDataEnc \nstrEncMacData="
							+ strEncMacData + "\nstrRandomNum=" + strRandomNum);
		 if (mhandler != null) {
			 mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
		}
		 // cardInfo must already have been built by one of the card callbacks. The encrypted
		 // digest is added as abstractK before the whole map is delivered.
		 cardInfo.put("abstractK", strEncMacData);
		 mIActionListener.callback(ConstantsDevice.NEWLAND_ENC_TRACKMSG, cardInfo);
			
	 }
	 
	 @Override
	 public void onReceiveCardCode(String strCardCode) {
	        mIActionListener.callback(ConstantsDevice.NEWLAND_GET_CARD_NO, strCardCode);
	 }


	
	@Override
	 public void onReceivePrintOver(boolean isSuc) {
	       System.out.println("*****************NEWLANDDevice打印小票-->onReceivePrintOver()*********************");
	       System.out.println(" blnIsPrintOk "+isSuc);
	       // The handler hears OK or ERROR, but the listener always receives "printover", whatever
	       // the result.
	       if(isSuc){
	    	   if (mhandler != null) {
	           	mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
	    	   }
	       }else{
	    	   if (mhandler != null) {
	           	mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "打印小票失败"));
	    	   }
	       } 
	       mIActionListener.callback(ConstantsDevice.NEWLAND_PRINT_XIAO_PIAO, "printover");
	    }

	@Override
	 public void onReceiveSignUp(boolean isSuc) {
	       
			// Only success reaches the listener. A failure is reported to the handler alone.
			if (isSuc) {
				if (mhandler != null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
				}
				System.out.println(" 签到成功----------@@@@@@@@@@@@@@@@@");
				mIActionListener.callback(ConstantsDevice.NEWLAND_SIGN_POS, "");
			} else {
				if (mhandler != null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "签到失败"));
				} 
				
			}
	    }
	 @Override
	    public void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
	       
	       MyLogger.aLog().i("NEWLANDDevice 异常信息 onReceiveError");
	       MyLogger.aLog().i(" strStatusCode "+strStatusCode);
	       MyLogger.aLog().i(" intTradeType "+intTradeType);
	       MyLogger.aLog().i(" strMsgInfo "+strMsgInfo);
	       // Errors go only to the handler. The listener is not called, so a flow waiting on it
	       // does not continue.
	       if (mhandler != null) {
	      	mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, strMsgInfo));	    	
	       } 
	       
	    }

	/** 生成2字节随机数的BCD串并拼接用户随机数 */
	private String addRandom() {
		// Takes the low two bytes of a time-seeded random long. It turns them into a BCD string
		// and appends the session user's userRandom; when there is no user, the text "null" is
		// appended.
		byte[] random = new byte[2];
		Random rnd = new Random(System.currentTimeMillis());
		long value = Math.abs(rnd.nextLong());
		for (int i = 0; i < random.length; i++) {
			random[i] = (byte) (int) (value >> i * 8);
		}
		String userRandom = null;
		if (Session.getSession().getUser() != null) {
			userRandom = Session.getSession().getUser().getString("userRandom");
		}
		return StringChange.bcd2Str(random) + userRandom;
	}

	/**
	 * Waits 2000 ms on its own thread, then reports sign-in success to the listener, so the
	 * callback runs off the caller's thread.
	 */
	public class mIActionThread extends Thread {
		private boolean blnIsSignUpSuc;

		@SuppressWarnings("unused")
		mIActionThread(boolean blnIsSignUpSuc) {
			this.blnIsSignUpSuc = blnIsSignUpSuc;
		}

		@Override
		public void run() {
			super.run();
			try {
				// 休眠2秒钟
				sleep(2000);
				if (blnIsSignUpSuc) {
					System.out.println(" 签到成功----------@@@@@@@@@@@@@@@@@");
					mIActionListener.callback(ConstantsDevice.NEWLAND_SIGN_POS, "");
				}
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

		}
	}

	@Override
	public Context getCurrentContext() {
		return null;
	}

	/**
	 * 
	 * @param strChipCode
	 *            芯片卡号
	 * @param strTerminalNum
	 *            终端编号
	 * @param strEncTracks2
	 *            2磁道加密数据
	 * @param strEncPin
	 *            界面输入的密码加密密文，也可供二次认证使用
	 * @param strRandomNum
	 *            随机数
	 * @param strPAN
	 *            帐号
	 * @param strCardSequence
	 * @param resultBytes
	 *            lv格式返回的结果
	 */
	@Override
	public void onReceiveEMVStartResult(String strChipCode,
			String strTerminalNum, String strEncTracks2, String strEncPin,
			String strRandomNum, String strPAN, String strCardSequence,
			String resultBytes) {
		MyLogger.aLog()
		.i("onReceiveEMVStartResult\nstrChipCode="+strChipCode
				+"\nstrTerminalNum="+strTerminalNum
				+"\nstrRandomNum="+strRandomNum
				+"\nstrCardSequence="+strCardSequence);
		
		// The map is rebuilt for a chip card. It has no track 1 or track 3, but adds the LV-format
		// result and the card sequence number. tradeTime comes from the chip branch of
		// onReceiveCardInfo.
		cardInfo = new HashMap<String, String>();
  	  cardInfo.put("Return_CardNo", strPAN);
  	  cardInfo.put("Return_PSAMNo", strChipCode);
  	  cardInfo.put("Return_PSAMPIN", strEncPin);
  	  cardInfo.put("Return_PSAMTrackTwo", strEncTracks2);
  	  cardInfo.put("Return_TerSerialNo", strTerminalNum);
  	  cardInfo.put("Parameter_Random", strRandomNum);
  	  cardInfo.put("Parameter_icMsg", resultBytes);
  	  cardInfo.put("Parameter_seq", strCardSequence);
  	  cardInfo.put("isICcard", "Yes");
  	  cardInfo.put("time", tradeTime);
  	if (mhandler != null) {
      	mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));	    	
       } 
  	String mbsSeqNo = DateTools.getCurrentTradeTime() + StringChange.get4Random();
	  Session.getSession().getAct().set("mbsSeqNo", mbsSeqNo);
	  
	  // Same layout as the magnetic-stripe MAC block, but without tracks 1 and 3.
	  String strMacBlock = strChipCode  + strEncTracks2
	  + strEncPin + strMd5 + tradeTime+mbsSeqNo;
	  
	  
	  MyLogger.aLog().i("NEWLAND 获取磁道信息 onReceiveCardInfo");
	  MyLogger.aLog().i("seimma 设备随机数：" + strRandomNum);
	  this.requestMacDataEnc(strRandomNum, strMacBlock, intTimeOut);
	}

	@Override
	public void onReceiveEMVOnlineDataProcessResult(String resultcode) {
		MyLogger.aLog()
		.i("onReceiveEMVStartResult\nstrChipCode="+resultcode);
	}

}
