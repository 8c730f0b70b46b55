/*
 * A TaggentState that reports code 3 and, unlike EmptyTaggent, counts as usable. Its nextState
 * uses the same reading-to-state mapping, so a reading of 3 builds a new NoHardwareTaggent and
 * logs again.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

/**
 * State when the Taggent hardware is not available.
 */
public class NoHardwareTaggent implements TaggentState{

    public NoHardwareTaggent()
    {
        Log.i("Taggent", "TaggentNoHardware");
    }

    @Override
    public boolean isUsable() {
        return true;
    }

    @Override
    public TaggentState  nextState() {
        TaggentState state;
        // The reading is taken with argument 0. Codes 10 and 11 both lead to PmtErrorState, and
        // unlisted codes lead to UnknownErrorState.
        switch (Taggent.getInstance().takeReading(0)) {
            case 0:
                state = new SwabInChamberState();
                break;
            case 1:
                state = new Non3MSwabState();
                break;
            case 2:
                state = new EmptyTaggent();
                break;
            case 3:
                state = new NoHardwareTaggent();
                break;
            case 6:
                state = new NotCalibratedState();
                break;
            case 8:
                state = new TemperatureRangeErrorState();
                break;
            case 9:
                state = new OmcTempErrorState();
                break;
            case 10:
            case 11:
                state = new PmtErrorState();
                break;
            default:
                state = new UnknownErrorState();
        }
        return state;
    }

    @Override
    public int getErrorCode() {
        return 3;
    }
}
