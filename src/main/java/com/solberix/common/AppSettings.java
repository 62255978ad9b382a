/*
 * Keeps login and account values in static fields, so every caller in the process reads and
 * overwrites one shared copy, with no synchronization. Most values are stored exactly as given.
 * Balance and credit limit arrive as strings and are parsed into doubles.
 */
package com.solberix.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/* This class is used to store application related information which persists for the application lifecycle */
public class AppSettings {
	
	private static String agentCode;
	private static String agentName;
	private static String mobileNumber;
	private static String retailerCode;
	private static String minLuckyPlusAmount;
	private static String sessionId;
	private static String retailerName;
	private static String gameCodes;
	/**
	 * Both doubles read 0.0 until their setter runs, so the boxed getters never return null.
	 */
	private static double balance;
	private static double creditLimit;
	private static String loginTime;
	private static String numberRange;


	public static String getLoginTime() {
		return loginTime;
	}

	public static void setLoginTime(String loginTime) {
		AppSettings.loginTime = loginTime;
	}
	public static String getMobileNumber() {
		return mobileNumber;
	}

	public static void setMobileNumber(String mobileNumber) {
		AppSettings.mobileNumber = mobileNumber;
	}

	public static String getGameCodes() {
		return gameCodes;
	}

	public static void setGameCodes(String gameCodes) {
		AppSettings.gameCodes = gameCodes;
	}

	public static String getAgentCode() {
		return agentCode;
	}

	public static void setAgentCode(String agentCode) {
		AppSettings.agentCode = agentCode;
	}

	public static String getAgentName() {
		return agentName;
	}

	public static void setAgentName(String agentName) {
		AppSettings.agentName = agentName;
	}

	public static String getRetailerCode() {
		return retailerCode;
	}

	public static void setRetailerCode(String retailerCode) {
		AppSettings.retailerCode = retailerCode;
	}

	public static String getMinLuckyPlusAmount() {
		return minLuckyPlusAmount;
	}

	public static void setMinLuckyPlusAmount(String minLuckyPlusAmount) {
		AppSettings.minLuckyPlusAmount = minLuckyPlusAmount;
	}

	public static String getRetailerName() {
		return retailerName;
	}

	public static void setRetailerName(String retailerName) {
		AppSettings.retailerName = retailerName;
	}


	public static Double getBalance() {
		return balance;
	}

	/**
	 * Non-numeric text throws NumberFormatException and null throws NullPointerException; in both
	 * cases the previous balance stays in place.
	 */
	public static void setBalance(String balance) {
		AppSettings.balance = Double.parseDouble(balance);
	}

	public static Double getCreditLimit() {
		return creditLimit;
	}

	public static void setCreditLimit(String creditLimit) {
		// Rounds to at most two decimals before storing, so "1234.567" formats as "1234.57" and is
		// stored as 1234.57, while "10" stays 10.0. US symbols keep '.' as the decimal separator
		// so parseDouble can read the result back, and the pattern has no grouping, so no commas
		// appear.
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		AppSettings.creditLimit = Double.parseDouble(df.format(Double.parseDouble(creditLimit)));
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
