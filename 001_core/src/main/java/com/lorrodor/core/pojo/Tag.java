/*
 * Models a self-closing markup tag such as stock, atuser, user, font or match, with string
 * attributes. The factories HTML-escape the free-text attributes (nick, name, text, style) when
 * they store them, and toString writes the stored values as they are. getLength unescapes again to
 * measure visible characters.
 */
package com.lorrodor.core.pojo;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 特殊标签处理 如： <atuser uid="10001" nick="示例用户" />
 */
public class Tag {

	private String tagName;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * A HashMap, so toString emits attributes in no fixed order.
	 */
	private Map<String, String> property = new HashMap<String, String>();

	public void setAttr(String key, String value) {
		property.put(key, value);
	}

	public String getAttr(String key) {
		return property.get(key);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(tagName);
		for (Map.Entry<String, String> entry : property.entrySet()) {
			sb.append(" ").append(entry.getKey()).append("=");
			sb.append("\"").append(entry.getValue()).append("\"");
			// Each attribute gets a leading and a trailing space. For example, two attributes come
			// out as <stock code="1"  name="X" />, with two spaces between them.
			sb.append(" ");
		}
		sb.append("/>");
		return sb.toString();
	}

	/**
	 * Stays 1 when the needed attribute is missing. unescapeHtml4(null) returns null, the length
	 * call then throws, and the catch keeps the initial value.
	 */
	public int getLength() {
		int len = 1;
		try {
			if ("atuser".equals(getTagName()) || "user".equals(getTagName())) {
				// The length is measured on the unescaped nick, so entities such as &amp; count as
				// one character.
				len = StringEscapeUtils.unescapeHtml4(getAttr("nick")).length() + 1;
			} else if ("stock".equals(getTagName())) {
				// Adds 8 to the name length, so a name "AB" gives 10.
				len = 8 + StringEscapeUtils.unescapeHtml4(getAttr("name")).length();
			} else {
				// The font and match tags, and any other name, are measured by their text
				// attribute.
				len = StringEscapeUtils.unescapeHtml4(getAttr("text")).length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	public static Tag newStock(String code, String name) {
		Tag tag = new Tag();
		tag.setTagName("stock");
		tag.setAttr("code", code);
		// The code value is stored unescaped, unlike name.
		tag.setAttr("name", StringEscapeUtils.escapeHtml4(name));
		return tag;
	}

	public static Tag newAtUser(String uid, String nick) {
		Tag tag = new Tag();
		tag.setTagName("atuser");
		tag.setAttr("uid", uid);
		tag.setAttr("nick", StringEscapeUtils.escapeHtml4(nick));
		return tag;
	}
	
	public static Tag newUser(String uid, String nick) {
		Tag tag = new Tag();
		tag.setTagName("user");
		tag.setAttr("uid", uid);
		tag.setAttr("nick", StringEscapeUtils.escapeHtml4(nick));
		return tag;
	}
	
	/**
	 * Builds the same tag as the String-size overload below; size is stored as its decimal text.
	 */
	@Deprecated
	public static Tag newFont(String text, String style, String color, int size) {
		Tag tag = new Tag();
		tag.setTagName("font");
		tag.setAttr("size", String.valueOf(size));
		tag.setAttr("color", color);
		tag.setAttr("text", StringEscapeUtils.escapeHtml4(text));
		tag.setAttr("style", StringEscapeUtils.escapeHtml4(style));
		return tag;
	}
	
	public static Tag newFont(String text, String style, String color, String size) {
		Tag tag = new Tag();
		tag.setTagName("font");
		// A null size is stored as the text "null".
		tag.setAttr("size", String.valueOf(size));
		tag.setAttr("color", color);
		tag.setAttr("text", StringEscapeUtils.escapeHtml4(text));
		tag.setAttr("style", StringEscapeUtils.escapeHtml4(style));
		return tag;
	}

	public static Tag newMatch(String id, String matchName) {
		Tag tag = new Tag();
		tag.setTagName("match");
		tag.setAttr("id", id);
		// The match name goes into text, so getLength measures it.
		tag.setAttr("text", StringEscapeUtils.escapeHtml4(matchName));
		return tag;
	}
	
}
