/*
 * Reboots the device away from the caller's thread: doInBackground hands off to rebootDevice,
 * which asks PowerManager to reboot with a null reason.
 */
package com.quaranix.healthcare.sparkservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

class RebootTask extends AsyncTask<Void, Void, Void> {
	final SparkService service;
	
	RebootTask(SparkService service) {
		this.service = service;
	}
	
	protected Void rebootDevice(Void... params) {
		((PowerManager)this.service.getSystemService(Context.POWER_SERVICE)).reboot(null);
		
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return rebootDevice(params);
	}
	
	/**
	 * Cancelling the task does nothing.
	 */
	@Override
	protected void onCancelled()
	{
		
	}
}
