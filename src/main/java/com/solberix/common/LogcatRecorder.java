/*
 * Runs the system logcat command so that it writes into a file under LogCatDir on external
 * storage. The process handle is static, so across all instances only the latest one is kept, and
 * each start destroys the previous one.
 */
package com.solberix.common;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatRecorder {

	File externalStorageDir = Environment.getExternalStorageDirectory();
	File logDir = new File (externalStorageDir.getAbsolutePath() + "/LogCatDir");
	public static Process logcatProcess;

	public void startLogcat(String details) {
		Date today = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		System.out
				.println("Log Date " + format.format(today) + "_" + today.getTime());
		// The name joins details, the date and epoch milliseconds, so starts made on the same day
		// still get separate files.
		String logFileName = "logcat_" + details + "_" + format.format(today) + "_" + today.getTime();
		try {
			if (!logDir.exists()) {
				logDir.mkdir();
			}
			File logFile = new File (logDir, logFileName);

			if (logcatProcess != null) {
				logcatProcess.destroy();
				logcatProcess = null;
			}

			logcatProcess = Runtime.getRuntime().exec(
					"logcat -f " + logFile.getAbsolutePath());
		} catch (Exception e) {
			System.out.println("ERROR LOG " + e);
		}
	}
}
