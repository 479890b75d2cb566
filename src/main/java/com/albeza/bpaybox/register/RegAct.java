/*
 * Registers a merchant: the screen collects identity, phone, login password, security question,
 * settlement account, bank branch and device number, plus ten required photos and one optional
 * photo, then posts everything in one multipart request. onCreate binds the views and refills them
 * from the "reg_user" preferences, so a draft survives the activity being rebuilt while the camera
 * or gallery is open. Tapping a photo slot records which slot is active in mPosition and IvewTemp;
 * onActivityResult then stores the file path in UrlList and shows a preview. Province, city and
 * bank are picked in a chain: choosing a city triggers a bank lookup that fills mListBody. The
 * register button runs checkInput and then uploadThread, which reports back to the UI thread
 * through numbered handler messages.
 */
package com.albeza.bpaybox.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.ListDialogView;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.bluetooth.BluetoothKSNAct;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.Md5;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.json.parse.BodyInfo;
import com.albeza.bpaybox.json.parse.Group;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.JsonAction;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.sqlite.util.ProvinceCity;
import com.albeza.bpaybox.utils.AccountPwdTools;
import com.albeza.bpaybox.utils.CardTools;
import com.albeza.bpaybox.utils.EditSpaceTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.PhotoProcess;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegAct extends BaseAct implements View.OnClickListener,IActionListener,com.albeza.bpaybox.utils.IActionListener {

    /**
     * Public request codes that are not used by the activity's own startActivityForResult calls
     * below, which use PHOTO_PICKED_WITH_DATA and CAMERA_WITH_DATA instead.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * Photo source choices; createChoiceDialog maps index 0 to the camera and index 1 to the
     * gallery, and index 2 (cancel) falls to the default branch and does nothing.
     */
    private CharSequence[] items = { "照相", "相册", "取消" };
    /**
     * Locally generated verification code; it is sent by SMS and later compared with what the user
     * typed, so it must stay unchanged between sending and submitting.
     */
    private String randomAuchcode = "";
    private String strName = "";
    private String strUserIdcard = "";
    private String strMobile = "";
    /**
     * Phone number the last code was sent to; checkInput requires it to equal the submitted
     * number.
     */
    private String strTempMoblie = "";
    private String strAuthCode = "";
    private String strPwd = "";
    private String strPwdAgain = "";
    private String strAccount_name = "";
    private String strAccount_no = "";
    private String strBank_name = "";
    private String strSn = "";
    /**
     * Branch code of the bank chosen in the list dialog, set in callBack and sent as "cnaps_no";
     * it stays null if the bank name was typed by hand.
     */
    private String mListBodyCode;
    
    private int intScrY = 0;
    
/**
 * Eleven file paths, one for each photo slot in imageView1 to imageView11 order; an empty string
 * means the slot has no photo yet. Slots 0 to 9 are required by checkInput, and slot 10 is
 * optional.
 */
private List<String> UrlList = new ArrayList<String>();
    
    /**
     * Index into UrlList of the photo slot being filled; it is set before the picker starts and
     * read when its result returns.
     */
    private int mPosition = 0;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private Uri photoUri;
    private Bitmap photoBmp = null;
    /**
     * Banks returned by reqBankAcc for the entered account and city; it is null when no lookup has
     * run yet or when the lookup succeeded with an empty list.
     */
    private List<BodyInfo> mListBody = null;
    private String strProvice;
    private String strCity;
    private List<String> mListBankName;
    
    private EditText EtxtLoginPwd;
	private EditText EtxtLoginAgain;
    private EditText EtxtMerchantName;
    private EditText EtxtIdcard  ;
    private EditText EtxtPhoneNo ;
    private EditText EtxtJiesuanAccountName;
    private EditText EtxtBankNo;
    private EditText EtxtBankname;
    private EditText EtxtAuthCode;
    private TextView EtxtDeviceNo;
    private TextView EtxtKaiHuProvice;
    private TextView EtxtKaiHuCity;
    private EditText mEdtxtMibaoAnswer;
    private TextView mTxtMibaoQuestion;
    private TextView mTxtAgreement;
    private CheckBox mCBoxAgreement;
    
    private ImageView IvewOne ;
    private ImageView IvewTwo ;
    private ImageView IvewThree ;
    private ImageView IvewFour ;
    private ImageView IvewFive ;
    private ImageView IvewSix ;
    private ImageView IvewSeven ;
    private ImageView IvewEight ;
    private ImageView IvewNine ;
    private ImageView IvewTen ;
    private ImageView IvewEleven;
    
    /**
     * ImageView of the slot being filled; the preview bitmap is set on it after the camera or
     * gallery returns, or by message 8.
     */
    private ImageView IvewTemp ;
    
    private Button mBtnAuthCode;
    private Button mBtnNext;
    private Button mBtnChoiceKaiHu;
    private ScrollView mScrollvew;
    
    /**
     * Message text shared between the upload callbacks and the handler; it is written before
     * message 2 is sent so the toast shows it.
     */
    private String result;
    private String strMibaoQuestion;
    private String strMibaoAnswer;
    private CustomDialogView mCustomDialogView;
    
    private String ksn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindWidget must run before setWidget, because setWidget dereferences every view that
        // bindWidget looks up.
        setContentView(R.layout.register_act);
        MyLogger.aLog().e("onCreate>>>>>>>>>>>>>>>>>>>>>>>");
        onViewStrToBackAndHome(this,"商户注册",false);
        bindWidget();
        initData();
        setWidget();
    }
    
    /**
     * 
     * 把控件都放到这里
     */
    @Override
    public void bindWidget() {
        super.bindWidget();
        
        EtxtMerchantName = (EditText) findViewById(R.id.reg_edtxt_merchant_name);
        EtxtIdcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);
        EtxtPhoneNo = (EditText) findViewById(R.id.reg_edtxt_phone_num);
        EtxtAuthCode = (EditText) findViewById(R.id.reg_edtxt_authcode);
        EtxtLoginPwd = (EditText) findViewById(R.id.reg_edtxt_pwd);
        EtxtLoginAgain = (EditText) findViewById(R.id.reg_edtxt_pwd_again);
        EtxtJiesuanAccountName = (EditText) findViewById(R.id.reg_edtxt_account_name);
        EtxtBankNo = (EditText) findViewById(R.id.reg_edtxt_bankcardno);
        EtxtKaiHuProvice = (TextView) findViewById(R.id.reg_edtxt_provice);
        EtxtKaiHuCity = (TextView) findViewById(R.id.reg_edtxt_city);
        EtxtBankname = (EditText) findViewById(R.id.reg_edtxt_bankname);
        EtxtDeviceNo = (TextView) findViewById(R.id.reg_edtxt_device_no);
        mTxtMibaoQuestion = (TextView) findViewById(R.id.reg_edtxt_mibao_question);
        mEdtxtMibaoAnswer = (EditText) findViewById(R.id.reg_edtxt_mibao_answer);
        mTxtAgreement = (TextView) findViewById(R.id.reg_text_agreement);
        mCBoxAgreement = (CheckBox) findViewById(R.id.reg_cbox_agreement);
        
        IvewOne= (ImageView) findViewById(R.id.imageView1);
        IvewTwo= (ImageView) findViewById(R.id.imageView2);
        IvewThree= (ImageView) findViewById(R.id.imageView3);
        IvewFour= (ImageView) findViewById(R.id.imageView4);
        IvewFive= (ImageView) findViewById(R.id.imageView5);
        IvewSix= (ImageView) findViewById(R.id.imageView6);
        IvewSeven= (ImageView) findViewById(R.id.imageView7);
        IvewEight= (ImageView) findViewById(R.id.imageView8);
        IvewNine= (ImageView) findViewById(R.id.imageView9);
        IvewTen= (ImageView) findViewById(R.id.imageView10);
        IvewEleven= (ImageView) findViewById(R.id.imageView11);
        
        mBtnAuthCode = (Button) findViewById(R.id.reg_btn_authcode);
        mBtnNext = (Button) findViewById(R.id.reg_btn_reg);
        mBtnChoiceKaiHu = (Button) findViewById(R.id.reg_btn_choice_kaihu);
        mScrollvew = (ScrollView) findViewById(R.id.reg_scrvew_parent);
        
    }
    private void initData() {
        // Loads province and city data up front so the province and city dialogs can be built
        // later.
        ProvinceCity.getInstance().getCityIndo(this);
    }
    
    /**
     * 
     * 给控件赋值 设置监听事件
     */
    @Override
    public void setWidget() {
        super.setWidget();
        mTxtAgreement.setText("阅读并同意《"+this.getResources().getString(R.string.app_name_zh)+"使用协议》");
        // Limits both password fields to 20 characters and applies EditSpaceTools as a second
        // filter.
        EtxtLoginPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),new EditSpaceTools()});
        EtxtLoginAgain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),new EditSpaceTools()});
        // Restores each draft value saved by saveUserInfo; on the first visit the "reg_user" file
        // holds nothing for these keys.
        EtxtMerchantName.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strNameK"));
        EtxtIdcard.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strUserIdcardK"));
        EtxtPhoneNo.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strMobileK"));
        EtxtLoginPwd.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strPwdK"));
        EtxtLoginAgain.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strPwdAgainK"));
        EtxtJiesuanAccountName.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strAccount_nameK"));
        EtxtBankNo.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strAccount_noK"));
        EtxtKaiHuProvice.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strProviceK"));
        EtxtKaiHuCity.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strCityK"));
        EtxtBankname.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strBank_nameK"));
        EtxtDeviceNo.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strSnK"));
        mTxtMibaoQuestion.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strMibaoQuestionK"));
        mEdtxtMibaoAnswer.setText(SharedPreStorageMgr.getIntance().getStringValue("reg_user", this, "strMibaoAnswerK"));
        
        EtxtDeviceNo.setOnClickListener(this);
        IvewOne.setOnClickListener(this);
        IvewTwo.setOnClickListener(this);
        IvewThree.setOnClickListener(this);
        IvewFour.setOnClickListener(this);
        IvewFive.setOnClickListener(this);
        IvewSix.setOnClickListener(this);
        IvewSeven.setOnClickListener(this);
        IvewEight.setOnClickListener(this);
        IvewNine.setOnClickListener(this);
        IvewTen.setOnClickListener(this);
        IvewEleven.setOnClickListener(this);
        EtxtKaiHuProvice.setOnClickListener(this);
        EtxtKaiHuCity.setOnClickListener(this);
        EtxtBankNo.setOnClickListener(this);
        mTxtAgreement.setOnClickListener(this);
        mBtnAuthCode.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mTxtMibaoQuestion.setOnClickListener(this);
        mBtnChoiceKaiHu.setOnClickListener(this);
        // UrlList must hold all eleven slots before any UrlList.set(mPosition, ...) call, which
        // would otherwise throw on an empty list.
        for (int i = 0; i < 11; i++) {
            UrlList.add("");
        }
    }
    
    /**
     * 
     * 控件监听事件
     * 
     * @param v 
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reg_edtxt_device_no:// 获取设备号
            // The device number is not typed here; the Bluetooth screen is opened, and onRestart
            // picks up the number it leaves in the "device_file" preferences.
            mIntent = new Intent(this,BluetoothKSNAct.class);
            mIntent.putExtra("intentK", "RegAct");
            startActivity(mIntent);
            break;
        case R.id.reg_btn_authcode:// 获取验证码
            // The code is generated on the device and handed to AuthCode together with the button.
            // The phone number is copied to strTempMoblie so that checkInput can reject a submit
            // made after the number was edited.
            if (CardTools.mobile(EtxtPhoneNo.getText().toString().trim())) {
                strTempMoblie = EtxtPhoneNo.getText().toString().trim();
                randomAuchcode = Tools.createRandom(6);
                AuthCode.getInstance().rqSendMsgHttp(RegAct.this, mBtnAuthCode, randomAuchcode, strTempMoblie);
            } else {
                MyToast.showToast(this, "请输入合法手机号");
            }
            break;

        case R.id.reg_edtxt_mibao_question:// 密保
            createMibaoQChoiceDialog();
            break;

        case R.id.reg_edtxt_provice:// 省份
            // Province is only offered once an account number exists, because picking a city right
            // after it calls reqBankAcc, which sends that account number.
            if (TextUtils.isEmpty(EtxtBankNo.getText().toString())) {
                MyToast.showToast(this, "请输入结算账号");
            } else {
                ListDialogView.createListDialog(mContext, "选择省份", EtxtKaiHuProvice, ProvinceCity.getInstance().initSheng(this));
            }
            break;
        case R.id.reg_edtxt_city:// 城市
            if (TextUtils.isEmpty(EtxtKaiHuProvice.getText().toString())) {
                MyToast.showToast(this, "请选择省份");
            } else {
                // The city list depends on the chosen province, looked up by its area id. Passing
                // RegAct.this makes the dialog report the choice to callBack, which starts the
                // bank lookup.
                String areaid = ProvinceCity.getInstance().getShenAreaId(EtxtKaiHuProvice.getText().toString().trim());
                ListDialogView.createListDialog(mContext, "选择城市", EtxtKaiHuCity, ProvinceCity.getInstance().initShi(this, areaid), RegAct.this);
            }
            break;
        case R.id.reg_btn_choice_kaihu:// 选择开户行
            if (TextUtils.isEmpty(EtxtKaiHuCity.getText().toString())) {
                MyToast.showToast(this, "请选择市区");
            } else {
                // An empty or missing bank list (no lookup, or the lookup found nothing) leaves
                // the bank name to manual entry, and the toast gives an example of the expected
                // format.
                if(mListBody==null||mListBody.size()==0){
                    MyToast.showToast(this, "请手动填写开户行和支行信息，例如：民生银行深圳彩田支行");
                }else{
                    // The name list is built in mListBody order, so the index that callBack later
                    // receives can be used directly on mListBody to fetch the branch code.
                    mListBankName = new ArrayList<String>();
                    for (BodyInfo bd : mListBody) {
                        mListBankName.add(bd.getBank_name());
                    }
                    ListDialogView.createListDialog(mContext, "选择开户行信息", EtxtBankname, mListBankName, RegAct.this);
                }
            }
            break;
            
        case R.id.imageView1:// 身份证正面
            // Every photo slot follows the same pattern: remember the target view and its UrlList
            // index, offer camera or gallery, and save the text fields as a draft before leaving
            // the screen.
            IvewTemp = (ImageView)v;
            mPosition = 0;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView2:// 身份证反面
            IvewTemp = (ImageView)v;
            mPosition = 1;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView3:// 手持身份证
            IvewTemp = (ImageView)v;
            mPosition = 2;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView4:// 结算账号正面
            IvewTemp = (ImageView)v;
            mPosition = 3;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView5:// 结算账号反面
            IvewTemp = (ImageView)v;
            mPosition = 4;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView6:// 经营场地
            IvewTemp = (ImageView)v;
            mPosition = 5;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView7:// 营业执照
            IvewTemp = (ImageView)v;
            mPosition = 6;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView8:// 店面门头照
            IvewTemp = (ImageView)v;
            mPosition = 7;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView9:// 店内照
            IvewTemp = (ImageView)v;
            mPosition = 8;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView10:// 收银台照
            IvewTemp = (ImageView)v;
            mPosition = 9;
            createChoiceDialog();
            saveUserInfo();
            break;
        case R.id.imageView11:// 可选的第11张图片
            IvewTemp = (ImageView)v;
            mPosition = 10;
            createChoiceDialog();
            saveUserInfo();
            break;

        case R.id.reg_text_agreement:// 使用协议
            Intent intent = new Intent(this,AgreementAct.class);
            intent.putExtra("accK", "");
            intent.putExtra("pwdK", "");
            startActivity(intent);
            break;
            
        case R.id.reg_btn_reg:// 注册
            if (checkInput()) {
                // createDialog returns false while the progress dialog is already showing, so a
                // second tap during an upload does not start another uploadThread.
                if (createDialog("正在上传资料，请稍后...")) {
                    new uploadThread().start();
                }
            }
            break;
        default:
            break;
        }
    }
    /**
     * Persists the current field values to the "reg_user" preferences so setWidget can restore
     * them if the activity is recreated while another app is in front. getTxtContent must run
     * first, because the values come from the string fields it fills.
     */
    private void saveUserInfo() {
        getTxtContent();
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strNameK", strName);
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strUserIdcardK", strUserIdcard);
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strMobileK", strMobile);
        // 登录密码不写入本地文件，拍照返回时由输入框自身恢复
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strPwdK", "");
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strPwdAgainK", "");
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strMibaoQuestionK", strMibaoQuestion);
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strMibaoAnswerK", strMibaoAnswer);
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strAccount_nameK", strAccount_name);
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strAccount_noK", strAccount_no);
        SharedPreStorageMgr.getIntance().saveStringValue("reg_user", this, "strSnK", strSn);
        
    }

    /**
     * 获取输入框的文字
     */
    private void getTxtContent() {
        strName = EtxtMerchantName.getText().toString().trim();
        strUserIdcard = EtxtIdcard.getText().toString().trim();
        strMobile = EtxtPhoneNo.getText().toString().trim();
        strAuthCode = EtxtAuthCode.getText().toString().trim();
        strPwd = EtxtLoginPwd.getText().toString().trim();
        strPwdAgain = EtxtLoginAgain.getText().toString().trim();
        strMibaoQuestion = mTxtMibaoQuestion.getText().toString().trim();
        strMibaoAnswer = mEdtxtMibaoAnswer.getText().toString().trim();
        strAccount_name = EtxtJiesuanAccountName.getText().toString().trim();
        strAccount_no = EtxtBankNo.getText().toString().trim();
        strProvice = EtxtKaiHuProvice.getText().toString().trim();
        strCity = EtxtKaiHuCity.getText().toString().trim();
        strBank_name = EtxtBankname.getText().toString().trim();
        strSn = EtxtDeviceNo.getText().toString().trim();
    }
    private void createChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dispatches by the item index in items; any index other than 0 or 1 closes the dialog
        // without action.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:// 照相
                    takePhotoPicture();
                    break;
                case 1:// 相册
                    getPictureFromPhone();
                    break;
                default:
                    break;
                }
            }
        });
        builder.create();
        builder.show();
    }

    private void createMibaoQChoiceDialog() {
        // Picking an entry simply writes that question text into mTxtMibaoQuestion, which
        // getTxtContent later reads back.
        final CharSequence[] items = this.getResources().getStringArray(R.array.mibao_questions);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTxtMibaoQuestion.setText(items[which]);
            }
        });
        builder.create();
        builder.show();
    }
    /**
     * 
     * 从拍照获取图片
     * @inout void 
     */
    private void takePhotoPicture() {
        // The camera writes to a file under the app's external "userinfos" directory, so external
        // storage must be mounted; otherwise only a toast is shown.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // A millisecond timestamp names the file, giving each capture its own path.
            String tempImageName = System.currentTimeMillis()+"";
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir("userinfos") + "/" +tempImageName+".jpg")));
            // The path is stored before the camera starts because the capture result is read back
            // from UrlList in setTakePhotoPicture, not from the returned intent.
            UrlList.set(mPosition, getExternalFilesDir("userinfos") + "/" +tempImageName+".jpg");
            MyLogger.aLog().i("takePhotoPicture path="+getExternalFilesDir("userinfos") + "/" +tempImageName+".jpg");
            startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
        } else {
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
            Toast.makeText(this, "未检测到sdcard", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 从相册获取图片
     */
    private void getPictureFromPhone() {
        Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentFromGallery.setType("image/*"); // 设置文件类型
        startActivityForResult(intentFromGallery, PHOTO_PICKED_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns a result other than RESULT_OK and leaves the
        // preview untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                // A gallery result must carry an intent with a content URI; either one missing is
                // reported as a picking error.
                if (null == data) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                setPhotoImage(data);
                break;
            case CAMERA_WITH_DATA:
                // The camera result has no data to read; the image is loaded from the path already
                // saved for mPosition.
                setTakePhotoPicture(); // 将路径保存，上传的时候进行压缩
                break;
            }
        }
    }
    /**
     * Loads the freshly captured file through PhotoProcess.getPhoto with 2 as its last argument
     * and shows it in the active slot. On any exception the bitmap is recycled and dropped, and
     * the user is asked to pick again.
     */
    private void setTakePhotoPicture() {
        String picturePath = UrlList.get(mPosition);
        photoBmp = null;
        try {
            photoBmp = PhotoProcess.getPhoto(null, picturePath, 2);
        } catch (Exception e) {
            e.printStackTrace();
            if (photoBmp != null && !photoBmp.isRecycled()) {
                photoBmp.recycle();
            }
            photoBmp = null;
            MyToast.showToast(this, "获取图片异常，请重新获取图片");
            return;
        }
        IvewTemp.setImageBitmap(photoBmp);
    }

    /**
     * Resolves the content URI to a file path through the MediaStore DATA column, records the path
     * in the active UrlList slot, then previews it the same way as a camera capture. Only the path
     * is kept; the upload decodes the file again.
     */
    private void setPhotoImage(Intent data) {
        photoUri = data.getData();
        try {
            String[] proj = {MediaStore.Images.Media.DATA};  
            Cursor cursor= managedQuery(photoUri, proj, null, null, null); 
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
            cursor.moveToFirst();  
            String path = cursor.getString(column_index);  
            MyLogger.aLog().i("setPhotoImage path="+path);
            UrlList.set(mPosition, path); // 将路径保存，上传的时候进行压缩
            photoBmp = null;
            try {
                photoBmp = PhotoProcess.getPhoto(null, path, 2);
            } catch (Exception e) {
                e.printStackTrace();
                if (photoBmp != null && !photoBmp.isRecycled()) {
                    photoBmp.recycle();
                }
                photoBmp = null;
                MyToast.showToast(this, "获取图片异常，请重新获取图片");
                return;
            }
            IvewTemp.setImageBitmap(photoBmp);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
        }
        return;
    }
    /**
     * Decodes the file at path, downsampled by a power of two, and returns null for an empty path
     * or an IOException such as a missing file. The first pass reads only the image bounds; the
     * second decodes pixels with the computed inSampleSize.
     */
    private Bitmap decodeFile(String path, int picsize) {
        Bitmap bitmap = null;
        MyLogger.aLog().i("decodeFile path="+path);
        if (!TextUtils.isEmpty(path)) {
            try {
                // Decode image size
                File file = new File(path);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                FileInputStream in = new FileInputStream(file);
                BitmapFactory.decodeStream(in, null, o);
                in.close();
                // The new size we want to scale to
                final int REQUIRED_SIZE = picsize;
                // Find the correct scale value. It should be the power of 2.
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                while (true) {
                    if (width_tmp > height_tmp) {
                        width_tmp = height_tmp;
                    }
                    if (width_tmp / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inJustDecodeBounds = false;
                o2.inSampleSize = scale;
                o2.inInputShareable=true;
                o2.inPurgeable=true;
                MyLogger.aLog().i("decodeFile scale="+scale);
                in = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(in, null, o2);
                in.close();
                return bitmap;
            } catch (IOException e) {
            }
        }
        return bitmap;
    }
    /**
     * Background decoder that posts its bitmap as message 8, so the handler sets it on IvewTemp
     * from the UI thread. It is not started anywhere in the activity.
     */
    class DecodePic extends Thread{
        String strPath = "";
        int intPicSize = 0;
        public DecodePic(String path, int picsize) {
            strPath = path;
            intPicSize = picsize;
        }
        @Override
        public void run() {
            super.run();
            RegAct.this.decodeFile(strPath, intPicSize);
            MyLogger.aLog().i("decodeFile path="+strPath);
            if (!TextUtils.isEmpty(strPath)) {
                try {
                    // Decode image size
                    File file = new File(strPath);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(file), null, o);
                    // The new size we want to scale to
                    final int REQUIRED_SIZE = intPicSize;
                    // Find the correct scale value. It should be the power of 2.
                    int width_tmp = o.outWidth, height_tmp = o.outHeight;
                    int scale = 1;
                    while (true) {
                        if (width_tmp > height_tmp) {
                            width_tmp = height_tmp;
                        }
                        if (width_tmp / 2 < REQUIRED_SIZE) {
                            break;
                        }
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    }
                    // Decode with inSampleSize
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inSampleSize = scale;
                    MyLogger.aLog().i("decodeFile scale="+scale);
                    Bitmap bm = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
                    handler.sendMessage(handler.obtainMessage(8,bm));
                    return;
                } catch (FileNotFoundException e) {
                }
            }
        }
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes, or null for a null
     * bitmap. The upload wraps this result in a ByteArrayInputStream, whose constructor throws on
     * null; the catch in uploadThread then reports it as an image error.
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
    /**
     * Checks the fields in a fixed order and toasts only the first rule that fails, so the user
     * fixes one problem at a time; getTxtContent refreshes the fields first. For example, if no
     * code was ever requested, strTempMoblie is still empty, the valid number cannot equal it, and
     * the code field is cleared with a prompt to request a new code.
     */
    private boolean checkInput() {
        boolean flag = true;
        getTxtContent();
        Session.getSession().getEnv().get("loginPubkeys");
        if (TextUtils.isEmpty(strSn)) {
            MyToast.showToast(this, "请获取机具号");
            flag = false;
        } else if (TextUtils.isEmpty(strName)) {
            MyToast.showToast(this, "请输入商户名称");
            flag = false;
        } else if (CardTools.getInstance().checkCard(strUserIdcard)) { // 身份证
            MyToast.showToast(this, "请输入合法身份证号");
            flag = false;
        } else if (!CardTools.mobile(strMobile)) {
            MyToast.showToast(this, "请输入合法手机号");
            flag = false;
        } else if (TextUtils.isEmpty(strAuthCode)) {
            MyToast.showToast(this, "请输入验证码");
            flag = false;
        } else if (!strTempMoblie.equals(strMobile)) {
            EtxtAuthCode.setText("");
            MyToast.showToast(this, "请重新获取验证码");
            flag = false;
        } else if (!randomAuchcode.equals(strAuthCode)) {
            MyToast.showToast(this, "验证码输入错误");
            flag = false;
        } else if (!AccountPwdTools.isRegiestPWD(strPwd)) { // 登录密码
            MyToast.showToast(this, getResources().getString(R.string.eCli2004));
            flag = false;
        } else if (TextUtils.isEmpty(strPwdAgain)) {
            MyToast.showToast(this, "请确认登录密码");
            flag = false;
        } else if (!strPwd.equals(strPwdAgain)) {
            MyToast.showToast(this, "两次密码输入不一致");
            flag = false;
        } else if (TextUtils.isEmpty(strMibaoQuestion)) { // 密保
            MyToast.showToast(this, "请选择密保问题");
            flag = false;
        } else if (TextUtils.isEmpty(strMibaoAnswer)) {
            MyToast.showToast(this, "请输入密保答案");
            flag = false;
        } else if (TextUtils.isEmpty(strAccount_name)) { // 开户账号
            MyToast.showToast(this, "请输入结算账户名称");
            flag = false;
        } else if (TextUtils.isEmpty(strAccount_no)) {
            MyToast.showToast(this, "请输入银行卡号");
            flag = false;
        } else if (TextUtils.isEmpty(strProvice)) { // 开户信息
            MyToast.showToast(this, "请选择省份");
            flag = false;
        } else if (TextUtils.isEmpty(strCity)) {
            MyToast.showToast(this, "请选择市区");
            flag = false;
        } else if (TextUtils.isEmpty(strBank_name)) {
            MyToast.showToast(this, "请选择开户行名");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(0).toString())) {
            MyToast.showToast(this, "请上传身份证正面图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(1).toString())) {
            MyToast.showToast(this, "请上传身份证背面图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(2).toString())) {
            MyToast.showToast(this, "请上传手持身份证图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(3).toString())) {
            MyToast.showToast(this, "请上传银行卡正面图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(4).toString())) {
            MyToast.showToast(this, "请上传银行卡背面图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(5).toString())) {
            MyToast.showToast(this, "请上传经营场所证明图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(6).toString())) {
            MyToast.showToast(this, "请上传营业执照图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(7).toString())) {
            MyToast.showToast(this, "请上传店面门头照图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(8).toString())) {
            MyToast.showToast(this, "请上传店内照图片");
            flag = false;
        } else if (TextUtils.isEmpty(UrlList.get(9).toString())) {
            MyToast.showToast(this, "请上传收银台图片");
            flag = false;
        } else if (!mCBoxAgreement.isChecked()) {
            checkAgreement();
            flag = false;
        }
        return flag;
    }
    private void checkAgreement() {
        getResources().getString(R.string.app_name);
        MyToast.showToast(this, "请同意《"+this.getResources().getString(R.string.app_name_zh)+"使用协议》");
        
    }
    /**
     * Counts the UrlList slots holding a path. Since checkInput already required slots 0 to 9, a
     * count above 10 means slot 10 was filled as well.
     */
    private int getUrlListSize(){
        int intTemp = 0;
        for (String path : UrlList) {
            if(!TextUtils.isEmpty(path)){
                intTemp+=1;
            }
        }
        return intTemp;
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * Background work therefore reports through it: 1 upload succeeded, 2 failure with the text in
     * result, 3 unparsable server reply, 4 network failure, 5 start reading the device number, 6
     * device number received, 7 device read failed, 8 preview bitmap ready.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Toast.makeText(RegAct.this, "上传成功", Toast.LENGTH_LONG).show();
                // After success the button is restyled and made unclickable so the same data
                // cannot be submitted twice, and the draft file is deleted so the next visit
                // starts empty.
                mBtnNext.setBackgroundResource(R.drawable.btn_login_normal);
                mBtnNext.setText("上传数据成功，请等待审核");
                mBtnNext.setClickable(false);
                dismissDialog();
                SharedPreStorageMgr.getIntance().delPrefsFile("reg_user", RegAct.this);
                break;
            case 2:
                Toast.makeText(RegAct.this, result, Toast.LENGTH_LONG).show();
                mBtnNext.setText("上传数据失败，请重试");
                dismissDialog();
                break;
            case 3:
                Toast.makeText(RegAct.this, "服务器返回的数据有误", Toast.LENGTH_LONG).show();
                dismissDialog();
                break;
            case 4:
                Toast.makeText(RegAct.this, "网络异常，请求失败", Toast.LENGTH_LONG).show();
                dismissDialog();
                break;
            case 5:
                // Sets up device control for the device type named "ITRON_DEVICE_OLD" and asks
                // ItronDevice for the number with GET_KSN_THREE; this activity is passed as the
                // listener, so the answer arrives in callback.
                DeviceControl.getInstance().initDevControl("ITRON_DEVICE_OLD",RegAct.this.getResources().getString(R.string.device_contact_device),RegAct.this,null);
                ItronDevice.getInstance().operaterDevice(ConstantsDevice.GET_KSN_THREE, null, null, null, 0, RegAct.this);
                break;
            case 6:
                String ksn = (String) msg.obj;
                dismissDialog();
                EtxtDeviceNo.setText(ksn);
                Toast.makeText(RegAct.this, "设备识别成功", Toast.LENGTH_LONG).show();
                break;
            case 7:
                dismissDialog();
                Toast.makeText(RegAct.this, "读取设备失败，请尝试重新插入", Toast.LENGTH_LONG).show();
                break;
            case 8:
                IvewTemp.setImageBitmap((Bitmap)msg.obj);
                break;

            default:
                break;
            }
        }
    };
    /**
     * Builds and sends the registration request off the UI thread, because decoding and
     * compressing ten or eleven photos is slow. The text fields must have been filled by
     * checkInput's getTxtContent call before the thread starts.
     */
    class uploadThread extends Thread{
        @Override
        public void run() {
            super.run();
            String url = AbstractHttp.BASE_URL2 + "/client/perAddByAgent.do";
            AsyncHttpClient client = new AsyncHttpClient();
            // Allows 20000 ms (20 seconds) for the request before AsyncHttpClient gives up, which
            // leads to onFailure and message 4.
            client.setTimeout(20000);
            RequestParams params = new RequestParams();
            params.put("enctype","multipart/form-data");
            params.put("name", strName);
            params.put("id_card_no", strUserIdcard);
            params.put("mobile", strMobile);
            // The password is not sent as typed but passed through Md5.encode first.
            params.put("password", Md5.encode(strPwd));
            params.put("account_name", strAccount_name);
            params.put("account_no", strAccount_no);
            params.put("bank_name", strBank_name);
            params.put("cnaps_no", mListBodyCode);
            params.put("sn", strSn);
            params.put("question", strMibaoQuestion);
            params.put("answer", strMibaoAnswer);
            // add_type and pos_type are fixed values, and appType comes from the app_type string
            // resource.
            params.put("add_type", "1");
            params.put("pos_type", "4");
            String appType = RegAct.this.getResources().getString(R.string.app_type);
            params.put("appType", appType);
            try {
                // Each photo is downsampled with a target of 300 (see decodeFile), re-encoded as
                // JPEG and attached as an in-memory stream. Any failure on any photo aborts the
                // whole upload with message 2 before a request is made.
                params.put("file1", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(0),300))), "a1.png");
                params.put("file2", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(1),300))), "a2.png");
                params.put("file3", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(2),300))), "a3.png");
                params.put("file4", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(3),300))), "a4.png");
                params.put("file5", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(4),300))), "a5.png");
                params.put("file6", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(5),300))), "a6.png");
                params.put("file7", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(6),300))), "a7.png");
                params.put("file8", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(7),300))), "a8.png");
                params.put("file9", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(8),300))), "a9.png");
                params.put("file10", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(9),300))), "a10.png");
                // The optional eleventh photo is attached only when it was chosen, which the count
                // test detects as described at getUrlListSize.
                if (getUrlListSize() > 10) {
                    params.put("file11", new ByteArrayInputStream(getBitmapByte(decodeFile(UrlList.get(10),300))), "a11.png");
                }
            }catch (Exception e1) {
                result = "获取图片异常，请重新获取图片";
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
                return;
            }
            client.post(url,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    MyLogger.aLog().i("onSuccess content="+content);
                    Message msg;
                    // result first holds the raw status and body. It is replaced by the server's
                    // error text when the header reports failure, and left as is on success
                    // because message 1 ignores it.
                    result = statusCode + "content=\n" + content; 
                    try {
                        JSONObject obj=new JSONObject(content);
                        JSONObject headerJson=obj.getJSONObject("header");
                        String isSucceed = headerJson.getString("succeed");
                        String error = headerJson.getString("error");
                        // Success is decided only by the header's "succeed" string being exactly
                        // "true". A reply missing "header", "succeed" or "error" throws
                        // JSONException and is reported as message 3.
                        if ("true".equals(isSucceed)) {
                            msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            result = error;
                            msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        System.out.println("-------------succeed---------");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                    
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    System.out.println("-------------失败了---------"+content);
                    // Network failures keep the error and body in result, but message 4 shows a
                    // fixed text instead of it.
                    result = error + "\ncontent=\n" +content;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
                
            });
            
        }
        
        
    }
    /**
     * Returns true and shows a new progress dialog when none is visible, and returns false
     * otherwise; callers use the false result to skip starting work twice.
     */
    private boolean createDialog(String message){
        boolean flag = true;
        if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
            flag = false;
        } else {
            mCustomDialogView = new CustomDialogView(this, true, true, message);
            mCustomDialogView.show();
        }
        return flag;
    }
    /**
     * Clears the field after dismissing, so the next createDialog always builds a fresh dialog.
     */
    private void dismissDialog(){
        if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
            mCustomDialogView.dismiss();
            mCustomDialogView = null;
        }
    }
    /**
     * Looks up the banks for the entered account number in the chosen city and stores them in
     * mListBody for the bank list dialog. The old bank name is cleared first, because it may not
     * belong to the new city. Every "市" is stripped from the city name, so "深圳市" is sent as "深圳".
     */
    private void reqBankAcc() {
        EtxtBankname.setText("");
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("account_no", EtxtBankNo.getText().toString().trim());// 结算账号
        paramMap.put("cityName", EtxtKaiHuCity.getText().toString().trim().replace("市", ""));// 地级行政区
        Http.send(AbstractHttp.BASE_URL2 + "/client/getBankAndCnap", paramMap, this, true,
                new JsonAction() {
                    @Override
                    public void execute(AreaContext ctx) {
                        Group out = ctx.getDataOut();
                        mListBody = out.getBody();
                        // A successful reply with no banks is turned into null, which makes the
                        // bank button ask for manual entry instead of opening an empty list.
                        if ("true".equals(out.getHearder().getSucceed())&& (mListBody.size() == 0)) {
                            mListBody = null;
                        }
                        // A reported failure clears the bank name and shows the server's errMsg
                        // header as the toast text.
                        if ("false".equals(out.getHearder().getSucceed())) {
                            dismissDialog();
                            EtxtBankname.setText("");
                            String errMessage = ctx.getOut().getHeader("errMsg");
                            MyToast.showNetToast(RegAct.this, errMessage, false);
                        }
                    }

                    @Override
                    public void errHandle(Exception e) {
                        dismissDialog();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        MyToast.showToast(RegAct.this, getString(R.string.eCli5001));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });

    }
    
	@Override
	protected void onStart() {
		super.onStart();
		MyLogger.aLog().e("onStart>>>>>>>>>>>>>>>>>>>>>>>");
	}
	/**
	 * Runs when returning from another activity, for example the Bluetooth device screen. A device
	 * number waiting in "device_file" is shown and then blanked, so it is consumed only once;
	 * otherwise the form scrolls to the bottom. post delays the scroll until the ScrollView has
	 * laid out.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        ksn = SharedPreStorageMgr.getIntance().getStringValue("device_file", RegAct.this, "device_ksn");
        if (TextUtils.isEmpty(ksn)) {
            mScrollvew.post(new Runnable() {
                @Override
                public void run() {
                    mScrollvew.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            EtxtDeviceNo.setText(ksn);
            SharedPreStorageMgr.getIntance().saveStringValue("device_file", RegAct.this, "device_ksn", "");
        }
        MyLogger.aLog().e("onRestart>>>>>>>>>>>>>>>>>>>>>>>mScrollvew.getHeight()="+mScrollvew.getHeight());
    }
	@Override
	protected void onResume() {
	    
		super.onResume();
		MyLogger.aLog().e("onResume>>>>>>>>>>>>>>>>>>>>>>>");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MyLogger.aLog().e("onPause>>>>>>>>>>>>>>>>>>>>>>>");
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Keeps the scroll offset at the moment the activity leaves the screen.
		intScrY = mScrollvew.getScrollY();
		MyLogger.aLog().e("onStop>>>>>>>>>>>>>>>>>>>>>>>intScrY="+intScrY);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLogger.aLog().e("onDestroy>>>>>>>>>>>>>>>>>>>>>>>");
		// Cancels AuthCode's pending work and removes the "device_file" preferences so a device
		// number left over from this visit is not picked up by a later one.
		AuthCode.getInstance().cancel();
		SharedPreStorageMgr.getIntance().delPrefsFile("device_file", this);
	}
	
	/**
	 * 选择城市 和开户行信息回调
	 * callBack
	 * @param obj 
	 */
    @Override
    public void callBack(Object obj) {
        // The Group's name is the title of the dialog that produced it, so the titles passed to
        // createListDialog in onClick must match these strings exactly.
        Group out = (Group) obj;
        if(out.getName().equals("选择城市")){
            reqBankAcc();
        }else if (out.getName().equals("选择开户行信息")) {
            // out.getStr() holds the chosen row index as text; it indexes mListBody directly
            // because mListBankName was built in the same order.
            mListBodyCode = mListBody.get(Integer.parseInt(out.getStr())).getCnaps_no();
        }
    }
    /**
     * Device results arrive from the device layer, possibly off the UI thread. A GET_KSN result is
     * forwarded as message 6, so the handler shows the number on the UI thread, and other flags
     * are ignored.
     */
    @Override
    public void callback(int flag, Object obj) {
        if(ConstantsDevice.GET_KSN == flag){//连接设备成功
            String tempPsam = (String)obj;
            handler.sendMessage(handler.obtainMessage(6,tempPsam));
        }
        
    }
}
