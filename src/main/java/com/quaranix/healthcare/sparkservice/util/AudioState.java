/*
 * States of the audio control: IDLE, or which alert sound is on.
 */
package com.quaranix.healthcare.sparkservice.util;

enum AudioState {
	IDLE,
	POSTIVE_SOUND_ON,
	MEDIUM_SOUND_ONE_ON,
	CRITICAL_SOUND_ONE_ON
}
