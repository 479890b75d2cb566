/*
 * Base for the app's async HTTP callbacks. It carries the request's AreaContext and an optional
 * loading dialog, and closes that dialog when the request succeeds, fails or finishes. It also
 * keeps itself strongly reachable while a request is in progress. Subclasses supply execute and
 * errHandle.
 */
package com.albeza.bpaybox.pub.action;

import org.apache.http.Header;

import android.content.Context;
import android.os.Message;

import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 请求回调基类：请求结束时关闭 Http 交来的加载框
 */
public abstract class IPubAction extends AsyncHttpResponseHandler {
	// 库的 Handler 只弱引用回调：请求进行中由此强引用，收到结束消息后释放
	private static final Set<IPubAction> PENDING = Collections.synchronizedSet(new HashSet<IPubAction>());
	private AreaContext area;
	private CustomDialogView dialogView;

	public abstract void execute(AreaContext ctx);

	public abstract void errHandle(Exception e);

	public void setArea(AreaContext area) {
		this.area = area;
	}

	public void setDialogView(CustomDialogView dialogView) {
		this.dialogView = dialogView;
	}

	public void setContext(Context context) {
	}

	AreaContext area() {
		return area;
	}

	/**
	 * The isShowing check makes the repeated calls from success, failure and finish harmless.
	 */
	private void closeLoading() {
		if (dialogView != null && dialogView.isShowing()) {
			dialogView.dismiss();
		}
	}

	@Override
	protected void sendMessage(Message msg) {
		// Added on each message; since PENDING is a set, repeats keep a single entry.
		PENDING.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		// super runs first, so the finish callback has already run before the strong reference is
		// dropped.
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			PENDING.remove(this);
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
