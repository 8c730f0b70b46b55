/*
 * Models the state reported as code 6, which is not usable; each transition polls a new reading
 * and maps it to the matching state class.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

/*
  Not Calibrated State

  Represents Taggent state 0x06.
*/

public class NotCalibratedState implements TaggentState {
    public NotCalibratedState() {
        Log.i("Taggent", "TaggentNotCalibrated");
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public TaggentState nextState() {
        // Polls the device on every call and always builds a new state object, so an unchanged
        // code 6 still logs again.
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
            // Codes 4, 5, 7 or above 11 land in a state that never polls again.
            default:
                return new UnknownErrorState();
        }
    }

    @Override
    public int getErrorCode() {
        return 6;
    }
}
