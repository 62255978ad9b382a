/*
 * Shows the message from the "DOWNLOAD_MSG" extra, plus a button that opens this app's store
 * listing, found by package name.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

public class ActivityDownloadNewVersion extends Activity{
    
    private TextView versionMessage;
    private Button downloadButton;
    private String downloadMessage;
    
    private void bindViews() {
        downloadButton = (Button) findViewById(R.id.btnDownload);
        versionMessage = (TextView) findViewById(R.id.version_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadMessage = getIntent().getStringExtra(
                "DOWNLOAD_MSG");
        setContentView(R.layout.activity_downloadnewversion);
        bindViews();
        versionMessage.setText(downloadMessage);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store app directly. FLAG_ACTIVITY_NO_HISTORY keeps
                // the listing out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK open it
                // as its own task.
                Uri uri = Uri.parse("market://details?id="
                        + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            }
        });
    }    

}
