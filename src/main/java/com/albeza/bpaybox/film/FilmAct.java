/*
 * Opens one fixed web address in a WebView and covers the load with a "loading" dialog. The page
 * client installed in showContent dismisses that dialog whenever a page finishes, so the client
 * must be set before loadUrl runs.
 */
package com.albeza.bpaybox.film;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.home.zft.R;

public class FilmAct extends BaseAct {

	private WebView mWebView;
	private String url = "http://m.maizuo.com/";
	private CustomDialogView mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_agreement_act);
		onViewToBackAndHome(this, R.string.mzw, false);
		showContent();
	}

	private void showContent() {
		mWebView = (WebView) findViewById(R.id.more_sub_agreement_wvew_content);
		if (mWebView != null) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
			loadUrl(url);
		}
	}

	/**
	 * Does nothing until showContent has found the WebView. Each call builds and shows a new
	 * dialog held in mDialog, which the client from showContent dismisses in onPageFinished.
	 */
	public void loadUrl(String url) {
		if (mWebView == null)
			return;
		mWebView.loadUrl(url);
		mDialog = new CustomDialogView(this, true, true, "正在加载中...");
		mDialog.show();
		mWebView.reload();
	}

	public WebView getWebView() {
		return mWebView;
	}

}
