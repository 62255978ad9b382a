/*
 * Collects the old, new and confirmation passwords, checks them on the device, then posts hashed
 * values to the server on a background task and returns to the login screen on success.
 * validateInput must pass before SubmitPasswordTask runs, and it also fills the instance fields
 * that the task reads later. The task posts from doInBackground and handles the server reply on
 * the UI thread in onPostExecute.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePassword extends Activity {

	private EditText oldPasswordField, newPasswordField, confirmPasswordField;
	private String oldPassword, newPassword, confirmPassword;
	private Button cancelButton, submitButton;

	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns false: empty
	 * fields, old password against AppConfig.loginPassword, length of at least 5, letters and
	 * digits only, then the confirmation match. For example "ab12" fails on length before the
	 * character test is reached.
	 */
	private boolean validateInput() {
		oldPasswordField = (EditText) findViewById(R.id.old_password);
		newPasswordField = (EditText) findViewById(R.id.new_password);
		confirmPasswordField = (EditText) findViewById(R.id.confirm_new_password);
		oldPassword=oldPasswordField.getText().toString();
		newPassword=newPasswordField.getText().toString();
		confirmPassword=confirmPasswordField.getText().toString();
		
		if (oldPassword.equals("")) {
			Toast.makeText(this, "Please! Type Old Password", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newPassword.equals("")) {
			Toast.makeText(this, "Please! Type A New Password", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (confirmPassword.equals("")) {
			Toast.makeText(this, "Please! Type Confirm Password", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!oldPassword.equals(AppConfig.loginPassword)){
			Toast.makeText(this, "Error! Invalid Old Password", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newPassword.length()<5){
			Toast.makeText(this, "New Password Is Too Short", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!isAlphanumeric(newPassword)){
			Toast.makeText(this, "Sorry! Invalid Password Character", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!newPassword.equals(confirmPassword)){
			Toast.makeText(this, "Sorry! Confirm Password Mismatch", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	 /**
	  * Accepts only ASCII A-Z, a-z and 0-9, so accented letters and symbols fail. An empty string
	  * returns true, but validateInput rejects empty input before calling this.
	  */
	 private boolean isAlphanumeric(String s){ 
			char[] c = s.toCharArray();
		    for (int x = 0; x < c.length; x++) {
		        if(!((c[x] >= 'A' && c[x] <= 'Z') ||
		        		(c[x] >= 'a' && c[x] <= 'z') ||
		        		(c[x] >= '0' && c[x] <= '9'))){
		        	return false;
		        }
		    }
		    return true;
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePassword.this.finish();
			}
		});
		
		submitButton=(Button) findViewById(R.id.btn_result_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateInput()){
					SubmitPasswordTask task=new SubmitPasswordTask();					
					task.execute();
				}				
			}
		});
	}	
	
	private class SubmitPasswordTask extends AsyncTask<Void, Void, String> {
        /**
         * Sends the MD5 of both passwords plus the login id as form fields. On any exception it
         * returns an empty string, which handleResponse then checks like any other reply.
         */
        protected String sendChangeRequest() {
            String result=new String();
            try {
                FormPoster poster = new FormPoster();
                List<NameValuePair> formValues = new ArrayList<NameValuePair>(2);
                formValues.add(new BasicNameValuePair("newpass",CommonFunctions.md5(newPassword)));
                formValues.add(new BasicNameValuePair("oldpass", CommonFunctions.md5(oldPassword)));
                formValues.add(new BasicNameValuePair("login", AppConfig.loginId));
                result = poster.post("http://"+AppConfig.serverHost+AppConfig.mainFolder+"rpos_changepwd.php", formValues);                
            }
            catch(Exception ex) {            
                ex.printStackTrace();
            }
            return result;
        }

        protected void handleProgress(Void... values) {
        }

        /**
         * publishProgress leads to onProgressUpdate and handleProgress, which does nothing; the
         * result comes only from sendChangeRequest.
         */
        protected String executeRequest(Void... values) {
            publishProgress();
            return sendChangeRequest();
        }

        /**
         * Runs on the UI thread. An invalid response is shown verbatim in a long toast. A valid
         * reply other than "success" (case-insensitive) leaves the screen open with no message.
         */
        protected void handleResponse(String response) {
            try {
            	// The shared error message is reset to empty before the response is checked.
            	ServerResponseChecker.errorMessage = "";
				if(!ServerResponseChecker.isValidResponse(response)) {
					Toast.makeText(ChangePassword.this, response, Toast.LENGTH_LONG).show();
				}
				else {	
					if(response.equalsIgnoreCase("success")) {
						Toast.makeText(ChangePassword.this, response+" Password Changed Successfully", Toast.LENGTH_LONG).show();
						// Closes this screen and opens Login, so the user signs in again with the
						// new password.
						ChangePassword.this.finish();
						Intent intent=new Intent(ChangePassword.this, Login.class);
						startActivity(intent);
					}
				}
            }
            catch(Exception ex) {
            	ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... values) {
            return executeRequest(values);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }

    }
}
