/*
 * Shows the text from the "message" extra in an alert-style layout and closes when OK is pressed.
 */
package com.solberix.notification;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

public class NotificationDialogAct extends Activity {

	TextView messageView;
	Button okButton;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_message);

        messageView=(TextView) findViewById(R.id.txt_message);
        okButton=(Button) findViewById(R.id.btn_alert_ok);
       
        
        // The extras bundle must be present and carry a "message" string; the text is also logged
        // at debug level under the tag "Received".
        Bundle bundleData=getIntent().getExtras();
        
        String message= bundleData.getString("message");
        messageView.setText(message);
        Log.d("Received", "Message: "+ message);
        
        okButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
		        finish();
	        }
        });
        
	}
}
