/*
 * Writes m in base 35 over a fixed alphabet into exactly len symbols, filling leading slots with
 * random symbols and placing 'w', absent from the alphabet, just before the first digit.
 */
package com.lorrodor.core.util;

import java.util.Random;

public class InviteCodeUtil {

	public static String generateInviteCode(int m, int len) {
	    char[] items = { 'a', 'b', 'c', 'd', '0', '1', '2', '3', '4', '5', '6',
	            '7', '8', '9', 'h', 'i', 'j', 'k', 'e', 'f', 'g', 'l', 'm', 'n',
	            'o', 'p', 'q', 'u', 'v', 'r', 's', 't', 'x', 'y', 'z' };
	
	    // separator between the random padding and the encoded number
	    char s = 'w';
	    char[] result = new char[len];
	    Random r = new Random();
	    boolean begin = false;
	    // Example: m=40, len=3 gives 40 = 1*35+5, so the random first slot is replaced by 'w' and
	    // the result is "wb1"; m=0 yields only random symbols.
	    for (int i = 0; i < len; i++) {
	        int powI = (int) Math.pow(items.length, len - i - 1);
	        int divI = (int) Math.floor(m / powI);
	        if (divI != 0 || begin) {
	            if (!begin && (i > 0)) {
	                result[i - 1] = s;
	            }
	            result[i] = items[(int) Math.floor(m / powI)];
	            begin = true;
	        } else {
	          result[i] = items[r.nextInt(items.length)];
	        }
	        m = m % powI;    
	    }
	    return new String(result);
	}
}
