/*
 * A script step that calls setAudio with its stored level and a fixed second argument of 50, then
 * reports success at once without waiting.
 */
package com.quaranix.healthcare.sparkservice.util;

class ToneStep implements Waiter {
    final AudioControl control;
    int level;

    public ToneStep(AudioControl control, int level) {
        this.control = control;
        this.level = level;
    }

    @Override
    public boolean waitComplete() {
        control.setAudio(level, 50);
        return true;
    }
}
