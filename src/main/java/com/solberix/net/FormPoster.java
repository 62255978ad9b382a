/*
 * Posts a URL-encoded form over Apache HttpClient and returns the response body as one string. The
 * caller's pairs are copied and then extended with fixed app, server-mode and device date/time
 * fields, so every request carries those fields. A 200 reply yields the body and any other status
 * yields an error string. A transport failure leaves the response field unchanged, and because one
 * instance keeps that field between calls, a reused instance returns its previous reply in that
 * case.
 */
package com.solberix.net;

import com.solberix.common.AppConfig;
import com.solberix.common.DateTimeHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class FormPoster {
	private String response = "";
	private int statusCode;

	public final String post(String url, List<? extends NameValuePair> data) {
		// Copying keeps the caller's list unchanged, so the appended fields never show up in it.
		ArrayList<NameValuePair> formData = new ArrayList<NameValuePair>(data);
		formData.add(new BasicNameValuePair("phpnetwork",AppConfig.serverMode));
		formData.add(new BasicNameValuePair("appversioncode", AppConfig.appVersionCode));
		formData.add(new BasicNameValuePair("appversionname", AppConfig.appVersionName));
		formData.add(new BasicNameValuePair("devicedate",DateTimeHelper.getCurrentDateOnly()));
		formData.add(new BasicNameValuePair("devicetime",DateTimeHelper.getCurrentTime()));
		formData.add(new BasicNameValuePair("apptype","rpos"));
		formData.add(new BasicNameValuePair("brand","T3"));
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// With redirects off, a 3xx reply is not followed and ends in the status-code error
		// string.
		httpPost.getParams().setParameter(
				"http.protocol.handle-redirects", false);

		try {
			// If encoding fails, the entity stays unset and the request goes out with no body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formData);
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line;
				StringBuffer all = new StringBuffer();
				
				// readLine drops line breaks, so a body with the two lines "a" and "b" comes back
				// as "ab".
				while ((line = reader.readLine()) != null) {
					all.append(line);
				}
				
				response = all.toString();
			} else {
				// For example, a 404 gives "Error-Responce status code (404)", and callers receive
				// that as the result text.
				response = "Error-Responce status code (" + statusCode + ")";
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (response.trim().equals("")) {
			System.out.println("Error-Empty Response.");
		}
		
		return response;
	}

}
