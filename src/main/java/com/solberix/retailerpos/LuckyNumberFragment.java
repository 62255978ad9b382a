/*
 * Sells a lottery ticket for a number typed on a custom on-screen keyboard. The key with code
 * 55051 validates the input against the required length and the available credit, checks Bluetooth
 * and the network, fills requestParams and starts TicketSaleTask. The task posts the parameters
 * and, on success, splits the reply at "~~": the first part updates balance, credit limit, server
 * time and last transaction on screen and in preferences, and the second is the ticket, shown
 * virtually or printed. The host drives setup through ActivityResultListener: onCancel must build
 * the keyboard before any key or focus event, and onResult refreshes the draw label and the number
 * length. Shared state lives in static AppConfig, AppSettings and
 * F1MainFragmentActivity.numberLength.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.net.NetworkUtil;

public class LuckyNumberFragment extends android.support.v4.app.Fragment
    implements ActivityResultListener {
  private Activity activity;
  private KeyboardView keyboardView;
  private KeyboardHelper keyboardHelper;
  private View rootView;
  private EditText ticketInput;
  private Button trDetailButton;
  /**
   * Filled on the UI thread by buildSaleParams and read on the background thread by
   * requestTicketSale; it is cleared and refilled before each task starts.
   */
  private ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>(
      2);
  /**
   * Created in the sale path just before the task starts; onSaleResult relies on it when printing.
   */
  private PrintSetting printSetting;

  private class TicketSaleTask extends AsyncTask<Void, Void, String> {
    /**
     * Per-task dialog, opened in onPreExecute and closed first thing in onSaleResult.
     */
    private ProgressDialog progressDialog;

    /**
     * The target folder comes from the game session for the current ticket type code. Failures
     * print a stack trace and return the empty string.
     */
    protected String requestTicketSale() {
      FormPoster printForm;
      String response = new String();
      try {
        printForm = new FormPoster();
        response = printForm
            .post("http://"
                + AppConfig.serverHost
                + AppConfig.gameSessions
                    .get(AppConfig.ticketTypeCode).folder
                + "rpos_ticketsale_new.php", requestParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return response;
    }

    @Override
    protected String doInBackground(Void... params) {
      return requestTicketSale();
    }

    @Override
    protected void onPostExecute(String result) {
      onSaleResult(result);
    }

    /**
     * Work happens only when ServerResponseChecker.handleResponse accepts the reply. A reply
     * without "~~", or a short first part, throws an index error; the catch below turns that into
     * an alert.
     */
    protected void onSaleResult(String response) {
      String saleResponse[];

      try {
        // Closed before any parsing, so the dialog goes away whatever the outcome.
        if (progressDialog != null && progressDialog.isShowing())
          progressDialog.dismiss();

        if (ServerResponseChecker.handleResponse(response, activity)) {

          saleResponse = response.split("~~");

          saveTransactionDetails(saleResponse[0]);

          // A connected printer or debug mode shows the virtual ticket; only the remaining case
          // sends the ticket text to printSetting.
          if (AppConfig.isPrinterConnected)
            CommonFunctions
                .showVirtualTicket(activity, saleResponse[1]);
          else if (AppConfig.debugMode)
            CommonFunctions
                .showVirtualTicket(activity, saleResponse[1]);
          else
            printSetting.printInBackground(activity, saleResponse[1]);
        }
      } catch (Exception e) {
        e.printStackTrace();
        CommonFunctions.showAlertDialog("Invalid Server responce.", activity, AppConfig.ticketType);
      }
    }

    @Override
    protected void onPreExecute() {
      progressDialog = CommonFunctions.showProgressDialog(activity,
          R.layout.custom_dialog);
    }
  }

  /**
   * Uses "#" fields 1 to 4 (balance, credit limit, server time, last transaction number) and
   * ignores field 0. It throws on fewer than five fields, and that exception reaches
   * onSaleResult's catch.
   */
  private void saveTransactionDetails(String response) {
    String dataArray[] = response.split("#");
    AppSettings.setBalance(dataArray[1]);
    AppSettings.setCreditLimit(dataArray[2]);
    AppConfig.serverTime = dataArray[3];
    String lastTransNo = dataArray[4];

    MainMenuActivity
        .toggleBalanceVisibility(
            (TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2),
            false);

    ((TextView) activity.findViewById(R.id.tv_lastTransNumber))
        .setText(lastTransNo);
    ((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt)).setText(
        String.valueOf(
            AppConfig.gameSessions
            .get(AppConfig.ticketTypeCode).transactionAmount));

    // The same preference name is rebuilt for saveTransaction below.
    String prefName = "T3"
        + AppConfig.ticketType + "_PREF";

    CommonFunctions.savePreference(activity, prefName,
        "user_trno", lastTransNo);
    // transactionAmount was set by buildSaleParams, e.g. mrp "10" becomes "10.00".
    CommonFunctions.savePreference(activity, prefName,
        "user_tramt",
        AppConfig.gameSessions
            .get(AppConfig.ticketTypeCode).transactionAmount);
    CommonFunctions.saveTransaction(getActivity(), lastTransNo,
        String.valueOf(AppConfig.gameSessions
            .get(AppConfig.ticketTypeCode).transactionAmount),
            "T3"
            + AppConfig.ticketType + "_PREF");

  }

  private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

    public void onKey(int primaryCode, int[] keyCodes) {
      // Acts only when the focused view's class is exactly EditText; subclasses fail the getClass
      // comparison.
      View focusCurrent = activity.getWindow().getCurrentFocus();
      if (focusCurrent == null
          || focusCurrent.getClass() != EditText.class)
        return;
      EditText edittext = (EditText) focusCurrent;
      Editable editable = edittext.getText();
      int start = edittext.getSelectionStart();
      if (primaryCode == Keyboard.KEYCODE_CANCEL) {
        keyboardHelper.hide();
      } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
        // Deletes the character before the cursor; at position 0 nothing changes.
        if (editable != null && start > 0)
          editable.delete(start - 1, start);
      } else if (primaryCode == 55051) {
        // Checks run in order: empty input, too-short input, price against available credit,
        // Bluetooth, then network; the first failing check stops the sale.
        if (ticketInput.getText().toString().trim()
            .equalsIgnoreCase("")) {
          CommonFunctions.showAlertDialog(
              "Please purchase at least one lottery", activity,
              AppConfig.ticketType);
          ticketInput.requestFocus();
        } else if (ticketInput.getText().toString().length() < F1MainFragmentActivity.numberLength) {
          AppConfig.setFieldError(ticketInput,
              "Invalid ticket number.");
          ticketInput.requestFocus();
        } else if (Integer
            .parseInt(AppConfig.lotteryList
                .get(AppConfig.currentDrawCode).get("mrp")) > (AppSettings.getCreditLimit() - AppSettings.getBalance())) {
                  CommonFunctions.showAlertDialog(
                      "Sorry! Insufficient balance to make this transaction",
                      activity, AppConfig.ticketType);

                } else if (!AppConfig.debugMode && !AppConfig.isPrinterConnected
                  && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    CommonFunctions.enableBluetooth(activity);
                } else {
                    // The parameters are built before the connectivity check, so they are
                    // refreshed even when the sale is then refused.
                    buildSaleParams(ticketInput.getText().toString());

                    NetworkUtil aNetworkUtil = new NetworkUtil(activity);
                    if (!aNetworkUtil.isNetworkConnected()) {
                        CommonFunctions
                        .showAlertDialog(
                            "Please check internet connectivity",
                            activity, AppConfig.ticketType);
                    } else {
                        printSetting = new PrintSetting();
                        // Short-circuit order means sendPrintData runs only without debug mode or
                        // a connected printer, and the sale starts only if it returns true.
                        if(AppConfig.debugMode||AppConfig.isPrinterConnected|| printSetting.sendPrintData(activity, AppConfig.ticketType))
                        {
                            new TicketSaleTask().execute();
                            // Safe to clear at once, because the task reads requestParams rather
                            // than the field.
                            ticketInput.setText("");
                        }
                    }
      }

    } else if (primaryCode == 55052) {
      ticketInput.setText("");
    } else {
      // Any other code is inserted at the cursor as that character, e.g. 48 inserts '0'.
      editable.insert(start, Character.toString((char) primaryCode));
    }
  }

  public void onPress(int arg0) {
  }

  public void onRelease(int primaryCode) {
  }

  public void onText(CharSequence text) {
  }

  @Override
  public void swipeDown() {
  }

  @Override
  public void swipeLeft() {
  }

  @Override
  public void swipeRight() {
  }

  @Override
  public void swipeUp() {
  }
  };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lucky_number, container, false);
        return rootView;
    }

    /**
     *
     * Keyboard helpers
     */

    public void setupTicketField(int resId) {
        // Looked up through the activity, not rootView.
        EditText editText = (EditText) activity.findViewById(resId);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.show(v);
                } else {
                    keyboardHelper.hide();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!keyboardHelper.isShowing()) {
                    keyboardHelper.show(v);
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            // Setting TYPE_NULL during the touch keeps the system keyboard closed while still
            // placing the cursor. The type is restored afterwards, and performClick shows the
            // custom keyboard; returning true consumes the event.
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                int inType = editText.getInputType();
                editText.setInputType(InputType.TYPE_NULL);
                editText.onTouchEvent(event);
                editText.setInputType(inType);
                v.performClick();
                return true;
            }
        });

        CommonFunctions.bindUppercaseInput(editText,
                (EditText) activity.findViewById(R.id.etv_numBarcode));
        // Adds the no-suggestions flag on top of the existing input type.
        editText.setInputType(editText.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }

    @Override
    public void onResult(Activity activity, String result) {
        // "RESET" clears the input; the label and length refresh below run for every result.
        if (result.equalsIgnoreCase("RESET")) {
            ticketInput.setText("");
        }

        // The id is resolved by name at runtime from the activity's package.
        int rId = getResources().getIdentifier("tv_Nluckynumber", "id",
                this.activity.getPackageName());
        ((TextView) this.activity.findViewById(rId))
                .setText(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get(
                        "name")
                        + " ( Rs."
                        + AppConfig.lotteryList.get(AppConfig.currentDrawCode).get(
                                "mrp") + " )");

        // lotdigit sets the required length used both by the length check in onKey and by the
        // filter below; e.g. "5" allows exactly five characters.
        F1MainFragmentActivity.numberLength = Integer.parseInt(AppConfig.lotteryList
                .get(AppConfig.currentDrawCode).get(
                        "lotdigit"));

        // Together with the minimum-length check in onKey, this caps input at numberLength, so
        // only numbers of exactly that length are submitted.
        ticketInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(F1MainFragmentActivity.numberLength)});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
    }

    @Override
    public void onCancel(Activity activity) {
        // The keyboard helper is created only here, so focus or key handling before onCancel would
        // find keyboardHelper unset.
        keyboardHelper = new KeyboardHelper(this.activity, R.id.keyboardview,
                R.xml.hexkbd, false);
        keyboardView = keyboardHelper.getKeyboardView();

        keyboardView.setOnKeyboardActionListener(keyListener);

        // Attaches the focus, click and touch handlers to the ticket field once the keyboard
        // exists.
        setupTicketField(R.id.etv_NtransNumber);
    }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // rootView is the view inflated in onCreateView.
    trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);

    trDetailButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Intent mIntent = new Intent(activity, ActivityTrDetail.class);
        startActivity(mIntent);
        activity.overridePendingTransition(R.anim.slide_in_up,
            R.anim.slide_out_up);
      }
    });

    // Resolved by name and found through the activity; onResult and onKey depend on ticketInput
    // being set here.
    int rId = getResources().getIdentifier("etv_NtransNumber", "id",
        activity.getPackageName());
    ticketInput = (EditText) activity.findViewById(rId);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Rebuilds the whole request from scratch, using the current draw's date, time and mrp; mrp is
   * sent both as mrp1 and as transAmt.
   */
  private void buildSaleParams(String barcodeNumber) {
    requestParams.clear();
    requestParams.add(new BasicNameValuePair("agentcode", AppSettings
        .getRetailerCode()));

    requestParams.add(new BasicNameValuePair("drawdate", DateTimeHelper
        .toIsoDate(AppConfig.lotteryList
            .get(AppConfig.currentDrawCode).get("drawdate"))));

    requestParams
    .add(new BasicNameValuePair(
        "drawtime",
        AppConfig.lotteryList.get(AppConfig.currentDrawCode).get(
            "drawtime")));
    requestParams.add(new BasicNameValuePair("opt", "4"));
    requestParams.add(new BasicNameValuePair("text0", barcodeNumber));
    requestParams.add(new BasicNameValuePair("lottxt1",
        AppConfig.currentDrawCode));
    requestParams.add(new BasicNameValuePair("mrp1",
        AppConfig.lotteryList
        .get(AppConfig.currentDrawCode).get("mrp")));
    requestParams.add(new BasicNameValuePair("pport", "1"));
    requestParams.add(new BasicNameValuePair("transAmt",
        AppConfig.lotteryList
        .get(AppConfig.currentDrawCode).get("mrp")));
    requestParams.add(new BasicNameValuePair("regTransno", "0"));

    // Only the "TM-P20" model name is sent through; any other model sends "0".
    if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20"))
      requestParams.add(new BasicNameValuePair("printer", "TM-P20"));
    else
      requestParams.add(new BasicNameValuePair("printer", "0"));

    // Stores the amount as text with ".00" appended; saveTransactionDetails later reads it for
    // display and preferences.
    AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = AppConfig.lotteryList
        .get(AppConfig.currentDrawCode).get("mrp") + ".00";
  }

  @Override
  public void onPause() {
    super.onPause();
  }

}
