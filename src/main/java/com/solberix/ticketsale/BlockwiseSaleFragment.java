/*
 * Drives a blockwise ticket-entry screen: a twelve-row grid where each row holds a series From, a
 * series To, a number and a quantity, next to a side table listing the current draw's series and
 * their number ranges. Text watchers on the grid cells keep each row consistent while it is typed,
 * deriving the quantity from the series span or the To series from the quantity, and they refresh
 * the totals. A custom on-screen keyboard handles every key press. Its submit key runs validation,
 * a duplicate check, balance and printer checks, then fills the shared request map and posts it
 * with Volley. Draw data comes from the shared AppConfig draw map, keyed by the current draw code.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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
import com.solberix.common.AlphanumericInputFilter;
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

public class BlockwiseSaleFragment extends Fragment {

	/**
	 * One row per series in the draw. Column 0 shows the series text and column 1 the
	 * comma-separated numeric ranges that buildCombinations parses. buildSeriesRows creates these
	 * views and loadSeries fills them.
	 */
	private TextView[][] seriesRanges;
	/**
	 * Grid cells indexed [row][column]: column 0 is series From, 1 is series To, 2 is the number
	 * and 3 is the quantity. Only the first maxRows rows are created by buildTable; rows 0 to 5
	 * sit in the left table and rows 6 to 11 in the right.
	 */
	private EditText[][] rowInputs;

	/**
	 * One-shot flag, set just before a programmatic setText. The next watcher that fires skips its
	 * logic and clears the flag, so a cleared field does not set off the usual cross-field
	 * updates. A field can carry several watchers, and only the first one notified is skipped.
	 */
	private boolean suppressWatchers = false;

	private View rootView;

	private int maxRows = 12;
	private int seriesCount;
	/**
	 * Highest numeric part of any range end in the draw's series data. QtyWatcher uses it to
	 * reject a quantity that would push series To past it. loadSeries only ever raises it and
	 * never resets it.
	 */
	private int maxSeriesNumber = 0;
	/**
	 * Length of the longest range token in the series data, letter included. It limits the length
	 * of the From and To cells and is the target width when To is padded.
	 */
	private int seriesDigits = 0;
	/**
	 * These are defaults only: buildTable recomputes both values from the screen size before any
	 * cell is sized, and buildSeriesRows reuses them.
	 */
	private int columnWidth = 107;
	private int rowHeight = 45;
	private EditText luckyPickInput;
	private TextView totalQty = null;
	private TextView[] headerViews1;
	private TextView[] headerViews2;
	private ArrayList<Integer> numberList = null;
	private ArrayList<Integer> comboList = null;
	private KeyboardView keyboardView;
	private HashMap<String, String> requestParams = null;
	/**
	 * Static, so it outlives this fragment. The submit key stores the displayed total quantity
	 * here, fillRequestParams treats an empty value as nothing bought, and a stock error restores
	 * the total quantity view from it.
	 */
	private static String previousQuantity = "";
	/**
	 * QtyWatcher sets this true on every run; ToSeriesWatcher sets it false once both series cells
	 * hold text.
	 */
	private boolean fromEdited = true;

	/**
	 * Distinct first letters of every range start in the series data. A single series letter typed
	 * into From or To is checked against this list after upper-casing.
	 */
	private ArrayList<String> seriesLetters;
	/**
	 * Comma-terminated list built from the text before the first hyphen of each series entry.
	 * loadSeries rebuilds it and it is sent as allseries.
	 */
	private String allSeries = null;

	private TableLayout scrollTable;

	private CheckBox luckyPickCheck;

	private TableLayout table1;
	private TableLayout tableNo2;

	private Activity activity;
	private PrintSetting printSetting;
	private TextView totalAmount;
	private String packageName;

	private KeyboardHelper keyboardHelper;
	/**
	 * Replaced by the param1 argument in onCreate when arguments exist; otherwise it stays "2".
	 */
	private String param = "2";
	/**
	 * loadSeries overwrites this with the number of series; buildTable only uses it to size an
	 * array.
	 */
	private int rowCount = 7;

	/**
	 * Only inflates the layout; all views are looked up later in onActivityCreated through
	 * rootView.
	 */
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		rootView = paramLayoutInflater.inflate(
				R.layout.fgmt__goa__type2, paramViewGroup, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// getString returns null when the bundle lacks param1, and that null then replaces the
		// default.
		if (getArguments() != null) {
			param = getArguments().getString("param1");
		}

		// The activity and package name are cached here because onActivityCreated and resetInputs
		// resolve view ids by name, through getIdentifier with this package.
		activity = getActivity();
		packageName = activity.getPackageName();

	}

	/**
	 * Order matters here. buildTable computes columnWidth and rowHeight and creates the grid
	 * cells, and loadSeries then needs both: the sizes for the side table and the cells for their
	 * filters. The keyboard helper is created afterwards, which works because attachRowListeners
	 * only touches it inside event callbacks.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		luckyPickCheck = (CheckBox) rootView.findViewById(R.id.chk_mhluckypick);
		luckyPickInput = (EditText) rootView.findViewById(R.id.et_luckypic);

		// Two spare rows are allocated, but only maxRows rows of cells are ever created and looped
		// over.
		rowInputs = new EditText[maxRows + 2][4];
		headerViews1 = new TextView[4];
		headerViews2 = new TextView[4];
		
		scrollTable = (TableLayout) rootView.findViewById(R.id.scrollTable); 
		table1 = (TableLayout) rootView.findViewById(R.id.table1);
		tableNo2 = (TableLayout) rootView.findViewById(R.id.table_no_2);

		seriesLetters = new ArrayList<String>();

		int resId = getResources().getIdentifier("total_mhqty",
				"id", packageName);
		totalQty = (TextView) rootView.findViewById(resId);

		resId = getResources().getIdentifier("total_mhrs",
				"id", packageName);
		totalAmount = (TextView) rootView.findViewById(resId);

		// The request map starts as a copy of the cached settings, and fillRequestParams adds to
		// it before each sale.
		requestParams = new HashMap<String, String>();
		requestParams.putAll(AppConfig.settingsCache);

		buildTable();
		setHeaderLabels();

		loadSeries();

		// This runs before the watchers below are attached, so the initial clear triggers no row
		// logic.
		resetInputs(activity, true, seriesCount, true, true);

		keyboardHelper = new KeyboardHelper(activity,
				R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();
		keyboardView.requestFitSystemWindows();
		keyboardView.setOnKeyboardActionListener(keyboardListener);

		// Every cell gets a RowWatcher. The To cell also gets a ToSeriesWatcher and the quantity
		// cell a QtyWatcher, each added after the RowWatcher, so the RowWatcher is notified first
		// and is the one that consumes suppressWatchers.
		for (int row = 0; row < maxRows; row++) {
			for (int col = 0; col < 4; col++)
				rowInputs[row][col].addTextChangedListener(new RowWatcher(row,
						col));
			rowInputs[row][1].addTextChangedListener(new ToSeriesWatcher(row));
			rowInputs[row][3].addTextChangedListener(new QtyWatcher(row));
		}

		luckyPickCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checking lucky pick disables the grid, clears it while keeping the box checked,
				// and starts the count at 1 so the totals show one ticket at once. Unchecking
				// re-enables and clears the grid.
				if (((CheckBox) view).isChecked()) {
					setRowsEnabled(false);
					luckyPickInput.setVisibility(View.VISIBLE);
					resetInputs(activity, false, seriesCount, false, false);
					luckyPickInput.setText("1");
					luckyPickInput.requestFocus();
					luckyPickInput.setSelection(luckyPickInput.getText().length());
					showTotals(luckyPickInput.getText().toString());
				} else {
					setRowsEnabled(true);
					luckyPickInput.setVisibility(View.INVISIBLE);
					resetInputs(activity, false, seriesCount, false, false);
				}
			}
		});

		luckyPickInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit of the lucky pick count recomputes the totals from that count alone,
				// ignoring the grid.
				showTotals(s.toString());
			}
		});
	}

	/**
	 * Sums the quantity cells of all rows, skipping empty ones and "0", and multiplies the sum by
	 * the current draw's mrp. For example, quantities 3 and 2 with an mrp of "2" show 5 and
	 * "10.00".
	 */
	private void updateTotals() {
		Double mrp = 0.00;
		Double mulAmount = 0.00;
		int quantity = 0;
		mrp = Double.parseDouble(AppConfig.goaDraws.get(
				AppConfig.currentDrawCode).get("mrp"));

		for (int row = 0; row < maxRows; row++) {
			if (!(rowInputs[row][3].getText().toString().isEmpty())
					&& !(rowInputs[row][3].getText().toString().equals("0"))) {
				quantity += Integer.parseInt(rowInputs[row][3].getText()
						.toString());
			}
		}

		mulAmount = (quantity * mrp);

		// These locals shadow the totalQty and totalAmount fields and find the views by resource
		// id directly.
		TextView totalQty = (TextView) rootView
				.findViewById(R.id.total_mhqty);
		totalQty.setText(String.valueOf(quantity));

		TextView totalAmount = (TextView) rootView
				.findViewById(R.id.total_mhrs);
		totalAmount.setText(String.format(Locale.US, "%.2f", mulAmount));

	}

	/**
	 * Writes the draw details, one indexed block per grid row that has a number, and fixed client
	 * fields into requestParams. Returns true after showing an alert when there is nothing to
	 * sell, and false when the request may be sent, which is why the caller tests
	 * !fillRequestParams().
	 */
	private boolean fillRequestParams() {

		boolean emptyRows = true;
		int entryCount = 0;

		requestParams.put("agentcode", AppSettings.getRetailerCode());
		requestParams.put(
				"drawdate",
				DateTimeHelper.toIsoDate(AppConfig.goaDraws.get(AppConfig.currentDrawCode).get(
						"drawdate")));
		requestParams.put("drawtime",
				AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("drawtime"));
		requestParams.put("mrp",
				AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp"));
		requestParams.put("lottxt", AppConfig.currentDrawCode);

		requestParams.put("lottype", "2");

		// entryCount only advances for rows with a number, so the key suffixes stay dense: if only
		// rows 0 and 3 are filled, their keys end in 0 and 1.
		for (int row = 0; row < maxRows; row++) {
			if (!rowInputs[row][2].getText().toString().isEmpty()) {
				// A row without series From is sent as a number-only entry with its quantity and
				// the prefixes that fit the series ranges. A row with a series sends its From and
				// To cells and the number, without a quantity.
				if (rowInputs[row][0].getText().toString().isEmpty()) {
					requestParams.put("onlyNumber" + entryCount, "1");
					requestParams.put("quantity" + entryCount,
							rowInputs[row][3].getText().toString());
					requestParams.put("text" + entryCount, rowInputs[row][2]
							.getText().toString());
					String combinations = buildCombinations(rowInputs[row][2]
							.getText().toString());
					// buildCombinations leaves a trailing comma, so "1,2," becomes "1,2"; an empty
					// result is sent unchanged.
					if (!combinations.isEmpty()) {
						combinations = combinations.substring(0,
								combinations.length() - 1);
					}
					requestParams.put("combinations" + entryCount, combinations);

				} else {
					requestParams.put("onlyNumber" + entryCount, "0");
					requestParams.put("series" + entryCount, rowInputs[row][0]
							.getText().toString());
					requestParams.put("seriesupto" + entryCount, rowInputs[row][1]
							.getText().toString());
					requestParams.put("text" + entryCount, rowInputs[row][2]
							.getText().toString());
				}
				entryCount++;
				emptyRows = false;
			}
		}

		// In lucky pick mode, Numcount carries the pick count from the lucky pick field instead of
		// a row count, and parseInt throws if that field is not numeric.
		if (luckyPickCheck.isChecked()) {
			requestParams.put("text0", "");
			requestParams.put("lp", "5");
			requestParams.put("series", "0");
			entryCount = Integer.parseInt(luckyPickInput.getText().toString());
			emptyRows = false;
		} else {
			requestParams.put("lp", "0");
		}
		requestParams.put("Numcount", String.valueOf(entryCount));
		requestParams.put("allseries", allSeries);
		// The displayed total amount is stored on the current game session before it is sent as
		// transAmt.
		AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount=totalAmount.getText().toString();
		requestParams.put("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

		requestParams.put("printer", "1");
		requestParams.put("pport", "1");
		requestParams.put("regTransno", "0");
		requestParams.put("brand", "T3");

		requestParams.put("phpnetwork", AppConfig.serverMode);
		requestParams.put("appversioncode", AppConfig.appVersionCode);
		requestParams.put("appversionname", AppConfig.appVersionName);
		requestParams.put("devicedate", DateTimeHelper.getCurrentDateOnly());
		requestParams.put("devicetime", DateTimeHelper.getCurrentTime());
		requestParams.put("apptype", "rpos");

		// The submit key sets previousQuantity from the displayed total just before this call, so
		// an empty total also counts as nothing bought.
		if (previousQuantity.isEmpty())
			emptyRows = true;

		if (emptyRows) {
			CommonFunctions.showAlertDialog(
					"Please purchase at least one lottery", activity,
					"Maharashtra");
		}

		return emptyRows;
	}

	/**
	 * Compares every ordered pair of distinct rows. When both hold the same number and the numeric
	 * parts of their series ranges share a value, it focuses the second row's number cell and
	 * reports a duplicate. Example: A100 to A104 and A103 to A110, both with 1234, overlap at 103.
	 * Only the digits after the first character are compared. Returns true when no overlap is
	 * found.
	 */
	private boolean checkDuplicates() {
		boolean result = true;
		for (int i = 0; i < maxRows; i++) {
			for (int j = 0; j < maxRows; j++) {

				if (i != j) {
					if (rowInputs[i][2].getText().toString() != null
							|| rowInputs[i][2].getText().toString() == ""
							&& rowInputs[j][2].getText().toString() != null
							|| rowInputs[j][2].getText().toString() == "") {
						// A row whose number or series cells are empty or a single character fails
						// to parse here and is skipped by the catch, so number-only rows are never
						// compared.
						try {
							int num1 = Integer.parseInt(rowInputs[i][2]
									.getText().toString());
							int num2 = Integer.parseInt(rowInputs[j][2]
									.getText().toString());

							int series1From = Integer
									.parseInt(rowInputs[i][0].getText()
											.toString().substring(1));
							int series2From = Integer
									.parseInt(rowInputs[j][0].getText()
											.toString().substring(1));
							int series1To = Integer.parseInt(rowInputs[i][1]
									.getText().toString().substring(1));
							int series2To = Integer.parseInt(rowInputs[j][1]
									.getText().toString().substring(1));

							if (num1 == num2) {
								while (series1From <= series1To) {
									for (int tmp_serf2 = series2From; tmp_serf2 <= series2To; tmp_serf2++) {
										if (series1From == tmp_serf2) {
											result = false;
											rowInputs[j][2].requestFocus();
											result = false;
											break;
										}
									}
									series1From++;
								}

							}
						} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
						}

					}
				}
			}

		}

		if (!result) {
			CommonFunctions.showAlertDialog(
					"Duplicate number are not allowed",
					activity, "Error");
		}
		return result;
	}

	/**
	 * Checks rows in order and stops at the first problem, showing an alert, focusing the
	 * offending cell and returning false. A row with a From but no To first gets To copied from
	 * From, so a single-series row passes the range check.
	 */
	private boolean validateRows() {
		boolean valid = false;
		for (int row = 0; row < maxRows; row++) {

			if (!rowInputs[row][0].getText().toString().isEmpty()
					&& rowInputs[row][1].getText().toString().isEmpty())
				rowInputs[row][1].setText(rowInputs[row][0].getText()
						.toString());

			// A series without a number is rejected; a number without a series is allowed and is
			// later sent as number-only.
			if (rowInputs[row][2].getText().toString().isEmpty()
					&& !rowInputs[row][0].getText().toString().isEmpty()) {
				CommonFunctions
						.showAlertDialog("Please Enter Valid Number", activity,
								"Error");
				rowInputs[row][2].requestFocus();
				return valid;
			}

			if (!rowInputs[row][2].getText().toString().isEmpty()) {

				if (!rowInputs[row][2].getText().toString().isEmpty()
						&& rowInputs[row][2].getText().toString().length() < 4) {
					CommonFunctions.showAlertDialog(
							"Please Enter at least 4 digit number",
							activity, "Error");
					rowInputs[row][2].requestFocus();
					return valid;
				}

				if ((!rowInputs[row][2].getText().toString().isEmpty())
						&& rowInputs[row][3].getText().toString().isEmpty()) {
					CommonFunctions
							.showAlertDialog("Please Enter Quantity", activity,
									"Error");
					rowInputs[row][3].requestFocus();
					return valid;
				}

				if (!rowInputs[row][0].getText().toString().isEmpty()
						&& !rowInputs[row][1].getText().toString().isEmpty()) {

					if (rowInputs[row][0].getText().toString().length() < 2) {
						CommonFunctions.showAlertDialog(
								"Please Enter Valid Series From", activity,
								"Maharashtra");
						rowInputs[row][0].requestFocus();
						return valid;
					}

					if (rowInputs[row][1].getText().toString().length() < 2) {
						CommonFunctions.showAlertDialog(
								"Please Enter Valid Series To", activity,
								"Maharashtra");
						rowInputs[row][1].requestFocus();
						return valid;
					}

					// Only the parts after the series letter are compared numerically, so A105 to
					// A101 is rejected. A non-numeric part makes parseInt throw here.
					if (Integer.parseInt(rowInputs[row][0].getText().toString()
							.substring(1)) > Integer.parseInt(rowInputs[row][1]
									.getText().toString().substring(1))) {
						CommonFunctions
								.showAlertDialog(
										"Range To should be greater than Range From",
										activity, "Maharashtra");
						rowInputs[row][1].requestFocus();
						return valid;
					}
				}

			}
		}
		valid = true;
		return valid;
	}

	/**
	 * Toggles all grid cells together when lucky pick mode is switched.
	 */
	private void setRowsEnabled(boolean enabled) {
		for (int row = 0; row < maxRows; row++) {
			for (int col = 0; col < 4; col++)
				rowInputs[row][col].setEnabled(enabled);
		}
	}

	/**
	 * Posts requestParams, already filled by fillRequestParams, to the blockwise sale script on
	 * the configured host. A progress dialog stays up until Volley answers on either listener.
	 */
	public void submitSale() {
		String URL = "http://" + AppConfig.serverHost + AppConfig.goaFolder
				+ "rpos_ticketsale_blockwise_newscheme.php";
		final ProgressDialog progressDialog = CommonFunctions.showProgressDialog(activity,
				R.layout.custom_dialog);

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// A response that fails the checker is shown as an alert; an empty one
							// is first replaced by a generic message.
							if (!ServerResponseChecker.isValidResponse(response)) {
								if (response == null || response.trim().equals(""))
									response = "Invalid Server responce.";
								String title = "Error";
								// For a stock message, only the text after the first "Error-" is
								// shown and the total quantity view reverts to previousQuantity. A
								// stock message without "Error-" makes the index throw, and the
								// catch below then shows the generic error.
								if (response.toUpperCase(Locale.US).contains(
										"STOCK NOT AVAILABLE")) {
									response = response.split("Error-")[1];
									title = "User Notification";
									totalQty.setText(previousQuantity);
								}
								
								Log.d("result here.","" + response);
								
								CommonFunctions.showAlertDialog(response, activity,
										title);
							} else {
								// On success the grid and totals are cleared first. The response
								// is then split on "~~": part 0 goes to the activity to finish the
								// transaction, and part 1 is the ticket text, which is shown or
								// printed only when isPrinterConnected is false.
								resetInputs(activity, false, seriesCount, true, true);

								String responseParts[] = response.split("~~");
								((ActivityGoalottery) activity)
										.finishGoaTransaction(responseParts[0]);
								if (!AppConfig.isPrinterConnected) {
									// show the ticket on screen instead of printing it
									if (AppConfig.debugMode) {
										CommonFunctions.showVirtualTicket(activity, responseParts[1]);
									} else {
										printSetting.printTicket(activity, responseParts[1]);
									}
								}
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// A timeout and any other network failure get different string resources.
						CommonFunctions.showAlertDialog(activity.getString(error instanceof TimeoutError
								? R.string.error_networkTimeout : R.string.error_NetworkError), activity, "Error");
					}
				}
		) {
			// The shared requestParams map itself is returned as the form fields of the POST.
			@Override
			protected Map<String, String> getParams() {
				return requestParams;
			}
		};

		// A new request queue is created for every sale.
		RequestQueue requestQueue = Volley.newRequestQueue(activity);
		// 10 s timeout, no retries
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				0,
				1.0F));

		requestQueue.add(stringRequest);
	}

    /**
     * Computes lucky pick totals as the count times the draw's mrp. For example, "3" with mrp "10"
     * shows 3 and "30.00". An empty count blanks both views rather than showing zero.
     */
    private void showTotals(String sQuantity) {
		
		Double mrp = 0.00, mulAmount = 0.00;
		int quantity = 0;
		mrp = Double.parseDouble(AppConfig.goaDraws.get(
				AppConfig.currentDrawCode).get("mrp"));
		
		TextView tvTotalQty = (TextView) rootView
				.findViewById(R.id.total_mhqty);
		TextView tvTotalAmt = (TextView) rootView
				.findViewById(R.id.total_mhrs);
		
		
		if (!sQuantity.isEmpty()) {
			tvTotalQty.setText(sQuantity);

			quantity = Integer.parseInt(sQuantity);
			mulAmount = (quantity * mrp);
			
			tvTotalAmt.setText(String.format(Locale.US, "%.2f", mulAmount));
		} else {
			tvTotalQty.setText("");
			tvTotalAmt.setText("");
		}

		
	}
    
    /**
     * Finds the leading digits that, put in front of numStr, give a number inside one of the
     * series' numeric ranges. For each comma-separated range, the range ends divided by 10 to the
     * power of numStr's length bound the candidate prefixes. Example: "1234" against 10000-29999
     * gives start 1 and end 2; 11234 and 21234 both fall in range, so the result is "1,2," with a
     * trailing comma.
     */
    private String buildCombinations(String numStr) {
		String combinations = "";
		int digits = numStr.length();
		String[] series_data;
		for (int seriesCounter = 0; seriesCounter < seriesCount; seriesCounter++) {

			series_data = seriesRanges[seriesCounter][1].getText().toString()
					.split(",");

			// The range width comes from the end of the first range in each series. When numStr is
			// not shorter than that width, no prefix is tried for that series.
			int seriesDigits = series_data[0].split("-")[1].length();

			for (int counter = 0; counter < series_data.length; counter++) {
				String[] ranges = series_data[counter].split("-");

				int rangeFrom = Integer.parseInt(ranges[0]);
				int rangeTo = Integer.parseInt(ranges[1]);

				int start = rangeFrom / (int) Math.pow(10, digits);
				int end = rangeTo / (int) Math.pow(10, digits);

				System.out.println("debugging :Start no." + start);
				System.out.println("debugging: End No." + end);

				if (digits < seriesDigits) {
					while (start <= end) {
						// The prefix is joined as text, so prefix 0 yields just the number, which
						// only passes if the range starts at or below it.
						int k = Integer.parseInt(start + numStr);
						if (k >= rangeFrom && k <= rangeTo) {
							if (!combinations
									.contains("," + start + ",")) {
								combinations += start + ",";
							}
						}
						start++;
					}
				}
			}

		}

		return combinations;
	}

    /*   Call this method after onCreateView()  */
	public void buildTable() {
		// Sizes the columns from the display: twelve columns across with 18 pixels set aside, and
		// sixteen rows down. A 1298 by 720 display gives columnWidth 106 and rowHeight 45. Row 0
		// of each table holds four header views. Grid rows 0 to 5 go to the left table and rows 6
		// to 11 to the right, each into table rows 1 to 6.
		DisplayMetrics dm= new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	    columnWidth = ((dm.widthPixels-18) / 12);
	    rowHeight = (dm.heightPixels / 16);

		TableRow[] row = new TableRow[rowCount];
		TableRow[] tChLeft = new TableRow[maxRows + 1];
		TableRow[] tChRight = new TableRow[maxRows + 1];
		
		TableRow.LayoutParams tvChild_params1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

		tvChild_params1.setMargins(1, 1, 1, 0);

		// Existing rows are removed first, so a rebuild does not duplicate the tables.
		table1.removeAllViews();
		tableNo2.removeAllViews();

		int i=0,t=0;

		for (i = 0; i < maxRows; i++) {

			tChLeft[i] = new TableRow(activity);
			tChRight[i] = new TableRow(activity);
		}

		for (t = 0; t < 4; t++) {
			headerViews1[t] = new TextView(activity);
			headerViews1[t].setText("");
			headerViews1[t].setHeight(rowHeight);
			headerViews1[t].setLayoutParams(tvChild_params1);
			headerViews1[t].setTypeface(Typeface.DEFAULT_BOLD);
			headerViews1[t].setGravity(Gravity.CENTER);
			tChLeft[0].setBackgroundColor(Color.parseColor("#A52A2A"));

			tChLeft[0].addView(headerViews1[t]);

			headerViews2[t] = new TextView(activity);
			headerViews2[t].setText("");
			headerViews2[t].setHeight(rowHeight);
			headerViews2[t].setLayoutParams(tvChild_params1);
			headerViews2[t].setTypeface(Typeface.DEFAULT_BOLD);
			headerViews2[t].setGravity(Gravity.CENTER);
			tChRight[0].setBackgroundColor(Color.parseColor("#A52A2A"));

			tChRight[0].addView(headerViews2[t]);
		}

		for (i = 0; i < maxRows; i++) {
			for (int j = 0; j < 4; j++) {
				TableRow.LayoutParams tvChild_params2 = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, rowHeight);
				tvChild_params2.setMargins(1, 1, 1, 0);

				rowInputs[i][j] = new EditText(activity);
				rowInputs[i][j].setLayoutParams(tvChild_params2);
				rowInputs[i][j].setText("");

				// The quantity cell accepts only 1 to 99. Like the number cell, it uses TYPE_NULL
				// so the system keyboard does not appear, and its input comes from the custom
				// keyboard.
				if (j == 3){
					rowInputs[i][j].setWidth(columnWidth-10);
					rowInputs[i][j].setBackgroundResource(R.drawable.greenfill_black_border);
					rowInputs[i][j].setFilters(new InputFilter[] {new NumberRangeInputFilter(1, 99)});
					rowInputs[i][j].setInputType(InputType.TYPE_NULL);
				} else {
					rowInputs[i][j].setWidth(columnWidth-5);
					rowInputs[i][j].setBackgroundResource(R.drawable.rounded_corner_border);
				}

				// The number cell is widened and capped at five characters, overriding the width
				// set just above.
				if (j == 2) {
					rowInputs[i][j].setWidth(columnWidth+20);
					rowInputs[i][j].setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
					rowInputs[i][j].setInputType(InputType.TYPE_NULL);
				}

				// row 0 of each table holds the headers
				if (i < maxRows / 2)
					tChLeft[i + 1].addView(rowInputs[i][j]);
				else
					tChRight[i - 5].addView(rowInputs[i][j]);

			}
			table1.addView(tChLeft[i]);
			tableNo2.addView(tChRight[i]);
		}
	}

	/**
	 * Must run after buildTable, which creates the header views it labels.
	 */
	public void setHeaderLabels() {

		headerViews1[0].setText("Series From");
		headerViews1[1].setText("Series To");
		headerViews1[2].setText("Number");
		headerViews1[3].setText("Qty");

		headerViews2[0].setText("Series From");
		headerViews2[1].setText("Series To");
		headerViews2[2].setText("Number");
		headerViews2[3].setText("Qty");

		for (int t = 0; t < 4; t++) {
			headerViews1[t].setTextColor(Color.parseColor("#ffffff"));
			headerViews2[t].setTextColor(Color.parseColor("#ffffff"));

		}

	}

   /**
    * Parses the current draw's seriesdata. Entries are separated by "##", and each is split on
    * "~~" into a series text shown in column 0 and a range text shown in column 1. The series text
    * is a comma list of ranges such as A100-A199, from which it collects series letters, the
    * longest token length and the largest range end number. It then caps the From and To cells at
    * that length and attaches the keyboard listeners to the number and quantity cells.
    */
   public void loadSeries() {
		
		seriesLetters.clear();
		String[] values = AppConfig.goaDraws
				.get(AppConfig.currentDrawCode).get("seriesdata")
				.split("##");

		allSeries = ""; 
		
		seriesCount = values.length;
		// rowCount is tied to the series count here, after buildTable has already used it.
		rowCount = seriesCount;
		
		seriesRanges = new TextView[rowCount][2];
		
		buildSeriesRows(seriesCount);
	
		int digits = 0;

		for (int i = 0; i < seriesCount; i++) {
			String[] series = values[i].split("~~");
			System.out.print("1111. series1 " + series[0] + "  :  " + series[1]);
			seriesRanges[i][0].setText(series[0]);
			// allSeries takes the text before the first hyphen, which for "A100-A199,B100-B199" is
			// A100, or the whole entry when it has no hyphen.
			if (series[0].contains("-")) {
				allSeries += series[0].split("-")[0] + ",";
			} else {
				allSeries += series[0] + ",";
			}
			seriesRanges[i][1].setText(series[1]);

			String[] series_data = series[0].split(",");

			int series_ucount = series_data.length;

			for (int k = 0; k < series_ucount; k++) {
				String[] ranges = series_data[k].split("-");
				// The first character of each range start is taken as its series letter, and
				// letters already listed are skipped.
				String str = ranges[0].substring(0, 1);

				if (!seriesLetters.contains(str)) {
					seriesLetters.add(str);
				}

				if (ranges[0].length() > digits) {
					digits = ranges[0].length();
				}

				if (ranges[1].length() > digits) {
					digits = ranges[1].length();
				}

				// The part of the range end after its letter must parse as an integer, or
				// loadSeries throws.
				int endSeries = Integer.parseInt(ranges[1].substring(1));
				if (endSeries > maxSeriesNumber) {
					maxSeriesNumber = endSeries;
				}
				seriesDigits = digits;
			}
		}

		// seriesDigits is final only after the loop above, so the length filters for From and To
		// are applied here rather than in buildTable.
		for (int row = 0; row < maxRows; row++) {
			rowInputs[row][0].setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(seriesDigits),
					new AlphanumericInputFilter() });
			rowInputs[row][1].setFilters(new InputFilter[] {new InputFilter.LengthFilter(seriesDigits),
					new AlphanumericInputFilter() });

			// Only the number and quantity cells get the custom keyboard listeners; From and To
			// keep their default handling.
			attachRowListeners(row, 2);
			attachRowListeners(row, 3);
		}
	}
   
   /**
    * Creates one two-cell row per series in scrollTable, with the series text one column wide and
    * the ranges three columns wide. It also sizes the header strip to four columns plus one pixel.
    * seriesRanges must already be allocated with at least seriesCount rows.
    */
   public void buildSeriesRows(int seriesCount) {
		
		TableRow[] row = new TableRow[seriesCount];
		
		TableRow.LayoutParams tvChild_params1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, rowHeight);
		
		tvChild_params1.setMargins(1, 1, 1, 0);
		scrollTable.removeAllViews();
				
		LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.stockHeader);
		LinearLayout.LayoutParams llparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		llparams1.width = (columnWidth*4)+1;
		
		LinearLayout llHeading = (LinearLayout) rootView.findViewById(R.id.stockHeading);
		LinearLayout.LayoutParams llparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight); 
		
		llHeader.setLayoutParams(llparams1);
		llHeading.setLayoutParams(llparams2);
		
		for (int i = 0; i < seriesCount; i++) {
			row[i] = new TableRow(activity);

			for (int j = 0; j < 2; j++) {
				seriesRanges[i][j] = new TextView(activity);

				seriesRanges[i][j].setLayoutParams(tvChild_params1);
			
				seriesRanges[i][j].setText("");
				if (j == 0){
					seriesRanges[i][j].setWidth(columnWidth);
				} else {
					seriesRanges[i][j].setWidth(columnWidth*3);
				}

				seriesRanges[i][j].setPadding(2, 10, 2, 10);
				seriesRanges[i][j]
						.setBackgroundResource(R.drawable.mhblack_border);
				seriesRanges[i][j].setGravity(Gravity.CENTER);
						
				row[i].addView(seriesRanges[i][j]);
			}
			scrollTable.addView(row[i]);

		}
	}

	/**
	 * Makes a cell work with the custom keyboard. Gaining focus shows the keyboard and losing
	 * focus hides it. A click or touch moves the cursor to the end and shows the keyboard, and
	 * suggestions are turned off.
	 */
	public void attachRowListeners(final int row, final int col) {

		rowInputs[row][col].setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					keyboardHelper.showKeyboard(view);
				else
					keyboardHelper.hideKeyboard();
			}
		});

		rowInputs[row][col].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText et = (EditText) view;
				et.setSelection(et.getText().length());
				keyboardHelper.showKeyboard(view);
			}
		});

		final EditText barcodeEntry = ((EditText) activity
				.findViewById(R.id.etv_numBarcode));
		
		// The barcode field is looked up in the activity, not in rootView, before both are passed
		// on.
		CommonFunctions.bindUppercaseInput(rowInputs[row][col], barcodeEntry);

		// keep the system keyboard hidden while still handling the touch
		rowInputs[row][col].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				final int inType = ((EditText) view).getInputType();
				((EditText) view).setInputType(InputType.TYPE_NULL);
				((EditText) view).onTouchEvent(ev);
				((EditText) view).setInputType(inType);
				EditText et = (EditText) view;
				et.setSelection(et.getText().length());
				// Returning true consumes the touch, so performClick is called here to run the
				// click listener above.
				view.performClick();
				return true;
			}
		});

		rowInputs[row][col].setInputType(rowInputs[row][col].getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}
	
	/**
	 * Clears every non-empty grid cell and both total views. Only when uncheckLP is true does it
	 * also uncheck lucky pick and hide its count. Exceptions while clearing are printed and
	 * swallowed, so the lucky pick step still runs.
	 */
	public void resetInputs(Activity activity, boolean resetObjects,
			int seriesCount, boolean keepQty, boolean uncheckLP) {
		try {

			for (int i = 0; i < maxRows; i++) {
				for (int j = 0; j < 4; j++) {
					if (rowInputs[i][j] != null
							&& !rowInputs[i][j].getText().toString().isEmpty()) {
						// The flag is raised right before each clear, so the first watcher
						// notified by that change skips its cross-field logic. Empty cells are not
						// touched.
						suppressWatchers = true;
						rowInputs[i][j].setText("");
					}
				}
			}

			rowInputs[0][0].requestFocus();
			
			int resId = getResources().getIdentifier("total_mhrs",
					"id", packageName);
			// The total views are found through the activity by name, and a missing one is
			// skipped.
			TextView totalAmountField = (TextView) activity
					.findViewById(resId);
			if (totalAmountField != null) {
				if (!totalAmountField.getText().toString().isEmpty()) {
					totalAmountField.setText("");
				}
			}

			resId = getResources().getIdentifier("total_mhqty",
					"id", packageName);
			TextView totalQtyField = (TextView) activity
					.findViewById(resId);
			if (totalQtyField != null) {
				if (!totalQtyField.getText().toString().isEmpty()) {
					totalQtyField.setText("");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The count field is hidden here because setChecked does not run the click listener that
		// normally hides it.
		if (luckyPickCheck.isChecked() && uncheckLP) {
			suppressWatchers = true;
			luckyPickCheck.setChecked(false);
			luckyPickInput.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Handles every key of the custom keyboard against whichever view has focus. It only acts when
	 * that view's class is exactly EditText, so subclasses are ignored. Keys without a special
	 * meaning insert the character of their code at the cursor.
	 */
	private KeyboardView.OnKeyboardActionListener keyboardListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			View focusedView = activity.getWindow().getCurrentFocus();

			if (focusedView != null) {
				// Validate that the focused view is an EditText
				if (focusedView.getClass() == EditText.class) {
					EditText et = (EditText) focusedView;
					Editable editable = et.getText();
					int start = et.getSelectionStart();
					if (primaryCode == Keyboard.KEYCODE_CANCEL) {
						keyboardHelper.hideKeyboard();
					} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
						// Delete removes the character before the cursor and does nothing at
						// position 0.
						if (editable != null && start > 0)
							editable.delete(start - 1, start);
					} else if (primaryCode == 55002) {
						// custom key: move focus left
						if (focusedView.getId() != R.id.et_luckypic) {
							View nextView = et.focusSearch(View.FOCUS_LEFT);
							if (nextView != null)
								nextView.requestFocus();
							keyboardHelper.showKeyboard(nextView);
						}
					} else if (primaryCode == 55003) {
						// custom key: move focus right
						View nextView = et.focusSearch(View.FOCUS_RIGHT);
						if (nextView != null)
							nextView.requestFocus();
					} else if (primaryCode == 55000) {
						// custom key: up, increments the lucky pick count
						if (focusedView.getId() == R.id.et_luckypic) {
							if (!et.getText().toString()
									.isEmpty()) {
								int i = Integer.parseInt(et
										.getText().toString());
								// 99 becomes 0 before one is added, so the count wraps from 99 to
								// 1.
								i = i == 99 ? 0 : i;
								et.setText(String
										.valueOf(i + 1));
								et.setSelection(et
										.getText().length());
							}
						} else if (focusedView.getId() != R.id.et_manualSeries) {
							View nextView = et.focusSearch(View.FOCUS_UP);
							if (nextView != null)
								nextView.requestFocus();
							keyboardHelper.showKeyboard(nextView);
						}
					} else if (primaryCode == 55005) {
						// custom key: down, decrements the lucky pick count
						switch (focusedView.getId()) {
						case R.id.et_luckypic:
							if (!et.getText().toString()
									.isEmpty()) {
								int i = Integer.parseInt(et
										.getText().toString());
								// Values of 1 or less are raised to 2 first, so the count never
								// drops below 1.
								i = i <= 1 ? 2 : i;
								et.setText(String
										.valueOf(i - 1));
								et.setSelection(et
										.getText().length());
							}
							break;
						// The down key does nothing in these five cells.
						case R.id.etMhTable81:

						case R.id.etMhTable82:

						case R.id.etMhTable83:

						case R.id.etMhTable84:

						case R.id.etMhTable85:

							break;
						default:

							// Focus moves down only to a plain EditText. When there is none, focus
							// stays put and the keyboard is shown for the current cell.
							View nextView = et.focusSearch(View.FOCUS_DOWN);
							if (nextView != null
									&& nextView.getClass() == EditText.class) {
								if (nextView != null)
									nextView.requestFocus();
								break;
							}
							keyboardHelper.showKeyboard(et);
						}
					} else if (primaryCode == 55051) {
						// custom key: submit the sale
						if (validateRows() && checkDuplicates()) {
							// Submission runs through a chain in which each failed step shows its
							// own message: row validation, the duplicate check, Bluetooth when no
							// printer is connected, a non-empty total, enough credit, request
							// building and a printer check. Only after all of these does
							// submitSale run.
							if (!AppConfig.isPrinterConnected
									&& !BluetoothAdapter.getDefaultAdapter()
											.isEnabled()) {
								// With Bluetooth off and no printer connected, this only asks for
								// Bluetooth to be enabled, and the submit key must be pressed
								// again.
								CommonFunctions.enableBluetooth(activity);
							} else {

								if (totalQty.getText().toString().isEmpty()
										|| totalQty.getText().toString()
												.equals("")) {
									CommonFunctions
											.showAlertDialog(
													"Please purchase at least one lottery.",
													activity, "Maharashtra");
								} else {
									// previousQuantity is set before fillRequestParams because
									// that method relies on it.
									previousQuantity=totalQty.getText().toString();
									if (totalAmount.getText().toString()
											.isEmpty()
											|| totalAmount.getText().toString()
													.equals("")) {
										CommonFunctions
												.showAlertDialog(
														"Please purchase at least one lottery",
														activity, "Maharashtra");
									} else {
										
										Double amount = Double.valueOf(Double
												.parseDouble(totalAmount.getText().toString()));
										// The fractional part is dropped before the credit check,
										// so 12.75 is compared as 12.0 against the credit limit
										// minus the balance.
										amount=amount.intValue()+0.0;
										
										if (amount > (AppSettings.getCreditLimit()-AppSettings.getBalance())) {
											CommonFunctions
													.showAlertDialog(
															"Sorry! Insufficient balance to make this transaction",
															activity,
															"Maharashtra");
										} else {
											if (!fillRequestParams()) {
												// A new PrintSetting is kept in the field because
												// the success handler prints with it. The sale is
												// sent in debug mode, with a connected printer, or
												// when checkPrinter succeeds.
												printSetting = new PrintSetting();
												System.out.println("debugging: device info->" + AppConfig.debugMode);
												if (AppConfig.debugMode 
														|| AppConfig.isPrinterConnected
														|| printSetting
																.checkPrinter(
																		activity,
																		AppConfig.ticketType)) {
													submitSale();
												}
											}
										}
									}
								}
							}
						}
					} else if (primaryCode == 55052) {
						// custom key: clear all inputs
						resetInputs(activity, false, seriesCount, true, true);
						
					} else {
						editable.insert(start,
								Character.toString((char) primaryCode));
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
	 * Reacts to quantity edits made while the quantity cell has focus. A digit typed while the
	 * number cell is empty is moved into the number cell. With a series From present, To is
	 * derived as From plus quantity minus one: From A105 and quantity 5 give To A109. If that
	 * exceeds maxSeriesNumber, the quantity and To are cleared and an alert is shown.
	 */
	class QtyWatcher implements TextWatcher {

		int row;

		QtyWatcher(int i) {
			row = i;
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
		public void afterTextChanged(Editable s) {

			fromEdited = true;
			
			if (suppressWatchers) {
				suppressWatchers = false;

			} else {
				
				if (fromEdited) {

					// The focus check keeps quantity updates written by the other watchers from
					// recalculating To.
					if (rowInputs[row][3].hasFocus()) {
						
						if (rowInputs[row][2].getText().toString().isEmpty()){
							String qty = rowInputs[row][3].getText().toString();
							// Focus moves to the number cell before the quantity is cleared, so
							// this watcher's focus check ignores the clearing.
							rowInputs[row][2].requestFocus();
							rowInputs[row][2].setText(qty);
							rowInputs[row][2].setSelection(rowInputs[row][2].getText().length());
							rowInputs[row][3].setText("");
						}
						
						if (!(rowInputs[row][0].getText().toString()
								.equalsIgnoreCase(""))
								&& !(rowInputs[row][3].getText().toString()
										.equalsIgnoreCase(""))) {
							System.out.println("MIDDLE OF QTY CHANGE");
							int qty = 0;
							String row_series_from = rowInputs[row][0]
									.getText().toString().substring(1);
							// Math.min makes an empty To yield an empty string instead of
							// throwing.
							String row_series_to = rowInputs[row][1].getText()
									.toString().substring(Math.min(1, rowInputs[row][1].length()));

							if (isNumeric(row_series_from)
									&& (row_series_to.isEmpty()
									|| isNumeric(row_series_to))) {
								

								qty = Integer.parseInt(rowInputs[row][3]
										.getText().toString());

								int seriesTo = Integer.parseInt(row_series_from)
										+ qty - 1;

								if (seriesTo > maxSeriesNumber) {
									rowInputs[row][3].setText("");
									// The flag is set after the quantity is cleared, so it is
									// consumed by the change to the To cell.
									suppressWatchers = true;
									rowInputs[row][1].setText("");
									CommonFunctions.showAlertDialog(
											"Range To should be greater than Range From",
											activity, "Error");
								} else {
									String series = rowInputs[row][0].getText()
											.toString().substring(0, 1);
									rowInputs[row][1].setText(series
											+ String.valueOf(seriesTo));
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Validates the To series while it is typed. A single character must be a known series letter
	 * matching From's letter. Once both From and To have digits, it writes the span, To minus From
	 * plus one, into the quantity cell, but only when the number has four or more characters.
	 * Example: A100 to A104 gives 5.
	 */
	class ToSeriesWatcher implements TextWatcher {

		int row;

		ToSeriesWatcher(int i) {
			row = i;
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
		public void afterTextChanged(Editable s) {

			if (suppressWatchers) {
				suppressWatchers = false;

			} else {
				if (rowInputs[row][1].hasFocus()) {
					if (!(rowInputs[row][0].getText().toString()
							.equalsIgnoreCase(""))
							&& !(rowInputs[row][1].getText().toString()
									.equalsIgnoreCase(""))) {
						fromEdited = false;
						System.out.println("MIDDLE OF TOSERIESCHANGE");

						if (s.length() == 1) {
							if (!seriesLetters.contains(s.toString()
									.toUpperCase())) {
								rowInputs[row][1].setText("");
								CommonFunctions.showMessageDialog(
										"Please enter valid series...",
										activity, "Wrong Input");
								return;
							} else {
								if (!rowInputs[row][0].getText().toString()
										.substring(0, 1)
										.equalsIgnoreCase(
												rowInputs[row][1].getText()
														.toString()
														.substring(0, 1))) {
									CommonFunctions
											.showMessageDialog(
													"Please enter same series as entered in Series From",
													activity, "Wrong Input");
									rowInputs[row][1].setText("");
									return;

								}
							}
						} else if (s.length() > 1) {
							if (!isNumeric(rowInputs[row][1].getText()
									.toString().substring(1))
									|| !isNumeric(rowInputs[row][0].getText()
											.toString().substring(1))) {
								CommonFunctions.showMessageDialog(
										"Please enter valid Series", activity,
										"Wrong Input");
								rowInputs[row][1].setText("");
								return;
							}
						} else {
							return;
						}

						if (!(rowInputs[row][0].getText().toString()
								.substring(1).isEmpty())
								&& !(rowInputs[row][1].getText().toString()
										.substring(1).isEmpty())) {
							int row_series_from = Integer
									.parseInt(rowInputs[row][0].getText()
											.toString().substring(1));
							int row_series_to = Integer
									.parseInt(rowInputs[row][1].getText()
											.toString().substring(1));
							int row_series_qty = row_series_to - row_series_from
									+ 1;

							// A To below From gives a span of zero or less, which is raised to 1.
							// A reversed range is only rejected once To reaches seriesDigits
							// characters, so partial input such as A1 on the way to A100 is
							// tolerated.
							if (row_series_qty <= 0) {
								row_series_qty = 1;
							}

							if (row_series_from > row_series_to
									&& s.length() == seriesDigits) {
								rowInputs[row][1].setText("");
								CommonFunctions
										.showAlertDialog(
												"Range To should be greater than Range From",
												activity, "Maharashtra");
							} else {
								if (rowInputs[row][2].getText().toString()
										.length() > 3) {
									rowInputs[row][3].setText(String
											.valueOf(row_series_qty));
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Attached to every cell, this keeps a row consistent after any edit that is not suppressed,
	 * and ends by refreshing the totals unless it returned early. Number edits fill or clear the
	 * quantity. From and To edits move, clear or check the series and recompute the quantity.
	 */
	class RowWatcher implements TextWatcher {

		int row, col;
		int digitCounter[] = new int[4];

		RowWatcher(int i, int j) {
			row = i;
			col = j;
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
		public void afterTextChanged(Editable s) {

			if (suppressWatchers) {
				suppressWatchers = false;

			} else {

				// Stays 1 when From or To is missing or does not parse, so a number-only row
				// defaults to quantity 1.
				int row_series_qty = 1;

					if (col == 2) {

						try{
							String row_series_from = rowInputs[row][0]
									.getText().toString().substring(1);
							String row_series_to = rowInputs[row][1].getText()
									.toString().substring(1);

							int num1 = Integer.parseInt(row_series_from);
							int num2 = Integer.parseInt(row_series_to);

							row_series_qty = num2 - num1 + 1;
						}catch(Exception e){}
						

						if (rowInputs[row][0].getText().toString() != null
								|| !rowInputs[row][0].getText().toString()
										.isEmpty()) {
							if (rowInputs[row][1].getText().toString() != null
									|| !rowInputs[row][1].getText().toString()
											.isEmpty()) {
								// A span above 99 is never written, matching the quantity cell's 1
								// to 99 filter.
								if (row_series_qty <= 99) {
						
									// The quantity is filled once the number reaches four
									// characters, and only if the quantity is empty; shortening
									// the number while it has focus clears the quantity again.
									if (s.length() >= 4 && rowInputs[row][3].getText().toString().isEmpty()) {
										rowInputs[row][3].setText(String
												.valueOf(row_series_qty));
									} 
									if (s.length() < 4 && rowInputs[row][2].hasFocus()){
										rowInputs[row][3].setText("");
									}
								}
							}
						}
						// An empty To is copied from From and padded with zeros after the letter
						// up to seriesDigits, so From A5 with seriesDigits 4 gives To A005.
						if (!(rowInputs[row][0].getText().toString().isEmpty())
								&& (rowInputs[row][1].getText().toString()).isEmpty()) {
							rowInputs[row][1].setText(rowInputs[row][0]
									.getText().toString());
							if (rowInputs[row][1].getText().toString().length() < seriesDigits) {
								int diff = rowInputs[row][1].getText()
										.toString().length();
								for (int i = diff; i < seriesDigits; i++) {
									String series = rowInputs[row][1].getText()
											.toString();
									rowInputs[row][1].setText(series.charAt(0) + "0" + series.substring(1));
								}
							}
						}
					}

					if (col == 0 || col == 1) {

						// A series typed into To while From is empty is moved to From and focus
						// follows it, so From is always filled first.
						if (rowInputs[row][1].hasFocus()) {
							if (rowInputs[row][0].getText().toString()
									.isEmpty()) {
								String series = rowInputs[row][1].getText()
										.toString();

								rowInputs[row][0].requestFocus();
								rowInputs[row][0].setText(series);
								rowInputs[row][0]
										.setSelection(rowInputs[row][0]
												.getText().length());
								rowInputs[row][1].setText("");
							}
						}

						if (rowInputs[row][0].getText().toString().isEmpty()) {
							if (!rowInputs[row][1].getText().toString()
									.isEmpty()) {
								rowInputs[row][1].setText("");
							}
						}

						// When either series cell is empty and the number has four or more
						// characters, the quantity falls back to 1.
						if (rowInputs[row][0].getText().toString().isEmpty()
								|| rowInputs[row][1].getText().toString()
										.isEmpty()) {
							if (!rowInputs[row][2].getText().toString()
									.isEmpty()
									&& rowInputs[row][2].getText().toString()
											.length() > 3) {
								rowInputs[row][3].setText("1");
							}
						}

						if (s.length() == 1) {
							if (rowInputs[row][0].hasFocus()) {
								if (!seriesLetters.contains(s.toString()
										.toUpperCase())) {
									rowInputs[row][0].setText("");
									CommonFunctions.showMessageDialog(
											"Please enter valid series...",
											activity, "Wrong Input");
									return;
								}
							}

						} else if (s.length() > 1) {

							if (col == 0 && !isNumeric(rowInputs[row][0].getText()
									.toString().substring(1))) {
								CommonFunctions.showMessageDialog(
										"Please enter valid series...",
										activity, "Wrong Input");
								rowInputs[row][0].setText("");
								return;
							}
						}

						// Only edits made in the From cell recompute the quantity from the span
						// here; edits to To are handled by ToSeriesWatcher.
						if (rowInputs[row][0].hasFocus()) {
							if (!rowInputs[row][0].getText().toString()
									.isEmpty()
									&& !rowInputs[row][1].getText().toString()
											.isEmpty()
									&& rowInputs[row][2].getText().toString()
											.length() > 3) {

								String row_series_from = rowInputs[row][0]
										.getText().toString().substring(1);
								String row_series_to = rowInputs[row][1]
										.getText().toString().substring(1);

								if (!row_series_from.isEmpty()
										&& !isNumeric(row_series_from)) {
									CommonFunctions.showMessageDialog(
											"Please enter valid series...",
											activity, "Wrong Input");
									rowInputs[row][0].setText("");
									return;
								}

								if (!row_series_to.isEmpty()
										&& !isNumeric(row_series_to)) {
									CommonFunctions.showMessageDialog(
											"Please enter valid series...",
											activity, "Wrong Input");
									rowInputs[row][1].setText("");
									return;
								}
								if (!row_series_from.isEmpty()
										&& !row_series_to.isEmpty()) {
									System.out
											.println("1111 Textwatcher "
													+ row_series_from
													+ "  :  "
													+ row_series_to);
									row_series_qty = Integer
											.parseInt(row_series_to)
											- Integer.parseInt(row_series_from)
											+ 1;
									rowInputs[row][3].setText(String
											.valueOf(row_series_qty));
								}
							}
						}
					}

					// Runs after every unsuppressed edit of any cell, including the quantity
					// changes made above.
					updateTotals();
			}
		}
	}

	/**
	 * Returns true when Integer.parseInt accepts the string, so a leading sign is allowed, while
	 * empty text, spaces and values beyond the int range give false.
	 */
	public static boolean isNumeric(String str) {

		System.out.println("1111. isNumeric " + str);
		boolean result = false;

		try {
			int i = Integer.parseInt(str);
			result = true;
			System.out.println("1111. isNumeric  check true");
		} catch (NumberFormatException e) {
		}
		return result;
	}

}
