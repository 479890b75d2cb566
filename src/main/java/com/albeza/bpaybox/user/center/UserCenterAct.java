/*
 * Shows the merchant's account details from the session user map and opens UpdateUserPwdAct when
 * the change-password label is tapped. Each field is filled once in onCreate by setText from a
 * user key, so later session changes are not shown until the screen is recreated. The account
 * number alone goes through StringChange.hideCardNumWithStar before display.
 */
package com.albeza.bpaybox.user.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.device.util.StringChange;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;

/**
 * 账户中心：显示商户信息，进入修改密码
 */
public class UserCenterAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_act);
		onViewStrToBackAndHome(this, "账户中心", false);
		setText(R.id.user_center_txt_posname, "posName");
		setText(R.id.user_center_txt_merchantno, "merchantNo");
		setText(R.id.user_center_txt_terminalno, "terminalNo");
		setText(R.id.user_center_txt_accountname, "accountName");
		setText(R.id.user_center_txt_mobile, "posMobile");
		((TextView) findViewById(R.id.user_center_txt_accountno)).setText(StringChange.hideCardNumWithStar(Session.getSession().getUser().getString("accountNo")));
		findViewById(R.id.user_center_txt_update_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterAct.this, UpdateUserPwdAct.class));
			}
		});
	}

	/**
	 * Looks up the TextView by id and shows the session user's value for key; both the id and key
	 * must match the layout and the user map.
	 */
	private void setText(int id, String key) {
		((TextView) findViewById(id)).setText(Session.getSession().getUser().getString(key));
	}
}
