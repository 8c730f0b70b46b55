/*
 * Wraps a native completion check in a lazily created singleton; waitForPin returns true when
 * omcDone reports a nonzero value, and logs and returns false when it returns 0.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

public class GpioMonitor {
	private static GpioMonitor instance;
	private GpioMonitor() {}
	
	public boolean waitForPin() {
		Log.i("Gpio", "Starting GPIO");
		if (this.omcDone() == 0) {
			Log.i("GPIO", "Pin Was never raised");
		} else {
			Log.i("GPIO", "OMC Finished");
			return true;
		}
		
		return false;
	}
	
	public static GpioMonitor getInstance() {
		if (instance == null) {
			instance = new GpioMonitor();
		}
		
		return instance;
	}
	
	private native int omcDone();
}
