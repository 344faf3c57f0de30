package com.lorrodor.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在使用JSON系列辅助类相关操作时，可以通过@JsonIgnore来忽略一些对象层次上的成员。<br/>
 * 这个标记可以在属性或者访问方法上使用：<br/>
 * 
 * <pre>
 * public class SimpleBean {
 * 	private String val;
 * 
 * 	public SimpleBean() {
 * 		val = &quot;val value&quot;;
 * 	}
 * 
 * 	public String getAnotherVal() {
 * 		return &quot;anotherVal value&quot;;
 * 	}
 * 
 * 	public String getVal() {
 * 		return val;
 * 	}
 * 
 *  @JsonIgnore
 * 	public void setVal(String v) {
 * 		val = v;
 * 	}
 * }
 * </pre>
 * 
 */
@Target({ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface JsonIgnore {
}
