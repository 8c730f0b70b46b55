/*
 * Reacts to media button broadcasts by asking ServiceContextManager to re-read and re-broadcast
 * the swab state, with a shared static flag marking that a hardware search is under way.
 */
package com.quaranix.healthcare.sparkservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;

public class CapReceiver extends BroadcastReceiver {
	public static boolean searching = false;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only the key release triggers a search, so one press and release runs broadcastState
			// once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				searching = true;
				Log.i("Cap", "Search For The Swab");
				ServiceContextManager.broadcastState();
			} 
		}
	}

}
