package com.quaranix.healthcare.sparkservice.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Lays the device file the stand-ins read ($SPARK_DEVICE) anew from stubs/device.txt. */
public final class DeviceFile {
	private DeviceFile() {
	}

	/** @param settings key=value lines that replace the default ones */
	public static void set(String... settings) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("stubs/device.txt")), StandardCharsets.UTF_8);
		for (String setting : settings) {
			text = text.replaceAll("(?m)^" + setting.substring(0, setting.indexOf('=')) + "=.*$", setting);
		}
		Files.write(Paths.get(System.getenv("SPARK_DEVICE")), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read() throws IOException {
		return new String(Files.readAllBytes(Paths.get(System.getenv("SPARK_DEVICE"))), StandardCharsets.UTF_8);
	}
}
