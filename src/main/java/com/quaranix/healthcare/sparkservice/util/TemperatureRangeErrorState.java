/*
 * Models the state for reading code 8, which is not usable; each transition reads the device again
 * and maps the code to its state.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

public class TemperatureRangeErrorState implements TaggentState {
    public TemperatureRangeErrorState() {
        Log.i("Taggent", "TaggentTemperatureRangeError");
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public TaggentState nextState() {
        // Code 8 again gives a new instance of this same class, so the state persists while the
        // reading stays at 8.
        int code = Taggent.getInstance().takeReading(0);

        switch (code) {
            case 0:
                return new SwabInChamberState();
            case 1:
                return new Non3MSwabState();
            case 2:
                return new EmptyTaggent();
            case 3:
                return new NoHardwareTaggent();
            case 6:
                return new NotCalibratedState();
            case 8:
                return new TemperatureRangeErrorState();
            case 9:
                return new OmcTempErrorState();
            case 10:
                /* 10 and 11 map to the same state. */
            case 11:
                return new PmtErrorState();
            default:
                return new UnknownErrorState();
        }
    }

    /**
     * Matches the reading code that leads to this state, unlike PmtErrorState, which merges two
     * codes.
     */
    @Override
    public int getErrorCode() {
        return 8;
    }
}
