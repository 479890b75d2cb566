/*
 * Runs the "collect payment" screen. Keypad buttons build an amount string in sb, which is
 * mirrored into a non-editable field, with the amount in Chinese capital form shown below it. The
 * Done key or the header button first passes a device-choice check. quickOrSwiper then uses the
 * user's payMethod to show a choice dialog or to go straight to checkStartSwiper. That method
 * validates the amount into tempMoney. For card payment it fetches an order id from the server
 * once per resume before startSwiper hands the amount and bill number to ReceiveDebtHttp; for
 * quick payment it opens QuickPaymentAct with the amount. The flags isPoint and isTwoNum track the
 * decimal point and must stay in step with sb.
 */
package com.albeza.bpaybox.receive.debt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.AmountToBig;
import com.albeza.bpaybox.utils.DateTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.StringIsLawful;

import java.util.HashMap;
import java.util.Map;

public class ReceiveDebtAct extends BaseAct implements View.OnClickListener {

	/* 显示日期文字 */
	private TextView mDataTx;
	/* 键入金额文字 */
	private EditText mInputNumEt;
	/* 显示大写金额文字 */
	private TextView mPriceTx;
	/* 0~9,00 */
	private Button mBtnZero, mBtnOne, mBtnTwo, mBtnThree, mBtnFour, mBtnFive,
			mBtnSix, mBtnSeven, mBtnEight, mBtnNine, mBtnZeroZero;
	/* 小数点 */
	private Button mBtnDot;
	/* 删除 */
	private Button mBtnDel;
	/* 清空 */
	private Button mBtnDelAll;
	/* 完成 */
	private Button mBtnDone;

	/**
	 * The typed amount itself; every key handler edits sb first and then copies it into
	 * mInputNumEt.
	 */
	private StringBuffer sb;

	private Intent mIntent;

	private Map<String, String> paramMap;

	// 用以判断是否已经有了小数点
	private boolean isPoint = false;
	// 判断小数位点后是否已经有两位数字
	private boolean isTwoNum = false;
	// 判断是否可以按"00"
	private boolean isZero = false;
	private int zeroCount = 0;
	/**
	 * Set by checkStartSwiper and read later by startSwiper, possibly after the asynchronous
	 * order-id reply.
	 */
	String tempMoney = null;   //要传递的金额

	String strPayMethod;

	/**
	 * 0 means no order id has been fetched yet; onResume resets it to 0.
	 */
	long orderIdKeyBefore = 0;   //订单号

	private BaseApplication mBApp;

	// 加载dialog的选择项
	private CharSequence[] items = { "刷卡支付", "快捷支付", "取消" };

	@Override
	public void onCreate(Bundle savedInstanthistate) {
		super.onCreate(savedInstanthistate);
		setContentView(R.layout.receive_debt_act);
		initHeadLeftAndRight(this, "收款", true);
		sb = new StringBuffer();
		sb.delete(0, sb.length());
		bindWidget();
		setWidget();
	}

	@Override
	public void bindWidget() {
		super.bindWidget();
		mBtnOne = (Button) findViewById(R.id.id_keypad_1);
		mBtnTwo = (Button) findViewById(R.id.id_keypad_2);
		mBtnThree = (Button) findViewById(R.id.id_keypad_3);
		mBtnFour = (Button) findViewById(R.id.id_keypad_4);
		mBtnFive = (Button) findViewById(R.id.id_keypad_5);
		mBtnSix = (Button) findViewById(R.id.id_keypad_6);
		mBtnSeven = (Button) findViewById(R.id.id_keypad_7);
		mBtnEight = (Button) findViewById(R.id.id_keypad_8);
		mBtnNine = (Button) findViewById(R.id.id_keypad_9);
		mBtnZero = (Button) findViewById(R.id.id_keypad_0);
		mBtnZeroZero = (Button) findViewById(R.id.id_keypad_00);
		mBtnDot = (Button) findViewById(R.id.id_keypad_point);
		mBtnDel = (Button) findViewById(R.id.id_keypad_del);
		mBtnDelAll = (Button) findViewById(R.id.id_keypad_del_all);
		mBtnDone = (Button) findViewById(R.id.id_keypad_done);
		mDataTx = (TextView) findViewById(R.id.date);
		mInputNumEt = (EditText) findViewById(R.id.input_number_edit);
		mPriceTx = (TextView) findViewById(R.id.price);
	}

	@Override
	public void setWidget() {
		super.setWidget();
		// Read once at setup; quickOrSwiper compares it against "11", "10" and "01".
		strPayMethod = Session.getSession().getUser().getString("payMethod"); // 支付方式

		// Not focusable, so only the on-screen keypad changes the text, which keeps the field
		// equal to sb.
		mInputNumEt.setFocusable(false);
		mHomeRight.setBackgroundResource(R.drawable.btn_nav_pos_selector);
		mHomeRight.setPadding(3, 3, 3, 3);
		mHomeRight.setTextColor(Color.WHITE);
		mHomeRight.setText("刷卡");

		setValues();
		mBtnOne.setOnClickListener(this);
		mBtnTwo.setOnClickListener(this);
		mBtnThree.setOnClickListener(this);
		mBtnFour.setOnClickListener(this);
		mBtnFive.setOnClickListener(this);
		mBtnSix.setOnClickListener(this);
		mBtnSeven.setOnClickListener(this);
		mBtnEight.setOnClickListener(this);
		mBtnNine.setOnClickListener(this);
		mBtnDot.setOnClickListener(this);
		mBtnZero.setOnClickListener(this);
		mBtnZeroZero.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
		mBtnDelAll.setOnClickListener(this);
		mBtnDel.setOnClickListener(this);
		mHomeRight.setOnClickListener(this);
	}

	private void setValues() {
		mDataTx.setText(new StringBuilder(String.valueOf(DateTools.getDateTime())).append("   ")
				.append(DateTools.getWeekday()).toString());
		mPriceTx.setText("金额：零元整");

	}

	/**
	 * Limits input to 10 characters, the length of "9999999.99". Once two decimals exist, a new
	 * digit replaces the last one: "12.34" plus "5" gives "12.35". Without a point, a leading "."
	 * is dropped at once. A leading zero is collapsed: "0" plus "0" stays "0", and "0" plus "5"
	 * becomes "5", while "0" plus "." keeps "0.".
	 */
	private void appendKey(String key) {
		String str = key;

		// 未达到最大位"9999999.99"时才追加输入
		if (sb.length() < 10) {
			// 如果要小数点后面输入两位及两位以上数字
			if (isPoint) {
				if (isTwoNum) {
					sb.deleteCharAt(sb.length() - 1);
					sb.append(str);
				} else {
					sb.append(str);
					String sPoint = "\\.";
					String[] content = sb.toString().split(sPoint);
					// Split on the literal point; once the part after it reaches two digits, later
					// digits overwrite instead of append. For example, "12." plus "00" gives
					// "12.00".
					if (content[1].length() == 2) {
						isTwoNum = true;
					}
				}

			} else {
				sb.append(str);
				if (sb.substring(0, 1).equals(".")) {
					sb.deleteCharAt(sb.length() - 1);
					mInputNumEt.setText(sb);
					mPriceTx.setText("金额：" + AmountToBig.getShowPrice(sb.toString()));
					return;
				} else {
					int length = sb.length();
					if (length == 2 && sb.substring(0, 1).equals("0")) {
						if (sb.substring(1, 2).equals("0")) {
							sb.deleteCharAt(sb.length() - 1);
						} else if (!sb.substring(1, 2).equals(".")) {
							sb.deleteCharAt(sb.length() - 2);
						}
					}
				}

				if (sb.toString().contains(".")) {
					isPoint = true;
				}
			}
		}

		// 十位数的时候，替换最后一位
		if (sb.length() == 10 && isTwoNum) {
			sb.deleteCharAt(sb.length() - 1);
			sb.append(str.charAt(0));
		}
		// 十位数的时候，替换最后一位
		if (sb.length() == 10) {
			sb.deleteCharAt(sb.length() - 1);
			sb.append(str.charAt(0));
		}
		mInputNumEt.setText(sb);

		int length = sb.length();
		// A trailing point is left out of the conversion, so "12." is shown as the capital form of
		// "12".
		if (sb.substring(length - 1).equals(".")) {
			mPriceTx.setText("金额："
					+ AmountToBig.getShowPrice(sb.substring(0, length - 1)));
		} else {
			mPriceTx.setText("金额：" + AmountToBig.getShowPrice(sb.toString()));
		}
	}

	private void createChoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置一个下拉的列表选择项
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 2 ("取消") matches no case, so picking it starts nothing.
				switch (which) {
				case 0:// 刷卡支付
					// "10" and "01" are the same codes quickOrSwiper passes for card-only and
					// quick-only users.
					checkStartSwiper("10");
					break;
				case 1:// 快捷支付
					checkStartSwiper("01");
					break;
				}
			}
		});
		builder.create();
		builder.show();
	}

	//验证当前交易金额是否有效
	private void checkStartSwiper(String paymethod) {
		// Needs a non-empty field and a non-zero capital amount; a trailing point is removed, so
		// "120." becomes tempMoney "120".
		mBApp = (BaseApplication)getApplication();
		if (!new StringIsLawful().isStrEmpty(mInputNumEt.getText().toString())
				&& !mPriceTx.getText().toString().equals("金额：零元整")) {
			String money = mInputNumEt.getText().toString();
			int length = money.length();
			if (money.substring(length - 1, length).equals(".")) {
				tempMoney = money.substring(0, length - 1);
			} else {
				tempMoney = money;
			}
			// Rejects 9999999 and above, for example "9999999.5", even though the keypad accepts
			// seven integer digits.
			if (Double.parseDouble(tempMoney) >= 9999999) {
				MyToast.showToast(this, "您输入的交易金额过大！");
			} else {
				if (paymethod.equals("10")) {
					// Only an audio-type device also requires isHaveDevice to be true; other
					// device types go on without that check.
					if(DeviceControl.getInstance().checkIfAudio(this)){//判断是否为audio设备
						if(mBApp.isHaveDevice() == true){
							// Only the first attempt after a resume fetches an order id; later
							// attempts reuse orderIdKeyBefore.
							if (orderIdKeyBefore == 0) {
								reqOrderId();   //获取订单号
							} else {
								startSwiper();  //调接口开始刷卡
							}
						}else{
							MyToast.showDevToast(this, "请插入设备", false);
						} 
					}else{
						if (orderIdKeyBefore == 0) {
							reqOrderId();   //获取订单号
						} else {
							startSwiper();  //调接口开始刷卡
						}
					}
					
				} else if (paymethod.equals("01")) {
					// Quick payment needs no order id; the amount is passed as the extra
					// "amountK".
					Intent mIntent = new Intent(this, QuickPaymentAct.class);
					mIntent.putExtra("amountK", tempMoney);
					startActivity(mIntent);
				}
			}
		} else {
			MyToast.showToast(this, "请输入正确的刷卡金额！");
		}
	}

	/**
	 * 判断是刷卡还是快捷：后台返回的是快捷还是刷卡，还是都有
	 */

	private void quickOrSwiper() {
		// "11" lets the user choose between both methods; any code other than "11", "10" or "01"
		// is refused with a toast.
		if (strPayMethod.equals("11")) {
			createChoiceDialog();
		} else if (strPayMethod.equals("10")) { // 后台返回用户可以使用刷卡功能
			checkStartSwiper(strPayMethod);
		} else if (strPayMethod.equals("01")) { // 后台设置用户只能使用快捷支付
			checkStartSwiper(strPayMethod);
		} else {
			MyToast.showToast(this, "你无权使用支付功能");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_home: // 点击头部按钮->验证当前选择设备类型并执行相应操作
			// Both this header button and the Done key run only after isChoiceDevice returns true.
			if(DeviceControl.getInstance().isChoiceDevice(this)){
				quickOrSwiper();
			}
			break;
		case R.id.id_keypad_1:
			appendKey("1");
			break;
		case R.id.id_keypad_4:
			appendKey("4");
			break;
		case R.id.id_keypad_7:
			appendKey("7");
			break;
		case R.id.id_keypad_0:
			appendKey("0");
			break;
		case R.id.id_keypad_2:
			appendKey("2");
			break;
		case R.id.id_keypad_5:
			appendKey("5");
			break;
		case R.id.id_keypad_8:
			appendKey("8");
			break;
		case R.id.id_keypad_9:
			appendKey("9");
			break;
		case R.id.id_keypad_3:
			appendKey("3");
			break;
		case R.id.id_keypad_6:
			appendKey("6");
			break;
		case R.id.id_keypad_del:// 删除
			if (sb.length() != 0) {
				mInputNumEt.setText(sb.deleteCharAt(sb.length() - 1));
				if (sb.toString().contains(".")) {
					// Any deletion while a point remains clears isTwoNum, so "12.34" becomes
					// "12.3" and the next digit is appended again.
					isTwoNum = false;
					if (sb.toString().equals(".")) {
						mPriceTx.setText("金额：零元整");
						break;
					}
					String sPoint = "\\.";
					String[] content = sb.toString().split(sPoint);
					// For "12." split returns only ["12"] because trailing empty strings are
					// dropped, so the integer part is converted.
					if (content.length == 1) {
						mPriceTx.setText("金额："
								+ AmountToBig.getShowPrice(content[0]
										.toString()));
					} else {
						mPriceTx.setText("金额："
								+ AmountToBig.getShowPrice(sb.toString()));
					}

				} else {
					// The point was deleted, so a new point may be typed.
					isPoint = false;
					mPriceTx.setText("金额："
							+ AmountToBig.getShowPrice(sb.toString()));
				}
				if (mInputNumEt.getText().toString() == null) {
					sb.delete(0, sb.length());
					sb = new StringBuffer();
				}
			} else {
				// On an empty buffer only the flags are reset.
				isPoint = false;
				isTwoNum = false;
			}
			break;
		case R.id.id_keypad_done:
			if(DeviceControl.getInstance().isChoiceDevice(this)){
				quickOrSwiper();
			}
			break;
		case R.id.id_keypad_point:
			if (!sb.toString().contains(".")) {
				appendKey(".");
			}
			break;
		case R.id.id_keypad_00:
			int sbLength = sb.toString().length();
			// "00" is ignored on an empty buffer or a lone "0", to avoid leading zeros.
			if (sbLength == 0 || (sbLength == 1 && sb.toString().contains("0"))) {

			} else if (!sb.toString().contains(".")) {
				appendKey("00");
			} else {
				// 已有小数点时，只有紧跟小数点才可按"00"
				if (sb.toString()
						.substring(sbLength - 1, sbLength).equals(".")) {
					appendKey("00");
				}
			}
			break;
		case R.id.id_keypad_del_all: // 清空
			// Clearing empties sb and resets both flags, so the next key starts a fresh amount.
			if (mInputNumEt.getText().toString() != null) {
				mInputNumEt.setText(null);
				mPriceTx.setText("金额：零元整");
				sb.delete(0, sb.length());
				isPoint = false;
				isTwoNum = false;
			}
			break;
		}
	}

	/**
	 * 获取订单号
	 *
	 */
	private void reqOrderId()
	{
		// Sends the user's posMobile as userName. On a "true" succeed header with a non-empty
		// orderId, it stores the id and goes on to startSwiper; on "false" it shows the server's
		// errMsg.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", Session.getSession().getUser().getString("posMobile"));

		Http.send("/mer/billNo.do",
				params,
				this,
				true,
				new Action()
				{
					@SuppressWarnings("unchecked")
					public void execute(final AreaContext ctx)
					{
						if("true".equals(ctx.getOut().getHeader("succeed"))) {//获得订单id
							if(!TextUtils.isEmpty(ctx.getOut().get("orderId"))) {

								try {
									// If orderId is not numeric, the assignment is skipped and the
									// value stays 0, so the next attempt requests an id again.
									orderIdKeyBefore = Long.parseLong(ctx.getOut().get("orderId"));
									MyLogger.aLog().i("获取到的orderIdKey=" + orderIdKeyBefore);
									startSwiper();  //刷卡
								} catch (Exception e) {
									MyLogger.aLog().i("计算orderIdKey异常");
									MyToast.showNetToast(ReceiveDebtAct.this, "获取订单号异常", false);
								}
							}
						}

						if ("false".equals(ctx.getOut().getHeader("succeed")))
						{
							String errMessage = ctx.getOut().getHeader("errMsg");
							MyToast.showNetToast(ReceiveDebtAct.this, errMessage, false);
						}
					}

					// Local errors are only printed to the stack trace, with no message shown to
					// the user.
					public void errHandle(Exception e) {
						try {
							throw e;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	
	//刷卡
	private void startSwiper() {
		// A new map is built on every swipe, with the fixed trade id "merGather" and the bill
		// number as the decimal text of the long.
		paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "merGather");
		paramMap.put("amount",tempMoney); //交易金额
		paramMap.put("billNo", orderIdKeyBefore + "");   //订单号
		ReceiveDebtHttp.getInstance().swippiingCard(mContext,tempMoney, tempMoney,paramMap);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forces a fresh order id after the screen returns from another screen, for example the
		// swipe flow.
		orderIdKeyBefore = 0;
	}

}
