/*
 * Terminal fallback for unmapped codes: not usable, error code 12, and nextState returns itself
 * without polling the device again.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

public class UnknownErrorState implements TaggentState {
    public UnknownErrorState() {
        Log.i("Taggent", "TaggentUnknownError");
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    @Override
    public TaggentState nextState() {
        return this;
    }

    @Override
    public int getErrorCode() {
        return 12;
    }
}
