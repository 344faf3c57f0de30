/*
 * Names the request part a @Base64Param value is read from.
 */
package com.lorrodor.core.rs;

public enum ParamType {

	PATH, QUERY, FORM, HEADER, COOKIE;

}
