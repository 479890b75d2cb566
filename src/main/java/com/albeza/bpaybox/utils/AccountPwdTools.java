/*
 * Static checks for registration and account inputs, each returning a boolean; isQue, isRes and
 * authCodeIsok also show the failure reason through MyToast, while the NoHint variants stay
 * silent. Limits for accounts, questions and answers count GBK bytes, so one Chinese character
 * counts as two.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;
import android.text.TextUtils;

import com.albeza.bpaybox.custom.view.MyToast;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 注册账号，密码，验证的正则表达式 业务请求中关于账号，密码的验证都是遵循此规则
 */
public class AccountPwdTools {
	// 该方法验证注册账号格式 账号，以大小写字母开头，长度在2~20个字符，只能包含字母数字或下划线
	public static boolean isRegiestAcc(String regiestStr) {
		// Length is measured in GBK bytes, but the regex admits only ASCII letters, digits and
		// underscore, so bytes equal characters here; "a1_b" passes, "1ab" fails on its first
		// character, and an encoding failure leaves false.
		boolean isok = false;
		if (!TextUtils.isEmpty(regiestStr)) {
			try {
				// 账号长度2~20个字符
				if (regiestStr.getBytes("gbk").length >= 2 && regiestStr.getBytes("gbk").length <= 20
						&& Pattern.matches("^[a-zA-Z]+[0-9_a-zA-Z]*$", regiestStr)) {
					isok = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return isok;
	}

	/**
	 * 该方法验证注册密码格式 密码长度在6~20之间，只能包含字母和数字，且必须是字母和数字的组合
	 * 
	 * @param pwd
	 *            原始密码
	 * @return
	 */
	public static boolean isRegiestPWD(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			return false;
		} else {
			// "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{6,20}$"判断数字字母组合的字符串
			if (Pattern.matches("^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{6,20}$", pwd)) {
				return true;
			} else {
				return false;
			}

		}
	}

	// 该方法验证密码提示问题格式 该问题限制在5到20个字符之内
	public static boolean isQue(Context ctx, String question) {
		if (TextUtils.isEmpty(question)) {
			MyToast.showToast(ctx, "安全保护问题的长度要求是5-20位字符");
			return false;
		} else {
			try {
				// 确认密码问题长度
				if (question.getBytes("gbk").length >= 5 && question.getBytes("gbk").length <= 20) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			// Reached both when the length is out of range and when GBK encoding throws.
			MyToast.showToast(ctx, "安全保护问题的长度要求是5-20位字符");
			return false;
		}
	}
	
	/**
	 * Same check as isQue without any toast; ctx is not read.
	 */
	public static boolean isQueNoHint(Context ctx, String question) {
		if (TextUtils.isEmpty(question)) {
			return false;
		} else {
			try {
				// 确认密码问题长度
				if (question.getBytes("gbk").length >= 5 && question.getBytes("gbk").length <= 20) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			return false;
		}
	}

	// 该方法验证密码提示答案格式 该答案限制在2到20个字符之内
	public static boolean isRes(Context ctx, String res) {
		if (TextUtils.isEmpty(res)) {
			MyToast.showToast(ctx, "安全保护答案的长度要求为2-20位字符");
			return false;
		} else {
			try {
				// 确认密码答案长度
				if (res.getBytes("gbk").length >= 2 && res.getBytes("gbk").length <= 20) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			MyToast.showToast(ctx, "安全保护答案的长度要求为2-20位字符");
			return false;
		}
	}
	
	public static boolean isResNoHint(Context ctx, String res) {
		if (TextUtils.isEmpty(res)) {
			return false;
		} else {
			try {
				// 确认密码答案长度
				if (res.getBytes("gbk").length >= 2 && res.getBytes("gbk").length <= 20) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			return false;
		}
	}

	// 验证短信验证码是否长度为6位
	public static boolean authCodeIsok(Context ctx, String authcode) {
		if (TextUtils.isEmpty(authcode)) {
			MyToast.showToast(ctx, "短信验证码不能为空");
			return false;
		} else {
			// Counts chars, not GBK bytes like the length checks above.
			if (authcode.length() == 6) {
				return true;
			} else {
				MyToast.showToast(ctx, "短信验证码为6位数字，请您重新输入");
				return false;
			}
		}
	}

	/**
	 * 隐藏用户姓名 规则：姓名的第一位字符替换为*
	 * @param custname
	 * @return
	 */
	public static String hideAccCustNameWithOneStar(String custname){
		String showcustname = "";
		if(TextUtils.isEmpty(custname)){
			showcustname = "";
		}else{
			// "李" becomes "*" and "张三" becomes "*三"; null or empty input gives "".
			if(custname.length()==1){
				showcustname = "*";     //留*代表隐藏
			}else{
				String temp = custname.substring(1);
				showcustname = "*"+temp;     
			}
		}
		return showcustname;
	}

	// 支付密码为空时提示并返回true
	public static boolean checkPayPwd(Context ctx, String payPwd) {
		boolean isOk=false;
		if(TextUtils.isEmpty(payPwd)){
			MyToast.showToast(ctx, "支付密码不能为空");
			isOk=true;
		}
		return isOk;
	}

	public static boolean checkCustName(Context ctx, String custname) {
		if(TextUtils.isEmpty(custname)){
			return false;
		}else{
			// 真实姓名只能包含字母和汉字
			if (Pattern.matches("[\u4e00-\u9fa5A-Za-z]+", custname)) {
				return true;
			} else {
				return false;
			}

		}
	}
}
