/*
 * Runs a lottery ticket entry form for block-wise purchases. The form is a grid of up to eight
 * series rows with five number cells each, driven by an on-screen custom keyboard. loadSeries
 * builds the rows from the current draw's series data, and a TextWatcher keeps per-row and grand
 * totals up to date as cells change. The buy key validates the grid, checks balance and printer,
 * and has fillPurchaseParams turn the grid or the lucky-pick quantity into POST parameters.
 * submitPurchase then sends them with Volley and prints or shows the returned ticket. resetForm
 * clears everything after a sale, on clear and on resume.
 */
package com.solberix.ticketsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.retailerpos.ActivityGoalottery;
import com.solberix.retailerpos.KeyboardHelper;
import com.solberix.retailerpos.PrintSetting;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Goa Lottery - BlockEntryFragment
 */
public class BlockEntryFragment extends Fragment {

    /**
     * One-shot flag that makes TableTextWatcher skip exactly one afterTextChanged call, so
     * programmatic clears in resetForm do not recompute totals; it is set just before each setText
     * it is meant to cover.
     */
    private boolean ignoreChange = false;
    private Activity activity;
    private View rootView;
    private TextView totalQtyView = null;
    private Spinner seriesSpinner;
    private ArrayAdapter<String> seriesAdapter;
    private CheckBox multiTransCheck;
    private CheckBox serialTicketCheck;
    private CheckBox blockCheck;
    private CheckBox luckyPickCheck;
    private CheckBox allSeriesCheck;
    private EditText luckyPicEdit;
    private EditText manualSeriesEdit;
    private TextView totalAmountView;
    /**
     * Shared request body: created in onActivityCreated, refilled by fillPurchaseParams before
     * each sale and handed to Volley by the request's getParams.
     */
    private HashMap<String, String> postParams = null;
    private String packageName;
    /**
     * Series picked in the lucky-pick spinner; "MultiSeries" is the spinner's first entry and
     * selects the multi-series lucky-pick codes in fillPurchaseParams.
     */
    private String selectedSeries = "MultiSeries";
    /**
     * Comma-joined list of series prefixes built by loadSeries and sent as the allseries
     * parameter; it ends with a trailing comma.
     */
    private String allSeries = null;
    private int seriesIndex = 0;
    private String param1;
    private String param2;
    /**
     * Number of visible series rows, taken from the draw's series data in loadSeries; every grid
     * loop in this class is bounded by it.
     */
    public int blockCount;
    private PrintSetting printSetting;
    /**
     * Static copy of the total-quantity text taken when buy is pressed, so a stock error response
     * can restore the displayed quantity after the form has changed.
     */
    private static String quantityText = "";

    private KeyboardHelper keyboardHelper;
    private KeyboardView keyboardView;
    /**
     * Handles every key of the custom keyboard, acting only when the focused view is exactly an
     * EditText (subclasses are ignored). Codes 55000, 55005, 55002 and 55003 move or step; 55051
     * buys; 55052 clears; any other code is inserted as a character at the cursor.
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View currentFocus = activity.getWindow().getCurrentFocus();
            if (currentFocus != null && currentFocus.getClass() == EditText.class) {
                EditText editTextCurrentFocus = (EditText) currentFocus;
                Editable editable = editTextCurrentFocus.getText();
                // Cursor position used both for deleting one character before it and for inserting
                // the typed character; with all-series mode the same offset is used in the
                // mirrored rows.
                int start = editTextCurrentFocus.getSelectionStart();
                int column = 0;
                if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                    keyboardHelper.hideKeyboard();
                } else if (primaryCode == Keyboard.KEYCODE_DELETE) { // backspace
                    if (editable != null && start > 0) {
                        editable.delete(start - 1, start);

                        // With all-series mode only row 1 is editable, so after a backspace the
                        // focused row-1 column is located and its full text is copied into the
                        // same column of rows 2 to blockCount.
                        if (allSeriesCheck.isChecked()) {
                            EditText firstRowField = null;
                            // Only row 1 is scanned (k runs once) to find which of the five
                            // columns holds focus.
                            for (int k = 1; k < 2; k++) {
                                for (int j = 1; j <= 5; j++) {
                                    int resId = getResources().getIdentifier("etMhTable" + (k) + (j), "id", activity.getPackageName());
                                    firstRowField = (EditText) rootView.findViewById(resId);
                                    if (firstRowField.getId() == editTextCurrentFocus.getId()) {
                                        column = j;
                                        break;
                                    }
                                }
                            }
                            for (int i = 2; i <= blockCount; i++) {
                                for (int j = column; j < column + 1; j++) {
                                    int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", activity.getPackageName());
                                    EditText editText = (EditText) rootView.findViewById(resId);
                                    if (editText != null) {
                                        editText.setText(firstRowField.getText()
                                                .toString());
                                    }
                                }
                            }
                        }
                    }
                } else if (primaryCode == 55002) { // move left
                    // The lucky-pick quantity field has no left neighbour to move to; other fields
                    // move focus left and reopen the keyboard on the new field.
                    if (editTextCurrentFocus.getId() != R.id.et_luckypic) {
                        View v = editTextCurrentFocus.focusSearch(View.FOCUS_LEFT);
                        if (v != null) {
                            v.requestFocus();
                        }
                        keyboardHelper.showKeyboard(v);
                    }
                } else if (primaryCode == 55003) { // move right
                    // Fields in column 5 of each row, plus the lucky-pick field, are the right
                    // edge, so the right key does nothing there.
                    switch (editTextCurrentFocus.getId()) {
                        case R.id.et_luckypic:
                        case R.id.etMhTable15:
                        case R.id.etMhTable25:
                        case R.id.etMhTable35:
                        case R.id.etMhTable45:
                        case R.id.etMhTable55:
                        case R.id.etMhTable65:
                        case R.id.etMhTable75:
                        case R.id.etMhTable85:
                            break;
                        default:
                            View v = editTextCurrentFocus.focusSearch(View.FOCUS_RIGHT);
                            if (v != null) {
                                v.requestFocus();
                            }
                    }
                } else if (primaryCode == 55000) { // up: next quantity or move up
                    // On the lucky-pick field the up key steps the quantity instead of moving: 5
                    // becomes 6, and 99 wraps to 0 before the increment, giving 1. An empty field
                    // is left unchanged.
                    if (editTextCurrentFocus.getId() == R.id.et_luckypic) {
                        if (!editTextCurrentFocus.getText().toString().isEmpty()) {
                            int value = Integer.parseInt(editTextCurrentFocus.getText().toString());
                            if (value == 99) {
                                value = 0;
                            }
                            editTextCurrentFocus.setText(String.valueOf(++value));
                            // Keeps the cursor at the end after the text is replaced, so later key
                            // presses append.
                            editTextCurrentFocus.setSelection(editTextCurrentFocus.getText().length());
                        }
                    } else if (editTextCurrentFocus.getId() != R.id.et_manualSeries) {
                        View v = editTextCurrentFocus.focusSearch(View.FOCUS_UP);
                        if (v != null) {
                            v.requestFocus();
                        }
                        keyboardHelper.showKeyboard(v);
                    }
                } else if (primaryCode == 55005) { // down: previous quantity or move down
                    switch (editTextCurrentFocus.getId()) {
                        case R.id.et_luckypic:
                            if (editTextCurrentFocus.getId() == R.id.etMhTable11 || editTextCurrentFocus.getId() == R.id.etMhTable12
                                    || editTextCurrentFocus.getId() == R.id.etMhTable13 || editTextCurrentFocus.getId() == R.id.etMhTable14
                                    || editTextCurrentFocus.getId() == R.id.etMhTable15) {
                                if (allSeriesCheck.isChecked()) {
                                    break;
                                }
                            }
                            if (!editTextCurrentFocus.getText().toString().isEmpty()) {
                                int value = Integer.parseInt(editTextCurrentFocus.getText().toString());
                                if (value <= 1) {
                                    value = 2;
                                }
                                editTextCurrentFocus.setText(String.valueOf(--value));
                                editTextCurrentFocus.setSelection(editTextCurrentFocus.getText().length());
                            }
                            break;
                        case R.id.etMhTable81:
                        case R.id.etMhTable82:
                        case R.id.etMhTable83:
                        case R.id.etMhTable84:
                        case R.id.etMhTable85:
                            break;
                        default:
                            View v = editTextCurrentFocus.focusSearch(View.FOCUS_DOWN);
                            if (v != null) {
                                if (v.getClass() == EditText.class) {
                                    if (v != null) {
                                        v.requestFocus();
                                    }
                                    break;
                                }
                            }
                            // When no EditText lies below, the keyboard is reopened on the field
                            // that still holds focus.
                            keyboardHelper.showKeyboard(editTextCurrentFocus);
                    }
                } else if (primaryCode == 55051) { // buy
                    // Buy runs its checks in order: no duplicate numbers in a row, then valid
                    // lengths and ranges, then a printer or Bluetooth, then a non-empty quantity
                    // and amount, then the credit check, then parameter building and printer
                    // connection. Any failure stops with a dialog before the request is sent.
                    if (hasNoDuplicates() && isValidEntries()) {
                        if (AppConfig.isPrinterConnected || BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            if (!totalQtyView.getText().toString().isEmpty() && !totalQtyView.getText().toString().equals("")) {
                                quantityText = totalQtyView.getText().toString();
                                if (!totalAmountView.getText().toString().isEmpty() && !totalAmountView.getText().toString().equals("")) {
                                    // The amount is truncated to an int before being compared with
                                    // the credit limit minus the balance. For example, 120.50
                                    // becomes 120; with limit 1000 and balance 900 only 100 is
                                    // available, so the sale is refused.
                                    if (Double.valueOf(Double.parseDouble(totalAmountView.getText().toString())).intValue()
                                            > AppSettings.getCreditLimit() - AppSettings.getBalance()) {
                                        CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, "Goa");
                                    } else {
                                        // fillPurchaseParams returns true on error, so the
                                        // purchase proceeds only when it returns false.
                                        // printSetting is created here because submitPurchase
                                        // later prints through it.
                                        if (!fillPurchaseParams()) {
                                            printSetting = new PrintSetting();
                                            if (AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.connectPrinter(activity, AppConfig.ticketType)) {
                                                submitPurchase();
                                            }
                                        }
                                    }
                                } else {
                                    CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, "Goa");
                                }
                            } else {
                                CommonFunctions.showAlertDialog("Please purchase at least one lottery.", activity, "Goa");
                            }
                        } else {
                            CommonFunctions.enableBluetooth(activity);
                        }
                    }
                } else if (primaryCode == 55052) { // clear
                    resetForm(activity, false, blockCount, true, true);
                    setTablesEnabled(true);
                } else {
                    // Any other key code is treated as a character and inserted at the cursor; in
                    // all-series mode the same character is inserted at the same offset in the
                    // matching column of every other row.
                    editable.insert(start, Character.toString((char) primaryCode));
                    if (allSeriesCheck.isChecked()) {
                        EditText firstRowField = null;
                        for (int k = 1; k < 2; k++) {
                            for (int j = 1; j <= 5; j++) {
                                int resId = getResources().getIdentifier("etMhTable" + (k) + (j), "id", activity.getPackageName());
                                firstRowField = (EditText) rootView.findViewById(resId);
                                if (firstRowField.getId() == editTextCurrentFocus.getId()) {
                                    column = j;
                                    break;
                                }
                            }
                        }
                        for (int i = 2; i <= blockCount; i++) {
                            for (int j = column; j < column + 1; j++) {
                                int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", activity.getPackageName());
                                EditText editText = (EditText) rootView.findViewById(resId);
                                if (editText != null) {
                                    editText.getText().insert(start, Character.toString((char) primaryCode));
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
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

    /**
     * Checks each row that has a quantity total for two equal numbers among its five cells. Values
     * are compared as integers, so "0123" and "123" count as equal. A duplicate shows an alert and
     * focuses the later cell. The scan continues afterwards, so the result is false if any
     * duplicate was found.
     */
    private boolean hasNoDuplicates() {
        boolean returnFlag = true;
        for (int i = 1; i <= blockCount; i++) {
            int columnResId = getResources().getIdentifier("tv_mhColqty" + (i), "id", packageName);
            TextView columnTotal = (TextView) rootView.findViewById(columnResId);
            if (!columnTotal.getText().toString().isEmpty()) {
                for (int j = 1; j <= 5; j++) {
                    for (int k = j + 1; k <= 5; k++) {
                        int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                        EditText editText = (EditText) rootView.findViewById(resId);
                        // The inner pass stops at the first empty cell j, since it has nothing to
                        // compare against.
                        if (editText.getText().toString().isEmpty()) {
                            break;
                        }
                        int number1 = Integer.parseInt(editText.getText().toString());

                        resId = getResources().getIdentifier("etMhTable" + (i) + (k), "id", packageName);
                        editText = (EditText) rootView.findViewById(resId);
                        if (!editText.getText().toString().isEmpty()) {
                            int number2 = Integer.parseInt(editText.getText().toString());
                            if (number1 == number2) {
                                if (editText.getText().toString() != "") {

                                    CommonFunctions.showAlertDialog("Duplicate number are not allowed", activity, "Error");
                                    editText.requestFocus();
                                    returnFlag = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return returnFlag;
    }

    /**
     * Rebuilds postParams from the cached settings, the current draw's date, time and price, and
     * the grid. It returns true when nothing purchasable was found or the total quantity is empty,
     * and shows the alert itself. Each non-empty, non-"0" cell becomes textN and seriesN, plus
     * combinationsN when expanded. N counts accepted cells from 0 across all rows.
     */
    private boolean fillPurchaseParams() {
        boolean errorFlag;
        postParams.clear();
        postParams.putAll(AppConfig.settingsCache);
        postParams.put("agentcode", AppSettings.getRetailerCode());
        postParams.put("drawdate", DateTimeHelper.toIsoDate(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("drawdate")));
        postParams.put("drawtime", AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("drawtime"));
        postParams.put("mrp", AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
        postParams.put("lottxt", AppConfig.currentDrawCode);
        postParams.put("lottype", "1");

        int numPos = 0;
        //get text box values and fill up post params

        errorFlag = true;
        for (int i = 1; i <= blockCount; i++) {
            int resId = getResources().getIdentifier("tv_mhs" + (i), "id", packageName);
            TextView textView = (TextView) rootView.findViewById(resId);
            // Rows whose series label is blank are skipped; maxDigits comes from the upper bound
            // of the row's first range only.
            if (!textView.getText().toString().trim().isEmpty()) {
                resId = getResources().getIdentifier("tv_mhsr" + (i), "id", packageName);
                TextView rangeView = (TextView) rootView.findViewById(resId);
                String seriesRow = rangeView.getText().toString();
                String[] seriesRows = seriesRow.split(",");
                int maxDigits = seriesRows[0].split("-")[1].length();
                for (int j = 1; j <= 5; j++) {
                    resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                    EditText editText = (EditText) rootView.findViewById(resId);
                    String number1 = editText.getText().toString().trim();
                    int length = number1.length();
                    if (!number1.equals("") && !number1.equals("0")) {
                        errorFlag = false;
                        String combinations = "";
                        // An entry shorter than the series numbers is expanded into every leading
                        // prefix its ranges cover. For range 00000-99999 and entry "1234" (length
                        // 4), l runs from 0/10000 to 99999/10000, giving "0,1,...,9". For range
                        // 10000-19999 only "1" is produced.
                        if (length < maxDigits) {
                            for (int k = 0; k < seriesRows.length; k++) {
                                String[] ranges = seriesRows[k].split("-");
                                int start = Integer.parseInt(ranges[0]);
                                int end = Integer.parseInt(ranges[1]);
                                for (int l = start / (int) Math.pow(10, length); l <= end / (int) Math.pow(10, length); l++) {
                                    combinations += l + ",";//combinations added
                                }
                            }
                        }
                        // A full-length entry produces no commas and is sent alone; otherwise the
                        // trailing comma is trimmed and the prefix list goes in combinationsN.
                        if (!combinations.contains(",")) {
                            postParams.put("text" + numPos, number1);
                        } else {
                            combinations = combinations.substring(0, combinations.length() - 1);
                            postParams.put("text" + numPos, number1);
                            postParams.put("combinations" + numPos, combinations);
                        }

                        // Only the part of the series label before the first '-' is sent as the
                        // series code.
                        postParams.put("series" + numPos, textView.getText().toString().split("-")[0]);
                        numPos++;
                    }
                }
            }
        }
        //lucky pick
        if (luckyPickCheck.isChecked()) {
            // Lucky pick overrides any grid entries: text0 is blanked and Numcount becomes the
            // lucky-pick quantity instead of the cell count. lp is 5 with MultiSeries (series "0")
            // and 6 with a named series; it is 0 when lucky pick is off.
            errorFlag = false;
            postParams.put("text0", "");
            if (selectedSeries.equalsIgnoreCase("MultiSeries")) {
                postParams.put("lp", "5");
                postParams.put("series", "0");
            } else {
                postParams.put("lp", "6");
                postParams.put("series", selectedSeries);
            }
            numPos = Integer.parseInt(luckyPicEdit.getText().toString());
        } else {
            postParams.put("lp", "0");
        }
        //other settings
        if (multiTransCheck.isChecked()) {
            postParams.put("multitransno", "1");
        }
        if (serialTicketCheck.isChecked()) {
            postParams.put("serialTktNo", "1");
        }
        if (blockCheck.isChecked()) {
            postParams.put("block", "1");
        }
        postParams.put("Numcount", String.valueOf(numPos));
        postParams.put("allseries", allSeries);
        // The displayed total amount is stored on the current game session and sent as transAmt
        // from there.
        AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = totalAmountView.getText().toString();
        postParams.put("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
        postParams.put("printer", AppConfig.defaultPrinterModel);
        postParams.put("pport", "1");
        postParams.put("regTransno", "0");
        if (quantityText.isEmpty()) {
            errorFlag = true;
        }
        if (errorFlag) {
            CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, "Goa");
        }
        return errorFlag;
    }

    /**
     * Validates the entries before a sale. A lucky-pick quantity of "0" is rejected. Otherwise
     * every non-empty cell must have at least 4 characters and, where its length matches a range
     * bound, lie inside one of the row's comma-separated ranges. The result is true only when
     * every cell passes.
     */
    private boolean isValidEntries() {
        if (luckyPickCheck.isChecked()
                && luckyPicEdit != null
                && luckyPicEdit.getText().toString().equalsIgnoreCase("0")) {
            CommonFunctions.showAlertDialog("Please enter a valid ticket quantity.", activity, "Goa Lottery");
            luckyPicEdit.requestFocus();
        } else {
            for (int i = 1; i <= blockCount; i++) {
                int resId = getResources().getIdentifier("tv_mhsr" + (i), "id", packageName);
                TextView textView = (TextView) rootView.findViewById(resId);
                String seriesRow = (String) textView.getText();
                cells:
                for (int j = 1; j <= 5; j++) {
                    resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                    EditText editText = (EditText) rootView.findViewById(resId);
                    if (!editText.getText().toString().isEmpty()) {
                        if (!editText.getText().toString().isEmpty() && editText.getText().toString().length() < 4) {
                            CommonFunctions.showAlertDialog("Please Enter at least 4 digit number", activity, "Error");
                            editText.requestFocus();
                            return false;
                        }
                        String[] seriesRows = seriesRow.split(",");
                        boolean errorFlag = false;
                        String error = "";
                        // For ranges "10000-19999,50000-59999": "52000" fails the first range,
                        // fits the second and moves on to the next cell. "60000" fails both,
                        // builds "10000-19999 or 50000-59999" and is rejected. A 4-digit entry
                        // matches neither length, so it leaves errorFlag true and passes, to be
                        // expanded later.
                        for (int k = 0; k < seriesRows.length; k++) {
                            String[] ranges = seriesRows[k].split("-");
                            int r1 = Integer.parseInt(ranges[0]);
                            int r2 = Integer.parseInt(ranges[1]);
                            if (editText.getText().length() == ranges[1].length()) {
                                errorFlag = false;
                                int value = Integer.parseInt(editText.getText().toString());
                                if (value >= r1 && value <= r2) {
                                    continue cells;
                                } else {
                                    if (k > 0) {
                                        error += " or ";
                                    }
                                    error += r1 + "-" + r2;
                                    editText.requestFocus();
                                }
                            } else {
                                errorFlag = true;
                            }
                        }
                        // the last range had the entry's length but did not contain it
                        if (!errorFlag) {
                            if (!error.equals("")) {
                                CommonFunctions.showAlertDialog("Please Enter valid number between " + error, activity, "Error");
                            }
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Recalculates the grand totals by summing the quantity text of row totals 1 to 10. The
     * displayed amount is that ticket count multiplied by the draw's mrp, formatted with two
     * decimals in US locale, so the decimal separator is always a dot.
     */
    private void updateTotals() {
        Double grandTotal = 0.0;
        Double unitPrice = Double.parseDouble(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
        int totalTickets = 0;
        for (int i = 1; i < 11; i++) {
            int resIdQty = getResources().getIdentifier("tv_mhColqty" + (i), "id", packageName);
            TextView totalColQty = (TextView) rootView.findViewById(resIdQty);

            if (!totalColQty.getText().toString().equalsIgnoreCase("")) {
                totalTickets += Integer.parseInt(totalColQty.getText().toString());
            }
            int resIdRs = getResources().getIdentifier("tv_mhColrs" + (i), "id", packageName);
            TextView totalColAmount = (TextView) rootView.findViewById(resIdRs);

            if (!totalColAmount.getText().toString().equalsIgnoreCase("")) {
                grandTotal += Double.parseDouble(totalColAmount.getText().toString());
            }
        }
        grandTotal = totalTickets * unitPrice;
        TextView totalQtyView = (TextView) rootView.findViewById(R.id.total_mhqty);
        totalQtyView.setText(String.valueOf(totalTickets));
        TextView totalRsView = (TextView) rootView.findViewById(R.id.total_mhrs);
        totalRsView.setText(String.format(Locale.US, "%.2f", grandTotal));
    }

    /**
     * Writes one row's ticket count and amount; a zero count blanks both fields. For example,
     * count 3 at mrp 2 shows "3" and "6.00", and count 0 gives "0.00", which is then cleared to
     * "".
     */
    private void setRowTotals(int resIdQty, int resIdRs, int count, int index) {
        TextView totalColQty = (TextView) rootView.findViewById(resIdQty);
        if (count > 0) {
            totalColQty.setText(String.valueOf(count));
        } else {
            totalColQty.setText("");
        }
        Double unitPrice = Double.parseDouble(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));

        TextView totalColAmount = (TextView) rootView.findViewById(resIdRs);
        totalColAmount.setText(String.format(Locale.US, "%.2f", count * unitPrice));

        if (totalColAmount.getText().toString().equalsIgnoreCase("0.00")) {
            totalColAmount.setText("");
        }
    }

    /**
     * Sets the grand totals straight from a lucky-pick quantity. For example, "4" at mrp 2.5 shows
     * 4 and "10.00". An empty quantity clears both, and any non-numeric text would make parseInt
     * throw.
     */
    private void setQuantityTotal(String quantity) {
        Double unitPrice = Double.parseDouble(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
        TextView total_mhqty = (TextView) rootView.findViewById(R.id.total_mhqty);
        TextView total_mhrs = (TextView) rootView.findViewById(R.id.total_mhrs);
        if (!quantity.isEmpty()) {
            total_mhqty.setText(quantity);
            total_mhrs.setText(String.format(Locale.US, "%.2f", Integer.parseInt(quantity) * unitPrice));
        } else {
            total_mhqty.setText("");
            total_mhrs.setText("");
        }
    }

    /**
     * Hides all eight row containers; loadSeries makes the needed ones visible again.
     */
    public void hideRows() {
        for (int i = 1; i <= 8; i++) {
            int resId = getResources().getIdentifier("tv_mhrow" + (i), "id", packageName);
            TableRow tableRow = (TableRow) rootView.findViewById(resId);
            tableRow.setVisibility(View.GONE);
        }
    }

    /**
     * Posts postParams to the block-wise sale script and handles the reply on the main thread. It
     * must follow a successful fillPurchaseParams, and printSetting must already be set when no
     * printer is connected and debug mode is off. The progress dialog is dismissed on both the
     * success and error paths.
     */
    public void submitPurchase() {
        String url = "http://" + AppConfig.serverHost + AppConfig.goaFolder + "rpos_ticketsale_blockwise_newscheme.php";
        final ProgressDialog progressDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (!ServerResponseChecker.isValidResponse(response)) {
                                if (response == null || response.trim().equals("")) {
                                    response = "Invalid Server responce.";
                                }
                                String title = "Error";
                                // A stock-unavailable reply is shown as a notification using the
                                // text after "Error-", and the quantity total is restored from
                                // quantityText.
                                if (response.toUpperCase(Locale.US).contains("STOCK NOT AVAILABLE")) {
                                    title = "User Notification";
                                    response = response.split("Error-")[1];
                                    totalQtyView.setText(quantityText);
                                }
                                Log.d("result here.", "" + response);
                                CommonFunctions.showAlertDialog(response, activity, title);
                            } else {
                                // On success the form is reset first. The reply is then split on
                                // "~~": part 0 goes to the activity to finish the transaction and
                                // part 1 is the ticket, which is shown on screen in debug mode or
                                // printed in the background.
                                resetForm(activity, false, blockCount, true, true);
                                setTablesEnabled(true);
                                String[] resultParts = response.split("~~");
                                ((ActivityGoalottery) activity).finishGoaTransaction(resultParts[0]);
                                if (!AppConfig.isPrinterConnected) {
                                    if (AppConfig.debugMode) {
                                        CommonFunctions.showVirtualTicket(activity, resultParts[1]);
                                    } else {
                                        printSetting.printInBackground(activity, resultParts[1]);
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        CommonFunctions.showAlertDialog(activity.getString(error instanceof TimeoutError
                                ? R.string.error_networkTimeout : R.string.error_NetworkError), activity, "Error");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };
        // A new request queue is created per sale; the retry policy allows one 10-second attempt
        // with no retries, so a timeout shows the timeout message instead of resending.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        int socketTimeout = 10000;// 10 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fgmt__goa__type1, container, false);
        return rootView;
    }

    /**
     * Builds the grid from the draw's seriesdata, where rows are separated by "##" and each row is
     * "label~~ranges". It sets blockCount, shows one table row per series, writes the label and
     * range text, and caps each cell's length at the longest range bound. It also fills the
     * spinner with "MultiSeries" followed by each series prefix, so the data must not have more
     * rows than the layout provides.
     */
    public void loadSeries() {
        String allData = AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("seriesdata");
        String[] seriesRows = allData.split("##");
        allSeries = "";
        blockCount = seriesRows.length;
        for (int i = 1; i <= blockCount; i++) {
            int resId = getResources().getIdentifier("tv_mhrow" + (i), "id", packageName);
            TableRow tableRow = (TableRow) rootView.findViewById(resId);
            tableRow.setVisibility(View.VISIBLE);

            String[] seriesData = seriesRows[i - 1].split("~~");
            resId = activity.getResources().getIdentifier("tv_mhs" + (i), "id", packageName);
            TextView textView = (TextView) rootView.findViewById(resId);
            textView.setText(seriesData[0]);
            // A label such as "X-abc" contributes only "X" to allSeries; a label without '-' is
            // used whole.
            if (seriesData[0].contains("-")) {
                allSeries += seriesData[0].split("-")[0] + ",";
            } else {
                allSeries += seriesData[0] + ",";
            }
            resId = getResources().getIdentifier("tv_mhsr" + (i), "id", packageName);
            textView = (TextView) rootView.findViewById(resId);
            textView.setText(seriesData[1]);

            String[] seriesRows1 = seriesData[1].split(",");
            int maxDigits = 0;
            // For ranges "1000-9999,10000-19999" the longest bound is 5 digits, so every cell in
            // the row accepts at most 5 characters.
            for (int k = 0; k < seriesRows1.length; k++) {
                String[] ranges = seriesRows1[k].split("-");
                if (ranges[0].length() > maxDigits) {
                    maxDigits = ranges[0].length();
                }
                if (ranges[1].length() > maxDigits) {
                    maxDigits = ranges[1].length();
                }
            }
            for (int j = 1; j <= 5; j++) {
                resId = activity.getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                EditText editText = (EditText) rootView.findViewById(resId);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});
            }
        }
        // The trailing comma is dropped before splitting so no empty spinner entry is created.
        if (!allSeries.isEmpty()) {
            String[] series = allSeries.substring(0, allSeries.length() - 1).split(",");
            ArrayList<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("MultiSeries");
            for (int x = 0; x < series.length; x++) {
                spinnerArray.add(series[x]);
            }
            seriesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerArray);
            seriesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            seriesSpinner.setAdapter(seriesAdapter);
        }
    }

    /**
     * Wires one entry field to the custom keyboard and the totals watcher. Focus shows or hides
     * the custom keyboard, and a click moves the cursor to the end. The field text is bound to
     * uppercase input with the barcode field, and suggestions are turned off.
     */
    public void setupTextField(int resId) {
        EditText editText = (EditText) rootView.findViewById(resId);
        editText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.showKeyboard(v);
                } else {
                    keyboardHelper.hideKeyboard();
                }
            }
        });
        editText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                EditText editText = (EditText) v;
                editText.setSelection(editText.getText().length());
                keyboardHelper.showKeyboard(v);
            }
        });
        editText.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                EditText editText = (EditText) v;
                // Input type is cleared only while the touch is handled, so the system keyboard
                // does not open but the touch still places focus; it is then restored and the
                // cursor is moved to the end.
                int inType = editText.getInputType(); // backup the input type
                editText.setInputType(InputType.TYPE_NULL); // disable soft input
                editText.onTouchEvent(event); // call native handler
                editText.setInputType(inType); // restore input type
                editText.setSelection(editText.getText().length());
                v.performClick(); // call performClick for accessibility
                return true;
            }
        });
        CommonFunctions.bindUppercaseInput(editText, (EditText) activity.findViewById(R.id.etv_numBarcode));
        editText.addTextChangedListener(new TableTextWatcher(resId));
        int inpType = editText.getInputType();
        inpType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editText.setInputType(inpType);
    }

    /**
     * Clears all cells, row totals and grand totals through the activity's view tree, and unticks
     * the option boxes. isClearText also re-runs setupTextField for each cell. isForAllSeries and
     * isforLuckypick decide whether those two modes are cleared too. Any exception is printed and
     * swallowed, so a partial reset is possible.
     */
    public void resetForm(Activity activity, boolean isClearText, int numblocks, boolean isForAllSeries, boolean isforLuckypick) {
        try {
            for (int i = 1; i <= numblocks; i++) {
                for (int j = 1; j <= 5; j++) {
                    int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                    EditText editText = (EditText) activity.findViewById(resId);
                    if (editText != null) {
                        if (isClearText) {
                            setupTextField(resId);
                        }
                        if (!editText.getText().toString().isEmpty()) {
                            // Setting ignoreChange before clearing a non-empty cell makes its
                            // watcher skip that change instead of recomputing totals mid-reset.
                            ignoreChange = true;
                            editText.setText("");
                        }
                    }
                }
            }
            for (int i = 1; i <= numblocks; i++) {
                int resId = getResources().getIdentifier("tv_mhColqty" + (i), "id", packageName);
                TextView tv_qty = (TextView) activity.findViewById(resId);
                if (tv_qty != null && !tv_qty.getText().toString().isEmpty()) {
                    ignoreChange = true;
                    tv_qty.setText("");
                }
                resId = getResources().getIdentifier("tv_mhColrs" + (i), "id", packageName);
                TextView tv_rs = (TextView) activity.findViewById(resId);
                if (tv_rs != null && !tv_rs.getText().toString().isEmpty()) {
                    ignoreChange = true;
                    tv_rs.setText("");
                }
            }
            int resId = getResources().getIdentifier("total_mhrs", "id", packageName);
            TextView total_mhrs = (TextView) activity.findViewById(resId);
            if (total_mhrs != null && !total_mhrs.getText().toString().isEmpty()) {
                total_mhrs.setText("");
            }
            resId = getResources().getIdentifier("total_mhqty", "id", packageName);
            TextView total_mhqty = (TextView) activity.findViewById(resId);
            if (total_mhqty != null && !total_mhqty.getText().toString().isEmpty()) {
                total_mhqty.setText("");
            }
            if (allSeriesCheck.isChecked() && isForAllSeries) {
                ignoreChange = true;
                allSeriesCheck.setChecked(false);
            }
            if (multiTransCheck.isChecked()) {
                multiTransCheck.setChecked(false);
            }
            if (serialTicketCheck.isChecked()) {
                serialTicketCheck.setChecked(false);
            }
            if (blockCheck.isChecked()) {
                blockCheck.setChecked(false);
            }
            // Turning lucky pick off also hides its quantity field, resets the spinner to its
            // first entry and disables the lucky-pick-only options.
            if (luckyPickCheck.isChecked() && isforLuckypick) {
                ignoreChange = true;
                luckyPickCheck.setChecked(false);
                luckyPicEdit.setVisibility(View.INVISIBLE);
                seriesSpinner.setSelection(0);
                seriesSpinner.setEnabled(false);
                blockCheck.setEnabled(false);
                serialTicketCheck.setEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * activity and packageName are captured here because every getIdentifier lookup in later
     * callbacks depends on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        activity = getActivity();
        packageName = activity.getPackageName();
    }

    /**
     * Enables or disables every grid cell; ids that resolve to no view are skipped.
     */
    public void setTablesEnabled(boolean able) {
        for (int i = 1; i <= blockCount; i++) {
            for (int j = 1; j <= 5; j++) {
                int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                EditText editText = (EditText) rootView.findViewById(resId);
                if (editText != null) {
                    editText.setEnabled(able);
                }
            }
        }
    }

    /**
     * Binds the views and loads the series before anything else reads blockCount or the spinner.
     * It then creates the keyboard and does a full reset that also wires every cell through
     * setupTextField. The checkbox and spinner listeners are installed afterwards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int resId = getResources().getIdentifier("total_mhqty", "id", packageName);
        totalQtyView = (TextView) rootView.findViewById(resId);
        resId = getResources().getIdentifier("total_mhrs", "id", packageName);
        totalAmountView = (TextView) rootView.findViewById(resId);
        luckyPickCheck = (CheckBox) rootView.findViewById(R.id.chk_mhluckypick);
        multiTransCheck = (CheckBox) rootView.findViewById(R.id.chk_multitransno);
        serialTicketCheck = (CheckBox) rootView.findViewById(R.id.chk_serialTktNo);
        blockCheck = (CheckBox) rootView.findViewById(R.id.chk_LpBlock);
        allSeriesCheck = (CheckBox) rootView.findViewById(R.id.chk_mhall);
        luckyPicEdit = (EditText) rootView.findViewById(R.id.et_luckypic);
        manualSeriesEdit = (EditText) rootView.findViewById(R.id.et_manualSeries);
        seriesSpinner = (Spinner) rootView.findViewById(R.id.spinner_loteryseries);
        // postParams must exist before the first purchase, because fillPurchaseParams clears it
        // without a null check.
        postParams = new HashMap<>();
        postParams.putAll(AppConfig.settingsCache);

        loadSeries();

        seriesSpinner.setEnabled(false);
        blockCheck.setEnabled(false);
        serialTicketCheck.setEnabled(false);

        keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
        keyboardView = keyboardHelper.getKeyboardView();
        keyboardView.requestFitSystemWindows();

        keyboardView.setOnKeyboardActionListener(keyListener);
        resetForm(activity, true, blockCount, true, true);
        setTablesEnabled(true);

        // Ticking lucky pick locks the grid, clears it, shows the quantity field set to 1 and
        // enables the series spinner and its options. Unticking restores the grid. In both cases
        // all-series mode is then unticked.
        luckyPickCheck.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    setTablesEnabled(false);
                    luckyPicEdit.setVisibility(View.VISIBLE);
                    resetForm(activity, false, blockCount, false, false);
                    luckyPicEdit.setText("1");
                    luckyPicEdit.requestFocus();
                    luckyPicEdit.setSelection(luckyPicEdit.getText().length());
                    setQuantityTotal(luckyPicEdit.getText().toString());
                    seriesSpinner.setEnabled(true);
                    blockCheck.setEnabled(true);
                    serialTicketCheck.setEnabled(true);
                } else {
                    setTablesEnabled(true);
                    seriesSpinner.setSelection(0);
                    seriesSpinner.setEnabled(false);
                    blockCheck.setEnabled(false);
                    serialTicketCheck.setEnabled(false);
                    luckyPicEdit.setVisibility(View.INVISIBLE);
                    resetForm(activity, false, blockCount, false, false);
                }
                allSeriesCheck.setChecked(false);
            }
        });

        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                selectedSeries = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // All-series mode leaves only row 1 editable, and the keyboard handler mirrors row 1 into
        // the other rows; unticking re-enables every cell. Both directions end by turning lucky
        // pick off and clearing the grid.
        allSeriesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked && luckyPickCheck.isChecked()) {
                    return; // unchecked by ticking lucky pick, which has set the form up itself
                }
                String thisPackageName = activity.getPackageName();
                if (isChecked) {
                    int resId = getResources().getIdentifier("etMhTable11", "id", thisPackageName);
                    EditText editText = (EditText) rootView.findViewById(resId);
                    editText.requestFocus();
                    for (int i = 1; i <= blockCount; i++) {
                        for (int j = 1; j <= 5; j++) {
                            resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", thisPackageName);
                            editText = (EditText) rootView.findViewById(resId);
                            if (editText != null) {
                                if (!editText.isEnabled() && i == 1) {
                                    editText.setEnabled(true);
                                }
                                if (editText.isEnabled() && i != 1) {
                                    editText.setEnabled(false);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 1; i <= blockCount; i++) {
                        for (int j = 1; j <= 5; j++) {
                            int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", thisPackageName);
                            EditText editText = (EditText) rootView.findViewById(resId);
                            if (editText != null) {
                                if (!editText.isEnabled()) {
                                    editText.setEnabled(true);
                                }
                            }
                        }
                    }
                }
                luckyPickCheck.setChecked(false);
                seriesSpinner.setSelection(0);
                seriesSpinner.setEnabled(false);
                blockCheck.setEnabled(false);
                serialTicketCheck.setEnabled(false);
                luckyPicEdit.setVisibility(View.INVISIBLE);
                resetForm(activity, false, blockCount, false, false);
            }
        });

        // The lucky-pick and manual-series fields get the same keyboard wiring; the cells
        // themselves were already wired by the earlier reset.
        setupTextField(luckyPicEdit.getId());
        setupTextField(manualSeriesEdit.getId());
    }

    /**
     * Recomputes totals after a field changes, using the field's view tag. A tag of 101 updates
     * the grand totals from that field's value as a quantity. A tag equal to a row number recounts
     * that row, and ignoreChange suppresses one pass.
     */
    private class TableTextWatcher implements TextWatcher {
        int fieldId;

        public TableTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreChange) {
                ignoreChange = false;
            } else {
                String editableTag="";
                EditText editText;
                editText = (EditText) rootView.findViewById(fieldId);
                // The tag is parsed as an integer, so every field carrying this watcher needs a
                // numeric tag.
                editableTag = editText.getTag().toString();
                if (ignoreChange) {
                    ignoreChange = false;

                } else if (Integer.parseInt(editableTag) == 101) {
                    setQuantityTotal(editText.getText().toString());
                } else {
                    for (int i = 1; i <= blockCount; i++) {
                        if (Integer.parseInt(editableTag) == i) {
                            // Only cells with more than 3 characters that are not "0" count as
                            // tickets. For example, "1234", "56", "", "0" and "98765" give a count
                            // of 2.
                            int count = 0;
                            for (int j = 1; j <= 5; j++) {
                                int resId = getResources().getIdentifier("etMhTable" + (i) + (j), "id", packageName);
                                EditText editText1 = (EditText) rootView.findViewById(resId);
                                if (!editText1.getText().toString().equalsIgnoreCase("")
                                        && !editText1.getText().toString().equalsIgnoreCase("0")
                                        && editText1.getText().toString().length() > 3) {
                                    count++;
                                }
                            }
                            int resIdQty = getResources().getIdentifier("tv_mhColqty" + (i), "id", packageName);
                            int resIdRs = getResources().getIdentifier("tv_mhColrs" + (i), "id", packageName);
                            setRowTotals(resIdQty, resIdRs, count, i - 1);
                            updateTotals();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each resume clears the form and rewires the entry fields, so a half-entered ticket does not
     * survive leaving the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetForm(activity, true, blockCount, true, true);
    }
}
