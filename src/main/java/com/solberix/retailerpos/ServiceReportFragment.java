/*
 * Fills and prints a service report. Each onStart binds the form views, prefills outlet, agent,
 * current date-time and last transaction number, and attaches the cancel and submit handlers.
 * Submit checks the required user fields in order. It then assembles a "#"-separated printer
 * markup string and sends it for printing when no printer is connected and print setup succeeds.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.retailerposr333.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceReportFragment extends Fragment {
	private Button submitButton;
	private EditText outletNameField, agentNameField, dateTimeField,
			lastTransNoField;
	private EditText customerNameField, contactNoField, problemField,
			engineerNameField;
	private RadioButton yesRadio, noRadio;
	private Button cancelButton;
	private String reportText;
	private PrintSetting printSetting;
	
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once at creation; bindViews and the click handlers all look views up through this
		// activity.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.service_report, container,
				false);
	}

	/**
	 * Views are looked up in the activity's hierarchy, so the inflated layout must be attached
	 * before onStart runs.
	 */
	private void bindViews() {
		submitButton = (Button) activity
				.findViewById(R.id.btn_result_submit);
		cancelButton = (Button) activity.findViewById(R.id.btn_cancel);
		outletNameField = (EditText) activity.findViewById(R.id.Et_Outletname);
		agentNameField = (EditText) activity.findViewById(R.id.Et_AgentName);
		dateTimeField = (EditText) activity.findViewById(R.id.Et_DateTime);
		lastTransNoField = (EditText) activity.findViewById(R.id.Et_Lasttransno);
		problemField = (EditText) activity.findViewById(R.id.Et_ProblemDesc);
		customerNameField = (EditText) activity.findViewById(R.id.Et_CustomerName);
		contactNoField = (EditText) activity.findViewById(R.id.Et_ContactNo);
		engineerNameField = (EditText) activity.findViewById(R.id.Et_EngineerName);
		yesRadio = (RadioButton) activity.findViewById(R.id.rd_yes);
		noRadio = (RadioButton) activity.findViewById(R.id.rd_no);

	}

	/**
	 * Clears only the four user-entered fields; the prefilled outlet, agent, date and transaction
	 * fields stay as they are.
	 */
	private void clearInputs() {
		customerNameField.setText(null);
		contactNoField.setText(null);
		problemField.setText(null);
		engineerNameField.setText(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so views are rebound, listeners re-attached and the date-time
		// refreshed each time the fragment becomes visible.
		bindViews();
		printSetting = new PrintSetting();
		outletNameField.setText(AppSettings.getRetailerName());
		agentNameField.setText(AppSettings.getAgentName());
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Date date = new Date();
		String currentDate = dateFormat.format(date);
		String ticketType = AppConfig.ticketType;
		// Reads the preference file "T3_" plus the upper-cased ticket type. For example, "series"
		// gives T3_SERIES_PREF, which SeriesGameFragment writes. If "user_trno" is absent there,
		// it falls back to the "T3"+type+"_PREF" file and then to "". A null ticketType throws.
		SharedPreferences prefs = activity.getSharedPreferences(
				"T3_" + ticketType.toUpperCase(Locale.US) + "_PREF",
				Context.MODE_PRIVATE);

		// Number, Online, 5BY45 and 6BY50 keep it in "T3" + ticketType + "_PREF"
		String lastTransNo = prefs.getString("user_trno", activity.getSharedPreferences(
				"T3" + ticketType + "_PREF", Context.MODE_PRIVATE).getString("user_trno", ""));
		dateTimeField.setText(currentDate);
		lastTransNoField.setText(lastTransNo);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the first missing field is reported; the report is built only when every
				// check passes.
				if (customerNameField.getText().toString().equals("")
						|| customerNameField.getText().toString().equals(null)) {
					CommonFunctions.showAlertDialog("Please fill the Customer name",
							activity, "Service Report");
				} else if (contactNoField.getText().toString().equals("")
						|| contactNoField.getText().toString().equals(null)) {
					CommonFunctions.showAlertDialog("Please fill the Contact number",
							activity, "Service Report");
				} else if (problemField.getText().toString().equals("")
						|| problemField.getText().toString().equals(null)) {
					CommonFunctions
							.showAlertDialog(
									"Please fill feedback in Problem description field",
									activity, "Service Report");
				} else if (problemField.getText().length() < 10) {
					CommonFunctions
							.showAlertDialog(
									"Problem Description should have minimum 10 character and maximum 100 characters",
									activity, "Service Report");
				} else if (engineerNameField.getText().toString().equals("")
						|| engineerNameField.getText().toString().equals(null)) {
					CommonFunctions.showAlertDialog("Please fill Engineer name", activity, "Service Report");
				} else {
					// Each "#" starts a new printed line, and the angle-bracket tags are passed
					// unchanged to PrintSetting.printInBackground.
					reportText = "";
					reportText = reportText
							+ "#<tsl=0,1><align=CENTER>SERVICE REPORT";
					reportText = reportText
							+ "#<n>#<tsl=0,0>Outlet Name    : "
							+ outletNameField.getText();
					reportText = reportText + "#Agent Name     : "
							+ agentNameField.getText();
					reportText = reportText + "#Date/Time      : "
							+ dateTimeField.getText();
					reportText = reportText + "#Last Trans No. : "
							+ lastTransNoField.getText();
					reportText = reportText + "#Customer Name  : "
							+ customerNameField.getText();
					reportText = reportText + "#Contact No.    : "
							+ contactNoField.getText();
					reportText = reportText + "#Problem Description :-#"
							+ problemField.getText();
					reportText = reportText + "#Problem Solved : ";
					// If neither radio button is checked, the "Problem Solved :" line is printed
					// with no answer.
					if (yesRadio.isChecked()) {
						reportText = reportText + "Yes";
					} else if (noRadio.isChecked()) {
						reportText = reportText + "No";
					}
					reportText = reportText + "#Customer Signature :";
					reportText = reportText
							+ "#<n>#  <ts=1,1>_______________________________";
					reportText = reportText
							+ "#<tsl=0,0>Engineer Name  : "
							+ engineerNameField.getText();
					// Both branches append the same "#<c>" ending, so the result does not depend
					// on this comparison.
					if ("live".equalsIgnoreCase("loc")) {
						reportText = reportText + "#<c>";
					} else {
						reportText = reportText + "#<c>";

					}

					// With a printer connected, the report is only written to standard output, and
					// nothing is printed or cleared.
					if (AppConfig.isPrinterConnected) {
						System.out.println("Printer Service Report" + reportText);
					}

					// Inputs are cleared only after print setup succeeds, so a failed attempt
					// keeps the entered details for a retry.
					if (!AppConfig.isPrinterConnected
							&& printSetting.sendPrintData(activity,
									AppConfig.ticketType)) {
						printSetting.printInBackground(activity, reportText);
						clearInputs();
					}
				}
			}
		});
	}
}
