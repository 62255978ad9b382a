/*
 * Runs a lottery sale screen where a retailer fills a twelve-row grid of series-from, series-to,
 * number and quantity cells using an in-app keyboard, then checks and posts the sale.
 * onActivityCreated builds the grid and the series table, loads the draw's series and number
 * ranges from AppConfig.goaDraws, and attaches text watchers that fill in related cells as the
 * user types. The keyboard's purchase key calls checkDuplicateNumbers, validateInputs, a balance
 * check, buildRequestParams and submitSale, in that order. The watchers and resetForm share the
 * one-shot suppressWatcher flag. In lucky-pick mode the grid is disabled and only a count and an
 * optional series are sent.
 */
package com.solberix.ticketsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.NumberRangeInputFilter;
import com.solberix.common.ServerResponseChecker;
import com.solberix.retailerpos.ActivityGoalottery;
import com.solberix.retailerpos.KeyboardHelper;
import com.solberix.retailerpos.PrintSetting;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GoaType2Fragment extends Fragment {
    /**
     * Each row has four cells: 0 series from, 1 series to, 2 number, 3 quantity. onActivityCreated
     * allocates gridRows + 2 rows, but buildGrid only creates views for the first gridRows, and
     * every loop stops at gridRows.
     */
    private EditText[][] ticketGrid;
    private EditText luckyPickQty;
    private TableLayout seriesTableLeft;
    private CheckBox luckyPickCheck;
    private CheckBox multiTransCheck;
    private CheckBox serialTicketCheck;
    private CheckBox blockCheck;
    private View rootView;
    private String packageName;
    /**
     * Comma-joined series ranges of all blocks, with a trailing comma, built by loadSeries and
     * sent unchanged as "allseries".
     */
    private String allSeries = null;
    private Activity activity;
    private Spinner seriesSpinner;
    private ArrayAdapter<String> seriesAdapter;
    private TableLayout scrollTable;
    private TableLayout seriesTableRight;
    private KeyboardView keyboardView;
    private KeyboardHelper keyboardHelper;
    private TextView[] headerLabels1;
    private TextView[] headerLabels2;
    private EditText manualSeriesInput;
    private TextView totalQtyView;
    private String paramOne;
    private TextView totalAmountView;
    private PrintSetting printSetting;
    /**
     * One row per series block. Column 0 shows the block's series ranges and column 1 its number
     * ranges. validateInputs and buildCombinations parse the number ranges back out of column 1's
     * text, so that text has to stay in the "min-max,min-max" form.
     */
    private TextView[][] seriesRangeViews;
    /**
     * Overwritten by loadSeries with the number of series blocks before the array above is
     * created.
     */
    private int seriesRows = 7;
    private int seriesBlockCount;
    private int gridRows = 12;
    /**
     * rangeTo and rangeFrom are parallel lists of series bounds, rebuilt on every validateInputs
     * call. The manual lucky-pick check in buildRequestParams reads them, and that check only
     * works because validateInputs always runs first on the purchase path.
     */
    private ArrayList<Integer> rangeTo = null;
    private ArrayList<Integer> rangeFrom = null;
    private HashMap<String, String> requestParams = null;
    /**
     * maxSeriesNumber and maxSeriesDigits are only ever raised by loadSeries, never lowered. They
     * bound the series cells' input filters, the manual series field and the zero-padding in the
     * watchers.
     */
    private int maxSeriesNumber = 0;
    private int maxSeriesDigits = 0;
    private String paramTwo;
    /**
     * Holds the spinner item ("MultiSeries" or "Manual"). buildRequestParams overwrites it with
     * the typed manual series, after which any value other than "MultiSeries" still selects the
     * manual branch.
     */
    private String seriesMode = "MultiSeries";
    /**
     * Static, so it is shared by every instance. The purchase key copies the total quantity here
     * before submitting; submitSale writes it back into the total field when the server reports
     * missing stock, and buildRequestParams treats an empty value as nothing to submit.
     */
    private static String pendingQty = "";
    /**
     * The 107 and 45 pixel defaults only apply until buildGrid recomputes both values from the
     * display size.
     */
    private int columnWidth = 107;
    private int rowHeight = 45;
    /**
     * One-shot flag. resetForm sets it before clearing a cell, and whichever watcher runs first on
     * the next change clears it and skips its own logic. This keeps programmatic clears from
     * triggering the autofill that watchers do on user input.
     */
    private boolean suppressWatcher = false;
    /**
     * RangeWatcher clears this flag before writing a quantity, and QuantityWatcher sets it back to
     * true when it starts.
     */
    private boolean userEditing = true;

    /**
     * Sums the quantity column and prices it at the current draw's "mrp". For example, quantities
     * 5 and 10 at an mrp of 2 give a total quantity of 15 and an amount of "30.00".
     */
    private void updateTotals() {
        int totalQuantity;
        Double totalPayment = 0.0;
        Double ticketPrice = Double.parseDouble(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
        totalQuantity = 0;

        for (int rowIndex = 0; rowIndex < gridRows; rowIndex++) {
            // Empty and "0" cells are skipped so that parseInt never sees an empty string; any
            // other text is trusted to be numeric because of the quantity cell's input filter.
            if (!ticketGrid[rowIndex][3].getText().toString().isEmpty()
                    && !ticketGrid[rowIndex][3].getText().toString().equals("0")) {
                totalQuantity += Integer.parseInt(ticketGrid[rowIndex][3].getText().toString());
            }
        }

        totalPayment = totalQuantity * ticketPrice;
        TextView quantityField = (TextView) rootView.findViewById(R.id.total_mhqty);
        TextView amountField = (TextView) rootView.findViewById(R.id.total_mhrs);
        quantityField.setText(String.valueOf(totalQuantity));
        // Locale.US keeps a dot as the decimal separator; the purchase key later parses this text
        // with Double.parseDouble for the balance check.
        amountField.setText(String.format(Locale.US, "%.2f", totalPayment));
    }

    /**
     * Fills requestParams for submitSale and returns true when the sale must not be sent, either
     * because nothing was entered or because the manual lucky-pick series failed its check. In
     * both cases the user has already been alerted. The caller only submits on false.
     */
    private boolean buildRequestParams() {
        boolean noEntries = false;
        requestParams.clear();
        // The shared settings cache is copied in first, so the per-sale keys written below replace
        // any cache entries with the same names.
        requestParams.putAll(AppConfig.settingsCache);

        requestParams.put("agentcode", AppSettings.getRetailerCode());
        requestParams.put("drawdate", DateTimeHelper.toIsoDate(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("drawdate")));
        requestParams.put("drawtime", AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("drawtime"));
        requestParams.put("mrp", AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
        requestParams.put("lottxt", AppConfig.currentDrawCode);
        requestParams.put("lottype", "2");
        // Each row with a number gets the next index, so rows left empty in between produce no
        // gaps. For example, numbers in rows 0 and 4 are sent as text0 and text1.
        int nextIndex = 0;
        noEntries = true;

        for (int rowIndex = 0; rowIndex < gridRows; rowIndex++) {
            if (!ticketGrid[rowIndex][2].getText().toString().isEmpty()) {
                // A row with no series-from is a number-only row. It carries its quantity and the
                // prefixes buildCombinations finds across all blocks. A series row instead carries
                // series and seriesupto, and no quantity key.
                if (ticketGrid[rowIndex][0].getText().toString().isEmpty()) {
                    requestParams.put("onlyNumber" + nextIndex, "1");
                    requestParams.put("quantity" + nextIndex, ticketGrid[rowIndex][3].getText().toString());
                    requestParams.put("text" + nextIndex, ticketGrid[rowIndex][2].getText().toString());

                    final String comboCodes = buildCombinations(ticketGrid[rowIndex][2].getText().toString());
                    String trimmedCombo = "";
                    if (!comboCodes.isEmpty()) {
                        // buildCombinations ends every prefix with a comma, so the last character
                        // is dropped. For example, "1,2," becomes "1,2". An empty result is sent
                        // as an empty string.
                        trimmedCombo = comboCodes.substring(0, comboCodes.length() - 1);
                    }
                    requestParams.put("combinations" + nextIndex, trimmedCombo);
                } else {
                    requestParams.put("onlyNumber" + nextIndex, "0");
                    requestParams.put("series" + nextIndex, ticketGrid[rowIndex][0].getText().toString());
                    requestParams.put("seriesupto" + nextIndex, ticketGrid[rowIndex][1].getText().toString());
                    requestParams.put("text" + nextIndex, ticketGrid[rowIndex][2].getText().toString());
                }
                nextIndex++;
                noEntries = false;
            }
        }
        // Lucky pick ignores the grid: text0 is blanked, lp is 6 for a manual series and 5 for
        // multi-series, and Numcount becomes the lucky-pick quantity instead of the row count.
        if (luckyPickCheck.isChecked()) {
            requestParams.put("text0", "");
            if (!seriesMode.equalsIgnoreCase("MultiSeries")) {
                requestParams.put("lp", "6");
                seriesMode = manualSeriesInput.getText().toString();
                if (seriesMode == null || seriesMode.isEmpty()) {
                    CommonFunctions.showAlertDialog("Please enter valid series", activity, "GOA");
                    manualSeriesInput.requestFocus();
                    return true;
                }

                // The manual series must fall inside one of the [rangeFrom, rangeTo] pairs that
                // validateInputs just rebuilt. For example, with ranges 1-20 and 21-40, an entry
                // of 25 matches the second pair.
                int selectedSeries = Integer.parseInt(seriesMode);
                boolean rangeMatched = false;
                for (int rIndex = 0; rIndex < rangeTo.size(); rIndex++) {
                    if (rangeFrom.get(rIndex) <= selectedSeries && rangeTo.get(rIndex) >= selectedSeries) {
                        rangeMatched = true;
                        break;
                    }
                }
                if (!rangeMatched) {
                    CommonFunctions.showAlertDialog("Please enter valid series", activity, "GOA");
                    return true;
                }

                requestParams.put("series", seriesMode);
            } else {
                requestParams.put("lp", "5");
                requestParams.put("series", "0");
            }
            noEntries = false;
            nextIndex = Integer.parseInt(luckyPickQty.getText().toString());
        } else {
            requestParams.put("lp", "0");
        }
        if (multiTransCheck.isChecked()) {
            requestParams.put("multitransno", "1");
        }
        if (serialTicketCheck.isChecked()) {
            requestParams.put("serialTktNo", "1");
        }
        if (blockCheck.isChecked()) {
            requestParams.put("block", "1");
        }

        requestParams.put("Numcount", String.valueOf(nextIndex));
        requestParams.put("allseries", allSeries);
        // The displayed amount is stored on the current game session and also sent as transAmt, so
        // the text formatted by updateTotals or setQuantityTotal is what the server receives.
        AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = totalAmountView.getText().toString();
        requestParams.put("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
        requestParams.put("printer", AppConfig.defaultPrinterModel);
        requestParams.put("pport", "1");
        requestParams.put("regTransno", "0");
        boolean nothingToSubmit = true;
        // When pendingQty is empty the sale is always refused. Otherwise the result follows
        // whether any row, or lucky pick, produced an entry.
        if (!pendingQty.isEmpty()) {
            nothingToSubmit = noEntries;
        }
        if (nothingToSubmit) {
            CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, "Goa");
        }
        return nothingToSubmit;
    }

    /**
     * Returns false, alerts and focuses an offending number cell when two rows have the same
     * number and their series ranges share at least one series. Rows where the number or either
     * series bound does not parse throw NumberFormatException in the try block and are skipped, so
     * only fully filled series rows are compared.
     */
    private boolean checkDuplicateNumbers() {
        boolean noDuplicates = true;

        for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < gridRows; j++) {
                if (i != j && (ticketGrid[i][2].getText().toString() != null || ticketGrid[i][2].getText().toString() == ""
                        && ticketGrid[j][2].getText().toString() != null || ticketGrid[j][2].getText().toString() == "")) {
                    // Every ordered pair (i, j) is checked, so each clash is found twice. The
                    // break only leaves the innermost loop, so scanning continues and focus ends
                    // on the last clash found.
                    try {
                        int num1 = Integer.parseInt(ticketGrid[i][2].getText().toString());
                        int num2 = Integer.parseInt(ticketGrid[j][2].getText().toString());

                        int sFrom1 = Integer.parseInt(ticketGrid[i][0].getText().toString());
                        int sFrom2 = Integer.parseInt(ticketGrid[j][0].getText().toString());
                        int sTo1 = Integer.parseInt(ticketGrid[i][1].getText().toString());
                        int sTo2 = Integer.parseInt(ticketGrid[j][1].getText().toString());

                        if (num1 == num2) {
                            // The overlap test walks both ranges. For example, rows with number
                            // 12345 and series 10-15 and 14-20 meet at k = l = 14. The work grows
                            // with the product of the two range sizes.
                            for (int k = sFrom1; k <= sTo1; k++) {
                                for (int l = sFrom2; l <= sTo2; l++) {
                                    if (k == l) {
                                        noDuplicates = false;
                                        ticketGrid[j][2].requestFocus();
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        //do nothing
                    }
                }
            }
        }

        if (!noDuplicates) {
            CommonFunctions.showAlertDialog("Duplicate number are not allowed", activity, "Error");
        }

        return noDuplicates;
    }

    /**
     * Checks the grid, or the lucky-pick quantity, before a purchase and returns false after
     * showing an alert and focusing the cell at fault. It also rebuilds rangeFrom and rangeTo,
     * which buildRequestParams relies on. The grid checks run unless lucky pick is on with a
     * quantity of exactly "0", which is the only case that reaches the final else.
     */
    private boolean validateInputs() {
        if (!luckyPickCheck.isChecked() || luckyPickQty == null || !luckyPickQty.getText().toString().equalsIgnoreCase("0")) {
            for (int i = 0; i < gridRows; i++) {
                // A series-from with no series-to is treated as a single series by copying from
                // into to before the later checks read it.
                if (!ticketGrid[i][0].getText().toString().isEmpty() && ticketGrid[i][1].getText().toString().isEmpty()) {
                    ticketGrid[i][1].setText(ticketGrid[i][0].getText().toString());
                }
                if (ticketGrid[i][2].getText().toString().isEmpty() && !ticketGrid[i][0].getText().toString().isEmpty()) {
                    CommonFunctions.showAlertDialog("Please Enter Valid Number", activity, "Error");
                    ticketGrid[i][2].requestFocus();
                    return false;
                }
                if (!ticketGrid[i][2].getText().toString().isEmpty()) {
                    // Numbers shorter than four characters are rejected here. The autofill in
                    // CellWatcher uses the same four-character threshold.
                    if (!ticketGrid[i][2].getText().toString().isEmpty() && ticketGrid[i][2].getText().toString().length() < 4) {
                        CommonFunctions.showAlertDialog("Please Enter a valid ticket number", activity, "Error");
                        ticketGrid[i][2].requestFocus();
                        return false;
                    } else if (!ticketGrid[i][2].getText().toString().isEmpty() && ticketGrid[i][3].getText().toString().isEmpty()) {
                        CommonFunctions.showAlertDialog("Please Enter Quantity", activity, "Error");
                        ticketGrid[i][3].requestFocus();
                        return false;
                    } else if (!ticketGrid[i][0].getText().toString().isEmpty() && !ticketGrid[i][1].getText().toString().isEmpty() &&
                            Integer.parseInt(ticketGrid[i][0].getText().toString()) > Integer.parseInt(ticketGrid[i][1].getText().toString())) {
                        CommonFunctions.showAlertDialog("Range To should be greater than Range From", activity, "Goa");
                        ticketGrid[i][1].requestFocus();
                        return false;
                    }
                }
            }
            // The seriesdata layout is: blocks separated by "##", each block split by "~~" into
            // series ranges and number ranges, ranges separated by "," and bounds by "-". For
            // example, "01-20~~1000-4999##21-40~~5000-9999" gives two blocks.
            String[] seriesData = AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("seriesdata").split("##");
            rangeTo = new ArrayList<>();
            rangeFrom = new ArrayList<>();
            ArrayList<Integer> rangeBlock = new ArrayList<>();
            for (int k = 0; k < seriesBlockCount; k++) {
                String[] blockData = seriesData[k].split("~~");
                String[] seriesRanges = blockData[0].split(",");
                String[] numberRanges = blockData[1].split(",");
                for (int m = 0; m < seriesRanges.length; m++) {
                    String[] seriesRange = seriesRanges[m].split("-");
                    rangeFrom.add(Integer.parseInt(seriesRange[0]));
                    rangeTo.add(Integer.parseInt(seriesRange[1]));
                    // rangeBlock records which block each series range came from, so a matched
                    // series can be tied back to that block's number ranges in seriesRangeViews.
                    rangeBlock.add(k);
                }
            }

            EditText focusView = null;
            // For a series row, every series from v_from to v_to must fall in some series range
            // (isRange), and the number must fall in a number range of a block whose series
            // matched (isNumber). isNumber is reset for each series. For example, series 10-12
            // with number 2500 passes when block 0 covers series 10-19 and numbers 1000-4999, but
            // number 5500 fails with the block's number ranges quoted in the alert.
            for (int i = 0; i < gridRows; i++) {
                // Matching the Series from and range to and their numbers range
                if (!ticketGrid[i][0].getText().toString().isEmpty() && !ticketGrid[i][1].getText().toString().isEmpty() &&
                        ticketGrid[i][2].getText().toString().length() >= 1) {
                    try {
                        int v_from = Integer.parseInt(ticketGrid[i][0].getText()
                                .toString());
                        int v_to = Integer.parseInt(ticketGrid[i][1].getText()
                                .toString());
                        int number = Integer.parseInt(ticketGrid[i][2].getText()
                                .toString());

                        String tempNumberRange = "";

                        for (int j = v_from; j <= v_to; j++) {
                            boolean isRange = false;
                            boolean isNumber = false;

                            for (int k = 0; k < rangeTo.size(); k++) {
                                if (rangeFrom.get(k) <= j && rangeTo.get(k) >= j) {
                                    String[] txtFromToBlock = seriesRangeViews[rangeBlock.get(k)][1].getText().toString().split(",");
                                    tempNumberRange = seriesRangeViews[rangeBlock.get(k)][1].getText().toString();
                                    for (String fromToBlock : txtFromToBlock) {
                                        String[] txtFromTo = fromToBlock.split("-");
                                        int numberRangeMin = Integer.parseInt(txtFromTo[0]);
                                        int numberRangeMax = Integer.parseInt(txtFromTo[1]);
                                        if (numberRangeMin <= number && numberRangeMax >= number) {
                                            isRange = true;
                                            isNumber = true;
                                            break;
                                        } else if (numberRangeMin > number) {
                                            focusView = ticketGrid[i][0];
                                        } else if (numberRangeMax > number) {
                                            focusView = ticketGrid[i][1];
                                        }
                                    }
                                    isRange = true;
                                }
                            }
                            if (!isRange) {
                                CommonFunctions.showAlertDialog("Please enter valid series range " + v_from + "-" + v_to,
                                        activity, "User Notification");
                                ticketGrid[i][2].requestFocus();
                                return false;
                            } else if (!isNumber) {
                                CommonFunctions.showAlertDialog("Please enter valid number range between " + tempNumberRange, activity, "User Notification");
                                if (focusView != null) {
                                    focusView.requestFocus();
                                }
                                return false;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                //Matching Number ranges
                if (ticketGrid[i][0].getText().toString().isEmpty() && !ticketGrid[i][2].getText().toString().isEmpty() &&
                        ticketGrid[i][2].getText().toString().length() >= 1) {
                    // A number-only row must fall in at least one number range of any block.
                    // tempRanges collects every block's ranges, each followed by ", ", for the
                    // alert text.
                    int enteredNumber = Integer.parseInt(ticketGrid[i][2].getText().toString());
                    boolean isRangeMatched = false;
                    String tempRanges = "";
                    for (int k = 0; k < seriesBlockCount; k++) {
                        String[] fromToBlock = seriesRangeViews[k][1].getText().toString().split(",");
                        tempRanges += seriesRangeViews[k][1].getText().toString() + ", ";
                        for (String fromToBlock1 : fromToBlock) {
                            String[] txtFromTo = fromToBlock1.split("-");
                            int numberMin = Integer.parseInt(txtFromTo[0]);
                            int numberMax = Integer.parseInt(txtFromTo[1]);

                            if (numberMin <= enteredNumber && numberMax >= enteredNumber) {
                                isRangeMatched = true;
                                break;
                            }
                        }
                    }
                    if (!isRangeMatched) {
                        CommonFunctions.showAlertDialog("Please enter valid number range between -" + tempRanges, activity, "User Notification");
                        ticketGrid[i][2].requestFocus();
                        return false;
                    }
                }
            }
        } else {
            CommonFunctions.showAlertDialog("Please enter a valid ticket quantity.", activity, "Goa Lottery");
            luckyPickQty.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows the lucky-pick quantity and its cost. For example, "3" at an mrp of 10 shows "3" and
     * "30.00". Empty text clears both fields instead of failing in parseInt.
     */
    private void setQuantityTotal(String qtyTextValue) {
        Double ticketPrice = Double.parseDouble(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
        TextView quantityField = (TextView) rootView.findViewById(R.id.total_mhqty);
        TextView amountField = (TextView) rootView.findViewById(R.id.total_mhrs);
        if (!qtyTextValue.isEmpty()) {
            quantityField.setText(qtyTextValue);
            amountField.setText(String.format(Locale.US, "%.2f", Integer.parseInt(qtyTextValue) * ticketPrice));
        } else {
            quantityField.setText("");
            amountField.setText("");
        }
    }

    /**
     * Returns, as "p,q,", each prefix that turns the entered digits into a number inside some
     * block's number range. Each prefix appears only once and ends with a comma. A prefix is only
     * considered when the entered text is shorter than the upper bound of the block's first number
     * range.
     */
    private String buildCombinations(String numericInput) {

        String combosResult = "";

        int symbolCount = numericInput.length();

        for (int blockIndex = 0; blockIndex < seriesBlockCount; blockIndex++) {
            String[] combinationResult = seriesRangeViews[blockIndex][1].getText().toString().split(",");
            String[] lastStringResult = combinationResult[0].split("-");

            int preFixVal = 0;
            int twoValues[] = new int[2];
            int maxVal, minVal = 0;
            int numOfDigits = lastStringResult[1].length();
            String value1 = "";
            for (int resultIndex = 0; resultIndex < combinationResult.length; resultIndex++) {
                String[] splitResult = combinationResult[resultIndex].split("-");
                minVal = Integer.parseInt(splitResult[0]);
                maxVal = Integer.parseInt(splitResult[1]);
                // Prefix bounds come from integer division of the range bounds by 10 to the power
                // of the entered length. For example, with "234" and the range 1000-2999, the
                // candidate prefixes run from 1 to 2.
                preFixVal = minVal / (int) Math.pow(10, symbolCount);
                twoValues[0] = preFixVal;
                preFixVal = maxVal / (int) Math.pow(10, symbolCount);
                twoValues[1] = preFixVal;

                if (symbolCount < numOfDigits) {
                    for (int valueIndex = twoValues[0]; valueIndex <= twoValues[1]; valueIndex++) {
                        // String concatenation, not addition: prefix 1 with "234" parses as 1234,
                        // which is then tested against the range. In the example above, 1234 and
                        // 2234 both fit, giving "1,2,".
                        int value = Integer.parseInt(valueIndex + numericInput);
                        if (value >= minVal && value <= maxVal) {
                            value1 = "," + valueIndex + ",";
                            // Wrapping in commas keeps prefix 1 from matching inside an existing
                            // prefix 12, so a prefix reached through several ranges or blocks is
                            // only added once.
                            if (!("," + combosResult).contains(value1)) {//avoid values which have already been added to the ranges
                                combosResult = combosResult + valueIndex + ",";
                            }
                        }
                    }
                }
            }
        }
        return combosResult;
    }

    /**
     * Creates the twelve editable rows split across two side-by-side tables, each with a header
     * row, and sizes cells from the screen. For example, a 720 by 1280 display gives a column
     * width of (720 - 18) / 12 = 58 and a row height of 1280 / 16 = 80. It must run before
     * setHeaderLabels and loadSeries, which use the views and sizes made here.
     */
    public void buildGrid() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        columnWidth = (width - 18) / 12;
        rowHeight = height / 16;

        TableRow[] rowsTable1 = new TableRow[seriesRows];
        TableRow[] rowsTable2Left = new TableRow[gridRows + 1];
        TableRow[] rowsTable2Right = new TableRow[gridRows + 1];
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(1, 1, 1, 0);

        // clear the tables before rebuilding them
        seriesTableLeft.removeAllViews();
        // Clearing first lets the grid be rebuilt without stacking a second copy of the rows.
        seriesTableRight.removeAllViews();

        for (int rowIndex = 0; rowIndex < gridRows; rowIndex++) {
            rowsTable2Left[rowIndex] = new TableRow(activity);
            rowsTable2Right[rowIndex] = new TableRow(activity);
        }

        // Row 0 of each table holds four empty bold labels on a coloured background;
        // setHeaderLabels fills in their text afterwards.
        for (int columnIndex = 0; columnIndex < 4; columnIndex++) {
            headerLabels1[columnIndex] = new TextView(activity);
            headerLabels1[columnIndex].setText("");
            headerLabels1[columnIndex].setHeight(rowHeight);
            headerLabels1[columnIndex].setLayoutParams(rowParams);
            headerLabels1[columnIndex].setTypeface(Typeface.DEFAULT_BOLD);
            headerLabels1[columnIndex].setGravity(Gravity.CENTER);
            rowsTable2Left[0].setBackgroundColor(Color.parseColor("#A52A2A"));
            rowsTable2Left[0].addView(headerLabels1[columnIndex]);

            headerLabels2[columnIndex] = new TextView(activity);
            headerLabels2[columnIndex].setText("");
            headerLabels2[columnIndex].setHeight(rowHeight);
            headerLabels2[columnIndex].setLayoutParams(rowParams);
            headerLabels2[columnIndex].setTypeface(Typeface.DEFAULT_BOLD);
            headerLabels2[columnIndex].setGravity(Gravity.CENTER);
            rowsTable2Right[0].setBackgroundColor(Color.parseColor("#A52A2A"));
            rowsTable2Right[0].addView(headerLabels2[columnIndex]);

        }

        for (int rowIndex = 0; rowIndex < gridRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < 4; columnIndex++) {
                TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, rowHeight);
                cellParams.setMargins(1, 1, 1, 0);

                ticketGrid[rowIndex][columnIndex] = new EditText(activity);

                ticketGrid[rowIndex][columnIndex].setLayoutParams(cellParams);
                ticketGrid[rowIndex][columnIndex].setText("");

                // The quantity cell is narrower and limited to 1-99; the number cell is wider and
                // capped at five characters. loadSeries later replaces the filters on columns 0 to
                // 2, because setFilters replaces the whole filter array.
                if (columnIndex == 3) {
                    ticketGrid[rowIndex][columnIndex].setWidth(columnWidth - 10);
                    ticketGrid[rowIndex][columnIndex].setBackgroundResource(R.drawable.greenfill_black_border);
                    ticketGrid[rowIndex][columnIndex].setFilters(new InputFilter[]{new NumberRangeInputFilter(1, 99)});
                } else {
                    ticketGrid[rowIndex][columnIndex].setWidth(columnWidth - 5);
                    ticketGrid[rowIndex][columnIndex].setBackgroundResource(R.drawable.rounded_corner_border);
                }
                if (columnIndex == 2) {
                    ticketGrid[rowIndex][columnIndex].setWidth(columnWidth + 20);
                    ticketGrid[rowIndex][columnIndex].setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                }

                // Grid rows 0-5 go into left-table rows 1-6 and grid rows 6-11 into right-table
                // rows 1-6, leaving row 0 of each table for the headers.
                if (rowIndex < gridRows / 2) {
                    rowsTable2Left[rowIndex + 1].addView(ticketGrid[rowIndex][columnIndex]);
                } else {
                    rowsTable2Right[rowIndex - 5].addView(ticketGrid[rowIndex][columnIndex]);
                }
            }
            seriesTableLeft.addView(rowsTable2Left[rowIndex]);
            seriesTableRight.addView(rowsTable2Right[rowIndex]);
        }
    }

    /**
     * Labels both header rows with the column meanings, in white. It depends on buildGrid having
     * created the label views.
     */
    public void setHeaderLabels() {
        headerLabels1[0].setText("Series From");
        headerLabels1[1].setText("Series To");
        headerLabels1[2].setText("Number");
        headerLabels1[3].setText("Qty");
        headerLabels2[0].setText("Series From");
        headerLabels2[1].setText("Series To");
        headerLabels2[2].setText("Number");
        headerLabels2[3].setText("Qty");

        for (int i = 0; i < 4; i++) {
            headerLabels1[i].setTextColor(Color.parseColor("#ffffff"));
            headerLabels2[i].setTextColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * Posts requestParams as a form to the ticket-sale script on AppConfig.serverHost, with a
     * progress dialog shown until either callback dismisses it. On success the form is reset and
     * the response is split on "~~": the first part closes the transaction in ActivityGoalottery
     * and the second is the ticket to print.
     */
    public void submitSale() {
        String ticketSaleURL = "http://" + AppConfig.serverHost + AppConfig.goaFolder +
                "rpos_ticketsale_blockwise_newscheme.php";

        //Showing Progress Dialog Until We Receive Response From Server
        final ProgressDialog progressDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
        //Now Making a Request to the Server

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ticketSaleURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //Hiding Progress Dialog Here Using the Reference Now
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            String result = "";
                            // A response rejected by ServerResponseChecker is shown as the alert
                            // text, or a default message if it is blank. A stock shortage keeps
                            // only the text after "Error-", uses a softer title and puts
                            // pendingQty back into the quantity total.
                            if (!ServerResponseChecker.isValidResponse(response)) {
                                result = response != null && !response.trim().equals("") ?
                                        response : "Invalid Server responce.";
                                String title = "Error";
                                if (result.toUpperCase(Locale.US).contains("STOCK NOT AVAILABLE")) {
                                    result = result.split("Error-")[1];
                                    title = "User Notification";
                                    totalQtyView.setText(pendingQty);
                                }
                                Log.d("result here.", "" + result);
                                CommonFunctions.showAlertDialog(result, activity, title);
                            } else {
                                resetForm(activity, true);
                                setGridEnabled(true);

                                result = response;

                                // A success response without a "~~" part makes the index access
                                // fail; the catch below turns that into the invalid-response
                                // alert.
                                String[] responseData = result.split("~~");
                                ((ActivityGoalottery) activity).finishGoaTransaction(responseData[0]);
                                // The ticket is rendered here only when
                                // AppConfig.isPrinterConnected is false: on screen in debug mode,
                                // otherwise through PrintSetting.
                                if (!AppConfig.isPrinterConnected) {
                                    if (AppConfig.debugMode) {
                                        CommonFunctions.showVirtualTicket(activity, responseData[1]);
                                    } else {
                                        printSetting.printTicket(activity, responseData[1]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String message = null;
                if (activity != null) {
                    // Maps the Volley error type to a toast. Timeout and server errors share the
                    // timeout message, and error types not listed produce no message.
                    if (volleyError instanceof TimeoutError || volleyError instanceof ServerError) {
                        message = activity.getString(R.string.error_networkTimeout);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NoConnectionError) {
                        message = activity.getString(R.string.error_connectionError);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        message = activity.getString(R.string.error_AuthFailureError);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        message = activity.getString(R.string.error_ServerError);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        message = activity.getString(R.string.error_NetworkError);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {
                        message = activity.getString(R.string.error_ParseError);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }
        };

        //Creating a Request Queue

        RequestQueue requestQueue = Volley.newRequestQueue(activity);

        // A 10-second timeout with zero retries means the POST is sent only once, so a timed-out
        // sale is not resubmitted automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up in onActivityCreated, which relies on
        // rootView being set here.
        rootView = inflater.inflate(R.layout.fgmt__goa__type2, container, false);

        return rootView;
    }

    /**
     * Rebuilds the series table from the current draw's seriesdata and derives the limits used for
     * input. With "01-20~~1000-4999##21-40~~5000-9999" it makes two table rows, sets allSeries to
     * "01-20,21-40,", raises maxSeriesNumber to 40 and sets maxSeriesDigits to 2. The grid must
     * already exist because its cell filters are replaced at the end.
     */
    public void loadSeries() {
        String[] seriesData = AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("seriesdata").split("##");
        allSeries = "";
        seriesBlockCount = seriesData.length;
        seriesRows = seriesBlockCount;
        // The views array must be sized before buildSeriesTable, which fills it with one pair of
        // TextViews per block.
        seriesRangeViews = new TextView[seriesRows][2];
        buildSeriesTable(seriesBlockCount);
        int numberDigits = 0;
        int seriesDigits = 0;
        for (int k = 0; k < seriesBlockCount; k++) {
            String[] blockData = seriesData[k].split("~~");
            seriesRangeViews[k][0].setText(blockData[0]);
            allSeries = allSeries + blockData[0] + ",";
            // The number cell's length limit is taken from the digit count of the number range
            // bounds.
            if (numberDigits < (blockData[1].split("-"))[0].length()) {
                numberDigits = (blockData[1].split("-"))[1].length();
            }
            seriesRangeViews[k][1].setText(blockData[1]);

            String[] seriesRanges = blockData[0].split(",");
            for (int m = 0; m < seriesRanges.length; m++) {
                String[] seriesRange = seriesRanges[m].split("-");
                System.out.println("1111. multipleRange: " + seriesRanges[m]);
                if (seriesRange[0].length() > seriesDigits) {
                    seriesDigits = seriesRange[0].length();
                }
                // maxSeriesDigits is the widest series bound in any block, so zero-padding and
                // length filters fit the longest series.
                seriesDigits = seriesRange[1].length() > seriesDigits ? seriesRange[1].length() : seriesDigits;
                if (Integer.parseInt(seriesRange[1]) > maxSeriesNumber) {
                    maxSeriesNumber = Integer.parseInt(seriesRange[1]);
                }
            }
            maxSeriesDigits = seriesDigits;
        }

        for (int rowIndex = 0; rowIndex < gridRows; rowIndex++) {
            // Series cells accept values from 0 to maxSeriesNumber and at most maxSeriesDigits
            // characters; the number cell only gets a length cap.
            ticketGrid[rowIndex][0].setFilters(new InputFilter[]{new NumberRangeInputFilter(0, maxSeriesNumber), new InputFilter.LengthFilter(maxSeriesDigits)});
            ticketGrid[rowIndex][1].setFilters(new InputFilter[]{new NumberRangeInputFilter(0, maxSeriesNumber), new InputFilter.LengthFilter(maxSeriesDigits)});
            ticketGrid[rowIndex][2].setFilters(new InputFilter[]{new InputFilter.LengthFilter(numberDigits)});
        }
        // The spinner only gets its two modes when at least one series was loaded.
        if (!allSeries.isEmpty()) {

            ArrayList<String> list = new ArrayList<>();
            list.add("MultiSeries");
            list.add("Manual");

            seriesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
            seriesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            seriesSpinner.setAdapter(seriesAdapter);
        }
    }

    /**
     * Gives a non-grid input (the lucky-pick quantity or the manual series) the same in-app
     * keyboard behaviour as grid cells. The keyboard opens on focus or click and closes when focus
     * leaves.
     */
    public void setupLuckyPickInput(int resourceId) {
        EditText inputField = (EditText) rootView.findViewById(resourceId);
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.showKeyboard(v);
                } else {
                    keyboardHelper.hideKeyboard();
                }
            }
        });
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText currentEditText = (EditText) v;
                currentEditText.setSelection(currentEditText.getText().length());
                keyboardHelper.showKeyboard(v);
            }
        });
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText toEdit = (EditText) v;
                int inputType = toEdit.getInputType(); // backup the input type
                // Setting the input type to TYPE_NULL while the view handles the touch stops the
                // system soft keyboard from opening. The cursor is still placed, and the original
                // type is restored straight after.
                toEdit.setInputType(InputType.TYPE_NULL); // disable soft input
                toEdit.onTouchEvent(event); // let the view handle the touch
                toEdit.setInputType(inputType); // restore input type
                toEdit.setSelection(toEdit.getText().length());
                // The touch is consumed, so performClick is what runs the click listener that
                // moves the cursor to the end and shows the in-app keyboard.
                v.performClick();

                return true; // consume touch event
            }
        });
        inputField.setInputType(inputField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Attaches keyboard show/hide, click and touch handling to one grid cell. CellWatcher later
     * replaces the focus listener of series cells with a padding one. resetForm calls this again
     * for every cell, which puts the keyboard focus listener back.
     */
    public void setupCellListeners(int rowIndex, int colIndex) {
        // keyboard handling
        ticketGrid[rowIndex][colIndex].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.showKeyboard(v);
                } else {
                    keyboardHelper.hideKeyboard();
                }
            }
        });

        ticketGrid[rowIndex][colIndex].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText currentEditText = (EditText) v;
                currentEditText.setSelection(currentEditText.getText().length());
                keyboardHelper.showKeyboard(v);
            }
        });

        CommonFunctions.bindUppercaseInput(ticketGrid[rowIndex][colIndex],
                (EditText) activity.findViewById(R.id.etv_numBarcode));

        ticketGrid[rowIndex][colIndex].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText toEdit = (EditText) v;
                int inputType = toEdit.getInputType(); // backup the input type
                toEdit.setInputType(InputType.TYPE_NULL); // disable soft input
                toEdit.onTouchEvent(event); // let the view handle the touch
                toEdit.setInputType(inputType); // restore input type
                toEdit.setSelection(toEdit.getText().length());
                v.performClick();

                return true; // consume touch event
            }
        });

        ticketGrid[rowIndex][colIndex].setInputType(ticketGrid[rowIndex][colIndex].getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Clears every grid cell, both totals and the option checkboxes, and re-attaches cell
     * listeners. When isReset is true and lucky pick is on, it also leaves lucky-pick mode. Any
     * exception is printed and swallowed, so a partial reset is possible.
     */
    public void resetForm(Activity activity, boolean isReset) {
        try {

            for (int i = 0; i < gridRows; i++) {
                for (int j = 0; j < 4; j++) {
                    if (ticketGrid[i][j] != null) {
                        setupCellListeners(i, j);
                        // suppressWatcher is set before each clear so that the first watcher on
                        // that cell skips its autofill; cells that are already empty are left
                        // alone and do not set the flag.
                        if (!ticketGrid[i][j].getText().toString().isEmpty()) {
                            suppressWatcher = true;
                            ticketGrid[i][j].setText("");
                        }
                    }
                }
            }
            // Focusing the first cell fires its focus listener, which calls keyboardHelper.
            // keyboardHelper therefore has to exist before this method first runs.
            ticketGrid[0][0].requestFocus();

            // The totals are found by resource name through the activity rather than the
            // fragment's root view.
            TextView totalAmountField = (TextView) activity.findViewById(getResources().getIdentifier("total_mhrs", "id", packageName));
            if (totalAmountField != null && !totalAmountField.getText().toString().isEmpty()) {
                totalAmountField.setText("");
            }

            TextView totalQuantityField = (TextView) activity.findViewById(getResources().getIdentifier("total_mhqty", "id", packageName));
            if (totalQuantityField != null && !totalQuantityField.getText().toString().isEmpty()) {
                totalQuantityField.setText("");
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

            // isReset is false when the lucky-pick checkbox itself calls this, so that toggling it
            // only clears the grid. The flag set here stays armed until the next change in a
            // watched cell.
            if (luckyPickCheck.isChecked() && isReset) {
                suppressWatcher = true;
                luckyPickCheck.setChecked(false);
                luckyPickQty.setVisibility(View.INVISIBLE);
                seriesSpinner.setSelection(0);
                seriesSpinner.setEnabled(false);
                blockCheck.setEnabled(false);
                serialTicketCheck.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two arguments are only stored. The activity and package name are cached for later
        // resource-id lookups by name.
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
        activity = getActivity();
        packageName = activity.getPackageName();
    }

    /**
     * Enables or disables all four cells of every grid row; lucky pick disables them so that only
     * its quantity is entered.
     */
    public void setGridEnabled(boolean isEnabled) {
        for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < 4; j++) {
                ticketGrid[i][j].setEnabled(isEnabled);
            }
        }
    }

    /**
     * Builds one table row per series block with a series column of columnWidth and a number
     * column three times wider. The header is sized to 4 × columnWidth + 1 to line up with them.
     * It uses columnWidth and rowHeight from buildGrid, so that must run first.
     */
    public void buildSeriesTable(int dataRows) {
        TableRow[] rows = new TableRow[dataRows];
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, rowHeight);
        rowParams.setMargins(1, 1, 1, 0);

        scrollTable.removeAllViews();

        LinearLayout stockHeader = (LinearLayout) rootView.findViewById(R.id.stockHeader);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(columnWidth * 4 + 1, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout stockHeading = (LinearLayout) rootView.findViewById(R.id.stockHeading);
        LinearLayout.LayoutParams viewParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);

        stockHeader.setLayoutParams(viewParams);
        stockHeading.setLayoutParams(viewParams1);

        for (int rowIndex = 0; rowIndex < dataRows; rowIndex++) {
            rows[rowIndex] = new TableRow(activity);
            for (int columnIndex = 0; columnIndex < 2; columnIndex++) {
                seriesRangeViews[rowIndex][columnIndex] = new TextView(activity);

                seriesRangeViews[rowIndex][columnIndex].setLayoutParams(rowParams);
                seriesRangeViews[rowIndex][columnIndex].setText("");
                if (columnIndex == 0) {
                    seriesRangeViews[rowIndex][columnIndex].setWidth(columnWidth);
                } else {
                    seriesRangeViews[rowIndex][columnIndex].setWidth(columnWidth * 3);
                }
                seriesRangeViews[rowIndex][columnIndex].setPadding(2, 10, 2, 10);
                seriesRangeViews[rowIndex][columnIndex].setBackgroundResource(R.drawable.mhblack_border);
                seriesRangeViews[rowIndex][columnIndex].setGravity(Gravity.CENTER);
                rows[rowIndex].addView(seriesRangeViews[rowIndex][columnIndex]);
            }
            scrollTable.addView(rows[rowIndex]);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order below matters: grid views must exist before header labels and loadSeries. The
        // keyboard helper must exist before resetForm moves focus. Watchers are attached after the
        // initial reset.
        ticketGrid = new EditText[gridRows + 2][4];
        headerLabels1 = new TextView[4];
        headerLabels2 = new TextView[4];
        scrollTable = (TableLayout) rootView.findViewById(R.id.scrollTable);
        seriesTableLeft = (TableLayout) rootView.findViewById(R.id.table1);
        seriesTableRight = (TableLayout) rootView.findViewById(R.id.table_no_2);
        luckyPickCheck = (CheckBox) rootView.findViewById(R.id.chk_mhluckypick);
        multiTransCheck = (CheckBox) rootView.findViewById(R.id.chk_multitransno);
        serialTicketCheck = (CheckBox) rootView.findViewById(R.id.chk_serialTktNo);
        blockCheck = (CheckBox) rootView.findViewById(R.id.chk_LpBlock);

        luckyPickQty = (EditText) rootView.findViewById(R.id.et_luckypic);
        manualSeriesInput = (EditText) rootView.findViewById(R.id.et_manualSeries);
        seriesSpinner = (Spinner) rootView.findViewById(R.id.spinner_loteryseries);
        seriesSpinner.setEnabled(false);
        blockCheck.setEnabled(false);
        serialTicketCheck.setEnabled(false);

        int totalQuantityResId = getResources().getIdentifier("total_mhqty", "id",
                packageName);
        totalQtyView = (TextView) rootView.findViewById(totalQuantityResId);

        int totalAmountResId = getResources().getIdentifier("total_mhrs", "id",
                packageName);
        totalAmountView = (TextView) rootView.findViewById(totalAmountResId);

        requestParams = new HashMap<>();
        buildGrid();
        setHeaderLabels();
        loadSeries();

        // The in-app keyboard comes from the hexkbd layout and drives all input through
        // keyListener below.
        keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
        keyboardView = keyboardHelper.getKeyboardView();
        keyboardView.requestFitSystemWindows();

        keyboardView.
                setOnKeyboardActionListener(keyListener);


        resetForm(activity, true);

        setGridEnabled(true);

        // Each cell gets a CellWatcher first, and series-to and quantity cells then get their own
        // watcher. Watchers run in the order they were added, so CellWatcher is the one that
        // consumes suppressWatcher for those cells.
        for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < 4; j++) {
                ticketGrid[i][j].addTextChangedListener(new CellWatcher(i, j));
            }
            ticketGrid[i][1].addTextChangedListener(new RangeWatcher(i));
            ticketGrid[i][3].addTextChangedListener(new QuantityWatcher(i));
        }

        luckyPickCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // Turning lucky pick on disables the grid, clears it, shows the quantity field
                // with a default of 1 and priced totals, and enables the spinner and the block and
                // serial options. Turning it off reverses this and clears the grid again.
                if (checkBox.isChecked()) {
                    setGridEnabled(false);
                    luckyPickQty.setVisibility(View.VISIBLE);
                    resetForm(activity, false);
                    luckyPickQty.setText("1");
                    luckyPickQty.requestFocus();
                    luckyPickQty.setSelection(luckyPickQty.getText().length());
                    setQuantityTotal(luckyPickQty.getText().toString());
                    seriesSpinner.setEnabled(true);
                    blockCheck.setEnabled(true);
                    serialTicketCheck.setEnabled(true);
                } else {
                    setGridEnabled(true);
                    seriesSpinner.setSelection(0);
                    seriesSpinner.setEnabled(false);
                    blockCheck.setEnabled(false);
                    serialTicketCheck.setEnabled(false);
                    luckyPickQty.setVisibility(View.INVISIBLE);
                    resetForm(activity, false);
                }
            }
        });

        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        // The manual series field uses the same value and
                                                        // length limits as the series cells; switching back
                                                        // to multi-series hides it and drops what was typed.
                                                        seriesMode = adapterView.getSelectedItem().toString();
                                                        if (seriesMode.equalsIgnoreCase("Manual")) {
                                                            manualSeriesInput.setVisibility(View.VISIBLE);
                                                            manualSeriesInput.requestFocus();
                                                            manualSeriesInput.setFilters(new InputFilter[]{new NumberRangeInputFilter(0, maxSeriesNumber), new InputFilter.LengthFilter(maxSeriesDigits)});
                                                        } else {
                                                            manualSeriesInput.setVisibility(View.GONE);
                                                            manualSeriesInput.setText("");
                                                        }
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                    }
                                                }
        );

        luckyPickQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the lucky-pick totals in step with every change, including the up and down
                // keys.
                setQuantityTotal(editable.toString());
            }
        });

        setupLuckyPickInput(luckyPickQty.getId());
        setupLuckyPickInput(manualSeriesInput.getId());
    }

    /**
     * OnKeyboardActionListener
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys are only applied when the focused view's class is exactly EditText; anything
            // else, including subclasses, is ignored.
            View focusCurrent = activity.getWindow().getCurrentFocus();
            if (focusCurrent == null || focusCurrent.getClass() != EditText.class) {
                return;
            }
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                keyboardHelper.hideKeyboard();

            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete removes the character just before the cursor and does nothing when the
                // cursor is at the start.
                if (editable != null && start > 0)
                    editable.delete(start - 1, start);

            } else if (primaryCode == 55002) {
                // The 55002 key moves focus left from any field except the lucky-pick quantity.
                // The 55003 key moves focus right from any field.
                if (edittext.getId() != R.id.et_luckypic) {
                    View nextView = edittext.focusSearch(View.FOCUS_LEFT);
                    if (nextView != null)
                        nextView.requestFocus();
                    keyboardHelper.showKeyboard(nextView);
                }
            } else if (primaryCode == 55003) {
                View nextView = edittext.focusSearch(View.FOCUS_RIGHT);
                if (nextView != null) nextView.requestFocus();

            } else if (primaryCode == 55000) {//uparrow
                if (edittext.getId() == R.id.et_luckypic) {
                    if (!edittext.getText().toString().isEmpty()) {
                        int number = Integer.parseInt(edittext.getText().toString());
                        // The up key on the lucky-pick quantity counts up and wraps from 99 to 1.
                        // For example, 5 becomes 6 and 99 becomes (0) + 1 = 1. On other fields
                        // except the manual series it moves focus up.
                        number = (number == 99 ? 0 : number) + 1;
                        edittext.setText(String.valueOf(number));
                        edittext.setSelection(edittext.getText().length());
                    }
                } else if (edittext.getId() != R.id.et_manualSeries) {
                    View nextView = edittext.focusSearch(View.FOCUS_UP);
                    if (nextView != null) nextView.requestFocus();
                    keyboardHelper.showKeyboard(nextView);
                }
            } else if (primaryCode == 55005) {//downarrow
                switch (edittext.getId()) {
                    case R.id.et_luckypic:
                        if (!edittext.getText().toString().isEmpty()) {
                            int number = Integer.parseInt(edittext.getText().toString());
                            // The down key on the lucky-pick quantity counts down but never below
                            // 1. For example, 5 becomes 4 and 1 becomes (2) − 1 = 1.
                            number = (number <= 1 ? 2 : number) - 1;
                            edittext.setText(String.valueOf(number));
                            edittext.setSelection(edittext.getText().length());
                        }
                        break;
                    case R.id.etMhTable81:
                    case R.id.etMhTable82:
                    case R.id.etMhTable83:
                    case R.id.etMhTable84:
                    case R.id.etMhTable85:
                        break;
                    default:
                        // Focus moves down only when the next view is a plain EditText; otherwise
                        // the keyboard stays on the current field.
                        View nextView = edittext.focusSearch(View.FOCUS_DOWN);
                        if (nextView == null || nextView.getClass() != EditText.class) {
                            keyboardHelper.showKeyboard(edittext);
                        } else {
                            if (nextView != null)
                                nextView.requestFocus();
                        }
                        break;
                }
            } else if (primaryCode == 55051) {// purchase
                // The purchase key runs the duplicate check, then input validation, then Bluetooth
                // and quantity checks. The balance check and buildRequestParams come next, and
                // submitSale runs only if every step passes and a printer is ready or debug mode
                // is on.
                if (checkDuplicateNumbers()) {
                    if (validateInputs()) {
                        if (!AppConfig.isPrinterConnected && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            CommonFunctions.enableBluetooth(activity);
                        } else {
                            if (!totalQtyView.getText().toString().isEmpty() && !totalQtyView.getText().toString().equals("")) {
                                pendingQty = totalQtyView.getText().toString();
                                if (!totalAmountView.getText().toString().isEmpty() && !totalAmountView.getText().toString().equals("")) {
                                    // Only the whole-currency part of the amount is compared with
                                    // the remaining credit. For example, with a limit of 5000 and
                                    // a balance of 4900, an amount of 150.00 is refused because
                                    // 150 > 100.
                                    if (Double.valueOf(Double.parseDouble(totalAmountView.getText().toString())).intValue() > AppSettings.getCreditLimit() - AppSettings.getBalance()) {
                                        CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, "Goa");
                                    } else {
                                        if (!buildRequestParams()) {// true when there is nothing to submit or the series is invalid
                                            printSetting = new PrintSetting();
                                            boolean printerEnabled = AppConfig.debugMode ||
                                                    AppConfig.isPrinterConnected || printSetting.isPrinterReady(activity, AppConfig.ticketType);
                                            if (printerEnabled) {
                                                submitSale();
                                            }
                                        }
                                    }
                                } else {
                                    CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, "Goa");
                                }
                            } else {
                                CommonFunctions.showAlertDialog("Please purchase at least one lottery.", activity, "Goa");
                            }
                        }
                    }
                }
            } else if (primaryCode == 55052) {// reset
                // The reset key clears everything, including leaving lucky-pick mode, and
                // re-enables the grid.
                resetForm(activity, true);
                setGridEnabled(true);
            } else {
                // Any other key code is inserted at the cursor as the character with that code.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int arg0) {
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
     * Watches a row's quantity cell. When the number is empty it moves the typed digits into the
     * number cell. With a series-from it derives series-to as from + quantity − 1.
     */
    class QuantityWatcher implements TextWatcher {

        int i;

        QuantityWatcher(int i) {
            super();
            this.i = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The flag is set back to true as soon as this watcher runs, so the following check
            // depends on suppressWatcher and focus.
            userEditing = true;
            if (suppressWatcher) {
                suppressWatcher = false;
            } else if (userEditing && ticketGrid[i][3].hasFocus()) {
                if (ticketGrid[i][2].getText().toString().isEmpty()) {
                    String number = ticketGrid[i][3].getText().toString();
                    // Focus moves to the number cell before the quantity is cleared, so the nested
                    // call caused by that clear fails the focus check and does nothing.
                    ticketGrid[i][2].requestFocus();
                    ticketGrid[i][2].setText(number);
                    ticketGrid[i][2].setSelection(ticketGrid[i][2].getText().length());
                    ticketGrid[i][3].setText("");
                }

                int total;
                if (!ticketGrid[i][0].getText().toString().equalsIgnoreCase("") && !ticketGrid[i][3].getText().toString().equalsIgnoreCase("")) {
                    // For example, from "05" with a quantity of 3 gives 7, written as "07" when
                    // maxSeriesDigits is 2. A result above maxSeriesNumber clears quantity and
                    // series-to instead.
                    total = (Integer.parseInt(ticketGrid[i][3].getText().toString())) + (Integer.parseInt(ticketGrid[i][0].getText().toString())) - 1;
                    if (total > maxSeriesNumber) {
                        ticketGrid[i][3].setText("");
                        ticketGrid[i][1].setText("");
                        CommonFunctions.showAlertDialog("Range To should be greater than Range From", activity, "Error");
                    } else {
                        ticketGrid[i][1].setText(String.valueOf(total));
                        // Left-pads with zeros up to maxSeriesDigits, at most once per digit. Each
                        // setText also fires the series-to cell's watchers, which act only when
                        // that cell has focus.
                        for (int k = 0; k < maxSeriesDigits; k++) {
                            if (ticketGrid[i][1].getText().toString().length() < maxSeriesDigits) {
                                String s = ticketGrid[i][1].getText().toString();
                                ticketGrid[i][1].setText("0" + s);
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Watches a row's series-to cell while it has focus and sets the quantity to the range size.
     * For example, from 10 to 14 gives 5, and any size of 0 or less becomes 1.
     */
    class RangeWatcher implements TextWatcher {

        int i;

        RangeWatcher(int i) {
            super();
            this.i = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (suppressWatcher) {
                suppressWatcher = false;
            } else if (ticketGrid[i][1].hasFocus() && !ticketGrid[i][0].getText().toString().equalsIgnoreCase("") && !ticketGrid[i][1].getText().toString().equalsIgnoreCase("")) {
                userEditing = false;
                int v_from = Integer.parseInt(ticketGrid[i][0].getText().toString());
                int v_to = Integer.parseInt(ticketGrid[i][1].getText().toString());
                int qty = (v_to - v_from) + 1;
                if (qty <= 0)
                    qty = 1;
                // Only a two-character series-to below series-from is cleared with an alert. A
                // shorter entry may still be mid-typing, and the quantity is only filled once the
                // number has more than three characters.
                if (v_from > v_to && editable.length() == 2) {
                    ticketGrid[i][1].setText("");
                    CommonFunctions.showAlertDialog("Range To should be greater than Range From", activity, "Goa");
                } else if (ticketGrid[i][2].getText().toString().length() > 3) {
                    ticketGrid[i][3].setText(String.valueOf(qty));
                }
            }
        }
    }

    /**
     * Runs on every non-suppressed change in any grid cell. It applies autofill rules for the
     * number and series cells of its row, then recomputes the totals.
     */
    class CellWatcher implements TextWatcher {
        int i;
        int j;
        int[] num = new int[4];

        CellWatcher(int i, int j) {
            super();
            this.i = i;
            this.j = j;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (suppressWatcher) {
                suppressWatcher = false;
            } else {
                if (j == 2) {
                    // The range size defaults to 1 when either series bound is empty or
                    // non-numeric, because parseInt throws and the catch leaves it unchanged.
                    int v_value = 1;
                    int v_to;
                    int v_from = 0;
                    // calculate quantity
                    try {
                        v_from = Integer.parseInt(ticketGrid[i][0].getText()
                                .toString());
                        v_to = Integer.parseInt(ticketGrid[i][1].getText()
                                .toString());
                        v_value = (v_to - v_from) + 1;
                    } catch (NumberFormatException e) {
                    }
                    // autofill quantity field
                    if ((ticketGrid[i][0].getText().toString() != null || !ticketGrid[i][0].getText()
                            .toString().isEmpty())
                            && (ticketGrid[i][1].getText().toString() != null || !ticketGrid[i][1].getText()
                            .toString().isEmpty())
                            && v_value <= 99) { //2 digit maximum
                        // When the number reaches four characters and the quantity is empty, the
                        // quantity becomes the range size, but only for sizes up to 99 to match
                        // the quantity filter. Shortening a focused number below four characters
                        // clears the quantity again.
                        if (editable.length() >= 4
                                && ticketGrid[i][3].getText().toString()
                                .isEmpty()) {
                            ticketGrid[i][3].setText(String.valueOf(v_value));
                        }

                        if (editable.length() < 4) {
                            if (ticketGrid[i][2].hasFocus()) {
                                ticketGrid[i][3].setText("");
                            }
                        }
                    }
                    if (!ticketGrid[i][0].getText().toString().isEmpty()
                            && ticketGrid[i][1].getText().toString().isEmpty()) {
                        // A single series is assumed when only series-from is filled. For example,
                        // "7" is copied into series-to and padded to "07" when maxSeriesDigits is
                        // 2.
                        ticketGrid[i][1].setText(ticketGrid[i][0].getText().toString());

                        if (ticketGrid[i][1].getText().toString().length() < maxSeriesDigits) {
                            for (int k = ticketGrid[i][1].getText().toString().length(); k < maxSeriesDigits; k++) {
                                String s = ticketGrid[i][1].getText().toString();
                                ticketGrid[i][1].setText("0" + s);
                            }
                        }
                    }
                }

                if (j == 0 || j == 1) {
                    // A new focus listener replaces the keyboard one each time a series cell
                    // changes; it pads the cell with zeros when focus leaves. resetForm restores
                    // the keyboard listener.
                    ticketGrid[i][j].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus && !ticketGrid[i][j].getText().toString().equalsIgnoreCase("")) {
                                for (int k = 0; k < maxSeriesDigits; k++) {
                                    if (ticketGrid[i][j].getText().toString().length() < maxSeriesDigits) {
                                        String s = ticketGrid[i][j].getText().toString();
                                        ticketGrid[i][j].setText("0" + s);
                                    }
                                }
                            }
                        }
                    });

                    // Digits typed into series-to while series-from is empty are moved into
                    // series-from, with focus moved first so the nested clear of series-to does
                    // not repeat this.
                    if (ticketGrid[i][1].hasFocus() && ticketGrid[i][0].getText().toString().isEmpty()) {
                        String number = ticketGrid[i][1].getText().toString();
                        ticketGrid[i][0].requestFocus();
                        ticketGrid[i][0].setText(number);
                        ticketGrid[i][0].setSelection(ticketGrid[i][0].getText().length());
                        ticketGrid[i][1].setText("");
                    }

                    if (ticketGrid[i][0].getText().toString().isEmpty() && !ticketGrid[i][1].getText().toString().isEmpty()) {
                        ticketGrid[i][1].setText("");
                    }

                    // A number of four or more characters without a full series range gets a
                    // default quantity of 1, unless the user is in the quantity cell or has
                    // already set one.
                    if ((ticketGrid[i][0].getText().toString().isEmpty() || ticketGrid[i][1].getText().toString().isEmpty()) &&
                            !ticketGrid[i][2].getText().toString().isEmpty() && ticketGrid[i][2].getText().toString().length() > 3 &&
                            !ticketGrid[i][3].hasFocus() && ticketGrid[i][3].getText().toString().isEmpty()) {
                        ticketGrid[i][3].setText("1");
                    }

                    // Editing series-from while series-to and a full number are present recomputes
                    // the quantity as to − from + 1. For example, 3 to 7 gives 5.
                    if (ticketGrid[i][0].hasFocus() && !ticketGrid[i][0].getText().toString().isEmpty() &&
                            !ticketGrid[i][1].getText().toString().isEmpty() && ticketGrid[i][2].getText().toString().length() > 3) {
                        int v_to = Integer.parseInt(ticketGrid[i][1].getText().toString());
                        int v_from = Integer.parseInt(ticketGrid[i][0].getText().toString());
                        int qty = ((v_to - v_from) + 1);
                        ticketGrid[i][3].setText(String.valueOf(qty));
                    }
                }
                // Totals are refreshed after every user change in any cell, so the quantity and
                // amount fields always reflect the grid.
                updateTotals();
            }
        }
    }
}
