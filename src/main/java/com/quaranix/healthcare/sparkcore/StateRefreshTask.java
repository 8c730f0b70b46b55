/*
 * Runnable ServiceContextManager posts 30 s ahead; each run calls stopSwab.
 */
package com.quaranix.healthcare.sparkcore;

class StateRefreshTask implements Runnable {
	
	public StateRefreshTask() {}
	

	@Override
	public void run() {
		ServiceContextManager.stopSwab();
	}

}
