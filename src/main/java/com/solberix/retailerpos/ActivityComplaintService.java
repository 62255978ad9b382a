/*
 * Shows one complaint for confirmation and prints its service report. Complaint number, engineer,
 * problem, description and status come from intent extras. Outlet, agent and contact come from
 * AppSettings, and the date-time is stamped when the screen opens. Submit runs SubmitTask, which
 * posts the field values through FormPoster and opens ActivityWebview on the returned HTML under
 * request 15. When that screen returns, this one hands over to ActivityAccount on option 2-5 and
 * closes.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityComplaintService extends Activity {

	private EditText complaintNoField, outletNameField, agentNameField, dateTimeField, contactNoField;
	private EditText engineerNameField, problemField, problemDescField, statusField;
	private Button cancelButton, submitButton;
	private Activity activity;
	private String complaintNo, dateTime, engineerName, problem, problemDesc, status;
	
    /**
     * Looks the views up through the activity field, so onCreate must set that field before
     * calling this.
     */
    private void bindViews(){
    	
    	submitButton=(Button) activity.findViewById(R.id.btn_result_submit);
    	cancelButton=(Button) activity.findViewById(R.id.btn_cancel);
    	complaintNoField=(EditText) activity.findViewById(R.id.Et_complaintno);
    	outletNameField=(EditText) activity.findViewById(R.id.Et_outletname);
    	agentNameField=(EditText) activity.findViewById(R.id.Et_agentname);
    	dateTimeField=(EditText) activity.findViewById(R.id.Et_DateTime);
    	contactNoField=(EditText) activity.findViewById(R.id.Et_ContactNo);
    	engineerNameField=(EditText) activity.findViewById(R.id.Et_engineerName);
    	problemField=(EditText) activity.findViewById(R.id.Et_Problem);
    	problemDescField=(EditText) activity.findViewById(R.id.Et_ProblemDesc);
    	statusField=(EditText) activity.findViewById(R.id.Et_Problemstatus);
    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from request 15 counts here. Result 2 is set before finishing so the
		// caller receives it, and the new ActivityAccount opens on option 2-5.
		if (requestCode ==15) {
			Intent intent = new Intent(activity, ActivityAccount.class);
			intent.putExtra("OPTIONS", "2-5");
			setResult(2);
			activity.startActivity(intent);
			finish();
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complaint_service);
		Bundle extras = getIntent().getExtras();
		complaintNo = extras.getString("complaintNo");
		engineerName = extras.getString("engineerName");
		problem = extras.getString("problem");
		problemDesc = extras.getString("problemDesc");
		status = extras.getString("status");
        
        activity = this;
        bindViews(); 
        
        complaintNoField.setText(complaintNo);
        outletNameField.setText(AppSettings.getRetailerName());
        agentNameField.setText(AppSettings.getAgentName());
        Date currentDate = new Date();
        // Uses the device's default locale and style, so the text differs between devices; it is
        // only displayed and is never posted.
        dateTime=DateFormat.getDateTimeInstance().format(currentDate);
        dateTimeField.setText(dateTime);
        contactNoField.setText(AppSettings.getMobileNumber());
        engineerNameField.setText(engineerName);
        problemField.setText(problem);
        problemDescField.setText(problemDesc);
        statusField.setText(status);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubmitTask submitTask = new SubmitTask();
				submitTask.execute();
			}
		});
	}
	
	private class SubmitTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog progressDialog;

		/**
		 * Reads the fields at send time, so on-screen edits are what gets posted; engineer,
		 * problem, description and date are not sent.
		 */
		protected String submitComplaint(Void... params) {
			publishProgress();
			// Starts empty, so an exception during the post hands an empty string to the web view
			// instead of null.
			String result = new String();
			try {
				FormPoster formPoster = new FormPoster();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
				nameValuePairs.add(new BasicNameValuePair("agentname", agentNameField.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("retailername", outletNameField.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("contectno", contactNoField.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("problemstatus", statusField.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("complaintno", complaintNoField.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("printer", "1"));
				// Host and folder come from AppConfig, whereas ActivityCancel takes its base URL
				// from an intent extra.
				String actionUrl = "http://" + AppConfig.serverHost + AppConfig.mainFolder + "rpos_servicesreportprint_new.php";
				result = formPoster.post(actionUrl, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void showReport(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			Intent intent = new Intent(activity, ActivityWebview.class);
			Bundle extras = new Bundle();
			extras.putString("title", "Complaints Service");
			// The report travels as markup in htmlData, with an empty url.
			extras.putString("url", "");
			extras.putString("htmlData", result);
			intent.putExtras(extras);
			// Request code 15 is what onActivityResult waits for before moving on to
			// ActivityAccount option 2-5.
			activity.startActivityForResult(intent, 15);
			
		}
		@Override
		protected String doInBackground(Void... params) {
			return submitComplaint(params);
		}
		@Override
		protected void onPostExecute(String result) {
			showReport(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(activity,
					R.layout.custom_dialog);
		}
	}
}
