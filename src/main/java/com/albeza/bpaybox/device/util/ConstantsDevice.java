/*
 * Gathers the string and integer constants used by the reader-selection screens and the device
 * code. Device-kind strings name a reader family, and their _AUDIO, _BLUETOOTH and _OLD variants
 * are the values saved as the chosen device. The hex FSK codes line up with the code table kept as
 * a string. The plain ints are grouped by reader family in separate value ranges.
 */
package com.albeza.bpaybox.device.util;

/**
 * 类描述：刷卡器相关常量
 *
 */
public class ConstantsDevice {


    /**
     * Each device-kind string equals its own constant name, so a literal such as "NEWLAND_DEVICE"
     * written elsewhere compares equal to the constant.
     */
    public static final String ITRON_DEVICE = "ITRON_DEVICE";
    public static final String ITRON_DEVICE_AUDIO = "ITRON_DEVICE_AUDIO";
    public static final String ITRON_DEVICE_BLUETOOTH ="ITRON_DEVICE_BLUETOOTH";
    public static final String ITRON_DEVICE_OLD = "ITRON_DEVICE_OLD";

    public static final String NEWLAND_DEVICE = "NEWLAND_DEVICE";
    public static final String NEWLAND_ME31_DEVICE = "NEWLAND_ME31_DEVICE";
    /**
     * Unlike the kind keys, these hold short strings that do not repeat the constant name.
     */
    public static final String NEWLAND_YPOS_8_BLUETOOTH_NAME = "YPOS_8";
    public static final String NEWLAND_YPOS_9_BLUETOOTH_NAME = "YPOS_9";
    public static final String NEWLAND_DEVICE_AUDIO = "NEWLAND_DEVICE_AUDIO";
    public static final String NEWLAND_ME31_DEVICE_AUDIO = "NEWLAND_ME31_DEVICE_AUDIO";
    public static final String NEWLAND_DEVICE_BLUETOOTH = "NEWLAND_DEVICE_BLUETOOTH";
    public static final String NEWLAND_ME31_DEVICE_BLUETOOTH = "NEWLAND_ME31_DEVICE_BLUETOOTH";


    public static final String LANDI_DEVICE = "LANDI_DEVICE";
    public static final String LANDI_DEVICE_AUDIO = "LANDI_DEVICE_AUDIO";
    public static final String LANDI_DEVICE_BLUETOOTH = "LANDI_DEVICE_BLUETOOTH";

    public static final String ITRON_YPOS_YFB_BLUETOOTH_NAME = "YFB";
    public static final String ITRON_YPOS_AC_BLUETOOTH_NAME = "AC";

    //	密码键盘状态码
	public static String SEIMMA_DEVICE_ERROR_CODE = "{'body':{'basicdata':[{'code':'00','name':'命令执行成功'},{'code':'01','name':'命令执行超时'},{'code':'02','name':'PSAM卡认证失败'},{'code':'03','name':'Psam卡上电失败或者不存在'},{'code':'04','name':'Psam卡操作失败'},{'code':'05','name':'设备打开失败'},{'code':'06','name':'（签到）工作密钥数据有误'},{'code':'07','name':'（签到）工作密钥校验错误'},{'code':'08','name':'（签到）工作密钥更新失败'},{'code':'0A','name':'POS取消操作'},{'code':'0C','name':'终端加密失败'},{'code':'0E','name':'用户按了取消健'},{'code':'0F','name':'Psam卡状态异常'},{'code':'20','name':'不匹配的主命令码'},{'code':'21','name':'不匹配的子命令码'},{'code':'50','name':'获取电池电量失败'},{'code':'80','name':'数据接收正确'},{'code':'E0','name':'重传数据无效'},{'code':'E1','name':'终端设置待机信息失败'},{'code':'EE','name':'数据未能成功发送至打印机'},{'code':'F0','name':'不识别的包头'},{'code':'F1','name':'不识别的主命令码'},{'code':'F2','name':'不识别的子命令码'},{'code':'F3','name':'该版本不支持此指令'},{'code':'F4','name':'随机数长度错误'},{'code':'F5','name':'不支持的部件'},{'code':'F6','name':'不支持的模式'},{'code':'F7','name':'数据域长度错误'},{'code':'FC','name':'数据域内容有误'},{'code':'FD','name':'终端ID错误'},{'code':'FE','name':'MAC_TK校验失败'},{'code':'FF','name':'校验和错误'},{'code':'40','name':'缺少小票打印纸'},{'code':'41','name':'打印机离线'},{'code':'42','name':'没有打印机'},{'code':'43','name':'没有黑标'},{'code':'44','name':'打印机关闭'},{'code':'45','name':'打印机故障'},{'code':'81','name':'磁道读取数据不完整'}]}}";

	/**
	 * Each FSK value, read as hex, matches a 'code' entry in SEIMMA_DEVICE_ERROR_CODE, e.g.
	 * FSK_USER_CANCEL 0x0E pairs with code '0E'. That table lists each code with a Chinese message
	 * under body.basicdata.
	 */
	public static final int FSK_SUCCESS = 0x00;
	public static final int FSK_TIME_OUT = 0x01;
	public static final int FSK_PSAM_ATTESTATION_FAIL = 0x02;
	public static final int FSK_PSAM_POWERON_FAIL_OR_INEXISTENCE = 0x03;
	public static final int FSK_PASM_OPER_FAIL = 0x04;
	public static final int FSK_USER_EXIT = 0x0A;
	/**
	 * Unlike its neighbours, 0x0B has no matching code in SEIMMA_DEVICE_ERROR_CODE.
	 */
	public static final int FSK_MAC_CRC_ERROR = 0x0B;
	public static final int FSK_DEVICE_ENC_FAIL = 0x0C;
	
	public static final int FSK_USER_CANCEL = 0x0E;
	public static final int FSK_PSAM_EXCEPTION = 0x0F;
	public static final int FSK_NOMATCH_MAIN_ORDER = 0x20;
	public static final int FSK_NOMATCH_SUB_ORDER = 0x21;
	public static final int FSK_GET_POWER_FAIL = 0x50;
	public static final int FSK_REC_DATA_SUCCESS = 0x80;
	public static final int FSK_SEND_DATA_AGAIN_FAIL = 0xE0;
	public static final int FSK_DEVICE_DAIJI_SHOW_FAIL = 0xE1;
	public static final int FSK_UNRECOG = 0xF0;

	public static final int FSK_UNRECOG_MAIN_ORDERCODE = 0xF1;
	public static final int FSK_UNRECOG_SUB_ORDERCODE = 0xF2;
	public static final int FSK_NONSUPPORT_ORDER = 0xF3;
	public static final int FSK_RANDOM_LENGTH_ERROR = 0xF4;
	public static final int FSK_NONSUPPORT_BUJIAN = 0xF5;
	public static final int FSK_NONSUPPORT_MOSHI = 0xF6;
	public static final int FSK_DATA_LENGTH_ERROR = 0xF7;
	
	public static final int FSK_DATA_CONTENT_ERROR = 0xFC;
	public static final int FSK_DEVICE_ID_ERROR = 0xFD;
	public static final int FSK_MAC_TK_CRC_ERROR = 0xFE;
	public static final int FSK_CRC_AND_ERROR = 0xFF;

	/**
	 * 0x40 breaks the rising order of the codes above. In the string table it pairs with code
	 * '40'.
	 */
	public static final int FSK_NO_SPACE = 0x40;	
	
	
	// 丹拓
	public static final int OPEN_DEVICE = 0;
	/**
	 * Itron step codes are not contiguous: 0 to 6, 11 to 12, and 51 to 55. They do not overlap the
	 * Newland (736 to 743) or Landi (480 to 485) ranges, so any of these values names a single
	 * family. They do share values with the FSK codes, e.g. GET_KSN 1 equals FSK_TIME_OUT 0x01, so
	 * the two sets cannot be told apart by value alone.
	 */
	public static final int GET_KSN = 1;
	public static final int GET_KSN_TWO = 11;
	public static final int GET_KSN_THREE = 12;
	public static final int SWIPPING = 2;
	public static final int PRINT_XIAO_PIAO = 3;
	public static final int SHOW_HUI_XIAN = 4;
	public static final int ENC_ABSTRACT = 5;
	public static final int GET_CARD_NO = 6;
	/**
	 * The ENC_ABSTRACT variants number 51 to 55, which is ENC_ABSTRACT (5) with a trailing digit,
	 * just as GET_KSN (1) has its 11 and 12 variants.
	 */
	public static final int ENC_ABSTRACT_SMALLBOX = 51;
	public static final int ENC_ABSTRACT_TWO_TO_ONE = 52;
	public static final int ENC_ABSTRACT_TWO_TO_DIRECT_AUDIO  = 53;
	public static final int ENC_ABSTRACT_TWO_TO_BLUETOOTH_AUDIO  = 54;
	public static final int ENC_ABSTRACT_TWO_TO_ONE_BLUETOOTH  = 55;

	
	// newland
	public static final int NEWLAND_OPEN_DEVICE = 736;
	/**
	 * Newland codes run contiguously from NEWLAND_OPEN_DEVICE at 736 to 743, one apart in
	 * declaration order.
	 */
	public static final int NEWLAND_GET_KSN = 737;
	public static final int NEWLAND_ENC_TRACKMSG = 738;
	public static final int NEWLAND_SIGN_POS = 739;
	public static final int NEWLAND_GET_CARD_NO = 740;
	public static final int NEWLAND_PRINT_XIAO_PIAO = 741;
	public static final int NEWLAND_DEVICE_ERROR = 742;
	public static final int NEWLAND_IC_CHECK_ENC_TRACKMSG = 743;

    
    //landi
    public static final int LANDI_OPEN_DEVICE = 480;
	/**
	 * Landi codes run from LANDI_OPEN_DEVICE at 480 to 485 in the same order as the Newland steps
	 * up to printing, with no error or IC entries.
	 */
	public static final int LANDI_GET_KSN = 481;
	public static final int LANDI_ENC_TRACKMSG = 482;
	public static final int LANDI_SIGN_POS = 483;
	public static final int LANDI_GET_CARD_NO = 484;
	public static final int LANDI_PRINT_XIAO_PIAO = 485;
}
