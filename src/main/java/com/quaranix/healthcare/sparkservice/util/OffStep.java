/*
 * A script step that calls stopAudio on the shared control and always reports success.
 */
package com.quaranix.healthcare.sparkservice.util;

class OffStep implements Waiter {
    final AudioControl control;

    OffStep(AudioControl control) {
        this.control = control;
    }

    @Override
    public boolean waitComplete() {
        control.stopAudio();
        return true;
    }
}
