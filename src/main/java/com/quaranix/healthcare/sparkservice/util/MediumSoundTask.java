/*
 * Runs the sequencer's loaded script on the thread that playMediumSound starts after parsing the
 * script.
 */
package com.quaranix.healthcare.sparkservice.util;

class MediumSoundTask implements Runnable {
	final AudioControl audioControl;
	MediumSoundTask(AudioControl audioControl) {
		this.audioControl = audioControl;
	}
	
	@Override
	public void run() {
		this.audioControl.sequencer.runSteps();
	}
}
