/*
 * Transaction list screen. The user picks a date range and a status, and each query puts these
 * values and a page number into the session's act map. It then asks TradeMgrHttp to run the query
 * with this activity as the IAction callback. callBackAction reads the results back from the act
 * map, replacing the list on page 1 and appending on later pages. A row click requests that
 * order's detail, and a successful detail reply opens TradeDetailAct.
 */
package com.albeza.bpaybox.traderecord.mgr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 交易管理：按日期和状态查询交易记录，分页，点击查看详情
 */
public class TradeMgrAct extends BaseAct implements IAction, View.OnClickListener {

	private static final String[] STATUS_NAMES = { "全部", "交易成功", "未支付" };
	/**
	 * Parallel to STATUS_NAMES: the spinner position picks the code, and "all" sends an empty
	 * code.
	 */
	private static final String[] STATUS_CODES = { "", "1", "0" };
	/**
	 * The same yyyyMMdd pattern serves both the date labels and the query parameters.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	private Calendar mStart = Calendar.getInstance();
	private Calendar mEnd = Calendar.getInstance();
	private TextView mTxtStart;
	private TextView mTxtEnd;
	private Spinner mSpinnerStatus;
	private TextView mTxtTotal;
	private TextView mTxtEmpty;
	private Button mBtnNext;
	/**
	 * The adapter is bound to this list object, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;
	/**
	 * Page of the latest request; it is set before the reply arrives and read by callBackAction.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_mgr_act);
		onViewStrToBackAndHome(this, "交易管理", false);
		// Start moves back six days, so the default range covers seven days ending today.
		mStart.add(Calendar.DAY_OF_MONTH, -6);
		mTxtStart = (TextView) findViewById(R.id.trade_mgr_txt_start_date);
		mTxtEnd = (TextView) findViewById(R.id.trade_mgr_txt_end_date);
		mSpinnerStatus = (Spinner) findViewById(R.id.trade_mgr_spinner_status);
		mTxtTotal = (TextView) findViewById(R.id.trade_mgr_txt_total);
		mTxtEmpty = (TextView) findViewById(R.id.trade_mgr_txt_empty);
		mBtnNext = (Button) findViewById(R.id.trade_mgr_btn_next_page);
		ListView listView = (ListView) findViewById(R.id.trade_mgr_listview);
		mSpinnerStatus.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, STATUS_NAMES));
		mAdapter = new SimpleAdapter(this, mList, R.layout.trade_mgr_item, new String[] { "orderId", "amount", "transTime", "payStatus" },
				new int[] { R.id.trade_mgr_item_txt_orderid, R.id.trade_mgr_item_txt_amount, R.id.trade_mgr_item_txt_time, R.id.trade_mgr_item_txt_status });
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mList directly because the adapter shows that same list.
				TradeMgrHttp.getOrderDetailData(TradeMgrAct.this, TradeMgrAct.this, mList.get(position).get("orderId"));
			}
		});
		mTxtStart.setOnClickListener(this);
		mTxtEnd.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		findViewById(R.id.trade_mgr_btn_query).setOnClickListener(this);
		showDates();
		// The first page loads at once, with the default range and the first status, all.
		query(1);
	}

	private void showDates() {
		mTxtStart.setText(mFormat.format(mStart.getTime()));
		mTxtEnd.setText(mFormat.format(mEnd.getTime()));
	}

	private void query(int page) {
		mPage = page;
		// The query arguments travel through the act map rather than as parameters of the call
		// below.
		Session.getSession().getAct().add("startDate", mFormat.format(mStart.getTime()));
		Session.getSession().getAct().add("endDate", mFormat.format(mEnd.getTime()));
		Session.getSession().getAct().add("mpayStatus", STATUS_CODES[mSpinnerStatus.getSelectedItemPosition()]);
		Session.getSession().getAct().add("currPage", String.valueOf(page));
		TradeMgrHttp.getOrderQueryData(this, this);
	}

	private void pickDate(final Calendar cal) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Changes the Calendar passed in (mStart or mEnd); a new date only updates the
				// labels and does not query again.
				cal.set(year, month, day);
				showDates();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_mgr_txt_start_date:
			pickDate(mStart);
			break;
		case R.id.trade_mgr_txt_end_date:
			pickDate(mEnd);
			break;
		case R.id.trade_mgr_btn_query:
			query(1);
			break;
		case R.id.trade_mgr_btn_next_page:
			// Asks for the page after mPage; its rows are appended to the list.
			query(mPage + 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackAction(String action) {
		if (TradeMgrHttp.order_query_success.equals(action)) {
			// Only a first-page result clears the list; later pages add to it.
			if (mPage == 1) {
				mList.clear();
			}
			List<Map<String, String>> infos = Session.getSession().getAct().get("TradeInfos");
			if (infos != null) {
				mList.addAll(infos);
			}
			mAdapter.notifyDataSetChanged();
			mTxtEmpty.setVisibility(View.GONE);
			mTxtTotal.setText("交易总额:" + Session.getSession().getAct().getString("orderAmount") + "元  总笔数:" + Session.getSession().getAct().getString("allCount")
					+ "  成功:" + Session.getSession().getAct().getString("successCount") + "  撤销:" + Session.getSession().getAct().getString("cancelCount")
					+ "  冲正:" + Session.getSession().getAct().getString("reversalCount"));
			// Next shows while pages remain, e.g. totalPage 3 keeps it visible on pages 1 and 2
			// and hides it on page 3.
			mBtnNext.setVisibility(mPage < Integer.parseInt(Session.getSession().getAct().getString("totalPage")) ? View.VISIBLE : View.GONE);
		} else if (TradeMgrHttp.order_query_fail2.equals(action) || TradeMgrHttp.order_query_fail.equals(action)) {
			if (mPage == 1) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
				mTxtTotal.setText("");
				// fail2 is shown as no records and fail as an error; either one resets the screen
				// only when page 1 was requested.
				mTxtEmpty.setText(TradeMgrHttp.order_query_fail2.equals(action) ? "暂无交易记录" : "查询失败，请重试");
				mTxtEmpty.setVisibility(View.VISIBLE);
				mBtnNext.setVisibility(View.GONE);
			} else {
				// A failed later page undoes the increment, e.g. a failed request for page 3
				// leaves mPage at 2, so Next asks for 3 again and the rows already shown stay.
				mPage--;
			}
		} else if (TradeMgrHttp.order_detail_success.equals(action)) {
			startActivity(new Intent(this, TradeDetailAct.class));
		}
	}
}
