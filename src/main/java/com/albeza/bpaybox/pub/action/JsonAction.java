/*
 * Turns a JSON reply into the same AreaContext shape the XML path uses. Body items become BodyInfo
 * entries in a Group that is set as dataOut. Header fields are rewritten into a small XML
 * document, which is parsed as the Datagram out.
 */
package com.albeza.bpaybox.pub.action;

import java.util.ArrayList;
import java.util.Iterator;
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
			if (header == null) {
				// A missing header becomes an empty object, so succeed reads as an empty string.
				header = new JSONObject();
			}
			JSONArray array = json.optJSONArray("body");
			List<BodyInfo> body = new ArrayList<BodyInfo>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				body.add(new BodyInfo(item.optString("bank_name"), item.optString("cnaps_no")));
			}
			Group group = new Group();
			group.setHearder(new HeaderInfo(header.optString("succeed")));
			group.setBody(body);
			// 报文头的值（如 errMsg）经 getOut().getHeader 读取
			StringBuilder xml = new StringBuilder("<package><header>");
			for (Iterator<String> keys = header.keys(); keys.hasNext();) {
				String key = keys.next();
				xml.append('<').append(key).append('>').append(header.optString(key).replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(key).append('>');
			}
			area().setOut(new Datagram(xml.append("</header></package>").toString()));
			area().setDataOut(group);
			execute(area());
		} catch (Exception e) {
			errHandle(e);
		}
	}
}
