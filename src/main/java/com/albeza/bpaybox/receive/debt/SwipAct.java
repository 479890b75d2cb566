/*
 * Shows an order's number, transaction type and amount, reads a bank card on the chosen reader,
 * and posts the card data with that order to the payment endpoint. setWidget fills the fields from
 * the session; the button runs the device checks and swippiingCard, which stores deviceType and
 * starts an Itron or Newland read with this activity as listener. Card data returns through
 * callback, directly or through the handler, to reqHttp, which depends on deviceType already being
 * set. reqHttp builds the request from it and, on success, copies the reply into the context
 * before opening TradeFinishAct.
 */
package com.albeza.bpaybox.receive.debt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.NetUtil;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.utils.StringIsLawful;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the click listener for the swipe button and the listener the card-reader classes
 * report results to.
 */
public class SwipAct extends BaseAct implements View.OnClickListener,IActionListener {
    /**
     * 注册原始界面控件
     */
    private TextView mTxtOrderNo; //订单号
    private TextView mTxtTansType; //交易类型
    private TextView mTxtMoney; //交易金额
    private Button mBtnSwip; //开始刷卡
    //刷卡相关
    private String deviceType;
    private BaseApplication mBApp;
    /**
     * 声明全局变量
     */
    String orderNo; //获取传过来的交易单号
    String transType; //获取传过来的交易类型
    String amount; //获取传过来的交易金额

    /**
     * Not read by reqHttp, which builds its own local map of the same name.
     */
    private Map<String,String> paramMap;
    /**
     * 用来存放意图
     */
    private Intent mIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swip_act);
        onViewStrToBackAndHome(this,"Pos支付",false);
        // mContext must be set before anything else, because onClick casts it to Activity and
        // every toast and request uses it.
        mContext =this;
        bindWidget();
        setWidget();
    }

    @Override
    public void bindWidget() {
        super.bindWidget();
        mTxtOrderNo =(TextView) findViewById(R.id.quickpayment_confirm_act_txt_orderno);
        mTxtTansType =(TextView) findViewById(R.id.quickpayment_confirm_act_txt_transtype);
        mTxtMoney =(TextView)findViewById(R.id.quickpayment_confirm_act_txt_amount);
        mBtnSwip =(Button) findViewById(R.id.swip_btn_confirm);
    }

    @Override
    public void setWidget() {
        super.setWidget();
        // These three values are kept in fields because reqHttp later sends the same orderNo and
        // amount to the server.
        orderNo = Session.getSession().getAct().getString("orderNo");
        transType = Session.getSession().getAct().getString("transType");
        amount = Session.getSession().getAct().getString("transAmount");

        mTxtOrderNo.setText(orderNo);
        mTxtTansType.setText(transType);
        // Only the label gets the yuan suffix; the raw amount string is what goes to the device
        // and the request.
        mTxtMoney.setText(amount +"元");

        mBtnSwip.setOnClickListener(this);
    }

    /**
     * Empty; card results reach this class through callback(int, Object) instead.
     */
    @Override
    public void callBack(Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.swip_btn_confirm:
                // The application object is fetched on each click and used only to check whether a
                // reader is attached.
                mBApp = (BaseApplication) ((Activity) mContext).getApplication();
                // Nothing happens unless a device has been chosen. An audio reader must also
                // report as attached, or the user sees an insert-device toast. A non-audio reader
                // starts reading at once.
                if (DeviceControl.getInstance().isChoiceDevice(this)) {
                    if (DeviceControl.getInstance().checkIfAudio(this)) {
                        //开始刷卡
                        if (mBApp.isHaveDevice()) {
                            swippiingCard(mContext);
                        } else {
                            MyToast.showDevToast(mContext, "请插入设备", false);
                        }
                    }else {
                        //开始刷卡
                            swippiingCard(mContext);
                    }
                }
                break;
        }
    }
    /**
     *  按所选设备开始刷卡
     */
    public void swippiingCard(Context ctx) {
        // The chosen reader's name is read from shared preferences and kept in deviceType, which
        // reqHttp later uses to choose the request fields.
        deviceType = SharedPreStorageMgr.getIntance().getStringValue("device_file", ctx,
                "device_name");
        MyLogger.aLog().i("swippiingCard 选择的设备是 deviceType = " + deviceType);
        // The three Itron variants run identical calls, differing only in the type name passed to
        // initDevControl. The amount is passed twice, and the result arrives later through
        // callback with this as listener.
        if ("ITRON_DEVICE_AUDIO".equals(deviceType)) {
            DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device),
                    ctx, null);
            ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, amount, null,
                    amount, 0, this);
        } else if ("ITRON_DEVICE_BLUETOOTH".equals(deviceType)) {
            DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device),
                    ctx, null);
            ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, amount, null,
                    amount, 0, this);
        } else if ("ITRON_DEVICE_OLD".equals(deviceType)) {
            DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device),
                    ctx, null);
            ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, amount, null,
                    amount, 0, this);
        } else if (deviceType.contains("NEWLAND")) {
            DeviceControl.getInstance().initDevControl("NEWLAND_DEVICE", ctx.getResources().getString(R.string.device_contact_device),
                    ctx, null);
            NewlandDevice.getInstance().operaterDevice(3, amount, null,
                    amount, 0, 1, this);
        }
    }
    @Override
    public void callback(int flag, Object obj) {
        // ENC_ABSTRACT is handled on whatever thread delivers it, while NEWLAND_ENC_TRACKMSG is
        // re-posted as message 1 so that reqHttp runs on the handler's thread. Any other code is
        // ignored.
        if (flag == ConstantsDevice.ENC_ABSTRACT){
            // obj must be a HashMap<String, String> of card fields; anything else fails this cast.
            HashMap<String, String> cardinfo = (HashMap<String, String>) obj;
            reqHttp(cardinfo);
        } else if (flag == ConstantsDevice.NEWLAND_ENC_TRACKMSG) {
            // 交给主线程的 handler 处理
            handler.sendMessage(handler.obtainMessage(1, obj));
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this activity, the
     * main thread, so messages posted from a reader's thread run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, matching the message that callback posts for
            // NEWLAND_ENC_TRACKMSG.
            if (msg.what == 1) {
                HashMap<String, String> cardinfo = (HashMap<String, String>) msg.obj;
                reqHttp(cardinfo);
            }
        }
    };
    /**
     * Builds the payment request for the shown order and amount from the card data returned by the
     * device and posts it to posPay.do.
     */
    private void reqHttp(HashMap<String, String> cardinfo) {
        MyLogger.aLog().i("requestHttp be used");
        // With no network the card data is dropped and no request is sent; the swipe must be
        // repeated.
        if (!checkNet())
            return;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The branches are tested in order by substring. For example, "NEWLAND_ME31_DEVICE" has no
        // "ITRON_DEVICE", and "NEWLAND_DEVICE" is not one of its substrings, so only the third
        // branch matches and it sends diviDevice ME31.
        if (deviceType.contains("ITRON_DEVICE")) {
            // 设备类型包含 ITRON_DEVICE 的都用这个
            paramMap.put("diviDevice", "dot");
            paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack"));
            paramMap.put("track1Length", cardinfo.get("Track1Length"));
            paramMap.put("track2Length", cardinfo.get("Track2Length"));
            paramMap.put("track3Length", cardinfo.get("Track3Length"));
        } else if (deviceType.contains("NEWLAND_DEVICE")) {
            // 设备类型包含 NEWLAND_DEVICE 的都用这个
            paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
            paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
            paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
            paramMap.put("diviDevice", "ME30");
            // For an IC card, icMsg and seq are added; a magnetic-stripe read sends only the three
            // track fields.
            if (cardinfo.get("isICcard").equals("Yes")) { // 如果是 IC 卡
                // 如果是 IC 卡，则多传两个参数
                paramMap.put("icMsg", cardinfo.get("Parameter_icMsg"));
                paramMap.put("seq", cardinfo.get("Parameter_seq"));
            }
        } else if (deviceType.contains("NEWLAND_ME31_DEVICE")) {
            // 设备类型包含 NEWLAND_ME31_DEVICE 的都用这个
            paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
            paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
            paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
            paramMap.put("diviDevice", "ME31");
            if (cardinfo.get("isICcard").equals("Yes")) { // 如果是 IC 卡
                // 如果是 IC 卡，则多传两个参数
                paramMap.put("icMsg", cardinfo.get("Parameter_icMsg"));
                paramMap.put("seq", cardinfo.get("Parameter_seq"));
            }
        }
        // Fields from here on are sent for every device type. trackMsg is set again from the same
        // key the Itron branch used, so Newland requests carry it as well.
        paramMap.put("tradeId", "merQueryBalnce");
        paramMap.put("divNo", cardinfo.get("Return_PSAMNo"));
        paramMap.put("Div_random", cardinfo.get("Parameter_Random"));
        paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack"));
        paramMap.put("cardPwd", cardinfo.get("Return_PSAMPIN"));
        paramMap.put("cardNo", cardinfo.get("Return_CardNo"));
        // Order number and amount come from the values shown on screen, not from the card data.
        paramMap.put("orderNo", orderNo);
        paramMap.put("amount", amount);
        paramMap.put("transMac", cardinfo.get("abstractK"));
        paramMap.put("newTransMacFlag", "yes");
        paramMap.put("transTime", cardinfo.get("time"));
        // The key is present with a null value, which HashMap allows.
        paramMap.put("expiryDate", null);
        Http.send("/mer/module/posPay.do", paramMap, mContext, true,
                new Action() {
                    @Override
                    public void execute(AreaContext ctx) {
                        // Two separate checks: if success is neither "true" nor "false", for
                        // example missing, the user sees no toast and no new screen.
                        if ("true".equals(ctx.getOut().getStrFas("success"))) {
                            // The reply is copied into ctx.getAct() before TradeFinishAct is
                            // started.
                            responseParams(ctx);
                            Intent intent = new Intent(SwipAct.this,TradeFinishAct.class);
                            startActivity(intent);
                        }
                        if ("false".equals(ctx.getOut().getStrFas("success"))) {
                            MyToast.showNetToast(mContext, "缴费失败", false);
                        }
                    }

                    private void responseParams(AreaContext ctx) {
                        // mContext is this activity, so one of the four labels below replaces the
                        // server's transType only when the running class is one of those named
                        // classes.
                        String classname = mContext.getClass().getName().toString();
                        // This local shadows the transType field, so the screen's value is not
                        // used here.
                        String transType = ctx.getOut().get("transType");
                        ctx.getAct().add("partnerName", Session.getSession().getUser().get("posName"));
                        if (classname.equals("com.albeza.bpaybox.banktransfer.BankTransferComAct")) {
                            transType = "转账汇款";
                        } else if (classname.equals("com.albeza.bpaybox.creditpayment.CreditPaymentAct")) {
                            transType = "信用卡还款";
                        } else if (classname.equals("com.albeza.bpaybox.phonecharge.PhoneChargeAct")) {
                            transType = "手机充值";
                        } else if (classname.equals("com.albeza.bpaybox.caip.CaipChargeComAct")) {
                            transType = "彩票充值";
                        }
                        String balance = ctx.getOut().get("balance");
                        String bankName = ctx.getOut().get("bankName");
                        String CardName = ctx.getOut().get("CardName");
                        String accType = ctx.getOut().get("accType");
                        String bananceType = ctx.getOut().get("bananceType");
                        String currencyType = ctx.getOut().get("currencyType");
                        String orderId = ctx.getOut().get("orderId");
                        // When the reply's orderId is empty by StringIsLawful's test, the
                        // lowercase key orderid is used instead.
                        if (new StringIsLawful().isStrEmpty(orderId)) {
                            orderId = ctx.getOut().get("orderid");
                        }
                        String creditNo = ctx.getOut().get("creditNo");
                        // This local shadows the amount field and holds the amount the server
                        // returned.
                        String amount = ctx.getOut().get("amount");
                        String cardNo = ctx.getOut().get("cardNo");
                        String transTime = ctx.getOut().get("transTime");
                        String bankId = ctx.getOut().get("bankId");
                        String bankCardNo = ctx.getOut().get("bankCardNo");
                        String userName = ctx.getOut().get("userName");
                        String fee = ctx.getOut().get("fee");
                        String remark = ctx.getOut().get("remark");
                        String mobile = ctx.getOut().get("mobile");
                        String price = ctx.getOut().get("price");
                        String mobileDesc = ctx.getOut().get("mobileDesc");
                        String payTime = ctx.getOut().get("payTime");
                        // The reply's posMid is read into userId and stored back under the same
                        // key posMid.
                        String userId = ctx.getOut().get("posMid");
                        String bjournal = ctx.getOut().get("bjournal");
                        String terminalNo = ctx.getOut().get("terminalNo");
                        // Every value is copied under its own reply key, including the keys
                        // spelled bananceType and CardName, apart from the adjusted transType.
                        ctx.getAct().add("balance", balance);
                        ctx.getAct().add("bankName", bankName);
                        ctx.getAct().add("CardName", CardName);
                        ctx.getAct().add("accType", accType);
                        ctx.getAct().add("bananceType", bananceType);
                        ctx.getAct().add("currencyType", currencyType);
                        ctx.getAct().add("orderId", orderId);
                        ctx.getAct().add("creditNo", creditNo);
                        ctx.getAct().add("amount", amount);
                        ctx.getAct().add("cardNo", cardNo);
                        ctx.getAct().add("transTime", transTime);
                        ctx.getAct().add("bankId", bankId);
                        ctx.getAct().add("bankCardNo", bankCardNo);
                        ctx.getAct().add("userName", userName);
                        ctx.getAct().add("fee", fee);
                        ctx.getAct().add("remark", remark);
                        ctx.getAct().add("transType", transType);
                        ctx.getAct().add("mobile", mobile);
                        ctx.getAct().add("price", price);
                        ctx.getAct().add("mobileDesc", mobileDesc);
                        ctx.getAct().add("payTime", payTime);
                        ctx.getAct().add("posMid", userId);
                        ctx.getAct().add("bjournal", bjournal);
                        ctx.getAct().add("terminalNo", terminalNo);
                    }

                    @Override
                    public void errHandle(Exception e) {
                        // A reply that cannot be read, like a transport failure (onFailure), gets
                        // the eCli5001 toast.
                        try {
                            // The exception is thrown and caught again only to print its stack
                            // trace.
                            throw e;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // With null content, an unreadable reply gets the same toast as a
                        // transport failure.
                        onFailure(e, null);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5001), false);
                    }

                    @Override
                    public void onFinish() {
                        // Adds nothing to the base class's finish handling.
                        super.onFinish();
                    }
                });
    }
    /**
     * Returns true only when NetUtil reports a connection; otherwise it shows the eCli5003 toast
     * and returns false.
     */
    private boolean checkNet() {
        boolean result = false;
        if (!NetUtil.isNetConnected(mContext)) {
            // 如果无网络
            MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5003), false);
        } else {
            result = true;
        }
        return result;
    }

}
