/*
 * Renames the property "id" to "_id" during JSON conversion and passes every other name through
 * unchanged.
 */
package com.lorrodor.core.dao;

import net.sf.json.processors.PropertyNameProcessor;

public class IdPropertyNameProcessor implements PropertyNameProcessor{

	@Override
	public String processPropertyName(Class bean, String name) {
		if("id".equals(name)){
			return "_id";
		}
		return name;
	}

}
