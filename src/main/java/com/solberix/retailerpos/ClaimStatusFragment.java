/*
 * Lets a retailer look up a ticket's transaction status or claim it. The user picks a game, a draw
 * date and a transaction number, and the fragment then either opens a transaction detail page or
 * posts a claim and shows the returned HTML. Which of the two happens depends on the tag the
 * fragment was added under, which onStart reads. onStart also binds the views, fills the game
 * spinner from user settings and wires every listener. ClaimTask runs requestClaim off the UI
 * thread. When the web view returns, onActivityResult may start BalanceTask, which refreshes the
 * stored balance and credit limit.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClaimStatusFragment extends Fragment {

	/**
	 * Game label sent as gamename. It starts from AppConfig.ticketType and afterwards follows the
	 * spinner selection.
	 */
	private String gameName;
	/**
	 * Date last chosen, with the month zero-based as in Calendar. It is reset to today on every
	 * onStart and reused as the picker's starting date.
	 */
	private int year;
	private int month;
	private int day;
	private String formattedDrawDate;
	private String agentCode;
	private String transactionNo;
	private String detailUrl;
	private Button submitButton;
	private Button cancelButton;
	private EditText drawDateField;
	private EditText transNoField;
	private Activity activity;
	/**
	 * Tag the fragment was added under. onStart replaces this default, and "2-2" switches to the
	 * status-only mode.
	 */
	private String tag = "2-1";
	private TextView heading;
	private TextView drawDateLabel;
	private int transNoLength;
	/**
	 * Both come from the launching intent's CLAIM and TRANS_NO extras and stay null when CLAIM is
	 * absent. A non-null claimParam ties the game choice to the transaction number.
	 */
	private String claimParam = null;
	private String transParam = null;
	/**
	 * Decides whether onStart writes today's date into the draw date field. onActivityResult
	 * clears it, so a later onStart keeps the user's chosen date.
	 */
	private boolean firstTime = true;
	private DatePicker datePicker;
	private Calendar calendar;

	public ClaimStatusFragment() {

	}

	/**
	 * Views are looked up through the hosting activity, so this only works once the inflated
	 * layout is attached; that is why onStart calls it rather than onCreate.
	 */
	private void bindControls() {
		submitButton = (Button) activity.findViewById(R.id.btn_result_submit);
		cancelButton = (Button) activity.findViewById(R.id.btn_cancel);
		drawDateField = (EditText) activity.findViewById(R.id.Et_draw_date);
		drawDateLabel = (TextView) activity.findViewById(R.id.tv_drawdate);
		heading = (TextView) activity.findViewById(R.id.tv_heading);
	}

	// just to encapsulate http call
	protected String requestClaim(String transNo) {
		// Runs on ClaimTask's worker thread. It sends the retailer code, transaction number,
		// selected game and the draw date converted from the field's slash format, and returns the
		// server's text, or an empty string if the post throws.
		String response = new String();
		try {
			FormPoster post = new FormPoster();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			formattedDrawDate = DateTimeHelper.slashDateToIso(drawDateField
					.getText().toString());
			nameValuePairs
					.add(new BasicNameValuePair("agentcode", AppSettings
							.getRetailerCode()));
			nameValuePairs.add(new BasicNameValuePair("transno", transNo));
			nameValuePairs.add(new BasicNameValuePair("gamename", gameName));
			nameValuePairs.add(new BasicNameValuePair("drawdate",
					formattedDrawDate));
			response = post
					.post("http://" + AppConfig.serverHost
							+ AppConfig.mainFolder + "rpos_selectbulkclaim.php",
							nameValuePairs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 5 together with ActivityWebview's static linkNavigated flag triggers a
		// balance refresh. Any other result only clears firstTime.
		if (resultCode == 5 && ActivityWebview.linkNavigated) {
			new BalanceTask().execute();
		}
		firstTime = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameName = AppConfig.ticketType;
		activity = getActivity();
		firstTime = true;
		// TRANS_NO is read only when CLAIM is present, so transParam is set exactly when
		// claimParam is.
		if (activity.getIntent().getStringExtra("CLAIM") != null) {
			claimParam = activity.getIntent().getStringExtra("CLAIM")
					.toString();
			transParam = activity.getIntent().getStringExtra("TRANS_NO")
					.toString();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_claim, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		bindControls();
		// The fragment held in the activity's content container is looked up to read its tag. With
		// "2-2" the heading changes and the draw date row is hidden, because the detail URL built
		// on submit carries no date.
		tag = this.getFragmentManager().findFragmentById(android.R.id.content)
				.getTag().toString();
		if (tag.equalsIgnoreCase("2-2")) {
			heading.setText("Today Transaction Status");
			drawDateLabel.setVisibility(View.GONE);
			drawDateField.setVisibility(View.GONE);
		}
		transNoField = (EditText) activity.findViewById(R.id.Et_trans_no);
		// Cleared on every start so an old entry does not linger; a passed-in transaction number
		// then takes its place.
		transNoField.setText("");
		if (transParam != null) {
			transNoField.setText(transParam);
		}

		Spinner gameNumberSpinner = (Spinner) activity
				.findViewById(R.id.spinner_gamenumber);
		ArrayAdapter<String> gameNumberAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		gameNumberAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each game is added only when its key exists in AppConfig.userSettings. The list order is
		// therefore fixed, but any game may be missing from it.
		if (AppConfig.userSettings.containsKey("53")) {
			gameNumberAdapter.add("Number");
		}
		if (AppConfig.userSettings.containsKey("57")) {
			gameNumberAdapter.add("Series");
		}
		if (AppConfig.userSettings.containsKey("16")) {
			gameNumberAdapter.add("Maharashtra");
		}
		if (AppConfig.userSettings.containsKey("52")) {
 			gameNumberAdapter.add("5by45");
		}
		if (AppConfig.userSettings.containsKey("50")) {
 			gameNumberAdapter.add("6by50");
		}
		if (AppConfig.userSettings.containsKey("58")) {
 			gameNumberAdapter.add("Online");
		}
		if (AppConfig.userSettings.containsKey("17")) {
 			gameNumberAdapter.add("Goa");
		}
		gameNumberSpinner.setAdapter(gameNumberAdapter);

		// Preselects the current game by its label, compared case-insensitively. getPosition looks
		// that label up in the adapter built above.
		if (gameName.equalsIgnoreCase("Number")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("Number"));
		} else if (gameName.equalsIgnoreCase("Series")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("Series"));
		} else if (gameName.equalsIgnoreCase("Maharashtra")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("Maharashtra"));
		} else if (gameName.equalsIgnoreCase("5by45")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("5by45"));
		} else if (gameName.equalsIgnoreCase("6by50")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("6by50"));
		} else if (gameName.equalsIgnoreCase("online")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("Online"));
		} else if (gameName.equalsIgnoreCase("goa")) {
			gameNumberSpinner.setSelection(gameNumberAdapter
					.getPosition("Goa"));
		}

		// In claim mode the transaction number overrides that choice. For example, "150000123" has
		// '5' at index 1 and selects Online, while a digit with no case keeps the earlier
		// selection. The spinner is then disabled. transParam must have at least two characters
		// here.
		if (claimParam != null) {
			// the second digit of the transaction number identifies the game
			if (transParam.charAt(1) == '0') {
				gameNumberSpinner.setSelection(gameNumberAdapter
						.getPosition("Number"));
			}
			if (transParam.charAt(1) == '1') {
				gameNumberSpinner.setSelection(gameNumberAdapter
						.getPosition("Series"));
			}
			if (transParam.charAt(1) == '2') {
				gameNumberSpinner.setSelection(gameNumberAdapter
						.getPosition("Maharashtra"));
			}
			if (transParam.charAt(1) == '5') {
				gameNumberSpinner.setSelection(gameNumberAdapter
						.getPosition("Online"));
			}
			if (transParam.charAt(1) == '6') {
				gameNumberSpinner.setSelection(gameNumberAdapter
						.getPosition("Goa"));
			}
			gameNumberSpinner.setEnabled(false);
		}
		gameNumberSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						// The selected label becomes the gamename that requestClaim posts and that
						// the detail URL carries.
						gameName = parent.getSelectedItem().toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Nothing to do here.
					}
				});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the minimum length is checked: 8 characters show the toast, while 9 or more
				// go ahead.
				transNoLength = transNoField.getText().toString().length();
				if (transNoLength < 9) {
					Toast
							.makeText(activity,
									"Sorry! Transaction No. must be of 9 or 10 digits.",
									Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Status-only mode opens the server's transaction_detail page in
						// ActivityWebview, passing the game, retailer code and number as query
						// parameters. Otherwise ClaimTask posts the claim.
						if (tag.equalsIgnoreCase("2-2")) {
							Intent activityWebview = new Intent(activity,
									ActivityWebview.class);
							agentCode = AppSettings.getRetailerCode();
							transactionNo = transNoField.getText().toString();
							formattedDrawDate = DateTimeHelper
									.slashDateToIso(drawDateField.getText()
											.toString());
							detailUrl = "http://" + AppConfig.serverHost
									+ AppConfig.mainFolder
									+ "transaction_detail.php?gamename="
									+ gameName + "&agentcode=" + agentCode
									+ "&transno=" + transactionNo;
							Bundle params = new Bundle();
							params
									.putString("title",
											"Today Transaction Status");
							params.putString("url", detailUrl);
							activityWebview.putExtras(params);
							// Both web view launches use request code 11; onActivityResult looks
							// only at the result code.
							startActivityForResult(activityWebview, 11);
						} else {
							ClaimTask claimTask = new ClaimTask(transNoField
									.getText().toString());
							claimTask.execute();
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			}
		});

		// Today's date seeds both the picker and the field. Calendar months are zero-based, so day
		// 5 with month index 2 is written as "05/03/" followed by the year.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		if (firstTime) {
			drawDateField.setText(DateTimeHelper.padTwoDigits(day) + "/"
					+ DateTimeHelper.padTwoDigits((month + 1)) + "/" + year);
		}

		drawDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog opens at the last chosen date, and setting the max date to now keeps
				// future draw dates out of reach.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						activity, dateSetListener, year, month, day);
				datePickerDialog.show();
				datePicker = datePickerDialog.getDatePicker();
				datePicker.setMaxDate(new Date().getTime());
			}
		});
	}

	/**
	 * Stores the picked date in the shared fields, so the next dialog opens there. It writes the
	 * date to the field in the same day/month/year form.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int y, int m, int d) {
			day = d;
			month = m;
			year = y;
			drawDateField.setText(DateTimeHelper.padTwoDigits(day) + "/"
					+ DateTimeHelper.padTwoDigits((month + 1)) + "/" + year);
		}
	};

	/**
	 * Fetches the retailer's balance and credit limit from checkbal.php. The request runs in
	 * doInBackground and the parsing runs on the UI thread.
	 */
	private class BalanceTask extends AsyncTask<Void, Integer, String> {
		protected String runBalanceRequest(Void... arg) {
			return requestBalance();
		}

		// just to encapsulate http call
		protected String requestBalance() {
			String response = new String();
			try {
				FormPoster post = new FormPoster();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs
						.add(new BasicNameValuePair("agentcode", AppSettings
								.getRetailerCode()));
				response = post.post("http://" + AppConfig.serverHost
						+ AppConfig.mainFolder + "checkbal.php", nameValuePairs);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return response;
		}

		protected void handleBalanceResponse(String response) {
			try {
				// A reply the checker rejects is shown to the user as it is, and nothing is
				// stored.
				if (!ServerResponseChecker.isValidResponse(response)) {
					Toast.makeText(activity, response, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// A valid reply holds the balance and credit limit separated by '#'; for example,
				// "1500#2000" stores 1500 and 2000. A reply with fewer parts throws, and the
				// exception is only logged.
				String[] vals = response.split("#");

				AppSettings.setBalance(vals[0]);
				AppSettings.setCreditLimit(vals[1]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return runBalanceRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleBalanceResponse(result);
		}
	}

	/**
	 * Posts one claim in the background with a progress dialog shown in the meantime. The
	 * transaction number is captured when the button is clicked.
	 */
	private class ClaimTask extends AsyncTask<Void, Integer, String> {
		String transNo = null;

		private ProgressDialog progressDialog;

		private ClaimTask(String transNo) {
			this.transNo = transNo;
		}

		@Override
		protected String doInBackground(Void... params) {
			return runClaim(params);
		}

		protected String runClaim(Void... arg) {
			return requestClaim(transNo);
		}

		@Override
		protected void onPostExecute(String result) {
			showClaimResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(activity,
					R.layout.custom_dialog);
		}

		/**
		 * Always opens the web view with the server reply as HTML and an empty URL, whether the
		 * claim succeeded or not. An empty reply from a failed post is passed on unchanged.
		 */
		protected void showClaimResult(String response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(activity, "Trans No claiming in process..",
					Toast.LENGTH_SHORT).show();
			Intent activityWebview = new Intent(activity,
					ActivityWebview.class);
			Bundle params = new Bundle();
			params.putString("title", "Transaction Status");
			params.putString("htmlData", response);
			params.putString("url", "");
			activityWebview.putExtras(params);
			startActivityForResult(activityWebview, 11);
		}
	}
}
