/*
 * Handles screen-on broadcasts by having ServiceContextManager broadcast the chamber state again.
 * SparkServiceTest finds one registered after the service is created and none after it is
 * destroyed.
 */
package com.quaranix.healthcare.sparkservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;

public class ScreenOnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Log.i("Screen", "Screen On");
			ServiceContextManager.broadcastState();
		}
	}

}
