/*
 * Lists the phone numbers stored in the local phone_info table and lets the user top one up again
 * or delete it. showList reloads all rows into mList and rebuilds the adapter, so list positions
 * index mList directly. Choosing a top-up switches the activity to the charge view and hands the
 * number to PhoneCharge through its handler.
 */
package com.albeza.bpaybox.phonecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.sqlite.util.DatabaseHelper;
import com.albeza.bpaybox.sqlite.util.PhoneInfo;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机号管理：充值成功过的号码，可再次充值或删除
 */
public class PhoneManage {

	private static PhoneManage mPhoneManage = null;
	private PhoneChargeAct mAct;
	private ListView mListView;
	private View mTxtEmpty;
	private RuntimeExceptionDao<PhoneInfo, Integer> mPhoneInfoDAO;
	private List<PhoneInfo> mList;

	public static PhoneManage getInstance() {
		if (mPhoneManage == null) {
			mPhoneManage = new PhoneManage();
		}
		return mPhoneManage;
	}

	public void onCreate(PhoneChargeAct act) {
		mAct = act;
		mListView = (ListView) act.findViewById(R.id.phone_manage_listview);
		mTxtEmpty = act.findViewById(R.id.phone_manage_txt_empty);
		// A new DatabaseHelper is made on each onCreate; the DAO throws unchecked exceptions
		// instead of SQLException.
		mPhoneInfoDAO = new DatabaseHelper(act).getPhoneDataDao();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because mList and the adapter rows are built from the same query, in the
				// same order.
				showChoiceDialog(mList.get(position));
			}
		});
		showList();
	}

	private void showList() {
		mList = mPhoneInfoDAO.queryForAll();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (PhoneInfo info : mList) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("teleno", info.getTeleno());
			map.put("address", info.getAddress());
			data.add(map);
		}
		mListView.setAdapter(new SimpleAdapter(mAct, data, android.R.layout.simple_list_item_2,
				new String[] { "teleno", "address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		mTxtEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showChoiceDialog(final PhoneInfo info) {
		new AlertDialog.Builder(mAct).setTitle(info.getTeleno())
				.setItems(new String[] { "为此号码充值", "删除", "取消" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The view switch comes first; the number is then queued as message 1,
							// which PhoneCharge writes into the phone field it bound most
							// recently.
							mAct.initPChargeView();
							PhoneCharge.getInstance().PhoneChargeHandler.sendMessage(PhoneCharge.getInstance().PhoneChargeHandler
									.obtainMessage(1, info.getTeleno()));
						} else if (which == 1) {
							// ORMLite deletes by the generated id the object received from
							// queryForAll, and the list is then reloaded. Index 2 (cancel) only
							// closes the dialog.
							mPhoneInfoDAO.delete(info);
							showList();
						}
					}
				}).show();
	}
}
