/*
 * Shows the link stored under ad_linkUrl in the session's act map inside a WebView, with a loading
 * dialog that the page client dismisses when a page finishes. The key must be stored in the
 * session before this screen starts, and onDestroy removes it again.
 */
package com.albeza.bpaybox.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;

public class AdWebViewAct extends BaseAct {

	private WebView mWebView;
	private String url;
	private CustomDialogView mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_agreement_act);
		onViewToBackAndHome(this, R.string.ad, false);
		url = Session.getSession().getAct().get("ad_linkUrl");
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the key is removed when the screen closes, any later open needs a link stored
		// again.
		Session.getSession().getAct().remove("ad_linkUrl");
	}
}
