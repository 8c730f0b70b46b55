/*
 * Drives SparkService through its binder and host events, as SparkServiceHost does, with each job
 * reading the device file. The tests check replies, TAGGENT broadcasts, the 30-second poll on the
 * main looper, and the spark.log and post.log lines. Sound and log work runs on threads the
 * service starts. Those threads are joined before a log is read and after each test, so one test's
 * sound cannot turn the next one's call into Failure.
 */
package com.quaranix.healthcare.sparkservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.quaranix.healthcare.sparkcore.SparkLogger;
import com.quaranix.healthcare.sparkservice.util.DeviceFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device's jobs, from the start, on the device file of the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	private IBinder binder;
	private Set<Thread> hostThreads;

	@Before
	public void start() throws Exception {
		DeviceFile.set();
		ShadowSystemProperties.override("mmm.taggent_calibration1", "3000");
		ShadowSystemProperties.override("mmm.taggent_calibration3", "2800");
		// Taken before the service exists, so awaitServiceThreads later joins only threads the
		// service started.
		hostThreads = Thread.getAllStackTraces().keySet();
		binder = Robolectric.buildService(SparkService.class).create().get().onBind(new Intent());
	}

	@After
	public void awaitSoundsAndLogs() throws InterruptedException {
		SparkServiceHost.awaitServiceThreads(hostThreads);
	}

	private String call(String call) throws Exception {
		return SparkServiceHost.call(binder, call);
	}

	/**
	 * swabState of each TAGGENT broadcast so far, in order, or -1 where the extra is missing.
	 */
	private List<Integer> swabStates() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> "com.quaranix.spark.action.TAGGENT".equals(intent.getAction()))
				.map(intent -> intent.getIntExtra("swabState", -1)).collect(Collectors.toList());
	}

	/**
	 * Robolectric's clock stands still unless a test moves it, so a poll scheduled just now reads
	 * exactly 30000 ms.
	 */
	private long pollDelay() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	private String lastLogLine(String name) throws Exception {
		// The log is written on a service thread, so it is joined before the file is read.
		SparkServiceHost.awaitServiceThreads(hostThreads);
		List<String> lines = Files.readAllLines(new File(SparkLogger.logDir, name).toPath());
		return lines.get(lines.size() - 1);
	}

	@Test
	public void capButtonBroadcastsAnotherMakersSwabAndSchedulesThePoll() throws Exception {
		DeviceFile.set("taggant=-3");
		// Another maker's swab broadcasts code 1 and, like a swab, is polled every 30 s.
		call("cap");
		assertEquals(Arrays.asList(1), swabStates());
		assertEquals(30000, pollDelay());
	}

	@Test
	public void screenOnBroadcastsAnEmptyChamberWithoutAPoll() throws Exception {
		DeviceFile.set("taggant=-1");
		call("screenOn");
		assertEquals(Arrays.asList(2), swabStates());
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}

	@Test
	public void pollWarnsOfASwabLeftInTheChamber() throws Exception {
		// The default chamber holds a swab, so the cap event broadcasts nothing. After 30 s the
		// poll broadcasts 4, the next sound call answers Failure, and the poll is queued again 30
		// s on.
		call("cap");
		assertEquals(Arrays.asList(), swabStates());
		call("poll");
		assertEquals(Arrays.asList(4), swabStates());
		assertEquals("Failure", call("playPositiveSound"));
		assertEquals(30000, pollDelay());
	}

	@Test
	public void takeReadingAnswersTheNormalisedReadingAndLogsIt() throws Exception {
		// Before any cap event the reading answers Error:32.
		assertEquals("Error:32", call("takeReading"));
		call("cap");
		assertEquals("Success:406", call("takeReading"));
		// Same decoding as SparkLoggerTest's batch: reading 406, five CPIs, 24.5 degrees, dark
		// count 42, scalar 1.25.
		assertTrue(lastLogLine("spark.log").endsWith(" , 406, 540, 552, 548, 561, 549, 8.0, 24.5, 42, 1.25, 1.05"));
		DeviceFile.set("batch_status=7");
		// A batch status other than 31 comes back as its code followed by a space, and the poll
		// still stands.
		assertEquals("Error:7 ", call("takeReading"));
		assertEquals(30000, pollDelay());
	}

	@Test
	public void diagnosticsRunThePostAndLogIt() throws Exception {
		DeviceFile.set("taggant=-1");
		// Diagnostics fail with 104 until the EEPROM CRC property reads good. Then post.log gets
		// status 0, dark count 42 and RLU 406.
		assertEquals("Error:104", call("runDiagnostics"));
		ShadowSystemProperties.override("ro.mmm.eeprom_crc_check", "good");
		assertEquals("Success:0", call("runDiagnostics"));
		assertTrue(lastLogLine("post.log").endsWith(" , 0, 42, 406"));
	}

	@Test
	public void settingsGatherTheLutHvDiscriminatorAndDarkCounts() throws Exception {
		// The RLU points and their scalars, then 1.25, then HV 690, discriminator 512, and the
		// dark count for each temperature from 5.0 to 50.0.
		assertEquals("Success: Scalar, 0=1.0 50=1.02 100=1.05 250=1.1 500=1.15 1000=1.2 2500=1.25 5000=1.3 10000=1.35 50000=1.4 1.25;"
				+ "HV Setting, 690;Discriminator, 512; Dark Counts, 5.0 = 20 10.0 = 25 15.0 = 30 20.0 = 36 25.0 = 42 30.0 = 50"
				+ " 35.0 = 60 40.0 = 72 45.0 = 86 50.0 = 100", call("getSettings"));
	}

	@Test
	public void revisionsCapStateAndFirmwareFile() throws Exception {
		assertEquals("Success:2.4.1", call("getPostResult"));
		assertEquals("Success:1.2.0", call("getRluValue"));
		assertEquals("Success:true", call("getDarkCount"));
		// getDarkCount answers the cap_closed setting as true or false.
		DeviceFile.set("cap_closed=0");
		assertEquals("Success:false", call("getDarkCount"));
		assertEquals("Error:100", call("getFirmwareVersion"));
	}

	@Test
	public void firmwareUpdateFlashesAWholeImageOnly() throws Exception {
		File hex = new File(Environment.getExternalStorageDirectory(), "Download/Spark.hex");
		assertEquals("Error:1 ", call("updateFirmware"));
		hex.getParentFile().mkdirs();
		// Intel HEX records: the data bytes 04+00+00+00+01+02+03+04 sum to 0x0E, so F2 brings the
		// record to zero mod 256. The later F3 breaks that sum and gives Error:2. A missing file
		// gives Error:1.
		Files.write(hex.toPath(), ":0400000001020304F2\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals("Success", call("updateFirmware"));
		Files.write(hex.toPath(), ":0400000001020304F3\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals("Error:2 ", call("updateFirmware"));
	}

	@Test
	public void buzzerAndAlertSoundsOneAtATime() throws Exception {
		assertEquals("Success:0", call("setAudio2:2000:50"));
		assertEquals("Success:0", call("stopAudio2"));
		assertEquals("Success:0", call("playMediumSound"));
		// The medium sound's thread is still running, so a second sound is refused until that
		// thread is joined.
		assertEquals("Failure", call("playCriticalSound"));
		SparkServiceHost.awaitServiceThreads(hostThreads);
		assertEquals("Success:0", call("playCriticalSound"));
	}

	@Test
	public void readingsAndDiagnosticsAnswerTheChamberError() throws Exception {
		ShadowSystemProperties.override("ro.mmm.eeprom_crc_check", "good");
		// Rows are a device setting, the takeReading reply and the runDiagnostics reply. A null
		// reply skips the reading, and a swab lets the reading succeed but fails diagnostics with
		// 123.
		String[][] cases = {
				{"taggant=-4", "Error:122", "Error:122"},
				{"omc_temperature=60", "Error:126", "Error:126"},
				{"pmt_temperature=", "Error:127", "Error:127"},
				{"taggant=2", "Error:124", "Error:124"},
				{"taggant=3", "Success:406", "Error:123"},
				{"taggant=-5", null, "Error:121"}};
		for (String[] c : cases) {
			// Each set rebuilds the file from defaults, so only this row's setting differs.
			DeviceFile.set(c[0]);
			// The cap event refreshes the chamber state before the jobs run.
			call("cap");
			if (c[1] != null) {
				assertEquals(c[0], c[1], call("takeReading"));
			}
			assertEquals(c[0], c[2], call("runDiagnostics"));
		}
	}

	@Test
	public void deviceJobsLeaveTheBootloaderFirst() throws Exception {
		// The service job leaves the bootloader and writes bootloader=0 back to the file.
		// SparkDeviceTest shows the device methods alone answer 100 while it is set.
		DeviceFile.set("bootloader=1");
		assertEquals("Success:2.4.1", call("getPostResult"));
		assertTrue(DeviceFile.read().contains("\nbootloader=0\n"));
	}
}
