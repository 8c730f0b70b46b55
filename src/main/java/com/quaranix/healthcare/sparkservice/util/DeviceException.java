/*
 * Checked exception carrying an integer error code, either a device status or a local code.
 * toString prints that code.
 */
package com.quaranix.healthcare.sparkservice.util;

import java.util.Locale;

/**
 * Exception carrying the result code of a failed device operation.
 */
public class DeviceException extends Exception {
    public final int errorCode;

    /**
     * @param error result code of the error.
     */
    public DeviceException(int error) {
        errorCode = error;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "PMTException Occured %d", errorCode);
    }
}
