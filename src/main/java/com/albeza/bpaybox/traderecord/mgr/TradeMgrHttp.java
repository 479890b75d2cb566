/*
 * Sends the two trade-record queries, a paged order list and a single order detail, through
 * Http.send and copies the reply fields into the session action map. Each call keeps its own
 * listener and reports back with one of the string flags below: a success flag after the session
 * has been updated, or a fail flag on an error reply, an unreadable reply or a transport failure.
 * Both methods are static synchronized, so callers set up requests one at a time, and the replies
 * arrive later through the Action callbacks.
 */
package com.albeza.bpaybox.traderecord.mgr;

import android.content.Context;
import android.util.Log;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeMgrHttp {
	private static String TAG = TradeMgrHttp.class.getSimpleName();
	
	public static final String order_query_success="OrderQuerySuccess";//订单查询成功标识
	public final static String order_query_fail="OrderQueryFail";//订单查询失败标识
	/**
	 * Marks a successful reply with no pages, so a caller can tell an empty result apart from a
	 * failed request.
	 */
	public final static String order_query_fail2="OrderQueryFail2";//订单查询失败标识
	public final static String order_detail_success="OrderDetailSuccess";//订单详情成功标识
	public final static String order_detail_fail="OrderDetailFail";//订单详情失败标识
	
	
	/**
	 * The dates, status filter and page number come from the session, so the caller must store
	 * them first. currPage must parse as an integer, or parseInt throws before any request is
	 * sent.
	 */
	public static synchronized void getOrderQueryData(final Context mcontext, IAction event) {
		MyLogger.aLog().i("getOrderQueryData  订单查询被调用");
		final IAction listen = event;//每次请求只回调自己的调用者
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "merPosOrderList");
		paramMap.put("startDate", Session.getSession().getAct().getString("startDate"));
		paramMap.put("endDate", Session.getSession().getAct().getString("endDate"));
		// The session key mpayStatus is sent to the server as payStatus.
		paramMap.put("payStatus", Session.getSession().getAct().getString("mpayStatus"));
		paramMap.put("currPage", Session.getSession().getAct().getString("currPage"));
		Log.i("TAG","startDate="+Session.getSession().getAct().getString("startDate")+"endDate="+Session.getSession().getAct().getString("endDate")+"payStatus="+
				Session.getSession().getAct().getString("currPage")+"currPage1="+Session.getSession().getAct().getString("mpayStatus")+
				"currPage1="+Session.getSession().getAct().getString("currPage"));
		// The loading dialog appears only for page 1 or lower. For example, currPage "2" loads the
		// next page without a dialog.
		Boolean isDialogShow=true;
		int currentpage=Integer.parseInt(Session.getSession().getAct().getString("currPage"));
		if (currentpage>1){
			isDialogShow=false;
		}
		Http.send("/mer/posOrderList.do", paramMap, mcontext,
				isDialogShow, new Action() {
					@Override
					public void execute(AreaContext ctx) {
						if ("true".equals(ctx.getOut().getHeader("succeed"))) {
							String currPage = ctx.getOut().get("currPage");
							String pageSize = ctx.getOut().get("pageSize");
							String totalPage = ctx.getOut().get("totalPage");
							String totalRow = ctx.getOut().get("totalRow");
							String orderAmount= ctx.getOut().get("orderAmount");
							String allCount= ctx.getOut().get("allCount");
							String successCount= ctx.getOut().get("successCount");
							String cancelCount= ctx.getOut().get("cancelCount");
							String reversalCount= ctx.getOut().get("reversalCount");
							final List<Map<String, String>> TradeInfos = ctx.getOut().getItems();
							
				 			// The paging totals, the counts and the raw item list are stored under
				 			// fixed keys for the list screen to read after the callback.
				 			ctx.getAct().add("currPage", currPage);
				 			ctx.getAct().add("totalPage", totalPage);
				 			ctx.getAct().add("orderAmount", orderAmount);
				 			ctx.getAct().add("allCount", allCount);
				 			ctx.getAct().add("successCount", successCount);
				 			ctx.getAct().add("cancelCount", cancelCount);
				 			ctx.getAct().add("reversalCount", reversalCount);
							ctx.getAct().add("TradeInfos", TradeInfos);
							// A totalPage of "0" or "" is reported as order_query_fail2 (no
							// records) rather than as success.
							if (Session.getSession().getAct().getString("totalPage").equals("0")||Session.getSession().getAct().getString("totalPage").equals("")){
							listen.callBackAction(order_query_fail2);
							
							}else{
							listen.callBackAction(order_query_success);
							}
						} else if ("false".equals(ctx.getOut().getHeader(
								"succeed"))) {
							String errorMsg = ctx.getOut().getHeader("errMsg");
							// The server's errMsg is shown as a toast before the failure flag is
							// sent.
							MyToast.showNetToast(mcontext, errorMsg, false);
							listen.callBackAction(order_query_fail);
						}
					}

					@Override
					public void errHandle(Exception e) {
						// A reply that cannot be read and a transport failure (onFailure) both
						// end in order_query_fail.
						try {
							throw e;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						listen.callBackAction(order_query_fail);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Runs the base failure handling first, then reports the request as
						// failed.
						super.onFailure(error, content);
						listen.callBackAction(order_query_fail);
					}
				});
	}
	
	/**
	 * Unlike the list query, the order id is passed in directly and the loading dialog is always
	 * shown.
	 */
	public static synchronized void getOrderDetailData(final Context mcontext, IAction event,String orderId) {
		MyLogger.aLog().i("getOrderQueryData  订单详情被调用");
		final IAction listen = event;//每次请求只回调自己的调用者
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "posOrderDetail");
		paramMap.put("orderId", orderId);
		Http.send("/mer/posOrderDetail.do", paramMap, mcontext,
				true, new Action() {
					@Override
					public void execute(AreaContext ctx) {
						if ("true".equals(ctx.getOut().getHeader("succeed"))) {
							String orderid = ctx.getOut().get("orderId");
							String amount = ctx.getOut().get("amount");
							String transTime = ctx.getOut().get("transTime");
							String transType = ctx.getOut().get("transType");
							// The reply's payCardNo is stored as cardNo, and userName is stored as
							// partnerName, which are the keys TradeDetailAct reads.
							String cardNo = ctx.getOut().get("payCardNo");
							String transVariableNo = ctx.getOut().get("transVariableNo");
							String payStatus = ctx.getOut().get("payStatus");
							String pay_time = ctx.getOut().get("pay_time");
							String transDesc = ctx.getOut().get("transDesc");
							String userName = ctx.getOut().get("userName");
							String userId = ctx.getOut().get("userId");
							String terminalNo = ctx.getOut().get("terminalNo");
							String bjournal = ctx.getOut().get("bjournal");
							String product_no = ctx.getOut().get("product_no");
							String allowCancel = ctx.getOut().get("allowCancel");
				 			ctx.getAct().add("orderId", orderid);
				 			ctx.getAct().add("amount", amount);
				 			ctx.getAct().add("transTime", transTime);
				 			ctx.getAct().add("transType", transType);
				 			ctx.getAct().add("cardNo", cardNo);
				 			ctx.getAct().add("transVariableNo", transVariableNo);
				 			ctx.getAct().add("payStatus", payStatus);
				 			ctx.getAct().add("transDesc", transDesc);
				 			ctx.getAct().add("partnerName", userName);
				 			ctx.getAct().add("userId", userId);
				 			ctx.getAct().add("terminalNo", terminalNo);
				 			ctx.getAct().add("bjournal", bjournal);
				 			ctx.getAct().add("product_no", product_no);
				 			// allowCancel is stored as the raw string. TradeDetailAct shows its
				 			// cancel button only when this value equals "true".
				 			ctx.getAct().add("allowCancel", allowCancel);
							// Fires only after every field is in the session, so the listener can
							// open the detail screen straight away.
							listen.callBackAction(order_detail_success);
						} else if ("false".equals(ctx.getOut().getHeader(
								"succeed"))) {
							String errorMsg = ctx.getOut().getHeader("errMsg");
							MyToast.showNetToast(mcontext, errorMsg, false);
							listen.callBackAction(order_detail_fail);
						}
					}

					@Override
					public void errHandle(Exception e) {
						try {
							throw e;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// The detail query treats an unreadable reply as a failed detail request.
						listen.callBackAction(order_detail_fail);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						listen.callBackAction(order_detail_fail);
					}
				});
	}
}
