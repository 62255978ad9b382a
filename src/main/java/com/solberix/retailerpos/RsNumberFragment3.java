/*
 * Runs a ten-by-ten grid of quantity fields for buying lottery numbers, driven by a custom
 * on-screen keyboard instead of the system one. Each edit flows through RowTextWatcher into
 * per-row quantity and amount totals, then into the grand total in row 11, which is scaled by the
 * number of advance draws picked. The keyboard's purchase key calls buildRequestParams to fill the
 * shared requestParams list and classify the order, and submitPurchase then posts that list in
 * PurchaseTask, whose reply updates the balance, the saved transaction data and the printing.
 * Views are found by composed id names such as etRsNum plus row and column, so every layout must
 * define all of them. onActivityCreated has to run resetInputs in bind mode once before any later
 * call clears the grid.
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
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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

/**
 * Also receives onResult and onCancel callbacks from the number picker, which is opened with this
 * fragment as its listener.
 */
public class RsNumberFragment3 extends android.support.v4.app.Fragment implements ActivityResultListener {

    /**
     * Static, so the last focused row is shared by every instance of this fragment and outlives
     * any single one. The focus listener relabels the column headers only when this value changes.
     */
    private static int lastRowTag;

    private Activity activity;
    /**
     * Sent as numberoption. The spinner listener briefly uses it as a divisor of 1 or 2, then sets
     * it to the selected position: 0 All, 1 Even, 2 Odd.
     */
    private int numberOption = 1;
    private ArrayAdapter<String> blockAdapter;

    private PrintSetting printSetting;

    /**
     * Raised around programmatic clears in resetInputs so that RowTextWatcher skips recomputing
     * totals for that edit. The watcher also lowers it when it finds it set.
     */
    private boolean suppressTextWatch = false;
    /**
     * True only for the first resetInputs call from onActivityCreated, which then binds listeners
     * to every field instead of clearing them.
     */
    private boolean normalMode = false;
    private Button advanceDrawButton;
    private Button trDetailButton;
    private Button moreNumberButton;
    private Spinner blockSpinner;
    private View rootView;
    private Button resultButton;
    private LinearLayout resultLayout;
    /**
     * Rebuilt from scratch by each buildRequestParams call and read later by PurchaseTask on its
     * worker thread, after the grid has already been cleared.
     */
    private ArrayList<NameValuePair> requestParams = new ArrayList<>(2);
    private String packageName;
    /**
     * Per-row unit amount used in the header labels and the row money totals. It equals the
     * matching amountOptions entry, halved when Even or Odd is picked, and holds nulls until the
     * spinner's first selection.
     */
    private String[] rowAmounts = new String[AppConfig.amountOptions.length];
    private KeyboardView keyboardView;
    /**
     * Set by the touch listener and cleared by the click listener once it has shown the keyboard.
     */
    private boolean touchedFlag = false;
    private KeyboardHelper keyboardHelper;

    /**
     * Watches one grid field and recomputes the totals of that field's whole row on every change.
     */
    private class RowTextWatcher implements TextWatcher {

        /**
         * Holds the view id of the watched field, not a row number; the row comes from the field's
         * tag.
         */
        int row;

        public RowTextWatcher(int row) {
            this.row = row;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The tag holds the row number as text, "1" to "10", so the parseInt below must
            // succeed for every bound field.
            EditText editText = (EditText) rootView.findViewById(row);
            String tag = editText.getTag().toString();

            // A programmatic clear from resetInputs lands here. The flag is consumed so that only
            // this one change is skipped, because resetInputs blanks the total views itself.
            if (suppressTextWatch) {
                suppressTextWatch = false;
                return;
            }

            // The loop runs over the row numbers only to find the one matching the tag, so exactly
            // one iteration does any work.
            for (int i = 1; i < 11; i++) {
                if (Integer.parseInt(tag) == i) {
                    int total = 0;
                    for (int j = 0; j < 10; j++) {
                        // Ids are composed as etRsNum plus row plus column, so row 10 column 9
                        // gives etRsNum109. Blank fields add nothing: fields holding 2, 5 and
                        // blank give a total of 7.
                        int etRef = getResources().getIdentifier("etRsNum" + i + j, "id", packageName);
                        EditText etVal = (EditText) rootView.findViewById(etRef);
                        total = !etVal.getText().toString().equalsIgnoreCase("") ? total + Integer.parseInt(etVal.getText().toString()) : total;
                    }

                    int tvRownumber = getResources().getIdentifier("tv_numberqty" + i, "id", packageName);
                    int tvRowRNumber = getResources().getIdentifier("tv_numberrs" + i, "id", packageName);
                    // The row index is passed as i - 1 because rowAmounts is zero-based.
                    updateRowTotals(tvRownumber, tvRowRNumber, total, i - 1);
                    updateTotals();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys act on whichever view has focus in the activity window. Only a view whose class
            // is exactly EditText is accepted, so subclasses and non-text views ignore key
            // presses.
            View focusCurrent = activity.getWindow().getCurrentFocus();

            if (focusCurrent == null || focusCurrent.getClass() != EditText.class) return;
            EditText etOnFocus = (EditText) focusCurrent;

            Editable editable = etOnFocus.getText();
            int start = etOnFocus.getSelectionStart();

            // DONE hides the custom keyboard. DELETE removes the character before the cursor and
            // does nothing when the cursor is at the start of the field.
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                keyboardHelper.hideKeyboard();

            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && start > 0) editable.delete(start - 1, start);

            } else if (primaryCode == 55002) {
                View next = etOnFocus.focusSearch(View.FOCUS_LEFT);
                if (next != null) next.requestFocus();

            } else if (primaryCode == 55003) {
                switch (etOnFocus.getId()) {
                    case R.id.etRsNum19:
                    case R.id.etRsNum29:
                    case R.id.etRsNum39:
                    case R.id.etRsNum49:
                    case R.id.etRsNum59:
                    case R.id.etRsNum69:
                    case R.id.etRsNum79:
                    case R.id.etRsNum89:
                    case R.id.etRsNum99:
                    case R.id.etRsNum109:
                        break;
                    default:
                        View next = etOnFocus.focusSearch(View.FOCUS_RIGHT);
                        if (next != null) next.requestFocus();
                }
            } else if (primaryCode == 55000) {
                View next = etOnFocus.focusSearch(View.FOCUS_UP);
                if (next != null) next.requestFocus();

            } else if (primaryCode == 55005) {
                switch (etOnFocus.getId()) {
                    case R.id.etRsNum100:
                    case R.id.etRsNum101:
                    case R.id.etRsNum102:
                    case R.id.etRsNum103:
                    case R.id.etRsNum104:
                    case R.id.etRsNum105:
                    case R.id.etRsNum106:
                    case R.id.etRsNum107:
                    case R.id.etRsNum108:
                    case R.id.etRsNum109:
                        break;
                    default:
                        View next = etOnFocus.focusSearch(View.FOCUS_DOWN);
                        if (next != null && next.getClass() == EditText.class) {
                            if (next != null) next.requestFocus();
                        } else {
                            keyboardHelper.showKeyboard(etOnFocus);
                        }
                }
            } else if (primaryCode == 55051) {
                if (AppConfig.isPrinterConnected || BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    // Status 1 means no quantities were entered, 2 a total over 1000 that needs
                    // confirmation, 3 a total beyond the available credit, and 0 ready to send.
                    // The credit check runs last, so 3 wins over 2.
                    int requestStatus = buildRequestParams();
                    if (requestStatus == 1) {
                        CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, AppConfig.ticketType);
                    } else if (requestStatus == 2) {
                        showConfirmDialog("Do You Want Tickets of M.R.P. More Than \u20b9 1000.", activity);
                    } else if (requestStatus == 3) {
                        CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, AppConfig.ticketType);
                    } else if (requestStatus == 0) {
                        submitPurchase();
                    }
                } else {
                    CommonFunctions.enableBluetooth(activity);
                }
            } else if (primaryCode == 55052) {
                resetInputs(getActivity(), false);
                MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
            } else {
                editable.insert(start, Character.toString((char) primaryCode));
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
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * Fills requestParams from the grid and returns the status that the purchase key acts on. The
     * draw date and time come from the current draw's entry in lotteryList.
     */
    private int buildRequestParams() {
        int status = 1;
        requestParams.clear();

        requestParams.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
        requestParams.add(new BasicNameValuePair("drawdate", DateTimeHelper.toIsoDate(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawdate"))));
        requestParams.add(new BasicNameValuePair("drawtime", AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawtime")));
        requestParams.add(new BasicNameValuePair("opt", "0"));

        // The selected draw label list has its last character dropped before it is sent. With no
        // advance draws, an empty drawtimelist is still sent.
        if (!AdvanceDraw.getSelectedDrawLabels().isEmpty()) {
            String drawNames = AdvanceDraw.getSelectedDrawLabels().substring(0, AdvanceDraw.getSelectedDrawLabels().length() - 1);
            requestParams.add(new BasicNameValuePair("drawtimelist", drawNames));
        } else {
            requestParams.add(new BasicNameValuePair("drawtimelist", ""));
        }

        // next numbers only the rows that have entries, so empty rows leave no gap: when rows 2
        // and 5 have quantities, they are sent as groups 1 and 2.
        int next = 1;
        boolean mainNumEmpty = true;

        for (int i = 1; i < 11; i++) {
            // A quantity becomes an amount by multiplying it by the row's option divided by 10,
            // using integer division. An option of 20 gives a cost of 2, so a quantity of 3 is
            // sent as 6.
            int cost = Integer.parseInt(AppConfig.amountOptions[i - 1]) / 10;
            boolean numEntered = false;

            for (int j = 0; j < 10; j++) {
                int entryId = rootView.getResources().getIdentifier("etRsNum" + i + j, "id", packageName);
                EditText editText = (EditText) rootView.findViewById(entryId);
                // Blank fields and fields holding "0" are skipped and send no parameters; any
                // other text must parse as an integer.
                if ((editText.getText().toString().trim().equals("") || editText.getText().toString().trim().equals("0")))
                    continue;
                // The value is selectedNumberKey followed by the row index and the column, so row
                // 3 column 5 gives the key plus 25. The name carries the group index and the
                // column: txtd015 for column 5 of the first filled row.
                requestParams.add(new BasicNameValuePair("txtd0" + next + j, AppConfig.selectedNumberKey + (i - 1) + j));
                requestParams.add(new BasicNameValuePair("txtq0" + next + j, "" + Integer.parseInt(editText.getText().toString()) * cost));
                mainNumEmpty = false;
                numEntered = true;
            }
            if (numEntered) {
                // Each filled row also gets its own mrp and lottxt entries. lottxt is the advance
                // draw code list minus its last character, or the current draw code when no
                // advance draw is picked.
                requestParams.add(new BasicNameValuePair("mrp" + next, AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp")));

                if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
                    String drawNames = AdvanceDraw.getSelectedDrawCodes().substring(0, AdvanceDraw.getSelectedDrawCodes().length() - 1);
                    requestParams.add(new BasicNameValuePair("lottxt" + next, drawNames));
                } else {
                    requestParams.add(new BasicNameValuePair("lottxt" + next, AppConfig.currentDrawCode));
                }

                next++;
            }
        }

        // With at least one entry, the grand total shown in row 11's amount view decides the
        // status. updateTotals fills that view after each edit.
        if (!mainNumEmpty) {
            status = 0;
            int tvNameNum = rootView.getResources().getIdentifier("tv_numberrs" + 11, "id", packageName);
            TextView tvNum = (TextView) rootView.findViewById(tvNameNum);
            Double txtRsXValue = Double.parseDouble(tvNum.getText().toString());

            if (txtRsXValue.intValue() > 1000) {
                status = 2;
            }
            // Available credit is the credit limit minus the balance: with a limit of 5000 and a
            // balance of 4500, a total of 600 exceeds 500 and gives status 3. The total is
            // truncated to int before both comparisons, so 1000.50 does not count as over 1000.
            if (txtRsXValue.intValue() > AppSettings.getCreditLimit() - AppSettings.getBalance()) {
                status = 3;
            }
            // The total text is stored in the session for this ticket type, so the post and
            // saveTransactionResult reuse the same string.
            AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = tvNum.getText().toString();
            requestParams.add(new BasicNameValuePair("numberoption", String.valueOf(numberOption)));
            requestParams.add(new BasicNameValuePair("lotcount", "10"));
            requestParams.add(new BasicNameValuePair("pport", "1"));
            requestParams.add(new BasicNameValuePair("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount));
            requestParams.add(new BasicNameValuePair("regTransno", "0"));

            // The printer parameter names the configured model only for one specific model and is
            // sent as 0 for every other.
            if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")) {
                requestParams.add(new BasicNameValuePair("printer", "TM-P20"));
            } else {
                requestParams.add(new BasicNameValuePair("printer", "0"));
            }
        }
        return status;
    }

    /**
     * Sums the row quantities and amounts of rows 1 to 10, skipping blanks, and writes them to row
     * 11 as an integer and a two-decimal amount.
     */
    private void updateTotals() {
        Double rsTotal = 0d;
        int total = 0;

        for (int i = 1; i < 11; i++) {
            int tvNumTotal = getResources().getIdentifier("tv_numberqty" + i, "id", packageName);
            TextView tvNumberqty = (TextView) rootView.findViewById(tvNumTotal);
            total = !tvNumberqty.getText().toString().equalsIgnoreCase("") ? total + Integer.parseInt(tvNumberqty.getText().toString()) : total;

            int tvNumTotalRs = getResources().getIdentifier("tv_numberrs" + i, "id", packageName);
            TextView tvNumberRs = (TextView) rootView.findViewById(tvNumTotalRs);
            rsTotal = !tvNumberRs.getText().toString().equalsIgnoreCase("") ? rsTotal + Double.parseDouble(tvNumberRs.getText().toString()) : rsTotal;
        }

        // With advance draws picked, both totals are multiplied by the number of comma-separated
        // codes. Two codes with row sums of 7 and 140.00 give 14 and 280.00.
        if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
            int selectedDraw = AdvanceDraw.getSelectedDrawCodes().split(",").length;
            rsTotal = rsTotal * selectedDraw;
            total = total * selectedDraw;
        }
        ((TextView) rootView.findViewById(R.id.tv_numberqty11)).setText(String.valueOf(total));
        ((TextView) rootView.findViewById(R.id.tv_numberrs11)).setText(String.format(Locale.US, "%.2f", rsTotal));
    }

    /**
     * Shows a row's quantity and its amount, which is quantity times mrp times the row's unit
     * amount: quantity 4, mrp 2 and unit 10 give 80.00. A zero quantity leaves both views blank
     * rather than showing 0 and 0.00.
     */
    private void updateRowTotals(int rownumber, int rowRnumber, int total, int i) {
        TextView tv_number_qty = (TextView) rootView.findViewById(rownumber);
        if (total > 0) tv_number_qty.setText(String.valueOf(total)); else tv_number_qty.setText("");

        Double mrp = Double.parseDouble(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp"));
        TextView tv_number_rs = (TextView) rootView.findViewById(rowRnumber);
        tv_number_rs.setText(String.format(Locale.US, "%.2f", total * mrp * Integer.parseInt(rowAmounts[i])));

        if (tv_number_rs.getText().toString().equalsIgnoreCase("0.00")) tv_number_rs.setText("");
    }

    /**
     * Relabels the ten column headers for the focused row. With a selectedNumberKey of 5 and row
     * 3, column 1 reads 5200 over 5209, the first and last number in that column's block.
     */
    private void setRowLabels(Integer rowNumber) {
        String rowNumToSelectedNumRange = AppConfig.selectedNumberKey + (rowNumber - 1);
        String seriesInputRange = "0\n" + AppConfig.selectedNumberKey + (rowNumber - 1);
        for (int i = 1; i < 11; i++) {
            int indexNum = getResources().getIdentifier("tv_num_normal" + i, "id", packageName);
            TextView tvNumNormal = (TextView) rootView.findViewById(indexNum);
            tvNumNormal.setText(rowNumToSelectedNumRange + (i - 1) + seriesInputRange + (i - 1) + "9");
        }
    }

    /**
     * The reply is split on #. Index 1 is the new balance, 2 the credit limit, 3 the server time
     * and 4 the transaction number; index 0 is not read. A reply with fewer than five parts
     * throws, and onPostExecute catches that and reports it.
     */
    private void saveTransactionResult(String response) {
        String[] responseParts = response.split("#");
        AppSettings.setBalance(responseParts[1]);
        AppSettings.setCreditLimit(responseParts[2]);
        AppConfig.serverTime = responseParts[3];
        String transNo = responseParts[4];

        TextView limitsView = (TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2);
        MainMenuActivity.toggleBalanceVisibility(limitsView, false);

        ((TextView) activity.findViewById(R.id.tv_lastTransNumber)).setText(transNo);
        ((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt)).setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

        // The last transaction number and amount are saved in a preference file named per ticket
        // type, and the transaction is then recorded through saveTransaction under the same name.
        String SHARED_PREF_NAME = "T3" + AppConfig.ticketType + "_PREF";
        CommonFunctions.savePreference(activity, SHARED_PREF_NAME, "user_trno", transNo);
        CommonFunctions.savePreference(activity, SHARED_PREF_NAME, "user_tramt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

        CommonFunctions.saveTransaction(getActivity(), transNo, String.valueOf(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount), SHARED_PREF_NAME);
    }

    /**
     * Sends the prepared requestParams. It is reached after buildRequestParams returns 0, or
     * returns 2 and the user confirms.
     */
    public void submitPurchase() {
        NetworkUtil networkUtil = new NetworkUtil(activity);

        if (!networkUtil.isNetworkConnected()) {
            CommonFunctions.showAlertDialog("Please check internet connectivity", activity, AppConfig.ticketType);
        } else {
            printSetting = new PrintSetting();
            // The post goes ahead in debug mode, when a printer is flagged as connected, or when
            // sendPrintData succeeds. Otherwise nothing is sent and the grid keeps its entries.
            boolean canProceed = AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.sendPrintData(activity, AppConfig.ticketType);
            if (canProceed) {
                new PurchaseTask().execute();
                // The grid is cleared at once, before any reply arrives. The request uses the
                // already built requestParams, which clearing the fields does not change.
                resetInputs(activity, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by printerModel: one of two named models or the default. All three
        // layouts are searched for the same ids afterwards.
        try {
            if (AppConfig.printerModel.equalsIgnoreCase("DELL"))
                rootView = inflater.inflate(R.layout.dell_rs_num_f1, container, false);
            else if (AppConfig.printerModel.equalsIgnoreCase("IBALL"))
                rootView = inflater.inflate(R.layout.iball_rs_num_f1, container, false);
            else
                rootView = inflater.inflate(R.layout.rs_num_f1, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hands the button to MainMenuActivity, then opens the advance-draw picker with request
        // code 111.
        advanceDrawButton = (Button) rootView.findViewById(R.id.btn_advancdraw);
        advanceDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);
                Intent pickDrawTimeIntent = new Intent(activity, AdvanceDraw.class);
                startActivityForResult(pickDrawTimeIntent, 111);
            }
        });

        trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
        trDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent trDetailIntent = new Intent(activity, ActivityTrDetail.class);
                startActivity(trDetailIntent);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        moreNumberButton = (Button) rootView.findViewById(R.id.btn_moreNumber);
        moreNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the number picker with this fragment as the listener that receives
                // onResult or onCancel.
                CommonFunctions.showNumberPicker(activity, 0, RsNumberFragment3.this);
            }
        });

        resultButton = (Button) rootView.findViewById(R.id.btnRsultChart);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.layout_result1);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the result panel. Showing it starts ChartTask and hides every row's
                // quantity and amount views; hiding it goes through resetResultView, which
                // restores them.
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    resetResultView();
                } else {
                    new ChartTask().execute();
                    MainMenuActivity.showTodayResult(activity, rootView, resultButton, AppConfig.selectedDrawName);
                    resultLayout.setVisibility(View.VISIBLE);

                    for (int i = 1; i < 11; i++) {
                        int tvNumTotal = getResources().getIdentifier("tv_numberqty" + i, "id", packageName);
                        TextView tvNumberqty = (TextView) rootView.findViewById(tvNumTotal);
                        tvNumberqty.setVisibility(View.GONE);

                        int tvNumTotalRs = getResources().getIdentifier("tv_numberrs" + i, "id", packageName);
                        TextView tvNumberRs = (TextView) rootView.findViewById(tvNumTotalRs);
                        tvNumberRs.setVisibility(View.GONE);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Hides the result panel, restores the button label and shows the row total views again. It
     * has the same effect whether or not the panel is open.
     */
    protected void resetResultView() {
        resultButton.setText("Result");
        resultLayout.setVisibility(View.GONE);

        for (int i = 1; i < 11; i++) {
            int tvNumTotal = getResources().getIdentifier("tv_numberqty" + i, "id", packageName);
            TextView tvNumberqty = (TextView) rootView.findViewById(tvNumTotal);
            tvNumberqty.setVisibility(View.VISIBLE);

            int tvNumTotalRs = getResources().getIdentifier("tv_numberrs" + i, "id", packageName);
            TextView tvNumberRs = (TextView) rootView.findViewById(tvNumTotalRs);
            tvNumberRs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches focus, click, touch and text listeners to one grid field, which is looked up in the
     * activity. The first resetInputs calls it once for each field.
     */
    public void bindInputField(int id) {
        final EditText editText = (EditText) activity.findViewById(id);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String tag = ((EditText) v).getTag().toString();

                // Focus moving into a different row relabels the columns for that row and records
                // the row in lastRowTag. When focus stays within the same row the method returns
                // early, so the show and hide below are skipped.
                if (tag.compareTo("1") == 0) {
                    if (lastRowTag == 1) return;
                    lastRowTag = 1;
                    setRowLabels(1);

                } else if (tag.compareTo("2") == 0) {
                    if (lastRowTag == 2) return;
                    lastRowTag = 2;
                    setRowLabels(2);

                } else if (tag.compareTo("3") == 0) {
                    if (lastRowTag == 3) return;
                    lastRowTag = 3;
                    setRowLabels(3);

                } else if (tag.compareTo("4") == 0) {
                    if (lastRowTag == 4) return;
                    lastRowTag = 4;
                    setRowLabels(4);

                } else if (tag.compareTo("5") == 0) {
                    if (lastRowTag == 5) return;
                    lastRowTag = 5;
                    setRowLabels(5);

                } else if (tag.compareTo("6") == 0) {
                    if (lastRowTag == 6) return;
                    lastRowTag = 6;
                    setRowLabels(6);

                } else if (tag.compareTo("7") == 0) {
                    if (lastRowTag == 7) return;
                    lastRowTag = 7;
                    setRowLabels(7);

                } else if (tag.compareTo("8") == 0) {
                    if (lastRowTag == 8) return;
                    lastRowTag = 8;
                    setRowLabels(8);

                } else if (tag.compareTo("9") == 0) {
                    if (lastRowTag == 9) return;
                    lastRowTag = 9;
                    setRowLabels(9);

                } else if (tag.compareTo("10") == 0) {
                    if (lastRowTag == 10) return;
                    lastRowTag = 10;
                    setRowLabels(10);
                }

                if (hasFocus) {
                    keyboardHelper.showKeyboard(v);
                } else {
                    keyboardHelper.hideKeyboard();
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click shows the keyboard only when it is hidden, so repeated taps on a field
                // do not show it again.
                if (!keyboardHelper.isKeyboardVisible()) {
                    keyboardHelper.showKeyboard(v);
                    touchedFlag = false;
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                int inType = editText.getInputType();

                // The input type is TYPE_NULL only while the field handles the touch, so the
                // cursor moves but the system soft keyboard stays closed; the original type is
                // restored afterwards.
                editText.setInputType(InputType.TYPE_NULL); // Disable soft input
                editText.onTouchEvent(event);               // Let the field handle the touch
                editText.setInputType(inType);

                // performClick passes the touch on to the click listener above, because returning
                // true consumes the event.
                v.performClick();
                touchedFlag = true;

                return true; // Consume touch event
            }
        });

        CommonFunctions.bindUppercaseInput(editText, (EditText) activity.findViewById(R.id.etv_numBarcode));
        // The watcher receives the field's view id, which it uses to find the field and its row
        // tag.
        editText.addTextChangedListener(new RowTextWatcher(id));

        // ORs the no-suggestions flag into the existing input type, keeping its other bits.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public void onResult(Activity activity, String result) {
        if (result.equalsIgnoreCase("RESET")) {
            resetInputs(this.activity, false);
        }
        resetRows(false);
        MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
        resetResultView();
        blockSpinner.setSelection(0);
    }

    /**
     * In bind mode it attaches listeners to all 100 fields; otherwise it clears their text and
     * focuses the first field. Either way the total views of rows 1 to 11 are blanked, row 11
     * being the grand total. It also replaces the stored activity with the one passed in, and any
     * exception stops the pass and is only printed.
     */
    public void resetInputs(Activity activity, boolean lastNormalInputMode) {
        this.activity = activity;
        this.normalMode = lastNormalInputMode;

        try {
            for (int i = 1; i < 11; i++) {
                for (int j = 0; j < 10; j++) {
                    int id = getResources().getIdentifier("etRsNum" + i + j, "id", packageName);
                    if (normalMode) {
                        bindInputField(id);
                    } else {
                        EditText editText = (EditText) rootView.findViewById(id);
                        if (i == 1 && j == 0) editText.requestFocus();
                        if (!editText.getText().toString().isEmpty()) {
                            // Only non-empty fields are cleared, so the flag is raised only when a
                            // change event will actually follow and consume it.
                            suppressTextWatch = true;
                            editText.setText("");
                            suppressTextWatch = false;
                        }
                    }
                }
            }

            for (int i = 1; i < 12; i++) {
                int tvRowRnumber = getResources().getIdentifier("tv_numberqty" + i, "id", packageName);
                TextView tv_number_qty = (TextView) rootView.findViewById(tvRowRnumber);
                if (!tv_number_qty.getText().toString().isEmpty()) tv_number_qty.setText("");

                int tvRowRRnumber = getResources().getIdentifier("tv_numberrs" + i, "id", packageName);
                TextView tv_number_rrs = (TextView) rootView.findViewById(tvRowRRnumber);
                if (!tv_number_rrs.getText().toString().isEmpty()) tv_number_rrs.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity and packageName are set here, before any views exist, because every composed id
        // lookup needs the package name.
        activity = getActivity();
        packageName = activity.getPackageName();
    }

    /**
     * Rewrites both header rows. The normal headers go back to the first row's numbers whichever
     * field has focus. With key 5, mrp 2 and unit 10, column 1 shows 5000 over 5009, and its
     * series header shows 5000-5099 (2*10).
     */
    public void resetRows(Boolean allReset) {
        if (allReset) resetInputs(activity, false);

        String mrp = AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp");
        String dualRange = "99 (" + mrp + "*";
        String singleRange = "00-" + AppConfig.selectedNumberKey;
        String normalRange = "0\n" + AppConfig.selectedNumberKey + "0";
        String normalInputRange = AppConfig.selectedNumberKey + "0";

        for (int i = 1; i < 11; i++) {
            int indexNum = getResources().getIdentifier("tv_num_normal" + i, "id", packageName);
            int indexNumSeries = getResources().getIdentifier("tv_number_normal_seriescol" + i, "id", packageName);
            TextView tv_num_normal = (TextView) rootView.findViewById(indexNum);
            TextView tv_num_series = (TextView) rootView.findViewById(indexNumSeries);
            tv_num_normal.setText(normalInputRange + (i - 1) + normalRange + (i - 1) + "9");
            tv_num_series.setText(AppConfig.selectedNumberKey + (i - 1) + singleRange + (i - 1) + dualRange + rowAmounts[i - 1] + ")");
        }
    }

    /**
     * Yes calls submitPurchase with the requestParams already built; No just closes the dialog and
     * leaves the grid as it is.
     */
    public void showConfirmDialog(String msg, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Purchase Confirmation");
        builder.setMessage(msg);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitPurchase();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onCancel(Activity activity) {  // restore the keyboard listener
        // keyboardView is set only in onActivityCreated, so this relies on that having run first.
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the spinner is set up first, then the keyboard helper, and only then
        // resetInputs in bind mode, because the bound focus listeners call keyboardHelper.
        super.onActivityCreated(savedInstanceState);

        blockAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        blockAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        blockAdapter.add("All");
        blockAdapter.add("Even");
        blockAdapter.add("Odd");

        blockSpinner = (Spinner) rootView.findViewById(R.id.spinner_numblk);
        blockSpinner.setAdapter(blockAdapter);

        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Even or Odd halves each unit amount with integer division, so 10 becomes 5, while
            // All keeps it. The headers are redrawn with the new units before numberOption is
            // overwritten with the selected position for sending. The grid and advance draws are
            // then cleared.
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                try {
                    numberOption = 1;
                    if (adapter.getSelectedItemPosition() == 2 || adapter.getSelectedItemPosition() == 1)
                        numberOption = 2;
                    for (int j = 0; j < AppConfig.amountOptions.length; j++) {
                        rowAmounts[j] = String.valueOf(Integer.parseInt(AppConfig.amountOptions[j]) / numberOption);
                    }
                    resetRows(false);

                    numberOption = adapter.getSelectedItemPosition();
                    resetInputs(activity, false);
                    MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
                } catch (Exception e) {
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The helper wraps the keyboard view from the activity layout with the hexkbd key set, and
        // this fragment's listener becomes its key handler.
        keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
        keyboardView = keyboardHelper.getKeyboardView();
        keyboardView.setOnKeyboardActionListener(keyListener);

        resetInputs(activity, true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment recomputes its totals here, which picks up any change in the
        // advance-draw selection.
        if (isVisible()) updateTotals();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts requestParams to the sale script of the current game session's folder on a worker
     * thread, with a progress dialog shown meanwhile.
     */
    private class PurchaseTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        protected String sendRequest() {
            String response = new String();

            try {
                FormPoster poster = new FormPoster();
                // Any exception leaves the response empty, and the empty text then goes to
                // handleResponse like any other reply.
                response = poster.post("http://" + AppConfig.serverHost + AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder + "rpos_ticketsale_new.php", requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                ServerResponseChecker.errorMessage = "";
                if (ServerResponseChecker.handleResponse(response, activity)) {
                    // A valid reply splits on ~~. Part 0 carries the balance and transaction data,
                    // and part 1 is the ticket text, which is shown as a virtual ticket in debug
                    // mode or printed, but only when no printer is flagged as connected. A missing
                    // part throws and shows the invalid-response alert.
                    final String responseParts[] = response.split("~~");
                    saveTransactionResult(responseParts[0]); // save response to SharedPreference

                    if (!AppConfig.isPrinterConnected) {
                        MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
                        if (AppConfig.debugMode)
                            CommonFunctions.showVirtualTicket(activity, responseParts[1]);
                        else
                            printSetting.printInBackground(activity, responseParts[1]);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                CommonFunctions.showAlertDialog("Invalid Server responce.", activity, AppConfig.ticketType);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
        }
    }

    public class ChartTask extends AsyncTask<Void, Void, String> {
        private ProgressBar spinner;

        protected String fetchChart(Void... params) {
            return MainMenuActivity.fetchTodayResultChart(activity);
        }

        protected void showChart(String response) {
            resultButton.setText("Result");
            if (spinner.isShown()) spinner.setVisibility(View.GONE);

            // The chart reply is decrypted first. A NumRChart tag sets selectedDrawName and
            // redraws today's result, while a SerRChart tag sets selectedDrawCode instead; only
            // the first matching branch runs.
            String plainResponse = AesCipher.decrypt(response);
            ServerResponseChecker.errorMessage = "";

            if (ServerResponseChecker.handleResponse(plainResponse, activity)) {
                if (plainResponse.contains("<NumRChart>")) {
                    int start = plainResponse.indexOf("<NumRChart>");
                    int end = plainResponse.indexOf("</NumRChart>", start);
                    // The text between the tags is taken, with start offset by the tag's length so
                    // the opening tag is skipped.
                    AppConfig.selectedDrawName = plainResponse.substring(start + "<NumRChart>".length(), end);
                    MainMenuActivity.showTodayResult(activity, rootView, resultButton, AppConfig.selectedDrawName);
                } else if (plainResponse.contains("<SerRChart>")) {
                    int start = plainResponse.indexOf("<SerRChart>");
                    int end = plainResponse.indexOf("</SerRChart>", start);
                    AppConfig.selectedDrawCode = plainResponse.substring(start + "<SerRChart>".length(), end);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchChart(params);
        }

        @Override
        protected void onPostExecute(String response) {
            showChart(response);
        }

        @Override
        protected void onPreExecute() {
            resultButton.setText("");
            // The progress bar is looked up in the activity, not in rootView, so the host layout
            // must contain it.
            spinner = (ProgressBar) activity.findViewById(R.id.newProgressBar);
            spinner.setVisibility(View.VISIBLE);
        }
    }
}
