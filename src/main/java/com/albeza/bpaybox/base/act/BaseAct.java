/*
 * Base for the app's screens: keeps the context and a shared intent field, and wires the common
 * header (title, back button, right-hand home button). Subclasses must call setContentView with a
 * layout that contains the header ids before onViewToBackAndHome or onViewStrToBackAndHome, since
 * both only look those views up in act.
 */
package com.albeza.bpaybox.base.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;

/**
 * 所有界面的基类：公共头部（返回、标题、右边按钮）
 */
public class BaseAct extends Activity {

	protected Context mContext;
	/**
	 * Subclasses put the intent they are about to start here; it holds only the last one built.
	 */
	protected Intent mIntent;
	protected Button mHomeRight;// 头部右边按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * Back finishes act. The right button is hidden with INVISIBLE, so it keeps its space, and it
	 * gets a click listener either way.
	 */
	public void initHeadLeftAndRight(final Activity act, String title, boolean showRight) {
		((TextView) act.findViewById(R.id.home_head_title)).setText(title);
		act.findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		mHomeRight = (Button) act.findViewById(R.id.home_head_home);
		mHomeRight.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
		mHomeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 回到已有的首页
				Intent intent = new Intent(act, MainHomeAct.class);
				// CLEAR_TOP together with SINGLE_TOP brings the existing home screen forward
				// without recreating it, and closes every screen above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				act.startActivity(intent);
			}
		});
	}

	public void onViewToBackAndHome(Activity act, int titleRes, boolean showRight) {
		initHeadLeftAndRight(act, act.getString(titleRes), showRight);
	}

	public void onViewStrToBackAndHome(Activity act, String title, boolean showRight) {
		initHeadLeftAndRight(act, title, showRight);
	}

	public void bindWidget() {
	}

	public void setWidget() {
	}
}
