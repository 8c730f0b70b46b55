/*
 * Checks SparkDevice's replies straight from the device file, without the service. Wrong lengths
 * and device statuses throw DeviceException with their code. Fields decode in their byte order,
 * and temperatures count 16 units a degree.
 */
package com.quaranix.healthcare.sparkservice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SparkDeviceTest {
	private SparkDevice device;

	@Before
	public void start() throws Exception {
		DeviceFile.set();
		ServiceContextManager.init(RuntimeEnvironment.getApplication());
		device = SparkDevice.getInstance();
	}

	private static void assertCode(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(DeviceException.class, call).errorCode);
	}

	@Test
	public void wrongLengthsAndDeviceStatusesAreThrown() throws Exception {
		// In the bootloader, three reads throw 100 and isCapClosed throws 3.
		DeviceFile.set("bootloader=1");
		assertCode(100, device::getFirmwareRevision);
		assertCode(100, device::getDacOutputA);
		assertCode(100, device::getRluNormalizationLutRlus);
		assertCode(3, device::isCapClosed);
		// This set drops bootloader=1 again, since each set starts from defaults.
		DeviceFile.set("pmt_temperature=");
		assertCode(101, device::getPmtTemperature);
		// 7 is not one of the table values, so both lookups throw code 5.
		assertCode(5, () -> device.getDarkCount((short) 7));
		assertCode(5, () -> device.getRluFromLut(7));
		// Other commands still answer after those errors.
		assertEquals(512, device.getDacOutputA());
	}

	@Test
	public void batchStatus31IsAcceptedAndAnotherThrown() throws Exception {
		DeviceFile.set("batch_status=31");
		assertEquals(406, device.getBatchSample());
		DeviceFile.set("batch_status=7");
		assertCode(7, device::getBatchSample);
	}

	@Test
	public void fieldsDecodeInTheirByteOrder() throws Exception {
		// 70000 needs more than two bytes, so it checks each field's full width. 40.5 degrees
		// times 16 is 648. 25 times 16 is 400, the fifth temperature, where 70000 sits in
		// dark_counts.
		DeviceFile.set("cpi=70000,70000,70000,70000,70000", "batch_dark_count=0", "normalization=1",
				"dark_counts=20,25,30,36,70000,50,60,72,86,100", "hv_setting=1000", "omc_temperature=40.5");
		assertEquals(70000, device.getBatchSample());
		assertEquals(70000, device.getDarkCount((short) (25 * 16)));
		assertEquals(2300, device.getDigiPot());
		assertEquals(648, device.getOmcTemperature());
		assertEquals(1.4, device.getRluFromLut(50000), 1e-9);
		assertArrayEquals(new int[] {0, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 50000}, device.getRluNormalizationLutRlus());
		// The ten table temperatures, 5.0 to 50.0 degrees, times 16.
		assertArrayEquals(new int[] {80, 160, 240, 320, 400, 480, 560, 640, 720, 800}, device.getDarkCountTableTemperatures());
	}
}
