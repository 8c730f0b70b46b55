/*
 * Holds the process-wide swab state and runs a 30-second poll loop over Taggent readings; init
 * must run first, since every broadcast goes through the Context it stores. schedulePoll posts
 * StateRefreshTask, whose run calls stopSwab. stopSwab re-reads the hardware through updateState
 * and, while the error code stays 0 or 1, broadcasts swabState 4, plays the critical sound and
 * schedules the next poll. broadcastState and updateState set CapReceiver.searching around their
 * hardware access so SparkService.waitForTaggant can wait for them to finish.
 */
package com.quaranix.healthcare.sparkcore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quaranix.healthcare.sparkservice.CapReceiver;
import com.quaranix.healthcare.sparkservice.util.AudioControl;
import com.quaranix.healthcare.sparkservice.util.EmptyTaggent;
import com.quaranix.healthcare.sparkservice.util.NoHardwareTaggent;
import com.quaranix.healthcare.sparkservice.util.NotCalibratedState;
import com.quaranix.healthcare.sparkservice.util.OmcTempErrorState;
import com.quaranix.healthcare.sparkservice.util.PmtErrorState;
import com.quaranix.healthcare.sparkservice.util.SwabInChamberState;
import com.quaranix.healthcare.sparkservice.util.Taggent;
import com.quaranix.healthcare.sparkservice.util.TaggentState;
import com.quaranix.healthcare.sparkservice.util.TemperatureRangeErrorState;
import com.quaranix.healthcare.sparkservice.util.UnknownErrorState;

public class ServiceContextManager {
	
	public static TaggentState state;
	private static Context context = null;
	private static ServiceContextManager instance = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class, so the poll
	 * task runs on that thread.
	 */
	private static Handler handler = new Handler();
	private static Runnable task = new StateRefreshTask();
	/**
	 * Stays "Unknown" if the package lookup in the constructor throws.
	 */
	public String version = "Unknown";
	
	private ServiceContextManager(Context context) {
		ServiceContextManager.context = context;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("ServiceContextManager",e.toString());
		}
		state = new EmptyTaggent();
	}
	
	public static ServiceContextManager getInstance() {
		return instance;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Replaces any earlier instance; getInstance returns null until this has run.
	 */
	public static void init(Context context) {
		instance = new ServiceContextManager(context);
	}
	
	/**
	 * Forces a re-boadcast of the current state.
	 */
	public static void broadcastState() {
		CapReceiver.searching = true;
		cancelPoll();
		state = new EmptyTaggent();
		// Starting from EmptyTaggent and calling nextState makes each forced broadcast begin from
		// a fresh state rather than the last polled one.
		state = state.nextState();                                                                        
		if (state.getErrorCode() != 0) {
			Intent intent = new Intent();
			intent.setAction("com.quaranix.spark.action.TAGGENT");
			intent.putExtra("swabState", 
							state.getErrorCode());
			context.sendBroadcast(intent);
		}
		// Codes 0 and 1 keep polling; any other code ends the loop until a later call schedules it
		// again.
		if (state.getErrorCode() == 0 || state.getErrorCode() == 1) {
				schedulePoll();
		}
		CapReceiver.searching = false;
	}
	
	
	public static void cancelPoll() {
		handler.removeCallbacks(task);
	}
	
	/**
	 * Schedules the refresh task to run in 30s while the state code is 0 or 1.
	 */
	public static void schedulePoll() {
		// Removing first leaves at most one pending task, even though updateState and stopSwab
		// both call this in a single pass.
		handler.removeCallbacks(task);
		if( state.getErrorCode() == 0 || 
			state.getErrorCode() == 1) {
			handler.postDelayed(task,30000);
		}
	}
	
	public static void updateState() {
		CapReceiver.searching = true;
		// A reading of 2 stops polling and resets to EmptyTaggent, 0 or 1 keeps polling as
		// SwabInChamberState, 10 and 11 both give PmtErrorState, and any code without a branch
		// becomes UnknownErrorState.
		int capStatus = Taggent.getInstance().takeReading(2);
		if(capStatus == 2) {
			cancelPoll();
			state = new EmptyTaggent();
		}
		else if(capStatus == 0 || capStatus == 1) {
			state = new SwabInChamberState();
			schedulePoll();
		} else if( capStatus == 6 ) {
			state = new NotCalibratedState();
		} else if( capStatus == 3 ) {
			state = new NoHardwareTaggent();
		} else if( capStatus == 8 ) {
			state = new TemperatureRangeErrorState();
		} else if( capStatus == 9 ) {
			state = new OmcTempErrorState();
		} else if( capStatus == 10 ) {
			state = new PmtErrorState();
		} else if( capStatus == 11 ) {
			state = new PmtErrorState();
		} else {
			state = new UnknownErrorState();                                                              
		}
		CapReceiver.searching = false;
	}
	                                                                                                      
	
	public static void stopSwab() {
		updateState();
		if (state.getErrorCode() == 0 || state.getErrorCode() == 1) {
			Intent intent = new Intent();
			intent.setAction("com.quaranix.spark.action.TAGGENT");
			intent.putExtra("swabState", 4);
			context.sendBroadcast(intent);
			AudioControl.getInstance().playCriticalSound();
			schedulePoll();
		}
	}


	public static boolean hasTaggant() {
		CapReceiver.searching = true;
		// 3 is the same code updateState maps to NoHardwareTaggent, so any other result counts as
		// present.
		boolean hasTaggant = (Taggent.getInstance().checkHardware() != 3);
		CapReceiver.searching = false;
		return hasTaggant;
	}

	public static boolean resetTaggent() {
		Taggent.getInstance().updateNon3msCount();
		return true;
	}

	
	public boolean isStateActive() {
		return state.isUsable();
	}
}
