/*
 * The native bootload(path) call returns an int status.
 */
package com.quaranix.healthcare.sparkservice.util;

public class BootLoader {
	public static native int bootload(String hexFile);
	
	static {
		System.loadLibrary("omcfirmwareupdate");
	}
}
