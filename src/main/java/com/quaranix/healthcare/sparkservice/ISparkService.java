package com.quaranix.healthcare.sparkservice;

import android.os.IInterface;

/**
 * The binder interface client apps call; SparkServiceStub dispatches transaction codes 1 to 20
 * to these methods in this order.
 */
public interface ISparkService extends IInterface {
	String setAudio2(int onTime, int offTime);
	String stopAudio2();
	String playPositiveSound();
	String playMediumSound();
	String playCriticalSound();
	String takeReading();
	String runDiagnostics();
	String getPostResult();
	String getSerialNumber();
	String getRluValue();
	String updateFirmware();
	String getDarkCount();
	String getSettings();
	String getFirmwareVersion();
	void setClockTime(long timestamp);
	void reboot2();
	void enableAdb(boolean enable);
	String getReserved();
	String getLastLogin();
	void setLastLogin(String login);
}
