/*
 * Parses fixed XML replies with Datagram and checks each accessor: header fields, body fields, the
 * server time, fields placed directly under the root and repeated item blocks, plus the empty
 * results when nodes are absent.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;

import com.albeza.bpaybox.xml.parse.Datagram;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class DatagramTest {

	@Test
	public void readsHeaderBodyItemsAndRootFields() {
		Datagram d = new Datagram("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package>\n <header><tradeId>posPay</tradeId>"
				+ "<mbsSeqNo>202401011200001234</mbsSeqNo><succeed>TRUE</succeed><errCode>0000</errCode><errMsg></errMsg></header>\n"
				+ " <body><posName>西单便利店</posName><svrTime>20240101120000</svrTime>\n"
				+ "  <items>\n   <item>\n    <menuId>1</menuId>\n    <name>收款</name>\n   </item>\n"
				+ "   <item id=\"b\"><menuId>2</menuId><name>充值</name></item>\n  </items>\n"
				+ "  <items id=\"mobileChargeAmount\"><item><amount>30</amount></item><item><amount>50</amount></item></items>\n"
				+ " </body>\n <success>false</success><msg>余额不足</msg>\n</package>");
		assertEquals("posPay", d.getTradeId());
		assertEquals("202401011200001234", d.getMbsSeqNo());
		assertTrue(d.getSucceed());
		assertEquals("0000", d.getErrCode());
		assertEquals("", d.getErrMsg());
		assertEquals("西单便利店", d.get("posName"));
		assertEquals("20240101120000", d.getServerTime());
		assertEquals("false", d.getStrFas("success"));
		assertEquals("余额不足", d.getStrFas("msg"));
		// A named lookup returns only the items of the items block whose id attribute matches,
		// here the two amounts.
		List<Map<String, String>> amounts = d.getItems("mobileChargeAmount");
		assertEquals(2, amounts.size());
		assertEquals("50", amounts.get(1).get("amount"));
		// Without a name, every item from every items block comes back in document order: two menu
		// items, then two amounts, so 4.
		List<Map<String, String>> all = d.getItems();
		assertEquals(4, all.size());
		// The first item holds only menuId and name; the indentation between its tags adds no
		// entry.
		assertEquals(2, all.get(0).size());
		assertEquals("收款", all.get(0).get("name"));
		// An id attribute on an item element is read as a field alongside its child elements.
		assertEquals("b", all.get(1).get("id"));
		assertEquals("2", all.get(1).get("menuId"));
	}

	@Test
	public void absentNodesReadAsEmpty() {
		Datagram d = new Datagram("<package><header><succeed>false</succeed><errMsg>登录密码错误</errMsg></header></package>");
		assertFalse(d.getSucceed());
		assertEquals("登录密码错误", d.getErrMsg());
		// Missing nodes read as empty strings and empty lists, never null.
		assertEquals("", d.getTradeId());
		assertEquals("", d.getHeader("mbsSeqNo"));
		assertEquals("", d.get("posName"));
		assertEquals("", d.getServerTime());
		assertEquals("", d.getStrFas("success"));
		assertTrue(d.getItems().isEmpty());
		assertTrue(d.getItems("mobileChargeAmount").isEmpty());
	}
}
