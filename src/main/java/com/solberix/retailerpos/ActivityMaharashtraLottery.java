/*
 * Runs the ticket-sale screen for the draws held in AppConfig.maharashtraDraws, with a countdown
 * to the selected draw. loadDraws rolls past draws forward, orders the rest by time, and fills the
 * draw spinner. The selected draw's LotteryType picks one of two entry layouts: type "1" uses
 * layout-defined rows of five number cells per series, and type "2" uses a generated 12-row grid
 * of series from, series to, number and quantity. A custom KeyboardView feeds every field through
 * keyListener, and text watchers keep the totals current. On the GO key the entries pass
 * checkDuplicates and validateEntries, then buildSaleRequest, and PurchaseTask posts the request
 * and hands the reply to applySaleResponse. AppConfig.currentDrawCode selects the draw that every
 * method reads, and the one-shot suppressWatcher flag lets code write a field without its watcher
 * reacting.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.activity.MyApplication;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.LogcatRecorder;
import com.solberix.common.NumberRangeInputFilter;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.UrlPoster;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is its own click listener, but onClick only handles the lottery-name view, and the
 * checked-change callback required by the interface has an empty body.
 */
public class ActivityMaharashtraLottery extends MainMenuActivity implements OnClickListener,
		OnCheckedChangeListener {
	private CheckBox allSeriesBox, luckyPickBox, multiTransBox, serialTktBox,blockBox;
	private EditText luckyPickField, barcodeField,manualSeriesField;
	/**
	 * Type "2" series table, one row per series entry with two cells: column 0 shows the series
	 * range and column 1 the number ranges. buildSeriesTable reallocates it to seriesCount rows
	 * each time a draw is loaded.
	 */
	private TextView[][] seriesCells;
	private TableLayout scrollTable, table1, table2;
	/**
	 * Grid cells indexed [row][column], where the columns are series from, series to, number and
	 * quantity. bindViews allocates maxRows + 2 rows, but buildNumberGrid only creates the first
	 * maxRows.
	 */
	private EditText[][] numberCells;
	private TextView[] headerLeftLabels, headerRightLabels;
	/**
	 * Comma-terminated list of the first series of every series row, for example "10,20,". It
	 * feeds the series spinner and is sent as the allseries parameter.
	 */
	private String allSeriesList = null;
	private TextView lotteryNameView, remainingTimeView, drawTimeView,
			drawDateView, crdLimitView, lastTransView, appStatusView,
			totalAmountView, brandLogo;
	/**
	 * Milliseconds until the selected draw. The draw spinner sets it directly, and startCountdown
	 * recomputes it unless called with "SET_SPIN".
	 */
	private long countdownMillis;
	private CountDownTimer countdownTimer = null;
	private int  selectedDrawIndex = 0;
	/**
	 * suppressWatcher is a single shared skip flag: code sets it just before a programmatic
	 * setText, and the next watcher to fire clears it and returns without work. restoreSelection
	 * is set to false by the spinner's touch handler so that the next draw selection keeps the
	 * entered numbers.
	 */
	private boolean suppressWatcher = false, restoreSelection = true;
	private Button ticketWinButton;
	private KeyboardView keyboardView;
	private KeyboardHelper keyboardHelper;
	/**
	 * Form-encoded body built by buildSaleRequest and posted by PurchaseTask.
	 */
	private StringBuffer requestParams = null;
	private String selectedSeries = "MultiSeries";
	private ArrayAdapter<String> seriesAdapter, drawAdapter;
	private ArrayList<String> drawLabels = new ArrayList<String>();
	private Spinner seriesSpinner, drawSpinner;
	private TextView totalQtyView = null;
	/**
	 * rowCount, cellHeight and cellWidth start with these defaults. buildNumberGrid replaces the
	 * cell sizes from the screen metrics, and buildSeriesTable sets seriesCount and rowCount from
	 * the draw's series data.
	 */
	private int rowCount = 7, maxRows = 12, cellHeight = 45, cellWidth = 107,seriesCount;
	/**
	 * "1" selects the layout row table and "2" the generated grid. It is copied from the current
	 * draw's LotteryType entry.
	 */
	private String lotteryType = "1";
	private PrintSetting printSetting;
	/**
	 * Set from type "2" series ranges: maxDigits is the digit width that series numbers are
	 * zero-padded to, and maxNumber is the largest series upper bound. maxNumber only ever grows
	 * across draws, because buildSeriesTable never resets it.
	 */
	private int maxDigits = 0,maxNumber=0;
	private ImageView detailImage, lotteryLogo;
	/**
	 * Parallel lists of series range bounds, filled by validateEntries. buildSaleRequest reads
	 * them to check a manual lucky-pick series, so they are only current after validateEntries has
	 * run.
	 */
	private ArrayList<Integer> rangeToList = null, rangeFromList = null;
	/**
	 * Set when PurchaseTask starts its background request and cleared in showResult. The GO key is
	 * refused while it is set.
	 */
	private boolean requestRunning = false;
	private AlertDialog pendingDialog = null;
	/**
	 * Static copy of the total quantity text taken when GO is pressed. A stock error writes it
	 * back into the total view, and buildSaleRequest treats an empty value as nothing to purchase.
	 */
	private static String savedQty = "";
	/**
	 * Draws in DrawComparator order. Spinner position i refers to drawList.get(i).
	 */
	private List<DrawEntry> drawList = new ArrayList<DrawEntry>();

	/**
	 * Builds a time-ordered map from draw moment to draw code by parsing each draw's drawdate and
	 * drawtime as "dd-MM-yyyy HH:mm:ss". A draw whose text does not parse is left out, with its
	 * stack trace printed. Because TreeMap keeps its keys sorted, iterating the result walks the
	 * draws from earliest to latest.
	 */
	private TreeMap<Date, String> buildDrawTimes(Map<String, HashMap<String,String>> pendings) {
		TreeMap<Date, String> drawsByTime = new TreeMap<Date, String>();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
				Locale.US);
		String drawDateTime = null;
		if (pendings.size() > 0) {
			for (Map.Entry<String, HashMap<String, String>> me : pendings.entrySet()) {
				drawDateTime = pendings.get(me.getKey()).get("drawdate")
						.toString()
						+ " "
						+ pendings.get(me.getKey()).get("drawtime").toString();
				try {
					Date drawAt = sdf.parse(drawDateTime);
					while (drawsByTime.containsKey(drawAt)) { // a draw at the same time as another is kept a millisecond after it
						drawAt = new Date(drawAt.getTime() + 1);
					}
					// Example: two draws both due at 18:00:00 on the same day are stored at
					// 18:00:00.000 and 18:00:00.001, so neither code overwrites the other.
					drawsByTime.put(drawAt, pendings.get(me.getKey())
							.get("code").toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return drawsByTime;
	}

	/**
	 * Writes a type "1" row's filled-cell count and count times the current draw's mrp into the
	 * given labels. Example: 3 cells filled and mrp 6 gives "3" and "18.00".
	 */
	private void showCountAndAmount(int countLabelId, int amountLabelId, int actualSeriesCount,
			int seriesIndex) {
		TextView countLabel = (TextView) findViewById(countLabelId);
		if (actualSeriesCount > 0) {
			countLabel.setText(String.valueOf(actualSeriesCount));
		} else {
			countLabel.setText("");
		}

		Double mrp = Double.parseDouble(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode)
				.get("mrp"));
		TextView amtLabel = (TextView) findViewById(amountLabelId);
		amtLabel.setText(String.format(Locale.US, "%.2f", mrp * actualSeriesCount));
		// Blanks the amount whenever the product formats as zero, which happens when the count is
		// 0 or the mrp is 0.
		if (amtLabel.getText().toString().equalsIgnoreCase("0.00")) {
			amtLabel.setText("");
		}
	}

	/**
	 * Rebuilds the draw timetable, the spinner labels and drawList from
	 * AppConfig.maharashtraDraws. With onLaunch true it also makes the first sorted draw current
	 * and rebuilds the entry UI for it. drawAdapter must already wrap
	 * AppConfig.maharashtraDrawLabels, because that list is cleared and refilled in place and then
	 * announced through notifyDataSetChanged.
	 */
	private void loadDraws(boolean onLaunch){
		// The lists are cleared in place rather than replaced, so the adapter keeps pointing at
		// the same label list.
		if (AppConfig.maharashtraTimeTable.size() > 0 || AppConfig.maharashtraDrawLabels.size() > 0) {
			AppConfig.maharashtraTimeTable.clear();
			AppConfig.maharashtraDrawLabels.clear();
			drawLabels.clear();
			drawList.clear();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		String drawDate, drawTime, seriesdata, drawDate2;

		for (Map.Entry<String, HashMap<String, String>> me : AppConfig.maharashtraDraws.entrySet()) {
			drawDate = me.getValue().get("drawdate");
			drawTime = me.getValue().get("drawtime");
			seriesdata = me.getValue().get("seriesdata1");
			drawDate2 = me.getValue().get("drawdate2");
			try {
				long del = DateTimeHelper.getTimeDifference(DateTimeHelper.getCurrentDateTime(),
						drawDate + " " + drawTime);
				// When DateTimeHelper reports zero or less for the draw's date and time, the
				// draw's date becomes drawdate2. Its series data becomes seriesdata1 when that
				// value is present and non-empty, which moves the draw to its next occurrence
				// before it is put on the timetable.
				if (del <= 0) {
					AppConfig.maharashtraDraws.get(me.getKey()).put("drawdate", drawDate2);
					if (seriesdata != null && !seriesdata.isEmpty()) {
						AppConfig.maharashtraDraws.get(me.getKey()).put("seriesdata", seriesdata);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// maharashtraTimeTable is replaced by a new map here, while the label list keeps its
		// identity.
		AppConfig.maharashtraTimeTable = buildDrawTimes(AppConfig.maharashtraDraws);
		for (Map.Entry<Date, String> me : AppConfig.maharashtraTimeTable.entrySet()) {
			drawLabels.add(me.getValue());
		}

		// Creates one DrawEntry per code in timetable order. Each DrawEntry needs mrp, drawdate,
		// code, name and drawtime from the draw's map.
		for (int i = 0; i < drawLabels.size(); i++) {
			drawList.add(new DrawEntry(AppConfig.maharashtraDraws.get(drawLabels.get(i)).get("mrp"),
					AppConfig.maharashtraDraws.get(drawLabels.get(i)).get("drawdate"),
					AppConfig.maharashtraDraws.get(drawLabels.get(i)).get("code"), AppConfig.maharashtraDraws
							.get(drawLabels.get(i)).get("name"), AppConfig.maharashtraDraws.get(
							drawLabels.get(i)).get("drawtime")));
		}

		// The sort replaces timetable order with date, then mrp, then time. The labels are built
		// after it, so label i and drawList.get(i) describe the same draw.
		Collections.sort(drawList, new DrawComparator());
		for (int i = 0; i < drawLabels.size(); i++) {
			String drawDateLabel = sdf.format(drawList.get(i).getDate());
			AppConfig.maharashtraDrawLabels
					.add(drawList.get(i).getName() + ", " + drawDateLabel);
		}
		// The first draw in sorted order becomes current, and its LotteryType decides which layout
		// the rebuild uses.
		if (onLaunch) {
			drawAdapter.notifyDataSetChanged();
			if(drawList.size()>0){
				AppConfig.currentDrawCode=drawList.get(0).getCode();
				lotteryType = AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("LotteryType").toString();
			}
			
			hideSeriesRows();
			buildSeriesTable();
			resetFields(this, false, seriesCount, true, true);
			setCellsEnabled(true);
			showLotteryLogo();
		}
	}

    /**
     * Restarts the one-second countdown for the current draw and refreshes the draw time, name
     * with mrp, and date labels. The draw spinner passes "SET_SPIN" because it has already
     * computed countdownMillis from the selected draw's timetable key. Any other caller gets the
     * value from timeToCurrentDraw over the whole timetable.
     */
    private void startCountdown(String from) {
	    if(!from.equalsIgnoreCase("SET_SPIN"))
	    countdownMillis = timeToCurrentDraw(DateTimeHelper.getCurrentDateTime(),
				AppConfig.maharashtraTimeTable);
		// The old timer is cancelled first so that only one countdown updates remainingTimeView
		// and only one onFinish can fire.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new DrawCountdown(countdownMillis, 1000);
		countdownTimer.start();
		drawTimeView.setText(DateTimeHelper.to12HourTime(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("drawtime")));
		lotteryNameView.setText(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("name")
				+ "\n( Rs." + AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("mrp") + " )");
		drawDateView.setText(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("drawdate"));
		toggleBalanceVisibility(crdLimitView, false);
	}

	/**
	 * Enables or disables every entry cell of the active layout: type "1" cells are found by their
	 * "etMhTable" + row + column resource names for rows 1..seriesCount, and otherwise all maxRows
	 * x 4 grid cells are set.
	 */
	private void setCellsEnabled(boolean isEnabled) {
		EditText currentField = null;
		if(lotteryType.equals("1")){
			for (int i = 1; i <= seriesCount; i++) {
				for (int j = 1; j <= 5; j++) {
					currentField = (EditText) findViewById(getResources().getIdentifier(
							"etMhTable" + i + j, "id", getPackageName()));
					// Names with no matching view are skipped, so rows beyond those in the layout
					// cause no failure.
					if (currentField != null) {
						currentField.setEnabled(isEnabled);
					}
				}
			}	
		}else{
			
			for (int i = 0; i < maxRows; i++) {
				for (int j = 0; j < 4; j++) {
					numberCells[i][j].setEnabled(isEnabled);
				}
			}
		}
	
	}

	/**
	 * Applies a successful sale reply split on '#': field 1 is the balance, 2 the credit limit, 3
	 * the server time and 4 the transaction number. The transaction number and the amount stored
	 * by buildSaleRequest are shown and saved to T3_MAHARASHTRA_PREF, which restoreSavedAmount
	 * reads back on resume.
	 */
	private void applySaleResponse(String response) {
		String[] params = response.split("#");
		AppSettings.setBalance(params[1]);
		AppSettings.setCreditLimit(params[2]);
		AppConfig.serverTime = params[3];
		String transNo = params[4];
		TextView vw = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
		toggleBalanceVisibility(vw,false);
		lastTransView.setText(transNo);
		((TextView)findViewById(R.id.tv_lastReqSaleAmt)).setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
		CommonFunctions.savePreference(this, "T3_MAHARASHTRA_PREF","user_trno",transNo);
		CommonFunctions.savePreference(this, "T3_MAHARASHTRA_PREF","user_tramt",AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
	}

	/**
	 * For a type "2" number shorter than a full series number, lists every prefix j for which j
	 * followed by the number lies inside one of the rows' number ranges. The result is
	 * comma-terminated, and buildSaleRequest strips the last comma.
	 */
	private String buildCombinations(String mhsNumber) {

		int rangeFrom = 0, rangeTo = 0, mhsCount = mhsNumber.length();
		String numbers = "", series[];
		int strStart, strEnd;
		final int PARAM_FROM = 0, PARAM_TO = 1;

		for (int i = 0; i < seriesCount; i++) {
			series = seriesCells[i][1].getText().toString().split(",");
			String rangeArr[] = series[0].split("-");
			// The digit width of a full number is taken from the upper bound of each row's first
			// range.
			int eachSeriesNoLength = rangeArr[PARAM_TO].length();
			for (int k = 0; k < series.length; k++) {
				String arr[] = series[k].split("-");
				rangeFrom = Integer.parseInt(arr[PARAM_FROM]);
				rangeTo = Integer.parseInt(arr[PARAM_TO]);
				// Dividing a bound by 10 to the number's length gives its leading digits. Example:
				// number "345" with range 10000-12999 gives prefixes 10 to 12, and 10345, 11345
				// and 12345 all fall inside, so "10,11,12," is added.
				strStart = rangeFrom / (int) Math.pow(10, mhsCount);
				strEnd = rangeTo / (int) Math.pow(10, mhsCount);
				System.out.println("debugging :Start no." + strStart);
				System.out.println("debugging: End No." + strEnd);
				// A number that already has the full width gets no prefixes from that row.
				if (mhsCount < eachSeriesNoLength) {
					for (int j = strStart; j <= strEnd; j++) {
						String concated = j + mhsNumber;
						int completeSeries = Integer.parseInt(concated);
						if (completeSeries >= rangeFrom && completeSeries <= rangeTo) {
							if (!numbers.contains("," + j + ",")) {
								numbers += j + ",";
							}
						}
					}
				}
			}
		}
		return numbers;
	}

	/**
	 * Wires a layout-defined EditText, looked up by id, to the custom keyboard. Focus shows the
	 * keyboard and blur hides it, and a click or touch puts the cursor at the end. The view id
	 * also keys a ColumnTotalWatcher that keeps that field's row totals current.
	 */
	public void bindSingleField(int fieldId) {
		EditText currentField = (EditText) findViewById(fieldId);
		currentField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboardHelper.showKeyboard(v);
				} else {
					keyboardHelper.hideKeyboard();
				}
			}
		});
		currentField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText currentField = (EditText) v;
				currentField.setSelection(currentField.getText().length());
				keyboardHelper.showKeyboard(v);
			}
		});
		currentField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText currentField = (EditText) v;
				int inType = currentField.getInputType();
				// Switching the input type to TYPE_NULL while the touch is processed lets the view
				// move its cursor without the system soft keyboard opening. The original type is
				// then restored so the field still accepts the custom keyboard's text.
				currentField.setInputType(InputType.TYPE_NULL);
				currentField.onTouchEvent(event);
				currentField.setInputType(inType);
				currentField.setSelection(currentField.getText().length());
				v.performClick();
				return true;
			}
		});
		// bindUppercaseInput ties the field to the barcode field. Its behaviour is defined in
		// CommonFunctions.
		CommonFunctions.bindUppercaseInput(currentField,(EditText)findViewById(R.id.etv_numBarcode));
		currentField.addTextChangedListener(new ColumnTotalWatcher(fieldId));
		currentField.setInputType(currentField.getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/**
	 * Handles every key of the custom keyboard against whichever EditText holds focus. Digits are
	 * inserted at the cursor, the delete key removes one character, special codes move focus or
	 * step the lucky-pick count, GO validates and submits, and refresh clears the form.
	 */
	private OnKeyboardActionListener keyListener = new OnKeyboardActionListener() {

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

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Only a view whose class is exactly EditText is handled. Subclasses and other views
			// make every key a no-op.
			View focusCurrent = getWindow().getCurrentFocus();
			if (focusCurrent == null || focusCurrent.getClass() != EditText.class) {
				return;
			}
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();
			EditText fieldFirst = null;
			View current = null;
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				keyboardHelper.hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && start > 0) {
					editable.delete(start - 1, start);
					// Mirror the deletion into the other series rows when all series is checked.
					if (allSeriesBox.isChecked()) {
						// Finds which of the five row-1 columns is focused, then copies that row-1
						// cell's text into the same column of rows 2 to seriesCount, so every
						// series row holds the same numbers while all-series is checked.
						int column = 0;
						for (int m = 1; m < 2; m++) {
							for (int k = 1; k <= 5; k++) {
								int identifier = getResources().getIdentifier(
										"etMhTable" + m + k, "id", getPackageName());
								fieldFirst = (EditText) findViewById(identifier);
								if (fieldFirst.getId() == edittext.getId()) {
									column = k;
									break;
								}
							}
						}

						for (int i = 2; i <= seriesCount; i++) {
							for (int j = column; j < column + 1; j++) {
								int identifier = getResources().getIdentifier(
										"etMhTable" + i + j, "id", getPackageName());
								EditText target = (EditText) findViewById(identifier);
								if (target != null) {
									target.setText(fieldFirst.getText().toString());
								}
							}
						}
					}

				}
			} else if (primaryCode == 55005) {
				switch (edittext.getId()) {
					case R.id.et_luckypic:
						if (!edittext.getText().toString().isEmpty()) {
							int current_number = Integer.parseInt(edittext.getText().toString());
							if (current_number > 1) {
								edittext.setText(String.valueOf(current_number - 1));
								edittext.setSelection(edittext.getText().length());
							} else {
								edittext.setText(String.valueOf(1));
								edittext.setSelection(edittext.getText().length());
							}
						}
						break;
					// Row 8 is the last layout row, so there is nowhere further down to move.
					case R.id.etMhTable81:
					case R.id.etMhTable82:
					case R.id.etMhTable83:
					case R.id.etMhTable84:
					case R.id.etMhTable85:
						break;
					case R.id.etMhTable11:
					case R.id.etMhTable12:
					case R.id.etMhTable13:
					case R.id.etMhTable14:
					case R.id.etMhTable15:
						if (allSeriesBox.isChecked()) {
							break;
						}
						// falls through when all series is not checked
					default:
						current = edittext.focusSearch(View.FOCUS_DOWN);
						if (current != null && current.getClass() == EditText.class) {
							if (current != null) {
								current.requestFocus();
							}
						} else {
							keyboardHelper.showKeyboard(edittext);
						}
				}
			} else if (primaryCode == 55000) { // UP
				// Example: a count of 5 becomes 6, and 99 wraps to 0 + 1 = 1, matching the 1 to 99
				// filter on the lucky-pick field. The manual series field never moves focus on
				// this key.
				if (edittext.getId() == R.id.et_luckypic) {
					if (!edittext.getText().toString().isEmpty()) {
						int current_value = Integer.parseInt(edittext.getText().toString());
						if (current_value == 99)
							current_value = 0;
						edittext.setText(String.valueOf(current_value + 1));
						edittext.setSelection(edittext.getText().length());
					}
				} else if (edittext.getId() != R.id.et_manualSeries) {
					current = edittext.focusSearch(View.FOCUS_UP);
					if (current != null) {
						current.requestFocus();
					}
					keyboardHelper.showKeyboard(current);
				}
			} else if (primaryCode == 55003) {
				if (lotteryType.equalsIgnoreCase("1")) {
					switch (edittext.getId()) {
						case R.id.etMhTable15:
						case R.id.etMhTable25:
						case R.id.etMhTable35:
						case R.id.etMhTable45:
						case R.id.etMhTable55:
						case R.id.etMhTable65:
						case R.id.etMhTable75:
						case R.id.etMhTable85:
						case R.id.et_luckypic:
							break;
						default:
							current = edittext.focusSearch(View.FOCUS_RIGHT);
							if (current != null) {
								current.requestFocus();
							}
					}
				} else if (edittext.getId() != R.id.et_luckypic) {
					boolean change = true;
					for (int i = 6; i < maxRows; i++) {
						if (numberCells[i][3].hasFocus()) {
							change = false;
						}
					}
					if (change) {
						current = edittext.focusSearch(View.FOCUS_RIGHT);
						if (current != null) {
							current.requestFocus();
						}
					}
				}
			} else if (primaryCode == 55002) {
				if (edittext.getId() != R.id.et_luckypic) {
					current = edittext.focusSearch(View.FOCUS_LEFT);
					if (current != null) {
						current.requestFocus();
					}
					keyboardHelper.showKeyboard(current);
				}

			} else if (primaryCode == 55051) { // GO
				// Submission is refused while a request is running or an alert from an earlier GO
				// attempt is still open. checkDuplicates runs first, and validateEntries only runs
				// when it passes, because the && stops at the first false. validateEntries must
				// run before buildSaleRequest because it fills the series range lists that a
				// manual lucky-pick series is checked against.
				if (!requestRunning && (pendingDialog == null || !pendingDialog.isShowing())) {
					if( checkDuplicates() && validateEntries() ){

						// With no printer connected and Bluetooth off, the user is only asked to
						// enable Bluetooth, and the sale stops there.
						if (!(AppConfig.isPrinterConnected)
								&& !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
							CommonFunctions
									.enableBluetooth(ActivityMaharashtraLottery.this);
						} else if (!totalQtyView.getText().toString().isEmpty()
								&& !totalQtyView.getText().toString().equals("")) {
							// The quantity is saved before the request so that a stock error can
							// restore it after the form has been cleared.
							savedQty = totalQtyView.getText().toString();
							if (!totalAmountView.getText().toString().isEmpty()
									&& !totalAmountView.getText().toString().equals("")) {
								Double saleAmt = Double.valueOf(totalAmountView.getText().toString());
								// The amount is truncated to an int before comparing it with the
								// credit limit minus the balance. Example: 120.50 against a limit
								// of 1000 and a balance of 900 compares 120 > 100 and shows the
								// insufficient-balance alert.
								if (saleAmt.intValue() > (AppSettings.getCreditLimit()
										- AppSettings.getBalance())) {
									pendingDialog = CommonFunctions.showAlertDialog(
											"Sorry! Insufficient balance to make this transaction",
											ActivityMaharashtraLottery.this, "Maharashtra");
								} else if (buildSaleRequest() == false) {
									// buildSaleRequest returned false, meaning at least one entry
									// is in requestParams. The task is started only in debug mode,
									// with a printer already connected, or when connectPrinter
									// succeeds.
									printSetting = new PrintSetting();
									System.out.println("debugging: device info->"+ AppConfig.debugMode);
									if (AppConfig.debugMode || AppConfig.isPrinterConnected ||  printSetting.connectPrinter(ActivityMaharashtraLottery.this,AppConfig.ticketType)) {
										new PurchaseTask().execute();
									}
								}
							} else {
								pendingDialog = CommonFunctions.showAlertDialog(
										"Please purchase at least one lottery",
										ActivityMaharashtraLottery.this, "Maharashtra");
							}
						} else {
							pendingDialog = CommonFunctions.showAlertDialog(
									"Please purchase at least one lottery.",
									ActivityMaharashtraLottery.this, "Maharashtra");
						}
					}
				}else {
						Toast.makeText(ActivityMaharashtraLottery.this,
								"Please wait, Your Previous request is working already.",
								Toast.LENGTH_SHORT).show();
					}
			}
			else if (primaryCode == 55052) { // refresh
				setCellsEnabled(true);
				resetFields(ActivityMaharashtraLottery.this, false, seriesCount, true, true);
			}
			else {
				// A normal key inserts its code as a character at the cursor. Under all-series the
				// same character is inserted at the same offset in the matching column of rows 2
				// to seriesCount, so those rows track row 1.
				editable.insert(start, Character.toString((char) primaryCode));
				if (allSeriesBox.isChecked()) {
					int column = 0;
					for (int m = 1; m < 2; m++) {
						for (int k = 1; k <= 5; k++) {
							int identifier = getResources().getIdentifier(
									"etMhTable" + m + k, "id", getPackageName());
							fieldFirst = (EditText) findViewById(identifier);
							if (fieldFirst.getId() == edittext.getId()) {
								column = k;
								break;
							}
						}
					}
					for (int i = 2; i <= seriesCount; i++) {
						for (int j = column; j < column + 1; j++) {
							int identifier = getResources().getIdentifier(
									"etMhTable" + i + j, "id", getPackageName());
							EditText target = (EditText) findViewById(identifier);
							if (target != null) {
								target.getText().insert(start,
										Character.toString((char) primaryCode));
							}
						}
					}
				}

			}

		}
	};

	/**
	 * Wires a generated grid cell to the custom keyboard the same way bindSingleField wires a
	 * layout field, without a total watcher. Each setOn…Listener keeps a single listener, so
	 * calling this again on every type "2" reset replaces the earlier listeners rather than
	 * stacking them.
	 */
	public void bindCell(final int i, final int j) {
		numberCells[i][j].setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboardHelper.showKeyboard(v);
				} else {
					keyboardHelper.hideKeyboard();
				}
			}
		});
		numberCells[i][j].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText currentField = (EditText) v;
				currentField.setSelection(currentField.getText().length());
				keyboardHelper.showKeyboard(v);
			}
		});
		CommonFunctions.bindUppercaseInput(numberCells[i][j],(EditText)findViewById(R.id.etv_numBarcode));
		numberCells[i][j].setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText currentField = (EditText) v;
				int inType = currentField.getInputType();
				currentField.setInputType(InputType.TYPE_NULL);
				currentField.onTouchEvent(event);
				currentField.setInputType(inType);
				currentField.setSelection(currentField.getText().length());
				v.performClick();
				return true;
			}
		});
		numberCells[i][j].setInputType(numberCells[i][j].getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/**
	 * Clears the active layout's entries and totals. reBind re-wires type "1" cells, seriesRows
	 * limits how many type "1" rows are cleared, isReset also turns lucky pick off, and isbox also
	 * unchecks all-series. Any exception is printed and the rest of the reset is skipped.
	 */
	public void resetFields(Activity activity, boolean reBind, int seriesRows, boolean isReset,
			boolean isbox) {
		try {
			// Keeps selectedSeries in step with the series spinner before anything else runs.
			selectedSeries = seriesSpinner.getSelectedItem().toString();
			EditText currentField = null;
			TextView summaryField = null;
			if (lotteryType.equals("1")) {
				for (int i = 1; i <= seriesRows; i++) {
					for (int j = 1; j <= 5; j++) {
						int identifier = getResources().getIdentifier("etMhTable" + i + j, "id",
								getPackageName());
						currentField = (EditText) activity.findViewById(identifier);
						if (currentField != null) {
							if (reBind) {
								bindSingleField(identifier);
							}
							if (!currentField.getText().toString().isEmpty()) {
								// Only a field that actually changes sets the flag, because a
								// setText on it will fire a watcher that consumes the flag.
								// Setting it for an empty field would make the next real edit skip
								// its watcher.
								suppressWatcher = true;
								currentField.setText("");
							}
						}
					}
				}
			
				
				for (int i = 1; i <= seriesRows; i++) {
					summaryField = (TextView) activity.findViewById(getResources().getIdentifier(
							"tv_mhColqty" + i, "id", getPackageName()));
					if (summaryField != null && !summaryField.getText().toString().isEmpty()) {
						suppressWatcher = true;
						summaryField.setText("");
					}
					summaryField = (TextView) activity.findViewById(getResources().getIdentifier(
							"tv_mhColrs" + i, "id", getPackageName()));
					if (summaryField != null && !summaryField.getText().toString().isEmpty()) {
						suppressWatcher = true;
						summaryField.setText("");
					}
				
				}
			}
			else{
				// The grid branch re-binds every cell on each reset and then puts focus in the
				// first series-from cell.
				manualSeriesField.setText("");
				for (int k = 0; k < maxRows; k++) {
					for (int l = 0; l < 4; l++) {
						if (numberCells[k][l] != null) {
							bindCell(k, l);
							if (!numberCells[k][l].getText().toString().isEmpty()) {
								suppressWatcher = true;
								numberCells[k][l].setText("");
								
							}
						}
					}
				}
				numberCells[0][0].requestFocus();
			}
			TextView  mhrs =(TextView) activity.findViewById(getResources().getIdentifier("total_mhrs", "id",
					getPackageName()));
			if (mhrs != null && !mhrs.getText().toString().isEmpty()) {
				mhrs.setText("");
			}
			
			TextView mhQty = (TextView) activity.findViewById(getResources().getIdentifier("total_mhqty", "id",
					getPackageName()));
			if (mhQty != null && !mhQty.getText().toString().isEmpty()) {
				mhQty.setText("");
			}
			// Unchecking all-series runs its change listener, which calls resetFields again with
			// isbox false, so the nesting stops after one level.
			if (allSeriesBox.isChecked() && isbox) {
				suppressWatcher = true;
				allSeriesBox.setChecked(false);
			}
			// The multi-transaction, serial-ticket and block options are always cleared, whatever
			// the flags say.
			if (multiTransBox.isChecked() ) {
				multiTransBox.setChecked(false);
			}
			if (serialTktBox.isChecked() ) {
				serialTktBox.setChecked(false);
			}
			if (blockBox.isChecked() ) {
				blockBox.setChecked(false);
			}
			// setChecked does not fire luckyPickBox's click listener, so the field, the series
			// spinner and the dependent boxes are reset here by hand.
			if (luckyPickBox.isChecked() && isReset) {
				suppressWatcher = true;
				luckyPickBox.setChecked(false);
				luckyPickField.setVisibility(View.INVISIBLE);
				seriesSpinner.setSelection(0);
				seriesSpinner.setEnabled(false);
				blockBox.setEnabled(false);
				serialTktBox.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the type "2" series table inside scrollTable, with one row per series entry
	 * holding a series cell one cellWidth wide and a numbers cell three cellWidths wide.
	 * seriesCells must already have at least seriesCount rows, which buildSeriesTable arranges
	 * before calling this.
	 */
	public void buildSeriesRows(int seriesCount) {
		TableRow rows[] = new TableRow[seriesCount];
		LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, cellHeight);
		params.setMargins(1, 1, 1, 0);
		scrollTable.removeAllViews();
		LinearLayout headerLabel = (LinearLayout) findViewById(R.id.stockHeader);
		// The header is sized to four cell widths plus one pixel so that it lines up with the two
		// columns below it.
		LinearLayout.LayoutParams stockLable = new LinearLayout.LayoutParams(cellWidth * 4 + 1, -1);
		LinearLayout headerbox = (LinearLayout) findViewById(R.id.stockHeading);
		LinearLayout.LayoutParams stockBox = new LinearLayout.LayoutParams(-1, cellHeight);
		headerLabel.setLayoutParams(stockLable);
		headerbox.setLayoutParams(stockBox);

		for (int i = 0; i < seriesCount; i++) {
			rows[i] = new TableRow(this);
			for (int j = 0; j < 2; j++) {
				seriesCells[i][j] = new TextView(this);
				seriesCells[i][j].setLayoutParams(params);
				seriesCells[i][j].setText("");
				if (j == 0) {
					seriesCells[i][j].setWidth(cellWidth);
				} else {
					seriesCells[i][j].setWidth(cellWidth * 3);
				}
				seriesCells[i][j].setPadding(2, 10, 2, 10);
				seriesCells[i][j].setBackgroundResource(R.drawable.mhblack_border);
				seriesCells[i][j].setGravity(Gravity.CENTER);
				rows[i].addView(seriesCells[i][j]);
			}
			scrollTable.addView(rows[i]);
		}
	}

	/**
	 * Creates the 12 x 4 grid of type "2" cells, split between two tables of six data rows under a
	 * header row. Cell size comes from the screen. Example: a 1280 x 720 display gives cells (1280
	 * - 18) / 12 = 105 pixels wide and 720 / 16 = 45 pixels high.
	 */
	public void buildNumberGrid() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		cellWidth = (displaymetrics.widthPixels - 18) / 12;
		cellHeight = displaymetrics.heightPixels / 16;
		TableRow rows[] = new TableRow[rowCount];

		TableRow rows1[] = new TableRow[maxRows + 1];
		TableRow rows2[] = new TableRow[maxRows + 1];

		LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(1, 1, 1, 0);
		table1.removeAllViews();
		table2.removeAllViews();
		// Row 0 of each table holds the header labels and rows 1 to 6 hold the cells. All twelve
		// row objects are added to both tables, so the later ones stay empty.
		for (int r = 0; r < maxRows; r++) {
			rows1[r] = new TableRow(this);
			rows2[r] = new TableRow(this);
		}

		for (int j = 0; j < 4; j++) {
			headerLeftLabels[j] = new TextView(this);
			headerLeftLabels[j].setText("");
			headerLeftLabels[j].setHeight(cellHeight);
			headerLeftLabels[j].setLayoutParams(params);
			headerLeftLabels[j].setTypeface(Typeface.DEFAULT_BOLD);
			headerLeftLabels[j].setGravity(Gravity.CENTER);
			rows1[0].setBackgroundColor(Color.parseColor("#A52A2A"));
			rows1[0].addView(headerLeftLabels[j]);

			headerRightLabels[j] = new TextView(this);
			headerRightLabels[j].setText("");
			headerRightLabels[j].setHeight(cellHeight);
			headerRightLabels[j].setLayoutParams(params);
			headerRightLabels[j].setTypeface(Typeface.DEFAULT_BOLD);
			headerRightLabels[j].setGravity(Gravity.CENTER);
			rows2[0].setBackgroundColor(Color.parseColor("#A52A2A"));
			rows2[0].addView(headerRightLabels[j]);
		}

		for (int i = 0; i < maxRows; i++) {
			for (int j = 0; j < 4; j++) {
				TableRow.LayoutParams tmpParams = new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, cellHeight);
				tmpParams.setMargins(1, 1, 1, 0);
				numberCells[i][j] = new EditText(this);
				numberCells[i][j].setLayoutParams(tmpParams);
				numberCells[i][j].setText("");

				// The quantity column accepts only 1 to 99, and the number column allows at most
				// five characters. The number column's later width setting overrides the default
				// set in the else branch.
				if (j == 3) {
					numberCells[i][j].setWidth(cellWidth - 10);
					numberCells[i][j].setBackgroundResource(R.drawable.greenfill_black_border);
					numberCells[i][j].setFilters(new InputFilter[] { new NumberRangeInputFilter(1,
							99) });

				} else {
					numberCells[i][j].setWidth(cellWidth - 5);
					numberCells[i][j].setBackgroundResource(R.drawable.rounded_corner_border);
				}
				if (j == 2) {
					numberCells[i][j].setWidth(cellWidth + 20);
					numberCells[i][j].setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							5) });
				}
				// Grid rows 0 to 5 go to table1 rows 1 to 6, and grid rows 6 to 11 go to table2
				// rows 1 to 6.
				if (i < maxRows / 2) {
					rows1[i + 1].addView(numberCells[i][j]);
				} else {
					rows2[i - 5].addView(numberCells[i][j]);
				}
			}
			table1.addView(rows1[i]);
			table2.addView(rows2[i]);
		}
	}

	/**
	 * Labels both grid headers with the four column titles in white on the brown header rows.
	 */
	public void setGridHeaders() {
		headerLeftLabels[0].setText("Series From");
		headerLeftLabels[1].setText("Series To");
		headerLeftLabels[2].setText("Number");
		headerLeftLabels[3].setText("Qty");

		headerRightLabels[0].setText("Series From");
		headerRightLabels[1].setText("Series To");
		headerRightLabels[2].setText("Number");
		headerRightLabels[3].setText("Qty");

		for (int k = 0; k < 4; k++) {
			headerLeftLabels[k].setTextColor(Color.parseColor("#ffffff"));
			headerRightLabels[k].setTextColor(Color.parseColor("#ffffff"));
		}

	}

	/**
	 * Builds the screen in a fixed order. Views are bound before the grid is built, so that
	 * numberCells exists. drawAdapter is created before loadDraws(true), which notifies it. The
	 * grid text watchers are attached last, so the resets during setup do not trigger total
	 * recalculation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maharashtra);
		if(AppConfig.logTrace.equalsIgnoreCase("1"))
			new LogcatRecorder().startLogcat("mhlottery");
		MyApplication.getInstance().trackScreen("Maharastra screen");
		super.setUpViews(this);
		super.markButtonGreen((Button) findViewById(R.id.btn_maharashtraGame));
		super.updateGameButtons();

		// "16" is the key under which this game's session, including its transaction amount, is
		// kept in AppConfig.gameSessions.
		AppConfig.ticketTypeCode = "16";
		AppConfig.ticketType = AppConfig.ticketTypeLabels.get(AppConfig.ticketTypeCode);

		bindViews();
		luckyPickField.setFilters(new InputFilter[] { new NumberRangeInputFilter(1, 99) });
		buildNumberGrid();
		setGridHeaders();
		selectedDrawIndex = 0;

		if ("live".equalsIgnoreCase("loc") && !AppConfig.serverMode.equalsIgnoreCase("PUBLIC")) {
			appStatusView.setText("L");
		} else if ("live".equalsIgnoreCase("testing")
				&& !AppConfig.serverMode.equalsIgnoreCase("PUBLIC")) {
			appStatusView.setText("T");
		} else {
			appStatusView.setVisibility(View.GONE);
		}

		lotteryNameView.setOnClickListener(this);

		if (AppConfig.maharashtraTimeTable.size() > 0 || AppConfig.maharashtraDrawLabels.size() > 0) {
			AppConfig.maharashtraTimeTable.clear();
			AppConfig.maharashtraDrawLabels.clear();
		}
		brandLogo.setText("Govt. Of Maharashtra");
		seriesSpinner.setEnabled(false);
		blockBox.setEnabled(false);
		serialTktBox.setEnabled(false);

		drawAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				AppConfig.maharashtraDrawLabels);
		// Loads the draws and makes the first one current, which also builds the series table and
		// sets lotteryType for the setup that follows.
		loadDraws(true);
		drawSpinner = (Spinner) findViewById(R.id.spinner_loterylistmh);
		drawAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	
		// Choosing "Manual", offered only for type "2", shows the manual series field, limited to
		// 0..maxNumber and maxDigits characters. Any other choice hides and empties the field.
		seriesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
				 selectedSeries = parent.getSelectedItem().toString();
				 if(selectedSeries.equalsIgnoreCase("Manual")){
					 manualSeriesField.setVisibility(View.VISIBLE);
					 manualSeriesField.requestFocus();
					 manualSeriesField.setFilters(new InputFilter[] {
							new NumberRangeInputFilter(0, maxNumber),
							new InputFilter.LengthFilter(maxDigits) });
					
				 }else{
					 manualSeriesField.setVisibility(View.GONE);
					 manualSeriesField.setText("");
				 } 
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		drawSpinner.setAdapter(drawAdapter);
		// Makes the chosen draw current and restarts the countdown from its timetable time. A draw
		// whose time has already passed makes the spinner move to the next position, which runs
		// this listener again. Otherwise the series UI for its type is rebuilt and the matching
		// layout is shown.
		drawSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDrawIndex = parent.getSelectedItemPosition();
				String lotCode = drawList.get(selectedDrawIndex).getCode();

				for (Map.Entry<Date, String> me : AppConfig.maharashtraTimeTable.entrySet()) {
					if (lotCode.equalsIgnoreCase(me.getValue())) {
						AppConfig.currentDrawCode = me.getValue();
						Date d = me.getKey();
						Date now = new Date();
						// The timetable key is the draw's parsed date and time, so the difference
						// from now is the countdown length handed to startCountdown("SET_SPIN").
						countdownMillis = d.getTime() - now.getTime();
						if (countdownMillis <= 0){
							System.out.println("debugging:  method-MH onItemSelected time diff- "+ countdownMillis);
							drawSpinner.setSelection(++selectedDrawIndex);
						}
						else {
							lotteryType = AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode)
									.get("LotteryType").toString();
							startCountdown("SET_SPIN");
							hideSeriesRows();
							buildSeriesTable();
							// When the touch handler set restoreSelection to false, the entries
							// survive this one re-selection, and the flag is then set back to
							// true.
							if (restoreSelection) {
								resetFields(ActivityMaharashtraLottery.this, false, seriesCount,
										true, true);
							}
							restoreSelection = true;
							if (lotteryType.equals("1")) {
								((LinearLayout) findViewById(R.id.mainLinearLayout)).setVisibility(View.INVISIBLE);
                                ((LinearLayout) findViewById(R.id.llTablehead)).setVisibility(View.VISIBLE);
								((ScrollView) findViewById(R.id.mhscrollview)).setVisibility(View.VISIBLE);							
							} else {
                                ((LinearLayout) findViewById(R.id.llTablehead)).setVisibility(View.INVISIBLE);
                                ((ScrollView) findViewById(R.id.mhscrollview)).setVisibility(View.INVISIBLE);
								((LinearLayout) findViewById(R.id.mainLinearLayout)).setVisibility(View.VISIBLE);
							}
							setCellsEnabled(true);
						}
						break;
					}
				}
				showLotteryLogo();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// When the finger lifts, the draws are reloaded so past draws roll forward, and the
		// spinner is moved to the current draw's new position if sorting changed it. Returning
		// false lets the spinner still open its list.
		drawSpinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					loadDraws(false);
					int previousIndex = selectedDrawIndex;
					for (int i = 0; i < drawList.size(); i++) {
						if (AppConfig.currentDrawCode.equals(drawList.get(i).getCode())) {
							selectedDrawIndex = i;
							break;
						}
					}

					if (previousIndex != selectedDrawIndex) {
						restoreSelection = false;
						drawSpinner.setSelection(selectedDrawIndex);
					}
				}
				return false;
			}
		});

		keyboardHelper = new KeyboardHelper(this, R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();
		keyboardView.requestFitSystemWindows();
		// Rebinds and clears all eight layout rows once at start-up, whatever the first draw's
		// series count is.
		resetFields(ActivityMaharashtraLottery.this, true, 8, false, false);
		for (int i = 1; i <= 8 && !lotteryType.equals("1"); i++) { // series-row cells, when the first draw is not type 1
			for (int j = 1; j <= 5; j++) {
				bindSingleField(getResources().getIdentifier("etMhTable" + i + j, "id", getPackageName()));
			}
		}
		
		
		// The lucky-pick and manual series fields use the same keyboard wiring and total watcher
		// as the layout cells.
		bindSingleField(luckyPickField.getId());
		bindSingleField(manualSeriesField.getId());
		keyboardView.setOnKeyboardActionListener(keyListener);
		ticketWinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(ActivityMaharashtraLottery.this, ActivityTicketWinning.class);
				Bundle b = new Bundle();
				b.putString("game", "mh");
				in.putExtras(b);
				startActivity(in);
			}
		});
		barcodeField.addTextChangedListener(new BarcodeWatcher(this,AppConfig.mainFolder, barcodeField));

			// Checking all-series enables row 1 and disables rows 2 to seriesCount, which then
			// only receive the keystrokes mirrored from row 1. Unchecking enables every row.
			// Either way lucky pick and its series controls are switched off and the entries are
			// cleared, leaving the all-series box as the user set it.
			allSeriesBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					EditText currentField = null;
					String pack_Name = getPackageName();
					if (isChecked == true) {
						int identifier = getResources().getIdentifier("etMhTable" + 1 + 1, "id",
								pack_Name);
						currentField = (EditText) findViewById(identifier);
						currentField.requestFocus();
						for (int i = 1; i <= seriesCount; i++) {
							for (int j = 1; j <= 5; j++) {
								int iden = getResources().getIdentifier("etMhTable" + i + j, "id",
										pack_Name);
								currentField = (EditText) findViewById(iden);
								if (currentField != null) {
									if (!currentField.isEnabled()) {
										if (i == 1) {
											currentField.setEnabled(true);
										}
									}
									if (currentField.isEnabled()) {
										if (i != 1) {
											currentField.setEnabled(false);
										}
									}
								}
							}
						}
					} else {

						for (int i = 1; i <= seriesCount; i++) {
							for (int j = 1; j <= 5; j++) {
								int iden = getResources().getIdentifier("etMhTable" + i + j, "id",
										pack_Name);
								currentField = (EditText) findViewById(iden);
								if (currentField != null) {
									if (!currentField.isEnabled()) {
										currentField.setEnabled(true);
									}
								}
							}
						}
					}
					luckyPickBox.setChecked(false);
					seriesSpinner.setSelection(0);
					seriesSpinner.setEnabled(false);
					blockBox.setEnabled(false);
					serialTktBox.setEnabled(false);
					luckyPickField.setVisibility(View.INVISIBLE);
					resetFields(ActivityMaharashtraLottery.this , false, seriesCount, false, false);
				}
			});

		// Turning lucky pick on disables the number cells, sets the count to 1 and shows its
		// total, and enables the series spinner, block and serial options. Turning it off restores
		// the cells and disables those options. Unchecking all-series at the end runs its listener
		// only when it was checked, and that listener also switches lucky pick off.
		luckyPickBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (((CheckBox) arg0).isChecked()) {
					setCellsEnabled(false);
					luckyPickField.setVisibility(View.VISIBLE);
					resetFields(ActivityMaharashtraLottery.this, false, seriesCount, false, false);
					luckyPickField.setText("1");
					luckyPickField.requestFocus();
					luckyPickField.setSelection(luckyPickField.getText().length());
					showTotalQty(luckyPickField.getText().toString());
					seriesSpinner.setEnabled(true);
					blockBox.setEnabled(true);
					serialTktBox.setEnabled(true);
				} else {
					setCellsEnabled(true);
					
					seriesSpinner.setSelection(0);
					seriesSpinner.setEnabled(false);
					blockBox.setEnabled(false);
					serialTktBox.setEnabled(false);
					luckyPickField.setVisibility(View.INVISIBLE);
					resetFields(ActivityMaharashtraLottery.this, false, seriesCount, false, false);

				}
				allSeriesBox.setChecked(false);

			}
		});

		refreshBalance(this,detailImage,crdLimitView, AppConfig.mainFolder, false);

		// Grid watchers: every cell gets a CellWatcher, series-to cells also get a
		// ToSeriesWatcher, and quantity cells also get a QtyWatcher. Watchers run in the order
		// they were added, so a CellWatcher sees, and clears, a pending suppressWatcher before the
		// column's second watcher.
		for (int i = 0; i < maxRows; i++) {
			for (int j = 0; j < 4; j++) {
				numberCells[i][j].addTextChangedListener(new CellWatcher(i, j));
			}
			numberCells[i][1].addTextChangedListener(new ToSeriesWatcher(i));
			numberCells[i][3].addTextChangedListener(new QtyWatcher(i));
		}
	}

	/**
	 * On resume the last transaction number and amount are reloaded from preferences, and the
	 * spinner is pointed back at the selected draw.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("Maharashtra", "In the onResume() event maharashtra");
		restoreSavedAmount();
		toggleBalanceVisibility(crdLimitView, false);
		drawSpinner.setSelection(selectedDrawIndex);
	}

	/**
	 * Shows the current draw's logo: first as a drawable with the name given by the lotteryLogo
	 * value, otherwise from "<name>.jpg" in the app's private files directory. When neither
	 * exists, the not_available image is shown.
	 */
	private void showLotteryLogo() {
		String lotteryLogoName = AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode)
				.get("lotteryLogo").toString();
		int resID = getResources().getIdentifier(lotteryLogoName, "drawable", getPackageName());
		if (resID != 0) {
			lotteryLogo.setImageResource(resID);
		} else {
			String fileName = lotteryLogoName.trim() + ".jpg";
			File filesDir = getFilesDir();
			File logoFile = new File(filesDir, fileName);
			// openFileInput takes a bare file name relative to the files directory, so only the
			// name is passed on.
			String path = logoFile.getName();
			try {
				FileInputStream fin = openFileInput(path);
				Bitmap b = BitmapFactory.decodeStream(fin);
				lotteryLogo.setImageBitmap(b);
			} catch (NullPointerException e) {
				AppLog.log("" + ActivityMaharashtraLottery.class.getName(), "Exception Image Stream not found01");
				lotteryLogo.setImageResource(R.drawable.not_available);
			} catch (FileNotFoundException e) {
				AppLog.log("" + ActivityMaharashtraLottery.class.getName(), "Exception Image Stream not found02");
				lotteryLogo.setImageResource(R.drawable.not_available);
			}
		}
	}

	/**
	 * Restores the last transaction number and amount saved by applySaleResponse, and copies the
	 * amount back into this game's session.
	 */
	private void restoreSavedAmount() {
		SharedPreferences settings = getSharedPreferences("T3_MAHARASHTRA_PREF", 0);
		if(settings.contains("user_trno")) {
			lastTransView.setText(settings.getString("user_trno", ""));
		}
		TextView vw = (TextView) findViewById(R.id.tv_lastReqSaleAmt);
		if(settings.contains("user_tramt")) {
			vw.setText(settings.getString("user_tramt", ""));
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = settings.getString("user_tramt", "");
		}
	}

	/**
	 * Hides all eight layout series rows. buildSeriesTable then shows only the rows the current
	 * type "1" draw uses.
	 */
	private void hideSeriesRows() {
		String pack_Name = getPackageName();
		for (int i = 1; i <= 8; i++) {
			TableRow currentRow = (TableRow) findViewById(getResources().getIdentifier(
					"tv_mhrow" + i, "id", pack_Name));
			currentRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses the current draw's seriesdata, whose rows are separated by "##" and whose row fields
	 * are separated by "~~". It fills the series display for the draw's type, sets input length
	 * limits from the range widths, and rebuilds the series spinner. Example row
	 * "10-19~~10000-19999": the series cell shows "10-19", allSeriesList gains "10,", and the
	 * number cells are limited to five characters.
	 */
	private void buildSeriesTable() {

		String array[], seriesData = AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get(
				"seriesdata"), mhSeriesData, rangeArr[];
		array = seriesData.split("##");
		allSeriesList = "";
		seriesCount = array.length;
		String pack_Name = getPackageName();
		rowCount = seriesCount;
		seriesCells = new TextView[rowCount][2];
		// Type "1" writes into layout rows named by index, so a draw with more than eight series
		// rows has no row to show the extra ones.
		if (lotteryType.equals("1")) {
			for (int i = 1; i <= seriesCount; i++) {
				TableRow currentRow = (TableRow) findViewById(getResources().getIdentifier(
						"tv_mhrow" + i, "id", pack_Name));
				currentRow.setVisibility(View.VISIBLE);

				TextView retView1 = (TextView) findViewById(getResources().getIdentifier(
						"tv_mhs" + i, "id", pack_Name));
				mhSeriesData = array[i - 1];
				rangeArr = mhSeriesData.split("~~");
				retView1.setText(rangeArr[0]);
				if (rangeArr[0].contains("-")) {
					allSeriesList += rangeArr[0].split("-")[0] + ",";
				} else {
					allSeriesList += rangeArr[0] + ",";
				}
				retView1 = (TextView) findViewById(getResources().getIdentifier("tv_mhsr" + i,
						"id", pack_Name));
				retView1.setText(rangeArr[1]);
				String[] seriesNumbers = rangeArr[1].split(",");
				int maxCount = 0;
				// maxCount is the widest bound among this row's number ranges. It becomes the
				// length limit for that row's five cells.
				for (int j = 0; j < seriesNumbers.length; j++) {
					String range[] = seriesNumbers[j].split("-");
					if (range[0].length() > maxCount)
						maxCount = range[0].length();
					if (range[1].length() > maxCount)
						maxCount = range[1].length();
				}
				for (int l = 1; l <= 5; l++) {
					EditText ed1 = (EditText) findViewById(getResources().getIdentifier(
							"etMhTable" + i + l, "id", pack_Name));
					ed1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCount) });
				}
			}
		}else if(lotteryType.equals("2")){
			// For type "2" the table is generated. Column 0 holds the series ranges and column 1
			// the number ranges.
			buildSeriesRows(seriesCount);
			for (int i = 0; i < seriesCount; i++) {
				mhSeriesData = array[i];
				rangeArr = mhSeriesData.split("~~");
				seriesCells[i][0].setText(rangeArr[0]);
				if(rangeArr[0].contains("-")){
					allSeriesList += rangeArr[0].split("-")[0] + ",";
				}else{
					allSeriesList += rangeArr[0] + ",";
				}
				
				seriesCells[i][1].setText(rangeArr[1]);
				// Here the digit widths and maxNumber come from the series ranges, not the number
				// ranges, because they limit the grid's series columns.
				String[] seriesNumbers = rangeArr[0].split(",");
				int maxCount = 0;
			
				for(int j = 0; j < seriesNumbers.length; j++){
					String range[] = seriesNumbers[j].split("-");
					if(range[0].length()>maxCount)
						maxCount=range[0].length();
					if(range[1].length()>maxCount)
						maxCount=range[1].length();
					if(Integer.parseInt(range[1])>maxNumber){
						maxNumber=Integer.parseInt(range[1]);
					}
					
				}
				// maxDigits is overwritten for every row, so the last row's widest series bound
				// decides it.
				maxDigits=maxCount;
			} 
			for(int k = 0; k < maxRows; k++){
				numberCells[k][0].setFilters(new InputFilter[]{new NumberRangeInputFilter(0,maxNumber),new InputFilter.LengthFilter(maxDigits)});
				numberCells[k][1].setFilters(new InputFilter[]{new NumberRangeInputFilter(0,maxNumber),new InputFilter.LengthFilter(maxDigits)});
				}
		}
		
		// The spinner offers "MultiSeries" first, then either each series start for type "1" or
		// the single choice "Manual" for type "2".
		if (!allSeriesList.isEmpty()) {
			String allSeries[] = allSeriesList.substring(0, allSeriesList.length() - 1).split(",");
			ArrayList<String> seriesLabels = new ArrayList<String>();
			seriesLabels.add("MultiSeries");
			if(lotteryType.equals("1")){
				for (int k = 0; k < allSeries.length; k++) {
					seriesLabels.add(allSeries[k]);
				}
			}else if(lotteryType.equals("2")){
				seriesLabels.add("Manual");
			}	
			seriesAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, seriesLabels);
			seriesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			seriesSpinner.setAdapter(seriesAdapter);
		}
		

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Maharashtra", "In the onRestart() event maharashtra");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Maharashtra", "In the onStart() event maharashtra");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Maharashtra", "In the onPause() event maharashtra ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Maharashtra", "In the onStop() event maharashtra");
	}

	/**
	 * Cancelling the timer keeps onFinish from reloading draws after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Maharashtra", "In the onDestroy() event maharashtra");
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	/**
	 * Recalculates a grid row's quantity when its series-to cell is edited while it has focus.
	 * Example: series from 12 and to 15 with a five-digit number gives 15 - 12 + 1 = 4. A reversed
	 * range is cleared with an alert once the to field has two characters.
	 */
	private class ToSeriesWatcher implements TextWatcher {
		int i;
		public ToSeriesWatcher(int i) {
			this.i = i;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// A programmatic write that set the skip flag is consumed here without any
			// recalculation.
			if (suppressWatcher) {
				suppressWatcher = false;
				return;
			}
			
			toWatchEnabled=true;
			if (toWatchEnabled && numberCells[i][1].hasFocus()) {
				if (!numberCells[i][0].getText().toString()
						.equalsIgnoreCase("")
						&& !numberCells[i][1].getText().toString()
								.equalsIgnoreCase("")) {
					qtyWatchEnabled=false;
					System.out.println("MIDDLE OF TOSERIESCHANGE");
					
					int seriesFrom = Integer.parseInt(numberCells[i][0]
							.getText().toString());
					int seriesTo = Integer.parseInt(numberCells[i][1].getText()
							.toString());
					int qty = ((seriesTo - seriesFrom) + 1);
					if (qty <= 0) {
						qty = 1;
					}

					if (seriesFrom > seriesTo && arg0.length() == 2) {
						numberCells[i][1].setText("");
						CommonFunctions
								.showAlertDialog(
										"Range To should be greater than Range From",
										ActivityMaharashtraLottery.this,
										"Maharashtra");
					} else {
						// The quantity is only written once the number has four or more
						// characters, the same threshold validateEntries requires.
						if (numberCells[i][2].getText().toString().length() > 3)
							numberCells[i][3].setText(String.valueOf(qty));
					}

				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}
	
	private boolean qtyWatchEnabled=true;
	private boolean toWatchEnabled=true;
	/**
	 * Reacts to typing in a focused quantity cell. If the row has no number yet, the typed text is
	 * moved into the number cell instead. Otherwise, when series from is set, series to is derived
	 * as from + quantity - 1 and zero-padded to maxDigits.
	 */
	private class QtyWatcher implements TextWatcher {
		int i;

		public QtyWatcher(int i) {
			this.i = i;
		}
		private final int FROM_COL=0;
		@Override
		public void afterTextChanged(Editable arg0) {
			qtyWatchEnabled=true;
			if (suppressWatcher) {
				suppressWatcher = false;
				return;
			}
			if (qtyWatchEnabled && numberCells[i][3].hasFocus()) {
				
				if (numberCells[i][2].getText().toString().isEmpty()) {
					String val = numberCells[i][3].getText().toString();

					numberCells[i][2].requestFocus();
					numberCells[i][2].setText(val);
					numberCells[i][2].setSelection(numberCells[i][2].getText()
							.length());
					numberCells[i][3].setText("");

				}
				if (!numberCells[i][FROM_COL].getText().toString()
						.equalsIgnoreCase("")
						&& !numberCells[i][3].getText().toString()
								.equalsIgnoreCase("")) {
					System.out.println("MIDDLE OF QTY CHANGE");
					
					int quantity = Integer.parseInt(numberCells[i][3].getText()
							.toString());
				
					int seriesFrom = Integer.parseInt(numberCells[i][FROM_COL]
							.getText().toString());
					// Example: from "05" with quantity 3 and maxDigits 2 gives 5 + 3 - 1 = 7,
					// written as "07". A result above maxNumber clears the quantity and the to
					// cell and shows an alert.
					int seriesTo = seriesFrom + quantity;
					
					seriesTo = (seriesTo-1) ;
					
					if (seriesTo > maxNumber) {
						
						numberCells[i][3].setText("");
						numberCells[i][1].setText("");
						CommonFunctions
								.showAlertDialog(
										"Range To should be greater than Range From",
										ActivityMaharashtraLottery.this,
										"Error");
					} else {
						numberCells[i][1].setText(String.valueOf(seriesTo));
						// Each pass adds one leading zero while the text is shorter than
						// maxDigits, so "7" becomes "07" with a width of 2.
						for (int k = 0; k < maxDigits; k++) {
							if (numberCells[i][1].getText().toString().length() < maxDigits) {
								String val = numberCells[i][1].getText().toString();
								numberCells[i][1].setText("0" + val);
							}
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Keeps a grid row consistent as any of its cells changes, then refreshes the totals. The
	 * number column fills or clears the quantity and copies series from into an empty series to.
	 * The series columns move text typed into an empty row, zero-pad on blur, and recompute the
	 * quantity.
	 */
	private class CellWatcher implements TextWatcher {
		int i, j;
		int digits[] = new int[4];

		CellWatcher(int i, int j) {
			this.i = i;
			this.j = j;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (suppressWatcher) {
				suppressWatcher = false;
				return;
			}
			// For the number column the range quantity defaults to 1 when either series cell does
			// not parse as a number.
			if (j == 2) {
				int rangeQty = 1;
				try {
					int seriesFrom = Integer.parseInt(numberCells[i][0]
							.getText().toString());
					int seriesTo = Integer.parseInt(numberCells[i][1].getText()
							.toString());
					rangeQty = ((seriesTo - seriesFrom) + 1);
				} catch (NumberFormatException e) {

				}

				if ((numberCells[i][0].getText().toString() != null || !numberCells[i][0]
						.getText().toString().isEmpty())
						&& (numberCells[i][1].getText().toString() != null || !numberCells[i][1]
								.getText().toString().isEmpty())) {
					if (rangeQty <= 99) {
						// A number of at least four characters fills an empty quantity with the
						// range size. Shortening the number below four characters while it has
						// focus clears the quantity.
						if (arg0.length() >= 4 && numberCells[i][3].getText().toString().isEmpty())
							numberCells[i][3].setText(String.valueOf(rangeQty));
						if (arg0.length() < 4 && numberCells[i][2].hasFocus()) {
							numberCells[i][3].setText("");
						}
					}
				}
				// A single series, with from set and to empty, is completed by copying from into
				// to, zero-padded to maxDigits.
				if(!numberCells[i][0].getText().toString().isEmpty() && numberCells[i][1].getText().toString().isEmpty()){
					numberCells[i][1].setText(numberCells[i][0].getText().toString());
					if (numberCells[i][1].getText().toString().length() < maxDigits) {
						for(int k = numberCells[i][1].getText().toString().length(); k< maxDigits; k++){
							String val = numberCells[i][1].getText().toString();
							numberCells[i][1].setText("0" + val);
						}
					}
				}
			}
			// This replaces the focus listener that bindCell installed on series cells. From then
			// on leaving the cell zero-pads it to maxDigits.
			if (j == 0 || j == 1) {
				numberCells[i][j]
						.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									if (!numberCells[i][j].getText()
											.toString().equalsIgnoreCase("")) {
										for (int k = 0; k < maxDigits; k++) {
											if (numberCells[i][j].getText()
													.toString().length() < maxDigits) {
												String val = numberCells[i][j]
														.getText().toString();
												numberCells[i][j].setText("0"
														+ val);
											}
										}
									}
								}
							}
						});

				// Typing into series to while series from is empty moves the text into series from
				// and returns focus there.
				if (numberCells[i][1].hasFocus()
						&& numberCells[i][0].getText().toString().isEmpty()) {
					String val = numberCells[i][1].getText().toString();

					numberCells[i][0].requestFocus();
					numberCells[i][0].setText(val);
					numberCells[i][0].setSelection(numberCells[i][0].getText()
							.length());
					numberCells[i][1].setText("");

				}
				if (numberCells[i][0].getText().toString().isEmpty()
						&& !numberCells[i][1].getText().toString().isEmpty()) {
					numberCells[i][1].setText("");
				}
				// A number of four or more characters without a full range counts as one ticket.
				if ((numberCells[i][0].getText().toString().isEmpty() || numberCells[i][1].getText().toString().isEmpty()) 
						&& !numberCells[i][2].getText().toString().isEmpty() && numberCells[i][2].getText().toString().length()>3) {
					numberCells[i][3].setText("1");
				}
				// Editing series from with both bounds and a number present resets the quantity to
				// to - from + 1.
				if (numberCells[i][0].hasFocus() 
						&& !numberCells[i][0].getText().toString().isEmpty() && !numberCells[i][1].getText().toString().isEmpty() && numberCells[i][2].getText().toString().length()>3) {
					int qty = (Integer.parseInt(numberCells[i][1].getText().toString())
							- Integer.parseInt(numberCells[i][0].getText().toString())) + 1;
					numberCells[i][3].setText(String.valueOf(qty));

				}
			}
			recalculateTotals();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Recomputes the grand totals. Type "1" sums the row quantity labels tv_mhColqty1 to 10, and
	 * type "2" sums the grid quantities, skipping empty and "0" cells. The amount written is the
	 * total quantity times the current draw's mrp. Example: quantities 4 and 3 with mrp 6 give "7"
	 * and "42.00".
	 */
	private void recalculateTotals() {
		Double sum = 0.0;
		TextView qtyView = null, amountView = null;
		String pack_Name = getPackageName();
		Double mrp = Double.parseDouble(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("mrp"));
		int totalQty = 0;
		int qty = 0;
		if (lotteryType.equals("1")){
				for (int i = 1; i < 11; i++) {
					qtyView = (TextView) findViewById(getResources().getIdentifier(
							"tv_mhColqty" + i, "id", pack_Name));
					if (!qtyView.getText().toString().equalsIgnoreCase("")) {
						totalQty += Integer.parseInt(qtyView.getText().toString());
					}
					amountView = (TextView) findViewById(getResources().getIdentifier(
							"tv_mhColrs" + i, "id", pack_Name));
					if (!amountView.getText().toString().equalsIgnoreCase("")) {
						sum += Double.parseDouble(amountView.getText().toString());
					}
				}
			
		}else{
				try{
					for(int i=0; i<maxRows; i++){
						// A quantity that does not parse ends the grid summation at that row, and
						// the rows summed before it still count.
						if(!numberCells[i][3].getText().toString().isEmpty() && !numberCells[i][3].getText().toString().equals("0")){
							qty = Integer.parseInt(numberCells[i][3].getText().toString());
							totalQty +=qty;
						}
					}
				
				}catch(NumberFormatException nfe ){
					
				}
		}

		// The type "1" amount labels are summed into sum, but the amount shown is always quantity
		// times mrp.
		Double total = totalQty * mrp;
		TextView totalQtyVw =  ((TextView) findViewById(R.id.total_mhqty));
		totalQtyVw.setText(String.valueOf(totalQty));
		totalAmountView = ((TextView) findViewById(R.id.total_mhrs));
		totalAmountView.setText(String.format(Locale.US, "%.2f", total));
	}

	/**
	 * Watcher for a layout field, identified by view id, that reads the field's tag. Tag 101 shows
	 * totals taken straight from the field's own text. A tag equal to a row number recounts that
	 * row's cells and refreshes both the row totals and the grand totals.
	 */
	private class ColumnTotalWatcher implements TextWatcher {
		int i;

		public ColumnTotalWatcher(int i) {
			this.i = i;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String pack_Name = getPackageName();
			// The tag is read before the skip flag is checked. Every field bound this way must
			// therefore carry a numeric tag.
			EditText currentView = (EditText) findViewById(i);
			String tag = currentView.getTag().toString();
			if (suppressWatcher) {
				suppressWatcher = false;
				return;
			}
			if (Integer.parseInt(tag) == 101) {// for seriescount
				showTotalQty(currentView.getText().toString());
			} else {
				for (int n = 1; n <= seriesCount; n++) {
					if (Integer.parseInt(tag) == n) {
						int actualSeriesCount = 0;
						for (int j = 1; j <= 5; j++) {
							int identifier = getResources().getIdentifier("etMhTable" + n + j,
									"id", pack_Name);
							EditText it = (EditText) findViewById(identifier);
							// A cell counts as one ticket only when it is not "0" and has more
							// than three characters, the same minimum that validateEntries
							// enforces.
							if (!it.getText().toString().equalsIgnoreCase("")
									&& !it.getText().toString().equalsIgnoreCase("0")
									&& it.getText().toString().length() > 3)
								actualSeriesCount++;
						}

						int tvQty = getResources().getIdentifier("tv_mhColqty" + n, "id",
								pack_Name);
						int tvRs = getResources().getIdentifier("tv_mhColrs" + n, "id", pack_Name);

						showCountAndAmount(tvQty, tvRs, actualSeriesCount, n - 1);
						recalculateTotals();
					}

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

	/**
	 * Counts down to the selected draw, updating remainingTimeView as HH:MM:SS every second. When
	 * it finishes, the form is cleared, the draws are reloaded so the finished one rolls forward,
	 * the first draw is selected, and a new countdown is started from the timetable.
	 */
	private class DrawCountdown extends CountDownTimer {

		long hrs = 0;
		long mins = 0;
		long secs = 0;
		String timerMins = null;
		String timerSecs = null;
		String timerHrs = null;

		public DrawCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resetFields(ActivityMaharashtraLottery.this, false, seriesCount, true, true);
			loadDraws(true);
			drawSpinner.setSelection(0);
			startCountdown("");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3,725,000 ms is 3725 s, which is 62 min, giving 1 hour, 2 minutes and 5
			// seconds, shown as "01:02:05".
			secs = millisUntilFinished / 1000;
			mins = secs / 60;
			hrs = mins / 60;
			mins = mins % 60;
			secs = secs % 60;

			if (hrs < 10) {
				timerHrs = "0" + hrs;
			} else {
				timerHrs = String.valueOf(hrs);
			}
			if (mins < 10) {
				timerMins = "0" + mins;
			} else {
				timerMins = String.valueOf(mins);
			}
			if (secs < 10) {
				timerSecs = "0" + secs;
			} else {
				timerSecs = String.valueOf(secs);
			}
			remainingTimeView.setText(timerHrs + ":" + timerMins + ":" + timerSecs);
		}
	}

	/**
	 * Tapping the lottery name opens the prize scheme: a web page for type "2" draws and the
	 * regular scheme otherwise.
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.tv_lotteryname:
					if (lotteryType.equalsIgnoreCase("2")) {
						super.openSchemeWebview(AppConfig.maharashtraFolder,"prizescheme_newscheme.php3");
					} else {
						super.openPrizeScheme(AppConfig.maharashtraFolder);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a lucky-pick quantity and its amount. Example: "5" with mrp 6 gives "5" and "30.00".
	 * Empty text blanks both, and text that is not a whole number throws NumberFormatException.
	 */
	private void showTotalQty(String qtyString) {
		Double mrp = Double.parseDouble(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("mrp"));
		TextView tqty = (TextView) findViewById(R.id.total_mhqty);
		TextView trs = (TextView) findViewById(R.id.total_mhrs);
		if (!qtyString.isEmpty()) {
			tqty.setText(qtyString);
			trs.setText(String.format(Locale.US, "%.2f", mrp * Integer.parseInt(qtyString)));
		} else {
			tqty.setText("");
			trs.setText("");
		}

	}

	private void bindViews() {
		ticketWinButton = (Button) findViewById(R.id.btn_mhPLSTWI);
		remainingTimeView = (TextView) findViewById(R.id.remTime);
		drawTimeView = (TextView) findViewById(R.id.spinner_numberdrawTime);
		drawDateView = (TextView) findViewById(R.id.tv_numberGdrawDate);
		crdLimitView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
		lastTransView = (TextView) findViewById(R.id.tv_lastTransNumber);
		lotteryNameView = (TextView) findViewById(R.id.tv_lotteryname);

		detailImage = (ImageView) findViewById(R.id.img_detailCrdLimit);
		lotteryLogo = (ImageView) findViewById(R.id.img_lotlogo);
		barcodeField = (EditText) findViewById(R.id.etv_numBarcode);
		luckyPickField = (EditText) findViewById(R.id.et_luckypic);
		allSeriesBox = (CheckBox) findViewById(R.id.chk_mhall);
		luckyPickBox = (CheckBox) findViewById(R.id.chk_mhluckypick);
		multiTransBox = (CheckBox) findViewById(R.id.chk_multitransno);
		blockBox = (CheckBox) findViewById(R.id.chk_LpBlock);
		appStatusView = (TextView) findViewById(R.id.tv_appStatus);
		seriesSpinner = (Spinner) findViewById(R.id.spinner_loteryseries);
		serialTktBox = (CheckBox) findViewById(R.id.chk_serialTktNo);
		totalQtyView = (TextView) findViewById(this.getResources().getIdentifier("total_mhqty",
				"id", this.getPackageName()));
		totalAmountView = (TextView) findViewById(this.getResources().getIdentifier("total_mhrs",
				"id", this.getPackageName()));
		// Two spare rows are allocated beyond maxRows, but only maxRows rows are ever filled with
		// cells.
		numberCells = new EditText[maxRows + 2][4];
		headerLeftLabels = new TextView[4];
		headerRightLabels = new TextView[4];
		scrollTable = (TableLayout) findViewById(R.id.scrollTable);
		table1 = (TableLayout) findViewById(R.id.table1);
		table2 = (TableLayout) findViewById(R.id.table_no_2);
		manualSeriesField=(EditText) findViewById(R.id.et_manualSeries);
		brandLogo=(TextView)findViewById(R.id.img_brndlogo);
		
	}
	/**
	 * Rejects repeated numbers and shows an alert. In type "1", any two cells of one row that
	 * parse to the same value are duplicates, so "01234" and "1234" clash. In type "2", two grid
	 * rows clash when they hold the same number and their series ranges overlap.
	 */
	private boolean checkDuplicates(){
		String aPack_Name = getPackageName();
		TextView pCol = null;
		int multi_num =0;
		boolean valid=true;
		if(lotteryType.equals("1")){
			for (int i = 1; i <= seriesCount; i++) {
				pCol = (TextView) findViewById(getResources().getIdentifier("tv_mhColqty" + i, "id", aPack_Name));
				if (!pCol.getText().toString().isEmpty()) {
					for (int j = 1; j <= 5; j++) {
						for (int k = j+1; k <= 5; k++) {
							EditText etF = (EditText) findViewById(getResources().getIdentifier("etMhTable" + i + j, "id", aPack_Name));
							// An empty earlier cell stops the comparison for that cell, and an
							// empty later cell is skipped. Each duplicate pair raises its own
							// alert and moves focus to the later cell.
							if (etF.getText().toString().isEmpty())break;						
							multi_num = Integer.parseInt(etF.getText().toString());
							EditText et = (EditText) findViewById(getResources().getIdentifier("etMhTable" + i + k, "id", aPack_Name));
							if (et.getText().toString().isEmpty())	continue;
							
							 if(multi_num == Integer.parseInt(et.getText().toString())& et.getText().toString() !="" ){
								 CommonFunctions.showAlertDialog(
											"Duplicate number are not allowed",
											ActivityMaharashtraLottery.this,
											"Error");
								et.requestFocus();
								valid=false;
							}
							
						}
					}
				}
			}
		}else {
						
				// Every ordered pair of distinct rows is compared. A row with any cell that does
				// not parse is skipped by the catch. Example: rows 10-15 and 14-20 with the same
				// number overlap at series 14 and fail.
				for(int i=0; i< maxRows; i++){
					for(int j=0; j< maxRows; j++){
						
						if(i==j){
							continue;
						}else{
							if(numberCells[i][2].getText().toString() !=null || numberCells[i][2].getText().toString()=="" && numberCells[j][2].getText().toString() !=null || numberCells[j][2].getText().toString()==""){
								try{
									int No1=Integer.parseInt(numberCells[i][2].getText().toString());
									int No2=Integer.parseInt(numberCells[j][2].getText().toString());
									int F1 =Integer.parseInt(numberCells[i][0].getText().toString());
									int F2 =Integer.parseInt(numberCells[j][0].getText().toString());
									int LT1=Integer.parseInt(numberCells[i][1].getText().toString());
									int LT2=Integer.parseInt(numberCells[j][1].getText().toString());
									if(No1 == No2){
										for(int k=F1; k<= LT1 ; k ++){
											for(int l=F2; l<=LT2 ; l++){
												if(k == l){
													valid=false;
													numberCells[j][2].requestFocus();
													valid=false;
													break;
												}
											}
										}
									}
								
							}catch (NumberFormatException nfe ){
								
							}
						}
						}
					}
				}
				if (!valid) {
					CommonFunctions.showAlertDialog("Duplicate number are not allowed",
							ActivityMaharashtraLottery.this,"Error");
				}
		}
		
		
		
		return valid;
		
	}
	/**
	 * Checks entries before a sale, moves focus to the first bad field and shows an alert. It
	 * returns false on the first problem. For type "2" it also fills rangeFromList and
	 * rangeToList, which buildSaleRequest relies on.
	 */
	private boolean validateEntries() {
		EditText currentField = null;
		TextView pCol = null;
		String aPack_Name = getPackageName();
		
		int val=0;
	
		if(lotteryType.equals("1")){
				// Type "1": every non-empty cell needs at least four characters and is compared
				// with its row's number ranges.
				boolean lengthMismatch=false;
				for (int i = 1; i <= seriesCount; i++) {
					pCol = (TextView) findViewById(getResources().getIdentifier("tv_mhsr" + i, "id", aPack_Name));
					String ser = pCol.getText().toString();
					cells: for (int j = 1; j <= 5; j++) {
						
						currentField = (EditText) findViewById(getResources().getIdentifier("etMhTable" + i + j, "id", aPack_Name));
						if (!currentField.getText().toString().isEmpty() ) {
							if (!currentField.getText().toString().isEmpty() && currentField.getText().toString().length() < 4) {
							 CommonFunctions.showAlertDialog(
							 "Please Enter at least 4 digit number",
							 ActivityMaharashtraLottery.this, "Error");
							 currentField.requestFocus();
							 return false;
							}
							String[] series=ser.split(",");
							String seriesRange =""; 
							for (int k = 0; k < series.length ; k++) {
										String[] ab= series[k].split("-");
										int seriesFrom=Integer.parseInt(ab[0]);
										int seriesTo=Integer.parseInt(ab[1]);
									
									
									// Only ranges whose upper bound has as many digits as the cell
									// are compared. A match moves on to the next cell. Example:
									// cell "25000" against range 10000-19999 misses and produces
									// "Please Enter valid number between 10000-19999".
									if(currentField.getText().length() == ab[1].length()){
									 val= Integer.parseInt(currentField.getText().toString());
									
									if( val >= seriesFrom && val <= seriesTo){
										continue cells;
									}
									if(k > 0)
										seriesRange= seriesRange+" or ";
									seriesRange = seriesRange +seriesFrom+"-"+seriesTo;
									currentField.requestFocus();
									lengthMismatch=false;
									}else{
										lengthMismatch=true;
									}
							}
							// After the range loop, the outcome depends on the last range: when
							// its width differs from the cell's, lengthMismatch is true and the
							// cell passes.
							if(!lengthMismatch){
								if(!(seriesRange.equals(""))){
									
									CommonFunctions.showAlertDialog("Please Enter valid number between "+seriesRange, ActivityMaharashtraLottery.this,"Error");
								}
								return false;
							}
						}
					}
				}
			}
		
		else{
			int seriesFrom,seriesTo=0;
			for(int i=0; i<maxRows; i++){
				// Grid rows are checked in this order: a lone series from is copied into series
				// to, then a series without a number, a number shorter than four digits, a number
				// without a quantity, and a reversed range are each rejected.
				if(!numberCells[i][0].getText().toString().isEmpty() && numberCells[i][1].getText().toString().isEmpty()){
					numberCells[i][1].setText(numberCells[i][0].getText().toString());
				}
				if(numberCells[i][2].getText().toString().isEmpty() && !numberCells[i][0].getText().toString().isEmpty() ){
					CommonFunctions.showAlertDialog("Please Enter Valid Number", ActivityMaharashtraLottery.this, "Error");	
					numberCells[i][2].requestFocus();
					return false;
				}
					if(!numberCells[i][2].getText().toString().isEmpty()){
						if(!numberCells[i][2].getText().toString().isEmpty() && numberCells[i][2].getText().toString().length() < 4) {
							 CommonFunctions.showAlertDialog(
							 "Please Enter at least 4 digit number",
							 ActivityMaharashtraLottery.this, "Error");
							 numberCells[i][2].requestFocus();
							 return false;
							}
						if(!numberCells[i][2].getText().toString().isEmpty() && numberCells[i][3].getText().toString().isEmpty() ){
							CommonFunctions.showAlertDialog("Please Enter Quantity", ActivityMaharashtraLottery.this, "Error");
							numberCells[i][3].requestFocus();
							return false;
						}
						if (!numberCells[i][0].getText().toString().isEmpty() && !numberCells[i][1].getText().toString().isEmpty() && 
								Integer.parseInt(numberCells[i][0].getText().toString()) > Integer.parseInt(numberCells[i][1].getText().toString())) {
							CommonFunctions.showAlertDialog(
									"Range To should be greater than Range From",
									ActivityMaharashtraLottery.this, "Maharashtra");
							numberCells[i][1].requestFocus();
							return false;
						}
				}
			}
			
			
			
			String[] array;
			array=  AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("seriesdata").split("##") ;
			
			String mhSeriesData,rangeArr[];
			// The lists are rebuilt on every call from each series row's series ranges.
			// rangeRowList records which series row each range came from, so the number ranges of
			// that row can be checked.
			rangeFromList =new ArrayList<Integer>();
			rangeToList = new ArrayList<Integer>();
			ArrayList<Integer> rangeRowList = new ArrayList<Integer>();
				for(int i=0; i< seriesCount; i++){
						mhSeriesData=array[i];
						rangeArr=mhSeriesData.split("~~");
						String[] ser = rangeArr[0].split(",") ;
						String[] ser2 = rangeArr[1].split(",") ;
						
						for(int j=0; j< ser.length;j++ ){
							String[] series = ser[j].split("-");
								seriesFrom=Integer.parseInt(series[0]);
								seriesTo=Integer.parseInt(series[1]);
								 rangeFromList.add(seriesFrom);
								 rangeToList.add(seriesTo);
								 rangeRowList.add(i);
								}
						}
						// Example: series ranges 10-19 with numbers 10000-19999, and a row from 12
						// to 14 with number 15000. Each series 12, 13 and 14 lies in 10-19 and
						// 15000 lies in the matching number range, so the row passes. Numbers
						// shorter than five digits skip these checks.
						for(int i=0; i< maxRows; i++){
						if(!numberCells[i][0].getText().toString().isEmpty() && !numberCells[i][1].getText().toString().isEmpty() && numberCells[i][2].getText().toString().length() ==5 ){  // series range and a full five digit number given
							try{
								 int rowFrom = Integer.parseInt(numberCells[i][0].getText().toString());
								 int rowTo = Integer.parseInt(numberCells[i][1].getText().toString());
								 int givenNumber = Integer.parseInt(numberCells[i][2].getText().toString());
								 	for (int a=rowFrom; a<=rowTo; a++){
								 		boolean seriesEntered=false,matchNo=false;
								 		String sMsg ="";
								 		for(int b=0; b<rangeToList.size(); b++){
								 			// For each series in the row's range, the matching
								 			// series ranges are searched. A series outside every
								 			// range is rejected, and the number must fall in a
								 			// matched row's number ranges.
								 			if(rangeFromList.get(b) <= a && rangeToList.get(b)>=a){
								 				seriesEntered= true;
								 				String[] arrr = seriesCells[rangeRowList.get(b)][1].getText().toString().split(",") ;
								 				sMsg =seriesCells[rangeRowList.get(b)][1].getText().toString();
								 				for(int v=0; v<arrr.length; v++){
								 					
										 			String[] arrNo = arrr[v].split("-");
										 				int n=Integer.parseInt(arrNo[0]);
										 				int m=Integer.parseInt(arrNo[1]);
										 				
										 				if(n <= givenNumber && m >= givenNumber) {
										 					matchNo=true;	
										 					break;
										 				}
										 				}
									 			}
								 			}
								 		
								 		
								 		if(seriesEntered==false){
								 			CommonFunctions.showAlertDialog("Please enter valid series range"+rowFrom+"-"+rowTo,
													ActivityMaharashtraLottery.this, "User Notification");		
								 			numberCells[i][2].requestFocus();
								 			
								 			return false;
								 		}
								 		if(matchNo==false){
								 				CommonFunctions.showAlertDialog("Please enter valid number range between "+sMsg,
														ActivityMaharashtraLottery.this, "User Notification");	
								 				numberCells[i][2].requestFocus();
								 			return false;
								 		}
					
						 	}
						}catch(NumberFormatException nfe){
							nfe.printStackTrace();
						}
							
						}
						else if (numberCells[i][0].getText().toString().isEmpty()  && !numberCells[i][2].getText().toString().isEmpty() && numberCells[i][2].getText().toString().length() ==5 ){  // only a full five digit number given
							// A five-digit number with no series is accepted when it lies in any
							// series row's number ranges, and the alert lists all of those ranges.
							int number = Integer.parseInt(numberCells[i][2].getText().toString());
								boolean match =false;
							StringBuilder allseries = new StringBuilder();
							for (int j=0; j< seriesCount; j++) {
									
								String[] ser = seriesCells[j][1].getText().toString().split(",") ;
								allseries.append(seriesCells[j][1].getText().toString()+", ");
									for(int o=0; o< ser.length; o++){
										String[] ab= ser[o].split("-");
										seriesFrom=Integer.parseInt(ab[0]);
										seriesTo=Integer.parseInt(ab[1]);
										if(seriesFrom <= number && seriesTo >= number){
											match = true;
											break;
										}
										
									}
									
								}
							 if(match==false){
								CommonFunctions.showAlertDialog("Please enter valid number range between -"+allseries,
								ActivityMaharashtraLottery.this, "User Notification");	
								numberCells[i][2].requestFocus();
								return false;
							}
							
						}
						
				
		}
		}
		return true;
	}

	

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

	}

	/**
	 * Sort record for a draw. The date is parsed as "dd-MM-yyyy" and the mrp as an int. When
	 * either parse fails, the error is printed and the fields after the failure stay null or 0, so
	 * an mrp such as "6.5" leaves code, name and time null.
	 */
	private class DrawEntry {
		Date date;
		int mrp;
		String code, name, time;

		DrawEntry(String mrp, String date, String code, String name, String time) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
				this.date = sdf.parse(date);
				this.mrp = Integer.parseInt(mrp);
				this.code = code;
				this.name = name;
				this.time = time;
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}

		public Date getDate() {
			return date;
		}

		public int getMrp() {
			return mrp;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * Orders draws by date. Within a date it orders by mrp ascending, then by drawtime parsed as
	 * HH:mm, falling back to plain string order when the time does not parse. Example: on the same
	 * date, an mrp 6 draw at 20:00 sorts before an mrp 12 draw at 14:00.
	 */
	private class DrawComparator implements Comparator {

		public int compareDraws(DrawEntry e1, DrawEntry e2) {
			int diffMrp = e1.getMrp() - e2.getMrp();
			int diffDate = e1.getDate().compareTo(e2.getDate());
			int diffTime;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				diffTime = sdf.parse(e1.getTime()).compareTo(sdf.parse(e2.getTime()));
			} catch (Exception e) {
				diffTime = e1.getTime().compareTo(e2.getTime());
			}
			if (diffDate == 0) {
				if (diffMrp != 0)
					return diffMrp;
				else
					return diffTime;
			}
			return diffDate;
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareDraws((DrawEntry) obj1, (DrawEntry) obj2);
		}
	}

	/**
	 * The back key is swallowed, so this screen is only left through other navigation.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	/**
	 * Posts requestParams to the game's sale script off the UI thread while a progress dialog is
	 * shown, then handles the reply on the UI thread. An exception during the post is printed and
	 * leaves an empty reply, which showResult reports as an invalid response.
	 */
	private class PurchaseTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(
					ActivityMaharashtraLottery.this, R.layout.custom_dialog);
		}

		protected String sendRequest() {
			String sr = new String();
			try {
				// The URL is built from AppConfig.serverHost and maharashtraFolder over plain
				// HTTP.
				String link = "http://" + AppConfig.serverHost + AppConfig.maharashtraFolder;
				UrlPoster sender = new UrlPoster(ActivityMaharashtraLottery.this);
				sr = sender.sendPost(link + "rpos_ticketsale_blockwise_newscheme.php", requestParams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sr;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			requestRunning = true;
			return sendRequest();
		}

		/**
		 * A valid reply is split on "~~": part 0 goes to applySaleResponse and part 1 is the
		 * ticket text. The ticket is shown as a virtual ticket in debug mode and otherwise printed
		 * in the background, both only when the printer flag is not set. The form is cleared
		 * before the reply is applied, which is safe because the sale amount was already stored in
		 * the game session.
		 */
		protected void showResult(String result) {
			try {
				requestRunning = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (ServerResponseChecker.isValidResponse(result)) {
					resetFields(ActivityMaharashtraLottery.this, false, seriesCount, true, true);
					String[] resultArr = result.split("~~");
					applySaleResponse(resultArr[0]);
					setCellsEnabled(true);
					if (!(AppConfig.isPrinterConnected)) {
						if (AppConfig.debugMode) {
							CommonFunctions.showVirtualTicket(ActivityMaharashtraLottery.this, resultArr[1]);
						} else {
							printSetting.printInBackground(ActivityMaharashtraLottery.this, resultArr[1]);
						}
					}
				} else {
					String errorMsg = null;
					// An empty reply gets a generic message, and any other invalid reply is shown
					// as sent.
					if (result == null || result.trim().equals("")) {
						errorMsg = "Invalid Server responce.";
					} else {
						errorMsg = result;
					}
					
					String title = "Error";
					// For a stock error, only the text after "Error-" is shown, and the total
					// quantity saved when GO was pressed is written back.
					if (errorMsg.toUpperCase(Locale.US).contains("STOCK NOT AVAILABLE")) {
						errorMsg = errorMsg.split("Error-")[1];
						title = "User Notification";
						totalQtyView.setText(savedQty);
					}
					Log.d("result here.", "" + errorMsg);
					CommonFunctions.showAlertDialog(errorMsg, ActivityMaharashtraLottery.this,
							title);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonFunctions.showAlertDialog("Invalid Server responce.", ActivityMaharashtraLottery.this, "Error");
			}
		}		

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
	}

	// Builds the sale request; returns true when there is nothing valid to purchase.
	private boolean buildSaleRequest() {
		int current = 0;
		EditText currentField = null;
		String retValue;
		boolean noPurchase = true;
		// Every request starts with the retailer code and the current draw's ISO date, time, mrp,
		// code and lottery type. Entries are numbered from 0 in the order they are added.
		requestParams = new StringBuffer();
		requestParams.append("agentcode=" + AppSettings.getRetailerCode());
		requestParams.append("&drawdate="
				+ DateTimeHelper.toIsoDate(AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get(
						"drawdate")));
		requestParams.append("&drawtime="
				+ AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("drawtime"));
		requestParams
				.append("&mrp=" + AppConfig.maharashtraDraws.get(AppConfig.currentDrawCode).get("mrp"));
		requestParams.append("&lottxt=" + AppConfig.currentDrawCode);
		requestParams.append("&lottype=" + lotteryType);

		TextView seriesView = null;
		TextView rangeView = null;
		int i,j,k,tempK;

		String pack_Name = getPackageName();
		// Type "1": each filled, non-"0" cell of a row with a series label becomes text and series
		// parameters, where the series is the label's part before "-".
		if(lotteryType.equalsIgnoreCase("1")){
			current = 0;
			noPurchase = true;
			for (i = 1; i <= seriesCount; i++) {
				seriesView = (TextView) findViewById(getResources().getIdentifier("tv_mhs" + i, "id", pack_Name));
				if (!seriesView.getText().toString().trim().isEmpty()) {
						rangeView = (TextView) findViewById(getResources().getIdentifier("tv_mhsr" + i, "id", pack_Name));
						String ser = rangeView.getText().toString();
						String rangeVall[] = ser.split(",");
						String range[] = rangeVall[0].split("-");
						int seriesMaxLength = range[1].length();
						int noOfDigits;
						
						for(j=1; j<=5; j++){
							currentField = (EditText) findViewById(getResources().getIdentifier("etMhTable" + i + j, "id", pack_Name));
							retValue = currentField.getText().toString().trim();
							noOfDigits = retValue.length();
							if (!retValue.equals("") && !retValue.equals("0")) {
								String combination = "";
								
								// A cell shorter than a full number gets every prefix from all of
								// the row's ranges, with no range filtering. Example: cell "345"
								// and range 10000-19999 give prefixes 10000 / 1000 = 10 through
								// 19999 / 1000 = 19.
								if(noOfDigits < seriesMaxLength){
									List<String> result = new ArrayList<String>();
								    for(k=0;k<rangeVall.length;k++){ 
								    	int rangeStart, rangeEnd;
								    	String rangeValue[] = rangeVall[k].split("-");
								    	rangeStart = Integer.parseInt(rangeValue[0]);
								    	rangeEnd = Integer.parseInt(rangeValue[1]);
								    	
								    	int strStart = rangeStart / (int) Math.pow(10, noOfDigits);
								    	int strEnd = rangeEnd  / (int) Math.pow(10, noOfDigits);
								    	System.out.println("debugging :Start no." + strStart);
								    	System.out.println("debugging: End No."+strEnd);
								    	
								    	for(tempK = strStart; tempK <=strEnd;tempK++){
								    		combination +=tempK+",";	
								    	}
								    }
									
								}if(!combination.contains(",")) {
									requestParams.append("&text" + current + "=" + retValue);
								}else{
									// The trailing comma of the prefix list is removed before it
									// is sent.
									String cmb = combination.substring(0,combination.length() - 1);
									requestParams.append("&text" + current + "=" + retValue);
									requestParams.append("&combinations" + current + "=" + cmb);
								}
									
							requestParams.append("&series" + current + "=" + seriesView.getText().toString().split("-")[0]);
							current++;
							noPurchase = false;
							}
						
						}
				
					}
			}
		}else{
				// Type "2": each grid row with a number becomes one entry. A row without a series
				// is sent as number-only, with its quantity and the prefixes from
				// buildCombinations. A row with a series sends its series, seriesupto and number.
				for(i = 0; i<maxRows ; i++){
					if(!numberCells[i][2].getText().toString().isEmpty()){
						
					/* Logic for On Number only */	
					if(numberCells[i][0].getText().toString().isEmpty()){
						requestParams.append("&onlyNumber"+current+"=1");
						requestParams.append("&quantity"+current+"="+numberCells[i][3].getText().toString() );
						requestParams.append("&text" + current + "=" + numberCells[i][2].getText().toString());
						
						String cmb = buildCombinations(numberCells[i][2].getText().toString());
						if(!cmb.isEmpty()){
							cmb =cmb.substring(0,cmb.length() - 1);
						}
						requestParams.append("&combinations" + current + "=" + cmb);
							
					}else{
						requestParams.append("&onlyNumber"+current+"=0");
						requestParams.append("&series" + current + "=" + numberCells[i][0].getText().toString());
						requestParams.append("&seriesupto"+current+"="+numberCells[i][1].getText().toString());
						requestParams.append("&text" + current + "=" + numberCells[i][2].getText().toString());
					}
						
						current++;
						noPurchase = false;
					}
				
				}
			}
	
			// Lucky pick sends an empty text0 and mode 5 with series 0 for "MultiSeries", or mode
			// 6 with a chosen series. For type "2" the manual series must lie within one of the
			// series ranges that validateEntries collected, and an alert and a return of true stop
			// the sale otherwise.
			if (luckyPickBox.isChecked()) {
				noPurchase =false;
				requestParams.append("&text" + 0 + "=");
				
				if (selectedSeries.equalsIgnoreCase("MultiSeries")) {
					requestParams.append("&lp=" + 5);
					requestParams.append("&series=0");
				}else{
					requestParams.append("&lp=" + 6);
					if(lotteryType.equals("2")){
						selectedSeries = manualSeriesField.getText().toString();
						
						if (selectedSeries == null || selectedSeries.isEmpty()) {
							 CommonFunctions.showAlertDialog("Please enter valid series", this, "Maharashtra");
							 manualSeriesField.requestFocus();
							 return true;
						}else{
							int series = Integer.parseInt(selectedSeries);
							boolean seriesInRange= false;
							for (int m = 0; m< rangeToList.size();m++){
								if(rangeFromList.get(m) <= series && rangeToList.get(m) >= series){
									seriesInRange= true;
									break;
								}
								
							}
							if(!seriesInRange){
								CommonFunctions.showAlertDialog("Please enter valid series", this, "Maharashtra");
								return true;
							}else
								requestParams.append("&series=" + selectedSeries);
						
							
						}
						
					}else{
						requestParams.append("&series="+selectedSeries);
						
					}
					
				}
				
				// With lucky pick, Numcount is the requested ticket count rather than the number
				// of entries.
				current = Integer.parseInt(luckyPickField.getText().toString());

				} else {
				requestParams.append("&lp=" + 0);
				}
				if (multiTransBox.isChecked()) {
				requestParams.append("&multitransno=" + 1);
				}
				if (serialTktBox.isChecked() ) {
					requestParams.append("&serialTktNo=" + 1);
				}
				if (blockBox.isChecked() ) {
					requestParams.append("&block=" + 1);
				}

				// The request ends with the entry count, the series list, the displayed total
				// amount, which is also stored in the game session, and printer options.
				requestParams.append("&Numcount=" + String.valueOf(current));
				requestParams.append("&allseries=" + allSeriesList);
				AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = totalAmountView
				.getText().toString();
				requestParams.append("&transAmt="
				+ AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
				requestParams.append("&pport=" + 1);
				requestParams.append("&regTransno=" + 0);
				if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")) {
					requestParams.append("&printer=TM-P20");
					} else {
					requestParams.append("&printer=" + 0);
					}
		// An empty saved quantity means nothing reached the totals, so the request is refused and
		// the alert is shown.
		if(savedQty.isEmpty()){
			noPurchase = true;  // no ticket quantity was taken from the totals
		}if(noPurchase){
			CommonFunctions.showAlertDialog("Please purchase at least one lottery",
					  ActivityMaharashtraLottery.this, "Maharashtra");
		}
		return noPurchase;
	}
}
