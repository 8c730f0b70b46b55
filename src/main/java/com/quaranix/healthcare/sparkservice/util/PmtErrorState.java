/*
 * Models the error state reached from reading codes 10 or 11; it is not usable and polls the
 * device again on each transition.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

public class PmtErrorState implements TaggentState {
    public PmtErrorState() {
        Log.i("Taggent", "TaggentPmtError");
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public TaggentState nextState() {
        // Reading again here lets the error clear once the device reports another code.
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
     * Reports 11 even when the state was entered from a reading of 10, so callers cannot tell the
     * two codes apart here.
     */
    @Override
    public int getErrorCode() {
        return 11;
    }
}
