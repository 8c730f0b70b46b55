/*
 * Checks the chamber state that nextState reads from the device file and the error code each state
 * carries. A reading of -3 should map to code 1 per the case comment. UnknownErrorState does not
 * move on, and nextState answers the same instance.
 */
package com.quaranix.healthcare.sparkservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TaggentStateTest {
	@Before
	public void start() {
		// The same calibration values as the other state tests.
		ShadowSystemProperties.override("mmm.taggent_calibration1", "3000");
		ShadowSystemProperties.override("mmm.taggent_calibration3", "2800");
		ServiceContextManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void readingsMapToTheirStatesAndCodes() throws Exception {
		Object[][] cases = {
				{"taggant=3", SwabInChamberState.class, 0},
				{"taggant=1", SwabInChamberState.class, 0},
				// another maker's swab: code 1 once the date of its ban has passed
				{"taggant=-3", Non3MSwabState.class, 1},
				{"taggant=-1", EmptyTaggent.class, 2},
				{"taggant=-5", NoHardwareTaggent.class, 3},
				{"taggant=-4", NotCalibratedState.class, 6},
				{"omc_temperature=60", OmcTempErrorState.class, 9},
				{"pmt_temperature=", PmtErrorState.class, 11},
				{"taggant=2", UnknownErrorState.class, 12}};
		for (Object[] c : cases) {
			DeviceFile.set((String) c[0]);
			// Any state can start the reading. An empty chamber is used here, and the result
			// depends only on the file.
			TaggentState state = new EmptyTaggent().nextState();
			assertEquals(c[0].toString(), c[1], state.getClass());
			assertEquals(c[0].toString(), c[2], state.getErrorCode());
		}
	}

	@Test
	public void unknownErrorStaysPut() {
		UnknownErrorState state = new UnknownErrorState();
		// Its nextState answers itself, so the state stays put.
		assertSame(state, state.nextState());
	}
}
