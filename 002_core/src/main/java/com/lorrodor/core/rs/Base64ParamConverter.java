/*
 * Converts JAX-RS request parameter text into values of type T and back, accepting either plain
 * text or Base64 text marked by a leading '~'. The constructor picks a conversion path once:
 * String and primitive types are handled directly, otherwise a public String constructor, then a
 * public fromValue on an XmlEnum-annotated class, then a static fromString or valueOf. fromString
 * first runs getParameter to decode, then dispatches on that choice. Reflection failures become
 * BadRequestException, except that a WebApplicationException raised by the target is rethrown as
 * is. toString encodes values with XmlBase64.
 */
package com.lorrodor.core.rs;

import com.lorrodor.core.Lorrodor;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.ParamUtil;
import com.lorrodor.core.util.XmlBase64;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.ParamConverter;

public class Base64ParamConverter<T> implements ParamConverter<T> {
	
	private final Log log = LogFactory.getLog(ParamConverter.class);
	
	/**
	 * Target class, fixed at construction; fromString dispatches on it before looking at
	 * constructor or valueOf.
	 */
	private final Class<T> type;
	/**
	 * For any type other than String or a primitive, construction ends with exactly one of
	 * constructor and valueOf set, or it throws.
	 */
	private Constructor<T> constructor;
	private Method valueOf;

    /**
     * Wrapper classes such as Integer are not primitive, so they take the reflective lookups below
     * rather than the direct branch.
     */
    public Base64ParamConverter(final Class<T> clazz) {
        type = clazz;
        if (type.isPrimitive() || type == String.class) {
            // converted directly in fromString
        } else {
            Constructor cons = null;
            try {
                // getConstructor finds only public constructors, so a missing String constructor
                // lands in the catch, which logs a warning and falls through to the factory-method
                // search.
                cons = type.getConstructor(String.class);
                if (!Modifier.isPublic(cons.getModifiers())) {
                    cons = null;
                } else {
                    //noinspection unchecked
                    constructor = (Constructor<T>) cons;
                }
            } catch (NoSuchMethodException e) {
                log.warn("failed to try the constructor:" + type.getName() + "(String)", e);
            }
            
            
            if (cons == null) {
                try {
                    // getDeclaredMethod sees only methods declared on this class, not inherited
                    // ones; fromValue is accepted only if public and the class carries XmlEnum,
                    // compared by name so the annotation class need not be loadable.
                    Method m1 = type.getDeclaredMethod("fromValue", String.class);
                    if (Modifier.isPublic(m1.getModifiers())) {
                        for (Annotation ann : type.getAnnotations()) {
                            if (ann.annotationType().getName().equals("javax.xml.bind.annotation.XmlEnum")) {
                                valueOf = m1;
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    log.warn("failed to try the method:'fromValue' for class [" + type.getName() + "]", e);
                }     
            
                if (valueOf == null) {
                    Method m1 = null;
                    try {
                        // fromString and valueOf are each kept only if static, because fromString
                        // invokes them with a null receiver.
                        m1 = type.getDeclaredMethod("fromString", String.class);
                        if (!Modifier.isStatic(m1.getModifiers())) {
                            m1 = null;
                        }
                    } catch (NoSuchMethodException e) {
                        log.warn("failed to try the method:'fromString' for class [" + type.getName() + "]", e);                    
                    }
                    Method m2 = null;
                    try {
                        m2 = type.getDeclaredMethod("valueOf", String.class);
                        if (!Modifier.isStatic(m2.getModifiers())) {
                            m2 = null;
                        }
                    } catch (NoSuchMethodException e) {
                        log.warn("failed to try the method:'valueOf' for class [" + type.getName() + "]", e);                 

                    }
                    
                    // Enums prefer fromString over their implicit valueOf, other types prefer
                    // valueOf; e.g. an enum declaring static fromString(String) is converted
                    // through it even though valueOf(String) also exists.
                    if (type.isEnum()) {
                        // Prefer fromString for enums
                        if (m1 != null) {
                            valueOf = m1;
                        } else {
                            valueOf = m2;
                        }
                    } else {
                        if (m2 != null) {
                            valueOf = m2;
                        } else {
                            valueOf = m1;
                        }
                    }
                            
                    // Throwing here makes an unsupported type fail when the converter is built
                    // rather than on the first request.
                    if (valueOf == null) {
                        throw new RuntimeException("Unable to find a constructor that takes a String param or a "
                                                           + "valueOf() or fromString() method for type: " + type.getName());
                    }
                }
            }
            
        }
    }
    
    
    @Override
	public T fromString(String value) {
    	
    	// Decoding before dispatch means every path below works on plain text; null and empty
    	// values pass through unchanged.
    	String val = getParameter(value);
    	log.debug("[{}]:[{}] ------ [{}]",type.getName(), value, val);
		
        if (type == String.class) {
            return (T) val;
        } else if (type.isPrimitive()) {
            return (T) stringToPrimitive(val);
        } else if (constructor != null) {
            try {
            	
                return constructor.newInstance(val);
            } catch (InstantiationException e) {
                throw new BadRequestException("Unable to extract parameter from http request for " + type.getName() + " value is '" + val +"'", e);
            } catch (IllegalAccessException e) {
                throw new BadRequestException("Unable to extract parameter from http request: " + type.getName() + " value is '" + val +"'", e);
            } catch (InvocationTargetException e) {
                // Exceptions thrown inside the constructor arrive wrapped; a
                // WebApplicationException keeps its own response status, anything else becomes a
                // 400 carrying the original cause.
                Throwable targetException = e.getTargetException();
                if (targetException instanceof WebApplicationException) {
                    throw (WebApplicationException) targetException;
                } else {
                    throw new BadRequestException("Unable to extract parameter from http request: " + type.getName() + " value is '" + val +"'", targetException);
                }
            }
        } else if (valueOf != null) {
            try {
            	
                return (T) valueOf.invoke(null, val);
            } catch (IllegalAccessException e) {
                throw new BadRequestException("Unable to extract parameter from http request: " + type.getName() + " value is '" + val +"'", e);
            } catch (InvocationTargetException e) {
                // Same unwrapping as for the constructor path.
                Throwable targetException = e.getTargetException();
                if (targetException instanceof WebApplicationException) {
                    throw (WebApplicationException) targetException;
                } else {
                    throw new BadRequestException("Unable to extract parameter from http request: " + type.getName() + " value is '" + val +"'", targetException);
                }
            }
        }
    	return null;
	}

	@Override
	public String toString(T value) {
		log.debug("before convert to,the value is [{}]",value);
		// Strings are encoded as they are; other values go through String.valueOf, so null becomes
		// the text "null" before encoding.
		if(type==String.class){
			return XmlBase64.encode((String) value);
		}else{
			return XmlBase64.encode(String.valueOf(value));
		}
	}

	private Object stringToPrimitive(String value) {
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf is true only for "true" in any case, so a missing or other value
            // gives false.
            return value == null ? Boolean.FALSE : Boolean.valueOf(value);
        } else {
            // For numeric types a missing value counts as "0".
            if (value == null) value = "0";
        }
        // int and long go through ParamUtil.CheckParam, so blank, "null", "undefined" or
        // unparsable text gives 0, e.g. "abc" becomes 0. The other numeric types parse directly,
        // so "abc" for double throws NumberFormatException, which fromString does not wrap.
        if (type == int.class || type == Integer.class) {
        	return ParamUtil.CheckParam(value, 0);
        } else if (type == long.class || type == Long.class) {
        	return ParamUtil.CheckParam(value, 0L);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(value);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(value);
        }
        return null;
    }
	
	
	private static String getParameter(String par) {
       
        if (par == null || par.isEmpty()) {
            return par;
        } else {
            // values starting with '~' are Base64 encoded
            if (par.charAt(0) == '~') {
                byte[] bs = XmlBase64.decode(par);
                return new String(bs, Lorrodor.DEFAULT_CHARSET);
            } else {
                return par;
            }
        }
	}



}
