/*
 * Checks the lines SparkLogger writes from raw reply arrays. A batch of 95 values becomes a line
 * in spark.log, and 9 values become a line in post.log. A shorter array writes nothing. spark.log
 * rolls over to spark.log.bak once it holds more than 500 lines.
 */
package com.quaranix.healthcare.sparkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SparkLoggerTest {
	private final File sparkLog = new File(SparkLogger.logDir, "spark.log");
	private final File rotated = new File(SparkLogger.logDir, "spark.log.bak");
	private final File postLog = new File(SparkLogger.logDir, "post.log");
	private SparkLogger logger;

	@Before
	public void start() {
		ServiceContextManager.init(RuntimeEnvironment.getApplication());
		logger = SparkLogger.getInstance();
		new File(SparkLogger.logDir).mkdirs();
		// Each test starts with no log files, so line counts cover only what that test writes.
		sparkLog.delete();
		rotated.delete();
		postLog.delete();
	}

	/**
	 * Writes value little-endian over four slots. For 406, which is 0x196, it writes 0x96, 0x01,
	 * 0, 0 at at..at+3.
	 */
	private static void putInt(int[] vals, int at, int value) {
		for (int i = 0; i < 4; i++) {
			vals[at + i] = (value >> (8 * i)) & 0xFF;
		}
	}

	/** A batch reply: status 31, reading 406, five CPIs, 24.5 degrees, dark count 42, scalar 1.25. */
	private static int[] batch() {
		int[] vals = new int[95];
		int[] cpis = {540, 552, 548, 561, 549};
		vals[0] = 31;
		putInt(vals, 1, 406);
		for (int i = 0; i < 5; i++) {
			putInt(vals, 5 + 4 * i, cpis[i]);
		}
		// Bytes 85 and 86 are big-endian 0x0188, which is 392. At 16 units a degree that is 24.5,
		// the temperature the first line shows.
		vals[85] = 0x01;
		vals[86] = 0x88;
		putInt(vals, 87, 42);
		vals[92] = 1;
		vals[94] = 250;
		return vals;
	}

	private List<String> lines(File log) throws Exception {
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.emptyList();
	}

	@Test
	public void sparkLogLinesDecodeTheBatch() throws Exception {
		int[] vals = batch();
		logger.writeSparkLog(vals);
		// Setting bit 0x10 in byte 85 turns the logged temperature into -1.0 and the last column
		// from 1.05 to 1.1.
		vals[85] |= 0x10;
		logger.writeSparkLog(vals);
		// One value short of a batch, so no line is added and the file keeps two.
		logger.writeSparkLog(new int[94]);
		List<String> lines = lines(sparkLog);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).endsWith(" , Dark Count Subtract Warning, 406, 540, 552, 548, 561, 549, 8.0, 24.5, 42, 1.25, 1.05"));
		assertTrue(lines.get(1), lines.get(1).endsWith(", 8.0, -1.0, 42, 1.25, 1.1"));
	}

	@Test
	public void postLogLinesAreStatusDarkCountAndRlu() throws Exception {
		int[] vals = new int[9];
		vals[0] = 2;
		putInt(vals, 1, 70000);
		putInt(vals, 5, 406);
		logger.writePostLog(vals);
		// One value short, so only the first call writes a line.
		logger.writePostLog(new int[8]);
		List<String> lines = lines(postLog);
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).endsWith(" , 2, 70000, 406"));
	}

	@Test
	public void sparkLogRotatesPastFiveHundredLines() throws Exception {
		// A file of exactly 500 lines takes one more write without rotating.
		Files.write(sparkLog.toPath(), Collections.nCopies(500, "old"));
		logger.writeSparkLog(batch());
		assertEquals(501, lines(sparkLog).size());
		assertFalse(rotated.exists());
		// Now over 500 lines, the whole 501-line file moves to .bak before the new line starts a
		// fresh spark.log.
		logger.writeSparkLog(batch());
		assertEquals(501, lines(rotated).size());
		assertEquals(1, lines(sparkLog).size());
	}
}
