/*
 * Marks a parameter, method or field as carrying base64 text. value is the parameter name, and
 * type picks the request part it is read from, defaulting to PATH.
 */
package com.lorrodor.core.rs;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Base64Param {

	String value() default "";

	ParamType type() default ParamType.PATH;

}
