/*
 * Immutable message header that holds only the succeed value, as a string.
 */
package com.albeza.bpaybox.json.parse;

/**
 * JSON 报文头
 */
public class HeaderInfo {
	private String succeed;

	public HeaderInfo(String succeed) {
		this.succeed = succeed;
	}

	public String getSucceed() {
		return succeed;
	}
}
