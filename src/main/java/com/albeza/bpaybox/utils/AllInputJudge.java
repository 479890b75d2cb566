/*
 * Validates form input for login, password change, phone and credit-card top-up, bank transfer,
 * card swipe, feedback and lottery charge, and attaches text watchers to input fields. Each judge
 * method walks its checks in a fixed order and stops at the first failure, showing one toast from
 * string resources or a literal and returning false. True means every check passed, except in
 * swipCardJudge, where true means an error. The two static methods install TextWatcher listeners
 * whose state lives inside each anonymous watcher, one per EditText.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;

/**
 * 获取输入框的内容并判断合法性
 */
public class AllInputJudge {
	/**
	 * Built eagerly and has no fields, so every caller shares one stateless instance.
	 */
	private static final AllInputJudge instance = new AllInputJudge();

	public static AllInputJudge getInstance() {
		return instance;
	}

	// 登录
	public boolean loginJudge(Context context, String loginAccount,
			String loginPasswd) {
		StringIsLawful mIsLawful = new StringIsLawful();
		// 账号
		if (mIsLawful.isStrEmpty(loginAccount)) {
			MyToast.showToast(context, context.getString(R.string.eCli0008));
		} else {
			if (mIsLawful.isMobile(loginAccount)) {
				// 密码
				if (mIsLawful.isStrEmpty(loginPasswd)) {
					MyToast.showToast(context, context.getString(R.string.eCli0009));
				} else {
					// Only the length is checked here, 6 to 20 chars, which is looser than the
					// letter-and-digit rule isRegiestPWD applies at registration.
					int pwd_length = loginPasswd.length();
					if (pwd_length >= 6 && pwd_length <= 20) {
						return true;
					} else {
						MyToast.showToast(context, context.getString(R.string.eCli2004));
					}

				}
			} else {
				MyToast.showToast(context, context.getString(R.string.eCli3003));
			}
		}
		return false;
	}

	/**
	 * 功能描述：修改密码
	 * 
	 * @param context
	 * @param codeword
	 * @param oldPwd
	 * @param newPwd
	 * @param newAgainPwd
	 * @return
	 */
	public boolean updatePsswdJudge(Context context, String codeword,
			String oldPwd, String newPwd, String newAgainPwd) {
		StringIsLawful mIsLawful = new StringIsLawful();
			if (mIsLawful.isStrEmpty(oldPwd)) {
				MyToast.showToast(context, context.getString(R.string.eCli0010));
			} else {
				int old_length = oldPwd.length();
				// The old password gets only the 6 to 20 length check, while the new one must also
				// satisfy isRegiestPWD; both failures show the same eCli2004 message.
				if (old_length >= 6 && old_length <= 20) {
					if (mIsLawful.isStrEmpty(newPwd)) {
						MyToast.showToast(context, context.getString(R.string.eCli0011));
					} else {
						if (AccountPwdTools.isRegiestPWD(newPwd)) {

							// Compared only after newPwd is valid, so a mismatch is reported last.
							if (newAgainPwd.equals(newPwd)) {
		
								return true;
							} else {
								MyToast.showToast(context, context.getString(R.string.eCli4003));
							}

						} else {
							MyToast.showToast(context, context.getString(R.string.eCli2004));
						}

					}
				} else {
					MyToast.showToast(context, context.getString(R.string.eCli2004));
				}

			}
		return false;
	}

	/**
	 * 功能描述：判断充值输入框的合法性
	 * 
	 * @param context
	 * @param phoneNum
	 * @param phoneNumAgain
	 * @param moneyIsNull
	 * @return
	 */
	public boolean phoneChargeJudge(Context context, String phoneNum,
			String phoneNumAgain, boolean moneyIsNull) {
		StringIsLawful mIsLawful = new StringIsLawful();
		if (mIsLawful.isStrEmpty(phoneNum)) {
			MyToast.showToast(context, context.getString(R.string.eCli0001));
		} else {
			// 判断电话号码是否合法
			if (mIsLawful.isMobile(phoneNum)) {
				if (phoneNumAgain.equals(phoneNum)) {
					// Passes only when moneyIsNull is true, as the flag stands.
					if (moneyIsNull) {
						return true;
					} else {
						MyToast.showToast(context, context.getString(R.string.eCli1001));
					}
				} else {
					MyToast.showToast(context, context.getString(R.string.eCli4001));
				}
			} else {
				MyToast.showToast(context, context.getString(R.string.eCli3001));
			}
		}
		return false;
	}

	/**
	 * 功能描述：信用卡充值判断
	 * 
	 * @param context
	 * @param creditNo
	 *            充值的卡号
	 * @param parName
	 *            |资金支付接口名称|查--mer/pub/merPubData.do
	 * @param price
	 *            充值金额
	 * @return
	 */
	public boolean creditChargeJudge(Context context, String creditNo,
			String parName, String price) {
		StringIsLawful mIsLawful = new StringIsLawful();
		if (mIsLawful.isStrEmpty(creditNo)) {
			MyToast.showToast(context, context.getString(R.string.eCli0007));
		} else {
			int len = creditNo.length();
			// Bounds are inclusive: 12 and 20 chars pass, 11 and 21 fail.
			if (len >= 12 && len <= 20) {
				if (mIsLawful.isStrEmpty(parName)) {
					MyToast.showToast(context, context.getString(R.string.eCli0006));
				} else {
					if (mIsLawful.isStrEmpty(price)) {
						MyToast.showToast(context, context.getString(R.string.eCli0005));
					} else {
						if (mIsLawful.isAmount(price)) {
							double money = Double.parseDouble(price);
							// isAmount runs before the parse; then "2" and "2.00" pass, while
							// "1.99" shows the minimum-amount toast.
							if (money >= 2) {
								return true;
							} else {
								MyToast.showToast(context, "还款金额至少2元");
							}
						} else {
							MyToast.showToast(context, context.getString(R.string.eCli3002));
						}
					}
				}
			} else {
				MyToast.showToast(context, context.getString(R.string.eCli2003));
			}

		}
		return false;
	}

	/**
	 * 功能描述：银行卡转账
	 * 
	 * @param context
	 * @param bankIsNull
	 * @param recAcc
	 * @param recAccAgain
	 * @param recName
	 * @param price
	 * @return
	 */
	public boolean bankInfoJudge(Context context, boolean bankIsNull,
			String recAcc, String recAccAgain, String recName, String price) {
		StringIsLawful mIsLawful = new StringIsLawful();
		// bankIsNull must be true before any other field is looked at; false shows eCli1002 at
		// once.
		if (bankIsNull) {
			if (mIsLawful.isStrEmpty(recAcc)) {
				MyToast.showToast(context, context.getString(R.string.eCli0002));
			} else {
				int rec_length = recAcc.length();
				if (rec_length >= 6 && rec_length <= 20) {
					if (recAccAgain.equals(recAcc)) {
						if (mIsLawful.isStrEmpty(recName)) {
							MyToast.showToast(context, context.getString(R.string.eCli0004));
						} else {
							if (mIsLawful.isStrEmpty(price)) {
								MyToast.showToast(context, context.getString(R.string.eCli0005));
							} else if (!mIsLawful.isAmount(price)) {
								MyToast.showToast(context, context.getString(R.string.eCli3002));
							} else {
								double money = Double.parseDouble(price);
								// Same minimum of 2 as credit repayment, so "0.5" fails.
								if (money >= 2) {
									return true;
								} else {
									MyToast.showToast(context, "转账金额至少2元");
								}
							}

						}
					} else {
						MyToast.showToast(context, context.getString(R.string.eCli4002));
					}
				} else {
					MyToast.showToast(context, context.getString(R.string.eCli2001));
				}
			}
		} else {
			MyToast.showToast(context, context.getString(R.string.eCli1002));
		}
		return false;
	}
	
	// 输入有误时提示并返回true
	public boolean swipCardJudge(Context ctx, String cardno, String password){
		boolean err = false;
		if(TextUtils.isEmpty(cardno)){
			err = true;
			MyToast.showToast(ctx, "请刷卡");
		}else{
			// An empty password is accepted and returns false; a non-empty one must be exactly 6
			// chars, so "12345" returns true with a toast.
			if(!TextUtils.isEmpty(password)){
				if(password.length()!=6){
					err = true;
					MyToast.showToast(ctx, "请输入正确密码");
				}else{
					err=false;
				}
			}else{
				err = false;
			}
		}
		return err;
	}

	/**
	 * 功能描述：意见反馈
	 * 
	 * @param context
	 * @param advice
	 * @param contact
	 * @return
	 */
	public boolean adviceJudge(Context context, String advice, String contact) {
		StringIsLawful mIsLawful = new StringIsLawful();
		if (mIsLawful.isStrEmpty(advice)) {
			MyToast.showToast(context, context.getString(R.string.eCli0012));
		} else {
			// Contact is required in addition to the advice text.
			if (!mIsLawful.isStrEmpty(contact)) {
				return true;
			} else {
				MyToast.showToast(context, context.getString(R.string.eCli0013));
			}

		}
		return false;
	}

	public boolean caipChargePrice(Context context, String price) {
		StringIsLawful mIsLawful = new StringIsLawful();

		if (mIsLawful.isStrEmpty(price)) {
			MyToast.showToast(context, context.getString(R.string.eCli0005));
		} else {
			if (mIsLawful.isAmount(price)) {
				double money = Double.parseDouble(price);
				// A parsed value of 0 fails here and falls through to the same eCli3002 toast as
				// malformed input.
				if (money > 0) {
					return true;
				}
			}
			MyToast.showToast(context, context.getString(R.string.eCli3002));

		}
		return false;
	}

	/**
	 * Keeps the amount field to one decimal point with at most two digits after it, and drops a
	 * point typed first. The watcher holds lastValidText, the last text that passed, and when an
	 * edit breaks a rule it restores that text with the cursor at its end.
	 */
	public static void setEditListener(final EditText mEdTxtPayMoney) {
		final EditText et = mEdTxtPayMoney;
		mEdTxtPayMoney.addTextChangedListener(new TextWatcher() {
			boolean setTextFlag = true;
			String lastValidText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("TAG", "onTextChanged >>>>s=" + s + "start=" + start
						+ "before=" + before + "count=" + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("TAG", "beforeTextChanged >>>>s=" + s + "start=" + start
						+ "after=" + after + "count=" + count);
			}

			// Each setText below fires this watcher again. The restored text then passes the
			// checks and is saved as lastValidText.
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("TAG", "afterTextChanged" + s);
				if (setTextFlag) {
					String str = et.getText().toString();
					// A lone "." is cleared; the re-fired watcher then sees "" and stores it as
					// lastValidText.
					if (str.length()==1) {
						String cstr = str.substring(0);
						if(cstr.equals(".")){
							et.setText("");
						}
					}else{
						int len = str.length();
						boolean flag = false;
						int countPointNumber=0;
						int countAfterPotion=0;
						for (int i = 0; i < len; i++) {
							String cstr = str.substring(i, i + 1); // 逐个拿出字符
							if (cstr.equals(".")) { // .在第一位时去掉
								if (i == 0) {
									// ".5" becomes "5", with the cursor moved to the end.
									String withoutLeadingPoint = str.substring(1);
									et.setText(withoutLeadingPoint);
									et.setSelection(withoutLeadingPoint.length());
									return;
								}else{
									countPointNumber++;
									flag=true;
								}
							}
							// countAfterPotion counts the point itself plus every char after the
							// first point, so it exceeds 3 only when there are more than two
							// decimals.
							if(flag){
								countAfterPotion++;
							}
						}
						// 多个小数点或小数超过两位时恢复上次的内容
						if(countPointNumber>=2){
							// A second point, as in "1.2.", restores the previous text.
							et.setText(lastValidText);
							et.setSelection(lastValidText.length());
							return;
						}else{
							// Example: "12.34" gives 3 and is kept, while "12.345" gives 4 and is
							// reverted.
							if(countAfterPotion>3){
								et.setText(lastValidText);
								et.setSelection(lastValidText.length());
								return;
							}
						}
					}
					lastValidText=str;
				}
			}
		});
	}

	// 输入特定内容时显示隐藏的布局
	public static void ipSet(EditText edit,final LinearLayout linear){
		final EditText et = edit;
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Compares the whole text on every change; the layout is shown once the text
				// equals this fixed string and this watcher never hides it again.
				if(!et.getText().toString().equals("110119120")){
					return;
				}
				linear.setVisibility(View.VISIBLE);
			}
		});
	}

}
