/*
 * Defines result codes and turns them into text through two static tables. Codes up to 0x0FFF are
 * SDK-side results, and larger codes come from the reader, which isReaderErrorCode tells apart.
 * errorMap gives a Chinese description for named constants and for reader codes without constants;
 * getDescription falls back to "未知错误" when a code has no entry. Machine2APP maps a small set of
 * codes to two-character status strings, and getStatusCode falls back to "AA".
 */
package com.landicorp.mpos.reader.model;

import java.util.HashMap;
import java.util.Map;

public class MPosResultCode {

	/**
	 * 操作成功
	 */
	public final static int SUCC = 0;
	/**
	 * 非法参数
	 */
	public final static int ERROR_PARAM = 1;
	/**
	 * 不支持
	 */
	public final static int NOT_SUPPORT = 2;
	/**
	 * 运行超时
	 */
	public final static int TIMEOUT = 3;
	/**
	 * 设别未打开或已关闭
	 */
	public final static int DEVICE_CLOSED = 16;
	/**
	 * 打开设备失败
	 */
	public final static int OPEN_DEVICE_FAIL = 17;
	/**
	 * 数据发送失败
	 */
	public final static int SEND_DATA_FAIL = 18;
	/**
	 * 解析终端响应失败
	 */
	public final static int PARSE_TERMINAL_RESPONSE_FAIL = 19;
	// IC卡交易失败
	public final static int IC_TRADE_FAILED = 0x14;
	
	// 读卡器返回的错误码，请查看读卡器错误码说明
	// 读卡器通用错误
	public final static int MPOS_RET_ERROR = 0x8e00;
	// 整体指令长度出错
	public final static int MPOS_RET_INVALID_CMD_LEN = 0x8e01;
	// 发送数据长度错，数据域和Lc不相符
	public final static int MPOS_RET_INVALID_DATA_LEN = 0x8e02;
	// 不支持的指令（CLA、INS错误）
	public final static int MPOS_RET_INVALID_CMD = 0x8e03;
	// 非法参数（P1、P2）
	public final static int MPOS_RET_INVALID_PARAMETERS = 0x8e04;
	// 非法传输数据
	public final static int MPOS_RET_INVALID_TRANS_DATA = 0x8e05;
	// Le不为0
	public final static int MPOS_RET_INVALID_LE = 0x8e06;
	// 终端操作超时
	public final static int MPOS_RET_TIMEOUT = 0x8e10;
	// 用户取消操作
	public final static int MPOS_RET_USER_CANCEL = 0x8e11;
	// 收到取消指令
	public final static int MPOS_RET_CMD_CANCELED = 0x8e12;
	// 文件系统出错
	public final static int MPOS_RET_FILESYS_ERROR = 0x8e20;
	// 不存在该文件、记录、流水
	public final static int MPOS_RET_FILESYS_NOEXIST = 0x8e22;
	// 打印机出错
	public final static int MPOS_RET_PRINT_ERROR = 0x8e30;
	// 打印机缺纸
	public final static int MPOS_RET_PRINT_PAPER_OUT = 0x8e31;
	// 磁条卡数据有误
	public final static int MPOS_RET_INVALID_TRACK_DATA = 0x8e40;
	// 密码键盘出错
	public final static int MPOS_RET_PINPAD_ERROR = 0xCA01;
	// 密钥验出错
	public final static int MPOS_RET_PINPAD_CHECK_KEY_ERROR = 0xCA02;
	// 下装密钥失败
	public final static int MPOS_RET_PINPAD_LOADKEY_ERROR = 0xCA03;
	// 选择密钥出错
	public final static int MPOS_RET_PINPAD_SELECT_KEY_ERROR = 0xCA04;

	// 其他错误
	public final static int OTHER_ERROR = 0xFFF;

	/**
	 * Filled once by the static block below. int keys are autoboxed to Integer, so a lookup with
	 * an int matches by value.
	 */
	static Map<Integer, String> errorMap = new HashMap<Integer, String>();

	static {
		errorMap.put(SUCC, "成功");
		errorMap.put(ERROR_PARAM, "错误的参数");
		errorMap.put(NOT_SUPPORT, "不支持");
		errorMap.put(TIMEOUT, "处理超时");
		errorMap.put(DEVICE_CLOSED, "设别未打开或已关闭");
		errorMap.put(OPEN_DEVICE_FAIL, "打开设备失败");
		errorMap.put(SEND_DATA_FAIL, "数据发送失败");
		errorMap.put(PARSE_TERMINAL_RESPONSE_FAIL, "解析终端响应失败");
		errorMap.put(IC_TRADE_FAILED, "IC卡交易失败");
		errorMap.put(OTHER_ERROR, "其他错误");

		// 读卡器返回的错误码，请查看读卡器错误码说明
		// 读卡器通用错误
		errorMap.put(MPOS_RET_ERROR, "读卡器通用错误");
		// 整体指令长度出错
		errorMap.put(MPOS_RET_INVALID_CMD_LEN, "整体指令长度出错");
		// 发送数据长度错，数据域和Lc不相符
		errorMap.put(MPOS_RET_INVALID_DATA_LEN, "发送数据长度错，数据域和Lc不相符");
		// 不支持的指令（CLA、INS错误）
		errorMap.put(MPOS_RET_INVALID_CMD, "不支持的指令（CLA、INS错误）");
		// 非法参数（P1、P2）
		errorMap.put(MPOS_RET_INVALID_PARAMETERS, "非法参数（P1、P2）");
		// 非法传输数据
		errorMap.put(MPOS_RET_INVALID_TRANS_DATA, "非法传输数据");
		// Le不为0
		errorMap.put(MPOS_RET_INVALID_LE, "Le不为0");
		// 终端操作超时
		errorMap.put(MPOS_RET_TIMEOUT, "终端操作超时");
		// 用户取消操作
		errorMap.put(MPOS_RET_USER_CANCEL, "用户取消操作");
		// 收到取消指令
		errorMap.put(MPOS_RET_CMD_CANCELED, "收到取消指令");
		// 文件系统出错
		errorMap.put(MPOS_RET_FILESYS_ERROR, "文件系统出错");
		// 不存在该文件、记录、流水
		errorMap.put(MPOS_RET_FILESYS_NOEXIST, "不存在该文件、记录、流水");
		// 打印机出错
		errorMap.put(MPOS_RET_PRINT_ERROR, "打印机出错");
		// 打印机缺纸
		errorMap.put(MPOS_RET_PRINT_PAPER_OUT, "打印机缺纸");
		// 磁条卡数据有误
		errorMap.put(MPOS_RET_INVALID_TRACK_DATA, "磁条卡数据有误");
		// 密码键盘出错
		errorMap.put(MPOS_RET_PINPAD_ERROR, "密码键盘出错");
		// 密钥验出错
		errorMap.put(MPOS_RET_PINPAD_CHECK_KEY_ERROR, "密钥检验出错");
		// 下装密钥失败
		errorMap.put(MPOS_RET_PINPAD_LOADKEY_ERROR, "下装密钥失败");
		// 选择密钥出错
		errorMap.put(MPOS_RET_PINPAD_SELECT_KEY_ERROR, "选择密钥出错");

		// The codes from here to the end of the block have no named constants and can only be
		// described through getDescription.
		errorMap.put(0xC201, "整体指令MAC校验错");
		errorMap.put(0xC202, "整体指令解密出错");
		errorMap.put(0xC203, "整体指令解密密钥ID错");
		errorMap.put(0xC204, "整体指令计算Mac错");
		errorMap.put(0xC205, "整体指令加密出错");

		// EMV规范中的错误代码
		errorMap.put(0xC100, "必须的EMV TLV数据缺失");
		errorMap.put(0xC101, "存储满（AIDs列表或者公钥列表已经满）");
		errorMap.put(0xC102, "没有EMV卡片，或者卡片出错");
		errorMap.put(0xC103, "没有共同支持的AID");
		errorMap.put(0xC104, "AID不在共同支持的列表上");
		errorMap.put(0xC105, "DOL 数据未配置");
		errorMap.put(0xC106, "RSA 密钥未找到");
		errorMap.put(0xC107, "没有可用的RSA 密钥");
		errorMap.put(0xC108, "重复的RSA 密钥");
		errorMap.put(0xC109, "重复的AID");
		errorMap.put(0xC10A, "应答锁定");
		errorMap.put(0xC10B, "卡片锁定");

		// 非接交易错误码
		errorMap.put(0xC184, "非接交易失败，但可以通过尝试接触交易");
		errorMap.put(0xC185, "IC卡被插入，但插入被禁用");
		errorMap.put(0xC186, "非接触交易不允许");
		errorMap.put(0xC187, "非接触应答出错");
		errorMap.put(0xC188,
				"支付设备请求返回持卡人认证，但是外部设备控制了读卡器 – 外部设备应该重新显示，并且重启非接交易处理");
		errorMap.put(0xC18A, "非接触交易失败，但可以通过走接触，此时读卡器禁用了接触功能");

	}
	
	/**
	 * Only 11 codes are mapped here. The local TIMEOUT (3) is not among them; only the reader
	 * timeout 0x8e10 maps to "01".
	 */
	private static Map<Integer, String> Machine2APP = new HashMap<Integer, String>(); 
	
	static{
		Machine2APP.put(MPosResultCode.SUCC, "00");// 成功
		Machine2APP.put(MPosResultCode.MPOS_RET_TIMEOUT, "01");
		Machine2APP.put(MPosResultCode.OPEN_DEVICE_FAIL, "05");
		Machine2APP.put(MPosResultCode.MPOS_RET_PINPAD_CHECK_KEY_ERROR, "07");
		Machine2APP.put(MPosResultCode.MPOS_RET_PINPAD_LOADKEY_ERROR, "08");
		Machine2APP.put(MPosResultCode.MPOS_RET_CMD_CANCELED, "0A");
		Machine2APP.put(MPosResultCode.MPOS_RET_USER_CANCEL, "0E");
		Machine2APP.put(MPosResultCode.MPOS_RET_INVALID_CMD, "F3");
		Machine2APP.put(MPosResultCode.MPOS_RET_PRINT_PAPER_OUT, "40");// 打印机缺纸
		Machine2APP.put(MPosResultCode.MPOS_RET_PRINT_ERROR, "45");
		Machine2APP.put(MPosResultCode.MPOS_RET_INVALID_TRACK_DATA, "81");

	}

	/**
	 * Splits by value alone: 0x8e10 and 0xCA01 give true, while 0x14 and OTHER_ERROR (0xFFF) give
	 * false.
	 */
	public static boolean isReaderErrorCode(int resultCode) {
		return resultCode > 0x0FFF;
	}

	/**
	 * For example, 0xCA03 gives "下装密钥失败", while an unlisted code such as 0xC189 gives "未知错误".
	 */
	public static String getDescription(int resultCode) {
		String desp = errorMap.get(resultCode);
		String result = "未知错误";
		if (desp != null) {
			result = desp;
		}
		return result;
	}

	// 将机器返回的状态码转换成APP的错误码
	public static String getStatusCode(int resultcode) {
		String result = Machine2APP.get(resultcode);
		if(result == null || result.length()<=0){
			result = "AA";
		}
		
		return result;
		 
	}
}
