/*
 * Masks keywords in text with a regular expression built from a classpath XML file. loadKeyWord
 * must run first: until it succeeds the pattern is null and doFilter returns the content
 * unchanged.
 */
package com.lorrodor.core.util;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 过滤器
 * 
 *
 */

public class KeywordFilter {
	private static final Log log = LogFactory.getLog(KeywordFilter.class);
	private Pattern pattern = null;

	public String doFilter(String content) {
		if (pattern != null) {
			long lasting = System.currentTimeMillis();
			Matcher matcher = pattern.matcher(content);
			// Each whole match becomes a single asterisk, whatever its length, so with pattern
			// abc|xy the text abcdxy becomes *d*.
			content = matcher.replaceAll("*");
			log.debug("过滤时间:{}毫秒", System.currentTimeMillis() - lasting);
		}
		return content;
	}

	public void loadKeyWord() {
		long lasting = System.currentTimeMillis();
		try {
			String keywordFile = "/properties/keyword.xml";
			InputStream keywordInputStream = this.getClass().getResourceAsStream(keywordFile);
			if (keywordInputStream == null) {
				log.warn("[keyWordFile]:'{}' isn't existed", keywordFile);
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(keywordInputStream);
			Element root = doc.getDocumentElement();
			NodeList children = root.getChildNodes();
			StringBuilder sb = new StringBuilder();
			// Looks two levels down: for each element under the root, every child named
			// KeyWordList contributes its text.
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Element.ELEMENT_NODE) {
					NodeList list = child.getChildNodes();
					for (int j = 0; j < list.getLength(); j++) {
						Node node = list.item(j);
						if ("KeyWordList".equals(node.getNodeName())) {
							String text = node.getTextContent();
							log.debug("keyword text:{}", text);
							// Texts are joined with nothing between them, so together they must
							// form one valid regex. A syntax error is caught below and leaves the
							// earlier pattern in place.
							sb.append(text).append("");
						}
					}
				}
			}

			pattern = Pattern.compile(sb.toString());
		} catch (Throwable e) {
			// Parse and regex failures are only logged, and doFilter keeps using whatever pattern
			// it already had.
			log.error(e.getMessage(), e);
		}
		log.debug("数据加载时间:{}毫秒", System.currentTimeMillis() - lasting);
	}
}
