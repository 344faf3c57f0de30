/*
 * Builds invite codes from an integer: a row digit 0-2, then random padding, then each decimal
 * digit of the value mapped through that row of code. 'M' appears in neither random nor code, so
 * it can mark where padding ends.
 */
package com.lorrodor.core.util;

import java.util.Random;

public class InviteUtil {
	public static final char[] random = new char[] { 'Q', 'W', 'E', 'R', 'T',
			'Y', 'U', 'I', 'O', 'P', 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K',
			'L', 'Z', 'X', 'C', 'V', 'B', 'N', '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9' };

	public static final char SEPARATOR = 'M';
	/**
	 * 1|0 re u i 8 4 0 a b s 5 W t c 7 3 1 d e f g H x v 6 2 9 n k l z
	 */
	public static final char[][] code = new char[][] {
			{ 'R', 'U', 'I', '8', '4', '0', 'A', 'B', 'S', '5' },
			{ 'W', 'T', 'C', '7', '3', '1', 'D', 'E', 'F', 'G' },
			{ 'H', 'X', 'V', '6', '2', '9', 'N', 'K', 'L', 'Z' }, };

	public static String makeRandom(int count) {
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		for (int i = 0; i < count; i++) {
			sb.append(random[r.nextInt(random.length)]);
		}

		return sb.toString();
	}

	public static String makeInvite(int value, int count) {
		StringBuilder sb = new StringBuilder("");
		String val_string = String.valueOf(value);
		Random r = new Random();

		int key = r.nextInt(code.length);
		sb.append(key);

		int len = val_string.length();
		// When the value has fewer digits than count, random padding plus 'M' fills the gap;
		// otherwise one random character is added and no separator. makeInvite(982, 3) with row 1
		// gives 1, one random character, then G, F, C.
		if (len < count) {
			sb.append(makeRandom(count - len)).append(SEPARATOR);
		} else {
			sb.append(random[r.nextInt(random.length)]);
		}
		for (int i = 0; i < val_string.length(); i++) {
			int posValue = Integer.parseInt(val_string.substring(i, i + 1));
			sb.append(code[key][posValue]);
		}

		return sb.toString();
	}

	public static void main(String[] args) {
		System.out.println(makeInvite(982, 3));
	}
}
