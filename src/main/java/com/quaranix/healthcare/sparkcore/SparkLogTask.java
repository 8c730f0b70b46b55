/*
 * Runnable that SparkLogger.queueSparkLog starts on its own thread to write one spark.log line.
 */
package com.quaranix.healthcare.sparkcore;

class SparkLogTask implements Runnable {
	
	private final int[] data;
	final SparkLogger logger;

	SparkLogTask(SparkLogger logger, int[] values) {
		this.data = values;
		this.logger = logger;
	}
	
	@Override
	public void run() {
		logger.writeSparkLog(data);

	}

}
