/*
 * Drives a retail point-of-sale screen for buying series tickets. A grid of 100 quantity fields is
 * split into ten groups and filled through a custom on-screen keyboard. Every edit makes
 * SeriesAmountWatcher re-sum its group, setRowAmount price it and updateTotals roll all groups
 * into the grand-total views. The keyboard's enter key runs buildRequestParams, which turns
 * non-empty cells into form pairs plus a status code; a zero status, or a confirmed dialog, leads
 * to purchase and TicketSaleTask, which posts the pairs and then updates balance, last-ticket
 * labels and printing. The block spinner sets the per-group multipliers in amounts and the block
 * type sent with the sale, while suppressWatcher, requestParams and requestRunning tie the paths
 * together; onActivityCreated must run after onCreateView has set rootView, because it wires every
 * field inside it.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AesCipher;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.net.NetworkUtil;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SeriesGameFragment2 extends android.support.v4.app.Fragment implements
        ActivityResultListener {

    // Custom key codes of the on-screen keyboard
    private static final int KEYCODE_UP_ARROW = 55000;
    private static final int KEYCODE_LEFT_ARROW = 55002;
    private static final int KEYCODE_RIGHT_ARROW = 55003;
    private static final int KEYCODE_DOWN_ARROW = 55005;
    private static final int KEYCODE_ENTER = 55051;
    private static final int KEYCODE_RESET = 55052;

    /**
     * Shared keyboard view from keyboardHelper; onCancel reattaches keyListener to it.
     */
    public KeyboardView keyboardView;
    private KeyboardHelper keyboardHelper;
    private Activity activity;
    private View rootView;

    /**
     * Rebuilt from scratch on every enter press by buildRequestParams and read by TicketSaleTask
     * on its background thread; the capacity of 2 is only an initial size.
     */
    private ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>(2);
    private boolean touched = false;
    /**
     * Last dialog opened from the enter key; while it is showing, further enter presses are
     * refused with a toast.
     */
    private AlertDialog confirmDialog = null;

    private String packageName;        //String variable to get the packageName to make R.Id's
    /**
     * True from the start of TicketSaleTask.doInBackground until its onPostExecute; while true the
     * enter key will not build or send another sale.
     */
    private boolean requestRunning = false;

    /**
     * Holds the divisor 1 or 2 only briefly inside the spinner listener, then the spinner position
     * 0, 1 or 2, which buildRequestParams maps to numberoption ALL, A or B.
     */
    private int blockType = 1;

    //Spinner
    private Spinner blockSpinner;
    private ArrayAdapter<String> spinnerAdapter;

    //Button
    private Button btnTrDetail;
    private Button btnMoreNumber;
    private Button btnResultChart;
    private Button btnAdvanceDraw;
    private LinearLayout layoutResult;

    private PrintSetting printSetting;

    /**
     * Set around each programmatic setText in resetFields so the field's watcher skips one
     * recalculation; the watcher clears it when it sees it.
     */
    private boolean suppressWatcher = false;

    /**
     * Per-group multiplier as a string, AppConfig.amountOptions value divided by the block
     * divisor. It is filled only when the spinner reports a selection and is read by refreshLabels
     * and setRowAmount.
     */
    private String[] amounts = new String[AppConfig.amountOptions.length];

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        // Acts only when the focused view's class is exactly EditText, so subclasses and non-text
        // views ignore the keyboard.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = activity.getWindow().getCurrentFocus();

            if (focusCurrent == null || focusCurrent.getClass() != EditText.class)
                return;

            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                keyboardHelper.hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Deletes the character just before the cursor; with the cursor at position 0
                // nothing is removed.
                if (editable != null && start > 0)
                    editable.delete(start - 1, start);
            } else if (primaryCode == KEYCODE_RESET) {// Resetting
                // Clears every grid field and the group and grand totals.
                resetFields(activity, false);
                //Reset Advancedraw button.
                MainMenuActivity.resetAdvanceDraw(btnAdvanceDraw);
            } else if (primaryCode == KEYCODE_RIGHT_ARROW) {

                // Field ids are "etRsNum" + group + position + "s". Ids ending in position 9 are
                // the last field of their group, so right arrow does not move focus out of them.
                int id = edittext.getId();

                switch (id) {
                    case R.id.etRsNum19s:
                    case R.id.etRsNum29s:
                    case R.id.etRsNum39s:
                    case R.id.etRsNum49s:
                    case R.id.etRsNum59s:
                    case R.id.etRsNum69s:
                    case R.id.etRsNum79s:
                    case R.id.etRsNum89s:
                    case R.id.etRsNum99s:
                    case R.id.etRsNum109s:

                        break;
                    default:
                        // focusSearch may find no view in that direction, so focus only moves when
                        // it returns one.
                        View nextView = edittext.focusSearch(View.FOCUS_RIGHT);

                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                        break;
                }
            } else if (primaryCode == KEYCODE_UP_ARROW) {
                View view = edittext.focusSearch(View.FOCUS_UP);
                if (view != null) {
                    view.requestFocus();
                }

            } else if (primaryCode == KEYCODE_LEFT_ARROW) {
                View fview = edittext.focusSearch(View.FOCUS_LEFT);

                if (fview != null) {
                    fview.requestFocus();
                }

            } else if (primaryCode == KEYCODE_DOWN_ARROW) {

                // Group 10 (etRsNum100s to etRsNum109s) is the last group, so down arrow is
                // ignored there.
                int id = edittext.getId();
                switch (id) {
                    case R.id.etRsNum100s:
                    case R.id.etRsNum101s:
                    case R.id.etRsNum102s:
                    case R.id.etRsNum103s:
                    case R.id.etRsNum104s:
                    case R.id.etRsNum105s:
                    case R.id.etRsNum106s:
                    case R.id.etRsNum107s:
                    case R.id.etRsNum108s:
                    case R.id.etRsNum109s:

                        break;
                    default:
                        View next = edittext.focusSearch(View.FOCUS_DOWN);
                        // Focus moves down only onto another plain EditText; otherwise focus stays
                        // and the custom keyboard is shown again for the current field.
                        if (next != null && next.getClass() == EditText.class) {
                            if (next != null) {
                                next.requestFocus();
                            }

                        } else {
                            keyboardHelper.showKeyboard(edittext);
                        }
                        break;
                }

            } else if (primaryCode == KEYCODE_ENTER) {

                // Blocks a second sale while one is in flight or while an earlier alert or
                // confirmation is still on screen.
                if (requestRunning || (confirmDialog != null && confirmDialog.isShowing())) {
                    Toast.makeText(activity, "Please wait, Your Previous request is working already.", Toast.LENGTH_SHORT).show();

                } else {
                    // When no printer is connected and Bluetooth is off, this press only asks the
                    // user to enable Bluetooth; the grid is not read and nothing is sent.
                    if (!AppConfig.isPrinterConnected && !(BluetoothAdapter.getDefaultAdapter().isEnabled()))
                        //Enable bluethooth for print option to user
                        CommonFunctions.enableBluetooth(activity);
                    else {

                        // 0 means ready to send, 1 means no quantity entered, 2 means total over
                        // 1000, 3 means total over the available credit; 3 wins over 2 because it
                        // is checked later.
                        int result = buildRequestParams();

                        if (result == 1) {
                            confirmDialog = CommonFunctions.showAlertDialog("Please purchase at least one lottery",
                                    activity,
                                    "Series");
                        } else if (result == 2) {
                            // Only status 2 is sent after a confirmation; purchase runs from the
                            // dialog's Yes button.
                            confirmDialog = showPurchaseConfirm("Do You Want Tickets of M.R.P. More Than ₹ 1000.", activity);
                        } else if (result == 3) {
                            confirmDialog = CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction",
                                    activity,
                                    "Series");
                        } else if (result == 0) {
                            purchase();
                        }
                    }
                }

            } else {

                // Any other key code is inserted as that character at the cursor, e.g. code 48
                // inserts the digit 0.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }
    };

    /**
     * Builds the form fields for a series sale from the grid and returns the status code described
     * at the enter key. The pairs are kept in requestParams even when the status is not 0.
     */
    private int buildRequestParams() {
        // Starts as "nothing selected" and becomes 0 as soon as one field holds a value other than
        // blank or "0".
        int status = 1;
        requestParams.clear();
        String cellName;
        String nameCode;

        String mrp;
        // Counts only groups that have entries, so the numbered suffixes stay consecutive; if only
        // groups 2 and 5 are filled, they are sent as 1 and 2.
        int selectedItemRow = 1;

        requestParams.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));

        requestParams.add(new BasicNameValuePair("drawdate", DateTimeHelper.toIsoDate(AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawdate"))));
        requestParams.add(new BasicNameValuePair("drawtime", AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawtime")));
        requestParams.add(new BasicNameValuePair("opt", "0"));

        if (!AdvanceDraw.getSelectedDrawTimes().isEmpty()) {
            // The selected draw-times string has its final character dropped before sending; an
            // empty selection sends an empty drawtimelist.
            String aData = AdvanceDraw.getSelectedDrawTimes().substring(0, AdvanceDraw.getSelectedDrawTimes().length() - 1);
            requestParams.add(new BasicNameValuePair("drawtimelist", aData));
        } else {
            requestParams.add(new BasicNameValuePair("drawtimelist", ""));
        }

        int rVal;
        for (int colCount = 1; colCount < 11; colCount++) {  // x1 to y5
            int selectedItem = 0;
            // Integer division scales the typed quantity. With option "50", extC is 5, so a typed
            // 3 is sent as 15; option "25" gives extC 2.
            int ext = Integer.parseInt(AppConfig.amountOptions[colCount - 1]);
            int extC = ext / 10;

            for (int rowCount = 0; rowCount < 10; rowCount++) {

                // Example: group 3 position 7 gives etRsNum37s, and group 10 position 0 gives
                // etRsNum100s.
                String aValueName = "etRsNum" + colCount + rowCount + "s";
                int rID = rootView.getResources().getIdentifier(aValueName, "id", packageName);
                EditText editR = (EditText) rootView.findViewById(rID);

                // Blank and "0" fields are skipped, so they add no pairs and do not change status.
                if (!editR.getText().toString().trim().equals("") && !editR.getText().toString().trim().equals("0")) {

                    // The key joins "txtd0", the consecutive group index and the position, e.g.
                    // index 1 position 4 gives txtd014. The value joins series, group range and
                    // position option.
                    cellName = "txtd0" + selectedItemRow + rowCount;
                    nameCode = AppConfig.selectedSeries + AppConfig.seriesRanges[colCount - 1] + AppConfig.seriesOptions[rowCount];
                    requestParams.add(new BasicNameValuePair(cellName, nameCode));

                    cellName = "txtq0" + selectedItemRow + rowCount;
                    // The quantity field repeats the same key scheme with "txtq0" and the scaled
                    // quantity.
                    rVal = Integer.parseInt(editR.getText().toString()) * extC;
                    nameCode = String.valueOf(rVal);
                    requestParams.add(new BasicNameValuePair(cellName, nameCode));

                    status = 0;
                    selectedItem = 1;
                }
            }

            if (selectedItem == 1) {

                // Each filled group gets the advance draws list (final character removed) or, if
                // none are selected, the current draw code.
                if (!AdvanceDraw.getSelectedDraws().isEmpty()) {
                    String lottxt = AdvanceDraw.getSelectedDraws().substring(0, AdvanceDraw.getSelectedDraws().length() - 1);
                    cellName = "lottxt" + selectedItemRow;
                    requestParams.add(new BasicNameValuePair(cellName, lottxt));
                } else {
                    cellName = "lottxt" + selectedItemRow;
                    requestParams.add(new BasicNameValuePair(cellName, AppConfig.currentDrawCode));
                }

                cellName = "mrp" + selectedItemRow;
                // Every filled group repeats the current draw's mrp.
                mrp = AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp");
                nameCode = mrp;
                requestParams.add(new BasicNameValuePair(cellName, nameCode));
                selectedItemRow++;
            }
        }

        TextView tvRowRsx11;
        Double totalRupees;

        // Block type, totals and fixed fields are only added when at least one field was filled.
        if (status != 1) {

            int rID = rootView.getResources().getIdentifier("tv_seriesrs11", "id", packageName);
            tvRowRsx11 = (TextView) rootView.findViewById(rID);

            if (blockType == 0) {
                requestParams.add(new BasicNameValuePair("numberoption", "ALL"));
            } else if (blockType == 1) {
                requestParams.add(new BasicNameValuePair("numberoption", "A"));
            } else {
                requestParams.add(new BasicNameValuePair("numberoption", "B"));
            }

            // Reads the grand total shown by updateTotals, which is already multiplied by the
            // number of advance draws.
            totalRupees = Double.parseDouble(tvRowRsx11.getText().toString());

            // intValue truncates, so 1000.99 counts as 1000 and does not ask for confirmation.
            if (totalRupees.intValue() > 1000) {
                status = 2;
            }

            // Available credit is credit limit minus balance. With a limit of 5000 and a balance
            // of 4500, 500 is available, so a total of 600 gives status 3.
            if (totalRupees.intValue() > (AppSettings.getCreditLimit().doubleValue() - AppSettings.getBalance().doubleValue())) {
                status = 3;
            }
            //keep the total as the transaction amount.
            AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = tvRowRsx11.getText().toString();
            requestParams.add(new BasicNameValuePair("lotcount", "10"));
            requestParams.add(new BasicNameValuePair("printer", "1"));
            requestParams.add(new BasicNameValuePair("pport", "1"));
            requestParams.add(new BasicNameValuePair("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount));
            requestParams.add(new BasicNameValuePair("regTransno", "0"));
        }
        return status;
    }

    /**
     * Puts this fragment's key handling back on the shared keyboard view when the listener
     * callback reports a cancel.
     */
    @Override
    public void onCancel(Activity activity) {
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    @Override
    public void onResult(Activity activity, String result) {

        // Only a "RESET" result, in any case, clears the grid. Labels, advance-draw button, result
        // chart and spinner are reset on every result.
        if (result.equalsIgnoreCase("RESET")) {

            resetFields(this.activity, false);
        }
        refreshLabels(false);
        //Reset Advancedraw button.
        MainMenuActivity.resetAdvanceDraw(btnAdvanceDraw);
        resetResultChart();
        // Moving the spinner back to "All" runs its listener when the position changes, which
        // rebuilds amounts and headers and clears the grid again.
        blockSpinner.setSelection(0);
    }

    /**
     * Fetches today's result chart off the main thread and shows a progress bar in place of the
     * button text while it runs.
     */
    public class ResultChartTask extends AsyncTask<Void, Void, String> {
        private ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            btnResultChart.setText("");

            progressBar = (ProgressBar) activity.findViewById(R.id.newProgressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return MainMenuActivity.fetchTodayResultChart(activity);
        }

        @Override
        protected void onPostExecute(String result) {

            btnResultChart.setText("Result");

            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            // The reply is decrypted before it is checked. A rejected reply is shown as an error,
            // or as the fixed invalid-response text when it is null or blank.
            result = AesCipher.decrypt(result);
            ServerResponseChecker.errorMessage = "";


            if (!ServerResponseChecker.isValidResponse(result))
                CommonFunctions.showAlertDialog(result == null || result.trim().equals("") ? "Invalid Server responce." : result,
                        activity,
                        "Error");

            else if (result.contains("<NumRChart>")) {
                // Takes the text between the tags, e.g. "<SerRChart>XY</SerRChart>" yields "XY". A
                // number-chart reply only stores the draw name, while a series-chart reply stores
                // the code and shows that result.
                int start = result.indexOf("<NumRChart>");
                int end = result.indexOf("</NumRChart>", start);
                //Come from Number result
                AppConfig.selectedDrawName = result.substring(start + "<NumRChart>".length(), end);

            } else if (result.contains("<SerRChart>")) {
                int start = result.indexOf("<SerRChart>");
                int end = result.indexOf("</SerRChart>", start);
                //Come from Series result
                AppConfig.selectedDrawCode = result.substring(start + "<SerRChart>".length(), end);


                MainMenuActivity.showTodayResult(activity, rootView, btnResultChart, AppConfig.selectedDrawCode);
            }
        }

    }


    /**
     * Show confirm dialog.
     *
     * @param message  message to show
     * @param activity activity to show.
     * @return the dialog shown
     */
    public AlertDialog showPurchaseConfirm(String message, Activity activity) {
        // The dialog is returned so the caller can store it in confirmDialog and block the enter
        // key while it shows. Yes calls purchase, and No only cancels.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Purchase Confirmation");
        builder.setMessage(message);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchase();
            }
        });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        return builder.show();
    }

    /**
     * Expects '#'-separated fields: 1 balance, 2 credit limit, 3 server time, 4 ticket number;
     * field 0 is not read. Fewer than five fields throws, and TicketSaleTask's catch turns that
     * into the generic error alert.
     */
    private void handleSaleResponse(String message) {

        String[] response = message.split("#");

        AppSettings.setBalance(response[1]);
        AppSettings.setCreditLimit(response[2]);
        AppConfig.serverTime = response[3];
        String ticketNo = response[4];

        // Updates the balance label and the last ticket number and amount on the activity screen.
        MainMenuActivity.toggleBalanceVisibility((TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2),
                false
        );
        ((TextView) activity.findViewById(R.id.tv_lastTransNumber)).setText(ticketNo);
        ((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt)).setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

        // The ticket number and amount are saved both as preferences under T3_SERIES_PREF and in
        // the transaction log.
        CommonFunctions.savePreference(activity, "T3_SERIES_PREF", "user_trno", ticketNo);
        CommonFunctions.savePreference(activity, "T3_SERIES_PREF", "user_tramt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
        CommonFunctions.saveTransaction(getActivity(), ticketNo, String.valueOf(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount), "T3_SERIES_PREF");

    }

    /**
     * Posts the prepared requestParams to the sale endpoint and handles the reply on the main
     * thread; a progress dialog covers the request.
     */
    private class TicketSaleTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
        }

        protected String requestSale() {
            // Stays an empty string if posting throws, so a failed post reaches onPostExecute as
            // an empty reply.
            String response = new String();
            // The sale URL is built from the configured host and series folder over plain HTTP.
            String url = "http://" + AppConfig.serverHost + AppConfig.seriesFolder + "rpos_ticketsale.php";

            try // Sending
            {
                FormPoster poster = new FormPoster();
                response = poster.post(url, requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Set on the worker thread; onKey reads it to refuse another enter press.
            requestRunning = true;
            return requestSale();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Cleared before anything else so a failing reply still unblocks the enter key.
                requestRunning = false;

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                ServerResponseChecker.errorMessage = "";
                if (!ServerResponseChecker.isValidResponse(response)) {

                    CommonFunctions.showAlertDialog(response == null || response.trim().equals("") ? "Invalid Server responce." : response,
                            activity,
                            "Error");

                } else {
                    // "~~" separates sale data (part 0) from ticket print text (part 1). A reply
                    // without part 1 throws when printing is needed, and the catch below shows the
                    // generic error.
                    String[] print = response.split("~~");
                    handleSaleResponse(print[0]);

                    // Printing or the virtual ticket, and the advance-draw reset, only happen when
                    // AppConfig.isPrinterConnected is false.
                    if (!AppConfig.isPrinterConnected) {

                        MainMenuActivity.resetAdvanceDraw(btnAdvanceDraw);

                        if (AppConfig.debugMode) {
                            // Virtual Mode
                            CommonFunctions.showVirtualTicket(activity, print[1]);
                        } else {
                            // Print Mode
                            printSetting.printInBackground(activity, print[1]);
                        }
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
            }

        }
    }

    /**
     * Wires one grid field to the custom keyboard: focus shows or hides it, a click shows it if
     * hidden, and text changes feed SeriesAmountWatcher for this id.
     */
    public void setupInputField(int id) {

        EditText editText = (EditText) activity.findViewById(id);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.showKeyboard(view);
                } else {
                    keyboardHelper.hideKeyboard();
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keyboardHelper.isKeyboardVisible()) {
                    keyboardHelper.showKeyboard(view);
                    touched = false;
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditText et = (EditText) view;
                int inType = et.getInputType();
                // Setting the input type to TYPE_NULL while the touch is handled lets the touch
                // place the cursor without bringing up the system keyboard; the original type is
                // restored right after.
                et.setInputType(InputType.TYPE_NULL);
                et.onTouchEvent(motionEvent);
                et.setInputType(inType);
                // The touch is consumed by returning true, so the click is fired by hand to reach
                // the click listener above.
                view.performClick();
                touched = true;
                return true;
            }
        });

        CommonFunctions.bindUppercaseInput(editText, (EditText) activity.findViewById(R.id.etv_numBarcode));

        // Each field gets its own watcher holding its id, so the watcher can find the field's
        // group through its tag.
        editText.addTextChangedListener(new SeriesAmountWatcher(id));

        int currentInputType = editText.getInputType();
        // Adds the no-suggestions flag to whatever input type the layout set.
        editText.setInputType(currentInputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Sends the sale only with a network connection and when debug mode is on, a printer is
     * connected or sendPrintData succeeds. printSetting is replaced on every call and later used
     * by TicketSaleTask to print.
     */
    public void purchase() {
        NetworkUtil nu = new NetworkUtil(activity);
        printSetting = new PrintSetting();
        if (!nu.isNetworkConnected())
            CommonFunctions.showAlertDialog("Please check internet connectivity", activity, AppConfig.ticketType);

        else if (AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.sendPrintData(activity, AppConfig.ticketType)) {
            new TicketSaleTask().execute();
            // The grid is cleared right after the task starts. requestParams and the session
            // amount were already built, so the sale in flight is unaffected.
            resetFields(activity, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            //Layout depends on the device model
            if (AppConfig.printerModel.equalsIgnoreCase("DELL")) {
                // The layout is chosen by AppConfig.printerModel, compared without regard to case;
                // any other model gets the default layout.
                rootView = inflater.inflate(R.layout.dell_fgmt_series_game_normal, container, false);
            } else if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
                rootView = inflater.inflate(R.layout.iball_fgmt_series_game_normal, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fgmt_series_game_normal, container, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Transaction Detail button
        btnTrDetail = (Button) rootView.findViewById(R.id.btn_trDetail);
        btnTrDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ddIntent = new Intent(activity, ActivityTrDetail.class);
                ddIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(ddIntent);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        //More Number button
        btnMoreNumber = (Button) rootView.findViewById(R.id.btn_moreNumber);
        btnMoreNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFunctions.showNumberPicker(activity, 0, SeriesGameFragment2.this);
            }
        });

        //Advance draw button.
        btnAdvanceDraw = (Button) rootView.findViewById(R.id.btn_advancdraw);
        btnAdvanceDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainMenuActivity.setAdvanceDrawButton(btnAdvanceDraw);
                Intent ddIntent = new Intent(activity, AdvanceDraw.class);
                ddIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 111 marks the advance-draw screen's result.
                startActivityForResult(ddIntent, 111);
            }
        });

        //Result charck button
        layoutResult = (LinearLayout) rootView.findViewById(R.id.layout_result1);
        btnResultChart = (Button) rootView.findViewById(R.id.btnRsultChart);
        btnResultChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId;
                TextView tv1;

                // The button toggles: a visible chart is hidden and group totals come back.
                // Otherwise the fetch starts, the last known series result is shown at once, and
                // the ten group qty and rs views are hidden.
                if (layoutResult.getVisibility() == View.VISIBLE) {

                    resetResultChart();

                } else {
                    ResultChartTask rcTask = new ResultChartTask();
                    rcTask.execute();
                    MainMenuActivity.showTodayResult(activity, rootView, btnResultChart, AppConfig.selectedDrawCode);

                    layoutResult.setVisibility(View.VISIBLE);

                    for (int count = 1; count < 11; count++) {

                        viewId = getResources().getIdentifier("tv_series_normal_qty" + count, "id", packageName);
                        tv1 = (TextView) rootView.findViewById(viewId);
                        tv1.setVisibility(View.GONE);

                        viewId = getResources().getIdentifier("tv_series_normal_rs" + count, "id", packageName);
                        tv1 = (TextView) rootView.findViewById(viewId);
                        tv1.setVisibility(View.GONE);
                    }
                }
            }
        });

        return rootView;
    }

    //Hides the result chart and shows the row totals again.
    protected void resetResultChart() {
        // Restores the group quantity and amount views for groups 1 to 10 that the chart button
        // hid.
        btnResultChart.setText("Result");//Update result chart by default
        layoutResult.setVisibility(View.GONE);

        int viewId;
        TextView tv1;

        for (int count = 1; count < 11; count++) {

            viewId = getResources().getIdentifier("tv_series_normal_qty" + count, "id", packageName);
            tv1 = (TextView) rootView.findViewById(viewId);
            tv1.setVisibility(View.VISIBLE);

            viewId = getResources().getIdentifier("tv_series_normal_rs" + count, "id", packageName);
            tv1 = (TextView) rootView.findViewById(viewId);
            tv1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With init true, each of the 100 grid fields is wired to the keyboard and watcher; this is
     * done once from onActivityCreated. With init false, fields and totals are cleared. Any
     * exception is only logged.
     */
    public void resetFields(Activity activity, boolean init) {

        String idName;
        ProgressDialog ringProgressDialog = null;
        try {
            ringProgressDialog = new ProgressDialog(activity);
            ringProgressDialog.setMessage("Data Reseting");


            for (int colCount = 1; colCount < 11; colCount++) {

                for (int rowCount = 0; rowCount < 10; rowCount++) {

                    idName = "etRsNum" + colCount + rowCount + "s";
                    // Field ids are looked up by name, so every combination of group 1 to 10 and
                    // position 0 to 9 must exist in each layout variant.
                    int id = getResources().getIdentifier(idName, "id", packageName);

                    if (init) {
                        setupInputField(id);
                    } else {
                        EditText et = (EditText) rootView.findViewById(id);
                        if (!et.getText().toString().isEmpty()) {
                            // setText fires the watcher at once; the flag makes it skip one
                            // recalculation. Only non-empty fields are touched, so every flag set
                            // is matched by exactly one watcher call.
                            suppressWatcher = true;
                            et.setText("");
                            suppressWatcher = false;
                        }
                    }
                }
            }
            //Reset row and total values
            for (int rNo = 1; rNo < 12; rNo++) {
                int id;
                TextView tv;
                if (rNo != 11) {
                    idName = "tv_series_normal_qty" + rNo;
                    id = getResources().getIdentifier(idName, "id", packageName);
                    tv = (TextView) rootView.findViewById(id);
                    if (!tv.getText().toString().isEmpty()) {
                        tv.setText("");
                    }

                    idName = "tv_series_normal_rs" + rNo;
                    id = getResources().getIdentifier(idName, "id", packageName);
                    tv = (TextView) rootView.findViewById(id);
                    if (!tv.getText().toString().isEmpty()) {
                        tv.setText("");
                    }
                } else {

                    idName = "tv_seriesqty" + rNo;
                    id = getResources().getIdentifier(idName, "id", packageName);
                    tv = (TextView) rootView.findViewById(id);
                    if (!tv.getText().toString().isEmpty()) {
                        tv.setText("");
                    }

                    idName = "tv_seriesrs" + rNo;
                    id = getResources().getIdentifier(idName, "id", packageName);
                    tv = (TextView) rootView.findViewById(id);
                    if (!tv.getText().toString().isEmpty()) {
                        tv.setText("");
                    }
                }
            }

            ringProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            if (ringProgressDialog != null && ringProgressDialog.isShowing())
                ringProgressDialog.dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity and package name are cached here because later getIdentifier lookups and
        // callbacks use them.
        activity = getActivity();

        // packageName is for to make R.Id's
        packageName = activity.getPackageName();
    }

    /**
     * Rewrites each group's label as series, range, then " (" mrp "*" multiplier ")". With mrp "2"
     * and multiplier "25", the label ends in "(2*25)". It reads amounts, so it needs a spinner
     * selection first.
     */
    public void refreshLabels(Boolean reset) {
        int labelId;
        TextView labelView;
        String labelText;


        if (reset) {
            resetFields(activity, false);
        }
        String mrpText = " (" + AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp") + "*";

        for (int colCount = 1; colCount < 11; colCount++) {
            String idName = "tv_serRsNum" + colCount;
            labelId = getResources().getIdentifier(idName, "id", packageName);
            labelView = (TextView) rootView.findViewById(labelId);

            labelText = AppConfig.selectedSeries +
                    AppConfig.seriesRanges[colCount - 1] +
                    mrpText + amounts[colCount - 1] + ")";

            labelView.setText(labelText);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Spinner positions 0, 1 and 2 are All, A and B; the listener and buildRequestParams rely
        // on this order.
        spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        spinnerAdapter.add("All");
        spinnerAdapter.add("A");
        spinnerAdapter.add("B");

        blockSpinner = (Spinner) activity.findViewById(R.id.spinner_serblk);
        blockSpinner.setAdapter(spinnerAdapter);
        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    int id;
                    int rowNo = 1;

                    TextView topic;
                    // Divisor is 1 for All and 2 for A or B, e.g. option "50" gives a multiplier
                    // of 50 for All and 25 for a single block.
                    blockType = 1;
                    if (adapterView.getSelectedItemPosition() == 2 || adapterView.getSelectedItemPosition() == 1) {
                        blockType = 2;
                    }

                    for (int count = 0; count < AppConfig.amountOptions.length; count++) {
                        int from = Integer.parseInt(AppConfig.amountOptions[count]);
                        amounts[count] = String.valueOf(from / blockType);
                    }
                    refreshLabels(false);
                    // From here blockType holds the spinner position, which the header text below
                    // and numberoption in buildRequestParams use.
                    blockType = adapterView.getSelectedItemPosition();
                    // Groups 1 to 5 are headed X1 to X5 and groups 6 to 10 Y1 to Y5 (rowNo
                    // restarts at 6). All shows both block lines, while A or B shows one block
                    // line and a blank third line.
                    for (int rCount = 1; rCount < 11; rCount++) {

                        id = getResources().getIdentifier("tvHeader" + rCount, "id", packageName);
                        topic = (TextView) rootView.findViewById(id);

                        if (blockType == 0) {

                            if (rCount == 6) {
                                rowNo = 1;
                            }
                            if (rCount < 6) {
                                topic.setText("X" + String.valueOf(rowNo) + "\n" + "A1-A5" + "\n" + "B1-B5");
                                rowNo++;
                            } else {
                                topic.setText("Y" + String.valueOf(rowNo) + "\n" + "A1-A5" + "\n" + "B1-B5");
                                rowNo++;

                            }

                        } else if (blockType == 1) {

                            if (rCount == 6) {
                                rowNo = 1;
                            }
                            if (rCount < 6) {
                                topic.setText("X" + String.valueOf(rowNo) + "\n" + "A1-A5" + "\n" + " ");
                                rowNo++;
                            } else {
                                topic.setText("Y" + String.valueOf(rowNo) + "\n" + "A1-A5" + "\n" + " ");
                                rowNo++;

                            }

                        } else {

                            if (rCount == 6) {
                                rowNo = 1;
                            }
                            if (rCount < 6) {
                                topic.setText("X" + String.valueOf(rowNo) + "\n" + "B1-B5" + "\n" + " ");
                                rowNo++;
                            } else {
                                topic.setText("Y" + String.valueOf(rowNo) + "\n" + "B1-B5" + "\n" + " ");
                                rowNo++;

                            }

                        }
                    }
                    // To reset the block wise Main Header and text box value

                    resetFields(activity, false);

                    // The grid is cleared because existing quantities were priced with the old
                    // multipliers. Any exception in this listener is swallowed.
                    MainMenuActivity.resetAdvanceDraw(btnAdvanceDraw);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Keyboard Initialize and set listener
        keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview,
                R.xml.hexkbd, false);
        // The listener must be attached after the helper builds the keyboard view from
        // R.xml.hexkbd.
        keyboardView = keyboardHelper.getKeyboardView();
        keyboardView.setOnKeyboardActionListener(keyListener);

        //Set up all input fields
        resetFields(activity, true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Totals are only recomputed while the fragment is marked visible to the user.
        if (getUserVisibleHint())
            updateTotals();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Sums the per-group quantity and amount views, skipping blanks, into the grand totals. When
     * advance draws are selected, both sums are multiplied by their count: 4 tickets at 80.00 with
     * "a,b," count as 2 draws, because split drops the trailing empty entry, giving 8 and 160.00.
     */
    private void updateTotals() {
        int viewId;
        TextView tv1;
        String idName, tText;

        int qty = 0;
        Double rs = 0.0;

        for (int row = 1; row < 11; row++) {

            idName = "tv_series_normal_qty" + row;
            viewId = getResources().getIdentifier(idName, "id", packageName);
            tv1 = (TextView) rootView.findViewById(viewId);

            tText = tv1.getText().toString();

            if (!tText.equalsIgnoreCase("")) {
                qty = Integer.parseInt(tText) + qty;
            }
            idName = "tv_series_normal_rs" + row;
            viewId = getResources().getIdentifier(idName, "id", packageName);
            tv1 = (TextView) rootView.findViewById(viewId);

            tText = tv1.getText().toString();

            if (!tText.equalsIgnoreCase("")) {
                rs = rs + Double.parseDouble(tText);
            }

        }

        if (!AdvanceDraw.getSelectedDraws().isEmpty()) {
            int sel = AdvanceDraw.getSelectedDraws().split(",").length;
            rs = rs * sel;
            qty = qty * sel;
        }

        String tvText = qty + "";

        TextView tv = (TextView) rootView.findViewById(R.id.tv_seriesqty11);

        tv.setText(tvText);
        // Locale.US keeps a '.' decimal point so buildRequestParams can parse the total with
        // Double.parseDouble.
        tvText = String.format(Locale.US, "%.2f", rs);
        tv = (TextView) rootView.findViewById(R.id.tv_seriesrs11);
        tv.setText(tvText);

    }

    /**
     * Recomputes the edited field's group after each change, using the group number stored in the
     * field's tag.
     */
    private class SeriesAmountWatcher implements TextWatcher {

        int viewId;

        public SeriesAmountWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            int row;
            EditText et;
            String idName, ext, s;
            int eID;

            View v = rootView.findViewById(viewId);
            et = (EditText) v;

            // The tag must hold the group number 1 to 10 as text; it is read before the suppress
            // check.
            s = et.getTag().toString();

            if (suppressWatcher) {
                // Clearing here means only one change is skipped per flag set.
                suppressWatcher = false;
                return;
            }

            for (row = 1; row < 11; row++) {

                if (Integer.parseInt(s) == row) {

                    int qty = 0;

                    // Re-sums all ten fields of the group, not just the edited one, so the group
                    // total always matches the grid.
                    for (int posRow = 0; posRow < 10; posRow++) {
                        ext = "etRsNum" + row + posRow + "s";
                        eID = getResources().getIdentifier(ext, "id", packageName);
                        et = (EditText) rootView.findViewById(eID);
                        if (!et.getText().toString().equalsIgnoreCase("")) {
                            qty = Integer.parseInt(et.getText().toString()) + qty;
                        }
                    }

                    idName = "tv_series_normal_qty" + row;
                    int qtyViewId = getResources().getIdentifier(idName, "id", packageName);
                    idName = "tv_series_normal_rs" + row;
                    int amountViewId = getResources().getIdentifier(idName, "id", packageName);

                    // amounts is zero-based, hence group minus one.
                    setRowAmount(qtyViewId, amountViewId, qty, row - 1);
                    updateTotals();
                }
            }
        }
    }

    /**
     * Shows a group's quantity, or blank for zero, and its amount, quantity times mrp times the
     * group multiplier. Example: qty 3, mrp 2 and multiplier 25 give 150.00; an amount of 0.00 is
     * shown blank.
     */
    private void setRowAmount(int idRowQty, int idRowRs, int qty, int row) {
        String tvText;

        TextView tv;

        tv = (TextView) rootView.findViewById(idRowQty);

        if (qty > 0) {
            tvText = qty + "";
            tv.setText(tvText);
        } else {
            tv.setText("");
        }

        String mrp = AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp");
        double price = Double.parseDouble(mrp);
        double dRowAmount = (qty * price * Integer.parseInt(amounts[row]));
        String sAmount = String.format(Locale.US, "%.2f", dRowAmount);

        tv = (TextView) rootView.findViewById(idRowRs);
        tv.setText(sAmount);
        if (tv.getText().toString().equalsIgnoreCase("0.00")) {
            tv.setText("");
        }

    }



}
