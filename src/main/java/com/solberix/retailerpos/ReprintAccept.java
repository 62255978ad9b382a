/*
 * Password gate for reprinting a transaction. The calling intent supplies the transaction number
 * as "print" and the base server URL as "url". A matching password starts PrintSaveTask, which
 * posts the reprint save. On a reply containing "Success##", the text after the marker is printed
 * through PrintSetting, and then PrintUpdateTask posts the update and closes the screen with
 * result code 2. Any other reply is shown as a toast.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReprintAccept extends android.app.Activity {
    private String transNo;
    private String serverUrl;
    private String agentCode;
    private EditText passwordField;
    private Button cancelButton;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reprint_accept);

        Bundle extras = getIntent().getExtras();
        transNo = extras.getString("print");
        serverUrl = extras.getString("url");

        passwordField = (EditText) findViewById(R.id.et_password);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_result_submit);
        submitButton.setText("Accept");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is compared with AppConfig.loginPassword first, so the empty-text check
                // below runs only after that comparison fails.
                if (passwordField.getText().toString().equals(AppConfig.loginPassword)) {
                    PrintSaveTask printSaveTask = new PrintSaveTask();
                    printSaveTask.execute();
                } else if (passwordField.getText().toString().equals("")) {
                    Toast.makeText(ReprintAccept.this, "Please enter valid password", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ReprintAccept.this, "Sorry! You have entered wrong password", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Result code 2 is set on every destroy, including after cancel, which matches the code the
     * update path sets before finishing.
     */
    protected void onDestroy() {
        setResult(2);
        super.onDestroy();
    }

    // Connect to server and save the reprint
    private class PrintSaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            this.publishProgress();
            return saveReprint();
        }

        protected void showSaveResult(String result) {
            String[] replyParts;

            try {
                // Example: "Success##LINE1" splits into ["", "LINE1"], so the print text is at
                // index 1. If nothing follows the marker, split drops the trailing empty part and
                // index 1 throws. The catch below then skips both printing and the update.
                if (result.trim().contains("Success##")) {
                    replyParts = result.trim().split("Success##");
                    PrintSetting printTask = new PrintSetting();
                    printTask.printInBackground(ReprintAccept.this, replyParts[1]);
                    // The update task starts as soon as the print call returns, and
                    // postReprintUpdate waits two seconds before it posts.
                    PrintUpdateTask updateTask = new PrintUpdateTask();
                    updateTask.execute();
                } else {
                    Toast.makeText(ReprintAccept.this, result, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPostExecute(String result) {
            this.showSaveResult(result);
        }

        protected String saveReprint() {
            // If the post throws, this empty string is returned, and showSaveResult then shows it
            // as an empty toast.
            String response = new String();
            try {
                FormPoster poster = new FormPoster();

                // The 2 is only an initial capacity; three pairs are added and the list grows to
                // hold them.
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                agentCode = AppSettings.getRetailerCode();

                nameValuePairs.add(new BasicNameValuePair("transno", transNo));
                nameValuePairs.add(new BasicNameValuePair("agentcode", agentCode));
                nameValuePairs.add(new BasicNameValuePair("printer", "1"));

                response = poster.post(serverUrl + "posreprintsave.php", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    // Connect to server and update the status
    private class PrintUpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            this.publishProgress();
            return postReprintUpdate();
        }

        protected void onUpdated(Boolean updateResult) {
            // Only a true result finishes the screen. postReprintUpdate returns true once its post
            // call returns, without reading the reply.
            if (updateResult == true) {
                setResult(2);
                finish();
            }
        }

        protected void onPostExecute(Boolean result) {
            this.onUpdated(result);
        }

        protected Boolean postReprintUpdate() {
            try {
                // Two-second pause before the update is posted.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            FormPoster poster = new FormPoster();

            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            agentCode = AppSettings.getRetailerCode();

            nameValuePairs.add(new BasicNameValuePair("transno", transNo));
            nameValuePairs.add(new BasicNameValuePair("agentcode", agentCode));

            // The server reply is discarded.
            poster.post(serverUrl + "posreprintupdate.php", nameValuePairs);
            return true;
        }
    }
}
