/*
 * Checks that ScriptRunner turns script lines into steps and that runSteps stops at the first step
 * that answers false. The private step list is read by reflection. The AudioControl is the shared
 * instance, so its state carries between tests.
 */
package com.quaranix.healthcare.sparkservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest {
	private final AudioControl control = AudioControl.getInstance();
	private final ScriptRunner runner = new ScriptRunner(control);

	/**
	 * The step list is private, so reflection reads it in place, and adding to it changes what
	 * runSteps will run.
	 */
	@SuppressWarnings("unchecked")
	private List<Waiter> steps() throws Exception {
		Field steps = ScriptRunner.class.getDeclaredField("steps");
		steps.setAccessible(true);
		return (List<Waiter>) steps.get(runner);
	}

	@Test
	public void scriptsParseIntoToneDelayAndOffSteps() throws Exception {
		// Tone and Delay with no number, and the unknown word Beep, add no step yet still answer
		// true. A non-numeric level like 2k answers false.
		assertTrue(runner.parseScript(new String[] {"Tone 2000", "Delay 10", "Off", "Tone", "Delay", "Beep 3"}));
		List<Waiter> steps = steps();
		assertEquals(3, steps.size());
		assertEquals(2000, ((ToneStep) steps.get(0)).level);
		assertEquals(10, ((DelayWaiter) steps.get(1)).delayMs);
		assertTrue(steps.get(2) instanceof OffStep);
		assertFalse(runner.parseScript(new String[] {"Tone 2k"}));
	}

	@Test
	public void runStopsAtAFailedStepAndLeavesTheControlIdle() throws Exception {
		boolean[] ran = {false};
		runner.parseScript(new String[] {"Off"});
		// Waiter is a boolean step, so this lambda fails at once. The recorder appended at the end
		// shows whether later steps run.
		steps().add(0, () -> false);
		steps().add(() -> ran[0] = true);
		control.state = AudioState.POSTIVE_SOUND_ON;
		assertFalse(runner.runSteps());
		assertFalse(ran[0]);
		assertEquals(AudioState.IDLE, control.state);
	}
}
