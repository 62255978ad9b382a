/*
 * Logs the retailer out by posting their code to logout.php on a background thread. Then, on the
 * UI thread, it clears the selected draw and returns to the Login screen when the reply is valid,
 * or shows the reply as a toast otherwise. logout stores the activity before starting LogoutTask,
 * and the task uses that activity for navigation, the toast and stopping LocationService.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoutManager
{
	private Activity activity;

	// just to encapsulate http call
	protected String requestLogout()
	{
		// If an exception occurs, the empty string is the reply, and it goes through the same
		// validity check as any other.
		String response = new String();
		try
		{
			FormPoster post = new FormPoster();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("ret_code", AppSettings.getRetailerCode()));

			response = post.post("http://" + AppConfig.serverHost + AppConfig.mainFolder + "logout.php", nameValuePairs);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return response;
	}

	/*
	 * logout task
	 */
	private class LogoutTask extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			return runLogout(params);
		}

		protected String runLogout(Void... arg)
		{
			return requestLogout();
		}

		@Override
		protected void onPostExecute(String result)
		{
			onLogoutComplete(result);
		}

		protected void onLogoutComplete(String response)
		{
			// The draw selection is cleared before the reply is checked, so it is gone even when
			// logout fails.
			AppConfig.selectedDrawName="";
			AppConfig.selectedDrawCode="";
			if (ServerResponseChecker.isValidResponse(response))
			{
				Intent intent = new Intent(activity, Login.class);
				// CLEAR_TOP removes the activities above Login if Login is already in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
			else
			{
				CommonFunctions.showToast(activity, response, Toast.LENGTH_LONG, Gravity.CENTER);
			}

			// LocationService is stopped whether or not the server accepted the logout.
			activity.stopService(new Intent(activity, LocationService.class));
		}
	}

	/*
	 * starts the logout request for the given activity
	 */
	public void logout(Activity activity)
	{
		this.activity = activity;
		LogoutTask logoutTask = new LogoutTask();
		logoutTask.execute();
	}
}
