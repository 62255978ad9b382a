/*
 * Sends a hand-built form string as an HttpURLConnection POST after checking connectivity through
 * NetworkUtil. Fixed app, server-mode and device date/time fields are appended to the caller's
 * parameters. When the parameters ask for it, the whole string is replaced by one AES-encrypted
 * data field. The result is "NoConnection" when offline, the joined body on a 200 reply, and null
 * on any other status or on any exception.
 */
package com.solberix.net;

import android.app.Activity;

import com.solberix.common.AesCipher;
import com.solberix.common.AppConfig;
import com.solberix.common.DateTimeHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlPoster {
	private Activity activity;

	public UrlPoster(Activity activity) {
		this.activity = activity;
	}

	public String sendPost(String url, String parameters) {

		HttpURLConnection connection = null;

		if (new NetworkUtil(this.activity.getBaseContext())
				.isNetworkConnected() == false) {
			return "NoConnection";
		}

		String urlParameters = parameters;

		// A non-empty string gets an "&" so the appended fields join as separate pairs; an empty
		// string starts directly with brand=T3.
		if (urlParameters != null && urlParameters.isEmpty() == false) {
			urlParameters += "&";
		}

		urlParameters += "brand=T3";
		urlParameters += "&phpnetwork=" + AppConfig.serverMode;
		urlParameters += "&appversioncode=" + AppConfig.appVersionCode;
		urlParameters += "&appversionname=" + AppConfig.appVersionName;
		urlParameters += "&devicedate="
				+ DateTimeHelper.getCurrentDateOnly();
		urlParameters += "&devicetime=" + DateTimeHelper.getCurrentTime();
		urlParameters += "&apptype=rpos";

		// The match needs a leading "&", so secure=YES counts only when it is not the first pair;
		// the encrypted text then covers the appended fields as well.
		if (urlParameters.contains("&secure=YES")) {// if the parameters
													// need to be encrypted

			urlParameters = "data=" + AesCipher.encrypt(urlParameters);
		}

		try {
			// Create connection

			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			// Only the connect phase is bounded, at 20000 ms (20 s).
			connection.setConnectTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", ""
					+ Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Get Response
			StringBuffer response = new StringBuffer();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream is = connection.getInputStream();
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(is));

				String line;

				while ((line = rd.readLine()) != null) {
					response.append(line);
				}

				rd.close();

				if (response.toString().trim().equals("")) {
					System.out.println("Error-Empty Response.");
				}

			} else {
				System.out.println("Error-Empty Response.");
				return null;
			}

			return response.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after every return inside the try, including the two that return null.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
