/*
 * Compile-time constants for this build's version name string, its build date and its integer
 * version code.
 */
package com.velnotro;

public class BuildInfo {
	public static final String versionName = "2.3.140528";
	public static final String buildDate = "2014/05/28";
	public static final int versionCode = 9;
}
