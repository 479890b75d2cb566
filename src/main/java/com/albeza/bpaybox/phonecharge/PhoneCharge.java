/*
 * Drives the phone top-up form inside PhoneChargeAct. It fills a radio group with amounts from the
 * session's env data and keeps the chosen amount in strPrice. On submit it sends the number and
 * amount to the server, then opens PhoneChargeComAct with the order fields that come back. One
 * process-wide instance is reused, and each onCreate rebinds it to the current activity and views.
 * A number can also arrive through PhoneChargeHandler, which PhoneManage posts to.
 */
package com.albeza.bpaybox.phonecharge;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.AllInputJudge;
import com.albeza.bpaybox.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机充值：号码、面额，查询价格后进入提交充值界面
 */
public class PhoneCharge {

	/**
	 * Created lazily and never cleared, so view references stay until the next onCreate replaces
	 * them.
	 */
	private static PhoneCharge mPhoneCharge = null;
	private PhoneChargeAct mAct;
	private EditText mEdtxtPhoneNo;
	String strPrice; // 选中的充值面额

	public static PhoneCharge getInstance() {
		if (mPhoneCharge == null) {
			mPhoneCharge = new PhoneCharge();
		}
		return mPhoneCharge;
	}

	/** 1: 把选中的联系人号码填入输入框 */
	public Handler PhoneChargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mEdtxtPhoneNo.setText((String) msg.obj);
			}
		}
	};

	public void onCreate(PhoneChargeAct act) {
		mAct = act;
		// Reset so that an amount picked on an earlier visit cannot be submitted without a new
		// selection.
		strPrice = null;
		mEdtxtPhoneNo = (EditText) act.findViewById(R.id.phone_charge_edtxt_phoneno);
		final RadioGroup rgroupAmount = (RadioGroup) act.findViewById(R.id.phone_charge_rgroup_amount);
		// Each entry's amount string is both the label (with 元 appended) and the tag; with no list
		// in env the group stays empty and strPrice stays null.
		List<Map<String, String>> amounts = Session.getSession().getEnv().get("mobileChargeAmounts");
		if (amounts != null) {
			for (Map<String, String> item : amounts) {
				RadioButton rbtn = new RadioButton(act);
				rbtn.setText(item.get("amount") + "元");
				rbtn.setTag(item.get("amount"));
				rgroupAmount.addView(rbtn);
			}
		}
		rgroupAmount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the amount back from the checked button's tag, e.g. a tag of 50 is sent as
				// price 50.
				strPrice = (String) group.findViewById(checkedId).getTag();
			}
		});
		act.findViewById(R.id.phone_charge_btn_contacts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1; Android delivers the picked contact to mAct's result callback,
				// not to this class.
				mAct.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
			}
		});
		act.findViewById(R.id.phone_charge_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNo = mEdtxtPhoneNo.getText().toString().trim();
				// The request goes out only when this check returns true; whether an amount is
				// chosen is passed in as a boolean.
				if (AllInputJudge.getInstance().phoneChargeJudge(mAct, phoneNo, phoneNo, strPrice != null)) {
					reqHttp(phoneNo);
				}
			}
		});
	}

	/** 查询充值价格并生成订单 */
	private void reqHttp(String phoneNo) {
		// On succeed true, the reply fields are passed on as extras whose names end in K;
		// otherwise errMsg is shown. Transport or parsing errors are only printed.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobile", phoneNo);
		paramMap.put("price", strPrice);
		Http.send(Constants.PHONE_BIN_URL, paramMap, mAct, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					Intent intent = new Intent(mAct, PhoneChargeComAct.class);
					intent.putExtra("mobileK", ctx.getOut().get("mobile"));
					intent.putExtra("provinceK", ctx.getOut().get("province"));
					intent.putExtra("catNameK", ctx.getOut().get("catName"));
					intent.putExtra("amountK", ctx.getOut().get("amount"));
					intent.putExtra("priceK", ctx.getOut().get("price"));
					intent.putExtra("backUrlK", ctx.getOut().get("backUrl"));
					intent.putExtra("orderNoK", ctx.getOut().get("orderNo"));
					mAct.startActivity(intent);
				} else {
					MyToast.showNetToast(mAct, ctx.getOut().getHeader("errMsg"), false);
				}
			}

			@Override
			public void errHandle(Exception e) {
				e.printStackTrace();
			}
		});
	}
}
