/*
 * Lenient parameter helpers: CheckParam overloads turn possibly blank or placeholder request text
 * into trimmed strings or numbers with a fallback, or format dates, and the getFrom* methods
 * convert objects to and from Java serialization bytes, as arrays or wrapped in a ByteBuffer. The
 * serialization helpers catch stream errors, print them and return what they have.
 */
package com.lorrodor.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParamUtil {

	public static String CheckParam(String param, String defaultValue) {
		// Placeholders are matched case-sensitively here, unlike the numeric overloads; " null "
		// gives defaultValue but "NULL" is returned as is.
		if (param == null || param.trim().equals("") || param.trim().equals("undefined") || param.trim().equals("null")) {
			return defaultValue;
		}
		return param.trim();
	}

	/**
	 * Blank text, "undefined" or "null" in any case, and anything parseInt rejects all yield
	 * defaultValue; " 42 " gives 42, "4.2" gives defaultValue.
	 */
	public static int CheckParam(String param, int defaultValue) {
		if (param == null) {
			return defaultValue;
		}
		String s = param.trim();
		if (s.isEmpty() || s.equalsIgnoreCase("undefined") || s.equalsIgnoreCase("null")) {
			return defaultValue;
		}
		try{
			return Integer.parseInt(s);
		}
		catch(Throwable e){
			return defaultValue;
		}
	}

	public static long CheckParam(String param, long defaultValue) {
		if (param == null) {
			return defaultValue;
		}
		String s = param.trim();
		// Same rules as the int overload, with Long.parseLong.
		if (s.isEmpty() || s.equalsIgnoreCase("undefined") || s.equalsIgnoreCase("null")) {
			return defaultValue;
		}
		try{
			return Long.parseLong(s);
		}
		catch(Throwable e){
			return defaultValue;
		}
	}
	
	/**
	 * date to String
	 */
	public static String CheckParam(Date input, String output) {
		return CheckParam(input, output, "yyyy-MM-dd");
	}
	
	/**
	 * date to formatString
	 */
	public static String CheckParam(Date input, String output, String format) {
		// Date.getYear counts from 1900, so a date in the year 1900 is treated like a missing one;
		// a null or blank format falls back to yyyy-MM-dd.
		if (input == null || input.getYear() == 0) {
			return output;
		}
		format=CheckParam(format, "yyyy-MM-dd");
		return new SimpleDateFormat(format).format(input);
	}
	
	
	/**
	 * obj to byte
	 */
	public static byte[] getFromObj(Object obj) {
		if (obj == null) return null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		try {
			// If writing fails, the trace is printed and the bytes written so far, possibly none,
			// are returned.
			ObjectOutputStream oos = new ObjectOutputStream(byteOut);
			oos.writeObject(obj);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return byteOut.toByteArray();
	}

	/**
	 * byte to obj
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFromByte(byte[] obj) {

		T result = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(obj);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			// A failure prints the trace and leaves result null.
			result = (T) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static Object getFromByte(ByteBuffer buffer) {
		if (buffer == null) {
			return null;
		}
		Object result = null;
		// Reads the bytes between position and limit straight from the backing array without
		// moving the position; array() needs an accessible heap array.
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			result = ois.readObject();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * obj to byte
	 */
	public static ByteBuffer getFromByte(Object obj) {
		if (obj == null)
			return null;
		
		byte[] bytes = getFromObj(obj);
		
		// ByteBuffer.wrap does not copy, so the buffer starts at position 0 with limit equal to
		// the byte count.
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		
		return buffer;
	}

}
