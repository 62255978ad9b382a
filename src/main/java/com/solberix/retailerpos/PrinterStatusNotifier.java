/*
 * Turns printer status and battery callbacks into short toasts that name the device. Nothing is
 * stored, so each call stands alone.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.widget.Toast;

import com.epson.eposprint.Print;

/**
 * Shows the printer's status and battery events to the user. PrintSetting calls it on the UI
 * thread.
 */
public class PrinterStatusNotifier {

	public static void handleStatusChange(String deviceName, int status, Activity activity) {
		// Only the offline bit is tested: any status with ST_OFF_LINE set reads Offline, and every
		// other value, including 0, reads Online.
		String state = (status & Print.ST_OFF_LINE) == Print.ST_OFF_LINE ? "Offline" : "Online";
		Toast.makeText(activity, "Printer " + deviceName + " : " + state, Toast.LENGTH_SHORT).show();
	}

	public static void handleBatteryStatusChange(String deviceName, int battery, Activity activity) {
		// The battery value is shown as the raw int, with no mapping to a level.
		Toast.makeText(activity, "Printer " + deviceName + " battery : " + battery, Toast.LENGTH_SHORT).show();
	}
}
