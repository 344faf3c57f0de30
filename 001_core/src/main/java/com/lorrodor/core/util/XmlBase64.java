package com.lorrodor.core.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * The "~" form of request parameters: "~" followed by Base64 in the URL- and XML-safe alphabet
 * ('-' and '_', no padding) of the UTF-8 bytes.
 */
public class XmlBase64 {

	public static final String PREFIX = "~";

	public static String encode(String value) {
		// E.g. "a" gives "~YQ", where padded Base64 would give "YQ==".
		return PREFIX + Base64.encodeBase64URLSafeString(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes the encoded string, prefix included, and gives the bytes.
	 */
	public static byte[] decode(String value) {
		// The prefix is optional; a value without "~" is decoded as it stands.
		if (value.startsWith(PREFIX)) {
			value = value.substring(PREFIX.length());
		}
		return Base64.decodeBase64(value);
	}
}
