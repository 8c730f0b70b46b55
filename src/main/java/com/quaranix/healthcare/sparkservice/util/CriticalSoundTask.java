/*
 * Runs the sequencer's loaded script on the thread that playCriticalSound starts after parsing the
 * script.
 */
package com.quaranix.healthcare.sparkservice.util;

class CriticalSoundTask implements Runnable {
	final AudioControl audioControl;
	CriticalSoundTask(AudioControl audioControl) {
		this.audioControl = audioControl;
	}
	
	@Override
	public void run() {
		this.audioControl.sequencer.runSteps();
	}
}
