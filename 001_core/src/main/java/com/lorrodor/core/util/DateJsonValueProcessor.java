/*
 * A json-lib value processor that writes Date values, Timestamp included, as text in the pattern
 * given to the constructor. Array elements and object properties are handled the same way, and
 * JSONUtil registers it for Date.class.
 */
package com.lorrodor.core.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class  DateJsonValueProcessor implements JsonValueProcessor  
{
	
	private final DateFormat sdf;

	public DateJsonValueProcessor(String format) {
		sdf = new SimpleDateFormat(format);
	}

    @Override 
    public Object processArrayValue (Object value, JsonConfig config)   
    {
        if (value==null) {
			return null;
		}
        // Timestamp extends Date, so this branch yields the same text as the next one.
        if (value instanceof Timestamp) {
        	String str = sdf.format((Timestamp) value);
        	
			return str;
		}
        if (value instanceof Date) {
        	String str = sdf.format((Date) value);
        	
			return str;
		}
        // Any value that is not a date is written as its toString() text.
        return value.toString();
    } 
    
    @Override 
    public Object processObjectValue (String key, Object value, JsonConfig config)   
    {
    	if (value==null) {
			return null;
		}
    	if (value instanceof Timestamp) {
        	String str = sdf.format((Timestamp) value);
        	
			return str;
		}
    	if (value instanceof Date) {
        	String str = sdf.format((Date) value);
        	
			return str;
		}
    	return value.toString();
    }
}
