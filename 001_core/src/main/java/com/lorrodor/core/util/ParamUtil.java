/*
 * Static helpers that turn loosely supplied values into usable ones, using a caller default when a
 * value is absent. They also convert objects to and from Java serialization bytes, as a byte array
 * or as a ByteBuffer.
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

/**
 * 单独公开的方法，用于检查参数是否合法
 *
 */
public class ParamUtil {
	public static String CheckParam(String param, String defaultValue) {
		// After trimming, blank text and the literal words undefined and null count as missing;
		// here the match is case-sensitive, so "NULL" is returned as is.
		if (param != null && !param.trim().equals("")
				&& !param.trim().equals("undefined")
				&& !param.trim().equals("null")) {
			return param.trim();
		} else {
			return defaultValue;
		}
	}

	public static int CheckParam(String param, int defaultValue) {
		if (param == null) {
			return defaultValue;
		}
		String s = param.trim();
		// Unlike the String overload, undefined and null are matched ignoring case; text such as
		// "12a" or a number beyond int range fails parseInt and also yields the default.
		if (!s.isEmpty() && !s.equalsIgnoreCase("undefined")
				&& !s.equalsIgnoreCase("null")) {
			try {
				return Integer.parseInt(s);
			} catch (Throwable e) {
				// 非数字时返回默认值
			}
		}
		return defaultValue;
	}

	public static String CheckParam(Date input, String output) {
		return CheckParam(input, output, "yyyy-MM-dd");
	}

	/**
	 * 时间验证赋值
	 * 
	 * @param input
	 *            待验证传入时间
	 * @param output
	 *            赋默认值,
	 * @param format
	 *            输出日期格式
	 */
	public static String CheckParam(Date input, String output, String format) {
		// Date.getYear is the year minus 1900, so a date in 1900 is handled like null and gets the
		// default; a blank format falls back to yyyy-MM-dd.
		if (input != null && input.getYear() != 0) {
			format = CheckParam(format, "yyyy-MM-dd");
			return new SimpleDateFormat(format).format(input);
		} else {
			return output;
		}
	}
	
	
	public static byte[] getFromObj(Object obj)  {
		if(obj ==null) return null;
		 ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(byteOut);
			oos.writeObject(obj);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        return byteOut.toByteArray();
    }
	
	/**
	 * Any read failure, including an unknown class, prints the trace and returns null; the cast to
	 * T is unchecked, so a wrong type only fails where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public static<T> T getFromByte(byte[] obj) {
		T result = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(obj) ;
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			result = (T)ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Object getFromByte(ByteBuffer buffer)  {
		if(buffer ==null) return null;
		Object result = null;
		// Reads from the buffer's position over its remaining bytes without moving the position;
		// buffer.array() requires a buffer backed by an accessible array.
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining()) ;
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			result = ois.readObject();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Overloads are chosen by static type: a byte[] argument reaches the array reader, a
	 * ByteBuffer the buffer reader, and anything else this writer.
	 */
	public static ByteBuffer getFromByte(Object obj)  {
		if(obj ==null) return null;
		ByteBuffer buffer;
		byte[] bytes = getFromObj(obj);
		buffer = ByteBuffer.wrap(bytes);
		return buffer;
	}

}
