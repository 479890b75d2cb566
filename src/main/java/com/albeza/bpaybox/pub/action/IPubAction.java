package com.albeza.bpaybox.pub.action;

import org.apache.http.Header;

import android.content.Context;

import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 请求回调基类：请求结束时关闭 Http 交来的加载框
 */
public abstract class IPubAction extends AsyncHttpResponseHandler {
	private AreaContext area;
	private CustomDialogView dialogView;
	private Context context;

	public abstract void execute(AreaContext ctx);

	public abstract void errHandle(Exception e);

	public void setArea(AreaContext area) {
		this.area = area;
	}

	public void setDialogView(CustomDialogView dialogView) {
		this.dialogView = dialogView;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	AreaContext area() {
		return area;
	}

	private void closeLoading() {
		if (dialogView != null && dialogView.isShowing()) {
			dialogView.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		closeLoading();
		super.onSuccess(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		closeLoading();
		super.onFailure(statusCode, headers, responseBody, error);
	}

	@Override
	public void onFinish() {
		closeLoading();
		super.onFinish();
	}
}
