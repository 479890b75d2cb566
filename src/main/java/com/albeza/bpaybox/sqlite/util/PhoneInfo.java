/*
 * ORMLite row for one stored phone number and its location text, kept in the phone_info table.
 */
package com.albeza.bpaybox.sqlite.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 充值过的手机号码
 */
@DatabaseTable(tableName = "phone_info")
public class PhoneInfo {

	/**
	 * Filled in by the database on insert; ORMLite matches rows by this id on delete.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = "teleno")
	private String teleno;
	@DatabaseField
	private String address;// 省份+运营商

	/**
	 * ORMLite needs this no-argument constructor to build objects from query rows.
	 */
	public PhoneInfo() {
	}

	public String getTeleno() {
		return teleno;
	}

	public void setTeleno(String teleno) {
		this.teleno = teleno;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
