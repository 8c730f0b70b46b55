/*
 * Models the usable state for reading code 0, returning 0 as its error code; transitions poll the
 * device again with takeReading(0).
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

public class SwabInChamberState implements TaggentState {
    public SwabInChamberState() {
        Log.i("Taggent", "TaggentSwabInChamber");
    }

    @Override
    public boolean isUsable() {
        // One of only two states that report usable; the other is the one mapped from code 1.
        return true;
    }

    @Override
    public TaggentState nextState() {
        int code = Taggent.getInstance().takeReading(0);

        switch (code) {
            case 0:
                // Staying at code 0 still creates and logs a new instance on each poll rather than
                // returning this.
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

    @Override
    public int getErrorCode() {
        return 0;
    }
}
