/*
 * Screens raw server responses for error markers. isValidResponse only answers yes or no, and
 * handleResponse also shows a dialog for the first marker it finds. parseAndValidateParams turns a
 * JSON reply into a map and checks required keys. errorMessage is shared static text written by
 * isValidResponse and parseAndValidateParams and never reset on success.
 */
package com.solberix.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Locale;

public class ServerResponseChecker {
	public static String errorMessage = "";
	
	public static HashMap<String, String> parseAndValidateParams(String inputString, String[] mandatoryFields){
		HashMap<String, String> params = null;
		try {
			params = CommonFunctions.parseJsonToMap(inputString);

			for (String fieldName : mandatoryFields) {		
				
				// Field names are lowercased before lookup, so only keys that the parsed map holds
				// in lowercase are found.
				if (!params.containsKey(fieldName.toLowerCase() )){
					errorMessage = "Parameter Key or value not exists " + fieldName.toLowerCase();
					// The first missing field ends the check. An empty mandatoryFields array
					// returns the map unchecked.
					return null;
				}				
			}
		} catch (Exception e) {
			// If parsing itself throws, params is still null, so null is returned without
			// errorMessage being set.
			e.printStackTrace();
		}
		return params;
	}

	public static  boolean isValidResponse(String inputString){
		boolean ret = false;
		if (inputString == null || inputString.equals("")) {
			errorMessage = "Invalid Server response.02 OR Your network is too slow to responce.";
		} else if (inputString.equalsIgnoreCase("NoConnection") || inputString.toLowerCase(Locale.ENGLISH).contains("page not found") 
				|| inputString.contains("Error-response status code") || inputString.toLowerCase(Locale.ENGLISH).contains("warning")
				|| inputString.toLowerCase(Locale.ENGLISH).contains("syntax error") || inputString.toUpperCase(Locale.US).contains("#INFO#")
				|| inputString.toUpperCase(Locale.US).contains("#ERROR") || inputString.toUpperCase(Locale.US).contains("PROBLEM IN PROCESSING REQUEST")
				|| inputString.toUpperCase(Locale.US).contains("ERROR-") || inputString.toUpperCase(Locale.US).contains("ERROR:")
				|| inputString.toUpperCase(Locale.US).contains("INVALID USER")) {
			// This branch leaves errorMessage unchanged, so it may still hold an earlier message.
			return ret;
		} else {
			ret = true;
		}
		return ret;
	}
	
	public static boolean handleResponse(String responseString, Activity act ) {
		boolean sucess = false;
		// Checks run in this order, the first match wins, and the response is accepted only if
		// none matches. "fatal error" and "ERROR " are checked only here, so a response carrying
		// just these passes isValidResponse but fails here.
		if (responseString == null || responseString.equals("")) {
			CommonFunctions.showMessageDialog("Invalid Server response OR Your network is too slow to response..UI01", act, "Network Connectivity Problem");
		 } else if (responseString.equalsIgnoreCase("NoConnection")) {
			CommonFunctions.showMessageDialog("Invalid Server response OR Your network is too slow to response..UI02", act, "Network Connectivity Problem");
		} else if (responseString.toLowerCase(Locale.ENGLISH).contains("page not found")
				|| responseString.contains("Error-response status code")) {
			CommonFunctions.showMessageDialog("Some problem occur.UI03", act, AppConfig.ticketType);
		} else if (responseString.toLowerCase(Locale.ENGLISH).contains("fatal error")
				 || responseString.toLowerCase(Locale.ENGLISH).contains("warning")  || responseString.toLowerCase(Locale.ENGLISH).contains("syntax error")) {
			CommonFunctions.showMessageDialog("Some problem occur.UI04", act, AppConfig.ticketType);
		}else if (responseString.toUpperCase(Locale.US).contains("#INFO#")) {
			// The dialog shows the uppercased text between the first and second marker, so
			// "ok#INFO#Low balance#INFO#" shows "LOW BALANCE". The -1 limit keeps an empty segment
			// when nothing follows the marker.
			CommonFunctions.showMessageDialog(responseString.toUpperCase(Locale.US).split("#INFO#", -1)[1], act,
					"User Information");
		}
		else if (responseString.toUpperCase(Locale.US).contains("#ERROR#")) {
			// "#ERROR#" is tested before "#ERROR" so that the closing '#' is not left at the start
			// of the shown text.
			CommonFunctions.showMessageDialog(responseString.toUpperCase(Locale.US).split("#ERROR#", -1)[1], act, AppConfig.ticketType);
		} else if (responseString.toUpperCase(Locale.US).contains("#ERROR")) {
			CommonFunctions.showMessageDialog(responseString.toUpperCase(Locale.US).split("#ERROR", -1)[1], act, AppConfig.ticketType);
		} else if (responseString.toUpperCase(Locale.US).contains("PROBLEM IN PROCESSING REQUEST")) {
			CommonFunctions.showMessageDialog("Some problem occur.UI05", act, AppConfig.ticketType);
		} else if (responseString.toUpperCase(Locale.US).contains("ERROR-")) {
			CommonFunctions.showMessageDialog(responseString.toUpperCase(Locale.US).split("ERROR-", -1)[1], act, AppConfig.ticketType);
		} else if (responseString.toUpperCase(Locale.US).contains("ERROR:")) {
			CommonFunctions.showMessageDialog(responseString.toUpperCase(Locale.US).split("ERROR:", -1)[1], act, AppConfig.ticketType);
		} else if (responseString.toUpperCase(Locale.US).contains("ERROR ")) {
			CommonFunctions.showMessageDialog(responseString.toUpperCase(Locale.US).split("ERROR ", -1)[1], act, AppConfig.ticketType);
		} else if (responseString.toUpperCase(Locale.US).contains("INVALID USER")) {
			CommonFunctions.showMessageDialog(responseString, act, AppConfig.ticketType);
		} else {
			sucess = true;
		}
		return sucess;		
	}
}
