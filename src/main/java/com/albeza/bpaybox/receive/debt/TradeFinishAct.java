/*
 * Shows the result of a finished card transaction and, for consumption or consumption-reversal
 * trades, prints a sales slip. onCreate binds the views, fills them from the Session's act map,
 * and then builds the slip. The slip goes to the printer only when the stored device name contains
 * NEWLAND_ME31_DEVICE. The back key is swallowed, so the Confirm button, which returns to
 * MainHomeAct, is the only way out of the screen.
 */
package com.albeza.bpaybox.receive.debt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.device.util.StringChange;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.MoneyTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

public class TradeFinishAct extends BaseAct implements IActionListener {
	private TextView txtShangHuName, txtTradeType, txtQueryId, txtTradeTime,txtTradeMoney;
	private Button mSure;
	private Intent mIntent;
	private LinearLayout mLlayoutExplain;//交易流程说明
	/**
	 * Set by setInitView and read by printXiaoPiao, so setInitView must run first, as onCreate
	 * does; with the empty default no slip is printed.
	 */
	String strTransType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swip_trade_finish_act);
		initView();
		// Must come after initView, because it writes into the views that initView looks up.
		setInitView();
		printXiaoPiao();
	}

	private void initView() {
		txtShangHuName = (TextView) findViewById(R.id.swip_commercial_tenant_address);//商户名称
		txtTradeType = (TextView) findViewById(R.id.swip_trade_type);//交易类型
		txtQueryId = (TextView) findViewById(R.id.swip_trade_query_num);//交易查询号
		txtTradeTime = (TextView) findViewById(R.id.swip_trade_date);//交易时间
		txtTradeMoney = (TextView) findViewById(R.id.swip_price_num);//交易金额
		mLlayoutExplain = (LinearLayout) findViewById(R.id.swip_finish_explain);//交易流程说明
	}

	private void setInitView() {
		strTransType = Session.getSession().getAct().getString("transType");
		String strAmount = Session.getSession().getAct().getString("amount");//交易金额
		mLlayoutExplain.setVisibility(View.GONE);
		txtShangHuName.setText(Session.getSession().getUser().getString("posName"));//商户名称
		txtTradeType.setText("交易类型" + ":" + strTransType);//交易类型
		// For lottery trades the query number goes on its own line after the label; every other
		// type keeps it on the label's line.
		if (strTransType.equals("手机彩票")) {
			txtQueryId.setText("交易查询号:\n" + Session.getSession().getAct().getString("orderId"));//交易查询号
		} else {
			txtQueryId.setText("交易查询号" + ":" + Session.getSession().getAct().getString("orderId"));//交易查询号
		}
		txtTradeTime.setText("交易时间"+":"+Session.getSession().getAct().getString("transTime"));//交易时间
		// The amount passes through MoneyTools.changeY2F and then changeF2Y before display, so the
		// shown text is the output of that round trip rather than the raw session string.
		txtTradeMoney.setText(MoneyTools.changeF2Y(MoneyTools.changeY2F(strAmount)));//交易金额
		
		//确认
		mSure = (Button) findViewById(R.id.swip_finish_sure);
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入到首页
				Intent mIntent = new Intent(TradeFinishAct.this,MainHomeAct.class);
				// CLEAR_TOP drops the activities above an existing MainHomeAct instance, so
				// pressing back from home does not land on this finished trade again.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 打印刷卡小票
	 */
	public void printXiaoPiao() {
		// Any other type, including the empty default, returns before anything is built or logged.
		if (!strTransType.equals("消费")&&!strTransType.equals("消费撤销")) {
			return;
		}
		MyLogger.aLog().i("printXiaoPiao be used");
		String[] strPrintInfoArray = new String[15];
		strPrintInfoArray[0] = "11            POS签购单";
		strPrintInfoArray[1] = "12            POS签购单";
		strPrintInfoArray[2] = "00================================";
		strPrintInfoArray[3] = "00商户名称:"+Session.getSession().getAct().getString("partnerName");
		
		//商户编号
		String posMid = Session.getSession().getAct().getString("posMid");
		int posMidLength = posMid.length();
		strPrintInfoArray[4] = "00商户编号:" ;
		String posMidTemp = "";
		// Left-pads the value so that label plus value fill the slip line, right-aligned: a
		// 15-character posMid gets 23 - 15 = 8 spaces. A value of 23 or more characters gets no
		// padding, and the line overflows.
		for (int i = 0; i < 23 - posMidLength; i++) {
			posMidTemp += " ";
		}
		strPrintInfoArray[4] += posMidTemp + posMid;
		
		//终端编号
		String terminalNo = Session.getSession().getAct().getString("terminalNo");
		int terminalNoLength = terminalNo.length();
		strPrintInfoArray[5] = "00终端编号:";
		String terminalNoTemp = "";
		for (int i = 0; i < 23 - terminalNoLength; i++) {
			terminalNoTemp += " ";
		}
		strPrintInfoArray[5] += terminalNoTemp + terminalNo;
		
		//卡号
		String cardNo = StringChange.hideCardNumWithStar(Session.getSession().getAct().getString("cardNo"));
		int cardNoLength = cardNo.length();
		strPrintInfoArray[6] = "00卡号:";
		String cardNoTemp = "";
		// The card field has 27 columns because the 卡号: label is two characters shorter than the
		// four-character labels.
		for (int i = 0; i < 27 - cardNoLength; i++) {
			cardNoTemp += " ";
		}
		strPrintInfoArray[6] += cardNoTemp + cardNo;
		
		//交易类型
		String transtype = Session.getSession().getAct().getString("transType");
		// Each character of the type counts as two columns, the double width of Chinese text: 消费
		// has length 2, so it takes 4 columns and gets 23 - 4 = 19 spaces.
		int typeLength = transtype.length()*2;
		strPrintInfoArray[7] = "00交易类型:";
		String transtypeTemp = "";
		for (int i = 0; i < 23 - typeLength; i++) {
			transtypeTemp += " ";
		}
		strPrintInfoArray[7] += transtypeTemp + transtype;
		
		//凭证号
		String bjournal = Session.getSession().getAct().getString("bjournal");
		int bjournalLength = bjournal.length();
		strPrintInfoArray[8] = "00凭证号:";
		String bjournalTemp = "";
		// The three-character 凭证号 label leaves 25 columns for the value, the same width as the
		// order number below.
		for (int i = 0; i < 25 - bjournalLength; i++) {
			bjournalTemp += " ";
		}
		strPrintInfoArray[8] += bjournalTemp + bjournal;
		
		//订单号
		String orderId = Session.getSession().getAct().getString("orderId");
		int orderIdLength = orderId.length();
		strPrintInfoArray[9] = "00订单号:";
		String orderIdTemp = "";
		for (int i = 0; i < 25 - orderIdLength; i++) {
			orderIdTemp += " ";
		}
		strPrintInfoArray[9] += orderIdTemp + orderId;
		
		//交易时间
		String transTime = Session.getSession().getAct().getString("transTime");
		int transTimeLength = transTime.length();
		strPrintInfoArray[10] = "00交易时间:";
		String transTimeTemp = "";
		for (int i = 0; i < 23 - transTimeLength; i++) {
			transTimeTemp += " ";
		}
		strPrintInfoArray[10] += transTimeTemp + transTime;
		
		
		//交易金额
		String amount = Session.getSession().getAct().getString("amount");
		int amountLength = amount.length();
		strPrintInfoArray[11] = "00交易金额:";
		String amountTemp = "";
		// The budget is 19 rather than 23 because "RMB " adds four more characters: an amount of
		// "12.00" gets 14 spaces, and the line still ends in column 23.
		for (int i = 0; i < 19 - amountLength; i++) {
			amountTemp += " ";
		}
		strPrintInfoArray[11] += amountTemp + "RMB " + amount;
		
		//备注
		strPrintInfoArray[12] = "00备注:";
		// The last two entries carry their own newlines, so signature space and tear-off lines
		// print inside one entry.
		strPrintInfoArray[13] = "21持卡人签名\n\n\n\n商户存根\n-----------由此线撕开-----------";
		strPrintInfoArray[14] = "22持卡人存根\n\n-----------由此线撕开-----------\n\n\n\n";
		//商户编号+终端编号+卡号+交易类型+凭证号+订单号+交易时间+交易金额
		MyLogger
				.aLog()
				.i(strPrintInfoArray[0] + "\n" 
						+ strPrintInfoArray[1] + "\n"
						+ strPrintInfoArray[2] + "\n"
						+ strPrintInfoArray[3] + "\n"
						+ strPrintInfoArray[4] + "\n"
						+ strPrintInfoArray[5] + "\n"
						+ strPrintInfoArray[6] + "\n"
						+ strPrintInfoArray[7] + "\n"
						+ strPrintInfoArray[8] + "\n"
						+ strPrintInfoArray[9] + "\n"
						+ strPrintInfoArray[10] + "\n"
						+ strPrintInfoArray[11] + "\n"
						+ strPrintInfoArray[12] + "\n"
						+ strPrintInfoArray[13] + "\n"
						+ strPrintInfoArray[14]);
		
		// The printer branch runs only if the stored device name holds the Newland ME31 marker;
		// otherwise the slip is only logged.
		String deviceFlag = SharedPreStorageMgr.getIntance().getStringValue("device_file",this, "device_name");
		if(deviceFlag.contains("NEWLAND_ME31_DEVICE")){
			// The device control is initialised with this activity before the print command is
			// sent, because operaterDevice runs on that setup.
			DeviceControl.getInstance().initDevControl("NEWLAND_DEVICE",getResources().getString(R.string.device_print_xiaopiao), TradeFinishAct.this, null);
			// 4: 打印小票
			NewlandDevice.getInstance().operaterDevice(4, null, strPrintInfoArray, null, 0, 1, TradeFinishAct.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击了物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean homeFlag;
		// Returning true for BACK consumes the key, so the activity cannot be left that way; other
		// keys keep default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			homeFlag = true;
		} else {
			homeFlag = super.onKeyDown(keyCode, event);
		}
		return homeFlag;
	}

	@Override
	public void callback(int nActionTag, Object ret) {
	}

	@Override
	public void callBack(Object object) {
	}

}
