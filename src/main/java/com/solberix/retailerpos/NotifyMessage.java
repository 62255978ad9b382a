/*
 * Full-screen alert that LocationReceiver starts about the device location. It appends the state
 * to the layout's message text. For the "NOT PROVIDED" address it replaces the message and makes
 * OK open the system location settings. Back is ignored, so OK is the only way out.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

public class NotifyMessage extends android.app.Activity {
    TextView messageView;
    Button okButton;

    @Override
    public void onBackPressed() {
        // Don't allow back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_message);

        Bundle extras = getIntent().getExtras();
        String address = extras.getString("address");
        final String stateName = extras.getString("state");
        // Falls back to a fixed state name when the state extra is absent, as it is in the "NOT
        // PROVIDED" broadcasts.
        String displayedState = stateName == null ? "Maharashtra" : stateName;
        messageView = (TextView) findViewById(R.id.txt_message);
        okButton = (Button) findViewById(R.id.btn_alert_ok);

        messageView.setText(messageView.getText() + " " + displayedState);

        if (address.equals("NOT PROVIDED")) {
            messageView.setText("GPS/Network is not enabled! Please click OK to go to settings menu");
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    // Clear-top removes any activities above an existing Login in the task. This
                    // path does not call finish on this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }
}
