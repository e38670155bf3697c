/*
 * Shared constants: a preferences file name, a preference key and an activity request code.
 */
package com.jalnono.androidinst.libs;

public class Data {
	public static final String PREF_NAME = "PREF_INST";
	public static final String PREF_TESTUSERNAME = "TESTUSERNAME";

	public static final int REQUEST_WRITE_MULTIPLE_MEMO = 1;
	
}
