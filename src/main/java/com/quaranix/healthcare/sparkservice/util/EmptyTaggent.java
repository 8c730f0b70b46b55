/*
 * A TaggentState that is never usable and reports code 2. nextState takes a new Taggent reading
 * and maps the result code to a freshly built state object. Every state constructor logs, so each
 * transition writes a log line, even when code 2 leads back to a new EmptyTaggent.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

/**
 * State for an empty chamber.
 */
public class EmptyTaggent implements TaggentState{

    public EmptyTaggent()
    {
        Log.i("Taggent", "Empty Chamber");
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public TaggentState  nextState() {
        TaggentState state;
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
            // Codes 4, 5 and 7, negative codes and any code above 11 all lead to
            // UnknownErrorState.
            default:
                state = new UnknownErrorState();
        }
        return state;
    }

    @Override
    public int getErrorCode() {
        return 2;
    }
}
