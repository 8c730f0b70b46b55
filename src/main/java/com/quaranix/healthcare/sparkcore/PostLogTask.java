/*
 * Runnable that SparkLogger.queuePostLog starts on its own thread to write one post.log line.
 */
package com.quaranix.healthcare.sparkcore;

class PostLogTask implements Runnable {

	private final int[] data;
	final SparkLogger logger;
	
	PostLogTask(SparkLogger logger, int[] values) {
		this.data = values;
		this.logger = logger;
	}
	
	@Override
	public void run() {
		logger.writePostLog(data);

	}

}
