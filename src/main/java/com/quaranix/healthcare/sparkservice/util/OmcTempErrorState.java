/*
 * Models the state reported as code 9, which is never usable; each transition takes a fresh
 * takeReading(0) and moves to the state for that code.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

/*
  OMC Temp Error State

  Represents Taggent state 0x09.
*/

public class OmcTempErrorState implements TaggentState {
    public OmcTempErrorState() {
        // Logged on every construction, so each poll that lands here adds a log entry.
        Log.i("Taggent", "TaggentOmcTempError");
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public TaggentState nextState() {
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
            // Any unmapped code ends in a state whose nextState returns itself, so polling stops
            // for good.
            default:
                return new UnknownErrorState();
        }
    }

    @Override
    public int getErrorCode() {
        return 9;
    }
}
