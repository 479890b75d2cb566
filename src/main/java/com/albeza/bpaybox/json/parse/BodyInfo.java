/*
 * Immutable pair of bank name and cnaps_no for one opening bank.
 */
package com.albeza.bpaybox.json.parse;

/**
 * 开户行信息
 */
public class BodyInfo {
	private String bank_name;
	private String cnaps_no;

	public BodyInfo(String bank_name, String cnaps_no) {
		this.bank_name = bank_name;
		this.cnaps_no = cnaps_no;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getCnaps_no() {
		return cnaps_no;
	}
}
