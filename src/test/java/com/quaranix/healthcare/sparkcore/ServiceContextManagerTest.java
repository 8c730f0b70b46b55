/*
 * Checks how ServiceContextManager turns the device file into a chamber state and when it keeps a
 * poll on the main looper. updateState reads the file and sets the static state field.
 * schedulePoll queues a task only for a swab in the chamber, and stopSwab cancels it. Poll timing
 * is read from Robolectric's main looper, so these tests share static state and must cancel the
 * poll before each case.
 */
package com.quaranix.healthcare.sparkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaranix.healthcare.sparkservice.util.DeviceFile;
import com.quaranix.healthcare.sparkservice.util.EmptyTaggent;
import com.quaranix.healthcare.sparkservice.util.NoHardwareTaggent;
import com.quaranix.healthcare.sparkservice.util.Non3MSwabState;
import com.quaranix.healthcare.sparkservice.util.NotCalibratedState;
import com.quaranix.healthcare.sparkservice.util.OmcTempErrorState;
import com.quaranix.healthcare.sparkservice.util.PmtErrorState;
import com.quaranix.healthcare.sparkservice.util.SwabInChamberState;
import com.quaranix.healthcare.sparkservice.util.TaggentState;
import com.quaranix.healthcare.sparkservice.util.UnknownErrorState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ServiceContextManagerTest {
	@Before
	public void start() {
		// The same calibration values that DeviceJobsTest and TaggentStateTest use, so their case
		// tables agree with this one.
		ShadowSystemProperties.override("mmm.taggent_calibration1", "3000");
		ShadowSystemProperties.override("mmm.taggent_calibration3", "2800");
		ServiceContextManager.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * A zero next-task time means nothing is queued on the main looper, so true means a poll is
	 * pending.
	 */
	private static boolean pollScheduled() {
		return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
	}

	@Test
	public void updateStateMapsTheChamberAndPollsOnlyForASwab() throws Exception {
		// Each row is a device-file setting, the state it should give, and whether a poll should
		// follow. Only a swab, read as 3 or -3, keeps polling.
		Object[][] cases = {
				{"taggant=3", SwabInChamberState.class, true},
				{"taggant=-3", SwabInChamberState.class, true},
				{"taggant=-1", EmptyTaggent.class, false},
				{"taggant=-5", NoHardwareTaggent.class, false},
				{"taggant=-4", NotCalibratedState.class, false},
				{"omc_temperature=60", OmcTempErrorState.class, false},
				{"pmt_temperature=", PmtErrorState.class, false},
				{"taggant=2", UnknownErrorState.class, false}};
		for (Object[] c : cases) {
			// Clears any poll left by the previous case, so pollScheduled reflects only this
			// updateState.
			ServiceContextManager.cancelPoll();
			DeviceFile.set((String) c[0]);
			ServiceContextManager.updateState();
			assertEquals(c[0].toString(), c[1], ServiceContextManager.state.getClass());
			assertEquals(c[0].toString(), c[2], pollScheduled());
		}
	}

	@Test
	public void pollIsScheduledOnlyForCodesZeroAndOne() {
		// The error codes are 0, 1, 2 and 3 in that order, so only the first two should leave a
		// poll queued.
		TaggentState[] states = {new SwabInChamberState(), new Non3MSwabState(), new EmptyTaggent(), new NoHardwareTaggent()};
		for (TaggentState state : states) {
			ServiceContextManager.state = state;
			ServiceContextManager.schedulePoll();
			assertEquals(state.getClass().getSimpleName(), state.getErrorCode() <= 1, pollScheduled());
			ServiceContextManager.cancelPoll();
		}
	}

	@Test
	public void stopSwabIsQuietOnceTheChamberIsEmpty() throws Exception {
		// The file already reads empty while the state still says a swab is in. stopSwab must then
		// send no broadcast and drop the pending poll.
		DeviceFile.set("taggant=-1");
		ServiceContextManager.state = new SwabInChamberState();
		ServiceContextManager.schedulePoll();
		ServiceContextManager.stopSwab();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(false, pollScheduled());
	}
}
