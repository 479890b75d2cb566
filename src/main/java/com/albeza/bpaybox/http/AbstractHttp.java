/*
 * Wraps one shared AsyncHttpClient in static get and post helpers. Each helper resolves the URL
 * against a base before sending and passes the asynchronous response to the supplied handler.
 * setBaseUrl changes the default base for all later calls.
 */
package com.albeza.bpaybox.http;

import com.albeza.bpaybox.utils.MyLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AbstractHttp {
	public static String BASE_URL = "http://api.example:5780";
	public static String BASE_URL2 = "http://www.pay-portal.example";
	public  static String BASE_URL3 = "http://203.0.113.10";
	public  static String BASE_URL4 = "http://203.0.113.10:5781";
	public  static String BASE_URL5 = "http://203.0.113.11:5780";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void setBaseUrl(String url){
		BASE_URL = url;
	}
	// 已带有完整地址的url原样返回，其余拼接BASE_URL
	public static String getAbsoluteUrl(String relativeUrl) {
		// A URL is passed through unchanged only if it contains one of BASE_URL2 to BASE_URL5
		// anywhere in it. Any other string, including a full URL to another host, gets BASE_URL
		// prepended. Every branch logs the URL that will be used.
		if(relativeUrl.contains(BASE_URL2)) {
			MyLogger.aLog().i("url="+relativeUrl);
		}else if (relativeUrl.contains(BASE_URL3)) {
			MyLogger.aLog().i("url="+relativeUrl);
		}else if(relativeUrl.contains(BASE_URL4)) {
			MyLogger.aLog().i("url="+relativeUrl);
		}else if(relativeUrl.contains(BASE_URL5)) {
			MyLogger.aLog().i("url="+relativeUrl);
		}else {
            MyLogger.aLog().i("url=" + BASE_URL + relativeUrl);
            return BASE_URL + relativeUrl;
        }
		return relativeUrl;
	}
}
