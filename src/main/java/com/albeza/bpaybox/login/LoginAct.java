/*
 * Drives the merchant login screen: it checks the account, password and an image code drawn on the
 * device, then signs in over HTTP and routes the user onward. A login click in ClickEvents passes
 * local validation and the code comparison, then login() checks the network. It either fetches the
 * login public key with getData() or goes straight to loginMainHome(), which sends the
 * RSA-encrypted password. Replies are written into the shared Session user and environment maps. A
 * success posts message -100 to handler, which closes the progress dialog and calls nextActivity()
 * to pick the agreement, password-change or home screen.
 */
package com.albeza.bpaybox.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.DialogUtils;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.newrsa.EncRSA;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.register.RegAct;
import com.albeza.bpaybox.storage.util.LoadImage;
import com.albeza.bpaybox.user.center.ForgetPwdAct;
import com.albeza.bpaybox.user.center.UpdateUserPwdAct;
import com.albeza.bpaybox.utils.AllInputJudge;
import com.albeza.bpaybox.utils.EditSpaceTools;
import com.albeza.bpaybox.utils.NetUtil;
import com.albeza.bpaybox.utils.RandomView;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.utils.StringIsLawful;
import com.albeza.bpaybox.version.update.VersionUpdate;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 
 * Description：登录界面
 *
 */
public class LoginAct extends BaseAct {

	// 账户、密码相关
	private EditText mLoginAccount;
	private EditText mLoginPwd;
	private EditText mEdtxtCode;
	private ImageView mIvewRandom;

	private Intent mIntent;
	private ImageView mImageLogo;
	private TextView mTxtBottomLine;
	private LinearLayout mLlayoutBottom;

	// 忘记密码、注册、登陆按钮
	private Button mLoginBt;
	private TextView mForgetPwdTx;
	private TextView mRegisterTx;
	private CustomDialogView mCustomDialogView;
	
	//临时测试IP地址
	private LinearLayout ip_parent;
	private EditText ip_edit;
	private EditText reg_ip_edit;
	private Button ip_btn;
	
	/**
	 * Static and assigned in onCreate, so it refers to the most recently created instance of this
	 * screen.
	 */
	public static Context mContext;

	/**
	 * Text of the code currently drawn in mIvewRandom; getRandomImage replaces both together, so
	 * ClickEvents always compares against the picture the user sees.
	 */
	private String strRandomCode;// 随机数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		mContext = this;
		initView();
		setInitView();
		// Must follow initView, because getRandomImage writes into mIvewRandom.
		getRandomImage();
		// Also depends on initView, since it attaches long-press handling to mLoginPwd.
		testMethod();
		// 判断更新
		VersionUpdate.isUpdateVersion(this);
	}

	/**
	 * Description：初始化view
	 * 
	 */
	private void initView() {

		mLoginBt = (Button) findViewById(R.id.login_bt);
		mForgetPwdTx = (TextView) findViewById(R.id.find_pwd_text);
		mRegisterTx = (TextView) findViewById(R.id.login_text_register);
		mLoginAccount = (EditText) findViewById(R.id.login_account);
		mLoginPwd = (EditText) findViewById(R.id.login_pwd);
		mEdtxtCode = (EditText) findViewById(R.id.login_edtxt_random);
		mImageLogo = (ImageView) findViewById(R.id.login_ivew_logo);
		mTxtBottomLine = (TextView) findViewById(R.id.login_txt_line);
		mLlayoutBottom = (LinearLayout) findViewById(R.id.login_llayout_bottom);
		mIvewRandom = (ImageView) findViewById(R.id.login_ivew_random);

		// 点击事件注册
		ClickEvents ces = new ClickEvents();
		mLoginBt.setOnClickListener(ces);
		mForgetPwdTx.setOnClickListener(ces);
		mRegisterTx.setOnClickListener(ces);
		mIvewRandom.setOnClickListener(ces);
		// 设置过滤文本
		mLoginPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new EditSpaceTools() });
	}

	private void setInitView() {

	}

	private void getRandomImage() {
		// The picture is drawn first and getCode is read afterwards, so strRandomCode holds the
		// code produced by this createBitmap call.
		mIvewRandom.setImageBitmap(RandomView.getInstance().createBitmap());
		strRandomCode = RandomView.getInstance().getCode();
	}

	// 测试用IP地址设置
	private void testMethod() {

		ip_parent = (LinearLayout) findViewById(R.id.ip_parent);
		ip_edit = (EditText) findViewById(R.id.ip);
		reg_ip_edit = (EditText) findViewById(R.id.ip2);
		ip_btn = (Button) findViewById(R.id.ip_sure);
		//密码框长按事件
		AllInputJudge.ipSet( mLoginPwd,ip_parent);

		ip_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Overwrites the static base addresses in AbstractHttp, so every later request in
				// the app goes to the typed hosts, not only this screen's requests.
				AbstractHttp.BASE_URL = ip_edit.getText().toString();
				AbstractHttp.BASE_URL2 = reg_ip_edit.getText().toString();
				ip_parent.setVisibility(View.INVISIBLE);
			}});
	}

	private void setLogo() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		setLogo();
		// Restores the account that onStop saved under the same file and key, so the field is
		// refilled each time the screen becomes visible.
		String account = SharedPreStorageMgr.getIntance().getStringValue("albezaLogin", this, "LoginActAcc");
		mLoginAccount.setText(account);
	}

	/**
	 * Description：判断网络可用性，并登陆
	 * 
	 */
	private void login() {
		if (!NetUtil.isNetConnected(this)) {
			MyToast.showNetToast(this, this.getResources().getString(R.string.eCli5003), false);
			return;
		}
		// A 2G connection only shows a warning; the login still goes ahead.
		if (NetUtil.is2G(this)) {
			MyToast.showNetToast(this, this.getResources().getString(R.string.eCli5004), false);
		}
		// 查看是否已经获取登录公钥
		String pubkey = Session.getSession().getEnv().get("loginPubkeys");
		// getData caches the key in the session environment, so only the first attempt in a
		// session makes the extra merPubData request before logging in.
		if (pubkey == null) {
			getData();
		} else {
			// 创建交易进度框
			createDialog("正在加载中...");
			loginMainHome();
		}

	}

	private void getData() {
		// 创建交易进度框
		createDialog("正在加载中...");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "merPubData");
		paramMap.put("diviDevice", "dot");
		// On a "true" header, stores the key, key group, charge amounts and version fields in the
		// environment, then chains into loginMainHome with the progress dialog still open.
		Http.send("/mer/pub/merPubData.do", paramMap, this, false, new Action() {
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {

					String loginPubkey = ctx.getOut().get("loginPubkey");
					String hsmMerKeyGroup = ctx.getOut().get("hsmMerKeyGroup");
					List<Map<String, String>> PhomeChargeInfo = ctx.getOut().getItems("mobileChargeAmount");
					ctx.getEnv().add("loginPubkeys", loginPubkey);
					ctx.getEnv().add("hsmMerKeyGroup", hsmMerKeyGroup);
					ctx.getEnv().add("mobileChargeAmounts", PhomeChargeInfo);
					// 新增版本字段
					ctx.getEnv().add("ver_version", ctx.getOut().get("version"));
					ctx.getEnv().add("ver_downloadUrl", ctx.getOut().get("downloadUrl"));
					ctx.getEnv().add("ver_verDesc", ctx.getOut().get("verDesc"));
					ctx.getEnv().add("ver_downFlag", ctx.getOut().get("downFlag"));

					loginMainHome();
				}

				// Only an explicit "false" header is handled here; errHandle and onFailure cover
				// transport errors.
				if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					dismissDialog();
					MyToast.showNetToast(LoginAct.this, "登录失败,请重试！", false);
				}
			}

			public void errHandle(Exception e) {
				dismissDialog();
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissDialog();
				MyToast.showToast(LoginAct.this, "登录失败,请重试！");
			}

			public void onFinish() {
				super.onFinish();
				// Redraws the image code after every completion, successful or not, so a retry
				// needs the newly shown code.
				getRandomImage();
			}
		});
	}

	private void loginMainHome() {
		String user_account = mLoginAccount.getText().toString(); // 登录账号
		String user_pwd = this.mLoginPwd.getText().toString(); // 登录密码

		// 对密码进行RSA加密
		String encAfterPass = null;
		try {
			// If encryption throws, the dialog is closed and no request is sent; the plain
			// password is never put into the request map.
			encAfterPass = EncRSA.EncPass(user_pwd);
		} catch (Exception e2) {
			e2.printStackTrace();
			dismissDialog();
			MyToast.showToast(this, "登录失败,请重试！");
			return;
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "merLoginMbs");
		paramMap.put("mobile", user_account);
		// The account goes into the session user map before any reply arrives, so it is set
		// whether or not login succeeds.
		Session.getSession().getUser().add("posMobile", user_account);
		paramMap.put("loginPwd", encAfterPass);
		// 取得当前终端的KSN
		paramMap.put("divNo", Session.getSession().getUser().get("ksn"));
		// Cleared again in ClickEvents before each attempt as well.
		mLoginBt.setFocusable(false);
		Http.send("/mer/user/merLoginMbs.do", paramMap, this, false, new Action() {
			
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {

					String posName = ctx.getOut().get("posName"); // 用户名
					String posAddress = ctx.getOut().get("posAddr"); // 地址
					String posContact = ctx.getOut().get("contacts"); // 联系人
					String signFlag = ctx.getOut().get("signFlag"); // 标注
					String userRandom = ctx.getOut().get("userRandom"); // 随机数
					String commpanyLogoUrl = ctx.getOut().get("commpanyLogo"); // 公司logo
					String codeWord = ctx.getOut().get("codeWord"); // 编码字
					String bag = ctx.getOut().get("bag");
					// 取得商户可用的功能的
					List<Map<String, String>> menuData = ctx.getOut().getItems();

					// 交易账户
					String accountName = ctx.getOut().get("accountName");
					String accountNo = ctx.getOut().get("accountNo");
					
					//判断是否通知用户
					String hasMessage = ctx.getOut().get("hasMessage");
					String continueLogin = ctx.getOut().get("continueLogin");
					String message = ctx.getOut().get("message");
					
					// An empty sign flag is stored in the user map as null.
					if (signFlag.equals(""))
						signFlag = null;

					ctx.getUser().add("posName", posName);
					ctx.getUser().add("posAddr", posAddress);
					ctx.getUser().add("contacts", posContact);
					ctx.getUser().add("signFlag", signFlag);
					ctx.getUser().add("userRandom", userRandom);
					ctx.getUser().add("commpanyLogoUrl", commpanyLogoUrl);
					ctx.getUser().add("codeWord", codeWord);
					ctx.getUser().add("bag", bag);
					ctx.getUser().add("terminalNo", ctx.getOut().get("terminalNo"));
					ctx.getUser().add("merchantNo", ctx.getOut().get("merchantNo"));
					ctx.getUser().add("incMerchantNo", ctx.getOut().get("incMerchantNo"));
					ctx.getUser().add("menuData", menuData);
					ctx.getUser().add("accountName", accountName);
					ctx.getUser().add("accountNo", accountNo);
					// Every successful login sets the payment method to the fixed value "11".
					ctx.getUser().add("payMethod", "11");

					//如果为空，或者false，说明不通知
					if(TextUtils.isEmpty(hasMessage) || !hasMessage.equals("true")) {
						//进入登录跳转
						handler.sendMessage(handler.obtainMessage(-100, ""));
					} 
					//如果为true，并且为true
					else if(!TextUtils.isEmpty(continueLogin) && continueLogin.equals("true")) {
						// hasMessage and continueLogin both "true": the message is shown, and
						// login proceeds only when the user presses the positive button in
						// createMsgDialog.
						createMsgDialog(message);
					}
					//如果为true，并且为false
					else {
						// hasMessage "true" with continueLogin missing or not "true": only the
						// message is shown, no -100 is posted, and the user stays on this screen.
						DialogUtils.getDialog(LoginAct.this, message);
					}
				}
				if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					dismissDialog();

					// The server's errMsg header is shown as is, and the image code is redrawn for
					// the next try.
					String errMessage = ctx.getOut().getHeader("errMsg");
					MyToast.showNetToast(LoginAct.this, errMessage, false);
					getRandomImage();

				}
			}

			public void errHandle(Exception e) {
				dismissDialog();
				MyToast.showToast(LoginAct.this, "登录失败,请重试！");
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissDialog();
				MyToast.showToast(LoginAct.this, LoginAct.this.getString(R.string.eCli5001));
				getRandomImage();
				
			}

			public void onFinish() {
				super.onFinish();
				// Runs after every outcome, so the progress dialog is closed even on the
				// message-only branch that never reaches handler.
				dismissDialog();
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; posts from
	 * LoadImageThread still touch the views on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The only code handled; it is posted after a successful login, from the
			// createMsgDialog button, or from LoadImageThread.
			case -100:
				dismissDialog();
				nextActivity();
				break;
			default:
				break;
			}
		}
	};

	private void nextActivity() {

		// Both fields are read and trimmed before they are cleared just below, and the trimmed
		// values drive the routing.
		String acc = mLoginAccount.getText().toString().trim();
		String pwd = mLoginPwd.getText().toString().trim();

		mLoginPwd.setText("");
		mEdtxtCode.setText("");

		// 判断是否协议，是否显示
		if (isReadAgreement()) {
			// With the agreement recorded, a password equal to "888888" sends the user to
			// UpdateUserPwdAct for any account other than "15888888888"; that account, or any
			// other password, goes to MainHomeAct.
			if (pwd.equals("888888")&&!acc.equals("15888888888")) {
				mLoginPwd.setText("");
				mIntent = new Intent(this, UpdateUserPwdAct.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, MainHomeAct.class);
				// CLEAR_TOP removes activities above an existing MainHomeAct, and isLogin tells it
				// the start came from a login.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("isLogin", true);
				startActivity(mIntent);
			}
		} else {
			// Agreement not yet accepted: the trimmed account and password are passed as extras
			// accK and pwdK to AgreementAct.
			mIntent = new Intent(this, AgreementAct.class);

			mIntent.putExtra("pwdK", pwd);
			mIntent.putExtra("accK", acc);
			startActivity(mIntent);
		}
	}

	/**
	 * Description：显示交易进度框，或设置进度框中文字
	 * 
	 */
	private void createDialog(String str) {
		// A new dialog is built only when none is showing; a call while one is visible keeps it
		// and its old text.
		if (mCustomDialogView == null || !mCustomDialogView.isShowing()) {
			mCustomDialogView = new CustomDialogView(this, true, true, str);
			mCustomDialogView.show();
		}
	}

	/**
	 * Description：隐藏交易进度框
	 * 
	 */
	private void dismissDialog() {
		if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
			mCustomDialogView.dismiss();
		}
	}

	// 判断协议是否已经被读取
	private boolean isReadAgreement() {
		// The flag is keyed by the posName that loginMainHome stored from the login reply, so
		// acceptance is tracked per merchant name and is only meaningful after a successful login.
		return SharedPreStorageMgr.getIntance().getBooleanValue("agreement", this, Session.getSession().getUser().getString("posName"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the current account text whenever the screen stops, even after a failed login, for
		// onStart to restore.
		SharedPreStorageMgr.getIntance().saveStringValue("albezaLogin", this, "LoginActAcc", mLoginAccount.getText().toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 提示消息弹框，确定后继续登录
	 */
	private void createMsgDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendMessage(handler.obtainMessage(-100, ""));
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key ends the whole app process instead of only closing this screen, so the
			// return below is not reached for it.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	class ClickEvents implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 图片验证码点击
			case R.id.login_ivew_random:
				getRandomImage();
				break;
			// 登陆按钮
			case R.id.login_bt:
				String acc = mLoginAccount.getText().toString().trim();
				String pwd = mLoginPwd.getText().toString().trim();
				
				mLoginBt.setFocusable(false);
				// loginJudge checks the account and password first; the image code is compared
				// only when it returns true.
				if (AllInputJudge.getInstance().loginJudge(LoginAct.this, acc, pwd)) {
					String tempCode = mEdtxtCode.getText().toString();

					// Case-insensitive under the default locale, so lowercase letters typed for
					// uppercase letters in the picture still match.
					if (tempCode.toLowerCase(Locale.getDefault()).equals(strRandomCode.toLowerCase(Locale.getDefault()))) {
						 login();
					} else {
						MyToast.showToast(LoginAct.this, "请输入正确的附加码");
						
					}
				}
				break;
			// 注册按钮
			case R.id.login_text_register:

				mIntent = new Intent(LoginAct.this, RegAct.class);
				startActivity(mIntent);
				break;
			// 忘记密码点击事件					
			case R.id.find_pwd_text:
				mIntent = new Intent(LoginAct.this, ForgetPwdAct.class);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the logo URL from the session and turns backslashes into slashes. It takes the last
	 * path segment as a file name, then either has LoadImage fetch the picture with handler or
	 * posts -100 at once.
	 */
	private class LoadImageThread extends Thread {

		@Override
		public void run() {
			super.run();
			String commpanyLogoUrl = Session.getSession().getUser().get("commpanyLogoUrl"); // 公司logo
			String imagename =  null; 
			if (!new StringIsLawful().isStrEmpty(commpanyLogoUrl)) {
				String[] temp = commpanyLogoUrl.replaceAll("\\\\", "/").split("/");
				// A URL without separators splits into one element and leaves imagename null; for
				// example "a\b.png" becomes ["a", "b.png"] and gives "b.png".
				if (temp.length > 1) {
					imagename = temp[temp.length - 1];
				} 
			}
			// When checkImage returns true, getPicture is given handler; otherwise -100 is posted
			// directly, which closes the dialog and moves on through nextActivity.
			if (LoadImage.getInstance().checkImage(LoginAct.this, imagename)) {
				LoadImage.getInstance().getPicture(LoginAct.this, commpanyLogoUrl, imagename, handler);
			} else {
				handler.sendMessage(handler.obtainMessage(-100, ""));
			}
		}
	}
}
