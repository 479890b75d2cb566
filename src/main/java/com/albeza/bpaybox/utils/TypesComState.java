/*
 * Converts transaction state and type codes into Chinese display labels, and type labels back into
 * numeric code strings, through one eagerly created shared instance.
 */
package com.albeza.bpaybox.utils;

public class TypesComState {

	private static final TypesComState instance = new TypesComState();
	
	public static TypesComState getInstance(){
		return instance;
	}
	
	/**
	 * 交易状态
	 * @param traState
	 * @return
	 */
	public String getTraSuccess(String traState){
		String types = "";
		// Throws NumberFormatException for null or non-numeric input; any code other than 0 or 1
		// returns an empty string.
		int state = Integer.parseInt(traState);
		if (state == 0){
			types = "未支付";
		}else if (1 == state){
			types = "交易成功";
		}
		return types;
	}
	
	/**
	 * 交易类型
	 * @param typeNum
	 * @return
	 */
	public String getTraTypeString(String typeNum){
		String types = "";
		// Codes outside the six listed, for example 12, match no branch and return an empty
		// string.
		int num = Integer.parseInt(typeNum);
		if (10 == num){
			types = "信用卡还款";
		}else if(11 == num){
			types = "转账汇款";
		}else if(21 == num){
			types = "手机充值";
		}else if(22 == num){
			types = "支付宝充值";
		}else if(23 == num){
			types = "财付通充值";
		}else if(24 == num){
			types = "彩票充值";
		}
		return types;
	}
	
	/**
	 * 交易类型编号
	 * @param traType
	 * @return
	 */
	public String getTraTypeNum(String traType){
		String types = "";
		// The "全部" label maps to an empty code, the same result as an unmatched or null label,
		// which equals() handles without throwing; the other labels reverse getTraTypeString.
		if ("全部".equals(traType)){
			types = "";
		}else if ("信用卡还款".equals(traType)){
			types = "10";
		}else if ("转账汇款".equals(traType)){
			types = "11";
		}else if ("手机充值".equals(traType)){
			types = "21";
		}else if ("支付宝充值".equals(traType)){
			types = "22";
		}else if ("财付通充值".equals(traType)){
			types = "23";
		}else if ("彩票充值".equals(traType)){
			types = "24";
		}
		return types;
	}
}
