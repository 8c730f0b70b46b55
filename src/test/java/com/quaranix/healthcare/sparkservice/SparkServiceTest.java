/*
 * Checks the jobs that need no device file through the same binder calls as SparkServiceHost.
 * These are service start and destroy, the serial number property, last login, the clock, reboot,
 * adb and the reserved call. Void calls are checked by what the host then holds, as
 * SparkServiceHost.transact reports it.
 */
package com.quaranix.healthcare.sparkservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;

/** The jobs that need no device: start and stop, serial number, last login, clock, reboot, adb, reserved. */
@RunWith(RobolectricTestRunner.class)
public class SparkServiceTest {
	private ServiceController<SparkService> controller;
	private IBinder binder;

	@Before
	public void start() {
		controller = Robolectric.buildService(SparkService.class).create();
		binder = controller.get().onBind(new Intent());
	}

	private String call(String call) throws RemoteException {
		return SparkServiceHost.call(binder, call);
	}

	/**
	 * Counts registered ScreenOnReceiver instances, to see create register one and destroy remove
	 * it.
	 */
	private long screenOnReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof ScreenOnReceiver).count();
	}

	@Test
	public void startBindsTheInterfaceAndDestroyUnregisters() throws RemoteException {
		// Creating the service makes it ServiceContextManager's context.
		assertSame(controller.get(), ServiceContextManager.getInstance().getContext());
		assertEquals("1.0", ServiceContextManager.getInstance().version);
		assertEquals(SparkServiceHost.DESCRIPTOR, binder.getInterfaceDescriptor());
		assertEquals(1, screenOnReceivers());
		controller.destroy();
		assertEquals(0, screenOnReceivers());
	}

	@Test
	public void serialNumberComesFromItsPropertyOrIsAnError() throws RemoteException {
		// With no ro.mmm.serial_number property the call answers Error:103.
		assertEquals("Error:103", call("getSerialNumber"));
		ShadowSystemProperties.override("ro.mmm.serial_number", "SP-0042");
		assertEquals("Success:SP-0042", call("getSerialNumber"));
	}

	@Test
	public void lastLoginIsKeptCutToTwentyCharacters() throws RemoteException {
		assertEquals("Error:105", call("getLastLogin"));
		// The 26-character login is cut to its first 20, "operator.name@clinic". Before any set,
		// the call answers Error:105.
		call("setLastLogin:operator.name@clinic-seven");
		assertEquals("Success:operator.name@clinic", call("getLastLogin"));
	}

	@Test
	public void clockRebootAdbAndReservedReachTheHost() throws RemoteException {
		// Each void call is checked by the host's record: the AlarmManager time, the reboot
		// reasons (one null), and the ADB_ENABLED setting.
		assertEquals("clock 1700000000000", call("setClockTime:1700000000000"));
		assertEquals("reboot asked [null]", call("reboot2"));
		assertEquals("adb_enabled 1", call("enableAdb:1"));
		assertEquals("adb_enabled 0", call("enableAdb:0"));
		// getReserved answers an empty string.
		assertEquals("", call("getReserved"));
	}
}
