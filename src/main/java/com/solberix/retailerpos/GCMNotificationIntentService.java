/*
 * Turns GCM push messages into status-bar notifications. onHandleIntent sorts each intent by
 * message type and unwraps the text (field "0" when the payload is JSON, then URL-decoded), then
 * passes it to showNotification with a prefix. A message containing "TIME:" becomes a result
 * notification, dropped if its server time fails the closeness check. Its tap opens a results page
 * whose URL depends on the kind after "#". Any other message opens NotificationDialogAct with the
 * text in its extras.
 */
package com.solberix.retailerpos;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solberix.common.AppConfig;
import com.solberix.common.DateTimeHelper;
import com.solberix.notification.NotificationDialogAct;
import com.solberix.retailerposr333.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
	/**
	 * Request code for the PendingIntent; FLAG_CANCEL_CURRENT means each new notification replaces
	 * the previous pending intent.
	 */
	public static int notificationRequestCode = 1;
	private NotificationManager notificationManager;

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	private void showNotification(String notificationMessage) {
		System.out.println("debugging: GCM message3");
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(getApplicationContext(),
				NotificationDialogAct.class);
		String action = "";
		Log.d("GCM Notify", "In If");
		if (notificationMessage.toUpperCase(Locale.US).contains(
				"TIME:")) {
			// A push with no "#<kind>" reads as one of no known kind.
			String[] notificationMessageData = (notificationMessage + "#")
					.split("#", -1);
			notificationMessage = notificationMessageData[0];
			// serverTime is the text after the first "TIME:" (any case), up to the next such
			// marker if there is one.
			String serverTime = notificationMessage
					.split("(?i)TIME:")[1];
			// Ignore results whose server time is not recent
			if (!DateTimeHelper.isServerTimeClose(serverTime, 10)) {
				return;
			}
			String resultURL = "";
			// "number" and "online" use the session folders for codes "53" and "58"; "series" uses
			// seriesFolder. The block parameter is selectedNumberKey.
			if (notificationMessageData[1]
					.equalsIgnoreCase("number")) {
				resultURL = "http://"
						+ AppConfig.serverHost
						+ AppConfig.gameSessions
								.get("53").folder
						+ "rpos_todayresult.php?block="
						+ AppConfig.selectedNumberKey;
			} else if (notificationMessageData[1]
					.equalsIgnoreCase("series")) {
				resultURL = "http://" + AppConfig.serverHost
						+ AppConfig.seriesFolder
						+ "rpos_todayresult.php?block="
						+ AppConfig.selectedNumberKey;
			} else if (notificationMessageData[1]
					.equalsIgnoreCase("online")) {
				resultURL = "http://"
						+ AppConfig.serverHost
						+ AppConfig.gameSessions
								.get("58").folder
						+ "rpos_todayresult.php?block="
						+ AppConfig.selectedNumberKey;
			}

			// This VIEW intent replaces the dialog intent, so the message extras go with the URL
			// intent.
			action = Intent.ACTION_VIEW;
			// Creating the implicit intent
			intent = new Intent(action, Uri.parse(resultURL));
		}
		// Now activating the pending Intent
		Bundle bundle = new Bundle();
		bundle.putString("message", notificationMessage);
		intent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), notificationRequestCode, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Standard vibration pattern: wait 100 ms, vibrate 600 ms, pause 100 ms, vibrate 700 ms.
		long[] vibratePattern = { 100, 600, 100, 700 };
		// Logo & App Name
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		// With appType fixed at "T3", the title is RetailerPOSR4 and the icon is logo4.
		String appType = "T3";
		String appName = "Brand Issue";
		if (appType.equalsIgnoreCase("CL")) {
			appName = "RetailerPOSR1";
			builder.setSmallIcon(R.drawable.logo1);
		} else if (appType.equalsIgnoreCase("PS")) {
			appName = "RetailerPOSR2";
			builder.setSmallIcon(R.drawable.logo2);
		} else if (appType.equalsIgnoreCase("SL")) {
			appName = "RetailerPOSR3";
			builder.setSmallIcon(R.drawable.logo3);
		} else if (appType.equalsIgnoreCase("T3")) {
			appName = "RetailerPOSR4";
			builder.setSmallIcon(R.drawable.logo4);
		} else {//for all other default notifiaction
			builder.setSmallIcon(R.drawable.logo4);
		}
		builder.setContentTitle(appName)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(notificationMessage))
				.setContentText(notificationMessage).setAutoCancel(true).setVibrate(vibratePattern)
				.setContentIntent(contentIntent);

		// A fixed id of 1 means each notification replaces the one shown before it.
		notificationManager.notify(1, builder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("debugging: GCM message1");
		Bundle extras = intent.getExtras();
		String messageType = GoogleCloudMessaging.getInstance(this)
				.getMessageType(intent);
		System.out.println("debugging: GCM message2");
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				showNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				showNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Waits three seconds before the message text is read.
				for (int i = 0; i < 3; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				Object text = extras.get("message");
				if (text == null) {
					return;
				}
				String notificationMessage;
				try {
					System.out.println("debugging: GCM message1");
					// A JSON payload gives its "0" field; text that is not JSON is used as it is.
					notificationMessage = (new JSONObject(text.toString()))
							.getString("0");
				} catch (JSONException e) {
					notificationMessage = text.toString();
				}
				String notificationMessageDecoded = new String();
				// If decoding fails, the decoded string stays empty and the code falls through to
				// the else branch, which shows the raw message.
				try {
					notificationMessageDecoded = URLDecoder.decode(
							notificationMessage, "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				}

				// Only "E*"-prefixed messages have the prefix stripped and are shown decoded;
				// those containing "TIME" get the "Result: " prefix.
				if (notificationMessageDecoded.length() >= 2
						&& notificationMessageDecoded.substring(0, 2)
								.equalsIgnoreCase("E*")) {
					notificationMessageDecoded = notificationMessageDecoded
							.substring(2);
					if (notificationMessageDecoded
							.toUpperCase(Locale.US).contains("TIME")) // Results
					{
						showNotification("Result: "
								+ notificationMessageDecoded);
					} else {
						showNotification("Message: "
								+ notificationMessageDecoded);
					}
				} else {
					showNotification("Message: "
							+ notificationMessage);
				}
			}
		}
		// Ends the wakeful hold through GcmBroadcastReceiver once the message has been handled.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
