/*
 * Asks the user to confirm cancelling the last transaction, whose number and report base URL
 * arrive in the "data" and "url" extras. Submit shows a progress dialog and runs CancelTask. The
 * task posts the transaction and retailer code through FormPoster off the UI thread, then handles
 * the reply back on it. An exact "Success" reply ends the screen with result code 5. Any other
 * text, including FormPoster's error strings, appears in a message dialog and the screen stays
 * open.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityCancel extends Activity {

    private Button cancelButton, submitButton;
    private ProgressDialog progressDialog;
    private TextView transNoView;
    private String agentCode, transNo, reportUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_ticket);
        Bundle bundle = getIntent().getExtras();
        transNo = bundle.getString("data");
        // Trimmed so stray whitespace around the number reaches neither the label nor the posted
        // transno.
        transNo = transNo.trim();
        reportUrl = bundle.getString("url");
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_result_submit);
        transNoView = (TextView) findViewById(R.id.tv_transno);
        transNoView.setText("Please cancel last Cash Memo/Invoice (T.No " + transNo + ")");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = CommonFunctions.showProgressDialog(ActivityCancel.this, R.layout.custom_dialog);

                CancelTask task = new CancelTask();
                task.execute();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The progress dialog is created in the click handler before execute, and only
     * showCancelResult dismisses it.
     */
    private class CancelTask extends AsyncTask<Void, Void, String> {

        String result;

        @Override
        protected String doInBackground(Void... params) {
            return cancelTicket(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCancelResult(result);
        }

        protected String cancelTicket(Void... params) {
            publishProgress();
            FormPoster formPoster = new FormPoster();
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            agentCode = AppSettings.getRetailerCode();
            nameValuePairs.add(new BasicNameValuePair("transno", transNo));
            nameValuePairs.add(new BasicNameValuePair("agentcode", agentCode));

            // reportUrl is joined as it is, so it must already end with the path separator.
            String actionUrl = reportUrl + "cancelticketsave.php";
            result = formPoster.post(actionUrl, nameValuePairs);
            return result;
        }

        protected void showCancelResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The match is exact and case-sensitive, so "success" or "Success " goes to the dialog
            // branch.
            if (result.equals("Success")) {
                try {
                    // onPostExecute runs on the UI thread, so this 2000 ms pause holds the screen
                    // before the toast appears.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Toast.makeText(ActivityCancel.this, "Ticket successfully cancelled.", Toast.LENGTH_LONG).show();
                setResult(5);
                finish();

            } else {
                CommonFunctions.showMessageDialog(result, ActivityCancel.this, "Last Transaction Status");
            }
        }

    }
}
