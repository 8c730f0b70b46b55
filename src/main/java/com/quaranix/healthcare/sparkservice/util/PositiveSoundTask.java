/*
 * Runs the sequencer's loaded script on the thread that playPositiveSound starts after parsing the
 * script.
 */
package com.quaranix.healthcare.sparkservice.util;

class PositiveSoundTask implements Runnable {
	final AudioControl audioControl;
	PositiveSoundTask(AudioControl audioControl) {
		this.audioControl = audioControl;
	}
	
	@Override
	public void run() {
		this.audioControl.sequencer.runSteps();
	}
}
