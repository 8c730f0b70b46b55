/*
 * Declares waitComplete, one step that reports as a boolean whether it finished.
 */
package com.quaranix.healthcare.sparkservice.util;

interface Waiter {
	boolean waitComplete();
}
