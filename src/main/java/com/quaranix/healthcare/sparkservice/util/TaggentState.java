/*
 * Contract for device states: a usability flag, a transition to the next state, and a numeric
 * error code.
 */
package com.quaranix.healthcare.sparkservice.util;

/*
  Taggent State

  Represents the possible values of the Error byte of takeReading(0).
 */

public interface TaggentState {
    boolean isUsable();
    TaggentState nextState();
    int getErrorCode();
}
