package com.quaranix.healthcare.sparkservice;

import android.app.AlarmManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/** The host's wall clock, as AlarmManager.setTime sets it; Robolectric's AlarmManager drops it. */
@Implements(AlarmManager.class)
public class HostAlarmManager extends ShadowAlarmManager {
	static long time = System.currentTimeMillis();

	@Implementation
	protected void setTime(long millis) {
		time = millis;
	}
}
