/*
 * Drives the taggant sensor through native calls, chooses which calibration values to pass and
 * turns native status numbers into small integer result codes. In this lazily created singleton,
 * the field initializers first load calibration from the older property keys and keep copies as
 * defaults. The constructor then parses the firmware version and, if the version is well formed,
 * switches to the newer keys when all three new values are positive. readSamples checks
 * temperatures before it reads, because the OMC temperature stored by that check is passed to the
 * native read.
 */
package com.quaranix.healthcare.sparkservice.util;

import org.apache.commons.io.FileUtils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Taggent {
	protected int readStatus;
	protected int readFlags;
	protected int lastError;
	/**
	 * Holds the last raw status from read or checkhardware; -5 maps to code 3 in both.
	 */
	protected int hardwareStatus;
	protected double omcTemperature;
	public String calibrationIrKey = "mmm.taggent_calibration1";
	public String calibrationTempKey = "mmm.taggent_calibration2";
	public String calibrationRedKey = "mmm.taggent_calibration3";
	/**
	 * Initializers run in textual order before the constructor body, so these values come from the
	 * older keys.
	 */
	protected int irCalibration = SystemProperties.getInt(calibrationIrKey, 0);
	protected int redCalibration = SystemProperties.getInt(calibrationRedKey, 0);
	/**
	 * A non-numeric property value throws NumberFormatException here, outside the constructor's
	 * catch.
	 */
	protected double tempCalibration = Double.parseDouble(SystemProperties.get(calibrationTempKey, "0"));
	/**
	 * Snapshots of the older-key values, restored when the newer keys are not all positive.
	 */
	protected int defaultIrCalibration = irCalibration;
	protected int defaultRedCalibration = redCalibration;
	protected double defaultTempCalibration = tempCalibration;
	private static Taggent instance;
	
	private Taggent() {
		String firmwareVersion;
		String[] software_version;
		try {
			  firmwareVersion = FileUtils.readFileToString(new File("/proc/spark_fversion"));
			  Log.i("Taggant",firmwareVersion);
			  // The version is split on literal dots; fewer than four parts throws
			  // ArrayIndexOutOfBoundsException and keeps the older keys.
			  software_version=firmwareVersion.split("\\.");
			// every version part has to be numeric
			Integer.parseInt(software_version[0]);
			Integer.parseInt(software_version[1]);
			Integer.parseInt(software_version[2]);
			software_version[3]=software_version[3].substring(0, Math.min(software_version[3].length(), 2));
			Integer.parseInt(software_version[3]);
			Log.i("Taggant", "********** Checking calibration method ******************");
			
			calibrationIrKey = "mmm.taggent_calibration_ir";
			calibrationTempKey = "mmm.taggent_calibration_temp";
			calibrationRedKey = "mmm.taggent_calibration_red";
			
			irCalibration = SystemProperties.getInt(calibrationIrKey, 0);
			redCalibration = SystemProperties.getInt(calibrationRedKey, 0);
			tempCalibration = Double.parseDouble(SystemProperties.get(calibrationTempKey, "0"));
		
			// All three new values must be positive; otherwise the older key names and their
			// initial values are restored.
			if((irCalibration > 0) && (redCalibration > 0) && (tempCalibration > 0))
			{
				Log.i("Taggant", "New calibration method " + Integer.toString(irCalibration) + "," + Double.toString(tempCalibration) + "," + Integer.toString(redCalibration));
				// Target 3900 goes with the newer keys, and 3200 below goes with the older ones.
				setcalibrationtarget(3900);

			}
			else
			{
				//Revert back to previous calibration method.
				calibrationIrKey = "mmm.taggent_calibration1";
				calibrationTempKey = "mmm.taggent_calibration2";
				calibrationRedKey = "mmm.taggent_calibration3";
				
				irCalibration = defaultIrCalibration;
				redCalibration = defaultRedCalibration;
				tempCalibration = defaultTempCalibration;
				Log.i("Taggant", "Old calibration method " + Integer.toString(irCalibration) + "," + Double.toString(tempCalibration) + "," + Integer.toString(redCalibration));
				setcalibrationtarget(3200);
			}
		 } 
		
		 catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			  // On any of these failures no calibration target is set and the older-key values
			  // stay in use.
			  e.printStackTrace();
			  Log.e("Taggant","got exception for reading spark_fversion");
	    }

	}

	/**
	 * Returns 0 when both readings succeed and the OMC temperature is within 5 to 55 inclusive, 11
	 * on DeviceException, 10 on interruption and 9 when out of range; raw values are scaled by
	 * 0.0625, so a raw 960 gives 60.0 and code 9.
	 */
	private int checkTemperatures() {
		int recVal = 0;
		double pmtTemperature = 0.0;
		try {
			omcTemperature = SparkDevice.getInstance().getOmcTemperature() * 0.0625;
			pmtTemperature = SparkDevice.getInstance().getPmtTemperature() * 0.0625;
		} catch (DeviceException e) {
			recVal = 11;
			e.printStackTrace();
			Log.e("Taggant","PMT_EXCEPTION ERROR");
		} catch (InterruptedException e) {
			recVal = 10;
			e.printStackTrace();
			Log.e("Taggant","PMT_INTERRUPTED_EXCEPTION ERROR");
		}
		
		Log.i("Taggant", String.format(Locale.US, "Temp OMC: %fC, PMT: %fC", omcTemperature, pmtTemperature));
		// The range test is skipped after an exception, in which case omcTemperature still holds
		// the previous reading.
		if ((recVal == 0) && ((omcTemperature < 5) || (omcTemperature > 55))) {
			recVal = 9;
			Log.e("Taggant","read temperature out of range");
		}
		return recVal;
	}
	
	public static Taggent getInstance() {
		if (instance == null) {
			instance = new Taggent();
		}
		
		return instance;
	}

	/**
	 * Returns 3 when the native status is -5 and 0 otherwise; the raw status is kept in
	 * hardwareStatus.
	 */
	public int checkHardware() {
		int result[] = checkhardware(irCalibration,redCalibration);
		hardwareStatus = result[0];
		if (result[0] == -5)
			return 3;
		else
			return 0;
	}
	
	public void updateNon3msCount(){
		updateTaggantNon3MSabCount();
	}

	public int takeReading(int sampleCode) {
		// Reads eight samples with boost factor 1.
		return readSamples(sampleCode, 8, 1);
    }

	public int readSamples(int sampleCode, int numSamples, int boostFactor) {
		// stays 12 (unknown) when the hardware reports an unrecognised status
		int recVal = 12;
		int temperatureStatus = checkTemperatures();
	        Log.i("Taggant","cal-values: " + Integer.toString(irCalibration) + "," + Double.toString(tempCalibration) + "," + Integer.toString(redCalibration));
		// Sample code 1 is sent as 3 and uses the cached calibration; any other code first reloads
		// the three values from the current keys.
		if(sampleCode != 1) {
			//Read latest value stored in system properties
			
			irCalibration = SystemProperties.getInt(calibrationIrKey, 0);
			redCalibration = SystemProperties.getInt(calibrationRedKey, 0);
			tempCalibration = Double.parseDouble(SystemProperties.get(calibrationTempKey, "0"));
			
		}
		else if(sampleCode == 1){
 		 sampleCode = 3;
 		}
                
		if (temperatureStatus == 0) {
			// omcTemperature here is the value just stored by checkTemperatures.
			float results[] = read(irCalibration,redCalibration, omcTemperature, tempCalibration, sampleCode,numSamples,boostFactor);
			hardwareStatus = (int)results[0];
			readStatus = (int)results[1];
			readFlags = (int)results[2];
			// Maps -1 to 2, -5 to 3, -4 to 6 and -3 to 1, and values above 2 or exactly 1 to 0; 0,
			// 2, -2 and other negatives keep 12.
			if(hardwareStatus == -1) recVal = 2;
			else if (hardwareStatus == -5) recVal = 3;
			else if (hardwareStatus == -4) recVal = 6;
			else if(hardwareStatus == -3) recVal = 1;
			else if(hardwareStatus > 2) recVal = 0;
			else if(hardwareStatus == 1) recVal = 0; 
		}
		else {
			// lastError is updated only on temperature failures.
			lastError = temperatureStatus;
			recVal = temperatureStatus;
		}
		return recVal;
	}
	
	private native float[] read(int irCalibration, int redCalibration, double omcTemperature, double tempCalibration, int sampleCode, int numSamples, int boostFactor);
	private native int[] checkhardware(int irCalibration, int redCalibration);
	private native int[] setcalibrationtarget(int target);
	private native int[] updateTaggantNon3MSabCount();
	
	static {
		System.loadLibrary("taggent_read");
	}
}
