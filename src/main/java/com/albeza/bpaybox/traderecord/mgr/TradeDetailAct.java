/*
 * Shows one trade record taken from the shared session, lets a user who knows the session password
 * cancel it, and can reprint its receipt. onCreate runs three steps in order: bindWidget finds the
 * views and decides which buttons to show, setText copies session values into the views and caches
 * the password, amount and status, and setListener wires the two buttons. Cancelling goes through
 * the password dialog, the device checks and checkPwd, then startSwiper, which hands a
 * merOrderCancel request to ReceiveDebtHttp. Reprinting builds fifteen receipt lines from the same
 * session values and passes them to the device layer.
 */
package com.albeza.bpaybox.traderecord.mgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.device.util.StringChange;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.ReceiveDebtHttp;
import com.albeza.bpaybox.receive.debt.SwipTradeFinishAct;
import com.albeza.bpaybox.utils.MoneyTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.HashMap;
import java.util.Map;

public class TradeDetailAct extends BaseAct implements IActionListener {

	private static String TAG = TradeDetailAct.class.getSimpleName();
	private TextView txtShangHuName;
	private TextView txtShangHuId;
	private TextView txtDeviceId;
	private TextView txtOrderId;
	private TextView txtCardNub;
	private TextView txtTradeType;
	private TextView txtOrderState;
	private TextView txtTradeQueryId;
	private TextView txtTradeTime;
	private TextView txtShouQuanId;
	private TextView txtTradeMoney;
	private LinearLayout llayoutTradeDeviceId;
	private LinearLayout llayoutTradeQueryId;
	private Button btnTradeCancel;
	private Button btnTradePrintOrderAgain;
	private Map<String, String> paramMap;
	/**
	 * Password that checkPwd compares against. setText fills it from the session user's codeWord,
	 * so it is null until setText has run.
	 */
	String cordword;
	/**
	 * Session amount string. It is sent unchanged as the cancel amount and is reformatted only for
	 * display.
	 */
	private String money;
	private String payStatus;
	/**
	 * Assigned when the password dialog is confirmed, and read there to see whether an audio
	 * device is attached.
	 */
	private BaseApplication mBApp;

	/**
	 * setListener uses the buttons that bindWidget finds, and the button handlers read fields that
	 * setText fills, so these three calls must keep this order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_mgr_order_act);
		onViewToBackAndHome(this, R.string.trade_tradeshouju_title, true);
		bindWidget();
		setText();
		setListener();
	}

	@Override
	public void bindWidget() {
		txtShangHuName = (TextView) findViewById(R.id.trade_mgr_order_txt_shanghuname);
		txtShangHuId = (TextView) findViewById(R.id.trade_mgr_order_txt_shanghu_order_id);
		txtDeviceId = (TextView) findViewById(R.id.trade_mgr_order_txt_device_id);
		txtOrderId = (TextView) findViewById(R.id.trade_mgr_order_txt_order_id);
		txtCardNub = (TextView) findViewById(R.id.trade_mgr_order_txt_cardnum);
		txtTradeType = (TextView) findViewById(R.id.trade_mgr_order_txt_xiaofei_type);
		txtOrderState = (TextView) findViewById(R.id.trade_mgr_order_txt_order_state);
		txtTradeQueryId = (TextView) findViewById(R.id.trade_mgr_order_txt_tradequery_id);
		txtTradeTime = (TextView) findViewById(R.id.trade_mgr_order_txt_trade_time);
		txtShouQuanId = (TextView) findViewById(R.id.trade_mgr_order_txt_shouquan_id);
		txtTradeMoney = (TextView) findViewById(R.id.trade_mgr_order_txt_trade_money);
		btnTradeCancel = (Button) findViewById(R.id.trade_mgr_order_btn_trade_chexiao);
		btnTradePrintOrderAgain = (Button) findViewById(R.id.trade_mgr_order_btn_print_order_again);

		// Only the exact string "true" shows the cancel button. Any other value leaves the
		// visibility set by the layout.
		if(Session.getSession().getAct().getString("allowCancel").equals("true")){
			btnTradeCancel.setVisibility(View.VISIBLE);
		}
		// Reprint is offered only when the status text contains the success or cancelled wording
		// and the saved device name contains the ME31 marker.
		if((Session.getSession().getAct().getString("payStatus").contains("成功")||Session.getSession().getAct().getString("payStatus").contains("撤销"))&&SharedPreStorageMgr.getIntance().getStringValue("device_file", TradeDetailAct.this, "device_name").contains("NEWLAND_ME31_DEVICE")){
			btnTradePrintOrderAgain.setVisibility(View.VISIBLE);
			}
	}

	private void setListener() {
		btnTradeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPassDialog();
			}
		});
		btnTradePrintOrderAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				printXiaoPiao();
			}
		});
	}

	public void swippiingCard(Context ctx, String money, String md5) {

	};

	@SuppressWarnings("deprecation")
	private void setText() {
		// These values are cached for the cancel path: checkPwd reads the password, and
		// startSwiper reads the amount.
		cordword = Session.getSession().getUser().getString("codeWord");
		money = Session.getSession().getAct().getString("amount");
		payStatus = Session.getSession().getAct().getString("payStatus");
		txtShangHuName.setText(Session.getSession().getAct().getString("partnerName"));
		txtShangHuId.setText(Session.getSession().getAct().getString("userId"));
		// Copies userId into posMid because printXiaoPiao reads posMid, so the receipt prints the
		// same merchant number shown here.
		Session.getSession().getAct().add("posMid", Session.getSession().getAct().getString("userId"));
		txtDeviceId.setText(Session.getSession().getAct().getString("terminalNo"));
		txtOrderId.setText(Session.getSession().getAct().getString("orderId"));
		// The card number is masked by StringChange before it is displayed.
		txtCardNub.setText(StringChange.hideCardNumWithStar(Session.getSession().getAct().getString("cardNo")));
		// The type label is fixed text and is not taken from the session's transType.
		txtTradeType.setText("消费");
		txtOrderState.setText(Session.getSession().getAct().getString("payStatus"));

		txtTradeQueryId.setText(Session.getSession().getAct().getString("orderId"));
		txtTradeTime.setText(Session.getSession().getAct().getString("transTime"));
		txtShouQuanId.setText(Session.getSession().getAct().getString("product_no"));
		// The amount goes from yuan to fen and back through MoneyTools, so the view shows
		// MoneyTools' formatting rather than the raw session string.
		txtTradeMoney.setText(MoneyTools.changeF2Y(MoneyTools.changeY2F(money)));
	}

	/**
	 * For psw dialog
	 */
	private void createPassDialog() {

		// final so that the positive-button listener can read the typed password when the user
		// presses confirm.
		final EditText edtxt = new EditText(this);

		new AlertDialog.Builder(this).setTitle("请输入主管密码").setIcon(android.R.drawable.ic_dialog_info).setView(edtxt).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				mBApp = (BaseApplication) getApplication();
				// If DeviceControl reports no chosen device, confirm does nothing and the password
				// is not checked. An audio device also needs the application's attached-device
				// flag, while any other device goes straight to the password check.
				if (DeviceControl.getInstance().isChoiceDevice(TradeDetailAct.this)) {
					if (DeviceControl.getInstance().checkIfAudio(TradeDetailAct.this)) {
						if (mBApp.isHaveDevice()) {
							checkPwd(edtxt);
						} else {
							MyToast.showDevToast(mContext,"请插入设备", false);
						}
					} else {
						
						checkPwd(edtxt);
					}
				}

			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Empty listener. AlertDialog dismisses itself when a button is pressed.
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void checkPwd(EditText edtxt) {
		// The typed text must match the cached codeWord exactly. A mismatch only shows a toast, so
		// the user has to reopen the dialog to try again.
		if (cordword.equals(edtxt.getText().toString())) {
			startSwiper();
		} else {
			Toast.makeText(TradeDetailAct.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Local variant of the device check: it returns true once any device name is saved, and
	 * otherwise shows a settings hint and returns false. The dialog calls DeviceControl's version
	 * instead.
	 */
	private boolean isChoiceDevice() {
		boolean device;
		if (TextUtils.isEmpty(SharedPreStorageMgr.getIntance().getStringValue("device_file", TradeDetailAct.this, "device_name"))) {
			MyToast.showToast(TradeDetailAct.this, "请在设置中选择刷卡设备");
			device = false;
		} else {
			device = true;
		}
		return device;
	}

	// 检查设备是否为音频设备如果是返回true

	private boolean checkIfAudio() {
		// Only an exact match with one of the three audio device names returns true, so a name
		// that merely contains one of them returns false.
		boolean b = false;
		final String deviceFlag = SharedPreStorageMgr.getIntance().getStringValue("device_file", TradeDetailAct.this, "device_name");
		if (deviceFlag.equals("NEWLAND_DEVICE_AUDIO") || deviceFlag.equals("LANDI_DEVICE_AUDIO") || deviceFlag.equals("ITRON_DEVICE_AUDIO")) {

			b = true;
		} else {
			b = false;
		}

		return b;
	}

	private void startSwiper() {
		
		// The cancel request carries the original amount and order id, so the server can match the
		// transaction it reverses. The same money string is passed as both amount arguments of
		// swippiingCard.
		paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "merOrderCancel");
		paramMap.put("amount", money);
		paramMap.put("remark", "消费撤销");
		paramMap.put("orderId", Session.getSession().getAct().getString("orderId"));

		ReceiveDebtHttp.getInstance().swippiingCard(TradeDetailAct.this, money, money, paramMap);
		// The cancel endpoint and the SwipTradeFinishAct result screen are set on the same
		// ReceiveDebtHttp singleton, right after the swipe call.
		ReceiveDebtHttp.getInstance().setHttpUrl("/mer/merOrderCancel.do", SwipTradeFinishAct.class);
	}
	

	
	@Override
	public void callBack(Object obj) {

	}

	@Override
	public void callback(int msgWhat,Object obj) {
			
		}
// 新大陆小票
public void printXiaoPiao() {
	MyLogger.aLog().i("printXiaoPiao be used");
	String[] printLines = new String[15];
	printLines[0] = "11            POS签购单";
	printLines[1] = "12            POS签购单";
	printLines[2] = "00================================";
	printLines[3] = "00商户名称:" + Session.getSession().getAct().getString("partnerName");
	String posMid = Session.getSession().getAct().getString("posMid");
	int posMidLength = posMid.length();
	String posMidTemp = "";
	// Right-aligns the value by adding spaces up to a fixed width. For example, a 15-character
	// merchant number gets 23 - 15 = 8 spaces. A value that is as long as the width or longer gets
	// no padding and is not cut.
	for (int i = 0; i < 23 - posMidLength; i++) {
		posMidTemp += " ";
	}
	printLines[4] = "00商户编号:" + posMidTemp + posMid;

	String terminalNo = Session.getSession().getAct().getString("terminalNo");
	int terminalNoLength = terminalNo.length();
	String terminalNoTemp = "";
	for (int i = 0; i < 23 - terminalNoLength; i++) {
		terminalNoTemp += " ";
	}
	printLines[5] = "00终端编号:" + terminalNoTemp + terminalNo;

	// The card number is masked before its length is measured, so the padding fits the masked
	// text. The width is 27 because this label is shorter.
	String cardNo = StringChange.hideCardNumWithStar(Session.getSession().getAct().getString("cardNo"));
	int cardNoLength = cardNo.length();
	String cardNoTemp = "";
	for (int i = 0; i < 27 - cardNoLength; i++) {
		cardNoTemp += " ";
	}
	printLines[6] = "00卡号:" + cardNoTemp + cardNo;
	String transtype = "消费";
	int typeLength = transtype.length();
	// The length is doubled so each of the two label characters counts as two positions, giving 23
	// - 4 = 19 spaces.
	typeLength *= 2;
	String transtypeTemp = "";
	for (int i = 0; i < 23 - typeLength; i++) {
		transtypeTemp += " ";
	}
	printLines[7] = "00交易类型:" + transtypeTemp + transtype;
	// bjournal is the voucher number that the order-detail query stored in the session.
	String bjournal = Session.getSession().getAct().getString("bjournal");
	int bjournalLength = bjournal.length();
	String bjournalTemp = "";
	for (int i = 0; i < 25 - bjournalLength; i++) {
		bjournalTemp += " ";
	}
	printLines[8] = "00凭证号:" + bjournalTemp + bjournal;
	String orderId = Session.getSession().getAct().getString("orderId");
	int orderIdLength = orderId.length();
	String orderIdTemp = "";
	for (int i = 0; i < 25 - orderIdLength; i++) {
		orderIdTemp += " ";
	}
	printLines[9] = "00订单号:" + orderIdTemp + orderId;
	String transTime = Session.getSession().getAct().getString("transTime");
	int transTimeLength = transTime.length();
	String transTimeTemp = "";
	for (int i = 0; i < 23 - transTimeLength; i++) {
		transTimeTemp += " ";
	}
	printLines[10] = "00交易时间:" + transTimeTemp + transTime;
	String amount = Session.getSession().getAct().getString("amount");
	int amountLength = amount.length();
	String amountTemp = "";
	// The narrower width of 19 leaves room for the "RMB " text placed between the padding and the
	// amount. The amount is printed as the raw session string.
	for (int i = 0; i < 19 - amountLength; i++) {
		amountTemp += " ";
	}

	printLines[11] = "00交易金额:" + amountTemp + "" + "RMB " + amount;
	printLines[12] = "00备注:";
	// The closing two lines hold the signature area, the stub titles and the tear-off rules. Their
	// text contains embedded line breaks that add blank space.
	printLines[13] = "21持卡人签名\n\n\n\n"
			+ "商户存根\n-----------由此线撕开-----------";
	printLines[14] = "22持卡人存根\n\n-----------由此线撕开-----------"
			+ "\n\n\n\n";

		// Logs the whole receipt as one block before it is sent to the device.
		MyLogger.aLog().i(printLines[0] + "\n" + printLines[1] + "\n" +
				printLines[2] + "\n" + printLines[3] + "\n" 
				+ printLines[4] + "\n" + printLines[5] + "\n" 
				+ printLines[6]+ "\n" + printLines[7] + "\n" 
				+ printLines[8] + "\n" + printLines[9] + "\n" 
				+ printLines[10] + "\n" + printLines[11] + "\n" 
				+ printLines[12] + "\n" + printLines[13] + "\n" 
				+ printLines[14]);
			
			SharedPreStorageMgr.getIntance().getStringValue("device_file", this, "device_name");
			String printHint=this.getResources().getString(R.string.device_print_xiaopiao);
			// Printing always initialises the NEWLAND_DEVICE control with the printing hint resource,
			// then hands the 15 lines to NewlandDevice.
			DeviceControl.getInstance().initDevControl("NEWLAND_DEVICE", printHint,this,null);
			NewlandDevice.getInstance().operaterDevice(4, null, printLines,null, 0, 1, this);
}	
}
