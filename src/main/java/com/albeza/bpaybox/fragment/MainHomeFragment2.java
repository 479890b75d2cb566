/*
 * Second home page: five service buttons that share one click handler. Users who are not logged in
 * get the login prompt; logged-in users get a coming-soon toast. The login state comes from the
 * isLogin extra on the host activity's intent, which AgreementAct sets to true.
 */
package com.albeza.bpaybox.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.dialog.MyDialog;
import com.albeza.bpaybox.home.zft.R;

/**
 * 首页第二页：其余服务按钮，未登录时提示登录，否则提示即将开放
 */
public class MainHomeFragment2 extends Fragment implements View.OnClickListener {

	private static final int[] BTN_IDS = { R.id.main_btn_water, R.id.main_btn_electri, R.id.main_btn_gas, R.id.main_btn_qq, R.id.main_btn_tickets };
	Context mContext;
	private boolean isLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		// Read once at creation. It is false when the extra is missing.
		isLogin = getActivity().getIntent().getBooleanExtra("isLogin", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout parameters of the XML root are not applied.
		View view = inflater.inflate(R.layout.main_home_page2, null);
		for (int id : BTN_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (!isLogin) {
			MyDialog.showMyDialog(mContext);
		} else {
			MyToast.showToast(mContext, "即将开放，敬请期待!");
		}
	}
}
