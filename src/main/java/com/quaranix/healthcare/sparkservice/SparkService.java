/*
 * Android service that hands out the device interface through a binder, routes media button
 * presses to CapReceiver and keeps a screen-on receiver registered while it lives. Its static
 * helpers coordinate hardware access: exitBootloader lets one caller at a time probe the firmware
 * and retry leaving the bootloader, and waitForTaggant blocks until CapReceiver.searching clears.
 */
package com.quaranix.healthcare.sparkservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;
import com.quaranix.healthcare.sparkservice.util.DeviceException;
import com.quaranix.healthcare.sparkservice.util.SparkDevice;

import java.util.concurrent.atomic.AtomicBoolean;

public class SparkService extends Service {
	
	private final SparkServiceStub binder = new SparkServiceBinder(this);

	BroadcastReceiver screenOnReceiver = null;
	
	private ComponentName mediaButtonReceiver;
	
	private static final AtomicBoolean bootloaderBusy = new AtomicBoolean(false);
	
	public static void exitBootloader() {
		// Up to 20 tries 200 ms apart, about 4 s in all; a caller that never gets the flag returns
		// without probing.
		for (int i = 0; i < 20; ++i) {
			if (!bootloaderBusy.compareAndSet(false, true)) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			else {
				if (firmwareUnreachable()) {
					retryExit();
				}
				bootloaderBusy.set(false);
				break;
			}
		}
	}
	
	private static boolean firmwareUnreachable() {
		boolean unreachable = false;
		try {
			SparkDevice.getInstance().getFirmwareRevision();
		} catch (DeviceException e) {
			unreachable = true;
			Log.e("Exit Bootloader",e.toString());
		}
		return unreachable;
	}
	
	private static void retryExit() {
		// At most four exitBootloader attempts, stopping at the first true; a thrown exception is
		// logged and the next attempt made.
		retry:
		for (int j = 0; j < 2; ++j) {
			for (int i = 0; i < 2; ++i) {
				try {
					if (SparkDevice.getInstance().exitBootloader()) {
						break retry;
					}
				} catch (Exception e) {
					Log.i("Exit Bootloader", "Waiting for OMC");
				}
		   	}
		}
		// The result is unused; this call only logs if the firmware still does not answer.
		firmwareUnreachable();
	}
	
	static void waitForTaggant() {
		
		int maxwait = 40;

		
		// Polls every 100 ms and gives up after 40 checks, about 4 s, returning whether or not the
		// search finished.
		for (int i = 0; i < maxwait; i++) {
			if (!CapReceiver.searching) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.i("Sample","waiting for taggant, sleep interrupted");
			}
		}
	}
	
	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before the receivers are registered because a media button event leads to
		// broadcastState, which sends through the Context stored here.
		ServiceContextManager.init(this);
		Log.i("Cap","Attempt Register");
		mediaButtonReceiver = new ComponentName("com.quaranix.healthcare.sparkservice","com.quaranix.healthcare.sparkservice.CapReceiver");
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		Log.i("onCreate", "Register screenOnReceiver");
		IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenOnReceiver = new ScreenOnReceiver();
		registerReceiver(screenOnReceiver,filterOn);
	}
	
	@Override
    public void onDestroy() {
		Log.i("onDestroy", "Unregister Receivers");
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		unregisterReceiver(screenOnReceiver);
		super.onDestroy();
	}
}
