/*
 * Watches a barcode text field and acts once the trimmed, lower-cased text has one of two exact
 * shapes. Nine digits open the account screen to claim by transaction number. Thirteen letters or
 * digits start a background post of the code to the claim endpoint, and a successful reply is
 * shown as HTML in a web view screen. A static flag shared by every watcher blocks a second claim
 * until the first one's result has been shown.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BarcodeWatcher implements TextWatcher {
    /**
     * Static, so every watcher instance and activity shares it. onPreExecute sets it, and only
     * showClaimResult clears it.
     */
    private static boolean claimInProgress = false;
    /**
     * Path segment placed between the server host and "claimticket.php" when the claim URL is
     * built.
     */
    private String baseUrl;
    private String barcode = "";
    private Activity activity;
    private EditText barcodeField;

    private class ClaimTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        /**
         * Shadows the outer barcode field and holds the code captured at construction, so later
         * typing does not change what is posted.
         */
        String barcode = null;

        private ClaimTask(String barcodeText) {
            barcode = barcodeText;
        }

        @Override
        protected String doInBackground(Void... params) {
            return claimTicket(barcode);
        }

        protected void showClaimResult(String resultStr) {
            // Cleared before the reply is checked, so a rejected reply still lets the next scan go
            // through.
            claimInProgress = false;
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            // When ServerResponseChecker.handleResponse returns false, the field is cleared and no
            // details screen opens.
            if (!ServerResponseChecker.handleResponse(resultStr, activity)) {
                barcodeField.setText("");
                return;
            }
            Toast.makeText(activity, "Barcode claiming in process..", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, ActivityWebview.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Ticket Claim Details");
            bundle.putString("htmlData", resultStr);
            bundle.putString("url", "");
            intent.putExtras(bundle);

            activity.startActivityForResult(intent, 1);
            // Reset barcode field
            barcodeField.setText("");
        }

        protected void onPostExecute(String resultStr) {
            showClaimResult(resultStr);
        }

        protected void onPreExecute() {
            claimInProgress = true;
            progressDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
        }

        protected String claimTicket(String barcode) {
            // If the post throws, this empty string is returned and passed on to showClaimResult.
            String response = new String();

            try {
                FormPoster poster = new FormPoster();
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
                nameValuePairs.add(new BasicNameValuePair("bcode", barcode));
                nameValuePairs.add(new BasicNameValuePair("gamename", AppConfig.ticketType));
                nameValuePairs.add(new BasicNameValuePair("agentname", AppSettings.getAgentName()));

                response = poster.post("http://" + AppConfig.serverHost + baseUrl + "claimticket.php",
                        nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    public BarcodeWatcher(Activity parentActivity, String appUrl, EditText field) {
        activity = parentActivity;
        baseUrl = appUrl;
        barcodeField = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Example: "  ABC1234567890 " becomes "abc1234567890", which is 13 characters and takes
        // the claim branch; "123456789" takes the account branch.
        barcode = s.toString().trim().toLowerCase();

        if (barcode.matches("[0-9]+") && barcode.length() == 9) {
            Intent intent = new Intent(activity, ActivityAccount.class);
            intent.putExtra("OPTIONS", "2-1");
            intent.putExtra("CLAIM", "VIA_BARCODE");
            intent.putExtra("TRANS_NO", barcode);
            // Request code 22 lets the calling activity tell this result apart. The field is
            // cleared next, which calls this method again with empty text that matches neither
            // pattern.
            activity.startActivityForResult(intent, 22);
            // Reset barcode field
            barcodeField.setText("");
        } else if (barcode.matches("[a-z0-9]+") && barcode.length() == 13) {
            // The field is not cleared in this branch, so the 13-character text stays until the
            // claim result clears it.
            if (claimInProgress) {
                Toast.makeText(activity, "Please wait, Your Previous request is working already.",
                        Toast.LENGTH_SHORT).show();
            } else {
                ClaimTask task = new ClaimTask(barcode);
                task.execute();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
