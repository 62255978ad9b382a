/*
 * Sends debug log lines under one fixed tag, prefixed by the function name.
 */
package com.solberix.retailerpos;

import android.util.Log;

public class AppLog
{
	public static void log(String functionName, String message)
	{
		Log.d("AndroidPOS: ", functionName + " - " + message);
	}
}
