/*
 * Hosts a three-tab phone top-up screen. Each tab button clears one content container, inflates
 * that tab's layout into it and hands this activity to the matching singleton (PhoneCharge,
 * PhoneManage or PhoneHistory); the charge tab is shown on start. The activity also receives the
 * contact-picker result (request code 1) and forwards the chosen number to PhoneCharge's handler
 * as message 1. For PhoneHistory it builds date dialog 1 from that singleton's date fields, and
 * dateandtimeHandler opens that dialog on message 0.
 */
package com.albeza.bpaybox.phonecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.DialogUtils;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.CardTools;

import java.util.ArrayList;
import java.util.List;

public class PhoneChargeAct extends BaseAct implements View.OnClickListener{
	
	private Button	 mBtnCharge, mBtnPhoneManage, mBtnHistory;			//充值、手机号管理、充币历史
	private LinearLayout	mLayoutContent;								//内容
	private View		 mView;
	private LayoutInflater	mInflater;
	
	/**
	 * Numbers of the most recently picked contact only; cleared before each pick and after a
	 * choice in the selection dialog.
	 */
	private List<String> mListPhone;							// 存放多个电话号码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_charge_act);
		initHeadLeftAndRight(this, "手机充值", true);
		// bindWidget must run before setWidget, which attaches listeners to the found buttons and
		// creates mListPhone, which onActivityResult relies on.
		bindWidget();
		setWidget();
		initPChargeView();
	}

	@Override
	public void bindWidget() {
		super.bindWidget();
		mBtnCharge 		= (Button) findViewById(R.id.phone_charge_btn_charge);
		mBtnPhoneManage = (Button) findViewById(R.id.phone_charge_btn_phoneno_manage);
		mBtnHistory 	= (Button) findViewById(R.id.phone_charge_btn_history);
		mLayoutContent	= (LinearLayout) findViewById(R.id.phone_charge_llayout_content);
	}

	@Override
	public void setWidget() {
		super.setWidget();
		mListPhone=new ArrayList<String>();
		mBtnCharge.setOnClickListener(this);
		mBtnPhoneManage.setOnClickListener(this);
		mBtnHistory.setOnClickListener(this);
		
	}
	
	/**充值**/
	public void initPChargeView() {
		// Every tab method sets all three backgrounds, the selected drawable on its own button and
		// the unselected one on the other two, so exactly one tab looks active.
		mBtnCharge.setBackgroundResource(R.drawable.phone_btn1_selected);
		mBtnPhoneManage.setBackgroundResource(R.drawable.phone_btn2_select);
		mBtnHistory.setBackgroundResource(R.drawable.phone_btn3_select);
	
		// Clearing first keeps a single tab layout in the container; the layout is inflated
		// without a parent, so its root layout params are not applied.
		mLayoutContent.removeAllViews();
	    mInflater = LayoutInflater.from(this);
	    mView = mInflater.inflate(R.layout.phone_charge_layout, null);
	    mLayoutContent.addView(mView);
	    
		// Called after addView, so the new layout is already in the activity's view hierarchy when
		// the singleton starts.
		PhoneCharge.getInstance().onCreate(this);
		
	}
	
	/**手机号管理**/
	public void initPNoManage() {
		mBtnCharge.setBackgroundResource(R.drawable.phone_btn1_select);
		mBtnPhoneManage.setBackgroundResource(R.drawable.phone_btn2_selected);
		mBtnHistory.setBackgroundResource(R.drawable.phone_btn3_select);
	
		mLayoutContent.removeAllViews();
	    mInflater = LayoutInflater.from(this);
	    mView = mInflater.inflate(R.layout.phone_manage_layout, null);
	    mLayoutContent.addView(mView);
	    
		PhoneManage.getInstance().onCreate(this);
	}
	
	/**充币历史**/
	public void initChargeHistory() {
		mBtnCharge.setBackgroundResource(R.drawable.phone_btn1_select);
		mBtnPhoneManage.setBackgroundResource(R.drawable.phone_btn2_select);
		mBtnHistory.setBackgroundResource(R.drawable.phone_btn3_selected);
		
		mLayoutContent.removeAllViews();
	    mInflater = LayoutInflater.from(this);
	    mView = mInflater.inflate(R.layout.phone_history_layout, null);
	    mLayoutContent.addView(mView);
	    
		PhoneHistory.getInstance().onCreate(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already active inflates its layout again and calls the
		// singleton's onCreate again.
		switch(v.getId()){
		case R.id.phone_charge_btn_charge:
			initPChargeView();
			break;
		case R.id.phone_charge_btn_phoneno_manage:
			initPNoManage();
			break;
		case R.id.phone_charge_btn_history:
			initChargeHistory();
			break;
		}
	}

	/**选择联系人电话**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String telephone;
		// Only RESULT_OK with request code 1 is handled here; every other result goes straight to
		// the super call at the end.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				if (data == null) {
					return;
				}
				// Ends as the last number read from the contact; stays null when the contact has
				// no phone rows, and that null leads to the permission dialog below.
				telephone = null;
				Uri contactData = data.getData();
				if (contactData == null) {
					return;
				}
				// 只保留本次所选联系人的号码
				mListPhone.clear();
				// Only the first row of the picked contact is read.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String hasPhone = c
							.getString(c
									.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					String id = c.getString(c
							.getColumnIndex(Contacts._ID));
					// HAS_PHONE_NUMBER comes back as a "1"/"0" string; only "1" (any case) maps to
					// "true" and triggers the phone query.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}
					if (Boolean.parseBoolean(hasPhone)) {
						// Phone rows are selected by CONTACT_ID and every number is appended, e.g.
						// a contact with a mobile and a work number gives a list of size 2 and
						// opens the choice dialog.
						Cursor phones = getContentResolver()
								.query(Phone.CONTENT_URI, null,
										Phone.CONTACT_ID + " = " + id,
										null, null);
						while (phones.moveToNext()) {
							String phoneNumber = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));
							telephone = phoneNumber;
							mListPhone.add(telephone);
							
						}
						phones.close();
					}
				}
				// No number found: show the permission message and send nothing to PhoneCharge.
				if(TextUtils.isEmpty(telephone)){//telephone为空时
					DialogUtils.getDialog(this, getResources().getString(R.string.phone_no_permission));
					return;
				} else {//不为空
					if((mListPhone.size() > 1)){//多个电话号码
						
						int mSize = 0;
						mSize = mListPhone.size();
						// The list is copied into an array for setSingleChoiceItems; item 0 is
						// pre-checked but nothing is sent until the user taps an item.
						final String items[] = new String[mSize];
						for(int i=0; i<mSize;i++) items[i] = mListPhone.get(i);
						new AlertDialog.Builder(PhoneChargeAct.this).setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("请选择要充值的号码")
						.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//充值手机号
								PhoneCharge.getInstance().PhoneChargeHandler.sendMessage(PhoneCharge.getInstance().PhoneChargeHandler
										.obtainMessage(1,CardTools.phoneNumDispose(CardTools.replaceBlank(items[which]))));
								// Each tap sends the tapped number, with blanks removed and then
								// passed through phoneNumDispose, and closes the dialog.
								mListPhone.clear();
								dialog.dismiss();
								
								
							}
					}).show();
						
						break;
					} else {//只有一个电话号码
						
						// Same clean-up order as the dialog path: remove blanks first, then
						// phoneNumDispose.
						telephone= CardTools.replaceBlank(telephone);
						telephone = CardTools.phoneNumDispose(telephone);
						//充值手机号
						PhoneCharge.getInstance().PhoneChargeHandler.sendMessage(PhoneCharge.getInstance().PhoneChargeHandler
								.obtainMessage(1,telephone));
						break;
					}
				}
			default:
				break;
			}
			
			break;
		
		default:
			break;
		}
		// Reached for unhandled results and after the break paths; the early returns above skip
		// it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**DatePickerDialog**/
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than 1 get no dialog.
		Dialog dialog = null;
		switch (id) {
		case 1:		//查询日期
			// DatePickerDialog counts months from zero, so PhoneHistory's mMonth must be 0–11; the
			// chosen date goes to PhoneHistory's mDateSetListener.
			dialog = new DatePickerDialog(this, PhoneHistory.getInstance().mDateSetListener,
					PhoneHistory.getInstance().mYear,PhoneHistory.getInstance().mMonth,PhoneHistory.getInstance().mDay);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(PhoneHistory.getInstance().mYear, PhoneHistory.getInstance().mMonth,
					PhoneHistory.getInstance().mDay);
			break;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so showDialog runs on the UI thread; message
	 * codes other than 0 are ignored.
	 */
	Handler dateandtimeHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	          case 0:
				showDialog(1);
	            break;
	         }
	    }
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the session's act values when this screen is destroyed.
		Session.getSession().getAct().clear();
	}
}
