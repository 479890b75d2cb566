/*
 * Shows the result of a QR-code payment. onCreate reads the item name, price and balance from the
 * launching intent's extras under the keys "titleK", "priceK" and "balanceK". bindWidget then
 * shows these values in three labels, each with a Chinese caption. The confirm button returns to
 * the home screen.
 */
package com.google.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;

/**
 * 二维码扫码--结果界面
 * @ClassName: QrcResultAct
 */
public class QrcResultAct extends BaseAct implements View.OnClickListener{

	TextView mTxtName,mTxtPrice,mTxtBalance;
	Button mBtnConfirm;
	
    String name ;
    String price ;
    String balance ;
	
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scan_result_act);        
        
    	// If a key is absent, getString returns null, and the label then shows the text "null".
    	name = getIntent().getExtras().getString("titleK");
    	price = getIntent().getExtras().getString("priceK");
    	balance = getIntent().getExtras().getString("balanceK");
        
        // This call must stay after the three extras are read, because bindWidget puts those
        // fields into the labels.
        bindWidget();
    }

	@Override
	public void bindWidget() {
		mTxtName = (TextView)this.findViewById(R.id.qrc_result_txt_name);
		mTxtPrice = (TextView)this.findViewById(R.id.qrc_result_txt_price);
		mTxtBalance = (TextView)this.findViewById(R.id.qrc_result_txt_balance);
		mBtnConfirm = (Button)this.findViewById(R.id.qrc_success_sure);
		
		mTxtName.setText("商品名称："+name);
		mTxtPrice.setText("交易金额："+price);
		mTxtBalance.setText("账户余额："+balance);
		
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, MainHomeAct.class);
		// If MainHomeAct is already in the task, CLEAR_TOP closes the activities above it and
		// brings it to the front.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
