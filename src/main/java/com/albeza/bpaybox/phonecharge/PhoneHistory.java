/*
 * Lists the phone top-up records of one chosen day inside PhoneChargeAct. A single instance keeps
 * the chosen year, month and day across visits. onCreate binds the views and runs a query, and a
 * new date arrives through mDateSetListener, which stores it and queries again. Each query shows
 * the date, sends it to the server and rebuilds the two-line list from the returned items.
 */
package com.albeza.bpaybox.phonecharge;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 充值记录：按日期查询手机充值记录
 */
public class PhoneHistory {

	private static PhoneHistory mPhoneHistory = null;
	private PhoneChargeAct mAct;
	private TextView mTxtDate;
	private ListView mListView;
	private View mTxtEmpty;
	/**
	 * mMonth is zero-based, like Calendar and DatePicker; it is shifted by one only when
	 * formatted.
	 */
	public int mYear, mMonth, mDay;

	/** PhoneChargeAct 的日期对话框选定日期后重新查询 */
	public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			reqHttp();
		}
	};

	public static PhoneHistory getInstance() {
		if (mPhoneHistory == null) {
			mPhoneHistory = new PhoneHistory();
			// Only the first call seeds today's date; later calls keep the last chosen day for as
			// long as the process lives.
			Calendar c = Calendar.getInstance();
			mPhoneHistory.mYear = c.get(Calendar.YEAR);
			mPhoneHistory.mMonth = c.get(Calendar.MONTH);
			mPhoneHistory.mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		return mPhoneHistory;
	}

	public void onCreate(PhoneChargeAct act) {
		mAct = act;
		mTxtDate = (TextView) act.findViewById(R.id.phone_history_txt_date);
		mListView = (ListView) act.findViewById(R.id.phone_history_listview);
		mTxtEmpty = act.findViewById(R.id.phone_history_txt_empty);
		mTxtDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date picker is opened by the activity; this click only signals it with
				// message 0.
				mAct.dateandtimeHandler.sendEmptyMessage(0);
			}
		});
		reqHttp();
	}

	private void reqHttp() {
		// Display and request use the same date: month index 0 and day 5 appear as -01-05 on
		// screen and end in 0105 in the request.
		mTxtDate.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", mYear, mMonth + 1, mDay));
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("date", String.format(Locale.CHINA, "%04d%02d%02d", mYear, mMonth + 1, mDay));
		Http.send(Constants.PHONE_HISTORY_URL, paramMap, mAct, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					for (Map<String, String> item : ctx.getOut().getItems()) {
						Map<String, String> map = new HashMap<String, String>();
						// Each row joins mobile, price and amount on the first line and time and
						// status on the second, matching text1 and text2 of the stock two-line
						// layout.
						map.put("line1", item.get("mobile") + "   充值" + item.get("price") + "元   支付" + item.get("amount") + "元");
						map.put("line2", item.get("transTime") + "   " + item.get("status"));
						data.add(map);
					}
					mListView.setAdapter(new SimpleAdapter(mAct, data, android.R.layout.simple_list_item_2,
							new String[] { "line1", "line2" }, new int[] { android.R.id.text1, android.R.id.text2 }));
					// Each success installs a fresh adapter, and the empty hint shows only when no
					// items came back; on failure the previous list stays.
					mTxtEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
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
