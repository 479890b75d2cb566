/*
 * Lets the user pick a Bluetooth device of the kind passed in the "deviceSortK" extra, opens it
 * and, for the NewlandDevice kinds, finishes its setup before returning home. onCreate releases
 * whatever device the stored "device_name" preference names, turns the adapter on, and starts
 * discovery either at once or after the system enable prompt. Each ACTION_FOUND broadcast appends
 * to _devices and rebuilds the name list the adapter shows, and ACTION_DISCOVERY_FINISHED
 * unregisters both receivers. Tapping a name opens the matching device, and the device classes
 * report through callback, which posts numbered messages to handler. Those messages chain KSN
 * reading, the work-key HTTP request and key injection, and each success path saves the device
 * kind and restarts MainHomeAct.
 */
package com.albeza.bpaybox.device.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 蓝牙搜索和连接
 */

public class BluetoothAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, IActionListener {
    /**
     * Same object as this, kept so anonymous inner classes can pass the activity as a Context.
     */
    private Context mContext;
    private TextView titleTv;
    private static final int REQUEST_ENABLE = 1;
    private static final int REQUEST_DISCOVERABLE = 2;
    private Intent mIntent;
    private BluetoothAdapter _bluetooth;
    /**
     * Created during field initialisation on the main thread, so Runnables posted to it from
     * showDevices run there and may touch the list view.
     */
    private Handler _handler = new Handler();
    /**
     * Every device reported by ACTION_FOUND in arrival order, repeats included; list holds only
     * the filtered, de-duplicated names derived from it.
     */
    private List<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();
    private DeviceBluetooConnhAdapter deviceAdapter;
    private ListView listView;
    /**
     * Backing list shared with deviceAdapter, so it is refilled in place rather than replaced; a
     * new list object would not be seen by the adapter.
     */
    private List<String> list;
    /**
     * Device kind from the launching intent; after initData any value containing "ITRON_DEVICE"
     * becomes "ITRON_DEVICE_BLUETOOTH", and other values stay as passed and are compared by exact
     * string throughout.
     */
    private String deviceName = "";
    /**
     * Filled from the NEWLAND_GET_KSN callback and sent both in the key request and in the
     * injection call.
     */
    private String deviceSn = "";
    /**
     * Set in getView only for the two NewlandDevice kinds and stays empty for any other kind.
     */
    private String deviceNameTwo = "";  // 适应网络请求获得KEY的名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_choose_bluetooth_conn_act);
        initHeadLeftAndRight(this, "搜索蓝牙设备", true);
        mContext = this;
        // initData must run before getView, because it creates list, which the adapter wraps, and
        // normalises deviceName, which getView maps to deviceNameTwo.
        initData();
        getView();
        searchBluetDev();
    }

    private void initData() {
        closeDevice(); // 先关闭之前的外设

        // The intent must carry extras with a "deviceSortK" value, because the contains checks
        // below dereference the result.
        deviceName = getIntent().getExtras().getString("deviceSortK");

        // Example: "ITRON_DEVICE" or any string containing it is normalised to
        // "ITRON_DEVICE_BLUETOOTH", the value openDevice checks for.
        if (deviceName.contains("ITRON_DEVICE")) { // 点付宝
            deviceName = "ITRON_DEVICE_BLUETOOTH";
        } else if (deviceName.contains("NEWLAND_DEVICE")) { // 新大陆
        }

        _bluetooth = BluetoothAdapter.getDefaultAdapter(); // 获取蓝牙适配器
        // enable() only begins turning the radio on, so isEnabled in searchBluetDev can still be
        // false right after and fall back to the system prompt.
        _bluetooth.enable();

        list = new ArrayList<>();
    }

    private void searchBluetDev() {
        // When enabled, discovery starts at once; otherwise onActivityResult carries on with
        // searchBluetoothList on RESULT_OK or finishes the activity.
        if (!_bluetooth.isEnabled()) { // 若当前无开启该设备 请求用户打开
            mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mIntent, REQUEST_ENABLE);
        } else { // 若已经打开该服务
            searchBluetoothList();
        }
    }


    private void getView() {
        mHomeRight.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.terminal_buy_listview);
        listView.setOnItemClickListener(this);
        deviceAdapter = new DeviceBluetooConnhAdapter(mContext, list);
        listView.setAdapter(deviceAdapter);

        // Maps deviceName to the name the work-key request expects; for example
        // "NEWLAND_ME31_DEVICE" gives "NEW_LAND_ME31".
        if (deviceName.equals("NEWLAND_ME31_DEVICE")) { // 新大陆ME31
            deviceNameTwo = "NEW_LAND_ME31";
        } else if (deviceName.equals("NEWLAND_DEVICE")) { // 新大陆ME30
            deviceNameTwo = "NEW_LAND_ME30";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refresh empties both lists and resets the flag before searching again, because the
            // discovery worker loops until _discoveryFinished is true and would exit at once if it
            // stayed set.
            case R.id.home_head_home: // 刷新
                _devices.clear();
                list.clear();
                deviceAdapter.notifyDataSetChanged();
                _discoveryFinished = false;
                searchBluetDev();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The finished receiver unregisters both receivers itself, so here unregistering can throw
        // IllegalArgumentException when discovery already ended or never started; that exception
        // is swallowed.
        try { // 搜索未结束时注销广播
            unregisterReceiver(_foundReceiver);
            unregisterReceiver(_discoveryReceiver);
        } catch (IllegalArgumentException e) {
        }
        _devices.clear();
        list.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println(" 蓝牙打开后--- " + requestCode);
        System.out.println(" resultCode " + resultCode);

        switch (requestCode) {
            case REQUEST_ENABLE:
                // Declining the enable prompt closes the screen, since no search can run without
                // the adapter.
                if (resultCode == Activity.RESULT_OK) {
                    searchBluetoothList();
                } else {
                    finish();
                }
                break;
        }
    }

    private void searchBluetoothList() {
        // Both receivers are registered before discovery starts so that no ACTION_FOUND broadcast
        // arrives before its receiver exists.
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(_discoveryReceiver, discoveryFilter);

        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(_foundReceiver, foundFilter);

        // SamplesUtils.indeterminate receives the worker, the handler and a dismiss listener; the
        // listener cancels any discovery still running and sets _discoveryFinished so the worker's
        // loop ends.
        SamplesUtils.indeterminate(mContext, _handler, "正在搜索...", _discoveryWorkder, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (_bluetooth.isDiscovering()) {
                    _bluetooth.cancelDiscovery();
                }
                _discoveryFinished = true;
            }
        }, true);
    }

    public void onDisableButtonClicked(View view) {
        _bluetooth.disable();
    }

    /**
     * Written by the dismiss listener, the refresh click and the finished receiver, and polled by
     * _discoveryWorkder; volatile makes each write visible to the polling thread.
     */
    private volatile boolean _discoveryFinished;


    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    //  处理蓝牙搜索
    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////

    private Runnable _discoveryWorkder = new Runnable() {
        // Starts discovery, then polls the flag every 100 ms and returns only once it is set, so
        // the runnable lasts as long as the search; an interrupt only cuts one wait short.
        public void run() {
            _bluetooth.startDiscovery();

            for (; ; ) {
                if (_discoveryFinished) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
        }
    };

    private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds the device even if it was found before, so _devices can hold
            // repeats that showDevices filters out by name.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            System.out.println("  搜索设备得到设备名称 -------  > " + device.getName());
            _devices.add(device);
            System.out.println("  设备列表大小------  " + _devices.size());
            showDevices();
        }
    };

    protected void showDevices() {
        // Rebuilds the visible names from scratch each time: a device is listed only when its name
        // is not null and contains "YPOS" or "AC", and a name already taken is skipped. Example:
        // devices named "YPOS-1", null, "YPOS-1", "AC02" give ["YPOS-1", "AC02"].
        List<String> tempList = new ArrayList<>();
        next:
        for (int i = 0; i < _devices.size(); i++) {
            BluetoothDevice d = _devices.get(i);
            // Concatenating with "" turns a null name into the text "null", which the check below
            // excludes.
            String s = "" + d.getName();


            MyLogger.aLog().i("   设备地址:  " + d.getAddress() +
                    "\n " + "设备名称name " + d.getName());

            // 名称重复时不再列出
            for (String bluename :tempList) {
                if (bluename.equals(s)) {
                    // The labelled continue moves on to the next device, not just to the next
                    // tempList entry.
                    continue next;
                }
            }
            if (!s.equals("null")) {
                if (s.contains("YPOS") || s.contains("AC")) {
                    tempList.add(s);
                }
            }
        }

        // Both branches leave list equal to tempList; it is refilled in place because the adapter
        // holds this same object.
        if (list.size() > 0) {
            list.clear();
            list.addAll(tempList);
        } else {
            list.addAll(tempList);
        }


        // The notification is posted to _handler so it runs on the thread that created that
        // handler.
        _handler.post(new Runnable() {
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    private BroadcastReceiver _discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters both receivers once discovery ends, which is why onDestroy tolerates
            // them already being gone; setting the flag also ends the worker loop.
            unregisterReceiver(_foundReceiver);
            unregisterReceiver(this);
            _discoveryFinished = true;

            // Checks _devices, not the filtered list, so the toast appears only when no device at
            // all was found.
            if (_devices.size() == 0) {
                Toast.makeText(mContext, "未搜索到蓝牙设备", Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * 点击连接选中的蓝牙设备
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        System.out.println("您 选择的蓝牙设备----------  " + _devices.get(position).getName() + "\n设备地址：" + _devices.get(position).getAddress());
        // The name on the tapped row is matched against _devices and the first device with that
        // name is opened, so with repeated names the earliest found is used.
        String bluetoothName = list.get(position);
        for (BluetoothDevice d : _devices) {
            if (bluetoothName.equals(d.getName())) {
                openDevice(d.getAddress());
                break;
            }
        }
    }

    // 关闭当前连接的外设
    private void closeDevice() {
        // Reads the kind saved by an earlier successful setup (handler cases 3 and 8) and releases
        // that device; any other value releases nothing.
        String strDeviceName = SharedPreStorageMgr.getIntance().getStringValue("device_file",
                this, "device_name");
        if (strDeviceName.equals("ITRON_DEVICE_BLUETOOTH")) { // 点付宝蓝牙

            ItronDevice.getInstance().release();
        } else if (strDeviceName.equals("NEWLAND_ME31_DEVICE_BLUETOOTH")) { // 新大陆ME31

            NewlandDevice.getInstance().closeDevice();
        } else if (strDeviceName.equals("NEWLAND_DEVICE_BLUETOOTH")) { // 新大陆

            NewlandDevice.getInstance().closeDevice();
        } else if (strDeviceName.equals("ITRON_DEVICE_OLD")) { // 点付宝传统

            ItronDevice.getInstance().release();
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param bluetAdd 蓝牙地址
     */
    private void openDevice(String bluetAdd) {
        // Initialises DeviceControl with the kind and a wait message before the open call; the
        // device classes also receive this activity, whose callback gets the open result.
        DeviceControl.getInstance().initDevControl(deviceName, "开打设备中...请稍等", this, this);

        if (deviceName.equals("NEWLAND_DEVICE")) {
            NewlandDevice.getInstance().openDevice(NewlandDevice.COMM_MODE_BLUETOOTH, bluetAdd, this);
        } else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
            NewlandDevice.getInstance().openDevice(NewlandDevice.COMM_MODE_BLUETOOTH, bluetAdd, this);
        } else if (deviceName.equals("ITRON_DEVICE_BLUETOOTH")) {
            // The ItronDevice open result returns through callback with flag OPEN_DEVICE, where
            // "0" counts as success.
            ItronDevice.getInstance().operaterDevice(ConstantsDevice.OPEN_DEVICE, bluetAdd, null, null, 0, this);
        }
    }

    // 获取KSN 在新大陆中使用
    private void getKsn() {
        if (deviceName.equals("NEWLAND_DEVICE")) {
            // Both NewlandDevice kinds make the same request; the KSN comes back in callback with
            // NEWLAND_GET_KSN.
            NewlandDevice.getInstance().operaterDevice(1, "0", null, null, 0, 0, this);
        } else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
            NewlandDevice.getInstance().operaterDevice(1, "0", null, null, 0, 0, this);
        }
    }

    // 请求网络 查到KEY
    private void reqHttpWK() {
        HashMap<String, String> paramMap = new HashMap<>();
        // deviceSn must already hold the KSN; this runs only from message 7, which callback sends
        // after storing it.
        paramMap.put("deviceSn", deviceSn);
        paramMap.put("deviceName", deviceNameTwo);


        Http.send("/mer/workKey.do", paramMap, this, true, new Action() {
            @Override
            public void execute(AreaContext context) {

                // A "succeed" header of "true" passes keyContent on for injection and "false"
                // shows errMsg; any other value does nothing.
                if ("true".equals(context.getOut().getHeader("succeed"))) {
                    signUpWk(context.getOut().get("keyContent"));
                }

                if ("false".equals(context.getOut().getHeader("succeed"))) {
                    MyToast.showToast(BluetoothAct.this, context.getOut().getHeader("errMsg"));
                }
            }

            @Override
            public void errHandle(Exception e) {
                // Processing errors and transport failures both show the same generic message
                // string.
                MyToast.showToast(BluetoothAct.this, getString(R.string.eCli6001));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                MyToast.showToast(BluetoothAct.this, getString(R.string.eCli6001));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    // 注入工作密钥
    private void signUpWk(String wk) {
        MyLogger.aLog().i("》》》》》》》》注入工作密钥中...");
        // DeviceControl is initialised again with the configuring message; injection reports back
        // through callback with NEWLAND_SIGN_POS.
        DeviceControl.getInstance().initDevControl(deviceName, "配置设备中...请稍等", this, this);

        if (deviceName.equals("NEWLAND_DEVICE")) {
            NewlandDevice.getInstance().operaterDevice(5, deviceSn, null, wk, 0, 0, this);
        } else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
            NewlandDevice.getInstance().operaterDevice(5, deviceSn, null, wk, 0, 0, this);
        }
    }

    /**
     * Newland flow: open result (NEWLAND_OPEN_DEVICE/NEWLAND_DEVICE_ERROR) leads to message 1 or
     * 5, which reads the KSN; NEWLAND_GET_KSN stores it and sends 7, which requests the key;
     * signUpWk injects it, and NEWLAND_SIGN_POS sends 8, which saves the device and goes home.
     * Itron: OPEN_DEVICE leads to message 3 or 4.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that created handler, so device callbacks reach the UI code only
            // through these messages.
            switch (msg.what) {

                case 1: // 打开ME30成功 获取ksn
                    MyLogger.aLog().i("》》》》》》》》获取ME30 ksn");
                    getKsn();
                    break;

                case 2: // 打开ME30失败
                    MyToast.showToast(BluetoothAct.this, "打开新大陆设备失败，请重试！");
                    break;

                case 3: // 打开点付宝设备成功
                    // Saving this kind lets closeDevice release the device the next time this
                    // screen opens.
                    SharedPreStorageMgr.getIntance().saveStringValue("device_file",
                            BluetoothAct.this, "device_name", "ITRON_DEVICE_BLUETOOTH");
                    MyToast.showToast(BluetoothAct.this, "打开点付宝设备成功");

                    mIntent = new Intent(BluetoothAct.this, MainHomeAct.class);
                    // CLEAR_TOP brings back an existing MainHomeAct and drops the activities above
                    // it, this one included.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空回退栈
                    startActivity(mIntent);
                    break;

                case 4: // 打开点付宝设备失败
                    MyToast.showToast(BluetoothAct.this, "打开点付宝设备失败，请重试！");
                    break;

                case 5: // 打开ME31成功 获取ksn
                    MyLogger.aLog().i("》》》》》》》》获取ME31 ksn");
                    getKsn();
                    break;

                case 6: // 打开ME31失败
                    MyToast.showToast(BluetoothAct.this, "打开新大陆设备失败，请重试！");
                    break;

                case 7: // 请求wk
                    MyLogger.aLog().i("》》》》》》》》请求wk工作密钥");
                    reqHttpWK();
                    break;

                case 8: // 签到工作密钥成功
                    MyLogger.aLog().i("》》》》》》》》签到成功");

                    // The saved name is deviceName plus a "_BLUETOOTH" suffix, matching the values
                    // closeDevice checks.
                    if (deviceName.equals("NEWLAND_DEVICE")) { // 新大陆ME30
                        SharedPreStorageMgr.getIntance().saveStringValue("device_file",
                                BluetoothAct.this, "device_name", "NEWLAND_DEVICE_BLUETOOTH");
                    } else if (deviceName.equals("NEWLAND_ME31_DEVICE")) { // 新大陆ME31
                        SharedPreStorageMgr.getIntance().saveStringValue("device_file",
                                BluetoothAct.this, "device_name", "NEWLAND_ME31_DEVICE_BLUETOOTH");
                    }

                    MyToast.showToast(BluetoothAct.this, "配置设备成功");

                    mIntent = new Intent(BluetoothAct.this, MainHomeAct.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空回退栈
                    startActivity(mIntent);
                    break;
            }
        }
    };

    @Override
    public void callBack(Object param) {

    }

    @Override
    public void callback(int flag, Object result) {

        // Open and error results are routed by kind: for "NEWLAND_DEVICE" a result of "success"
        // gives message 1 and anything else gives 2, while "NEWLAND_ME31_DEVICE" uses 5 and 6.
        if (flag == ConstantsDevice.NEWLAND_OPEN_DEVICE || flag == ConstantsDevice.NEWLAND_DEVICE_ERROR) { // 新大陆打开设备结果

            if (deviceName.equals("NEWLAND_DEVICE")) { // 新大陆ME30
                if (((String) result).equals("success")) {

                    handler.sendEmptyMessage(1);
                } else { // 初始化失败

                    handler.sendEmptyMessage(2);
                }
            } else if (deviceName.equals("NEWLAND_ME31_DEVICE")) { // 新大陆ME31
                if (((String) result).equals("success")) {

                    handler.sendEmptyMessage(5);
                } else { // 初始化失败

                    handler.sendEmptyMessage(6);
                }
            }
        } else if (flag == ConstantsDevice.OPEN_DEVICE) { // 点付宝打开设备结果
            if (((String) result).equals("0")) {

                handler.sendEmptyMessage(3);
            } else {

                handler.sendEmptyMessage(4);
            }
        } else if (flag == ConstantsDevice.NEWLAND_GET_KSN) { // 获得ksn
            // The KSN is stored before message 7 is sent, because reqHttpWK reads deviceSn.
            deviceSn = (String) result;
            handler.sendEmptyMessage(7);
        } else if (flag == ConstantsDevice.NEWLAND_SIGN_POS) { // wk下载结果
            // Any NEWLAND_SIGN_POS callback leads to message 8, which saves the kind and returns
            // home.
            handler.sendEmptyMessage(8);
        }

    }
}
