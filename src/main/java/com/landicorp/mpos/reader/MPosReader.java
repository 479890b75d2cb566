package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.mpos.reader.model.AbstractPacket;
import com.landicorp.mpos.reader.model.InstructionPacker;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.ResponsePacket;
import com.landicorp.mpos.thirdinterface.ICallBackPosInteface;
import com.landicorp.mpos.thirdinterface.IRequestPosInteface;
import com.landicorp.mpos.thirdinterface.StatusCode;
import com.landicorp.mpos.thirdinterface.TradeType;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * <p/>This class defines the functions provided by MPos reader
 * <p/>
 * The calling sequence should be as below:
 * <ul>
 * <li>1. {@link #newInstance(Context)}<li/>
 * <li>2. {@link #setCallBack(ICallBackPosInteface)}<li/>
 * <li>3. {@link #requestOpenDevice(int, String, int)}<li/>
 * <br/><li><b>Now "CallBack.onReceiveOpenDevice(boolean)" should be invoked,
 * if "true" is received, the operation went well, else errors occured</b><li/><br/>
 * <li>4. Now the device can be used. e.g.
 * {@link #requestDeviceInfo(int, int)}, and {@link #requestCardSwiper(int, byte[], String, int)}<li/>
 * <li>5. {@link #requestCloseDevice()}<li/>
 */

public class MPosReader implements IRequestPosInteface {
	private static final String LOG_TAG = "MPosReader";

	/**
	 * Timeouts passed to the requests are in milliseconds, so this default is 30 seconds. It is
	 * used whenever an operation leaves its timeout at 0.
	 */
	private static int DEFAULT_TIMEOUT = 30000;

	/**
	 * The one reader that is currently open, shared by all instances and guarded by the class
	 * lock. Opening another instance replaces it, after which checkOpenState fails on the old one.
	 */
	private static MPosReader mOpenedInstance = null;

	private HandlerThread mCommunicationHandlerThread;
	private Handler mCommunicationHandler;

	private CommunicationManagerBase mCommunicationManager;

	private Context mContext;
	private ICallBackPosInteface mReaderCallBack;
	private Handler mMainHandler;

	private CommunicationCallBack mCommunicationCallBack;

	/**
	 * Tags every error with the request in progress: 1 open, 2 device info, 3 sign-up, 4 swipe, 5
	 * card number, 6 MAC, 7 print, and 255 before any request.
	 */
	private int mTradeType = TradeType.TYPE_UNKNOWN;

	private MPosReader(Context context) {
		mContext = context;
		// Bound to the main looper so every result and error reaches the callback on the UI
		// thread.
		mMainHandler = new Handler(Looper.getMainLooper());
		// One delegate serves all operations. It routes responses only to the operation started
		// last.
		mCommunicationCallBack = new CommunicationDelegate();
	}

	/**
	 * Get a new instance of <i>{@link MPosReader}</i>
	 * 
	 * @param context
	 *            Activity context of application
	 */
	public static MPosReader newInstance(Context context) {
		return new MPosReader(context);
	}

	/**
	 * Sets the object that receives results and errors of the requests.
	 * 
	 * @param cb
	 *            reference to call back object
	 * @see ICallBackPosInteface
	 */
	public void setCallBack(ICallBackPosInteface cb) {
		mReaderCallBack = cb;
	}

	/**
	 * This operation has to be done first. The result is reported through
	 * onReceiveOpenDevice(boolean); on failure onReceiveError(String, int, String)
	 * is called as well.
	 * 
	 * @param channel
	 *            0 for audio jack, any other value for bluetooth
	 * @param identifier
	 *            Device identifier of the reader
	 * @param timeout
	 *            Not used
	 */
	public void requestOpenDevice(int channel, String identifier, int timeout) {

		// A new communication thread is made only when this instance is not already the open one.
		// Reopening an open instance reuses its thread, while reopening after close builds a fresh
		// one.
		synchronized (MPosReader.class) {
			mTradeType = TradeType.TYPE_OPEN_DEVICE;

			if (mOpenedInstance != this) {
				mCommunicationHandlerThread = new HandlerThread(
						"CommunicationWithDeviceThread");
				mCommunicationHandlerThread.start();
				mCommunicationHandler = new CommunicationWithDeviceHandler(
						mCommunicationHandlerThread.getLooper());
			}
			mOpenedInstance = this;
		}

		DeviceInfo device = new DeviceInfo();

		CommunicationManagerBase.DeviceCommunicationChannel dev = null;
		// 0 selects the audio jack; every other value selects bluetooth.
		if (channel == 0)
			dev = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
		else if (channel == 1)
			dev = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
		else
			dev = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;

		device.setDevChannel(dev);

		device.setIdentifier(identifier);

		mCommunicationManager = CommunicationManagerBase.getInstance(
				device.getDevChannel(), mContext);

		Message msgOpenDevice = Message.obtain();
		msgOpenDevice.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_OPEN;
		msgOpenDevice.obj = device.getIdentifier();
		// The open itself runs on the communication thread. Its outcome arrives later through
		// onReceiveOpenDevice.
		mCommunicationHandler.sendMessage(msgOpenDevice);
	}

	/**
	 * Throws IllegalStateException unless this instance is the one opened last and not yet closed.
	 */
	private void checkOpenState() {
		synchronized (MPosReader.class) {
			if (mOpenedInstance != this) {
				throw new IllegalStateException("Device hasn't been opened!");
			}
		}
	}

	/**
	 * This operation has to be done finally. It closes the device and
	 * releases the communication thread.
	 */
	public void requestCloseDevice() {

		synchronized (MPosReader.class) {
			// Cleared before the close message is queued, so requests made from here on fail in
			// checkOpenState at once; an instance opened since keeps its marker.
			if (mOpenedInstance == this) {
				mOpenedInstance = null;
			}
		}

		if (mCommunicationHandler != null) {
			Message msgCloseDevice = Message.obtain();
			msgCloseDevice.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_CLOSE;
			msgCloseDevice.obj = mCommunicationManager;
			// Handled after any exchange already queued, since the handler runs messages in order.
			mCommunicationHandler.sendMessage(msgCloseDevice);
		}
	}

	/**
	 * To get the basic information maintained in the mPOS product, e.g.
	 * PSAM/TUSN<br/>
	 * <p/>
	 * Device info data will be notified by <i>
	 * onReceiveDeviceInfo(String, String)</i> Possible errors will be
	 * notified by <i>onReceiveError(String, int, String)</i>
	 * 
	 * @param mPosType
	 *            the type of the mpos
	 * 
	 * @param timeout
	 *            Timeout calling the interface, in milliseconds
	 */
	public void requestDeviceInfo(int mPosType, final int timeout) {
		checkOpenState();
		// Set before execute so that any error from this request carries type 2.
		mTradeType = TradeType.TYPE_DEVICE_INFO;

		execute(new ReaderOp() {

			@Override
			public void onOperationStart() {
				setTimeout(timeout);
				setRequestPacket(InstructionPacker.packcmd_getDeviceInfo());
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				String strChipCode = "";
				String strSN = "";
				// Missing DF01 or DF02 tags leave their values as empty strings. DF01 is passed as
				// hex and DF02 as text.
				Hashtable<String, BERTLV> tlvHashTable = TlvUtils
						.parseTLV(data);
				BERTLV securitySNTlv = tlvHashTable.get("DF01");
				BERTLV customizedSNTlv = tlvHashTable.get("DF02");
				if (null != securitySNTlv) {
					strChipCode = ByteUtils.byteArray2HexString(securitySNTlv
							.getValueBytes());
				}
				if (null != customizedSNTlv) {
					strSN = new String(customizedSNTlv.getValueBytes());
				}
				mReaderCallBack.onReceiveDeviceInfo(strChipCode, strSN);
			}

		});
	}
	
	/**
	 * To sign up the pos: loads the track, PIN and MAC keys in turn.
	 * <br/>
	 * <p/>
	 * Sign up result data will be notified by <i>
	 * onReceiveSignUp(boolean)</i> Possible errors will be notified
	 * by <i>onReceiveError(String, int, String)</i>
	 * 
	 * @param mPosType
	 *            the type of the mpos
	 * 
	 * @param masterKeyID
	 * 			  the key index, sent as two hex digits before each key
	 * 
	 * @param masterKeyCheckData
	 * 			  Not used
	 * 
	 * @param encWorkKeys
	 * 			  The encrypted work keys: PIN, MAC and track key, 40 hex characters each
	 * 
	 * @param timeout
	 *            Timeout calling the interface, in milliseconds
	 */
	public void requestPosSignUp(int mPosType, int masterKeyID, final String masterKeyCheckData,
			final String encWorkKeys, int timeout) {
		checkOpenState();
		mTradeType = TradeType.TYPE_POS_SIGNUP;

		// Two lowercase hex digits: 1 gives "01" and 255 gives "ff". Values above 255 give more
		// digits, for example 300 gives "12c".
		String strWorkKeyID = String.format("%02x", masterKeyID);

		// Each key is "01", the index and 40 hex characters of encWorkKeys: PIN 0–40, MAC 40–80,
		// track 80–120. With index 1 that is 44 hex characters, or 22 bytes. A string shorter than
		// 120 characters throws here, before anything is sent.
		final byte[] pinKey = ByteUtils.hexString2ByteArray("01"
				+ strWorkKeyID + encWorkKeys.subSequence(0, 40));
		final byte[] macKey = ByteUtils.hexString2ByteArray("01"
				+ strWorkKeyID + encWorkKeys.subSequence(40, 80));
		final byte[] trackKey = ByteUtils.hexString2ByteArray("01"
				+ strWorkKeyID + encWorkKeys.subSequence(80, 120));

		// Keys load in the order track, PIN, MAC. Each step starts only after the previous one
		// answered 9000, and only the MAC step reports onReceiveSignUp(true).
		execute(new ReaderOp() {

			@Override
			public void onOperationStart() {
				// Only this first step sets the timeout. The PIN and MAC steps keep 0 and so fall
				// back to DEFAULT_TIMEOUT.
				setTimeout(timeout);
				setRequestPacket(InstructionPacker.packcmd_loadTrackKey(trackKey));
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				Log.d(LOG_TAG, "LoadTrackKey succcess!");
			}

		}, new ReaderOp() {

			@Override
			public void onOperationStart() {
				setRequestPacket(InstructionPacker.packcmd_loadPinKey(pinKey));
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				Log.d(LOG_TAG, "LoadPinKey succcess!");
			}

		}, new ReaderOp() {

			@Override
			public void onOperationStart() {
				setRequestPacket(InstructionPacker.packcmd_loadMacKey(macKey));
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				Log.d(LOG_TAG, "LoadMacKey succcess!");
				mReaderCallBack.onReceiveSignUp(true);
			}

		});
	}

	/**
	 * To generate MAC data
	 * <br/>
	 * <p/>
	 * Example: <br/>
	 * <code>requestMacDataEnc(new byte[]{0x11，0x22}，new byte[]{0x33，0x44}，25)</code>
	 * <p/>
	 * The encrypted data will be notified with call back <i>
	 * onReceiveMacDataEnc(String, String)</i> Possible errors will
	 * be notified by <i>onReceiveError(String, int, String)</i>
	 * 
	 * @param randomNum
	 *            A random number given by host
	 * 
	 * @param macData
	 *            The data that used to generate MAC data, at most 1024 bytes
	 * 
	 * @param timeout
	 *            Timeout calling the interface, in milliseconds
	 */
	public void requestMacDataEnc(final byte[] randomNum, final byte[] macData,
			final int timeout) {
		checkOpenState();
		mTradeType = TradeType.TYPE_MAC_ENCRYPT;

		execute(new ReaderOp() {

			@Override
			public void onOperationStart() {
				setTimeout(timeout);
				// This runs synchronously inside execute, so the exception reaches the caller of
				// requestMacDataEnc and no packet is sent.
				if (macData.length > 1024){
					throw new IllegalArgumentException(
							"Length of data to be encrypted shouldn't be greater than 1024 bytes!");
				}
				setRequestPacket(InstructionPacker.packcmd_macDataEnc(randomNum,
						macData));
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				String strMac = "";
				String strRandom = "";
				Hashtable<String, BERTLV> tlvHashTable = TlvUtils
						.parseTLV(data);
				// FF73 carries the MAC and FF40 the random number, both passed on as hex.
				BERTLV tmpTLV = tlvHashTable.get("FF73");
				BERTLV tmpTLV2 = tlvHashTable.get("FF40");
				strMac = ByteUtils.byteArray2HexString(tmpTLV
						.getValueBytes());
				strRandom = ByteUtils.byteArray2HexString(tmpTLV2
						.getValueBytes());
				mReaderCallBack.onReceiveMacDataEnc(strMac, strRandom);
			}

		});
	}

	/**
	 * Starts a card swipe for the given amount; the card data is reported
	 * through onReceiveCardInfo.
	 */
	public void requestCardSwiper(int mPosType, final byte[] randomNum,
			String cardCash, final int timeout) {
		checkOpenState();
		mTradeType = TradeType.TYPE_CARD_SWIPER;

		// Drops the decimal point and any spaces: "12.34" becomes "1234". Digits are kept as
		// given, so "12.3" becomes "123".
		cardCash = cardCash.replace('.', ' ').replaceAll(" ", "");
		final byte[] cashBytes = ByteUtils
				.amountVarAsc2Bcd(cardCash.getBytes());
		// A two-step swipe. Only the second step's response is parsed, and the callback fires only
		// once both steps have answered 9000.
		execute(new ReaderOp() {

			@Override
			public void onOperationStart() {
				setTimeout(timeout);
				setRequestPacket(InstructionPacker.packcmd_requestSwipe01(
						cashBytes, timeout));
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				Log.i("ReaderOp", "succeed-1");
			}
		}, new ReaderOp() {

			@Override
			public void onOperationStart() {
				setTimeout(timeout);
				setRequestPacket(InstructionPacker
						.packcmd_requestSwipe02(randomNum, cashBytes, timeout));
			}

			@SuppressWarnings("unused")
			@Override
			public void onOperationSucceed(byte[] data) {
				Log.i("ReaderOp", "succeed-2");
				String track1 = "";
				String track2 = "";
				String track3 = "";
				String strChipCode = "";
				String strSN = "";
				String pan = "";
				String expiryDate = "";
				String strEncPIN = "";
				String strRandomNum = "";

				Hashtable<String, BERTLV> tlvHashTable = TlvUtils
						.parseTLV(data);
				// Tracks (FF23–FF25), chip code (DF01), encrypted PIN (FF07) and random number
				// (FF40) are passed as hex. SN (DF02), PAN (FF03) and expiry (5F24) are passed as
				// text. Absent tags give empty strings.
				BERTLV tmpTLV = tlvHashTable.get("FF23");

				if (null != tmpTLV) {
					track1 = ByteUtils.byteArray2HexString(tmpTLV
							.getValueBytes());
				}

				tmpTLV = tlvHashTable.get("FF24");
				if (null != tmpTLV) {
					track2 = ByteUtils.byteArray2HexString(tmpTLV
							.getValueBytes());
				}

				tmpTLV = tlvHashTable.get("FF25");
				if (null != tmpTLV) {
					track3 = ByteUtils.byteArray2HexString(tmpTLV
							.getValueBytes());
				}
				tmpTLV = tlvHashTable.get("DF01");
				if (null != tmpTLV) {
					strChipCode = ByteUtils.byteArray2HexString(tmpTLV
							.getValueBytes());
				}
				tmpTLV = tlvHashTable.get("DF02");
				if (null != tmpTLV) {
					strSN = new String(tmpTLV.getValueBytes());
				}

				tmpTLV = tlvHashTable.get("FF03");
				if (null != tmpTLV) {
					pan = new String(tmpTLV.getValueBytes());
				}

				tmpTLV = tlvHashTable.get("5F24");
				if (null != tmpTLV) {
					expiryDate = new String(tmpTLV.getValueBytes());
				}

				tmpTLV = tlvHashTable.get("FF07");
				if (null != tmpTLV) {
					strEncPIN = ByteUtils.byteArray2HexString(tmpTLV
							.getValueBytes());
				}

				tmpTLV = tlvHashTable.get("FF40");
				if (null != tmpTLV) {
					strRandomNum = ByteUtils.byteArray2HexString(tmpTLV
							.getValueBytes());
				}

				// The first and last arguments are always passed as empty strings.
				mReaderCallBack.onReceiveCardInfo("", strChipCode, strSN,
						track1, track2, track3, strEncPIN, strRandomNum, pan,
						expiryDate, "");
			}

		});

	}
	
	/**
	 * To get the card number<br/>
	 * <p/>
	 * The card number will be notified with call back <i>
	 * onReceiveCardCode(String)</i> Possible errors will be
	 * notified by <i>onReceiveError(String, int, String)</i>
	 * @param timeout
	 *            Timeout calling the interface, in milliseconds
	 */
	public void requestGetCardCode(int mPosType, final int timeout) {
		checkOpenState();
		mTradeType = TradeType.TYPE_CARD_CODE;

		execute(new ReaderOp() {

			@Override
			public void onOperationStart() {
				setTimeout(timeout);
				setRequestPacket(InstructionPacker.packcmd_getCardNo());
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				String cardCode = "";
				// A response without FF03 reports an empty card number.
				BERTLV tmpTLV = TlvUtils.parseTLV(data).get("FF03");
				if (tmpTLV != null) {
					cardCode = new String(tmpTLV.getValueBytes());
				}
				mReaderCallBack.onReceiveCardCode(cardCode);
			}

		});
	}

	/**
	 * Prints the given lines. Each line starts with two digits: the first
	 * marks head (1), tail (2) or middle (other), the second the page index.
	 * <p/>
	 * The result will be notified with call back <i>
	 * onReceivePrintOver(boolean)</i> Possible errors will be
	 * notified by <i>onReceiveError(String, int, String)</i>
	 * 
	 * @param strArrPrintContent
	 *            The string array that will be printed.
	 * 
	 * @param timeout
	 *            Timeout calling the interface, in milliseconds
	 */
	public void requestPrintData(final String[] strArrPrintContent,
			final int timeout) {
		checkOpenState();
		mTradeType = TradeType.TYPE_PRINT_DATA;

		execute(new ReaderOp() {

			@Override
			public void onOperationStart() {

				ArrayList<MPosPrintLine> head = new ArrayList<MPosPrintLine>();
				ArrayList<MPosPrintLine> mid = new ArrayList<MPosPrintLine>();
				ArrayList<MPosPrintLine> tail = new ArrayList<MPosPrintLine>();
				int pages = 1;
				// Each entry needs at least two characters. For example, "12Total" is a tail line
				// on page 2 with the text "Total".
				for (int i = 0; i < strArrPrintContent.length; i++) {
					MPosPrintLine tmp = new MPosPrintLine();
					try {
						// If the charset is unsupported the error is only printed and setData is
						// skipped for that line.
						tmp.setData(strArrPrintContent[i].substring(2).getBytes("GB18030"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					byte pageIndex = (byte) (strArrPrintContent[i]
							.charAt(1) - '0');
					// Keeps the index in 0–3, so '5' becomes 1. pages ends as the highest index
					// seen, but never less than 1.
					pageIndex %= 4;
					if (pages < pageIndex) {
						pages = pageIndex;
					}
					tmp.setPageIndex(pageIndex);
					byte headOrTail = (byte) (strArrPrintContent[i]
							.charAt(0) - '0');
					if (headOrTail == 1) {
						head.add(tmp);
					} else if (headOrTail == 2) {
						tail.add(tmp);
					} else {
						mid.add(tmp);
					}

				}
				// The packet order is all head lines, then middle, then tail. Each group keeps its
				// input order.
				head.addAll(mid);
				head.addAll(tail);

				setTimeout(timeout);
				setRequestPacket(InstructionPacker.packcmd_print(pages, head));
			}

			@Override
			public void onOperationSucceed(byte[] data) {
				mReaderCallBack.onReceivePrintOver(true);
			}

		});

	}

	private void request(AbstractPacket reqPacket) throws Exception {
		request(reqPacket, DEFAULT_TIMEOUT);
	}

	private void request(AbstractPacket reqPacket, int timeout)
			throws Exception {
		byte[] command = reqPacket.toBytes();
		exchangeData(command, timeout);
	}

	/**
	 * Boxed into a List<Byte>, which is the form the communication manager's exchangeData takes.
	 */
	private void exchangeData(byte[] data, int timeOut) {
		List<Byte> d = new ArrayList<Byte>();
		for (int i = 0; i < data.length; ++i)
			d.add(data[i]);
		exchangeData(d, timeOut);
	}

	private void exchangeData(List<Byte> data, int timeOut) {
		Message exchangeDataMessage = Message.obtain();
		exchangeDataMessage.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_EXCHANGE;
		exchangeDataMessage.obj = data;
		exchangeDataMessage.arg1 = timeOut;
		mCommunicationHandler.sendMessage(exchangeDataMessage);
	}

	/**
	 * Runs on the dedicated communication thread, so open, close and exchanges are handled one at
	 * a time and in order.
	 */
	private class CommunicationWithDeviceHandler extends Handler {
		public static final int MESSAGE_TYPE_OPEN = 0;
		public static final int MESSAGE_TYPE_CLOSE = 1;
		public static final int MESSAGE_TYPE_EXCHANGE = 2;

		public CommunicationWithDeviceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_TYPE_OPEN:

				// A return of 0 means opened. On failure the callback gets false, followed by an
				// error with status "05".
				int opened = mCommunicationManager.openDevice((String) msg.obj);
				if (opened == 0) {
					if (mReaderCallBack != null) {
						mMainHandler.post(new Runnable() {

							@Override
							public void run() {
								mReaderCallBack.onReceiveOpenDevice(true);
							}
						});
					}
				} else {
					if (mReaderCallBack != null) {
						mMainHandler.post(new Runnable() {

							@Override
							public void run() {
								mReaderCallBack.onReceiveOpenDevice(false);
								onReceiveApplicationStatusCode("05");
							}
						});
					}
				}
				break;
			case MESSAGE_TYPE_CLOSE:
				if (mCommunicationHandlerThread != null) {

					// Quitting this handler's own looper ends its thread. Messages still queued
					// behind this one are dropped. A reopen since the close keeps its new thread.
					getLooper().quit();
					synchronized (MPosReader.class) {
						if (mCommunicationHandler == this) {
							mCommunicationHandlerThread = null;
							mCommunicationHandler = null;
						}
					}
				}

				// The manager that was open when the close was asked for.
				if (msg.obj != null) {

					((CommunicationManagerBase) msg.obj).closeDevice();
					((CommunicationManagerBase) msg.obj).closeResource();
				}

				break;
			case MESSAGE_TYPE_EXCHANGE:

				// msg.obj is always the List<Byte> built in exchangeData. A non-zero return is
				// reported as status "AA".
				int exchanged = mCommunicationManager.exchangeData(
						(List<Byte>) msg.obj, msg.arg1, mCommunicationCallBack);
				if (exchanged != 0) {
					if (mReaderCallBack != null) {
						mMainHandler.post(new Runnable() {

							@Override
							public void run() {
								onReceiveApplicationStatusCode("AA");
							}
						});
					}
				}

				break;
			}
		}
	}

	/**
	 * For status "AA" the description comes from the device result code; otherwise it comes from
	 * the status code.
	 */
	private void onReceiveDeviceResultCode(final int deviceResultCode) {
		String statusCode = MPosResultCode.getStatusCode(deviceResultCode);
		String description = null;
		if ("AA".equals(statusCode)) {
			description = MPosResultCode.getDescription(deviceResultCode);
		} else {
			description = StatusCode.getDescription(statusCode);
		}
		mReaderCallBack.onReceiveError(statusCode, mTradeType, description);
	}

	private void onReceiveApplicationStatusCode(final String applicationStatusCode) {
		String description = StatusCode.getDescription(applicationStatusCode);
		mReaderCallBack.onReceiveError(applicationStatusCode, mTradeType,
				description);
	}

	/**
	 * Every manager callback is posted to the main thread. Operation handlers, and the start of
	 * the next chained operation, therefore run there.
	 */
	private class CommunicationDelegate implements CommunicationCallBack {
		private ReaderOp op = null;

		public ReaderOp setReaderOp(ReaderOp rop) {
			op = rop;
			return rop;
		}

		@Override
		public void onError(final int errorCode, final String errorMessage) {
			// Map the raw error code to a status code; "AA" keeps the raw message
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					String status = MPosResultCode.getStatusCode(errorCode);
					if ("AA".equals(status)){
						mReaderCallBack.onReceiveError(status, mTradeType,
								errorMessage);
					} else {
						mReaderCallBack.onReceiveError(status, mTradeType,
								StatusCode.getDescription(status));
					}
				}

			});
		}

		@Override
		public void onProgress(byte[] progressData) {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					// progress is not reported
				}

			});
		}

		@Override
		public void onReceive(final byte[] data) {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {

					// Fewer than two bytes cannot hold SW1 and SW2, so this is reported as "F7".
					if (data.length < 2) {
						onReceiveApplicationStatusCode("F7");
					} else {
						ResponsePacket respPacket = InstructionPacker
								.unpack(data);
						
						Log.e(LOG_TAG,
								"SW1:"
										+ Integer.toHexString(0xFF & respPacket
												.getSw1())
										+ " SW2:"
										+ Integer.toHexString(0xFF & respPacket
												.getSw2()));
						// Masking stops sign extension. Bytes 0x90 and 0x00 give 0x9000, while
						// without the mask 0x90 would count as -112. Any other code reports an
						// error and ends the chain.
						int resultCode = (0xFF & respPacket.getSw1()) * 256
								+ (0xFF & respPacket.getSw2());
						if (resultCode != 0x9000) {
							onReceiveDeviceResultCode(resultCode);
						} else if (op != null) {
							op.onSuccess(respPacket.getData());
						}
					}
				}

			});

		}

		@Override
		public void onSendOK() {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d(LOG_TAG, "Send ok");
				}

			});
		}

		@Override
		public void onTimeout() {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					// A timeout is reported as status "01".
					onReceiveApplicationStatusCode("01");
				}
			});
		}

	}

	/**
	 * Links each operation to the next one, then starts only the first. Later steps start from the
	 * previous step's onSuccess. At least one operation must be passed.
	 */
	private void execute(ReaderOneOperation... operations) {
		int len = operations.length - 1;
		for (int i = 0; i < len; ++i) {
			operations[i].setNextOperation(operations[i + 1]);
		}
		operations[0].start();
	}

	private static interface ReaderOneOperation {
		void start();

		void onSuccess(byte[] data);

		void setNextOperation(ReaderOneOperation operation);
	}

	private abstract class ReaderOp implements ReaderOneOperation {
		private ReaderOneOperation nextOperation = null;
		private AbstractPacket request = null;
		private int timeout = 0;

		@Override
		public void setNextOperation(ReaderOneOperation operation) {
			nextOperation = operation;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public void setRequestPacket(AbstractPacket req) {
			request = req;
		}

		@Override
		public void start() {
			((CommunicationDelegate) mCommunicationCallBack).setReaderOp(this);

			onOperationStart();

			if (timeout == 0) {
				timeout = DEFAULT_TIMEOUT;
			}

			try {
				request(request, timeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSuccess(byte[] data) {
			// The step's own handler runs before the next step starts. For example,
			// onReceiveSignUp fires only after the last key has loaded.
			onOperationSucceed(data);
			if (nextOperation != null) {
				nextOperation.start();
			}
		}

		public abstract void onOperationStart();

		public abstract void onOperationSucceed(byte[] data);
	}

}
