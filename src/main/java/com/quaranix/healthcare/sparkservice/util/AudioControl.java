/*
 * Plays fixed tone sequences by loading a script into a shared ScriptRunner and running it on a
 * new thread, and also exposes native on/off audio calls. The singleton's state field gates
 * playback: each play method returns "Failure" unless state is IDLE, then parses its script, sets
 * its playing state and starts the thread. The native library loads in the static initializer,
 * before any native call.
 */
package com.quaranix.healthcare.sparkservice.util;

public class AudioControl {
	private static AudioControl instance;
	
	
	private AudioControl() {
	}
	
	public static AudioControl getInstance() {
		if (instance == null) {
			instance = new AudioControl();
		}
		
		return instance;
	}

	public native String setAudio(int onTime, int offTime);
	public native String stopAudio();
	
	AudioState state = AudioState.IDLE;
	
	
	/**
	 * One sequencer serves all three sounds, so a script is parsed into it only after the IDLE
	 * check passes.
	 */
	ScriptRunner sequencer = new ScriptRunner(this);
	
	public String playPositiveSound() {
		if (state != AudioState.IDLE) {
			return "Failure";
		}
		String[] steps = {"Tone 2000","Delay 1000","Off"};
		sequencer.parseScript(steps);
		state = AudioState.POSTIVE_SOUND_ON;
		
		new Thread(new PositiveSoundTask(this)).start();
		return "Success:0";
	}
	
	public String playMediumSound() {
		if (state != AudioState.IDLE) {
			return "Failure";
		}

		// The positive pattern played three times.
		String[] steps = {"Tone 2000","Delay 1000","Off","Tone 2000","Delay 1000","Off","Tone 2000","Delay 1000","Off"};
		sequencer.parseScript(steps);
	    
		state = AudioState.MEDIUM_SOUND_ONE_ON;
		new Thread(new MediumSoundTask(this)).start();

		return "Success:0";
	}
	
	public String playCriticalSound() {
		if (state != AudioState.IDLE) {
			return "Failure";
		}
		// Six short steps with tone values 2000, 1000, 1000, 1000, 2000, 1000.
		String[] steps = {"Tone 2000","Delay 500","Off",
				          "Tone 1000","Delay 500","Off",
				          "Tone 1000","Delay 500","Off",
				          "Tone 1000","Delay 500","Off",
				          "Tone 2000","Delay 500","Off",
				          "Tone 1000","Delay 500","Off"};
		sequencer.parseScript(steps);
		state = AudioState.CRITICAL_SOUND_ONE_ON;
		new Thread(new CriticalSoundTask(this)).start();
		

		return "Success:0";
	}

	
	static {
		System.loadLibrary("audiocontrol");
	}
}
