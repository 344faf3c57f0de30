/*
 * A json-lib property filter that drops a property when its value is null or when its name is in
 * the exclusion list given at construction.
 */
package com.lorrodor.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.json.util.PropertyFilter;

/**
 * json null 过滤器
 */
public class NullPropertyFilter implements PropertyFilter {
	private final List<String> list;

	public NullPropertyFilter() {
		//空的没必要引用个数组。
		this.list=Collections.emptyList();
	}
	/**
	 * 需要排除的字段列表
	 * @param props 属性名，形如：prop1,prop3,prop2,...
	 */
	public NullPropertyFilter(String... props) {
		this.list=Arrays.asList(props);
	}

	@Override
	public boolean apply(Object bean, String key, Object value) {
		// Returning true excludes the property, and a null value is excluded before the names are
		// checked.
		if(value == null){
			return true;
		}
		return list.contains(key);
	}

}
