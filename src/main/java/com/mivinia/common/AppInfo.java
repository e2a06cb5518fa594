package com.mivinia.common;

/**
 * Device and build facts sent with the house-ad requests.
 */
public final class AppInfo {
	/**
	 * These are mutable statics with empty defaults, so readers get "" rather than null until
	 * something assigns them.
	 */
	public static String platform = "";
	public static String imei = "";
	public static String fx = "";
}
