package com.brinetec.cs.plugin.util.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * xml格式的请求串解析
 */
public class XmlUtil {

	public static Document parseXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("utf-8")));
	}

	/**
	 * 第一个同名节点的文本，没有该节点时返回null
	 */
	public static String getTagValue(Document doc, String tagName) {
		NodeList nodes = doc.getElementsByTagName(tagName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
