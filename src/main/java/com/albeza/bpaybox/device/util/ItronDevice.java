/*
 * Wraps several card readers behind one shared instance: a small audio swiper and three
 * chip-reader controllers (legacy, audio and Bluetooth), chosen by the flag string given to
 * initDevice. Callers run initDevice first, then operaterDevice, which starts a worker thread that
 * maps the command code to a reader call: open a Bluetooth link, read the PSAM number, print, or
 * read a card. A card read collects the reader's output as hex strings in a map, hashes a MAC
 * block with Md5, has the reader encrypt that digest, and hands the map to the IActionListener.
 * Progress and errors go as messages to the two Handlers. The fields cmdret, cardInfo and keyIndex
 * carry state between these steps and are overwritten by each operation.
 */
package com.albeza.bpaybox.device.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.DateTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommandStateChangedListener;
import com.itron.protol.android.CommunicationListener;
import com.itron.protol.android.F2FCommandController;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 大pos刷卡设备操作.
 */
public class ItronDevice {
	/**
	 * Selects which controller the later methods use. It starts empty, so branches keyed on it
	 * match nothing before initDevice runs.
	 */
	private String strDeviceFlag = "";
	private Context mContext;
	/**
	 * Receives prompt texts with what code 2 from the listeners. mhandler below receives
	 * DEVICE_OK, DEVICE_ERROR and DEVICE_PRINT_OK. Either may be null, and every send checks for
	 * that.
	 */
	private Handler mHanderDialog;
	private Handler mhandler;
	private IActionListener mIActionListener;
	public static final int GET_CARDNO = 6;
	/**
	 * Last reply from a chip reader. Get_CardTrack, EncAbstract and printXiaopiao each replace it,
	 * so only one of them should be running at a time.
	 */
	private CommandReturn cmdret;
	public CommandStateListener cmdslst;
	private CommandController cmdctrlOld;
	public F2FCommandController cmdctrl;
	private BLECommandController itcommm;
	public ITCommunicationCallBack cmdBluetooth;
	byte[] check_key = null;
	private String content = null;
	private OperateDeviceThread operateDeviceThread;
	/**
	 * Result map. Get_CardTrack, printXiaopiao and onDecodeCompleted each replace it with a new
	 * map before filling it, so a listener still holding an earlier map keeps its own reference.
	 */
	private Map<String, String> cardInfo;
	/**
	 * Set by Get_CardTrack and read again by EncAbstract, so the encryption step depends on the
	 * card read having parsed it first. It defaults to 0.
	 */
	private int keyIndex = 0;
	private String tradeTime;
	
	// 小盒相关
	public CSwiper cSwiperController;
	/**
	 * The swiper controller and its listener exist only after initDevice is called with
	 * "yxb_device".
	 */
	public CSwiperListener cSwiperListener;
	// 小盒相关

	public void initDevice(String deviceFlag, final Context context, final Handler handler, Handler handlerDialog, IActionListener listener) {
		strDeviceFlag = deviceFlag;
		mhandler = handler;
		mHanderDialog = handlerDialog;
		mContext = context;
		/** 小米尔 刷卡设备初始化. */
		if (deviceFlag.equals("yxb_device")) {
			cSwiperListener = new CSwiperListener();
			cSwiperController = CSwiper.GetInstance(context, cSwiperListener);
			// 芯片设备01初始化
		} else if (deviceFlag.equals("ITRON_DEVICE_OLD")) {
			cmdslst = new CommandStateListener();
			cmdctrlOld = new CommandController(context, cmdslst);
			// 芯片设备02初始化
		} else if (deviceFlag.equals("ITRON_DEVICE_AUDIO")) {
			cmdslst = new CommandStateListener();
			cmdctrl = F2FCommandController.GetInstance(context, cmdslst);
			cmdctrl.Init(check_key);
			// 芯片设备03初始化
		} else if (deviceFlag.equals("ITRON_DEVICE_BLUETOOTH")) {
			cmdBluetooth = new ITCommunicationCallBack();
			itcommm = BLECommandController.GetInstance(context, cmdBluetooth);
		}
	}

	public static ItronDevice mItronDevice;

	/**
	 * 大pos单例模式.
	 * @return 大pos实例化对象
	 */
	public static ItronDevice getInstance() {
		if (mItronDevice == null) {
			mItronDevice = new ItronDevice();
		}
		return mItronDevice;
	}

	/**
	 * 大pos设备操作.
	 * @param command   命令类别
	 * @param content   内容，包括设备地址，金额等
	 * @param printcontent   打印小票信息
	 * @param md5   摘要信息
	 * @param num   打印时传给设备的参数
	 * @param listener   IActionListener回调
	 */
	public void operaterDevice(int command, String content, String[] printcontent, String md5, int num, IActionListener listener) {
		// Both fields are assigned before the thread check. Even when the request is dropped,
		// mIActionListener now points at the new listener, which openDevice and the swiper
		// callbacks use.
		this.content = content;
		this.mIActionListener = listener;
		// While a worker is alive, the new command is only logged and discarded. Nothing is
		// queued.
		if (operateDeviceThread != null && operateDeviceThread.isAlive()) {
			MyLogger.aLog().i("启动设备线程已经启动");
		} else {
			operateDeviceThread = new OperateDeviceThread(command, content,printcontent,md5, listener, num);
			operateDeviceThread.start();
		}
	}

	/**
	 * Holds one command's arguments and runs it off the caller's thread. Results come back through
	 * listener callbacks and handler messages, not a return value.
	 */
	class OperateDeviceThread extends Thread {
		private int command;
		private String content;
		private IActionListener action;
		private String md5;
		private String printcontent[];
		private int num;

		public OperateDeviceThread(int command, String content, String[] printcontent, String md5, IActionListener action, int num) {
			this.command =command;
			this.content = content;
			this.md5=md5;
			this.printcontent=printcontent;
			this.action = action;
			this.num = num;
		}

		@Override
		public void run() {
			// GET_KSN and GET_KSN_THREE both read the chip-reader PSAM number. GET_KSN_TWO reads
			// the swiper KSN. Unmatched codes do nothing.
			if (this.command == ConstantsDevice.OPEN_DEVICE) {
				openDevice(content);
			} else if (this.command == ConstantsDevice.GET_KSN) {
				getBigPosPsam(action);
			} else if (this.command == ConstantsDevice.GET_KSN_TWO) {
				getSmallboxKsn(action);
			} else if (this.command == ConstantsDevice.GET_KSN_THREE) {
				getBigPosPsam(action);
			} else if (this.command == ConstantsDevice.PRINT_XIAO_PIAO) {
				printXiaopiao(printcontent,num,action);
			} else if (this.command == ConstantsDevice.SHOW_HUI_XIAN) {
				// 无需操作
			} else if (this.command == ConstantsDevice.ENC_ABSTRACT) {
				// All four ENC_ABSTRACT variants run the same card read, with content as the
				// amount and a 3-byte random.
				Get_CardTrack(content,3,md5, action);
			} else if (this.command == ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE) {
				Get_CardTrack(content,3,md5, action);
			} else if (this.command == ConstantsDevice.ENC_ABSTRACT_TWO_TO_DIRECT_AUDIO) {
				Get_CardTrack(content,3,md5, action);
			}else if (this.command == ConstantsDevice.ENC_ABSTRACT_TWO_TO_BLUETOOTH_AUDIO) {
				Get_CardTrack(content,3,md5, action);
			} else if (this.command == ConstantsDevice.ENC_ABSTRACT_SMALLBOX) {
				// Only starts the swiper. The card data arrives later in
				// CSwiperListener.onDecodeCompleted.
				swiperSmallbox();
			}
		}
	}

	
	/**
	 * desc:<p>连接蓝牙设备</p>
	 * 
	 * @param content 蓝牙地址
	 * @return 连接的结果
	 */
	public int openDevice(String content) {
		// Works only after initDevice with the Bluetooth flag. A result of 0 goes only to the
		// listener, as "0". A result of 1 also posts DEVICE_OK. Any other value is only returned,
		// with no callback or message.
		int tempResult = itcommm.openDevice(content);
		if (tempResult == 0) {
			mIActionListener.callback(ConstantsDevice.OPEN_DEVICE, tempResult + "");
		} else if (tempResult == 1) {
			if (mhandler != null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
			}
			mIActionListener.callback(ConstantsDevice.OPEN_DEVICE, tempResult + "");
		}
		return tempResult;
	}

	/**
	 * desc:<p>获取大pos硬件设备的PSAM卡号.</p>
	 * 
	 * @param listener 回调
	 * @return PSAM卡号
	 */

	public String getBigPosPsam(IActionListener Listener) {
		// The outcome is chosen in this order: if a PSAM number is present, the call succeeds
		// whatever Return_Result says; otherwise a timeout code, then any other code, then a null
		// reply, each is reported as an error. The listener is called only on success, and the
		// same BCD-decoded string is returned. With an unknown flag, cmdret stays the freshly
		// built CommandReturn.
		String DeviceParam = null;// 设备参数
		CommandReturn cmdret = new CommandReturn();// 命令
		if (strDeviceFlag.equals("ITRON_DEVICE_AUDIO")) {
			cmdret = cmdctrl.Get_ExtPsamNo();
		} else if (strDeviceFlag.equals("ITRON_DEVICE_BLUETOOTH")) {
			cmdret = itcommm.Get_ExtPsamNo();
		} else if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
			cmdret = cmdctrlOld.Get_PsamNo();
		}
		if (cmdret != null && cmdret.Return_PSAMNo != null) {
			Util.BcdToString(cmdret.Return_PSAMNo);
			if (mhandler != null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
			}
			Listener.callback(ConstantsDevice.GET_KSN, Util.BcdToString(cmdret.Return_PSAMNo));
			DeviceParam = Util.BcdToString(cmdret.Return_PSAMNo);
		} else if (cmdret != null && cmdret.Return_Result == ConstantsDevice.FSK_TIME_OUT) {
			if (strDeviceFlag.equals("ITRON_DEVICE_AUDIO")) {
				// Goes through the controller's registered listener. CommandStateListener.onGetKsn
				// below posts the text to mhandler as DEVICE_ERROR.
				cmdctrl.getlistener().onGetKsn("命令处理超时");
			} else if (strDeviceFlag.equals("ITRON_DEVICE_BLUETOOTH") && mhandler != null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "命令处理超时"));
			} else if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
				cmdctrlOld.getlistener().onGetKsn("命令处理超时");
			}
		} else if (cmdret != null) {
			if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
				cmdctrlOld.getlistener().onGetKsn("命令处理错误,返回状态" + cmdret.Return_Result);
			} else if (mhandler != null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "命令处理错误,返回状态" + cmdret.Return_Result));
			}
		} else {
			if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
				cmdctrlOld.getlistener().onGetKsn("命令处理超时");
			} else if (mhandler != null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "命令处理超时"));
			}
		}
		return DeviceParam;

	}

	/**
	 * 获取小盒设备硬件信息.
	 * @param listener 回调
	 * @return 小盒设备硬件信息.
	 */
	public String getSmallboxKsn(IActionListener listener) {
		// Any exception from getKSN is swallowed and the listener receives null. That includes the
		// NullPointerException when the swiper was never created because the flag was not
		// "yxb_device".
		String deviceID = null;
		try {
			deviceID = cSwiperController.getKSN();
		} catch (Exception e) {

		}
		listener.callback(ConstantsDevice.GET_KSN_TWO, deviceID);
		return deviceID;
	}

	/** 获取刷卡磁道 */
	/**
	 * desc:<p>获取芯片设备刷卡磁道信息</p>
	 * 
	 * @param value 金额
	 * @param randomLen 随机数长度
	 * @param md5Str 摘要，不用MD5加密
	 * @param listener 回调
	 */
	public void Get_CardTrack(String value, int randomLen, String md5Str, IActionListener listener) {
		// Sends the amount and a fresh random to the selected chip reader and waits for its reply.
		// If checkResult accepts the reply, the method hex-encodes the returned fields into
		// cardInfo and builds a MAC block from them. It then hands the block to EncAbstract, which
		// calls the listener. On failure checkResult has already posted the error, and the
		// listener is never called.
		System.out.println("  获取刷卡磁道------ ");
		System.out.println("  价格------ "+value);
		System.out.println(" 位数 num  "+randomLen);
		System.out.println("  md5 --- "+md5Str);
		cmdret = new CommandReturn();
		cardInfo = new HashMap<String, String>();
		byte[] Parameter_Random = StringChange.randomByte(randomLen);
		byte[] cash = StringChange.Str2Byte(value);
		byte[] appdata = new byte[1];
		/* 读取秘要索引 */
		Session.getSession().getEnv().add("hsmMerKeyGroup","1");
		String strKeyIndex = Session.getSession().getEnv().get("hsmMerKeyGroup");
		MyLogger.aLog().i("秘要索引strKeyIndex=" + strKeyIndex);
		if (TextUtils.isEmpty(strKeyIndex) && mhandler != null) {
			mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "密钥索引异常,请重新启动应用"));
		} else {
			keyIndex = Integer.parseInt(strKeyIndex);
			if (strDeviceFlag.equals("ITRON_DEVICE_AUDIO")) {
				// The audio controller gets a different mode byte from the Bluetooth and legacy
				// controllers. The other arguments are the same for all three.
				cmdret = cmdctrl.Get_ExtCtrlConOperator(1, keyIndex, keyIndex,
						keyIndex, (byte) 0x1E, Parameter_Random, cash, appdata,
						50);
			} else if (strDeviceFlag
					.equals("ITRON_DEVICE_BLUETOOTH")) {
				cmdret = itcommm.Get_ExtCtrlConOperator(1, keyIndex, keyIndex,
						keyIndex, (byte) 0x0F, Parameter_Random, cash, appdata,
						50);
			} else if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
				cmdret = cmdctrlOld.Get_ExtCtrlConOperator(1, keyIndex,
						keyIndex, keyIndex, (byte) 0x0F, Parameter_Random,
						cash, appdata, 50);
			}
			String Return_CardNo = null;
			String Return_Cmd = null;
			String Return_PSAMNo = null;
			String Return_PSAMPIN = null;
			String Return_PSAMTrack = null;
			String Return_RecvData = null;
			String Return_TerSerialNo = null;
			Byte Return_Result;
			byte Return_Version;
			String TradeTime = "";
			String Return_Track3Data = null;

			// Track 1 is always reported as 0 and track 2 as a fixed 48. Track 3 is derived from
			// the track hex below.
			int track1length = 0;
			int track2length = 48;
			int track3length = 0;

			// 摘要为空时按空串处理
			if (md5Str == null) {
				md5Str = "";
			}
			// 错误码判断
			if (checkResult(cmdret)) {
				if (cmdret.Return_CardNo != null) {
					Return_CardNo = StringChange.stringCut(Util.BinToHex(cmdret.Return_CardNo, 0, cmdret.Return_CardNo.length));
				}
				if (cmdret.Return_Cash != null) {
					Util.BinToHex(cmdret.Return_Cash, 0, cmdret.Return_Cash.length);
				}
				if (cmdret.Return_CheckValue != null) {
					Util.BinToHex(cmdret.Return_CheckValue, 0, cmdret.Return_CheckValue.length);
				}
				if (cmdret.Return_Cmd != null) {
					Return_Cmd = Util.BinToHex(cmdret.Return_Cmd, 0, cmdret.Return_Cmd.length);
				}
				if (cmdret.Return_ENCCardNo != null) {
					Util.BinToHex(cmdret.Return_ENCCardNo, 0, cmdret.Return_ENCCardNo.length);
				}
				if (cmdret.Return_PAN != null) {
					Util.BinToHex(cmdret.Return_PAN, 0, cmdret.Return_PAN.length);
				}
				if (cmdret.Return_PSAMMAC != null) {
					Util.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length);
				}
				if (cmdret.Return_PSAMNo != null) {
					Return_PSAMNo = Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
				}
				if (cmdret.Return_PSAMPIN != null) {
					Return_PSAMPIN = Util.BinToHex(cmdret.Return_PSAMPIN, 0, cmdret.Return_PSAMPIN.length);
				}
				if (cmdret.Return_PSAMRandom != null) {
					Util.BinToHex(cmdret.Return_PSAMRandom, 0, cmdret.Return_PSAMRandom.length);
				}
				if (cmdret.Return_PSAMTrack != null) {
					Return_PSAMTrack = Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length);
					// Hex beyond the first 64 characters counts as track 3. For example, a
					// 100-character track string gives a track 3 of 36 characters and track3length
					// 36. A string of 64 characters or fewer keeps track3length at 0.
					if (Return_PSAMTrack.length() > 64) {
						track2length = 48;
						Return_Track3Data = Return_PSAMTrack.substring(64);
						track3length = Return_Track3Data.length();
					}
				}
				if (cmdret.Return_RecvData != null) {
					Return_RecvData = Util.BinToHex(cmdret.Return_RecvData, 0, cmdret.Return_RecvData.length);
				}
				if (cmdret.Return_TerSerialNo != null) {
					Return_TerSerialNo = Util.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length);
				}

				Return_Result = cmdret.Return_Result;
				Return_Version = cmdret.Return_Version;
				TradeTime = DateTools.getCurrentTradeTime();
				Return_PSAMPIN = Return_PSAMPIN == null ? null : Return_PSAMPIN.substring(0,Return_PSAMPIN.length());
				cardInfo.put("Return_CardNo", Return_CardNo);
				cardInfo.put("Return_Cmd", Return_Cmd);
				cardInfo.put("Return_PSAMNo", Return_PSAMNo);
				cardInfo.put("Return_PSAMPIN", Return_PSAMPIN);
				cardInfo.put("Return_PSAMTrack", Return_PSAMTrack);
				cardInfo.put("Return_RecvData", Return_RecvData);
				cardInfo.put("Return_TerSerialNo", Return_TerSerialNo);
				// Stores the reader random as hex, passed through addStringTo16, behind the string
				// from addRandom(). A 3-byte random gives 6 hex characters before that padding
				// step.
				cardInfo.put("Parameter_Random", addRandom() + StringChange.addStringTo16(StringChange.bytesToHexString(Parameter_Random)));
				// The same TradeTime string goes into the map and into the MAC block, so the two
				// agree.
				cardInfo.put("time", TradeTime);
				cardInfo.put("Track1Length", track1length + "");
				cardInfo.put("Track2Length", track2length + "");
				cardInfo.put("Track3Length", track3length + "");
				MyLogger.aLog().i(
						"Return_Result=" + Return_Result + "，Return_Cmd=" + Return_Cmd
								+ "，Return_PSAMNo=" + Return_PSAMNo
								+ "，Return_RecvData=" + Return_RecvData
								+ "，Return_TerSerialNo=" + Return_TerSerialNo
								+ "，indexkey=" + strKeyIndex);
				// 获取流水号mbsSeqNo.
				String mbsSeqno = DateTools.getCurrentTradeTime() + StringChange.get4Random();
				Session.getSession().getAct().set("mbsSeqNo", mbsSeqno);
				// Order of the MAC block: PSAM number, track hex, PIN hex, digest text, trade
				// time, sequence number. A null piece is concatenated as the text "null".
				String strMacBlock = Return_PSAMNo + Return_PSAMTrack + Return_PSAMPIN+ md5Str + TradeTime + mbsSeqno;
				EncAbstract(strMacBlock, Parameter_Random, cardInfo, listener);
			}
		}
	}
	
	/**
	 * desc:<p>摘要加密.</p>
	 * 
	 * @param md5 待摘要的数据
	 * @param data 随机数
	 * @param cardInfo 刷卡信息
	 * @param listener 回调
	 */
	private void EncAbstract(String md5, byte[] data, final Map<String, String> cardInfo, final IActionListener listener) {
		// Turns the Md5 hex digest of the MAC block into bytes and has the selected reader encrypt
		// them with keyIndex and the same random bytes the card read used. On success it releases
		// the reader and adds the hex ciphertext as abstractK, which may be null if the reader
		// returned none. It then posts DEVICE_OK and delivers cardInfo on the UI thread. On
		// failure only checkResult's error message is sent.
		System.out.println("  ************************ 有没有到这里-----大pos摘要加密  ");
		MyLogger.aLog().i("md之前数据");
		String md = Md5.encode(md5);
		MyLogger.aLog().i("md之后数据："+md);
		String Return_DataEn = null;
		byte[] md5Data = StringChange.hexStringToBytes(md);
		byte[] randomString = new byte[] { 0x01, 0x02, 0x03, 0x01, 0x02, 0x03, 0x01, 0x02 };
		MyLogger.aLog().i("设备加密传入的随机数");
		cmdret = new CommandReturn();
		MyLogger.aLog().i("摘要加密密钥索引keyIndex=" + keyIndex);
		if (strDeviceFlag.equals("ITRON_DEVICE_AUDIO")) {
			cmdret = cmdctrl.Get_DataEnc(0, keyIndex, data, md5Data);// 加密数据
		} else if (strDeviceFlag.equals("ITRON_DEVICE_BLUETOOTH")) {
			cmdret = itcommm.Get_DataEnc(0, keyIndex, data, md5Data);// 加密数据
		} else if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
			cmdret = cmdctrlOld.Get_DataEnc(0, keyIndex, data, md5Data);// 加密数据
		}
		if (checkResult(cmdret)) {
			if (cmdret.Return_DataEnc != null) {
				Return_DataEn = Util.BinToHex(cmdret.Return_DataEnc, 0, cmdret.Return_DataEnc.length);
				MyLogger.aLog().i("设备加密之后数据：" + Return_DataEn);
			}
			release();
			cardInfo.put("abstractK", Return_DataEn);
			cardInfo.put("FlagK", "cardinfo");
			if (mhandler != null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
			}
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.callback(ConstantsDevice.ENC_ABSTRACT, cardInfo);
				}
			});
		}
	}

	/**
	 * desc:<p>打印小票.</p>
	 * 
	 * @param content 打印内容
	 * @param num 传给设备的打印参数
	 * @param listener 回调
	 */
	public void printXiaopiao(String[] content, int num,
			IActionListener listener) {
		 // Uses only cmdctrl, so printing works only after initDevice with the audio flag. On
		 // success the reader is released and DEVICE_PRINT_OK is posted. Unlike EncAbstract, the
		 // listener is then called on the worker thread, not the UI thread.
		 cardInfo = new HashMap<String, String>();
		 cmdret = new CommandReturn();
		 cmdret = cmdctrl.Set_PtrData(num, content, 0x0F);// 发送打印数据
		if (checkResult(cmdret)) {
			release();
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_PRINT_OK, ""));
			}
			cardInfo.put("FlagK", "printxiaopiao");
			MyLogger.aLog().i("printXiaopiao 打印小票成功.....");
			listener.callback(ConstantsDevice.PRINT_XIAO_PIAO, cardInfo);
		}
		// Return_Result =1 timeout
		// Return_Result =2 PSAM认证失败
		// Return_Result =224重传数据无效
		// Return_Result =240 不识别的包头
		// Return_Result =253 终端ID错误
	}

	/**
	 * desc:<p>释放设备.</p>
	 */
	public void release() {
		// Each release call is wrapped so that any exception, including a null controller, is
		// ignored. The swiper is not handled here; smallboxDelDevice stops it.
		if (strDeviceFlag.equals("ITRON_DEVICE_AUDIO")) {
			try {
				cmdctrl.ReleaseDevice();
			} catch (Exception e) {
			}
		} else if (strDeviceFlag.equals("ITRON_DEVICE_BLUETOOTH")) {
			try {
				itcommm.release();
			} catch (Exception e) {
			}
		} else if (strDeviceFlag.equals("ITRON_DEVICE_OLD")) {
			try {
				cmdctrlOld.ReleaseDevice();
			} catch (Exception e) {
			}
		}

	}

/*********************** 小盒相关************************************************/
	class CSwiperListener implements CSwiperStateChangedListener {

		CSwiperListener() {
		}

		public void onCardSwipeDetected() {
		}

		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String mac) {

			// Builds a new map on each decoded swipe, so repeated swipes each deliver their own
			// map.
			cardInfo = new HashMap<String, String>();
			tradeTime = DateTools.getCurrentTradeTime();
			StringBuffer strb = new StringBuffer();
			strb.append("formatID:" + formatID + "\n");
			strb.append("ksn:" + ksn + "\n");
			strb.append("track1Length :" + track1Length + "\n");
			strb.append("track2Length:" + track2Length + "\n");
			strb.append("track3Length:" + track3Length + "\n");
			strb.append("maskedPAN :" + maskedPAN + "\n");
			strb.append("cardHolderName : "+tradeTime);
			MyLogger.aLog().i(strb);

			cardInfo.put("Return_PSAMNo", ksn);
			cardInfo.put("track1Length", track1Length+"");
			cardInfo.put("track2Length", track2Length+"");
			cardInfo.put("track3Length", track3Length+"");
			cardInfo.put("trackMsg", encTracks);
			// Prefixes the swiper's random number with the string from addRandom(), the same way
			// Get_CardTrack builds Parameter_Random.
			cardInfo.put("Div_random", addRandom()+randomNumber);
			cardInfo.put("cardNo", maskedPAN);
			cardInfo.put("expiryDate", expiryDate);
			cardInfo.put("transTime", tradeTime);
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_OK, "success"));
			}
			mIActionListener.callback(ConstantsDevice.ENC_ABSTRACT_SMALLBOX, cardInfo);
		}

		public void onDecodeError(DecodeResult paramDecodeResult) {
			// A swipe failure leaves the swiper running, while any other decode error stops it.
			// Only the four results tested below post a message; any other value posts nothing.
			if (paramDecodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
				cSwiperController.stopCSwiper();
			}
			if (paramDecodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "刷卡失败"));
				}
			}
			if (paramDecodeResult == DecodeResult.DECODE_CRC_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "校验错误"));
				}
			}
			if (paramDecodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "异常错误"));
				}
			}
			if (paramDecodeResult == DecodeResult.DECODE_COMM_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "通讯错误"));
				}
			}
		}

		public void onDevicePlugged() {
		}

		public void onDeviceUnplugged() {
		}

		public void onError(int paramInt, String paramString) {
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "error"+paramString));
			}
		}

		public void onInterrupted() {
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "用户中断操作"));
			}
		}

		/**
		 * A timeout posts the same text as an interruption, so the receiver cannot tell the two
		 * apart.
		 */
		public void onTimeout() {
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "用户中断操作"));
			}
		}

		public void onNoDeviceDetected() {
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "未检测到刷卡设备"));
			}
		}

		public void onDecodingStart() {
		}

		public void onWaitingForCardSwipe() {
			// What code 2 on the dialog handler carries a prompt text. The chip-reader listeners
			// below use the same code.
			if (mHanderDialog!=null) {
				mHanderDialog.sendMessage(mHanderDialog.obtainMessage(2, "请刷卡..."));
			}
		}

		public void onWaitingForDevice() {
			if (mHanderDialog!=null) {
				mHanderDialog.sendMessage(mHanderDialog.obtainMessage(2, "查找设备中..."));
			}
		}
	}

	/**
	 * 小盒开始刷卡.
	 */
	public void swiperSmallbox() {
		// An IllegalStateException from startCSwiper is ignored, so no message is sent when the
		// swiper cannot start. Other exceptions, such as a NullPointerException when the swiper
		// was never created, propagate to the worker thread.
		try {
			cSwiperController.startCSwiper();
		} catch (IllegalStateException localIllegalStateException) {
		}
	}
	/**
	 * 停止扫描小盒.
	 */
	public void smallboxDelDevice() {
		// Stops the swiper and then deletes it. Any exception is ignored, so a call without a
		// swiper has no effect.
		try {
			cSwiperController.stopCSwiper();
			cSwiperController.deleteCSwiper();
		} catch (Exception localException) {
		}
	}

/*********************** 小盒相关************************************************/
	
	/**
	 * desc:<p>小盒添加随机数.</p>
	 * 
	 * @return 随机数加用户随机串
	 */
	private String addRandom() {
		// Takes the two lowest bytes of a SecureRandom long, lowest byte first. For example,
		// 0x1234 gives {0x34, 0x12}. They go through bcd2Str, and the user's userRandom string is
		// appended. With no user in the session, the appended text is "null".
		byte[] randomByte  = new byte[2];
		SecureRandom rnd = new SecureRandom();
		long value = Math.abs(rnd.nextLong());
		for(int i = 0; i < randomByte.length; i++){
			randomByte[i]=(byte)(value>>(8*i));
		}
		String userRandom = null;
		if (Session.getSession().getUser()!=null) {
			userRandom = Session.getSession().getUser().getString("userRandom");
		}
		return StringChange.bcd2Str(randomByte)+userRandom;
	}
	
	/**
	 * desc:<p>check芯片设备返回码.</p>
	 * 
	 * @param cmdret 设备返回
	 * @return 是否成功
	 */
	private boolean checkResult(CommandReturn cmdret) {
		// Every code other than FSK_SUCCESS posts exactly one DEVICE_ERROR message and returns
		// false. An unlisted code posts a generic text with the numeric code appended. cmdret must
		// not be null, because Return_Result is read unguarded.
		boolean isSuccess = true;

		if (cmdret.Return_Result != ConstantsDevice.FSK_SUCCESS) {
			if (cmdret.Return_Result == ConstantsDevice.FSK_TIME_OUT) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "命令执行超时"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_PSAM_ATTESTATION_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "PSAM卡认证失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_PSAM_POWERON_FAIL_OR_INEXISTENCE) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "Psam卡上电失败或者不存在"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_PASM_OPER_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "Psam卡操作失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_USER_EXIT) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "设备取消操作"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_MAC_CRC_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "MAC校验失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_DEVICE_ENC_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "终端加密失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_USER_CANCEL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "用户取消操作"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_PSAM_EXCEPTION) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "Psam卡状态异常"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_NOMATCH_MAIN_ORDER) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不匹配的主命令码"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_NOMATCH_SUB_ORDER) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不匹配的子命令码"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_NO_SPACE) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "设备无打印纸"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_GET_POWER_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "获取电池电量失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_REC_DATA_SUCCESS) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, " 数据接收不正确"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_SEND_DATA_AGAIN_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "重传数据无效"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_DEVICE_DAIJI_SHOW_FAIL) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "终端设置待机信息失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_UNRECOG) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不识别的包头"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_UNRECOG_MAIN_ORDERCODE) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不识别的主命令码"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_UNRECOG_SUB_ORDERCODE) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不识别的子命令码"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_NONSUPPORT_ORDER) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "该版本不支持此指令"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_RANDOM_LENGTH_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "随机数长度错误"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_NONSUPPORT_BUJIAN) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不支持的部件"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_NONSUPPORT_MOSHI) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "不支持的模式"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_DATA_LENGTH_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "数据域长度错误"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_DATA_CONTENT_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "数据域内容有误"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_DEVICE_ID_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "终端ID错误"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_MAC_TK_CRC_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "MAC_TK校验失败"));
				}
			} else if (cmdret.Return_Result == ConstantsDevice.FSK_CRC_AND_ERROR) {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "校验和错误"));
				}
			} else {
				if (mhandler!=null) {
					mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, "设备异常"+(int) cmdret.Return_Result));
				}
			}
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Listener for the legacy and audio chip readers. Most callbacks only log. OnWaitingOper shows
	 * the swipe prompt, and onGetKsn is how getBigPosPsam routes errors to mhandler.
	 */
	class CommandStateListener implements CommandStateChangedListener {
		public void OnDevicePresent() {// 设备插入
			MyLogger.aLog().i("OnDevicePresent be used");
		}

		public void OnDeviceUnPresent() {
			MyLogger.aLog().i("OnDeviceUnPresent be used");
		}

		public void OnWaitingcard() { // 等待刷卡
			MyLogger.aLog().i("OnWaitingcard be used");
		}

		public void OnWaitingPin() {
			MyLogger.aLog().i("OnWaitingPin be used");
		}

		public void OnWaitingOper() {// 等待操作
			if (mHanderDialog!=null) {
				mHanderDialog.sendMessage(mHanderDialog.obtainMessage(2, "请刷卡..."));
			}
			MyLogger.aLog().i("OnWaitingOper be used");
		}

		public void OnPrinting() {// 设备打印
			MyLogger.aLog().i("OnPrinting be used");
		}

		public void OnTimeout() {
			MyLogger.aLog().i("OnTimeout be used");
		}

		public void OnCheckCRCErr() {
			MyLogger.aLog().i("OnCheckCRCErr be used 应答信息校验和错误");
		}

		public void OnConnectErr() {
			MyLogger.aLog().i("OnConnectErr be used ");
		}

		public void OnKeyError() {
			MyLogger.aLog().i("OnKeyError be used");
		}

		public void OnDeviceUnPlug() {
			MyLogger.aLog().i("OnDeviceUnPlug be used");
		}

		public void onGetKsn(String valuse) {
			if (mhandler!=null) {
				mhandler.sendMessage(mhandler.obtainMessage(DeviceControl.DEVICE_ERROR, valuse));
			}
			MyLogger.aLog().i("onGetKsn be used");
		}

		public void OnNoAck() {
			MyLogger.aLog().i("OnNoAck be used 没有收到应答信息");
		}

		public void OnDevicePlug() {
			MyLogger.aLog().i("OnDevicePlug be used");
		}

		public void onGetCardNo(String valuse) {// 获取银行卡号
			MyLogger.aLog().i("onGetCardNo be used");
		}

	}

	/** 蓝牙设备通讯回调 */
	class ITCommunicationCallBack implements CommunicationListener {
		// 等待刷卡
		public void onWaitingcard() {
			// The Bluetooth callbacks only send prompts to mHanderDialog with code 2 or write
			// logs. Failures reach mhandler only through the return codes that checkResult and
			// getBigPosPsam examine.
			if (mHanderDialog!=null) {
				mHanderDialog.sendMessage(mHanderDialog.obtainMessage(2, "请刷卡..."));
			}
			MyLogger.aLog().i("onWaitingcard be used");
		}

		// 等待密码
		public void onWaitingPin() {
			if (mHanderDialog!=null) {
				mHanderDialog.sendMessage(mHanderDialog.obtainMessage(2, "请输入密码"));
			}
			MyLogger.aLog().i("onWaitingPin be used");
		}

		// 等待操作
		public void onWaitingOper() {
			if (mHanderDialog!=null) {
				mHanderDialog.sendMessage(mHanderDialog.obtainMessage(2, "请刷卡..."));
			}
			MyLogger.aLog().i("OnWaitingOper be used");
		}

		public void onTimeout() {
			MyLogger.aLog().i("onTimeout be used");
		}

		public void onError(int paramInt, String paramString) {
			// Errors reported by the Bluetooth link are only logged, not posted to either handler.
			MyLogger.aLog().i("onError be used");
		}

		public void onShowMessage(String paramString) {
			MyLogger.aLog().i("onShowMessage be used");
		}

	}
}
