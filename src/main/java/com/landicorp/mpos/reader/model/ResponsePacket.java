/*
 * Holds a reply as a data field followed by two status bytes, sw1 and sw2. fromBytes splits a
 * received array into those parts and fills this same object, and toBytes rebuilds the array in
 * the same order.
 */
package com.landicorp.mpos.reader.model;

import android.util.Log;

public class ResponsePacket extends AbstractPacket {

    private static final String DEBUG_TAG = "ResponsePacket";
    private byte[] data;
    private byte sw1;
    private byte sw2;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getSw1() {
        return sw1;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }

    /**
     * With null data the result is just the two status bytes.
     */
    @Override
    public byte[] toBytes() throws Exception {
        int k = 0;
        if (data != null) {
            k = data.length;
        }
        // data followed by sw1 and sw2
        byte[] responPacketBytes = new byte[k + 2];
        int j = 0;
        // 复制
        if (data != null) {
            System.arraycopy(data, 0, responPacketBytes, j, data.length);
            j += data.length;
        }
        responPacketBytes[j++] = sw1;
        responPacketBytes[j++] = sw2;
        return responPacketBytes;
    }

    /**
     * Input needs at least two bytes, or a negative index throws ArrayIndexOutOfBoundsException.
     * For {0x01, 0x02, 0x90, 0x00}, sw1 is 0x90, sw2 is 0x00 and data is {0x01, 0x02}. Exactly two
     * bytes give an empty, non-null data array.
     */
    @Override
    public AbstractPacket fromBytes(byte[] responseBytes) {
        // 设置sw2
        setSw2(responseBytes[responseBytes.length - 1]);
        // 设置sw1
        setSw1(responseBytes[responseBytes.length - 2]);
        // Masking with 0xFF stops negative bytes from printing as ffffff90. Values are not
        // zero-padded, so 0x00 logs as 0.
        Log.e(DEBUG_TAG, "sw1:" + Integer.toHexString(getSw1() & 0xFF)
                + " sw2:" + Integer.toHexString(getSw2() & 0xFF));
        // 设置数据域
        byte[] respData = new byte[responseBytes.length - 2];
        System.arraycopy(responseBytes, 0, respData, 0, respData.length);
        setData(respData);
        return this;
    }
}
