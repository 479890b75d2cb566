/*
 * Hosts a web page whose title, URL and pay method come from intent extras. JavaScript is enabled
 * and a PayJs object is exposed to the page as android. When the page calls pay, the order fields
 * and the pay method from the intent go into the session's act map. QuickSwipAct is then started
 * to collect payment.
 */
package com.albeza.bpaybox.webviews;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.QuickSwipAct;
import com.albeza.bpaybox.utils.MyLogger;

/**
 * 网页业务（交通违章、手机彩票等），页面通过 android.pay(...) 把订单交给支付方式界面
 */
public class HtmlWebViewAct extends BaseAct {

	private WebView mWebView;
	String strPayMethod;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_webview_act);
		onViewStrToBackAndHome(this, getIntent().getStringExtra("functionName"), false);
		// Kept in a field so pay() can pass it to the session later.
		strPayMethod = getIntent().getStringExtra("functionPayMethod");
		mWebView = (WebView) findViewById(R.id.html_webview_wvew_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new PayJs(), "android");
		mWebView.loadUrl(getIntent().getStringExtra("functionUrl"));
	}

	/** 页面调用的支付接口 */
	public class PayJs {
		@JavascriptInterface
		public void pay(String orderNo, String amount, String transType, String returnUrl) {
			MyLogger.aLog().i("web pay orderNo=" + orderNo + " amount=" + amount);
			Session.getSession().getAct().set("orderNo", orderNo);
			Session.getSession().getAct().set("transAmount", amount);
			Session.getSession().getAct().set("transType", transType);
			// The return URL is stored under the key mczUrl.
			Session.getSession().getAct().set("mczUrl", returnUrl);
			Session.getSession().getAct().set("payMethod", strPayMethod);
			startActivity(new Intent(HtmlWebViewAct.this, QuickSwipAct.class));
		}
	}
}
