/*
 * Sells one series lottery ticket. A custom on-screen keyboard edits the ticket-number field, and
 * its submit key checks the number, the available credit and the printer state. It then builds
 * form parameters from the checked radio buttons and posts them in a background task. The server
 * reply is split on "~~" and then "#" to update balance, credit limit, server time and the
 * last-transaction display and preferences, and the returned ticket text is printed or shown.
 * requestParams and busy are shared between the key handler and TicketSaleTask. onCancel wires the
 * keyboard and onActivityCreated sets ticketNoField, so both must have run before any key is
 * handled.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

public class SeriesGameFragment extends android.support.v4.app.Fragment implements
		ActivityResultListener {
	
	private EditText ticketNoField;
	private Activity activity;
	private View rootView;
	private KeyboardHelper keyboardHelper;
	private KeyboardView keyboardView;
	private Button detailButton;
	private PrintSetting printSetting;
	/**
	 * Cleared and refilled by buildSaleParams just before each TicketSaleTask starts, then read on
	 * the task's background thread when posting.
	 */
	private ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>(2);
	/**
	 * Holds the last validation dialog; while it is still showing, further submit presses are
	 * rejected with a toast.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * Set true in doInBackground and false in onPostExecute, so a second submit during a running
	 * sale only shows the "Please wait" toast.
	 */
	private boolean busy = false;

	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// The exact-class comparison means the key is ignored when nothing has focus or when
			// the focused view is any class other than EditText itself, including subclasses.
			View focusCurrent = activity.getWindow().getCurrentFocus();
			if (focusCurrent == null
					|| focusCurrent.getClass() != EditText.class)
				return;
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();
			// The key with code 55051 submits the sale. The checks run in order, and the first one
			// that fails stops the attempt without posting anything.
			if (primaryCode == 55051) {
				if (busy
						|| (alertDialog != null && alertDialog.isShowing())) {
					Toast.makeText(
							activity,
							"Please wait, Your Previous request is working already.",
							Toast.LENGTH_SHORT).show();
				} else if (ticketNoField.getText().toString().equalsIgnoreCase("")) {
					alertDialog = CommonFunctions
							.showAlertDialog("Please purchase at least one lottery", activity, "Series");
					ticketNoField.requestFocus();
				} else if(ticketNoField.getText().toString().length()<4){
					alertDialog = CommonFunctions.showAlertDialog("Invalid ticket number.", activity, "Series");
					ticketNoField.requestFocus();
				} else if (Integer.parseInt(AppConfig.seriesDraws
						.get(AppConfig.currentDrawCode).get("mrp")) > (AppSettings
						.getCreditLimit() - AppSettings.getBalance())) {
					alertDialog = CommonFunctions
							.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, "Series");
				} else if (!AppConfig.isPrinterConnected
						&& !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					CommonFunctions.enableBluetooth(activity);
				} else {
					// Parameters are built first, and the task is started only if debug mode is on
					// or sendPrintData succeeds. The field is cleared only after the task starts,
					// so a failed print check keeps the typed number.
					buildSaleParams(ticketNoField.getText().toString());
					printSetting = new PrintSetting();
					if (AppConfig.debugMode
							|| printSetting.sendPrintData(activity,
									AppConfig.ticketType)) {
						new TicketSaleTask().execute();
						ticketNoField.setText("");
					}
				}
			} else if (primaryCode == 55052) {
				ticketNoField.setText("");
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				keyboardHelper.hideCustomKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Deletes the character before the cursor; nothing happens at position 0 or when
				// there is no text.
				if ((editable != null) && (start > 0)) {
					editable.delete(start - 1, start);
				}
			} else {
				// Insert characters
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeUp() {

		}
	};
	
	/**
	 * Expects "#"-separated fields, with balance at index 1, credit limit at 2, server time at 3
	 * and transaction number at 4. A reply with fewer than five parts throws here, and showResult
	 * catches this and shows "Invalid Server responce.".
	 */
	private void handleSaleResponse(String response) {
		final String[] responseParts = response.split("#");
		AppSettings.setBalance(responseParts[1]);
		AppSettings.setCreditLimit(responseParts[2]);
		AppConfig.serverTime = responseParts[3];

		final String trNo = responseParts[4];
		final TextView balanceView = (TextView) activity
				.findViewById(R.id.tv_rsf1_detailcrdlimit2);
		// Hides the balance view after each completed sale.
		MainMenuActivity.toggleBalanceVisibility(balanceView, false);
		
		((TextView) activity.findViewById(R.id.tv_lastTransNumber)).setText(trNo);
		((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt)).setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
		// Saves the last transaction number and amount under T3_SERIES_PREF; ServiceReportFragment
		// reads "user_trno" from this file when the ticket type upper-cases to SERIES.
		CommonFunctions.savePreference(activity, "T3_SERIES_PREF",
				"user_trno", trNo);
		CommonFunctions.savePreference(activity, "T3_SERIES_PREF",
				"user_tramt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
		CommonFunctions.saveTransaction(getActivity(), trNo, AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount+"",
				"T3_SERIES_PREF");
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An "IBALL" printer model, in any case, selects its own layout; every other model uses
		// the default layout.
		if(AppConfig.printerModel.equalsIgnoreCase("IBALL"))
		{
			rootView = inflater.inflate(R.layout.iball_fgmt_series_game_luckynum,
					container, false);
		}
		else
		{
			rootView = inflater.inflate(R.layout.fgmt_series_game_luckynum,
				container, false);
		}
		return rootView;
	}

	/**
	 * Shows the custom keyboard when the field gains focus or is clicked, and hides it when focus
	 * leaves.
	 */
	public void setupTicketField(int textfieldId) {
		final EditText editText = (EditText) activity.findViewById(textfieldId);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboardHelper.showCustomKeyboard(v);
				} else {
					keyboardHelper.hideCustomKeyboard();
				}
			}
		});

		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardHelper.showCustomKeyboard(v);
			}
		});
		
		// Stop Show keyboard
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType();
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);
				v.performClick();
				return true;
			}
		});

		final EditText barcodeView = (EditText) activity.findViewById(R.id.etv_numBarcode);
		CommonFunctions.bindUppercaseInput(editText, barcodeView);
		// Adds the no-suggestions flag to whatever input type the field already has.
		editText.setInputType(editText.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}
	
	@Override
	public void onResult(Activity activity, String actionCode) {
		// A "RESET" action from the host, matched case-insensitively, clears the ticket number;
		// other action codes are ignored.
		if (actionCode.equalsIgnoreCase("RESET")) {
			ticketNoField.setText("");
		}
	}
	
	private class TicketSaleTask extends
			AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;

		/**
		 * Any exception is printed and leaves the empty string, which showResult then reports as
		 * an invalid response.
		 */
		protected String fetchResponse() {
			String response = new String();
			try {
				FormPoster formPoster = new FormPoster();
				response = formPoster.post("http://" + AppConfig.serverHost
						+ AppConfig.seriesFolder + "rpos_ticketsale.php",
						requestParams);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * busy is set from the background thread, so the flag stays false for the short time
		 * between execute() and this call.
		 */
		protected String runInBackground(Void... params) {
			busy = true;
			return fetchResponse();
		}

		/**
		 * An invalid or blank reply becomes an error dialog. A valid reply is split on "~~": part
		 * 0 goes to handleSaleResponse, and part 1 is the ticket text. That text is printed, or
		 * shown on screen in debug mode, only when no printer is connected. A missing part is
		 * caught below.
		 */
		protected void showResult(String result) {
			try {
				busy = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!ServerResponseChecker.isValidResponse(result)) {
					if (result == null || result.trim().equals(""))
						result = "Invalid Server responce.";
					CommonFunctions.showAlertDialog(result, activity, "Error");
				} else {
					String[] responseParts = result.split("~~");
					handleSaleResponse(responseParts[0]);
					if (!AppConfig.isPrinterConnected) {
						if(AppConfig.debugMode)
						{
							CommonFunctions.showVirtualTicket(activity, responseParts[1]);
						}
						else
						{
							printSetting.printInBackground(activity,
								responseParts[1]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return runInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the post starts, and dismissed in showResult whatever
			// the outcome.
			progressDialog = CommonFunctions.showProgressDialog(activity,
					R.layout.custom_dialog);
		}
	}
	
	/**
	 * Radio buttons are found by name through getIdentifier, so the layout must define rdb1..,
	 * rdb21.., rdbx, rdby, rdb41-rdb45, rdb5A, rdb5B and rdb61-rdb65. A missing id yields a null
	 * view and a NullPointerException.
	 */
	private void buildSaleParams(String ticketNumber) {
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("agentcode", AppSettings
				.getRetailerCode()));
		requestParams
				.add(new BasicNameValuePair(
						"drawdate",
						DateTimeHelper
								.toIsoDate(AppConfig.seriesDraws.get(
										AppConfig.currentDrawCode).get("drawdate"))));
		requestParams.add(new BasicNameValuePair("drawtime",
				AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawtime")));
		requestParams.add(new BasicNameValuePair("opt", "4"));
		requestParams.add(new BasicNameValuePair("drawtimelist", ""));
		
		
		String packageName=activity.getPackageName();
		
		
		// series1 joins the text of the first checked label button with the text of the first
		// checked range button.
		String series1=null;
		for(int i = 1; i <= AppConfig.seriesLabels.length; i++) {
			int resId = getResources().getIdentifier("rdb" + i, "id",packageName);
			RadioButton radioButton = (RadioButton)activity.findViewById(resId);
			if(radioButton.isChecked())
			{
				series1=radioButton.getText().toString();
				break;
			}
		}
		
		
		for(int i = 1; i <= AppConfig.seriesRanges.length; i++) {
			int resId = getResources().getIdentifier("rdb2" + i, "id",packageName);
			RadioButton radioButton = (RadioButton)activity.findViewById(resId);
			if(radioButton.isChecked())
			{
				series1+=radioButton.getText().toString();
				break;
			}
		}
		
		requestParams.add(new BasicNameValuePair("series1", series1));
		
		
		
		// text0 is the ticket number, "-", then rdbx, rdby and the first checked rdb4n, then "-",
		// rdb5A, rdb5B and the first checked rdb6n. For example, ticket "1234" with rdbx "A",
		// rdb42 "2", rdb5B "B" and rdb61 "1" checked gives "1234-A2-B1".
		String text0=ticketNumber + "-";
		
		int resId = getResources().getIdentifier("rdbx", "id",packageName);
		RadioButton radioButton = (RadioButton)activity.findViewById(resId);
		
		if(radioButton.isChecked())
		{
			text0+=radioButton.getText().toString();
		}
		
		int resId2 = getResources().getIdentifier("rdby", "id",packageName);
		RadioButton radioButton2 = (RadioButton)activity.findViewById(resId2);
		if(radioButton2.isChecked())
		{
			text0+=radioButton2.getText().toString();
		}
		
		for(int i = 1; i <= 5; i++) {
			int resId41 = getResources().getIdentifier("rdb4" + i, "id",packageName);
			RadioButton radioButton41 = (RadioButton)activity.findViewById(resId41);
			if(radioButton41.isChecked())
			{
				text0+=radioButton41.getText().toString();
				break;
			}
		}
		
		text0+="-";
		
		int resId51 = getResources().getIdentifier("rdb5"+"A", "id",packageName);
		RadioButton radioButton51 = (RadioButton)activity.findViewById(resId51);
		if(radioButton51.isChecked())
		{
			text0+=radioButton51.getText().toString();
		}
		int resId52 = getResources().getIdentifier("rdb5"+"B", "id",packageName);
		RadioButton radioButton52 = (RadioButton)activity.findViewById(resId52);
		if(radioButton52.isChecked())
		{
			text0+=radioButton52.getText().toString();
		}

		
		for(int i = 1; i <= 5; i++) {
			int resId6 = getResources().getIdentifier("rdb6" + i, "id",packageName);
			RadioButton radioButton6 = (RadioButton)activity.findViewById(resId6);
			if(radioButton6.isChecked())
			{
				text0+=radioButton6.getText().toString();
				break;
			}
		}
		requestParams.add(new BasicNameValuePair("text0",text0));
		
		requestParams.add(new BasicNameValuePair("lottxt1",
				AppConfig.currentDrawCode));
		requestParams.add(new BasicNameValuePair("mrp1",
				AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp")));
		requestParams.add(new BasicNameValuePair("printer", "1"));
		requestParams.add(new BasicNameValuePair("pport", "1"));
		requestParams.add(new BasicNameValuePair("transAmt",
				AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp")));
		requestParams.add(new BasicNameValuePair("regTransno", "0"));
		// Stores the amount as mrp plus ".00", so "100" becomes "100.00"; handleSaleResponse later
		// displays and saves this value.
		AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = AppConfig.seriesDraws
				.get(AppConfig.currentDrawCode).get("mrp") + ".00";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	/**
	 * Builds the custom keyboard and wires the ticket field. It uses the cached fragment activity
	 * rather than the parameter.
	 */
	@Override
	public void onCancel(Activity activity) {
		keyboardHelper = new KeyboardHelper(this.activity,
				R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();
		keyboardView.setOnKeyboardActionListener(keyListener);
		setupTicketField(R.id.et_seriestransno);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opens ActivityTrDetail in single-top mode with a slide-up animation.
		detailButton = (Button) rootView
				.findViewById(R.id.btn_trDetail);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent transactionsIntent = new Intent(activity,
						ActivityTrDetail.class);
				transactionsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(transactionsIntent);
				activity.overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
			}
		});
		
		String packageName=activity.getPackageName();
		
		int resId = getResources().getIdentifier("et_seriestransno", "id", packageName);
		ticketNoField = (EditText)activity.findViewById(resId);
		// Labels and shows one button per entry in seriesLabels and seriesRanges. Buttons beyond
		// the array lengths keep the visibility set in the layout.
		for(int i = 1; i <= AppConfig.seriesLabels.length; i++) {
			int resId1 = getResources().getIdentifier("rdb" + i, "id",packageName);
			RadioButton radioButton = (RadioButton)activity.findViewById(resId1);
			radioButton.setText(AppConfig.seriesLabels[i-1]);
			radioButton.setVisibility(View.VISIBLE);
		}
		
		for(int i = 1; i <= AppConfig.seriesRanges.length; i++) {
			int resId1 = getResources().getIdentifier("rdb2" + i, "id",packageName);
			RadioButton radioButton = (RadioButton)activity.findViewById(resId1);
			radioButton.setText(AppConfig.seriesRanges[i-1]);
			radioButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
