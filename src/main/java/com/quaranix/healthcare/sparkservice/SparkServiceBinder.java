/*
 * Serves the remote interface calls by passing each one to the device helpers, system properties
 * or Android system services and returning the result as a string. Device-facing methods first
 * call SparkService.exitBootloader and then query the SparkDevice singleton. A DeviceException
 * becomes "Error:<code> ", which ends in a space. Property getters leave a value that already
 * starts with "Error:" as it is and put "Success:" in front of any other value. runDiagnostics and
 * takeReading both rely on the taggant state kept by ServiceContextManager: they wait for the
 * taggant before they check that state and choose an error code.
 */
package com.quaranix.healthcare.sparkservice;

import org.apache.commons.io.FileUtils;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;
import com.quaranix.healthcare.sparkservice.util.AudioControl;
import com.quaranix.healthcare.sparkservice.util.BootLoader;
import com.quaranix.healthcare.sparkservice.util.DeviceException;
import com.quaranix.healthcare.sparkservice.util.GpioMonitor;
import com.quaranix.healthcare.sparkservice.util.SparkDevice;
import com.quaranix.healthcare.sparkservice.util.SystemProperties;
import com.quaranix.healthcare.sparkservice.util.SystemPropertyReader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

class SparkServiceBinder extends SparkServiceStub {
	/**
	 * The owning service, used for system services and the content resolver.
	 */
	final SparkService service;
	
	SparkServiceBinder(SparkService service) {
		this.service = service;
	}
	
	@Override
	public String getFirmwareVersion() {
		// Stays "Error:100" when the file cannot be read; otherwise the whole file content,
		// including any trailing newline, follows "Success:".
		String firmwareVersion = "Error:100";
		try {
			firmwareVersion = "Success:"+FileUtils.readFileToString(new File("/proc/spark_fversion"));
		} catch (IOException e) {
			Log.e("SparkService", "Error:100 ");
			Log.e("SparkService", e.toString());
		}
		return firmwareVersion;
	}

	@Override
	public String getDarkCount() {
		String recVal = "";
		try {
			SparkService.exitBootloader();
			// Appends whatever isCapClosed returns.
			recVal = "Success:"+SparkDevice.getInstance().isCapClosed();
		} catch (DeviceException e) {
			recVal = "Error:"+e.errorCode+" ";
		} 

		return recVal;
	}

	@Override
	public String getSerialNumber() {
		String serialNumber = SystemPropertyReader.getSystemProperty(ServiceContextManager.getInstance().getContext(), "ro.mmm.serial_number", "Error:103");
		// The prefix check lets the default "Error:103" pass through unchanged instead of becoming
		// "Success:Error:103".
		if (!serialNumber.startsWith("Error:")) {
			serialNumber =  "Success:"+serialNumber;
		}
		return serialNumber;
	}

	@Override
	public String getSettings() {
		try {
			SparkService.exitBootloader();
			// The RLU list comes first because each entry is then looked up in the LUT to get its
			// paired value.
			int rlus[] = SparkDevice.getInstance().getRluNormalizationLutRlus();
			double rluValues[] = new double[rlus.length];
			for (int i=0; i<rlus.length; i++) {
				rluValues[i] = SparkDevice.getInstance().getRluFromLut(rlus[i]);
			}
			double scaler = SparkDevice.getInstance().getNormalizationValue();
			int hv = SparkDevice.getInstance().getDigiPot();
			int discriminator = SparkDevice.getInstance().getDacOutputA();
			int darkCountTemperatures[] = SparkDevice
					.getInstance()
					.getDarkCountTableTemperatures();
			// Only the first ten table temperatures are read, so the table must hold at least ten
			// entries.
			int darkCounts[] = new int[10];
			for (int i=0; i<10; i++) {
				darkCounts[i] = SparkDevice.getInstance().getDarkCount((short) darkCountTemperatures[i]);
			}
			// Output looks like "Success: Scalar, 100=1.5 1.0;HV Setting, 5;Discriminator, 7; Dark
			// Counts, 25.0 = 12 ...".
			StringBuilder sb = new StringBuilder("Success:");
			sb.append(" Scalar, ");
			for (int i=0; i<rlus.length; i++) {
				sb.append(rlus[i]).append("=").append(rluValues[i]).append(" ");
			}
			sb.append(scaler).append(";");
			sb.append("HV Setting, ").append(hv).append(";");
			sb.append("Discriminator, ").append(discriminator).append("; ");
			sb.append("Dark Counts,");
			for(int i = 0; i < 10; i++){
				// Raw table temperatures are scaled by 0.0625, so a raw 400 prints as 25.0.
				sb.append(" ").append(darkCountTemperatures[i] * 0.0625).append(" = ").append(darkCounts[i]);
			}
			return sb.toString();
		} catch (DeviceException e) {
			Log.e("getSettings", e.toString());
			return "Error:"+e.errorCode+" ";
		}
	}

	@Override
	public String getLastLogin() {
		String lastLogin = SystemPropertyReader.getSystemProperty(ServiceContextManager.getInstance().getContext(), "mmm.spark_last_login", "Error:105");
		// As with the serial number, the default "Error:105" is returned without a prefix.
		if (!lastLogin.startsWith("Error:")) {
			lastLogin = "Success:"+lastLogin;
		}
		return lastLogin;
	}

	@Override
	public String getRluValue() {
		String revision;
		try {
			SparkService.exitBootloader();
			// Reports the bootloader revision.
			revision = "Success:"+SparkDevice.getInstance().getBootloaderRevision();
		} catch (DeviceException e) {
			revision = "Error:"+e.errorCode+" ";
		}
			
		return revision;
	}

	@Override
	public String getReserved() {
		// Returns an empty string with neither a Success nor an Error prefix.
		return "";
	}

	@Override
	public String updateFirmware() {
		String updateStatus = "";
		try {
			// The hex file is read from the Download folder of external storage.
			int status = BootLoader.bootload(Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DOWNLOADS+File.separator+"Spark.hex");
			
			// Status 0 gives a bare "Success" with no colon; any other status, for example 7,
			// gives "Error:7 ".
			updateStatus = (status == 0) ? "Success" : "Error:" + status + " ";
		} catch (Exception e) {
			// Any Exception thrown by the bootloader call or the path building is reported as
			// "Error:101".
			updateStatus = "Error:101";
			Log.e("UpdateFirmware", e.toString());
		}
		
		return updateStatus;
	}

	@Override
	public String runDiagnostics() {
		String recVal = "";
		try {
			SparkService.exitBootloader();
			// A missing property reads as "bad", so it fails the EEPROM check below with
			// "Error:104".
			String eepromCrcState = SystemPropertyReader.getSystemProperty(ServiceContextManager.getInstance().getContext(), "ro.mmm.eeprom_crc_check", "bad");
			Log.i("Diagnostic", "EEprom is "+eepromCrcState);
			// The wait comes before hasTaggant so the check sees the taggant after it has settled.
			SparkService.waitForTaggant();
			if (!ServiceContextManager.hasTaggant()) {
				recVal = "Error:121";
				Log.e("Diagnostic", recVal);
				Log.e("Diagnostic", "Error due to Taggant hardware problem");
			} else {
			// State is refreshed and then checked in priority order: a bad EEPROM CRC wins over
			// every taggant code, and code 3 and an active state both win over codes 6 to 12.
			ServiceContextManager.updateState();
			if (!eepromCrcState.equals("good")) {
				recVal = "Error:104";
				Log.i("Diagnostic", "ERROR_DIAG_EEPROM_BAD_CRC");
			} else if (ServiceContextManager.state.getErrorCode() == 3) {
				recVal = "Error:121";
				Log.i("Diagnostic", recVal);
				Log.i("Diagnostic", "Error due to Taggant hardware problem");
			} else if (ServiceContextManager.getInstance().isStateActive()) {
				recVal = "Error:123";
				Log.i("Diagnostic", recVal);
				Log.i("Diagnostic", "Error due to swab detection during POST");
			} else if (ServiceContextManager.state.getErrorCode() == 6) {
				recVal = "Error:122";
				Log.i("Diagnostic", "ERROR_TAGGENT_NOT_CALIBRATED");
			} else if (ServiceContextManager.state.getErrorCode() == 8) {
				recVal = "Error:125";
				Log.i("Diagnostic", "ERROR_TAGGENT_TEMPERATURE");
			} else if (ServiceContextManager.state.getErrorCode() == 9) {
				recVal = "Error:126";
				Log.i("Diagnostic", "ERROR_TAGGENT_OMC_TEMP_RANGE_ERROR");
			} else if (ServiceContextManager.state.getErrorCode() == 11) {
				recVal = "Error:127";
				Log.i("Diagnostic", "ERROR_TAGGENT_PMT_EXCEPTION");
			} else if (ServiceContextManager.state.getErrorCode() == 10) {
				recVal = "Error:128";
				Log.i("Diagnostic", "TAGGENT_PMT_INTERRUPTED_EXCEPTION");
			} else if (ServiceContextManager.state.getErrorCode() == 12) {
				recVal = "Error:124";
				Log.i("Diagnostic", "ERROR_TAGGENT_UNKNOWN");
			} else {
				// The self test runs only when no earlier check fired: start it, wait on the GPIO
				// pin, then fetch the result; 0 is success, and any other value, for example 5,
				// gives "Error:102".
				SparkDevice.getInstance().startPost();
				GpioMonitor.getInstance().waitForPin();
				int result = SparkDevice.getInstance().fetchPost();
				if (result == 0) {
					recVal = "Success:0";
					Log.i("Diagnostic", recVal);
				} else {
					recVal = "Error:102";
					Log.e("Diagnostic", "Invalid dark count or RLU read, Result:"+result);
				}
			}
			}
		} catch (DeviceException e) {
			recVal = "Error:"+e.errorCode+" ";
			Log.i("Diagnostic", "Exception "+recVal+" ");
		}
		return recVal;
	}

	@Override
	public void reboot2() {
		Log.i("SparkService", "AIDL reboot() called");
		// The reboot runs on an AsyncTask background thread, so this method returns once the task
		// is queued.
		new RebootTask(this.service).execute((Void)null);
	}

	@Override
	public String takeReading() {
		String recVal = "";
		
		try {
			// Polling is cancelled for the whole reading; it is scheduled again only after a
			// completed batch or a DeviceException, and not in the error-code branches.
			ServiceContextManager.cancelPoll();
			SparkService.exitBootloader();
			SparkService.waitForTaggant();
			// The taggant is reset before isStateActive, so the decision uses fresh taggant state.
			ServiceContextManager.resetTaggent();
			if (ServiceContextManager.getInstance().isStateActive()) {
				SparkDevice.getInstance().startBatch((byte) 17);
				Log.i("Sample", "waitForOMC");
				GpioMonitor.getInstance().waitForPin();
				Log.i("Sample", "OMC Pin lifted");
				int batchSample = SparkDevice.getInstance().getBatchSample();
				// Locale.US keeps the digits ASCII, so sample 1234 gives "Success:1234".
				recVal = String.format(Locale.US, "%s%d", "Success:",batchSample);
				ServiceContextManager.schedulePoll();
			} else {
				// Maps the taggant state code to a reply code: 2 to 32, 3 to 121, 6 to 122 or 32,
				// 8 to 125, 9 to 126, 10 to 128 and 11 to 127.
				switch (ServiceContextManager.state.getErrorCode()) {
				case 2:
					recVal = "Error:32";
					Log.i("Sample", "Taggent detects empty chamber");
					break;
				case 3:
					recVal = "Error:121";
					Log.i("Sample", "Taggent hardware missing");
					break;
				case 6:
					// refresh the state before reporting a missing calibration
					ServiceContextManager.updateState();
					if (ServiceContextManager.state.getErrorCode() == 6) {
						recVal = "Error:122";
						Log.i("Sample", "taggent not calibrated");
					} else {
						recVal = "Error:32";
						Log.i("Sample", "empty chamber");
					}
					break;
				case 8:
					recVal = "Error:125";
					Log.i("Sample", "Taggent temperature out of range");
					break;
				case 9:
					recVal = "Error:126";
					Log.i("Sample", "Taggent detects OMC temperature out of range ");
					break;
				case 10:
					recVal = "Error:128";
					Log.i("Sample", "Taggent detects PMT interrupted exception");
					break;
				case 11:
					recVal = "Error:127";
					Log.i("Sample", "Taggent detects PMT exception");
					break;
				// Code 12 and any code not listed above end up here.
				default:
					recVal = "Error:124";
					Log.i("Sample", "Taggent detects an unknown error condition");
					break;
				}
			}
		} catch (DeviceException e) {
			recVal = "Error:"+e.errorCode+" ";
			Log.e("Error Taking Reading", e.toString());
			ServiceContextManager.schedulePoll();
		}
		return recVal;
	}

	@Override
	public String getPostResult() {
		String postResult = "";
		try {
			SparkService.exitBootloader();
			// Reports the firmware revision read from the device.
			postResult = "Success:"+SparkDevice.getInstance().getFirmwareRevision();
		} catch (DeviceException e) {
			postResult = "Error:"+e.errorCode+" ";
		}
		return postResult;
	}

	@Override
	public String setAudio2(int onTime, int offTime) {
		// Goes straight to the native call; the play methods below instead return "Failure" while
		// another sound is active.
		return AudioControl.getInstance().setAudio(onTime, offTime);
	}

	@Override
	public String stopAudio2() {
		return AudioControl.getInstance().stopAudio();
	}

	@Override
	public String playPositiveSound() {
		return AudioControl.getInstance().playPositiveSound();
	}

	@Override
	public String playMediumSound() {
		return AudioControl.getInstance().playMediumSound();
	}

	@Override
	public String playCriticalSound() {
		return AudioControl.getInstance().playCriticalSound();
	}

	@Override
	public void setClockTime(long timestamp) {
		AlarmManager alarmManager = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
		// The timestamp is wall-clock time in milliseconds since the epoch, as
		// AlarmManager.setTime expects.
		alarmManager.setTime(timestamp);
		Log.i("Setting Clock", String.valueOf(timestamp));
	}

	@Override
	public void setLastLogin(String login) {
		// Keeps at most 20 characters, so a 25-character login stores only its first 20; a null
		// login throws NullPointerException.
		SystemProperties.set("mmm.spark_last_login", login.substring(0, Math.min(login.length(), 20)));
	}

	@Override
	public void enableAdb(boolean enable) {
		Log.i("SparkService", "AIDL enableDisablADB() called");
		if (enable) {
			// Writes 1 or 0 to the global ADB setting; writing global settings needs the
			// WRITE_SECURE_SETTINGS permission.
			Settings.Global.putInt(this.service.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		} else {
			Settings.Global.putInt(this.service.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
		}
	}
}
