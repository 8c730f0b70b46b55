/*
 * Appends decoded device readings as comma-separated lines, each led by a timestamp, to spark.log
 * and post.log under the external storage Logs folder. The queue methods start one low-priority
 * thread per call running SparkLogTask or PostLogTask, which call back into the synchronized write
 * methods, so writes never overlap but their order across threads is not fixed. Each write first
 * moves its file to a .bak copy once it passes 500 lines, then appends and asks the media scanner
 * to index the file.
 */
package com.quaranix.healthcare.sparkcore;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class SparkLogger {
	
	public static final String logDir = Environment.getExternalStorageDirectory() + File.separator + "Logs" + File.separator;
	
	private static SparkLogger instance = null;
	
	
	
	private String sparkLogPath = logDir + "spark.log";
	private String postLogPath = logDir + "post.log";
	
	private SparkLogger() {
		// The context comes from ServiceContextManager's instance, so init there must have run
		// before the first getInstance here.
		MediaScannerConnection.scanFile(ServiceContextManager.getInstance().getContext(), new String[] {sparkLogPath}, null, null);
		MediaScannerConnection.scanFile(ServiceContextManager.getInstance().getContext(), new String[] {postLogPath}, null, null);
	}
	
	/**
	 * Joins four bytes little-endian: (0x10, 0x27, 0, 0) gives 16 + 39*256 = 10000.
	 */
	private int combineBytes(int lsb, int byte1, int byte2, int msb) {
		return lsb + (byte1 << 8) + (byte2 << 16) + (msb << 24);
		
	}
	
	public static SparkLogger getInstance() {
		if (instance == null){
			instance = new SparkLogger();
		}
		return instance;
	}
	
	private void rotateLog(String path) {

		try {
			File logFile = FileUtils.getFile(path);
			// Only one backup is kept: an existing .bak is deleted before the current log is moved
			// over it.
			File rotateFile = FileUtils.getFile(path + ".bak");
			if (rotateFile.exists()){
				FileUtils.forceDelete(rotateFile);
			}
			FileUtils.moveFile(logFile, rotateFile);
			
		} catch (Exception e) {
			Log.e("SparkLogger Exception",e.toString());
		}
	}
	
	private int countLines(String path) {
		int lineCount = 0;
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(path));
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			// Counts newline bytes; a missing or unreadable file logs the error and returns 0, so
			// it never triggers rotation.
			while ((readChars = is.read(c)) != -1) {
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n'){
						++count;
					}
				}
				lineCount = count;
			}
			is.close();
		} catch (Exception e) {
			Log.e("SparkLogger Exception",e.toString());
		}
		return lineCount;
	}
	
	
	/**
	 * Writes the given values as one line to spark.log, rotating the log first when it has grown too long.
	 * 
	 * @param vals Byte array of values to be logged
	 */
	final synchronized void writeSparkLog(int[] vals) { 
		int spark_log_max_lines = 500; // Maximum length of a log before it gets rotated
		
		
		// Rotation runs before the length check, so even a rejected short array can rotate the
		// log.
		if (countLines(sparkLogPath) > spark_log_max_lines) {
			rotateLog(sparkLogPath);
		}
		
		//validate input data
		if (vals.length < 95){return;}
		
		//get time
		Date logDate = new Date();
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy MM dd HH:mm.ss ", Locale.US);
		String datetime = timestampFormat.format(logDate);
		
		
		StringBuilder logBuffer = new StringBuilder(datetime);
		logBuffer.append(", ");
		if (vals[0] == 31) {
				logBuffer.append("Dark Count Subtract Warning, ");
		}
		logBuffer.append(combineBytes(vals[1], vals[2], vals[3], vals[4]));
		logBuffer.append(", ");
		double[] values = new double[5];
		// Reads five more 4-byte values from indices 5 to 24, appending each and keeping it for
		// the deviation below.
		for (int i = 1; i<6; ++i) {
			int val = combineBytes(vals[(i*4)+1], vals[(i*4)+2], vals[(i*4)+3], vals[(i*4)+4]);
			logBuffer.append(val);
			logBuffer.append(", ");
			values[i-1]=val;
			
		}
		// Commons Math's StandardDeviation is the bias-corrected (n - 1) form by default; the
		// result is rounded but appended as a double, e.g. 12.0.
		double cvStdDevVal = new StandardDeviation().evaluate(values);
		logBuffer.append((double) Math.round(cvStdDevVal));
		logBuffer.append(", ");
		
		// conversion to readable temperature
		int temp = (vals[85] * 256) + vals[86];
		double temp_val = 0;
		// A set 0x1000 bit is logged as -1.0; otherwise the count is scaled by 0.0625, so bytes
		// 0x01, 0x90 give 400 * 0.0625 = 25.0.
		if ((temp & 0x1000) == 0x1000)
			temp_val = -1.0;
		else
			temp_val = (temp * 0.0625);
		logBuffer.append(temp_val);
		logBuffer.append(", ");
		logBuffer.append(combineBytes(vals[87], vals[88], vals[89], vals[90]));
		logBuffer.append(", ");
		int init_count = (vals[91] * 256) + vals[92];
		// Whole part from indices 91-92 plus thousandths from 93-94: (0, 5) and (1, 244) give 5 +
		// 500/1000 = 5.5.
		double log_count = init_count + (((vals[93] * 256) + vals[94])/1000.0);
		logBuffer.append(log_count);
		// Linear in temperature and rounded to two places: at 25.0, 1.095376 - 0.041875 =
		// 1.053501, which becomes 1.05.
		double ssf_val = (1.095376 - (0.001675d * temp_val));
		ssf_val *= 100.0d;
		double ssf = Math.round(ssf_val) / 100.0d;
		logBuffer.append(", ");
		logBuffer.append(ssf);
		logBuffer.append("\r\n");

		try {
			FileUtils.writeStringToFile(FileUtils.getFile(sparkLogPath), logBuffer.toString(), true);
			MediaScannerConnection.scanFile(ServiceContextManager.getInstance().getContext(), new String[] {sparkLogPath}, null, null);
		}catch (IOException e) {
			Log.e("Spark Logger",e.toString());
		}
	}

	final synchronized void writePostLog(int[] vals) {
		int post_log_max_lines = 500;

	
		if (countLines(postLogPath) > post_log_max_lines) {
				rotateLog(postLogPath);
		}
		
		//validate input data
		if (vals.length < 9){return;}
		
		//get time
		Date logDate = new Date();
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy MM dd HH:mm.ss ", Locale.US);
		String datetime = timestampFormat.format(logDate);
		
		StringBuilder logValue = new StringBuilder(datetime);
		logValue.append(", ");
		logValue.append(vals[0]);
		logValue.append(", ");
		logValue.append(combineBytes(vals[1], vals[2], vals[3], vals[4]));
		logValue.append(", ");
		logValue.append(combineBytes(vals[5], vals[6], vals[7], vals[8]));
		logValue.append("\r\n");

		
		
		try {
			FileUtils.writeStringToFile(FileUtils.getFile(postLogPath), logValue.toString(), true);
			MediaScannerConnection.scanFile(ServiceContextManager.getInstance().getContext(), new String[] {postLogPath}, null, null);
		} catch (IOException e) {
			Log.e("Spark Logger",e.toString());
		}
		
	}

	
	public void queueSparkLog(int[] vals) {
		SparkLogTask logTask = new SparkLogTask(this,vals);
		Thread logThread = new Thread(logTask);
		// Priority 3 is below Thread.NORM_PRIORITY (5), so logging yields to normal-priority work.
		logThread.setPriority(3);
		logThread.start();
	}
	
	public void queuePostLog(int[] vals) {
		PostLogTask postTask = new PostLogTask(this, vals);
		Thread logThread = new Thread(postTask);
		logThread.setPriority(3);
		logThread.start();
		
	}
	
}
