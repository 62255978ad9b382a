/*
 * Shows a system screen where the user pings a typed host and switches the app language. The Ping
 * button clears the status view and starts PingTask. Its background step runs the platform ping
 * binary through runPing, and its UI-thread steps show a loading dialog and then put the captured
 * output into the status view. The progressDialog field is shared between those two UI steps. The
 * language button flips the shared AppConfig.isEnglish flag, sets the matching locale and reloads
 * the button labels, and the options menu only offers closing the screen.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.LocaleHelper;
import com.solberix.retailerposr333.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ActivitySystem extends Activity {

  private Button langButton;
  private Button pingButton;
  private TextView pingStatus;
  private EditText pingIpInput;
  private ProgressDialog progressDialog;

  /**
   * Re-reads both labels from string resources so they follow the locale just set; text already
   * shown is not updated by the locale change alone.
   */
  private void refreshButtonLabels() {
    pingButton.setText(R.string.btn_ping);
    langButton.setText(R.string.btn_langType);
  }

  /**
   * Returns ping's full standard output, with a newline after every line read, or an empty string
   * if nothing was printed or an IOException occurred. It is called from PingTask.doInBackground,
   * so the blocking run stays off the UI thread.
   */
  private String runPing() {
    String pingOutput = "";
    int rowCount = 0;
    String line;
    Process process = null;
    try {
      String host = this.pingIpInput.getText().toString().trim();
      // The arguments go as an array, so no shell splits the host. '--' ends option parsing, so a
      // host beginning with '-' is taken as the target. '-c 3' sends three echo requests, and '-s
      // 0' gives them a zero-byte payload.
      process = Runtime.getRuntime().exec(new String[] { "/system/bin/ping", "-s", "0", "-c", "3", "--", host });

      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuffer outputBuffer = new StringBuffer();
      // readLine returns null only once the process closes its output, so this loop lasts for the
      // whole ping run.
      while ((line = bufferedReader.readLine()) != null) {
        outputBuffer.append(line);
        outputBuffer.append("\n");
        rowCount++;
      }
      bufferedReader.close();
      // Only stdout is read, so an error message ping writes to stderr yields an empty result.
      if (rowCount > 0) {
        pingOutput = outputBuffer.toString();
      }
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } finally {
      // The process is destroyed on both the normal and the exception path, so it does not keep
      // running after a read failure.
      if (process != null) {
        process.destroy();
      }
    }
    return pingOutput;
  }

  /**
   * Runs the ping off the UI thread. publishProgress comes first in doInBackground, so the loading
   * dialog is up before the blocking call, and onPostExecute then swaps the dialog for the result.
   */
  private class PingTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
      publishProgress();

      // Run ping here
      return runPing();
    }

    protected void onPostExecute(String pingResult) {
      // Display ping result
      showPingResult(pingResult);
    }

    protected void onProgressUpdate(Void... values) {
      // Show pinging dialog
      showLoadingDialog(values);
    }

    /**
     * Dismisses the dialog stored by showLoadingDialog and shows the output; an empty result
     * leaves the status view blank.
     */
    protected void showPingResult(String pingResult) {
      try {
        CommonFunctions.dismissDialog(progressDialog);
        pingStatus.setText(pingResult);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    protected void showLoadingDialog(Void... voids) {
      // The dialog is stored in the outer field so that showPingResult, in a later callback, can
      // dismiss it.
      progressDialog = CommonFunctions.showProgressDialog(ActivitySystem.this, R.layout.custom_dialog);
      TextView msgText = (TextView) progressDialog.findViewById(R.id.tv_loading);
      msgText.setText("Pinging ...");
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_system);
    pingStatus = (TextView) findViewById(R.id.tv_pingstatus);
    pingIpInput = (EditText) findViewById(R.id.etv_pingip);
    langButton = (Button) findViewById(R.id.btn_lang);
    pingButton = (Button) findViewById(R.id.pingBtn);
    pingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Clears the old output first, so an empty result from this run is not mistaken for the
        // previous one.
        pingStatus.setText("");
        new PingTask().execute();
      }
    });

    // Hiding only keeps the user from reaching the button; its listener is still attached below.
    if (!AppConfig.isLanguageEnabled)
      langButton.setVisibility(View.GONE);
    langButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The shared flag and the locale are switched together, so AppConfig.isEnglish always
        // names the language just set.
        if (AppConfig.isEnglish) {
          AppConfig.isEnglish = false;
          LocaleHelper.setLocale(getApplicationContext(), "hi");
        } else {
          AppConfig.isEnglish = true;
          LocaleHelper.setLocale(getApplicationContext(), "en");
        }
        refreshButtonLabels();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_webview, menu);
    // The same menu resource is used by the web view screen; its print item is hidden here because
    // this screen has nothing to print.
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).getItemId() == R.id.itm_awPrint) {
        menu.getItem(i).setVisible(false);
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.itm_awClose) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
