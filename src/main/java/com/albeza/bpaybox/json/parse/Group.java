/*
 * Holder with two uses. Parsed messages use hearder and the body list, while ListDialogView
 * reports a choice with name as the dialog title and str as the chosen index. Each use fills only
 * its own fields; the others stay null.
 */
package com.albeza.bpaybox.json.parse;

import java.util.List;

/**
 * JSON 报文（hearder、body），列表选择回调时为标题（name）和所选位置（str）
 */
public class Group {
	private HeaderInfo hearder;
	private List<BodyInfo> body;
	private String name;
	private String str;

	public HeaderInfo getHearder() {
		return hearder;
	}

	public void setHearder(HeaderInfo hearder) {
		this.hearder = hearder;
	}

	public List<BodyInfo> getBody() {
		return body;
	}

	public void setBody(List<BodyInfo> body) {
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
