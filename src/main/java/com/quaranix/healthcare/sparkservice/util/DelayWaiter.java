/*
 * Carries out one delay step: waitComplete sleeps delayMs milliseconds, stops audio through the
 * native call if the sleep throws, and always returns true.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

class DelayWaiter implements Waiter {
	final AudioControl control;
	public int delayMs;
	public DelayWaiter(AudioControl control, int delayMs) {
		this.control = control;
		this.delayMs = delayMs;
	}
	
	@Override
	public boolean waitComplete() {
		try {
			Thread.sleep(this.delayMs);
		} catch (Exception e) {
			Log.e("AudioDelay", e.toString());
			control.stopAudio();
		}
		
		return true;
	}
	

}
