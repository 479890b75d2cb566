package com.albeza.bpaybox.pub.action;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.albeza.bpaybox.json.parse.BodyInfo;
import com.albeza.bpaybox.json.parse.Group;
import com.albeza.bpaybox.json.parse.HeaderInfo;
import com.albeza.bpaybox.xml.parse.Datagram;

/**
 * JSON 报文回调：解析为 Group（getDataOut）后调用 execute
 */
public abstract class JsonAction extends IPubAction {

	@Override
	public void onSuccess(String content) {
		try {
			JSONObject json = new JSONObject(content);
			JSONObject header = json.optJSONObject("header");
			JSONArray array = json.optJSONArray("body");
			List<BodyInfo> body = new ArrayList<BodyInfo>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				body.add(new BodyInfo(item.optString("bank_name"), item.optString("cnaps_no")));
			}
			Group group = new Group();
			group.setHearder(new HeaderInfo(header == null ? "" : header.optString("succeed")));
			group.setBody(body);
			area().setOut(new Datagram("<package/>"));
			area().setDataOut(group);
			execute(area());
		} catch (Exception e) {
			errHandle(e);
		}
	}
}
