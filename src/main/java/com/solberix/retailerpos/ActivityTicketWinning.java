/*
 * Lets the user check whether a lottery ticket won. A draw date is picked, the lotteries for that
 * date are fetched from the server into a spinner, and the chosen lottery, date and ticket number
 * become a claim-check URL opened in ActivityWebview. onCreate fills in today's date and starts
 * the first LoadLotteryTask, and each later date pick starts another. The year, month and
 * dayOfMonth fields seed the date picker, while drawDate holds the converted date the Check button
 * sends, so both are updated together. gamePath, chosen from the launching intent, sets the server
 * folder for both requests.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityTicketWinning extends Activity {
  private Spinner lotterySpinner;
  private Button checkButton;
  private Button cancelButton;
  private EditText ticketNumberInput;
  /**
   * Server folder placed between the host and the script name; it is set once in onCreate from the
   * 'game' extra.
   */
  private String gamePath;
  private TextView dateText;
  /**
   * Last chosen date. month is zero-based, as Calendar and DatePicker supply it, so it is
   * displayed as month + 1.
   */
  private int year;
  private int month;
  private int dayOfMonth;
  /**
   * Draw date as sent to the server, converted by DateTimeHelper.slashDateToIso from the d/m/year
   * text in dateText.
   */
  private String drawDate;
  private DatePickerDialog datePickerDialog;

  private void bindViews() {
    this.ticketNumberInput = (EditText) findViewById(R.id.etv_winningnNum);
    this.lotterySpinner = (Spinner) findViewById(R.id.spinner_loterylist);
    this.cancelButton = (Button) findViewById(R.id.btn_cancel);
    this.dateText = (TextView) findViewById(R.id.et_date);
    this.checkButton = (Button) findViewById(R.id.btn_Check);
  }

  /**
   * Stores the picked date, rewrites the text and reloads the lotteries for it. For example, day 5
   * with intMonth 2 is shown as '5/3/' followed by the year.
   */
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int intYear, int intMonth, int intDayOfMonth) {
      year = intYear;
      month = intMonth;
      dayOfMonth = intDayOfMonth;
      dateText.setText("");
      dateText.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
      // drawDate is derived from the text just written, so the display format and the converter
      // have to agree.
      drawDate = DateTimeHelper.slashDateToIso(dateText.getText().toString());
      new LoadLotteryTask().execute(drawDate);

    }
  };

  /**
   * Checks the fields in order and flags only the first problem found. A null spinner selection
   * means the lottery list for that date failed or was empty, so the error goes on the date field
   * to ask for another date.
   */
  public boolean validateInputs() {
    if (this.dateText.getText().toString().equals("")) {
      AppConfig.setFieldError((EditText) dateText, "Select drawdate");
      dateText.requestFocus();
      return false;
    } else if (this.lotterySpinner.getSelectedItem() == null) {
      AppConfig.setFieldError((EditText) dateText, "Select a valid drawdate");
      dateText.requestFocus();
      return false;
    } else if (this.ticketNumberInput.getText().toString().equals("")) {
      AppConfig.setFieldError(this.ticketNumberInput, "Enter ticket number.");
      this.ticketNumberInput.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Fetches the lottery list for one draw date in the background and puts it into the spinner.
   * Each task keeps its own progressDialog, shown in onPreExecute and dismissed after the result
   * arrives.
   */
  private class LoadLotteryTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;

    protected String doInBackground(String... dates) {
      return requestLotteryList(dates[0]);
    }

    protected void onPostExecute(String result) {
      showLotteryList(result);
    }

    protected void onPreExecute() {
      progressDialog = CommonFunctions.showProgressDialog(ActivityTicketWinning.this, R.layout.custom_dialog);
    }

    /**
     * An invalid response removes the spinner adapter, which makes validateInputs reject Check,
     * and shows the server text as a toast. A valid response is split on '#' into one entry per
     * lottery; for example, 'A-x#B-y' gives two entries.
     */
    protected void showLotteryList(String result) {
      try {
        if (this.progressDialog != null && this.progressDialog.isShowing())
          this.progressDialog.dismiss();
        if (!ServerResponseChecker.isValidResponse(result)) {
          // no lotteries for this date, so Check asks for a valid draw date
          ActivityTicketWinning.this.lotterySpinner.setAdapter(null);
          Toast.makeText(ActivityTicketWinning.this.getBaseContext(), result, Toast.LENGTH_SHORT).show();
        } else {
          String[] timeSlots = result.split("#");
          // Creating adapter for spinner
          ArrayAdapter<String> parseAdapter = new ArrayAdapter<String>(ActivityTicketWinning.this,
              android.R.layout.simple_spinner_item, timeSlots);
          // Drop down layout style - list view with radio button
          parseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          // attaching data adapter to spinner
          ActivityTicketWinning.this.lotterySpinner.setAdapter(parseAdapter);
          parseAdapter.notifyDataSetChanged();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Posts the date as field 'drawdate' to the lottery list script under gamePath. On any
     * exception it returns the empty string, and showLotteryList then judges that through
     * ServerResponseChecker.
     */
    protected String requestLotteryList(String date) {
      String result = new String();
      try {
        FormPoster formPoster = new FormPoster();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("drawdate", date));
        result = formPoster.post("http://" + AppConfig.serverHost + ActivityTicketWinning.this.gamePath
            + "rpos_claimlotterylist.php", nameValuePairs);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return result;
    }
  }

  /**
   * Left empty, so the back key does nothing and Cancel is the way out.
   */
  @Override
  public void onBackPressed() {
    // Disable the back key
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.activity_ticket_winning);
    bindViews();
    this.ticketNumberInput.requestFocus();

    Intent intent = getIntent();
    // Any 'game' value other than 'mh', compared without case, selects the other folder.
    if (intent.getExtras().getString("game").equalsIgnoreCase("mh"))
      this.gamePath = AppConfig.maharashtraFolder;
    else
      this.gamePath = AppConfig.goaFolder;

    this.lotterySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });

    this.cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Result code 1 is the same code set after a successful Check.
        setResult(1);
        finish();
      }
    });

    this.checkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (validateInputs()) {
          String ticketNum = ActivityTicketWinning.this.ticketNumberInput.getText().toString();
          // Only one kind of separator is replaced: if the number holds a space, underscores stay.
          // For example, 'AB 12_3' becomes 'AB-12_3', while 'AB_12' becomes 'AB-12'.
          if (ticketNum.contains(" "))
            ticketNum = ticketNum.replace(' ', '-');
          else if (ticketNum.contains("_"))
            ticketNum = ticketNum.replace('_', '-');

          // Only element 0, the text before the first '-' of the entry, is sent as lotcode.
          String[] selectedLottery = ActivityTicketWinning.this.lotterySpinner.getSelectedItem().toString().split("-");
          Intent intent = new Intent(ActivityTicketWinning.this, ActivityWebview.class);
          Bundle bundle = new Bundle();
          bundle.putString("title", "Ticket Winning");
          bundle.putString("url", "http://" + AppConfig.serverHost + ActivityTicketWinning.this.gamePath
              + "rpos_claimshow.php?" + "lotcode=" + selectedLottery[0] + "&drawdate=" + drawDate + "&number="
              + ticketNum);
          intent.putExtras(bundle);
          startActivity(intent);
          // Unlike Cancel, this does not finish, so the screen is still there when the web view
          // closes.
          setResult(1);
        }
      }
    });

    // Starts on today's date and loads its lotteries at once, so the spinner is filled without a
    // date pick.
    Calendar calendar = Calendar.getInstance();
    this.year = calendar.get(Calendar.YEAR);
    this.month = calendar.get(Calendar.MONTH);
    this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    dateText.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
    drawDate = DateTimeHelper.slashDateToIso(dateText.getText().toString());
    new LoadLotteryTask().execute(drawDate);

    dateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The picker opens on the last chosen date, and its maximum is set to now, so future dates
        // cannot be chosen.
        datePickerDialog = new DatePickerDialog(ActivityTicketWinning.this, dateSetListener, year, month, dayOfMonth);
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
      }
    });
  }
}
