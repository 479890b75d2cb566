/*
 * Parses an XML string into a DOM Document. Any parser or read failure is wrapped in
 * IllegalArgumentException, so callers only face one unchecked exception type.
 */
package com.albeza.bpaybox.xml.parse;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DomUtil {

	public static Document xmlParse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
