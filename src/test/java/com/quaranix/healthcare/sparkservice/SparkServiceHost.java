package com.quaranix.healthcare.sparkservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The start: Robolectric plays the host and this class a client app. It builds SparkService,
 * binds it and makes each call of -Dspark.calls in order, printing each reply, then destroys it:
 *
 *   mvn -q test -Dtest=SparkServiceHost -Dspark.calls=cap,takeReading,setAudio2:2000:50
 *
 * A call is an ISparkService method, its arguments after colons, sent through IBinder.transact
 * with SparkServiceStub's codes; or an event of the host: cap (the cap button, key up), screenOn,
 * poll (the clock runs on 30 s). Host settings: -Dspark.props=KEY=VALUE,... (system properties)
 * and -Dspark.storage=DIR (external storage, where Logs/ and Download/Spark.hex lie).
 */
@RunWith(RobolectricTestRunner.class)
public class SparkServiceHost {
	public static final String DESCRIPTOR = "com.quaranix.healthcare.sparkservice.ISparkService";
	/** The ISparkService methods in the order of their transaction codes, 1 to 20. */
	static final String[] CALLS = {"setAudio2", "stopAudio2", "playPositiveSound", "playMediumSound",
			"playCriticalSound", "takeReading", "runDiagnostics", "getPostResult", "getSerialNumber",
			"getRluValue", "updateFirmware", "getDarkCount", "getSettings", "getFirmwareVersion",
			"setClockTime", "reboot2", "enableAdb", "getReserved", "getLastLogin", "setLastLogin"};

	@Test
	public void run() throws Exception {
		for (String property : setting("spark.props")) {
			ShadowSystemProperties.override(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
		}
		if (System.getProperty("spark.storage") != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("spark.storage")).toAbsolutePath());
		}
		Set<Thread> hostThreads = Thread.getAllStackTraces().keySet();
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("broadcast " + intent.getAction() + " swabState=" + intent.getIntExtra("swabState", -1));
			}
		}, new IntentFilter("com.quaranix.spark.action.TAGGENT"));
		ServiceController<SparkService> controller = Robolectric.buildService(SparkService.class).create();
		IBinder binder = controller.get().onBind(new Intent(app, SparkService.class));
		for (String call : setting("spark.calls")) {
			System.out.println(call + " -> " + call(binder, call));
		}
		awaitServiceThreads(hostThreads);
		controller.destroy();
	}

	/** Waits for the threads the service started since those given: sounds and log writers, all unnamed. */
	public static void awaitServiceThreads(Set<Thread> before) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join();
			}
		}
	}

	private static String[] setting(String name) {
		String value = System.getProperty(name, "");
		return value.isEmpty() ? new String[0] : value.split(",");
	}

	/** Makes one call or host event and answers the reply, or for a void call what the host holds. */
	public static String call(IBinder binder, String call) throws RemoteException {
		Application app = RuntimeEnvironment.getApplication();
		String[] parts = call.split(":");
		String result;
		switch (parts[0]) {
		case "cap":
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
			result = "delivered";
			break;
		case "screenOn":
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			result = "delivered";
			break;
		case "poll":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			result = "30 s later";
			break;
		default:
			result = transact(binder, parts);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static String transact(IBinder binder, String[] call) throws RemoteException {
		int code = Arrays.asList(CALLS).indexOf(call[0]) + 1;
		if (code == 0) {
			throw new IllegalArgumentException("no such call: " + call[0]);
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		if (code == 1) {
			data.writeInt(Integer.parseInt(call[1]));
			data.writeInt(Integer.parseInt(call[2]));
		} else if (code == 15) {
			data.writeLong(Long.parseLong(call[1]));
		} else if (code == 17) {
			data.writeInt(Integer.parseInt(call[1]));
		} else if (code == 20) {
			data.writeString(call[1]);
		}
		binder.transact(code, data, reply, 0);
		reply.readException();
		String result;
		Context context = RuntimeEnvironment.getApplication();
		if (code == 15) {
			result = "clock " + HostAlarmManager.time;
		} else if (code == 16) {
			result = "reboot asked " + rebootReasons(context);
		} else if (code == 17) {
			result = "adb_enabled " + Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
		} else if (code == 20) {
			result = "done";
		} else {
			result = reply.readString();
		}
		data.recycle();
		reply.recycle();
		return result;
	}

	/** RebootTask asks on a background thread: waits for it a while. */
	private static String rebootReasons(Context context) {
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		for (int i = 0; i < 50 && shadowOf(power).getTimesRebooted() == 0; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return shadowOf(power).getRebootReasons().toString();
	}
}
