/*
 * Holds app-wide constants: product type tags, navigation flags, return codes from the card-swipe
 * device, storage file and key names, folders on external storage, server request paths, activity
 * codes and app identifiers. Every member is a public static final String or int, and there are no
 * methods or instance state, so other classes read the values directly. Apart from the folder
 * paths derived from the storage root, every value is a fixed literal.
 */
package com.albeza.bpaybox.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

	/**
	 * Each tag's value is its own constant name, spelling included.
	 */
	public final static String BAG = "BAG"; // 商品
	public final static String MOBLIE = "MOBLIE"; // 手机充值
	public final static String PURCHASE = "PURCHASE"; // 彩票充值

	/**
	 * These three are negative, so they never collide with the activity codes further down, which
	 * run from 0 to 24.
	 */
	public final static int SET_BG=-102; //测试跳转 
	public final static int JUMP_FLAG=-100; //无sdcard数据，跳转登录注册，设password
	public final static int NO_SDCARD_DATA=-101; //无sdcard数据，跳转登录注册
	
	// 刷卡设备返回值
	public final static int FSK_SUCCESS = 0;
	/**
	 * Device result codes mix small decimal values from 0 to 15 with hex values, and FSK_SUCCESS
	 * alone is 0.
	 */
	public final static int FSK_TIME_OUT = 1;
	public final static int FSK_PSAM_ATTESTATION_FAIL = 2;
	public final static int FSK_PSAM_POWERON_FAIL_OR_INEXISTENCE = 3;
	public final static int FSK_PASM_OPER_FAIL = 4;
	public final static int FSK_USER_EXIT = 10;
	public final static int FSK_MAC_CRC_ERROR = 11;
	public final static int FSK_DEVICE_ENC_FAIL = 12;
	public final static int FSK_USER_CANCEL = 14;
	public final static int FSK_PSAM_EXCEPTION = 15;
	/**
	 * 0xff is 255; the codes from here to FSK_NONSUPPORT_MOSHI fall between 0xf3 (243) and 0xff,
	 * and FSK_UNRECOG with its two neighbours takes 0xf0 to 0xf2.
	 */
	public final static int FSK_CRC_AND_ERROR = 0xff;

	public final static int FSK_MAC_TK_CRC_ERROR = 0xfe;
	public final static int FSK_DEVICE_ID_ERROR = 0xfd;
	public final static int FSK_DATA_CONTENT_ERROR = 0xfc;
	public final static int FSK_DATA_LENGTH_ERROR = 0xf7;
	public final static int FSK_NONSUPPORT_ORDER = 0xf3;
	public final static int FSK_RANDOM_LENGTH_ERROR = 0xf4;
	public final static int FSK_NONSUPPORT_BUJIAN = 0xf5;
	public final static int FSK_NONSUPPORT_MOSHI = 0xf6;
	
	public final static int FSK_UNRECOG = 0xf0;
	public final static int FSK_UNRECOG_MAIN_ORDERCODE = 0xf1;
	public final static int FSK_UNRECOG_SUB_ORDERCODE = 0xf2;
	/**
	 * 0x20 and 0x21 are 32 and 33, and FSK_GET_POWER_FAIL is 0x50, or 80; none of these overlaps
	 * another device code.
	 */
	public final static int FSK_NOMATCH_MAIN_ORDER = 0x20;
	public final static int FSK_NOMATCH_SUB_ORDER = 0x21;
	public final static int FSK_GET_POWER_FAIL = 0x50;
	/**
	 * Written in decimal: 64 is 0x40 and matches no other device code.
	 */
	public final static int FSK_NO_SPACE = 64;
	
	
	/**
	 * 0xe0 and 0xe1 are 224 and 225, and FSK_REC_DATA_SUCCESS below is 0x80, or 128.
	 */
	public final static int FSK_SEND_DATA_AGAIN_FAIL = 0xe0;
	public final static int FSK_DEVICE_DAIJI_SHOW_FAIL = 0xe1;
	//发送命令成功，接收确认成功
	public final static int FSK_REC_DATA_SUCCESS= 0x80;
	
	
	public static final String TAG = "ALBEZA_PAYBOX";

	/**
	 * 保存设备信息的key
	 */

	public static final String TEMP_DEVICE_FILE = "device_file";
	public static final String TEMP_DEVICE_KSNK = "device_ksn";
	public static final String TEMP_DEVICE_NAMEK = "device_name";
	/**
	 * 用户注册的信息
	 */
	public static final String TEMP_REG_USERINFO_FILE = "reg_user";
	public static final String new_guide = "new_guide";

	/**
	 * Built once at class load from the external storage root, giving "<storage>/Paybox/albeza/".
	 * A later change of storage is not picked up.
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory()
			+ File.separator + "Paybox" + File.separator + "albeza"
			+ File.separator;
	/**
	 * PAYBOX is the parent folder of ROOT, and ALBEZA below rebuilds the same path as ROOT from
	 * PAYBOX; each ends with File.separator, so names appended to them need no leading separator.
	 */
	public static final String PAYBOX = Environment
			.getExternalStorageDirectory() + File.separator + "Paybox"
			+ File.separator;

	public static final String ALBEZA = Constants.PAYBOX + "albeza"
			+ File.separator;

	/**
	 * Subfolders of ROOT are joined with a literal "/" rather than File.separator, which on
	 * Android is the same character.
	 */
	public static final String SIGNATURE = Constants.ROOT + "signature/";

	public static final String ADVERTISEMENT = Constants.ROOT
			+ "advertisement/";

	/**
	 * APP_APK and ADVERTISEMENT also end in "/", ready for a file name to be appended.
	 */
	public static final String APP_APK = Constants.ROOT + "apk/";

	public static final String IS_READ_AGREEMENT_FILE = "agreement";
	/**
	 * 签名图片的文件
	 */
	public static final String SIGNATURE_FILE = "signature";

	/**
	 * 是不是登录成功的
	 */
	public static final String albezaLogin = "albezaLogin";

	public static final String LOCATION_STORAGE_FILE = "storage_location";
	public static final String LOCATION_STORAGE_PROVINCE_KEY = "province_location";
	public static final String LOCATION_STORAGE_CITY_KEY = "city_location";
	public static final String LOCATION_STORAGE_STREE_KEY = "stree_location";
	public static final String LOCATION_STORAGE_LATITUDE_KEY = "latitude_location";
	public static final String LOCATION_STORAGE_LONGITUDE_KEY = "longitude_location";

	/**
	 * 系统logo的存储的Key
	 */
	public final static String storage_logo = "storage_logo";
	public final static String paybox_show_toast = "paybox_show_toast";

	// http请求
	public static final String USERINFO_PIC = "userinfos";
	/** 登录接口 **/
	public static final String LOGIN_URL = "/mer/user/merLoginMbs.do";
	// 注册
	public static final String REGISTER_URL ="/client/perAddByAgent.do";
	/** 注销接口 **/
	public static final String LOGOUT_URL = "/mer/user/merLogoutUser.do";
	/** 短信验证码 **/
	public static final String AUTH_CODE = "/mer/pub/sendSmsValidate.do";
	/** 广告信息 **/
	public static final String ADINFO_URL = "/mer/pub/merGetAdInfo.do";

	/** 获取公共数据 **/
	public static final String PUBLIC_DATA_URL = "/mer/pub/merPubData.do";
	/** 快捷支付页面查询网址 **/
	public static final String QUERY_URL = "/mer/module/find.do";
	/** 快捷支付 **/
	public static final String QUICKPAYMENT_URL = "/mer/module/fastPay.do";
	/**
	 * Request paths start with "/" and carry no scheme or host, so each must be joined to a base
	 * address before use; most end in ".do", while the "/client/getBankAndCnap" and "/kamobile/"
	 * paths do not.
	 */
	public final static String QUICKPAYMENT_CODE="/mer/fastPay1.do";
	/** 查询交易记录 **/
	public static final String HISTORY_TRADE_URL = "/mer/pub/merHisRecordQuery.do";
	/** 订单查询及明细 **/
	public static final String ORDER_DETAIL_URL = "/mer/posOrderDetail.do";
	/** 交易管理信息 */
	public static final String TRADE_MGR_URL = "/mer/posOrderList.do";
	/** 二维码推送 **/
	public static final String QRC_URL = "/mer/bagSale.do";
	/** 银行卡转账 */
	public static final String BANK_TRANFER_URL = "/mer/merCardTranfer.do";
	/** 签名上传 */
	public static final String SIGN_UPLOAD_URL = "/mer/signUpload.do";
	/** 获取工作密钥 */
	public static final String SIGN_UP_CODE = "/mer/workKey.do";
	/** 检测刷卡转账 */
	public static final String CHECK_BANK_CARD = "/mer/merCardTransCheck.do";
	/** 刷卡扣款 */
	public static final String SWIP_CARD_URL = "/mer/merGather.do";
	/** 交易管理取消交易 */
	public static final String TRADE_CANCEL_URL = "/mer/merOrderCancel.do";
	/** POS交易 */
	public static final String POS_PAY_URL = "/mer/module/posPay.do";
	/** 获取订单号 */
	public final static String REQ_ORDERID_URL = "/mer/billNo.do";
	/** 上传定位信息 */
	public final static String USER_LOCATION_URL = "/mer/user/merDevInfo.do";
	/** 验证信用卡 **/
	public static final String CHECK_CREDIT_CARD = "/mer/merCreditCheck.do";
	/** 修改密码 **/
	public static final String UPDATE_PWD_URL = "/mer/user/merUpdateLoginPwd.do";
	// 验证码
	public static final String SEND_MSG_URL = "/mer/pub/sendSms.do";
	// 忘记密码
	public static final String FORGET_URL = "/mer/pub/forgetPwd.do";
	// 获取银行卡信息
	public static final String REQ_BANK_ACC_URL = "/client/getBankAndCnap";
	// 查询余额
	public static final String USER_BALANCE_QUERY_URL = "/mer/merQueryBalnce.do";
	// 还款
	public static final String CREDIT_REPAY_URL = "/mer/merCreditLoan.do";
	// 实名认证前数据来源
	public static final String SIGN_DEVICE = "/mer/user/merSignDiv.do";

	// 彩票相关
	public static final String CAIP_BALANCE_URL = "/mer/merLotteryBalance.do";
	public static final String CAIP_RECHARGE_URL = "/mer/merConsumeThird.do";
	public static final String CAIP_ORDER_URL = "/mer/merLotteryOrder.do";
	public static final String CAIP_LOGIN_URL = "/mer/merLotteryLogin.do";

	// 意见
	public static final String USER_ADVICE_URL = "/mer/user/merAdvice.do";

	// 手机充值
	public static final String PHONE_BALANCE_URL = "/mer/merMobileAmtQuery.do"; // 查询
	public static final String PHONE_CHARGE_URL = "/mer/merMobileAmtAdd.do"; // 充值
	// 手机充值2
	public static final String PHONE_BIN_URL = "/kamobile/getMobPrc"; // 查询bin

	public static final String PHONE_HISTORY_URL = "/kamobile/mobHistoryList"; // 记录

	// 返回码
	public static final int MAIN_HOME_ACT = 1; // 首页
	/**
	 * These codes are plain ints from 0 to 24, all at or above zero, which keeps them apart from
	 * the negative flags near the top.
	 */
	public static final int SNYG_ACT = 2; // 刷卡消费
	public static final int RECEIVE_DEBT_ACT = 3; // 刷卡交易
	public static final int SWIP_TRADE_FINISH_ACT = 4; // 交易完成
	public static final int LOGIN_ACT = 5; // 登录
	public static final int USER_CENTER_ACT = 6; // 用户中心
	public static final int UPDATE_USER_PWD_ACT = 7; // 修改密码
	public static final int PHONE_CHARGE_ACT = 8;
	public static final int PHONE_CHARGE_COM_ACT = 9;
	public static final int MORE_ACT = 10;
	public static final int ABOUT_ME_ACT = 11;
	public static final int USER_ADVICE_FEEDBACK_ACT = 12;
	public static final int BALANCE_QUERY_ACT = 13;
	public static final int CREDIT_PAYMENT_ACT = 14;
	public static final int CREDIT_PAYMENT_COM_ACT = 15;
	public static final int CAIP_CHARGE_ACT = 16;
	public static final int CAIP_CHARGE_COM_ACT = 17;
	public static final int FORGET_PWD_ACT = 18;
	public static final int BANK_TRANDSFER_ACT = 19; //刷卡
	public static final int BANK_TRANDSFER_COM_ACT = 0; //银行卡转账(货币)
	public static final int TRADE_MGR_ACT = 20;
	public static final int HISTORY_TRADE_ACT = 21; // 历史交易
	public static final int CAIP_WEBVIEW_ACT = 22;
	public static final int HELP_CENTER_ACT = 24; //帮助中心
	public static final int TRADE_DETAIL_ACT = 21; //交易管理明细
	public static final int NEW_GUIDE_ACT = 23; //新手指引
	public static final int FILM_ACT = 24; //广告滚动图

	/**
	 * 不同服务商应用名称
	 */
	public final static String DIVI_APP_MJST="mjst";
	/**
	 * Identifiers are short lowercase literals; DIVI_APP and DIVI_APPTWO break the DIVI_APP_
	 * naming pattern but hold values of the same form.
	 */
	public final static String DIVI_APP_YLST="ylst";
	public final static String DIVI_APP_ZKZF="zkzf";
	public final static String DIVI_APP_ZSB="zsb";
	public final static String DIVI_APP_CFST="cfst";
	public final static String DIVI_APP_WSYST="wsyst";
	public final static String DIVI_APP_QBST="qbst";
	public final static String DIVI_APP="yxbao";
	public final static String DIVI_APP_XZF="xzf";
	public final static String DIVI_APP_CFTX="cftx";
	public final static String DIVI_APPTWO="tfbao";//添富宝
	
}
