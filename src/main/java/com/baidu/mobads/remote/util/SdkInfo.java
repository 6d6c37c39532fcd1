/*
 * Mutable static strings naming the SDK's platform and version.
 */
package com.baidu.mobads.remote.util;

public class SdkInfo {
	public static String platform = "android";
	public static String version = "8.0";
	public static String wrapperPrefix = "android_";
	public static String nValue = "1";
}
