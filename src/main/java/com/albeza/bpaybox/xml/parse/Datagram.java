/*
 * Wraps one parsed XML message whose root is "package" and reads it through absolute XPath
 * expressions. The expressions are built from fixed prefixes for the header, the body and the
 * root's own children. Single values come back as text. Item nodes under body "items" elements are
 * flattened into sorted maps holding their child elements' text plus their attributes. The
 * constructor parses once, and every getter then queries the same root.
 */
package com.albeza.bpaybox.xml.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Datagram {
	/**
	 * 节点
	 */
	Node root;
	/**
	 * 报文头节点
	 */
	static final String STR_HEADER = "/package/header/";
	/**
	 * 签名节点
	 */
	static final String STR_FAS = "/package/";
	/**
	 * 报文体节点
	 */
	static final String STR_BODY = "/package/body/";
	/**
	 * 节点
	 */
	static final String XML_TAG_ITEMLIST = "itemList";
	/**
	 * 节点
	 */
	static final String XML_TAG_ITEM = "item";
	/**
	 * 节点
	 */
	static final String XML_TAG_FIELD = "field";
	/**
	 * 属性
	 */
	static final String XML_ATTR_NAME_SN = "sn";
	/**
	 * 属性
	 */
	static final String XML_ATTR_NAME_KEY = "key";
	/**
	 * 属性
	 */
	static final String XML_ATTR_NAME_TOTAL = "total";
	/**
	 * 属性
	 */
	public static final String XML_ATTR_NAME_ID = "id";
	/**
	 * 属性
	 */
	public static final String XML_ATTR_VALUE_ITEMLIST_ID = "id_itemlist";

	/**
	 * Parsing happens eagerly here. The document element is kept as root, and all later lookups
	 * start from it.
	 */
	public Datagram(String strData) {
		Document doc = DomUtil.xmlParse(strData);
		root = doc.getDocumentElement();
	}

	/**
	 *@return 返回交易Id
	 */
	public String getTradeId() {
		return getHeader("tradeId");
	}

	/**
	 *@return 返回时间戳
	 */
	public String getTimeStamp() {
		return getHeader("timeStamp");
	}

	/**
	 *@return 返回服务器流水号
	 */
	public String getMbsSeqNo() {
		return getHeader("mbsSeqNo");
	}

	/**
	 *@return 返回交易是否成功
	 */
	public boolean getSucceed() {
		// Case-insensitive: "TRUE" or "True" gives true, and any other text gives false.
		boolean result = false;
		if (getHeader("succeed").equalsIgnoreCase("true"))
			result = true;
		return result;
	}

	/**
	 *@return 返回错误码
	 */
	public String getErrCode() {
		return getHeader("errCode");
	}

	/**
	 *@return 返回错误描述
	 */
	public String getErrMsg() {
		return getHeader("errMsg");
	}

	/**
	 *@return 返回服务器时间
	 */
	public String getServerTime() {
		// Unlike the other getters, server time is read from the body, not the header.
		return get("svrTime");
	}

	/**
	 *@param key
	 *@return 返回key对应的属性值
	 */
	public String getHeader(String key) {
		// For example, getHeader("errCode") evaluates "/package/header/errCode/text()".
		return XPath.get(STR_HEADER + key + "/text()", root);
	}

	/**
	 *@param key
	 *@return 返回签名信息
	 */
	public String getStrFas(String key) {
		// Reads a direct child of the root, e.g. key "k" gives "/package/k/text()".
		return XPath.get(STR_FAS + key + "/text()", root);
	}
	/**
	 *@param key
	 *@return 返回属性值
	 */
	public String get(String key) {
		return XPath.get(STR_BODY + key + "/text()", root);
	}

	/**
	 *@param nodes
	 *@return 返回解析的节点列表                  
	 */
	private List<Map<String, String>> getItems(List<Node> nodes) {
		List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < nodes.size(); i++) {
			itemList.add(toItem(nodes.get(i)));
		}
		return itemList;
	}

	/**
	 *@return 返回 item 节点
	 */
	public List<Map<String, String>> getItems() {
		// Takes every item under any body "items" element, with no id filter.
		List<Node> nodes = XPath.getNodes(STR_BODY + "items/item", root);
		return getItems(nodes);
	}

	/**
	 *@param id
	 *@return 返回 items 节点下 id 的 item 节点                 
	 */
	public List<Map<String, String>> getItems(String id) {
		// For example, id "list1" gives "/package/body/items[@id='list1']/item". Only item lists
		// whose "items" element carries that id are returned.
		List<Node> nodes = XPath
				.getNodes(STR_BODY + "items[@id='" + id + "']/item", root);
		return getItems(nodes);
	}

	/**
	 *@param id
	 *@return 返回 id 对应的 item 节点                  
	 */
	public Map<String, String> getItem(String id) {
		// Here the id filters the item itself, not its "items" parent, and the match is then
		// flattened by toItem.
		Node node = XPath
				.getNode(STR_BODY + "items/item[@id='" + id + "']", root);
		return toItem(node);
	}

	/**
	 *@param node
	 *@return  返回节点的子节点以及节点属性的map对象   
	 */
	private Map<String, String> toItem(Node node) {
		// TreeMap keeps keys in sorted order, whatever order they appear in the XML.
		Map<String, String> item = new TreeMap<String, String>();
		String key, value;
		NodeList childNodes = node.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			key = childNode.getNodeName();
			// Text nodes, such as the whitespace between child elements, are skipped, so only
			// named children become keys.
			if ("#text".equalsIgnoreCase(key))
				continue;
			value = XPath.getText(childNode);
			item.put(key, value);
		}
		// Attributes are added after the children, so an attribute wins on a name clash: <item
		// id="3"><id>x</id></item> gives id=3.
		NamedNodeMap attributes = node.getAttributes();
		for (int j = 0; j < attributes.getLength(); j++) {
			Node attribute = attributes.item(j);
			key = attribute.getNodeName();
			value = attribute.getNodeValue();
			item.put(key, value);
		}
		return item;
	}

}
