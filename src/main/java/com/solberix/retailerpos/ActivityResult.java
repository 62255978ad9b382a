/*
 * Lets the user pick a result type and a past date, then shows that day's results in
 * ActivityWebview. onCreate fills the spinner from the values of AppConfig.userSettings and
 * preselects the label for the current ticket type. It also seeds the date field with today's date
 * as dd/MM/yyyy. On submit that text is cut back into day, month and year to build a form body.
 * Most types POST it through ResultTask and show the decrypted reply as HTML. Maharashtra and goa
 * instead encrypt the body into a query parameter and let the webview load the URL itself.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.solberix.common.AesCipher;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.net.UrlPoster;
import com.solberix.retailerposr333.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ActivityResult extends Activity {
	/**
	 * Read from AppSettings afresh on every submit, not at creation.
	 */
	private String agentCode;
	private EditText dateText;
	private Button cancelButton;
	private Button submitButton;
	private Calendar calendar;
	/**
	 * Month is zero-based as in Calendar; these seed the DatePickerDialog, so it reopens on the
	 * last picked date.
	 */
	private int year, month, day;
	private DatePicker datePicker;
	/**
	 * resultType is written only by the spinner listener; dateString is read from the field at
	 * submit time.
	 */
	private String resultType, dateString;

	/**
	 * Runs the POST off the main thread while a progress dialog shows, then hands the decrypted
	 * reply to ActivityWebview together with baseUrl as the base directory.
	 */
	private class ResultTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;
		public String title;
		public String url, baseUrl, data;

		public ResultTask(String t, String u, String d, String b) {
			this.title = t;
			this.url = u;
			this.data = d;
			this.baseUrl = b;
		}

		/**
		 * Any exception is printed and an empty string is returned, so showResult still runs and
		 * opens the webview.
		 */
		protected String fetchHtml() {
			String html = new String();
			try {
				html = new UrlPoster(ActivityResult.this).sendPost(url, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return html;
		}

		@Override
		protected String doInBackground(Void... args) {
			return fetchHtml();
		}

		protected void showResult(String data) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The reply arrives encrypted; the url extra is left empty and the page body travels
			// as htmlData instead.
			String decrypted = AesCipher.decrypt(data);
			Intent intent = new Intent(ActivityResult.this, ActivityWebview.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", "");
			bundle.putString("htmlData", decrypted);
			bundle.putString("baseURLDir", baseUrl);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work starts; showResult dismisses it
			// if it is still showing.
			this.progressDialog = CommonFunctions.showProgressDialog(ActivityResult.this, R.layout.custom_dialog);
		}
	}

	/**
	 * Stores the picked date and writes it as dd/MM/yyyy with month + 1, because the picker's
	 * months are zero-based; day 7 with month index 0 gives "07/01/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yearValue, int monthValue, int dayValue) {
			day = dayValue;
			month = monthValue;
			year = yearValue;
			dateText.setText(DateTimeHelper.padTwoDigits(day) + "/" + DateTimeHelper.padTwoDigits(month + 1) + "/" + year);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result);

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		final Spinner resultTypeSpinner = (Spinner) findViewById(R.id.spinner_gameresult);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(ActivityResult.this, android.R.layout.simple_spinner_item);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Only the map values become spinner entries, in the map's iteration order; the keys are
		// ignored.
		Iterator settingEntries = AppConfig.userSettings.entrySet().iterator();
		while (settingEntries.hasNext()) {
			Map.Entry entry = (Map.Entry) settingEntries.next();
			aa.add(entry.getValue().toString());
		}
		resultTypeSpinner.setAdapter(aa);
		// Preselects the entry whose text equals the label of the current
		// AppConfig.ticketTypeCode.
		resultTypeSpinner.setSelection(aa.getPosition(AppConfig.ticketTypeLabels.get(AppConfig.ticketTypeCode)));

		resultTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
				resultType = adapterView.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		submitButton = (Button) findViewById(R.id.btn_result_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					agentCode = AppSettings.getRetailerCode();
					dateString = dateText.getText().toString();
					// Fixed offsets rely on the dd/MM/yyyy layout written by the listener and by
					// the initial text: characters 0-2, 3-5 and 6-10.
					String day = dateString.substring(0, 2);
					String month = dateString.substring(3, 5);
					String year = dateString.substring(6, 10);

					String URL = "";
					String ecrParam = "";
					String onlineDir = "";

					// The same plain body is either POSTed as is or encrypted into a "data=" query
					// parameter for the webview types.
					String data = "years=" + year + "&months=" + month + "&days=" + day + "&agentcode=" + agentCode + "&secure=YES";

					// Number, Series, 5by45, 6by50 and online only choose a URL for the background
					// POST. Maharashtra and goa open the webview and return at once. Any other
					// text leaves URL empty, so no request is made.
					if (resultType.equalsIgnoreCase("Number")) {
						URL = "http://" + AppConfig.serverHost + AppConfig.gameSessions.get("53").folder + "resultdatewise.php";
					} else if (resultType.equalsIgnoreCase("Series")) {
						URL = "http://" + AppConfig.serverHost + AppConfig.seriesFolder + "resultdatewise.php";
					} else if (resultType.equalsIgnoreCase("Maharashtra")) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "Result");
						Intent intent = new Intent(ActivityResult.this, ActivityWebview.class);
						ecrParam = "data=" + AesCipher.encrypt(data);
						bundle.putString("url", "http://" + AppConfig.serverHost + AppConfig.maharashtraFolder + "resultdatewise.php" + "?" + ecrParam);
						intent.putExtras(bundle);
						startActivity(intent);
						return;
					} else if (resultType.equalsIgnoreCase("goa")) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "Result");
						Intent intent = new Intent(ActivityResult.this, ActivityWebview.class);
						System.out.println("result url=> " + data);
						ecrParam = "data=" + AesCipher.encrypt(data);
						bundle.putString("url", "http://" + AppConfig.serverHost + AppConfig.goaFolder + "resultdatewise.php" + "?" + ecrParam);
						intent.putExtras(bundle);
						startActivity(intent);
						return;
					} else if (resultType.equalsIgnoreCase("5by45")) {
						URL = "http://" + AppConfig.serverHost + AppConfig.fiveBy45Folder + "resultdatewise.php";
					} else if (resultType.equalsIgnoreCase("6by50")) {
						URL = "http://" + AppConfig.serverHost + AppConfig.sixBy50Folder + "resultdatewise_new.php";
					} else if (resultType.equalsIgnoreCase("online")) {
						// Only the online type sets onlineDir, so every other type passes an empty
						// base directory to ResultTask.
						onlineDir = AppConfig.gameSessions.get("58").folder;
						URL = "http://" + AppConfig.serverHost + onlineDir + "resultdatewise_new.php";
					}

					if (URL != "" && !resultType.equalsIgnoreCase("Maharashtra")) {
						new ResultTask("Result", URL, data, onlineDir).execute();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		dateText = (EditText) findViewById(R.id.Et_result_date);
		// Starts as today's date in the same layout the submit handler slices.
		dateText.setText(DateTimeHelper.padTwoDigits(day) + "/" + DateTimeHelper.padTwoDigits(month + 1) + "/" + year);
		dateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dpd = new DatePickerDialog(ActivityResult.this, dateListener, year, month, day);
				dpd.show();
				datePicker = dpd.getDatePicker();
				// The limit is applied after show(), capping picking at the current moment so
				// future dates cannot be chosen.
				datePicker.setMaxDate(new Date().getTime());
			}

		});
	}
}
