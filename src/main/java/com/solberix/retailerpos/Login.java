/*
 * Runs the retailer login screen and the loading of game data that follows it. A tap on login
 * checks location, network, Bluetooth and the input fields, then runs two server steps.
 * requestLogin fetches a salt and the allowed states. fetchIndexData sends a salted password hash
 * with device details and receives the retailer settings and game codes. From the game codes it
 * rebuilds the static AppConfig session maps, then either downloads each game's data or re-reads
 * the dated data files. Each loader sets one completion flag and calls navigateIfReady, which
 * opens a promo page or the first synced game screen only once every flag is true.
 */
package com.solberix.retailerpos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solberix.activity.MyApplication;
import com.solberix.activity.PermGameActivity;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.FileUtils;
import com.solberix.common.ImageDownloader;
import com.solberix.common.LocaleHelper;
import com.solberix.common.MemoryInfo;
import com.solberix.common.ServerResponseChecker;
import com.solberix.common.SessionData;
import com.solberix.common.XmlUtils;
import com.solberix.net.FormPoster;
import com.solberix.net.NetworkUtil;
import com.solberix.notification.NotificationDialogAct;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Serves as the click listener for the login and printer-setting buttons and as the focus listener
 * for the login field. Almost all of its state is shared through static AppConfig fields that
 * later screens read.
 */
public class Login extends MainMenuActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private TextView messageText, versionText;
	private EditText loginEdit, passwordEdit, mobileEdit;
	private Button loginButton, printerSettingButton, systemButton;
	private RadioGroup connectionGroup;
	private Intent serviceIntent;
	private Context applicationContext;
	private DisplayMetrics displayMetrics;
	private ProgressDialog progressDialog;
	/**
	 * Placed into the password field only by fillDefaultPassword, which onCreate calls only in the
	 * local server mode branch.
	 */
	private String defaultPassword = "<password>";
	/**
	 * Compact current date, set once in onCreate and embedded in every game data file name, for
	 * example live_T3_<label>_<fileDate>.xml. On a new day the names change, so allGameFilesExist
	 * reports missing files and a fresh download is forced.
	 */
	private String fileDate;
	private RadioButton line1Button, line2Button;
	/**
	 * Collects each rejected game response joined with the checker's error text; the code here
	 * only appends to it.
	 */
	private ArrayList<String> errorList = new ArrayList<String>();
	private File filesDirectory;
	/**
	 * One flag per loader. A flag turns true when that load has finished, whether it succeeded or
	 * failed, or when the user has no such game. navigateIfReady waits until all seven are true.
	 */
	private boolean numGameDone = false, seriesGameDone = false,
			serverLoginDone = false, goaGameDone = false,
			permGameDone = false,sixBy50GameDone=false,game58Done=false;
	/**
	 * Static, so the values outlive a single Login instance. promoEnabled is cleared in
	 * navigateIfReady once the promo page is shown. downloadLogoEnabled is only ever set to true
	 * in this class, so it stays true for later logins in the same process.
	 */
	private static boolean promoEnabled = false,downloadLogoEnabled=false;
	/**
	 * Comma-separated logo names. restorePrefs loads it, with a six-name default, and
	 * showGovtLogos draws one card per name.
	 */
	private String govtLogoList = "";
	/**
	 * Image file names from the server's promoImage value, split on '#'.
	 */
	private String[] promoImages;
	/**
	 * Counts promo images that are already on disk or whose download task has finished. It is
	 * reset on every login tap and compared with promoImages.length in navigateIfReady.
	 */
	private int promoDownloadCount = 0;

	/**
	 * Builds the fields that every request here adds to its body. Date and time are read on each
	 * call, and Volley calls getParams when it builds the body, so each request carries the device
	 * time at send time.
	 */
	private HashMap<String, String> commonParams() {
		HashMap<String, String> commonParams = new HashMap<String, String>();
		commonParams.put("brand", "T3");
		commonParams.put("phpnetwork", AppConfig.serverMode);
		commonParams.put("appversioncode", AppConfig.appVersionCode);
		commonParams.put("appversionname", AppConfig.appVersionName);
		commonParams.put("devicedate", DateTimeHelper.getCurrentDateOnly());
		commonParams.put("devicetime", DateTimeHelper.getCurrentTime());
		commonParams.put("apptype", "rpos");
		return commonParams;
	}

	/**
	 * Does nothing when the argument is false. An image already in the files directory is counted
	 * at once, and each missing one starts its own async download, which is counted when it
	 * finishes. When promos are off, names containing promo_ are neither fetched nor counted. For
	 * example, with ["promo_a.png","logo.png"], neither on disk and promos off, only logo.png is
	 * downloaded; navigateIfReady ignores the count in that case.
	 */
	private void downloadImages(Boolean promo) {
		if (promo) {
			File dir = getFilesDir();
			for (int i = 0; i < promoImages.length; i++) {
				if (!ImageDownloader.fileExists(dir, promoImages[i])) {
					if (promoEnabled || !promoImages[i].contains("promo_")) {
						new PromoImageDownloadTask()
								.execute(
										"http://" + AppConfig.serverHost
												+ "/androidpos/commonpos/images/"
												+ promoImages[i],
										promoImages[i]);
					}
				} else {
					// Counting files that are already present here keeps promoDownloadCount able
					// to reach promoImages.length without a download for them.
					promoDownloadCount++;
				}
			}
		}
	}

	/**
	 * Starts LocationService before every game screen this method opens; onDestroy stops it again.
	 */
	private void launchActivity(Class<?> activityClass) {
		serviceIntent = new Intent(getBaseContext(), LocationService.class);
		startService(serviceIntent);
		Intent intent = new Intent(getBaseContext(), activityClass);
		startActivity(intent);
	}

	/**
	 * Only checks that the text parses. The session for this code is marked synced when XmlUtils
	 * returns a Document and unsynced when it returns null; nothing else is read from it. The
	 * session entry must already exist, or the lookup throws.
	 */
	private void parseGameData(String data, String code) {
		Document doc = XmlUtils.parseDocument(data);
		AppConfig.gameSessions.get(code).isSynced = true;
		if (doc == null) {
			AppConfig.gameSessions.get(code).isSynced = false;
		}
	}

	/**
	 * Sets the static folder prefixes that every request URL appends to serverHost. onCreate
	 * always passes "T3", which selects agentCode r4. fetchIndexData builds the session folders
	 * from agentCode as well. Any other region string changes only bookingId.
	 */
	private void applyRegion(String region) {
		AppConfig.bookingId = "Mumbai";
		if (region.equalsIgnoreCase("CL")) {
			AppConfig.drawDate = "1";
			AppConfig.agentCode = "r1";
			AppConfig.brand = "BrandAlpha";
			AppConfig.mainFolder = "/androidpos/r1/mainpos/";
			AppConfig.seriesFolder = "/androidpos/r1/fourdseriespos/";
			AppConfig.maharashtraFolder = "/androidpos/r1/mhlotterypos/";
			AppConfig.goaFolder = "/androidpos/r1/goalotterypos_new/";
			AppConfig.couponFolder = "/androidpos/r1/coupan/";
			AppConfig.fiveBy45Folder = "/androidpos/r1/5by45/";
			AppConfig.sixBy50Folder = "/androidpos/r1/6by50pos/";

		} else if (region.equalsIgnoreCase("PS")) {
			AppConfig.drawDate = "3";
			AppConfig.agentCode = "r2";
			AppConfig.brand = "BrandBeta";
			AppConfig.mainFolder = "/androidpos/r2/mainpos/";
			AppConfig.seriesFolder = "/androidpos/r2/fourdseriespos/";
			AppConfig.maharashtraFolder = "/androidpos/r2/mhlotterypos/";
			AppConfig.goaFolder = "/androidpos/r2/goalotterypos_new/";
			AppConfig.couponFolder = "/androidpos/r2/coupan/";
			AppConfig.fiveBy45Folder = "/androidpos/r2/5by45/";
			AppConfig.sixBy50Folder = "/androidpos/r2/6by50pos/";

		} else if (region.equalsIgnoreCase("SL")) {
			// The folder paths below are built from whichever agentCode this comparison picks, so
			// they follow it automatically.
			if("live".equalsIgnoreCase("api_loc")) {
				AppConfig.agentCode = "r3_API";
			} else {
				AppConfig.agentCode = "r3";
			}
			AppConfig.drawDate = "5";
			
			AppConfig.brand = "BrandGamma";
			AppConfig.mainFolder = "/androidpos/" + AppConfig.agentCode
					+ "/mainpos/";
			AppConfig.seriesFolder = "/androidpos/" + AppConfig.agentCode
					+ "/fourdseriespos/";
			AppConfig.maharashtraFolder = "/androidpos/" + AppConfig.agentCode
					+ "/mhlotterypos/";
			AppConfig.goaFolder = "/androidpos/" + AppConfig.agentCode
					+ "/goalotterypos_new/";
			AppConfig.couponFolder = "/androidpos/" + AppConfig.agentCode
					+ "/coupan/";
			AppConfig.fiveBy45Folder = "/androidpos/" + AppConfig.agentCode
					+ "/5by45/";
			AppConfig.sixBy50Folder = "/androidpos/" + AppConfig.agentCode
					+ "/6by50pos/";

		} else if (region.equalsIgnoreCase("T3")) {

			AppConfig.drawDate = "5";
			AppConfig.agentCode = "r4";
			AppConfig.brand = "BrandGamma";
			AppConfig.mainFolder = "/androidpos/r4/mainpos/";
			AppConfig.seriesFolder = "/androidpos/r4/fourdseriespos/";
			AppConfig.maharashtraFolder = "/androidpos/r4/mhlotterypos/";
			AppConfig.goaFolder = "/androidpos/r4/goalotterypos_new/";
			AppConfig.couponFolder = "/androidpos/r4/coupan/";
			AppConfig.fiveBy45Folder = "/androidpos/r4/5by45/";
			AppConfig.sixBy50Folder = "/androidpos/r4/6by50pos/";

		}

	}

	// Permutation game load data-----------------------
	private void parseLotteryFlags(String data, String gameType) {

		// Unlike parseGameData, this marks the session synced once parsing returns, whatever the
		// content. The lottery and Root node lists are looked up but not used. Only codes 52 and
		// 50 have an effect; any other code changes nothing.
		Document doc = XmlUtils.parseDocument(data);
		NodeList lotteryNodeList = doc.getElementsByTagName("lottery");
		NodeList rootNodeList = doc.getElementsByTagName("Root");
		if (gameType.equals("52")) {
			AppConfig.gameSessions.get("52").isSynced = true;
		} else if (gameType.equals("50")) {
			AppConfig.gameSessions.get("50").isSynced = true;
		}

	}

	/**
	 * Runs on the background thread of PromoImageDownloadTask. It returns null when no stream is
	 * opened, when the stream cannot be decoded, or when an IOException occurs. onImageReady saves
	 * nothing for a null result but still counts it.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bm = null;
		InputStream inputStream = null;
		try {
			inputStream = ImageDownloader.OpenHttpConnection(url);
			if (inputStream != null) {
				bm = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (IOException e1) {
			Log.d("NetworkingActivity", e1.getLocalizedMessage());
		}

		return bm;
	}

	private void saveUserPrefs(String govtLogoStr) {
		SharedPreferences settings = getBaseContext().getSharedPreferences(
				"T3_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("user_id", loginEdit.getText().toString());
		editor.putString("user_mobile", mobileEdit.getText().toString());
		editor.putString("connecting_line", "1");
		editor.putString("govtLogo", govtLogoStr);

		if (line2Button.isChecked()) {
			editor.putString("connecting_line", "2");
		}

		editor.apply();
	}

	/**
	 * Maps a game key to its loader. Keys match without regard to case. A key not listed here
	 * starts nothing, so the caller must then set the matching completion flag itself, or
	 * navigation waits for it.
	 */
	private void fetchGameData(String gameCode) {

		if (gameCode.equalsIgnoreCase("NUMGAME")) {

			NumberGameLoadTask gameLoadTask = new NumberGameLoadTask();
			gameLoadTask.execute();

		} else if (gameCode.equalsIgnoreCase("SERGAME")) {

			SeriesGameLoadTask gameLoadTask = new SeriesGameLoadTask();
			gameLoadTask.execute();

		} else if (gameCode.equalsIgnoreCase("MHGAME")) {

			fetchMaharashtraData();

		} else if (gameCode.equalsIgnoreCase("PERM_GAME")) {

			sendGameLogin("52", AppConfig.gameSessions.get("52").label,
					AppConfig.gameSessions.get("52").folder);// 52-perm game

		} else if (gameCode.equalsIgnoreCase("6BY50")) {

			sendGameLogin("50", AppConfig.gameSessions.get("50").label,
					AppConfig.gameSessions.get("50").folder);// 50-6by50 game

		}else if (gameCode.equalsIgnoreCase("58")) {

			sendGameLogin("58", AppConfig.gameSessions.get("58").label,
					AppConfig.gameSessions.get("58").folder);// 58-f1 game

		} else if (gameCode.equalsIgnoreCase("GOA")) {

			fetchGoaData();

		}

	}

	/**
	 * Posts the version and username to vblogin.php under session 53's folder off the UI thread.
	 * Back on the UI thread it stores the reply in that session's data file, sets the sync state
	 * and marks numGameDone.
	 */
	private class NumberGameLoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			// Publishing with no values only triggers onProgressUpdate, which updates the status
			// text on the UI thread.
			publishProgress();
			return fetchServerResponse();
		}

		@Override
		protected void onPostExecute(String response) {
			onNumberGameLoaded(response);
		}

		@Override
		protected void onProgressUpdate(Void... unused) {
			showLoadingMessage(unused);
		}

		protected String fetchServerResponse() {
			// If the post throws, this empty string is returned and onNumberGameLoaded treats it
			// like any other reply.
			String serverResponse = new String();
			try {
				FormPoster poster = new FormPoster();
				ArrayList<BasicNameValuePair> dataToSend = new ArrayList<BasicNameValuePair>(
						2);
				dataToSend.add(new BasicNameValuePair("pos_version",
						AppConfig.appVersionName));
				dataToSend.add(new BasicNameValuePair("username", loginEdit
						.getText().toString()));
				serverResponse = poster.post(
						"http://" + AppConfig.serverHost
								+ AppConfig.gameSessions.get("53").folder
								+ "vblogin.php", dataToSend);

			} catch (Exception ex) {
				ex.printStackTrace();
			} // Network and IO problems.
			return serverResponse;
		}

		protected void onNumberGameLoaded(String response) {
			try {
				// On a rejected reply the existing data file is left as it is and the session is
				// marked unsynced.
				if (!ServerResponseChecker.isValidResponse(response)) {
					errorList.add(response
							+ ServerResponseChecker.errorMessage);
					AppConfig.gameSessions.get("53").isSynced = false;
				} else {
					// Save game data into the file
					FileOutputStream fos = openFileOutput(
							AppConfig.gameSessions.get("53").dataFile,
							Context.MODE_PRIVATE);
					// The reply is trimmed before it is saved, unlike the series and sendGameLogin
					// paths, which save it as received.
					fos.write(response.trim().getBytes());
					fos.close();
					parseGameData(response, "53");
				}
				// Set after both branches, so a failed game does not block navigation. If writing
				// the file throws, the catch skips these two lines, numGameDone stays false and
				// navigateIfReady keeps waiting.
				numGameDone = true;
				navigateIfReady();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		protected void showLoadingMessage(Void... unused) {
			messageText.setText("Please wait, loading data from server ...04");
		}
	}

	/**
	 * Same flow as NumberGameLoadTask, but it posts to AppConfig.seriesFolder, stores session 57's
	 * file, and shows a progress dialog for the duration of the load.
	 */
	private class SeriesGameLoadTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() { //
			progress = CommonFunctions.showProgressDialog(Login.this,
					R.layout.custom_dialog);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			publishProgress();
			return fetchServerResponse();
		}

		@Override
		protected void onPostExecute(String response) {
			onSeriesGameLoaded(response);
		}

		@Override
		protected void onProgressUpdate(Void... unused) {
			showLoadingMessage(unused);
		}

		protected String fetchServerResponse() {
			String serverResponse = new String();
			try {
				FormPoster poster = new FormPoster();
				ArrayList<BasicNameValuePair> dataToSend = new ArrayList<BasicNameValuePair>(
						2);
				dataToSend.add(new BasicNameValuePair("pos_version",
						AppConfig.appVersionName));
				dataToSend.add(new BasicNameValuePair("username", loginEdit
						.getText().toString()));
				serverResponse = poster.post(
						"http://" + AppConfig.serverHost
								+ AppConfig.seriesFolder + "vblogin.php",
						dataToSend);

			} catch (Exception ex) {
				ex.printStackTrace();
			} // Network and IO problems.
			return serverResponse;
		}

		protected void onSeriesGameLoaded(String response) {

			try {
				// The dialog is dismissed first, so it closes even if saving or parsing later
				// throws.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (!ServerResponseChecker.isValidResponse(response)) {
					errorList.add(response
							+ ServerResponseChecker.errorMessage);
					AppConfig.gameSessions.get("57").isSynced = false;
				} else {
					// Save game data into the file
					FileOutputStream fos = openFileOutput(
							AppConfig.gameSessions.get("57").dataFile,
							Context.MODE_PRIVATE);
					fos.write(response.getBytes());
					fos.close();

					loadSeriesData(response);
				}
				seriesGameDone = true;
				navigateIfReady();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		protected void showLoadingMessage(Void... unused) {
			messageText.setText("Please wait, loading data from server ...05");
		}
	}

	/**
	 * Rebuilds the static series tables from the XML reply. The series value is cut between its
	 * first and last colon and split on colons, so ":A:B:C:" becomes "A:B:C" and then [A, B, C].
	 * The serieslist value is handled the same way. The value needs at least two colons: with only
	 * one, as in "A:B", the start 2 passes the end 1 and substring throws. The draws are keyed by
	 * each lottery's code and then sorted into the time table.
	 */
	private void loadSeriesData(String data) {
		// Both collections are replaced below in any case; clearing them only empties the old maps
		// first.
		if (AppConfig.seriesDraws.size() > 0) {
			AppConfig.seriesDraws.clear();
			AppConfig.seriesTimeTable.clear();
		}
		Document doc = XmlUtils.parseDocument(data);
		NodeList lotteryNodeList = doc.getElementsByTagName("lottery");
		NodeList rootNodeList = doc.getElementsByTagName("Root");
		String seriesSetting = CommonFunctions.getChildTagValue(rootNodeList,
				"series");

		String charList = seriesSetting.substring(
				seriesSetting.indexOf(":") + 1,
				seriesSetting.lastIndexOf(":"));
		// Populate series list AppConfig.seriesLabels
		String[] seriesArray = charList.split(":");
		AppConfig.seriesLabels = seriesArray;

		String seriesRange = CommonFunctions.getChildTagValue(rootNodeList,
				"serieslist");
		seriesRange = seriesRange.substring(seriesRange.indexOf(":") + 1,
				seriesRange.lastIndexOf(":"));
		String[] seriesRangeArray = seriesRange.split(":");
		AppConfig.seriesRanges = seriesRangeArray;

		AppConfig.seriesDraws = CommonFunctions.parseXmlToMap(lotteryNodeList,
				"code");
		AppConfig.seriesTimeTable = CommonFunctions.sortDrawTimes(AppConfig.seriesDraws);
		// Marking session 57 synced here means the cached-file path in fetchIndexData also sets it
		// when it calls this method.
		AppConfig.gameSessions.get("57").isSynced = true;

	}

	/**
	 * Called from onStart, so the labels are re-read from resources after LocaleHelper may have
	 * switched the locale to English.
	 */
	private void setLabels() {
		loginButton.setText(R.string.btn_login);
		systemButton.setText(R.string.btn_loginSystem);
		printerSettingButton.setText(R.string.btn_loginPrinterSetting);
		line1Button.setText(R.string.btn_loginConnectivity1);
		line2Button.setText(R.string.btn_loginConnectivity2);
		loginEdit.setHint(R.string.et_loginhint);
		passwordEdit.setHint(R.string.et_passhint);
		mobileEdit.setHint(R.string.et_mobilenumber);
	}

	/**
	 * Sends the system request to turn Bluetooth on, with request code 1. onActivityResult acts
	 * only on code 101, so this result is ignored and the user must tap login again.
	 */
	private void enableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (mBluetoothAdapter.isEnabled()) {
		} else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Fills the form and the static printer settings from T3_USER. Each key is applied only if
	 * present, so a first run keeps the layout defaults. The logo list falls back to six names
	 * until a login has saved the server's list.
	 */
	private void restorePrefs() {
		SharedPreferences settings = getBaseContext().getSharedPreferences(
				"T3_USER", Context.MODE_PRIVATE);
		if (settings.contains("user_id")) {
			loginEdit.setText(settings.getString("user_id", ""));
			mobileEdit.setText(settings.getString("user_mobile", ""));
		}
		if (settings.contains("address")) {
			PrintSetting.IpAddress = settings.getString("address", "");
		}
		if (settings.contains("printerType")) {
			AppConfig.defaultPrinterModel = settings.getString("printerType",
					"");
		}
		if (settings.contains("connecting_line")) {
			if (settings.getString("connecting_line", "1").equals("1")) {
				line1Button.setChecked(true);
			} else {
				line2Button.setChecked(true);
			}
		}
		// Must run before showGovtLogos, which splits this value; onCreate calls them in that
		// order.
		govtLogoList = settings.getString("govtLogo","sikkim,mizoram,nagaland,arunachal,goa,maharashtra");
	}

	private void fillDefaultPassword() {
		passwordEdit.setText(defaultPassword);
	}

	/**
	 * Must run after setContentView; every other method here assumes these fields are non-null.
	 */
	private void bindViews() {
		loginButton = (Button) findViewById(R.id.loginBtn);
		printerSettingButton = (Button) findViewById(R.id.btn_printerSetting);
		loginEdit = (EditText) findViewById(R.id.loginTxt);
		passwordEdit = (EditText) findViewById(R.id.passwordTxt);
		mobileEdit = (EditText) findViewById(R.id.etv_mobileno);
		messageText = (TextView) findViewById(R.id.tv_loginmsg);
		versionText = (TextView) findViewById(R.id.tv_appversioncode);
		systemButton = (Button) findViewById(R.id.btn_ping);
		connectionGroup = (RadioGroup) findViewById(R.id.rdoGrp_connect);
		line1Button = (RadioButton) findViewById(R.id.rdo_line1);
		line2Button = (RadioButton) findViewById(R.id.rdo_line2);
	}

	/**
	 * The given label goes into both the title and the message. Settings opens the system location
	 * source settings and does not retry the login; the user taps login again afterwards.
	 */
	public void showGpsDialog(final String data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Setting Dialog Title
		builder.setTitle(data + " SETTINGS");

		// Setting Dialog Message
		builder.setMessage(data + " is not enabled! Want to go to settings menu?");

		// On pressing Settings button
		builder.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		builder.show();
	}

	/**
	 * Loads the data for game 52, 50 or 58 with a Volley POST to vblogin.php under the given
	 * folder. A valid reply is written to the session's data file and parsed. Both the success and
	 * error listeners end in gameLoginDone, so a network failure still releases navigation for
	 * this game.
	 */
	public void sendGameLogin(final String gameCode,
			final String gameName, final String subFolder) {
		String url = "http://" + AppConfig.serverHost + subFolder
				+ "vblogin.php";

		final ProgressDialog loadingDialog = CommonFunctions
				.showProgressDialog(this, R.layout.custom_dialog);

		StringRequest getRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// update UI
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (!ServerResponseChecker.isValidResponse(response)) {
								errorList
										.add(response
												+ ServerResponseChecker.errorMessage);

								// Checks for a missing session before clearing its sync flag. The
								// success branch looks the session up without that check.
								if (AppConfig.gameSessions.get(gameCode) != null) {
									AppConfig.gameSessions.get(gameCode).isSynced = false;
								}
							} else {

								FileOutputStream fos = openFileOutput(
										AppConfig.gameSessions
												.get(gameCode).dataFile,
										Context.MODE_PRIVATE);
								fos.write(response.getBytes());
								fos.close();

								// Games 52 and 50 mark sync through parseLotteryFlags, which
								// ignores content; 58 goes through parseGameData, which requires
								// parseable XML.
								if (gameCode == "52") {
									parseLotteryFlags(response, gameCode);
								} else if (gameCode == "50") {
									parseLotteryFlags(response, gameCode);
								}else if (gameCode == "58") {
									parseGameData(response, "58"); // 58-f1 game
								}

							}

							// Reached after both branches. An exception in this listener skips it,
							// which leaves the game's flag false.
							gameLoginDone(gameCode);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						gameLoginDone(gameCode);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pos_version", AppConfig.appVersionName);
				params.put("username", loginEdit.getText().toString());
				params.putAll(commonParams());
				return params;
			}
		};
		// Each call creates its own request queue rather than sharing one.
		RequestQueue queue = Volley.newRequestQueue(this);
		// A 10-second timeout with zero retries. A timeout reaches the error listener, which still
		// marks the game done.
		getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		// add request to the RequestQueue.
		queue.add(getRequest);

	}

	/**
	 * ORs in only the flag that matches the code, for example "50" sets sixBy50GameDone and leaves
	 * the others as they are. Flags are never cleared here, so a later call cannot undo an earlier
	 * completion.
	 */
	private void gameLoginDone(String gameCode) {
		permGameDone |= gameCode == "52";
		sixBy50GameDone |= gameCode == "50";
		game58Done |= gameCode == "58";
		navigateIfReady();
	}

	/**
	 * Serves as the common gate that every loader calls when it finishes. It does nothing until
	 * all seven flags are true and, when promos are on, every promo image has been counted. The
	 * first pass with promos on opens the promo page. Later passes open the first game the user
	 * has that is synced, in the order 53, 57, 16, 17, 52, 50, 58.
	 */
	protected void navigateIfReady() {
		if ((!promoEnabled || promoImages.length == promoDownloadCount)
				&& numGameDone && seriesGameDone && serverLoginDone
				&& goaGameDone && permGameDone && sixBy50GameDone && game58Done) {

			// promoEnabled is cleared before the web view starts. When it returns with result 5
			// for request 101, onActivityResult calls this method again and the else branch opens
			// a game.
			if (promoEnabled) {
				promoEnabled = false;
				Intent promoIntent = new Intent(this, ActivityWebview.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "Promo");
				bundle.putString("url", "");

				String imageFn = "";
				String htmlData = "<html><head></head><body>";
				for (int i = 0; i < promoImages.length; i++) {
					File dir = getFilesDir();
					imageFn = promoImages[i];
					File imageFile = new File(dir, imageFn);
					if (imageFile.getName().contains("promo")) {
						imageFn = "file://" + imageFile.getAbsolutePath();
						if (imageFn != null && imageFile != null) {
							htmlData += "<img src=\"" + imageFn + "\">";
						}
					}
				}
				htmlData += "</body></html>";
				bundle.putString("htmlData", htmlData);

				promoIntent.putExtras(bundle);
				startActivityForResult(promoIntent, 101);

			} else {

				// ticketType takes the chosen session's label, and later screens read it from
				// AppConfig.
				if (AppConfig.userSettings.containsKey("53")
						&& AppConfig.gameSessions.get("53").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("53").label;
					launchActivity(F1MainFragmentActivity.class);
				} else if (AppConfig.userSettings.containsKey("57")
						&& AppConfig.gameSessions.get("57").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("57").label;
					launchActivity(ActivitySeriesGame.class);
				} else if (AppConfig.userSettings.containsKey("16")
						&& AppConfig.gameSessions.get("16").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("16").label;
					launchActivity(ActivityMaharashtraLottery.class);
				} else if (AppConfig.userSettings.containsKey("17")
						&& AppConfig.gameSessions.get("17").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("17").label;
					launchActivity(ActivityGoalottery.class);
				} else if (AppConfig.userSettings.containsKey("52")
						&& AppConfig.gameSessions.get("52").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("52").label;
					launchActivity(PermGameActivity.class);
				} else if (AppConfig.userSettings.containsKey("50")
						&& AppConfig.gameSessions.get("50").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("50").label;
					launchActivity(PermGameActivity.class);
				} else if (AppConfig.userSettings.containsKey("58")
						&& AppConfig.gameSessions.get("58").isSynced) {
					AppConfig.ticketType = AppConfig.gameSessions
							.get("58").label;
					// Game 58 is started directly, without the LocationService start that
					// launchActivity performs.
					Intent intent = new Intent(getBaseContext(), F1MainFragmentActivity.class);
					startActivity(intent);
				} else {
					// When no assigned game is synced, ticketType is cleared and NoRightsActivity
					// is shown.
					AppConfig.ticketType = "";
					launchActivity(NoRightsActivity.class);
				}
				// Set after whichever game screen or NoRightsActivity was started.
				AppConfig.reportUnloadedGames = true;
			}

		}

	}

	/**
	 * Runs on every resume and relies on displayMetrics, which onCreate fills. On a device where
	 * isPrinterConnected is true it only turns debugMode on. Otherwise printerModel is picked by
	 * the exact screen size: 1024x600 and 1280x752 each map to their own model string, and every
	 * other size gets the third.
	 */
	protected void detectScreenType() {
		if (AppConfig.isPrinterConnected) {
			AppConfig.debugMode = true;
		} else if (displayMetrics.widthPixels == 1024
				&& displayMetrics.heightPixels == 600) {
			AppConfig.printerModel = "SAMSUNG";
		} else if (displayMetrics.widthPixels == 1280
				&& displayMetrics.heightPixels == 752) {
			AppConfig.printerModel = "IBALL";
		} else {
			AppConfig.printerModel = "DELL";
		}
	}

	/**
	 * The system button gets its listener separately in onCreate.
	 */
	protected void bindListeners() {
		loginEdit.setOnFocusChangeListener(this);
		loginButton.setOnClickListener(this);
		printerSettingButton.setOnClickListener(this);
	}

	/**
	 * Returns false at the first assigned game whose dated data file is missing from
	 * filesDirectory, and also when any lookup throws, for example when a session is absent. An
	 * empty userSettings returns true. Game 16 is skipped because fetchMaharashtraData loads it on
	 * each login and never writes a file.
	 */
	protected boolean allGameFilesExist() {
		boolean allFilesExist = true;
		try {

			for (Map.Entry<String, String> entry : AppConfig.userSettings
					.entrySet()) {
				String key = entry.getKey();
				if (key.equals("16")) {
					continue;
				}
				File gameFile = new File(filesDirectory,
						AppConfig.gameSessions.get(key).dataFile);
				if (!gameFile.exists()) {
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			allFilesExist = false;
		}
		return allFilesExist;
	}

	/**
	 * Login step 1: posts loginstep=1 with the login name to index_json.php. A valid reply
	 * carrying salt and state stores both and starts step 2, fetchIndexData. Request failures only
	 * show a toast chosen by the error type.
	 */
	public void requestLogin() {
		String url = "http://" + AppConfig.serverHost
				+ AppConfig.mainFolder + "index_json.php";

		final ProgressDialog loadingDialog = CommonFunctions
				.showProgressDialog(this, R.layout.custom_dialog);

		StringRequest getRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// update UI
						CommonFunctions.dismissDialog(loadingDialog);
						try {
							// Clears the shared checker message so the text shown below cannot
							// carry over from an earlier check.
							ServerResponseChecker.errorMessage = "";
							if (!(ServerResponseChecker.isValidResponse(response))) {
								String errorMsg = "";
								if (response == null
										|| response.trim().equals("")) {
									errorMsg = "Invalid Server responce.";
								} else {
									// Skips "error" plus one separator character. "error:Bad user"
									// has "error" at 0, so the text starts at 6 and gives "Bad
									// user". If "error" is absent, indexOf is -1 and the text
									// starts at 5, so "abcdefgh" gives "fgh".
									errorMsg = response.substring(response
											.indexOf("error") + 6,
											response.length());
								}
								// Passes the text after the last :NEW-VERSION: marker to the
								// download screen, so "x:NEW-VERSION:Please update" gives "Please
								// update". The error text is still shown on this screen.
								if (errorMsg.contains(":NEW-VERSION:")) {
									String downloadMsg = errorMsg
											.substring(
													errorMsg.lastIndexOf(":NEW-VERSION:")
															+ ":NEW-VERSION:"
																	.length(),
													errorMsg.length());
									Intent intent = new Intent(Login.this,
											ActivityDownloadNewVersion.class);
									intent.putExtra("DOWNLOAD_MSG", downloadMsg);
									startActivity(intent);
								}
								messageText.setText(errorMsg + ServerResponseChecker.errorMessage);
							} else {
								// parseAndValidateParams must return a map holding both names; a
								// null map shows the raw reply and the login stops.
								String flagsToValidate[] = { "salt", "state" };
								HashMap<String, String> responseMap = ServerResponseChecker
										.parseAndValidateParams(response,
												flagsToValidate);
								if (responseMap == null) {
									messageText.setText(response);
									CommonFunctions.dismissDialog(loadingDialog);
								} else {
									AppConfig.loginSalt = responseMap.get("salt");
									// Upper-casing with Locale.US gives the same result whatever
									// the device locale is.
									AppConfig.allowedStates = responseMap.get(
											"state").toUpperCase(Locale.US);
									
									fetchIndexData();
									
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Toasts use the application context captured in onCreate. ServerError and
						// TimeoutError share the network timeout message.
						if (applicationContext != null) {
							if (error instanceof ServerError
									|| error instanceof TimeoutError) {
								Toast.makeText(applicationContext,
										applicationContext
												.getString(R.string.error_networkTimeout),
										Toast.LENGTH_LONG).show();
							} else if (error instanceof NoConnectionError) {
								Toast.makeText(applicationContext,
										applicationContext
												.getString(R.string.error_connectionError),
										Toast.LENGTH_LONG).show();
							} else if (error instanceof AuthFailureError) {
								Toast.makeText(
										applicationContext,
										applicationContext
												.getString(R.string.error_AuthFailureError),
										Toast.LENGTH_LONG).show();
							} else if (error instanceof ServerError) {
								Toast.makeText(applicationContext,
										applicationContext
												.getString(R.string.error_ServerError),
										Toast.LENGTH_LONG).show();
							} else if (error instanceof NetworkError) {
								Toast.makeText(applicationContext,
										applicationContext
												.getString(R.string.error_NetworkError),
										Toast.LENGTH_LONG).show();
							} else if (error instanceof ParseError) {
								Toast.makeText(applicationContext,
										applicationContext
												.getString(R.string.error_ParseError),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("loginstep", "1");
				params.put("login_name", loginEdit.getText().toString());
				params.put("connection_type", AppConfig.serverMode);
				params.put("pos_version", AppConfig.appVersionName);
				params.putAll(commonParams());
				return params;
			}
		};
		RequestQueue queue = Volley.newRequestQueue(this);

		// A 30-second timeout with no retries, longer than the 10 seconds used for the other
		// requests.
		getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

		// add request to the RequestQueue.
		queue.add(getRequest);

	}
	
	/**
	 * Login step 2: posts the salted password hash, device details and mobile number to
	 * index_json.php. A valid reply fills AppSettings and AppConfig, checks the device clock,
	 * rebuilds the game sessions, and then either downloads the game data or reloads it from the
	 * dated files. Each game's completion flag is then set for navigateIfReady.
	 */
	public void fetchIndexData() {
		String url = "http://" + AppConfig.serverHost
				+ AppConfig.mainFolder + "index_json.php";
		final ProgressDialog loadingDialog = CommonFunctions
				.showProgressDialog(this, R.layout.custom_dialog);

		StringRequest getRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// update UI
						CommonFunctions.dismissDialog(loadingDialog);
						String errorMsg = "";
						if (!ServerResponseChecker.isValidResponse(response)) {
							// The reply is shown whole when it is empty or when its first nine
							// characters, lower-cased, lack "error". Otherwise only the text after
							// the first "error" is shown, so "Error:Locked" gives ":Locked".
							// Math.min keeps short replies such as "err" in bounds.
							if (response.equals("")
									|| !response
											.substring(0,
													Math.min(9,
															response.length()))
											.toLowerCase(Locale.ENGLISH)
											.contains("error")) {
								errorMsg = response;
							} else {
								errorMsg = response
										.substring(
												response.toLowerCase(
														Locale.ENGLISH)
														.indexOf("error")
														+ "error"
																.length(),
												response.length());
							}

							// A blank extracted message is replaced by a fixed message.
							if (errorMsg == null
									|| errorMsg.trim().equals("")) {
								errorMsg = "Invalid Server responce.";
							}

							messageText.setText(errorMsg + ServerResponseChecker.errorMessage);
							CommonFunctions.dismissDialog(loadingDialog);
						} else {
							// These names are passed for validation. The map is later also read
							// under keys outside this list, such as gamecode, hidemenu and
							// promoImage, and under lower-case forms such as retailercode, so the
							// map must carry those keys.
							String valuesToExtract[] = { "message",
									"RetailerCode", "RetailerName",
									"AgentCode", "AgentName", "DateTime",
									"CurBalance", "CrLimit",
									"ResponceStatus", "download",
									"numrange", "lpmrp", "lpgame" };
							ServerResponseChecker.errorMessage = "";
							HashMap<String, String> responseMap = ServerResponseChecker
									.parseAndValidateParams(response,
											valuesToExtract);

							if (responseMap == null) {
								messageText.setText(ServerResponseChecker.errorMessage);
								CommonFunctions.dismissDialog(loadingDialog);
							} else {
								// A map with fewer than ten entries is rejected and the login
								// stops here.
								if (responseMap.size() < 10) {
									messageText.setText("Error- Parameters length is not valid.");
									CommonFunctions.dismissDialog(loadingDialog);
								} else {
									messageText.setText("");
									AppConfig.loginId = loginEdit
											.getText().toString();
									// The message value must be integer text for parseInt.
									AppConfig.messageFlag = Integer
											.parseInt(responseMap
													.get("message"));
									AppConfig.hideMenu = responseMap
											.get("hidemenu");
									AppSettings.setGameCodes(responseMap
											.get("gamecode"));
									AppSettings
											.setMobileNumber(mobileEdit
													.getText()
													.toString());
									AppSettings.setRetailerCode(responseMap
											.get("retailercode"));
									AppSettings.setRetailerName(responseMap
											.get("retailername"));
									AppSettings.setAgentCode(responseMap
											.get("agentcode"));
									AppSettings.setAgentName(responseMap
											.get("agentname"));
									AppSettings
											.setLoginTime(responseMap
													.get("datetime"));
									AppSettings
											.setBalance(responseMap
													.get("curbalance"));
									AppSettings
											.setCreditLimit(responseMap
													.get("crlimit"));
									AppSettings
											.setMinLuckyPlusAmount(responseMap
													.get("minlpplusamt"));
									if (responseMap
											.containsKey("logTrace")) {
										AppConfig.logTrace = responseMap
												.get("logTrace");
									}
									
									AppSettings
									.setNumberRange(responseMap
											.get("numrange"));
									AppConfig.seriesHint = new
											String(responseMap.get("seriesHint"));
									
									// Splits the comma-separated lpmrp value, so "10,20,50" gives
									// three entries.
									AppConfig.numberSeriesValues = responseMap.get("lpmrp").split(",");
									
									AppConfig.serverTime = new
											String(responseMap.get("datetime"));
									// Both flags are only ever set to true on this path;
									// promoEnabled is cleared later by navigateIfReady after the
									// promo page is shown.
									if(responseMap.containsKey("promoflag") && responseMap.get("promoflag").equals("1")){
										promoEnabled = true;
									}
									if(responseMap.containsKey("downloadLogoSign") && responseMap.get("downloadLogoSign").equals("1")){
										downloadLogoEnabled = true;
									}
									// When the language flag is off, the app is forced to English
									// through LocaleHelper.
									if(responseMap.containsKey("languageFlag") && responseMap.get("languageFlag").equals("1")){
										AppConfig.isLanguageEnabled = true;
									} else {
										AppConfig.isLanguageEnabled = false;
										AppConfig.isEnglish = true;
										LocaleHelper.setLocale(getApplicationContext(), "en");
									}
									// Splits on '#', so "promo_1.png#logo.png" gives two names.
									// This key must be present, or split is called on null.
									promoImages = responseMap.get("promoImage")
											.split("#");

									// If the device clock is not within two minutes of the server
									// time, a dialog shows the server time and the login ends
									// here, with no game data loaded and no flags set.
									if (!DateTimeHelper
											.isWithinTwoMinutes(AppConfig.serverTime)) {
										CommonFunctions
												.showMessageDialog(
														"Please set device time to - "
																+ DateTimeHelper
																		.toDisplayDateTime(
																				AppConfig.serverTime),
														Login.this,
														"Device time");
										CommonFunctions.dismissDialog(loadingDialog);
									} else {
										// Splits the comma-separated game codes, so "53,57,16"
										// gives three codes.
										String[] gameList = AppSettings
												.getGameCodes().split(",");

										// Both maps are cleared so that games from an earlier
										// login in the same process cannot remain and gate
										// navigation.
										if (AppConfig.userSettings.size() > 0) {
											AppConfig.userSettings.clear();
											AppConfig.gameSessions.clear();
										}

										// Only the seven codes below are registered. Each gets its
										// label, a SessionData holding the game folder, the main
										// folder and the dated file name. Unknown codes are
										// skipped, so they never appear in userSettings and never
										// hold up navigation. For example, code 53 with label L on
										// date D gets folder /androidpos/r4/fourdnumpos/ and file
										// live_T3_L_D.xml, given agentCode r4 from
										// applyRegion("T3").
										for (int i = 0; i < gameList.length; i++) {
											if (gameList[i].equals("16")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));

												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";

												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mhlotterypos/",
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mainpos/",
														configFileName);
												AppConfig.gameSessions
														.put(gameList[i],
																data);

											} else if (gameList[i]
													.equals("17")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));

												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";

												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/goalotterypos_new/",
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mainpos/",
														configFileName);
												AppConfig.gameSessions
														.put(gameList[i],
																data);

											} else if (gameList[i]
													.equals("53")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));
												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";
												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/fourdnumpos/",
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mainpos/",
														configFileName);
												AppConfig.gameSessions
														.put(gameList[i],
																data);

											} else if (gameList[i]
													.equals("57")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));
												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";
												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/fourdseriespos/",
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mainpos/",
														configFileName);
												AppConfig.gameSessions
														.put(gameList[i],
																data);

											} else if (gameList[i]
													.equals("52")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));
												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";
												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/5by45/",
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mainpos/",
														configFileName);
												AppConfig.gameSessions
														.put(gameList[i],
																data);

											} else if (gameList[i]
													.equals("50")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));
												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";
												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/6by50pos/",
														"/androidpos/"
																+ AppConfig.agentCode
																+ "/mainpos/",
														configFileName);
												AppConfig.gameSessions
														.put(gameList[i],
																data);

											} else if (gameList[i]
													.equals("58")) {
												AppConfig.userSettings
														.put(gameList[i],
																AppConfig.ticketTypeLabels
																		.get(gameList[i]));
												String configFileName = "live_T3_"
														+ AppConfig.userSettings
																.get(gameList[i])
														+ "_"
														+ fileDate
														+ ".xml";
												SessionData data = new SessionData(
														gameList[i],
														AppConfig.ticketTypeLabels
																.get(gameList[i]),
														"/androidpos/" + AppConfig.agentCode + "/fourdnumpos6/",
														"/androidpos/" + AppConfig.agentCode + "/mainpos/",
														configFileName);
												AppConfig.gameSessions.put(gameList[i], data);

											}

										}

										// Saving here lets the next launch draw the server's logo
										// list before any login.
										String govtNameList = responseMap
												.get("govtNameList");
										saveUserPrefs(govtNameList);

										// Remove stale images that are not in the promo list
										try {
											File filePath = getFilesDir();
											if (filePath.exists()) {
												File[] files = filePath
														.listFiles();

												for (int i = 0; i < files.length; i++) {

													Log.d("Files",
															files[i].getAbsolutePath());
													String fileName = files[i]
															.getName();
													boolean isStale = true;
													for (int j = 0; j < promoImages.length; j++) {
														if (fileName
																.equals(promoImages[j])) {
															isStale = false;
															break;
														}
													}
													if (isStale) {
														if (fileName
																.contains(".bmp")
																|| fileName
																		.contains(".png")
																|| fileName
																		.contains(".jpg")
																|| fileName
																		.contains(".jpeg")) {
															files[i].delete();
														}
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Game 16 is fetched on every login, and
										// fetchMaharashtraData's callbacks set serverLoginDone.
										// Without the game, the flag is set at once.
										if (AppConfig.userSettings
												.containsKey("16")) {
											fetchGameData("MHGAME");
										} else {
											serverLoginDone = true;
											navigateIfReady();
										}

										// Game 17 is fetched whether or not the download branch
										// below runs.
										if (AppConfig.userSettings
												.containsKey("17")) {

											fetchGameData("GOA");

										} else {
											goaGameDone = true;
											navigateIfReady();
										}

										// Computed before the download decision, so a missing
										// dated file, for example on a new day, forces a download.
										boolean gameFileExists = allGameFilesExist();

										AppConfig.loginPassword = passwordEdit
												.getText()
												.toString();

										// Downloads when the server sets download to 1 or any file
										// is missing. A game the user lacks has its flag set at
										// once, so navigateIfReady waits only for real loads.
										if (responseMap.get("download")
												.equals("1")
												|| !gameFileExists) {

											// Runs before downloadImages, so every promo image is
											// found missing and fetched again.
											FileUtils.clearDirectory(filesDirectory);

											filesDirectory.mkdir();

											// With promos on, only the promo list is fetched. With
											// promos off, the list is fetched only if
											// downloadLogoEnabled is set, and promo_ names are
											// skipped.
											downloadImages(promoEnabled);
											if (!promoEnabled) {
												downloadImages(downloadLogoEnabled);
											}

											if (AppConfig.userSettings
													.containsKey("53"))
												fetchGameData("NUMGAME");
											else {
												numGameDone = true;
												navigateIfReady();
											}

											if (AppConfig.userSettings
													.containsKey("57"))
												fetchGameData("SERGAME");
											else {
												seriesGameDone = true;
												navigateIfReady();
											}

											if (AppConfig.userSettings
													.containsKey("52"))
												fetchGameData("PERM_GAME");
											else {
												permGameDone = true;
												navigateIfReady();
											}

											if (AppConfig.userSettings
													.containsKey("50"))
												fetchGameData("6BY50");
											else {
												sixBy50GameDone = true;
												navigateIfReady();
											}
											
											if (AppConfig.userSettings
													.containsKey("58"))
												fetchGameData("58");
											else {
												game58Done = true;
												navigateIfReady();
											}

											if (AppConfig.userSettings
													.containsKey("17")) {
												fetchGameData("17");
											} else {
												goaGameDone = true;
												navigateIfReady();
											}

										} else {

											downloadImages(promoEnabled);
											if (!promoEnabled) {
												downloadImages(downloadLogoEnabled);
											}

											// Number game
											FileInputStream numGameFile = null;
											// series game
											FileInputStream seriesGameFile = null;
											// Permutation game
											FileInputStream permGameFile = null;

											// 6by50 game
											FileInputStream sixBy50GameFile = null;

											FileInputStream f1GameFile = null;

											try {

												// Number game
												if (AppConfig.userSettings
														.containsKey("53")) {
													numGameFile = openFileInput(AppConfig.gameSessions
															.get("53").dataFile);
													// The buffer is sized by available(), and each read
													// replaces the string with the whole buffer. An
													// empty file gives a zero-length buffer, read
													// returns 0, and the response stays null when it is
													// parsed.
													byte[] numGamebuffer = new byte[numGameFile
															.available()];
													String numGameResponse = null;
													int j;
													while ((j = numGameFile
															.read(numGamebuffer)) > 0) {
														numGameResponse = new String(
																numGamebuffer);
													}
													parseGameData(
															numGameResponse,
															"53");
												}

												// F1 game
												if (AppConfig.userSettings
														.containsKey("58")) {
													f1GameFile = openFileInput(AppConfig.gameSessions
															.get("58").dataFile);
													byte[] f1Gamebuffer = new byte[f1GameFile
															.available()];
													String f1GameResponse = null;
													int f;
													while ((f = f1GameFile
															.read(f1Gamebuffer)) > 0) {
														f1GameResponse = new String(
																f1Gamebuffer);
													}
													parseGameData(
															f1GameResponse,
															"58");
												}

												// Series game
												if (AppConfig.userSettings
														.containsKey("57")) {
													seriesGameFile = openFileInput(AppConfig.gameSessions
															.get("57").dataFile);
													byte[] seriesGamebuffer = new byte[seriesGameFile
															.available()];

													String seriesGameResponse = null;
													int k;
													while ((k = seriesGameFile
															.read(seriesGamebuffer)) > 0) {
														seriesGameResponse = new String(
																seriesGamebuffer);
													}
													// loadSeriesData refills the series tables from the
													// cached text, just as it does after a download.
													loadSeriesData(seriesGameResponse);
												}

												// Permutation game

												if (AppConfig.userSettings
														.containsKey("52")) {
													permGameFile = openFileInput(AppConfig.gameSessions
															.get("52").dataFile);
													byte[] permGameBuffer = new byte[permGameFile
															.available()];
													String permGameResponse = null;
													int l;
													while ((l = permGameFile
															.read(permGameBuffer)) > 0) {
														permGameResponse = new String(
																permGameBuffer);
													}
													parseLotteryFlags(
															permGameResponse,
															"52");

												}

												// 6by50 game

												if (AppConfig.userSettings
														.containsKey("50")) {
													sixBy50GameFile = openFileInput(AppConfig.gameSessions
															.get("50").dataFile);
													byte[] sixBy50GameBuffer = new byte[sixBy50GameFile
															.available()];
													String sixBy50GameResponse = null;
													int m;
													while ((m = sixBy50GameFile
															.read(sixBy50GameBuffer)) > 0) {
														sixBy50GameResponse = new String(
																sixBy50GameBuffer);
													}
													parseLotteryFlags(
															sixBy50GameResponse,
															"50");
												}

												// Reached only if every read succeeded. A
												// FileNotFoundException or IOException skips these
												// lines, so the flags stay false and navigation
												// waits.
												numGameDone = true;
												seriesGameDone = true;
												permGameDone = true;
												sixBy50GameDone = true;
												game58Done = true;
												navigateIfReady();

											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} finally {
												// Closes every stream that was opened, whether or
												// not the reads completed.
												try {
													if (AppConfig.userSettings
															.containsKey("53")
															&& numGameFile != null) {
														numGameFile.close();
													}

													if (AppConfig.userSettings
															.containsKey("58")
															&& f1GameFile != null) {
														f1GameFile.close();
													}

													if (AppConfig.userSettings
															.containsKey("57")
															&& seriesGameFile != null) {
														seriesGameFile
																.close();
													}

													if (AppConfig.userSettings
															.containsKey("52")
															&& permGameFile != null) {
														permGameFile
																.close();
													}

													if (AppConfig.userSettings
															.containsKey("50")
															&& sixBy50GameFile != null) {
														sixBy50GameFile
																.close();
													}

												} catch (IOException e) {
													// Cannot close file!
													e.printStackTrace();

												}
											}
										}

									}// end device time validation
								}// end size check
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Sets an explicit form-encoded content type with the English language header.
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				headers.put("Content-Language", "en-US");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("loginstep", "2");
				params.put("salt", AppConfig.loginSalt);
				params.put("connection_type", AppConfig.serverMode);
				params.put("pos_version", AppConfig.appVersionName);

				params.put("login_name", loginEdit.getText().toString());
				// sid is the md5 of the entered password with the trimmed step-1 salt appended
				// after it as plain text, not hashed together with it.
				params.put("sid",
						CommonFunctions.md5(passwordEdit.getText().toString())
								+ AppConfig.loginSalt.trim());
				// The screen size and build fields let the server identify the device; the same
				// displayMetrics object also drives detectScreenType.
				params.put("devicewidth",
						String.valueOf(displayMetrics.widthPixels));
				params.put("deviceheight",
						String.valueOf(displayMetrics.heightPixels));
				params.put("device_id", android.os.Build.DEVICE);
				params.put("serial_number", android.os.Build.SERIAL);
				params.put("device_hardware", android.os.Build.HARDWARE);
				params.put("device_brand", android.os.Build.BRAND);
				params.put("product", android.os.Build.PRODUCT);
				params.put("manufacture", android.os.Build.MANUFACTURER);
				params.put("simi_id", "abcdefgh");
				params.put("mobile_no", mobileEdit.getText().toString());
				params.put("version_sdk", "" + Build.VERSION.SDK_INT);
				params.put("version_release", Build.VERSION.RELEASE);
				if (!"live".equals("loc")) {
					// Sends GcmRegistrar.registrationId as it stands when the body is built;
					// onClick starts registration just before step 1.
					params.put("regId", GcmRegistrar.registrationId);
				}
				params.put("device_id2", Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID));
				params.put("device_software_version", "Y");
				params.putAll(commonParams());
				return params;

			}
		};

		RequestQueue queue = Volley.newRequestQueue(this);

		getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));

		// add request to the RequestQueue.
		queue.add(getRequest);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the promo web view's return, request 101 with result 5, resumes navigation.
		// promoEnabled is already false by then, so a game screen opens.
		if (requestCode == 101 && resultCode == 5) {

			navigateIfReady();

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.loginBtn:
				// Reset on every attempt so that the images are counted afresh for this login.
				promoDownloadCount = 0;
				if (progressDialog != null && progressDialog.isShowing()) {
					break;
				}
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

				// Turn GPS/NETWORK ON dialog.
				if (!AppConfig.isPrinterConnected
						&& (!locationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER)
						|| !locationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
					showGpsDialog("GPS/NETWORK");
					break;
				}
				NetworkUtil networkutil = new NetworkUtil(getBaseContext());

				// A missing printer address only shows a toast; the login continues.
				if (!AppConfig.isPrinterConnected
						&& (PrintSetting.IpAddress == null
						|| PrintSetting.IpAddress.equalsIgnoreCase(""))) {
					CommonFunctions.showToast(this, "Printer is not responding.", Toast.LENGTH_LONG, Gravity.BOTTOM);
				}

				// With no network, Wi-Fi is switched on and this tap ends; the user must tap login
				// again.
				if (!networkutil.isNetworkConnected()) {
					networkutil.enableWifi();
					messageText.setText("Enabling WIFI network, Please relogin.");
					break;
				}

				// The Bluetooth checks apply only when isPrinterConnected is false.
				if (!AppConfig.isPrinterConnected) {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
							.getDefaultAdapter();
					if (!mBluetoothAdapter.isEnabled()) {
						PrintSetting.connected = false;
					}

					if (!mBluetoothAdapter.isEnabled()
							&& (PrintSetting.connected)) {
						enableBluetooth();
						break;
					}
				}

				if (validateInput()) {
					messageText.setText("");

					int totalMemory = MemoryInfo.getTotalMemoryMb();

					// With auto print on, keepRangeGrids is set only on devices that report more
					// than 1000 MB of memory.
					if (AppConfig.isAutoPrint) {
						if (totalMemory > 1000) {
							AppConfig.keepRangeGrids = true;
						} else {
							AppConfig.keepRangeGrids = false;
						}
					}

					// Registration starts before step 1, so the regId read in fetchIndexData's
					// parameters is whatever value is set by then.
					GcmRegistrar gcmRegistration = new GcmRegistrar();
					gcmRegistration.register(Login.this);

					requestLogin();
				}

				break;

			case R.id.btn_printerSetting:
				messageText.setText("");
				Intent intent = new Intent(getBaseContext(), PrintSetting.class);
				startActivity(intent);

				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().trackScreen("login screen");

		applicationContext = getApplicationContext();

		Bundle extra = getIntent().getExtras();

		// A message extra, for example from a notification, is shown in NotificationDialogAct
		// before the login form.
		if (extra != null) {
			String notificationMsg = extra.getString("message");

			if (notificationMsg != null) {
				Intent notificationIntent = new Intent(
						getApplicationContext(), NotificationDialogAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("message", notificationMsg);
				notificationIntent.putExtras(bundle);
				startActivity(notificationIntent);
			}
		}

		// apply region
		applyRegion("T3");

		setContentView(R.layout.login);

		bindViews();

		restorePrefs();

		showGovtLogos();

		bindListeners();

		// True when Build.BRAND equals "generic", ignoring case. It turns off the location,
		// printer and Bluetooth checks and sets debugMode in detectScreenType.
		AppConfig.isPrinterConnected = "generic".equalsIgnoreCase(Build.BRAND);

		AppConfig.appVersionName = CommonFunctions.getVersionName(getBaseContext());
		AppConfig.appVersionCode = String.valueOf(CommonFunctions
				.getVersionCode(getBaseContext()));
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		messageText.setText("");
		systemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, ActivitySystem.class);
				startActivity(intent);
			}
		});

		ServerIpResolver serverIpResolver = new ServerIpResolver();
		fileDate = DateTimeHelper.getCurrentDateCompact();
		filesDirectory = getFilesDir();
		if (!"live".equalsIgnoreCase("loc")
				&& !"live".equalsIgnoreCase("api_loc")) {
			if ("live".equalsIgnoreCase("live")) {
				versionText.setText("Version : " + AppConfig.appVersionName);
				AppConfig.serverMode = "PUBLIC";
				AppConfig.serverHost = "www.lottery-pos.example";
				AppConfig.debugMode = false;
			} else if ("live".equalsIgnoreCase("testing")) {
				versionText.setText("Testing : " + AppConfig.appVersionName);
				AppConfig.serverMode = "Testing";
				AppConfig.serverHost = "203.0.113.10";
				AppConfig.debugMode = false;
			} else {
				Toast toast = Toast
						.makeText(Login.this, "Invalid app flag", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
		} else {
			versionText.setText("Local : " + AppConfig.appVersionName);
			AppConfig.serverMode = "LOCAL_PRIVATE";
			AppConfig.serverHost = serverIpResolver.resolveServerIp(AppConfig.serverMode);
			fillDefaultPassword();
		}

		// Mirrors commonParams with keys ending in "=", except apptype. Unlike commonParams, date
		// and time are captured once, at creation.
		AppConfig.settingsCache.put("brand=", "T3");
		AppConfig.settingsCache.put("phpnetwork=", AppConfig.serverMode);
		AppConfig.settingsCache.put("appversioncode=", AppConfig.appVersionCode);
		AppConfig.settingsCache.put("appversionname=", AppConfig.appVersionName);
		AppConfig.settingsCache.put("devicedate=",
				DateTimeHelper.getCurrentDateOnly());
		AppConfig.settingsCache.put("devicetime=",
				DateTimeHelper.getCurrentTime());
		AppConfig.settingsCache.put("apptype", "rpos");

		connectionGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if ("live".equalsIgnoreCase("live")) {
							RadioButton radioButton = (RadioButton) group
									.findViewById(checkedId);
							// A cleared group reports -1, and then the host is left as it is.
							if (radioButton == null || checkedId <= -1) {
								return;
							}
							boolean isChecked = radioButton.isChecked();
							switch (radioButton.getId()) {
							case R.id.rdo_line1:
								if (isChecked) {
									AppConfig.serverHost = "www.lottery-pos.example";
								}
								break;
							case R.id.rdo_line2:
								if (isChecked) {
									AppConfig.serverHost = "203.0.113.20";
								}
								break;
							}
						}
					}
				});
	}// end of on create

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Login", "In the onDestroy() event Login");

		stopService(new Intent(getBaseContext(), LocationService.class));

		SharedPreferences settings = getBaseContext().getSharedPreferences(
				"T3_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("active");
		editor.apply();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onFocusChange(View arg0, boolean focused) {

		// On losing focus, an empty login field gets an error mark and a filled one has it
		// cleared.
		if (!focused) {
			if (loginEdit.getText().toString().equals("")) {
				AppConfig.setFieldError(loginEdit, "Please enter at least one");
			} else {
				loginEdit.setError(null);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Login", "In the onPause() event Login");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Login", "In the onRestart() event Login");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Login", "In the onResume() event Login ");
		// Runs on every resume, after onCreate has filled displayMetrics.
		detectScreenType();

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Login", "In the onStart() event Login");
		SharedPreferences settings = getBaseContext().getSharedPreferences(
				"T3_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("active", "");
		editor.apply();

		setLabels();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Login", "In the onStop() event Login");
		SharedPreferences settings = getBaseContext().getSharedPreferences(
				"T3_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("active", "stop");
		editor.apply();
		
		CommonFunctions.dismissDialog(progressDialog);
	}

	/**
	 * Takes two values, the image URL and the file name to save under. It downloads in the
	 * background, then on the UI thread saves and counts the result, calling navigateIfReady only
	 * while promos are enabled.
	 */
	public class PromoImageDownloadTask extends
			AsyncTask<String, Void, Bitmap> {

		String imageFileName;
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = CommonFunctions.showProgressDialog(Login.this,
					R.layout.custom_dialog);
		}

		protected Bitmap downloadImage(String... urls) {
			// Kept in a field for onImageReady; each image gets its own task, so the fields never
			// mix.
			imageFileName = urls[1];
			return loadBitmap(urls[0]);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			return downloadImage(urls);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			onImageReady(result);
		}

		protected void onImageReady(Bitmap result) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (result != null) {
				ImageDownloader.saveBitmapAsPng(result, imageFileName,
						filesDirectory);
			}
			// Counted even when the download failed, so a bad image cannot stop promoDownloadCount
			// from reaching promoImages.length.
			promoDownloadCount++;
			if (promoEnabled)
				navigateIfReady();
		}
	}

	/**
	 * Loads game 16's draws with a POST to rpos_lotterydata_newscheme.php under maharashtraFolder.
	 * The reply is parsed into memory and not written to a file. serverLoginDone is set after
	 * success, a rejected reply and a request error alike.
	 */
	public void fetchMaharashtraData() {
		String url = "http://" + AppConfig.serverHost
				+ AppConfig.maharashtraFolder + "rpos_lotterydata_newscheme.php";

		final ProgressDialog loadingDialog = CommonFunctions
				.showProgressDialog(this, R.layout.custom_dialog);

		StringRequest getRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// update UI
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (!ServerResponseChecker.isValidResponse(response)) {
								errorList
										.add(response
												+ ServerResponseChecker.errorMessage);
								AppConfig.gameSessions.get("16").isSynced = false;
							} else {
								loadMaharashtraLotteries(response);

							}
							serverLoginDone = true;
							navigateIfReady();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						serverLoginDone = true;
						navigateIfReady();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pos_version", AppConfig.appVersionName);
				params.put("username", loginEdit.getText().toString());
				params.putAll(commonParams());
				return params;
			}
		};
		RequestQueue queue = Volley.newRequestQueue(this);

		getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		// add request to the RequestQueue.
		queue.add(getRequest);

	}

	/**
	 * Replaces AppConfig.maharashtraDraws with the lottery entries keyed by code and marks session
	 * 16 synced. parseDocument must return a document here.
	 */
	private void loadMaharashtraLotteries(String data) {
		if (AppConfig.maharashtraDraws.size() > 0) {
			AppConfig.maharashtraDraws.clear();
		}
		Document doc = XmlUtils.parseDocument(data);
		NodeList lotteryNodeList = doc.getElementsByTagName("lottery");

		AppConfig.maharashtraDraws = CommonFunctions.parseXmlToMap(lotteryNodeList,
				"code");
		AppConfig.gameSessions.get("16").isSynced = true;
	}

	/**
	 * Same flow as fetchMaharashtraData for game 17, using goaFolder and goaGameDone. The parsed
	 * draws go to AppConfig.goaDraws.
	 */
	public void fetchGoaData() {
		String url = "http://" + AppConfig.serverHost
				+ AppConfig.goaFolder + "rpos_lotterydata_newscheme.php";

		final ProgressDialog loadingDialog = CommonFunctions
				.showProgressDialog(this, R.layout.custom_dialog);

		StringRequest getRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// update UI
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (!ServerResponseChecker.isValidResponse(response)) {
								errorList
										.add(response
												+ ServerResponseChecker.errorMessage);
								AppConfig.gameSessions.get("17").isSynced = false;
							} else {
								loadGoaLotteries(response);

							}
							goaGameDone = true;
							navigateIfReady();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						goaGameDone = true;
						navigateIfReady();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pos_version", AppConfig.appVersionName);
				params.put("username", loginEdit.getText().toString());
				params.putAll(commonParams());
				return params;
			}
		};
		RequestQueue queue = Volley.newRequestQueue(this);

		getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		// add request to the RequestQueue.
		queue.add(getRequest);

	}

	/**
	 * Replaces AppConfig.goaDraws with the lottery entries keyed by code and marks session 17
	 * synced.
	 */
	private void loadGoaLotteries(String data) {
		if (AppConfig.goaDraws.size() > 0) {
			AppConfig.goaDraws.clear();
		}
		Document doc = XmlUtils.parseDocument(data);
		NodeList goaNodeList = doc.getElementsByTagName("lottery");

		AppConfig.goaDraws = CommonFunctions.parseXmlToMap(goaNodeList,
				"code");
		AppConfig.gameSessions.get("17").isSynced = true;
	}

	/**
	 * Inflates one card per name in govtLogoList. cardlayout must have a ViewGroup as its first
	 * child, holding the logo view and then a TextView. A name not matched below still adds a card
	 * with the layout's default content. Any inflate or cast failure shows a compatibility message
	 * for that card.
	 */
	public void showGovtLogos() {
		LinearLayout orgLayout = (LinearLayout) findViewById(R.id.govtLogoLayout);
		
		List<String> arrLogosList = new ArrayList<String>();
		
		String[] arrLogosArr = govtLogoList.split(",");
		
		for (int i = 0; i < arrLogosArr.length; i++) {
			arrLogosList.add(arrLogosArr[i]);
		}

		for (int i = 0; i < arrLogosList.size(); i++) {
			try {
				View v = getLayoutInflater().inflate(
						R.layout.cardlayout, null);
				
				ViewGroup vg1 = (ViewGroup) v;
		        
		        ViewGroup vg2 = (ViewGroup)vg1.getChildAt(0);
		        
		        View logoView = vg2.getChildAt(0);
		        
		        TextView logoLabel = (TextView)vg2.getChildAt(1);
		        
				if (arrLogosList.get(i).equals("arunachal")) {
					logoView.setBackgroundResource(R.mipmap.arunachal);
					logoLabel.setText("Govt Of Arunachal");
				} else if (arrLogosList.get(i).equals("goa")) {
					logoView.setBackgroundResource(R.mipmap.goa);
					logoLabel.setText("Govt Of Goa");
				} else if (arrLogosList.get(i).equals("maharashtra")) {
					logoView.setBackgroundResource(R.mipmap.maharashtra);
					logoLabel.setText("Govt Of Maharashtra");
				} else if (arrLogosList.get(i).equals("mizoram")) {
					logoView.setBackgroundResource(R.mipmap.mizoram_logo);
					logoLabel.setText("Govt Of Mizoram");
				}else if (arrLogosList.get(i).equals("nagaland")) {
					logoView.setBackgroundResource(R.mipmap.nagaland);
					logoLabel.setText("Govt Of Nagaland");
				}else if (arrLogosList.get(i).equals("sikkim")) {
					logoView.setBackgroundResource(R.mipmap.sikkim);
					logoLabel.setText("Govt Of Sikkim");
				}
				
				orgLayout.addView(v);
			} catch (Exception e) {
				messageText.setText("Your device is not compatible for this version.");
			}

		}

	}

	/**
	 * Checks in a fixed order and stops at the first failure, which sets a field error and moves
	 * focus: mobile blank, mobile under 10 characters, login blank, password blank. For example,
	 * "98765" fails on length 5. Returns true only when every check passes.
	 */
	public boolean validateInput() {
		boolean isValidInfo = false;
		if (mobileEdit.getText().toString().equals("")) {
			AppConfig.setFieldError(mobileEdit, "Mobile no. field can not be blank.");
			loginEdit.requestFocus();
		} else if (mobileEdit.getText().toString().length() < 10) {
			AppConfig.setFieldError(mobileEdit, "Invalid mobile niumber.");
			mobileEdit.requestFocus();

		} else if (loginEdit.getText().toString().equals("")) {
			AppConfig.setFieldError(loginEdit, "Login field can not be blank.");
			loginEdit.requestFocus();
		} else if (passwordEdit.getText().toString().equals("")) {
			AppConfig.setFieldError(passwordEdit, "Password field can not be blank.");
			passwordEdit.requestFocus();
		} else {
			isValidInfo = true;
		}
		return isValidInfo;

	}

}
