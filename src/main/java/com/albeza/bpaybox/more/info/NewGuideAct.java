/*
 * Shows a fixed series of guide texts one at a time and advances on each button press. After the
 * last text it records that the guide has been seen and leaves for another screen. mIndex is the
 * only state, and it picks both the text and the button label.
 */
package com.albeza.bpaybox.more.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

/**
 * 新手指引：逐页显示，最后一页进入登录或首页（与WelcomAct相同的跳转）
 */
public class NewGuideAct extends Activity implements View.OnClickListener {

	private String[] mPages = { "欢迎使用手机收款，刷卡收款随时随地", "首页点击收款，输入金额后刷卡并签名即可完成交易", "在更多中选择并绑定刷卡器，交易管理中可查询交易记录" };
	private int mIndex = 0;
	private TextView mTxtPage;
	private Button mBtnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guide_act);
		mTxtPage = (TextView) findViewById(R.id.new_guide_txt_page);
		mBtnNext = (Button) findViewById(R.id.new_guide_btn_next);
		mBtnNext.setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		mTxtPage.setText(mPages[mIndex]);
		// The label switches to the finish wording only when mIndex reaches the last entry, e.g.
		// index 2 of 3 pages.
		mBtnNext.setText(mIndex == mPages.length - 1 ? "立即体验" : "下一步");
	}

	@Override
	public void onClick(View v) {
		if (mIndex < mPages.length - 1) {
			mIndex++;
			showPage();
			return;
		}
		// The flag is saved before navigating, so the guide counts as seen whichever screen opens
		// next.
		SharedPreStorageMgr.getIntance().saveBooleanValue("new_guide", this, "newguide_flag", true);
		if (SharedPreStorageMgr.getIntance().getBooleanValue("albezaLogin", this, "isLogin")) {
			startActivity(new Intent(this, LoginAct.class));
		} else {
			startActivity(new Intent(this, MainHomeAct.class));
		}
		finish();
	}
}
