/*
 * Builds reader command packets and wraps raw reader responses for parsing. Each builder fills a
 * fresh RequestPacket with CLA 0xFF and Le 0x00, and picks the command with its INS, P1 and P2
 * bytes. Commands with parameters either pass a caller array straight through as the data field or
 * build a list of BER-TLV items that TlvUtils.makeTlvHex encodes in list order. The print command
 * first joins the serialized MPosPrintLine records into one TLV value. All members are static and
 * keep no state, so no call order is needed between them.
 */
package com.landicorp.mpos.reader.model;

import android.util.Log;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class InstructionPacker {

	// 读卡器的厂商ID
	public static final byte MANUFACTURER_ID = 0x07;

	private static final String LOG_TAG = "InstructionPacker";

	/**
	 * Parsing is left to ResponsePacket.fromBytes; its return value is ignored and the packet
	 * created here is returned.
	 */
	public static ResponsePacket unpack(final byte[] resp) {
		ResponsePacket respPacket = new ResponsePacket();
		respPacket.fromBytes(resp);
		return respPacket;
	}

	/**
	 * INS 0x00 with P1 0x03 and no data field; packcmd_getDeviceInfo differs only by P1 0x04.
	 */
	public static AbstractPacket packcmd_test() {
		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x00);
		request.setP1((byte) 0x03);
		request.setP2((byte) 0x00);
		request.setData(null);
		request.setLe((byte) 0x00);
		return request;
	}

	/**
	 * mac+data+加密生成
	 * 
	 * @return
	 */
	public static AbstractPacket packcmd_macDataEnc(byte[] byteArrRandom,
			byte[] byteArrEncData) {
		// app码
		byte[] byteArrAppCode = { MANUFACTURER_ID };
		byte[] byteArrSendData = null;
		RequestPacket request = new RequestPacket();
		// Items are encoded in the order they are added: FF1C app code, then FF40 random, then
		// FF72 encrypted data.
		ArrayList tlvArray = new ArrayList();
		BERTLV tempTlv = new BERTLV("FF1C", byteArrAppCode);
		tlvArray.add(tempTlv);
		tempTlv = new BERTLV("FF40", byteArrRandom);
		tlvArray.add(tempTlv);
		tempTlv = new BERTLV("FF72", byteArrEncData);
		tlvArray.add(tempTlv);

		byteArrSendData = TlvUtils.makeTlvHex(tlvArray);
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x8A);
		// INS 0x8A is shared by several commands here (card number, swipe with random, key
		// loading), so P1 and P2 decide which one the reader runs.
		request.setP1((byte) 0x6);
		request.setP2((byte) 0x00);
		request.setData(byteArrSendData);
		request.setLe((byte) 0x00);
		return request;
	}

	/**
	 * 获取设备信息
	 * 
	 * @return
	 */
	public static AbstractPacket packcmd_getDeviceInfo() {
		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x00);
		request.setP1((byte) 0x04);
		request.setP2((byte) 0x00);
		request.setData(null);
		request.setLe((byte) 0x00);
		return request;
	}

	/**
	 * Same INS 0x8A group as the key and swipe commands, chosen by P1 0x05; it sends no data
	 * field.
	 */
	public static AbstractPacket packcmd_getCardNo() {
		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x8A);
		request.setP1((byte) 0x05);
		request.setP2((byte) 0x00);
		request.setData(null);
		request.setLe((byte) 0x00);
		return request;
	}

	/**
	 * The data field holds two TLVs: FF12 with every print line record joined in list order, then
	 * FF11 with the page count.
	 */
	public static AbstractPacket packcmd_print(int totlePages,
			ArrayList<MPosPrintLine> perLinesList) {

		ArrayList<BERTLV> bertlvList = new ArrayList<BERTLV>();
		ByteArrayOutputStream printDataOps = new ByteArrayOutputStream();

		for (MPosPrintLine mposPrintLine : perLinesList) {
			// The catch only meets the checked exception declared by OutputStream.write(byte[]);
			// the target here is an in-memory stream.
			try {
				printDataOps.write(mposPrintLine.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		BERTLV displayDataTlv = new BERTLV("FF12", printDataOps.toByteArray());
		bertlvList.add(displayDataTlv);
		// The cast keeps only the low 8 bits of the page count: 3 becomes 0x03, but 300 (0x12C)
		// becomes 0x2C.
		BERTLV displayPagesTlv = new BERTLV("FF11", new byte[] { (byte) totlePages });
		bertlvList.add(displayPagesTlv);
		// FF12 comes before FF11 in the encoded bytes because makeTlvHex follows list order.
		byte[] displayCmdTlvBytes = TlvUtils.makeTlvHex(bertlvList);

		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x0B);
		request.setP1((byte) 0x03);
		request.setP2((byte) 0x00);
		request.setData(displayCmdTlvBytes);
		request.setLe((byte) 0x00);
		return request;
	}

	/**
	 * Magnetic-stripe request: 9F02 carries arrCash, FF4E selects the stripe medium, and FF06 holds
	 * the timeout in seconds.
	 */
	public static AbstractPacket packcmd_requestSwipe01(byte[] arrCash,int intTimeout) {
		RequestPacket request = new RequestPacket();
		ArrayList tlvArray = new ArrayList();
		BERTLV tempTlv = new BERTLV("9F02", arrCash);
		tlvArray.add(tempTlv);
		// 获取磁条卡信息
		byte[] arrCardMedium = { 0x01 };// 磁条卡
		tempTlv = new BERTLV("FF4E", arrCardMedium);
		tlvArray.add(tempTlv);
		// 超时
		byte byteTimeout = (byte) (intTimeout / 1000);
		tempTlv = new BERTLV("FF06", new byte[] { byteTimeout });
		tlvArray.add(tempTlv);

		byte[] byteArrSendData = TlvUtils.makeTlvHex(tlvArray);

		request.setCla((byte) 0xFF);
		// INS 0x01 with P1 0x01, unlike packcmd_requestSwipe02, which uses INS 0x8A with P1 0x04
		// and P2 0x01.
		request.setIns((byte) 0x01);
		request.setP1((byte) 0x01);
		request.setP2((byte) 0x00);
		request.setData(byteArrSendData);
		request.setLe((byte) 0x00);

		return request;
	}

	/**
	 * The TLV order is FF1C app code, FF40 random, FF06 timeout, 9F02 amount;
	 * packcmd_requestSwipe01 puts the amount first and has no random or app code.
	 */
	public static AbstractPacket packcmd_requestSwipe02(byte[] byteRandom,
			byte[] byteArrCash,int intTimeout) {
		// app码
		byte[] byteArrAppCode = { MANUFACTURER_ID };

		RequestPacket request = new RequestPacket();
		ArrayList tlvArray = new ArrayList();
		BERTLV tempTlv = new BERTLV("FF1C", byteArrAppCode);
		tlvArray.add(tempTlv);
		tempTlv = new BERTLV("FF40", byteRandom);
		tlvArray.add(tempTlv);
		// 超时 单位：秒
		byte byteTimeout = (byte) (intTimeout / 1000);
		// The signed byte is logged, so a 200-second timeout (0xC8) prints as -56 even though the
		// reader receives 0xC8.
		Log.i(LOG_TAG, "timeout(s)=" + byteTimeout);
		tempTlv = new BERTLV("FF06", new byte[] { byteTimeout });
		tlvArray.add(tempTlv);
		tempTlv = new BERTLV("9F02", byteArrCash);
		tlvArray.add(tempTlv);
		byte[] byteArrSendData = TlvUtils.makeTlvHex(tlvArray);

		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x8A);
		request.setP1((byte) 0x04);
		request.setP2((byte) 0x01);
		request.setData(byteArrSendData);
		request.setLe((byte) 0x00);
		return request;
	}

	/**
	 * The key loaders share INS 0x8A and P1 0x01, and P2 picks the key: 0x01 track, 0x02 PIN, 0x03
	 * MAC. The encrypted key goes in as the raw data field, with no TLV wrapping.
	 */
	public static AbstractPacket packcmd_loadTrackKey(byte[] keyTrackEncrypted) {
		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x8A);
		request.setP1((byte) 0x01);
		request.setP2((byte) 0x01);
		request.setData(keyTrackEncrypted);
		request.setLe((byte) 0x00);
		return request;
	}

	public static AbstractPacket packcmd_loadPinKey(byte[] keyPinEncrypted) {
		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x8A);
		request.setP1((byte) 0x01);
		request.setP2((byte) 0x02);
		request.setData(keyPinEncrypted);
		request.setLe((byte) 0x00);
		return request;
	}

	public static AbstractPacket packcmd_loadMacKey(byte[] keyMacEncrypted) {
		RequestPacket request = new RequestPacket();
		request.setCla((byte) 0xFF);
		request.setIns((byte) 0x8A);
		request.setP1((byte) 0x01);
		request.setP2((byte) 0x03);
		request.setData(keyMacEncrypted);
		request.setLe((byte) 0x00);
		return request;
	}
}
