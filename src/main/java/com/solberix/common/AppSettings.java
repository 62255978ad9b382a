package com.solberix.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/* This class is used to store application related information which persists for the application lifecycle */
public class AppSettings {
	
	private static String deviceId;
	private static String deviceModel;
	private static String serverUrl;
	private static String userName;
	private static String userEmail;
	private static String sessionId;
	private static String companyName;
	private static String userPhone;
	private static double latitude;
	private static double longitude;
	private static String authToken;
	private static String numberRange;


	public static String getAuthToken() {
		return authToken;
	}

	public static void setAuthToken(String authToken) {
		AppSettings.authToken = authToken;
	}
	public static String getServerUrl() {
		return serverUrl;
	}

	public static void setServerUrl(String serverUrl) {
		AppSettings.serverUrl = serverUrl;
	}

	public static String getUserPhone() {
		return userPhone;
	}

	public static void setUserPhone(String userPhone) {
		AppSettings.userPhone = userPhone;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		AppSettings.deviceId = deviceId;
	}

	public static String getDeviceModel() {
		return deviceModel;
	}

	public static void setDeviceModel(String deviceModel) {
		AppSettings.deviceModel = deviceModel;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		AppSettings.userName = userName;
	}

	public static String getUserEmail() {
		return userEmail;
	}

	public static void setUserEmail(String userEmail) {
		AppSettings.userEmail = userEmail;
	}

	public static String getCompanyName() {
		return companyName;
	}

	public static void setCompanyName(String companyName) {
		AppSettings.companyName = companyName;
	}


	/**
	 * Boxes the primitive value, and returns 0.0 until a setter has run.
	 */
	public static Double getLatitude() {
		return latitude;
	}

	/**
	 * Stored at full precision. Non-numeric text throws NumberFormatException, and null throws
	 * NullPointerException.
	 */
	public static void setLatitude(String latitude) {
		AppSettings.latitude = Double.parseDouble(latitude);
	}

	public static Double getLongitude() {
		return longitude;
	}

	/**
	 * Rounded to at most two decimals using DecimalFormat's default HALF_EVEN rounding. For
	 * example, "77.5946" is stored as 77.59.
	 */
	public static void setLongitude(String longitude) {
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		AppSettings.longitude = Double.parseDouble(df.format(Double.parseDouble(longitude)));
	}

	public static String getNumberRange() {
		return numberRange;
	}

	public static void setNumberRange(String numberRange) {
		AppSettings.numberRange = numberRange;
	}

	public static void setSessionId(String sessionId) {
		AppSettings.sessionId = sessionId;
	}
}
