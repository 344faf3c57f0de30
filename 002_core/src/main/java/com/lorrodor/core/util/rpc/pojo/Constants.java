/*
 * Holds one shared base path string for the rpc utility code.
 */
package com.lorrodor.core.util.rpc.pojo;

public class Constants {

	public static final String BASE_PATH = "/lorrodor/rpc/auto";
}
