/*
 * Static XPath helpers over DOM nodes. Each call builds a fresh XPath from XPathFactory. It
 * evaluates the expression against the given node as a string, a single node or a node set.
 * Evaluation errors come back as IllegalArgumentException carrying the expression text.
 */
package com.albeza.bpaybox.xml.parse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath 查询，get 无匹配节点时返回 ""
 */
public class XPath {

	private static Object eval(String expr, Node node, QName type) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(expr, node, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(expr, e);
		}
	}

	public static String get(String expr, Node node) {
		// STRING gives the string value of the first match, or "" when nothing matches.
		return (String) eval(expr, node, XPathConstants.STRING);
	}

	public static Node getNode(String expr, Node node) {
		// NODE gives null when nothing matches.
		return (Node) eval(expr, node, XPathConstants.NODE);
	}

	public static List<Node> getNodes(String expr, Node node) {
		// The NodeList is copied into an ArrayList, which is empty when nothing matches.
		NodeList list = (NodeList) eval(expr, node, XPathConstants.NODESET);
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < list.getLength(); i++) {
			nodes.add(list.item(i));
		}
		return nodes;
	}

	public static String getText(Node node) {
		// getTextContent joins the text of all descendant nodes, not only direct text children.
		return node.getTextContent();
	}
}
