package com.lorrodor.core;

import com.lorrodor.core.util.XmlBase64;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public abstract class Lorrodor {
	private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
	public static final Charset DEFAULT_CHARSET=Charset.forName("UTF8");

	/**
	 * 解析经过加密处理的配置字符串
	 */
	public static String getParameter(String par){
		if(par==null){
			throw new NullPointerException("参数为空.");
		}
		//如果不是以~开头的，表明该串没有经过加密；否则解密之。
		if(!par.startsWith("~")){
			return par;
		}
		// The whole string, prefix included, is passed to XmlBase64.decode.
		byte[] bs=XmlBase64.decode(par);
		return new String(bs,DEFAULT_CHARSET);
	}

	/**
	 * 通过反射, 获得定义Class时声明的父类的泛型参数的类型. 如: public UserDao extends
	 * HibernateDao<User>
	 * 
	 * @param clazz The class to introspect
	 * @return the first generic declaration, or null if cannot be determined
	 */
	public static Class<?> getSuperClassGenricType(Class<?> clazz) {
		return getSuperClassGenricType(clazz, 0);
	}

	/**
	 * 通过反射, 获得定义Class时声明的父类的泛型参数的类型. 如: public UserDao extends
	 * HibernateDao<User,Long>
	 * 
	 * @param clazz clazz The class to introspect
	 * @param index the Index of the generic declaration,start from 0.
	 * @return the index generic declaration, or null if cannot be determined
	 */
	public static Class<?> getSuperClassGenricType(Class<?> clazz, int index) {
		ParameterizedType type = null;

		Type temp = clazz.getGenericSuperclass();
		// Walks up raw superclasses until one is declared with type arguments; the first
		// parameterized ancestor wins.
		do {
			if (temp instanceof ParameterizedType) {
				type = (ParameterizedType) temp;
				break;
			}
			if (temp instanceof Class<?>) {
				temp = ((Class<?>) temp).getGenericSuperclass();
			} else {
				break;
			}

		} while (temp != Object.class && temp != null);

		if (type == null) {
			return null;
		}
		Type[] params = type.getActualTypeArguments();
		// An out-of-range index throws rather than returning null; null is kept for "cannot be
		// determined".
		if (index >= params.length || index < 0) {
			throw new RuntimeException("the index must be between 0 and " + (params.length - 1));
		}
		// A type variable or nested generic such as List<User> is not a Class, so null is
		// returned.
		if (!(params[index] instanceof Class<?>)) {
			return null;
		}

		return (Class<?>) params[index];
	}

	/**
	 * 将字节转换为十六进制。
	 * 
	 * @param data 原始字节
	 * @return 16进制字串
	 */
	public static String toHexString(byte[] data) {
		// Null or empty input returns null, not an empty string.
		if (data == null || data.length == 0) {
			return null;
		}
		int l = data.length;
		// Two hex digits per byte, so 16 digest bytes give a 32-character string.
		StringBuffer sb = new StringBuffer(l << 1);
		for (int i = 0; i < l; i++) {
			// Masking before the shift stops sign extension; byte 0xAB gives "a" then "b".
			sb.append(HEXDIGITS[(0xF0 & data[i]) >>> 4]);
			sb.append(HEXDIGITS[0x0F & data[i]]);
		}
		return sb.toString();
	}

	/**
	 * Base64 编码。
	 * 
	 * @param data 源字节
	 * @return BASE64 encode
	 */
	public static String base64Encode(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return Base64.encodeBase64String(data);
	}

	/**
	 * BASE64 解码。
	 * 
	 * @param data BASE64字串
	 * @return 原始字节数组
	 */
	public static byte[] base64Decode(String data) {
		if (data == null) {
			return null;
		}
		return Base64.decodeBase64(data);
	}

	/**
	 * MD5 算法摘要。
	 * 
	 * @param s 字符串
	 * @return md5 hex 摘要
	 */
	public static String md5Hex(String s) {
		return toHexString(md5Encode(s));
	}

	/**
	 * MD5 算法摘要。
	 * 
	 * @param s 字符串
	 * @return md5 hex 摘要
	 */
	public static String md5Hex(String s, String charset) {
		return toHexString(md5Encode(s, charset));
	}

	/**
	 * 采用 UTF8 字符集，MD5算法。
	 * 
	 * @param s 源字符串
	 * @return 摘要字节
	 */
	public static byte[] md5Encode(String s) {
		// Unlike the charset overload, a null string here throws instead of returning null.
		return md5Encode(s.getBytes(DEFAULT_CHARSET));
	}

	/**
	 * MD5 算法摘要。 如果charset参数为null，则采用 UTF8 字符集。
	 * 
	 * @param s 源字符串
	 * @return 摘要字节
	 */
	public static byte[] md5Encode(String s, String charset) {
		if (s == null) {
			return null;
		}
		Charset set = charset == null ? DEFAULT_CHARSET : Charset.forName(charset);
		return md5Encode(s.getBytes(set));
	}

	/**
	 * MD5 算法摘要。
	 * 
	 * @param data 字节数组
	 * @return md5 摘要
	 */
	public static byte[] md5Encode(byte[] data) {
		if (data == null || data.length == 0) {
			// Empty input is returned unchanged rather than hashed, so md5Hex("") is null, not the
			// digest of empty input.
			return data;
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// A missing MD5 provider yields null rather than an exception, so callers must handle
			// null.
			return null;
		}
		return md5.digest(data);
	}
}
