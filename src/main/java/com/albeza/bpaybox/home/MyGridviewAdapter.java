/*
 * Backs a grid of home-screen function tiles. Each HomeInfo in the supplied list becomes one tile
 * showing its label and an icon loaded through ImageLoader, and clicking a tile opens a screen
 * chosen by the tile's label. getView inflates a view or reuses a recycled one, adds its
 * background layout to a list that is handed to MyLayoutAdapter, then binds the data for that
 * position and attaches an ItemListener that holds the position. A tile with an empty label keeps
 * its grid cell but is hidden. A static shared instance also exists, and every two-argument
 * construction sets that instance's context to the application context.
 */
package com.albeza.bpaybox.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.bpaybox.checkbalance.BalanceQuerySmallAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.SmallDeviceController;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.image.load.ImageLoader;
import com.albeza.bpaybox.layoutadapter.LayoutInformation;
import com.albeza.bpaybox.layoutadapter.MyLayoutAdapter;
import com.albeza.bpaybox.more.info.MoreAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.ReceiveDebtAct;
import com.albeza.bpaybox.traderecord.mgr.TradeMgrAct;
import com.albeza.bpaybox.user.center.UserCenterAct;
import com.albeza.bpaybox.webviews.HtmlWebViewAct;
import com.google.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class MyGridviewAdapter extends BaseAdapter {


    /**
     * Built with the no-argument constructor, so its list, inflater and layout adapter stay null.
     * Only its context is filled in, and that happens in the two-argument constructor.
     */
    private static final MyGridviewAdapter myGridviewAdapter = new MyGridviewAdapter();

    protected LayoutInflater inflater;
    protected Context mContext;
    protected List<HomeInfo> mListData;
    protected ListView mList;
    /**
     * Created in the constructor with the arguments 320 and 480. getView passes it the accumulated
     * tile layout list through setViewLayout.
     */
    private MyLayoutAdapter MyAdapter;

    /**
     * Read and written only through getLoginFlag and setLoginFlag.
     */
    private Boolean mLoginFlag = false;
    private String mStrBankAccount;
    /**
     * Grows by one entry for each inflated tile and is never cleared. Each setViewLayout call
     * therefore passes every tile layout this adapter has created so far.
     */
    private List<LayoutInformation> mListLayout = new ArrayList<LayoutInformation>();


    public MyGridviewAdapter() {

    }

    /**
     *@category 构造函数
     */
    public MyGridviewAdapter(Context mcontext,List<HomeInfo> mlist){

        mContext = mcontext;
        mListData = mlist;
        // Writes to the static shared instance, so getInstance() returns an object holding the
        // application context of the most recently built adapter.
        myGridviewAdapter.mContext = mcontext.getApplicationContext();
        inflater = LayoutInflater.from(mcontext);
        if(MyAdapter==null){
            MyAdapter = new MyLayoutAdapter(mContext,320,480);
        }

    }

    public static MyGridviewAdapter getInstance() {
        return myGridviewAdapter;
    }

    @Override
    public int getCount() {
        // One cell per list entry, including entries with empty labels, which are drawn invisible.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the HomeInfo. The click listener reads mListData
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        View view = convertView;

        // A recycled view without a tag is treated as if there were no view. Only views built
        // here, which carry a ViewHolder tag, are reused.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.main_home_item,null);
            mHolder = new ViewHolder();
            mHolder.mLLayoutBg  = (RelativeLayout) view.findViewById(R.id.main_home_gvew_item_llayout);
            mHolder.mTxtVew = (TextView) view.findViewById(R.id.main_home_gvew_item_txtvew_title);
            mHolder.mIVewLogo = (ImageView) view.findViewById(R.id.main_home_gvew_item_ivew_bg);
            // Registers the new tile's background with MATCH_PARENT, 90, two zeros and
            // LayoutInformation.L. The next line re-applies the whole accumulated list.
            mListLayout.add(new LayoutInformation(mHolder.mLLayoutBg, ViewGroup.LayoutParams.MATCH_PARENT, 90, 0, 0, LayoutInformation.L));
            MyAdapter.setViewLayout(mListLayout);
            view.setTag(mHolder);

        }else{
            mHolder = (ViewHolder) view.getTag();
        }

        // getIconName() must not be null. An empty label uses INVISIBLE rather than GONE, so the
        // remaining tiles keep their cells. Both branches set visibility, so a recycled view that
        // was hidden becomes visible again when it is bound to a labelled item.
        if(TextUtils.isEmpty(mListData.get(position).getIconName().toString())){
            mHolder.mLLayoutBg.setVisibility(View.INVISIBLE);
        }else{
            mHolder.mLLayoutBg.setVisibility(View.VISIBLE);
            mHolder.mTxtVew.setText(mListData.get(position).getIconName().toString());
            // The icon comes from getAndroidIcon(), and main_btn_logo_press is passed as the
            // drawable argument.
            ImageLoader imageLoader = ImageLoader.getInstance(mContext);
            imageLoader.DisplayImage(mListData.get(position).getAndroidIcon(),
                    mHolder.mIVewLogo,
                    R.drawable.main_btn_logo_press);
            // A new listener is attached on every bind, so a recycled view always routes clicks to
            // its current position.
            mHolder.mLLayoutBg.setOnClickListener(new ItemListener(position));

        }
        return view;
    }
    public boolean getLoginFlag(){
        return mLoginFlag;

    }
    public void setLoginFlag(boolean loginFlag){
        mLoginFlag = loginFlag;
    }

    public static final String CIAP ="caip";

    /**
     *@category 余额查询
     */
    public static final String BALANCE= "balance";

    public static final String TRANSFER = "transfer";
    public static final String PHONECHARGE = "phonecharge";
    public static final String ALIPAYCHARGE = "alipaycharge";
    public static final String TENPAYCHARGE = "tenpaycharge";
    public static final String TRADEQUERY = "tradequery";
    public static final String CREDIT = "credit";

    /**
     * Holds the views found at inflation so that rebinding skips findViewById.
     */
    private  class ViewHolder{

        Button mBtnBg;
        TextView mTxtVew;
        RelativeLayout mLLayoutBg;
        ImageView mIVewLogo;

    }

    /**
     * Keeps the position from bind time. onClick reads the label from mListData at click time, so
     * the list must not shift between bind and click.
     */
    private class ItemListener implements View.OnClickListener{
        int mPosition;
        private Intent mIntent;
        public ItemListener(int position){
            mPosition = position;
        }

        /**
         * The label decides the destination. Six fixed labels open native screens, and the balance
         * query also requires SmallDeviceController to report a device, otherwise a toast appears.
         * Any other label opens HtmlWebViewAct with the item's name, URL and pay method.
         */
        @Override
        public void onClick(View v) {
            //收款
            if(mListData.get(mPosition).getIconName().equals("收款")){
                mIntent = new Intent(mContext,ReceiveDebtAct.class);
                mContext.startActivity(mIntent);
            }else if(mListData.get(mPosition).getIconName().equals("余额查询")) {
                if(SmallDeviceController.getInstance().isDeviceFlag()){
                    mIntent = new Intent(mContext,BalanceQuerySmallAct.class);
                    mContext.startActivity(mIntent);
                }else{
                    MyToast.showDevToast(mContext,
                            "请插入设备",
                            false);
                }
            }else if(mListData.get(mPosition).getIconName().equals("交易管理")){
                mIntent = new Intent(mContext,TradeMgrAct.class);
                mContext.startActivity(mIntent);
            }else if(mListData.get(mPosition).getIconName().equals("二维码支付")){
                mIntent = new Intent(mContext,CaptureActivity.class);
                mContext.startActivity(mIntent);
            }else if(mListData.get(mPosition).getIconName().equals("账户中心")){
                mIntent = new Intent(mContext,UserCenterAct.class);
                mContext.startActivity(mIntent);
            }else if(mListData.get(mPosition).getIconName().equals("更多")){
                mIntent = new Intent(mContext,MoreAct.class);
                mContext.startActivity(mIntent);
            }else{
                // Intent extras are keyed, so the second functionUrl put replaces the first. For
                // example, module URL "a?x=1" and merchant number "M1" give "a?x=1&merchantNo=M1".
                // String.valueOf turns a null URL into "null".
                mIntent = new Intent(mContext,HtmlWebViewAct.class);
                mIntent.putExtra("functionName", mListData.get(mPosition).getIconName());
                mIntent.putExtra("functionUrl", mListData.get(mPosition).getMoudleUrl());
                //在原地址后面加入用户的商户号，传给网页
                mIntent.putExtra("functionUrl", new StringBuilder(String.valueOf(mListData.get(mPosition).getMoudleUrl()))
                                                .append("&merchantNo=")
                                                .append(Session.getSession().getUser().getString("merchantNo"))
                                                .toString());
                mIntent.putExtra("functionPayMethod", mListData.get(mPosition).getPayMethod());
                mContext.startActivity(mIntent);

            }
        }
    }


    /**
     * 刷卡
     */
    public void swipingCard(){
        // Only writes a log line with the tag TAG.
        Log.i("TAG","swipingCard be used");
    }

    public void getKsn(){
    }

}
