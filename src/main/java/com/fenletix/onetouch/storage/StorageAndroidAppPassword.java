/*
 * Supplies a fixed application password string through one static accessor.
 */
package com.fenletix.onetouch.storage;

public class StorageAndroidAppPassword {

	public static String get() {
		return "APP_PASSWORD_PLACEHOLDER";
	}
	
}
