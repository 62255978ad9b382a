/*
 * Runs a lottery sale screen where quantities are typed into a 10x10 grid of cells named
 * etNlprow10 to etNlprow109, meaning row number then column digit, which ten row-entry and ten
 * column-entry cells can also fill, for one of ten ranges picked from clickable labels. Text
 * watchers keep the per-range and grand quantity and amount totals current, and suppress flags
 * make a programmatic write skip one watcher pass. A custom key listener moves focus and resets
 * the screen; its print key checks the totals, builds postParams through addPurchaseParams and
 * starts TicketSaleTask, whose reply saveTransactionResult stores. onCreate must run first because
 * every id lookup uses activity and packageName.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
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

public class SeriesLuckyPlusFragment extends android.support.v4.app.Fragment implements View.OnClickListener,
		View.OnFocusChangeListener, ActivityResultListener{

	/**
	 * Grid positions 0..99 of the focused cell's family, filled by highlightFamilyCells; a
	 * position p lives in cell etNlprow(p+10). The starting values 0, 5, 50, 55, 0, 50, 5, 55 hold
	 * the same four positions that highlightFamilyCells derives for position 0.
	 */
	int[] familyIndexes; 
	/**
	 * Count of valid entries in familyIndexes. It stays 0 until highlightFamilyCells first runs,
	 * so the loops that clear highlights do nothing before then.
	 */
	int familyCount ;
	private View rootView;
	private Activity activity;
	public KeyboardView keyboardView;
	private ArrayAdapter<String> evenOddAdapter;
	private String packageName;
	private TextView selectedRangeView;
	private EditText currentEditText;
	/**
	 * focusedCellId is the id of the cell at familyIndexes[0], set on focus gain, and only edits
	 * in that cell are copied to the family. loopIndex is a field shared as a loop counter by the
	 * spinner handler, FamilyPackTextWatcher and the print key.
	 */
	private int focusedCellId, loopIndex;
	/**
	 * Static 0-based index into AppConfig.amountOptions and seriesRanges, shared by every
	 * instance; the constructor and initRangeViews reset it to 0, and the range label click
	 * changes it.
	 */
	private static int selectedRange;
	/**
	 * 0 enables every cell; set from the spinner position and read by the left and right
	 * navigation keys to decide whether to step one cell or two.
	 */
	int evenOddMode = 0; // Even: 1 ,Odd: 2
	private KeyboardHelper keyboardHelper;
	private Spinner evenOddSpinner;
	private CheckBox allNumbersCheckBox, familyPackCheckBox;
	/**
	 * Each flag is set just before a programmatic setText so that the matching watcher skips
	 * exactly one afterTextChanged call and clears the flag again; a flag left set would swallow
	 * the user's next edit.
	 */
	private boolean suppressColRowWatch = false, suppressFamilyWatch = false;
	/**
	 * Rebuilt from scratch on every call to addPurchaseParams, then read by TicketSaleTask on its
	 * background thread, so it must be complete before the task starts.
	 */
	private ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
	PrintSetting printSetting;
	/**
	 * Maps each digit d to (d + 5) mod 10, for example 3 to 8 and 7 to 2; highlightFamilyCells
	 * uses it to derive the family positions.
	 */
	private HashMap<String, String> digitMap;
	private Button moreNumberButton, advanceDrawButton, trDetailButton, resultButton; 
	private LinearLayout resultLayout;
	/**
	 * Per-range copies of the grid, indexed [range][row][column], plus the row-entry and
	 * column-entry values per range. They are allocated only when AppConfig.keepRangeGrids is set,
	 * so every use sits behind that check.
	 */
	private String[][][] ticketNumbers;
	private String[][] colValues, rowValues;
	/**
	 * Boxed Booleans, so the constructor has to fill them with false; a fresh Boolean[] holds
	 * nulls, and the == true test in addPurchaseParams would unbox a null.
	 */
	private Boolean[] rangeHasEntries;

	private boolean keyboardTouched = false;

	/**
	 * Last alert or confirmation dialog opened from the print key; while it is showing, a further
	 * print key press is refused with a toast.
	 */
	private AlertDialog dialog = null;
	/**
	 * True from the start of TicketSaleTask's background work until its onPostExecute, so the
	 * print key cannot send a second sale while one is pending.
	 */
	private boolean requestInProgress = false;

	/**
	 * Clears the static selectedRange so that a new instance starts on the first range, whatever
	 * an earlier instance left there.
	 */
	public SeriesLuckyPlusFragment() {
		selectedRange = 0;
		familyIndexes = new int[8];
		familyIndexes[0] = 0;
		familyIndexes[1] = 5;
		familyIndexes[2] = 50;
		familyIndexes[3] = 55;
		familyIndexes[4] = 0;
		familyIndexes[5] = 50;
		familyIndexes[6] = 5;
		familyIndexes[7] = 55;

		familyCount = 0;

		digitMap = new HashMap<String, String>();
		digitMap.put("0", "5");
		digitMap.put("1", "6");
		digitMap.put("2", "7");
		digitMap.put("3", "8");
		digitMap.put("4", "9");
		digitMap.put("5", "0");
		digitMap.put("6", "1");
		digitMap.put("7", "2");
		digitMap.put("8", "3");
		digitMap.put("9", "4");

		/*Initialize array of Ticket Numbers Entered*/
		if(AppConfig.keepRangeGrids) {
			ticketNumbers    = new String[10][10][10];
			colValues        = new String[10][10];
			rowValues        = new String[10][10];

			rangeHasEntries  = new Boolean[10];
			for(int i = 0; i < 10; i++){
				rangeHasEntries[i] = false;
			}
		}
	}

	// Builds the purchase request from the grid; returns 1 if nothing was entered, 2 if the total exceeds 1000, else 0
	private int addPurchaseParams() {

		// mrp, drawdate and drawtime all come from the same entry of seriesDraws keyed by
		// currentDrawCode; that entry must exist before a purchase is built.
		String mrp = AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp");
		String lotDate;
		int status = 1;

		postParams.clear();

		postParams.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
		lotDate = AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawdate");
		postParams.add(new BasicNameValuePair("drawdate", DateTimeHelper.toIsoDate(lotDate)));
		postParams.add(new BasicNameValuePair("drawtime", AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawtime")));
		postParams.add(new BasicNameValuePair("opt", "1"));
		if (!AdvanceDraw.getSelectedDrawLabels().isEmpty()) {
			/*Cut last ',' from the value*/
			String subText = AdvanceDraw.getSelectedDrawLabels().substring(0, (AdvanceDraw.getSelectedDrawLabels().length() - 1));
			// For example, selected labels "10:00,11:00," are sent as "10:00,11:00".
			postParams.add(new BasicNameValuePair("drawtimelist", subText));
		} else {
			postParams.add(new BasicNameValuePair("drawtimelist", ""));
		}
		postParams.add(new BasicNameValuePair("dseries", AppConfig.selectedSeries));

		int viewId;
		Integer blkSize;

		// Three layouts: all-numbers sends the same grid once per amount option, keepRangeGrids
		// sends every range that has saved entries, and the default sends only the displayed range
		// as block 1.
		if (allNumbersCheckBox.isChecked()) {
			int i, j, k;
			EditText et;
			String tdSeries;
			for (i = 0; i < AppConfig.amountOptions.length; i++) {
				// Block size is the amount option divided by 10 with integer division, so "50"
				// gives 5 and "25" gives 2.
				blkSize = Integer.parseInt(AppConfig.amountOptions[i]) / 10;
				postParams.add(new BasicNameValuePair("mrp"+(i+1), mrp));
				postParams.add(new BasicNameValuePair("block"+(i+1), String.valueOf(blkSize)));

				tdSeries = AppConfig.selectedSeries + AppConfig.seriesRanges[i];
				postParams.add(new BasicNameValuePair("td"+(i+1), tdSeries));
				if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
					/*Cut last ',' from the value*/
					String subText = AdvanceDraw.getSelectedDrawCodes().substring(0, (AdvanceDraw.getSelectedDrawCodes().length() - 1));
					postParams.add(new BasicNameValuePair("lottxt"+(i+1), subText));
				} else {
					postParams.add(new BasicNameValuePair("lottxt"+(i+1), AppConfig.currentDrawCode));
				}
				for (k = 0; k < 10; k++) {
					for (j = 0; j < 10; j++) {
						viewId = getResources().getIdentifier("etNlprow" + (k + 1) + j, "id", packageName);
						et = (EditText) activity.findViewById(viewId);

						if (!(et.getText().toString().trim()).equals("")) {
							// Quantity keys are "tq" plus a two-digit block number plus the row
							// index k and column j; block 3, row 4, column 7 gives "tq0347", while
							// block 10 gives "tq10" followed by the row and column.
							if (i < 9) {
								postParams.add(new BasicNameValuePair("tq0" + (i + 1) + k + j, et.getText().toString()));
							} else {
								postParams.add(new BasicNameValuePair("tq" + (i + 1) + k + j, et.getText().toString()));
							}
							// Any non-blank cell turns status from 1 (nothing entered) to 0; the
							// amount check below then runs.
							status = 0;
						}
					}
				}
			}
		} else if(AppConfig.keepRangeGrids){
			// Snapshots the visible grid into the slot of the current range first, so that it is
			// sent together with the ranges saved earlier by the label click handler.
			rangeHasEntries[selectedRange] = false;
			/*Read existing ticket Numbers from displayed Grid*/
			for(int k = 0; k < 10; k++){
				for(int j = 0; j< 10; j++){
					viewId = getResources().getIdentifier("etNlprow"+(k + 1)+ j, "id", packageName); 

					EditText et = (EditText) activity.findViewById(viewId);
					ticketNumbers[selectedRange][k][j] = "";

					if (!(et.getText().toString().trim()).equals("")) {
						ticketNumbers[selectedRange][k][j] = et.getText().toString().trim();
						rangeHasEntries[selectedRange] = true;
					}
				}
			}

			String tdSeries;
			int i=0, k, j;
			// Block numbers i count only the ranges that have entries. If ranges 2 and 5 hold
			// numbers, they are sent as mrp1 and mrp2, while each td value still carries the real
			// range suffix from seriesRanges.
			for(int j1 = 0; j1 < 10; j1++){

				if(rangeHasEntries[j1] == true){
					blkSize = Integer.parseInt(AppConfig.amountOptions[j1]) / 10;
					postParams.add(new BasicNameValuePair("mrp"+(i+1), mrp));
					postParams.add(new BasicNameValuePair("block"+(i+1), String.valueOf(blkSize)));

					tdSeries = AppConfig.selectedSeries + AppConfig.seriesRanges[j1];
					postParams.add(new BasicNameValuePair("td"+(i+1), tdSeries));

					if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
						/* Cut last ',' from the value */
						String subText = AdvanceDraw.getSelectedDrawCodes().substring(0, (AdvanceDraw.getSelectedDrawCodes().length() - 1));
						postParams.add(new BasicNameValuePair("lottxt" + (i + 1), subText));
					} else {
						postParams.add(new BasicNameValuePair("lottxt" + (i + 1), AppConfig.currentDrawCode));
					}
					for (k = 0; k < 10; k++) {
						for (j = 0; j < 10; j++) {
							// Reads the cached strings instead of the views, so it depends on
							// initGrid having filled ticketNumbers with empty strings, which the
							// first call from onActivityCreated does.
							if (!(ticketNumbers[j1][k][j].trim()).equals("")) {
								if (i < 9) {
									postParams.add(new BasicNameValuePair("tq0" + (i + 1) + k + j, ticketNumbers[j1][k][j]));
								} else {
									postParams.add(new BasicNameValuePair("tq" + (i + 1) + k + j, ticketNumbers[j1][k][j]));
								}
								status = 0;
							}
						}
					}
					i++;
				}
			}
		} else {
			String tdSeries;

			// Default mode: the block size and td suffix come from selectedRange, and every key
			// uses block number 01.
			blkSize = Integer.parseInt(AppConfig.amountOptions[selectedRange]) / 10;
			postParams.add(new BasicNameValuePair("mrp"+1, mrp));
			postParams.add(new BasicNameValuePair("block"+1, String.valueOf(blkSize)));

			tdSeries = AppConfig.selectedSeries + AppConfig.seriesRanges[selectedRange];
			postParams.add(new BasicNameValuePair("td"+1, tdSeries));

			if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
				/*Cut last ',' from the value*/
				String subText = AdvanceDraw.getSelectedDrawCodes().substring(0, (AdvanceDraw.getSelectedDrawCodes().length() - 1));
				postParams.add(new BasicNameValuePair("lottxt"+1, subText));
			} else {
				postParams.add(new BasicNameValuePair("lottxt"+1, AppConfig.currentDrawCode));
			}

			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					viewId = getResources().getIdentifier("etNlprow" + (i + 1) + j, "id", packageName);
					EditText et = (EditText) activity.findViewById(viewId);

					if (!(et.getText().toString().trim()).equals("")) {
						// Here i is the row index 0..9, and the view id uses i + 1, so cell
						// etNlprow37 is sent as "tq0126".
						postParams.add(new BasicNameValuePair("tq01"+i+j, et.getText().toString()));
						status = 0;
					}
				}
			}
		}

		if (status != 1) {
			viewId = activity.getResources().getIdentifier("tv_series_nlp_rs11", "id", packageName);
			TextView amount = (TextView) activity.findViewById(viewId);
			// Reads the grand total label and truncates it to an int before comparing, so
			// "1000.50" becomes 1000 and returns 0, while "1001.00" returns 2.
			status = (Double.valueOf(Double.parseDouble(amount.getText().toString())).intValue()) > 1000 ? 2 : 0;

			// Stores the amount in the game session; saveTransactionResult later shows and records
			// this same string as the sale amount.
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = amount.getText().toString();

			postParams.add(new BasicNameValuePair("printer", "1"));
			postParams.add(new BasicNameValuePair("pport", "1"));
			postParams.add(new BasicNameValuePair("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount));
			postParams.add(new BasicNameValuePair("regTransno", "0"));
		}

		// The print key submits at once on 0, asks for confirmation on 2 and does nothing on 1.
		return status;
	}
	
	/**
	 * Sums the ten per-range quantity and amount labels, skipping blank ones, and writes the grand
	 * totals into the labels numbered 11.
	 */
	private void updateTotals() {

		int qty = 0;
		int viewId;
		Double amt = 0.0;
		for (int j = 1; j < 11; j++) {
			viewId = getResources().getIdentifier("tv_series_nlp_qty" + j, "id", activity.getPackageName());
			TextView tv = (TextView) activity.findViewById(viewId);
			if (!(tv.getText().toString().equalsIgnoreCase(""))) {
				qty = qty + Integer.parseInt(tv.getText().toString());
			}
			viewId = getResources().getIdentifier("tv_series_nlp_rs" + j, "id", activity.getPackageName());
			tv = (TextView) activity.findViewById(viewId);
			if (!(tv.getText().toString().equalsIgnoreCase(""))) {
				amt = amt + Double.parseDouble(tv.getText().toString());
			}
		}
		/*If Advance Draw was selected*/
		if(!AdvanceDraw.getSelectedDrawCodes().isEmpty()){
			String lotCodes = AdvanceDraw.getSelectedDrawCodes();
			// split drops trailing empty strings, so codes "A,B," count as 2 draws; range amounts
			// of 50.00 and 100.00 then give a total of 300.00.
			int numLotteries = lotCodes.split(",").length;

			amt = amt * numLotteries;
			qty = qty * numLotteries;
		}

		TextView tv = (TextView) activity.findViewById(R.id.tv_series_nlp_qty11);
		tv.setText(String.valueOf(qty));
		tv = (TextView) activity.findViewById(R.id.tv_series_nlp_rs11);
		// Locale.US keeps a dot as the decimal mark, so the Double.parseDouble calls in
		// addPurchaseParams and on the print key can read the value back.
		tv.setText(String.format(Locale.US, "%.2f", amt));
	}

	/**
	 * Totals the quantity over all 100 grid cells and prices it as qty * mrp * block size; for
	 * example qty 12, mrp "2" and option "50" (block 5) give 120.00.
	 */
	private void updateRangeTotals(int tv_qty, int tv_rs, int curRange) {
		int qty = 0;
		int viewId;
		Double mrp = Double.parseDouble(AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp"));
		int blkSize;

		EditText et;
		// j runs from 10 to 109, which covers the ids etNlprow10 to etNlprow109; missing views are
		// skipped.
		for (int j = 10; j < 110; j++) {
			viewId = getResources().getIdentifier("etNlprow" + j, "id", packageName);
			et = (EditText) activity.findViewById(viewId);
			if ((et != null) && !(et.getText().toString().equalsIgnoreCase(""))) {
				qty = qty + Integer.parseInt(et.getText().toString());
			}
		}

		TextView tv;
		/*Set Total Qty in the Range*/
		if (allNumbersCheckBox.isChecked()) {
			// In all-numbers mode the same quantity goes to all ten ranges, and each range is
			// priced with its own block size from amountOptions[i - 1].
			for (int i = 1; i < 11; i++) {
				viewId = getResources().getIdentifier("tv_series_nlp_qty" + i, "id", packageName);
				tv = (TextView) activity.findViewById(viewId);

				if (qty > 0) {
					tv.setText(String.valueOf(qty));
				} else {
					tv.setText("");
				}

				viewId = getResources().getIdentifier("tv_series_nlp_rs" + i, "id", packageName);
				tv = (TextView) activity.findViewById(viewId);

				blkSize = Integer.parseInt(AppConfig.amountOptions[i - 1]) / 10;
				tv.setText(String.format(Locale.US, "%.2f", qty * mrp * blkSize));
				// A zero amount is shown as blank, so updateTotals skips it and the print key
				// treats an empty total as nothing bought.
				if (tv.getText().toString().equalsIgnoreCase("0.00")) {
					tv.setText("");
				}
			}
		} else {
				tv = (TextView) activity.findViewById(tv_qty);
				if (qty > 0) {
					tv.setText(String.valueOf(qty));
				} else {
					tv.setText("");
				}


			tv = (TextView) activity.findViewById(tv_rs);
			blkSize = Integer.parseInt(AppConfig.amountOptions[curRange]) / 10;
			tv.setText(String.format(Locale.US, "%.2f", qty * mrp  * blkSize));

			if (tv.getText().toString().equalsIgnoreCase("0.00")) {
				tv.setText("");
			}
		}
	}

	/**
	 * Works out the family of the focused grid cell in familyIndexes and, in family-pack mode
	 * only, paints those cells with the focus background. Old highlights are not cleared here;
	 * onFocusChange clears them when focus is lost.
	 */
	private void highlightFamilyCells(EditText cell, boolean hasFocus) {

		Integer num = 0;
		int viewId, col;

		for (int i = 1; i < 11; i++) {
			// A cell's tag holds its row number 1..10, so only the loop pass for the cell's own
			// row does any work.
			if (hasFocus && (Integer.parseInt(cell.getTag().toString())) == i) {
				for (int j = 0; j < 10; j++) {
					viewId = getResources().getIdentifier( "etNlprow" + i + j, "id", packageName);
					EditText et = (EditText) activity.findViewById(viewId);
					if (et.isFocused()) {
						// Position n = row*10 + column - 10; row 3, column 7 gives "37" and n =
						// 27. The padding below leaves n as the last two digits of num, so col
						// always equals n, and col is 0 if no cell in that row has focus.
						int n = Integer.parseInt(i + "" + j) - 10;
						if (n < 9) {
							num = Integer.parseInt(AppConfig.selectedNumberKey + "00"+ String.valueOf(n));
						} else {
							num = Integer.parseInt(AppConfig.selectedNumberKey + "0"+ String.valueOf(n));
						}
						break;
					}
				}
				col = num % 100;

				familyCount = 0;
				int tens = col / 10, units = col % 10;
				familyIndexes[familyCount++] = col;

				// For position 13, entries 0 and 1 are 13 and 18 (units digit mapped), entries 2
				// and 3 map both digits to 68 and 63, entries 4 and 5 swap the digits to 31 and
				// 81, and entries 6 and 7 map those to 86 and 36.
				familyIndexes[familyCount++] = Integer.parseInt(digitMap.get(String.valueOf(units))) + tens * 10;

				for (int k = 0; k < 2; k++) {
					tens = familyIndexes[k] / 10;
					units = familyIndexes[k] % 10;

					tens = Integer.parseInt(digitMap.get(String.valueOf(tens)));
					units = Integer.parseInt(digitMap.get(String.valueOf(units)));
					// Some positions give repeats; 27 yields 27, 22, 72, 77, 72, 22, 27, 77, which
					// is only four distinct cells.
					familyIndexes[familyCount++] = (tens * 10 + units);
				}

				for (int k = 0; k < 2; k++) {
					tens = familyIndexes[k] / 10;
					units = familyIndexes[k] % 10;

					familyIndexes[familyCount++] = (units * 10 + tens);
				}

				for (int k = 4; k < 6; k++) {
					tens = familyIndexes[k] / 10;
					units = familyIndexes[k] % 10;

					tens = Integer.parseInt(digitMap.get(String.valueOf(tens)));
					units = Integer.parseInt(digitMap.get(String.valueOf(units)));
					familyIndexes[familyCount++] = (tens * 10 + units);
				}

				if (familyPackCheckBox.isChecked()) {
					for (int l = 0; l < familyCount;l++) {
						// Adding 10 turns a position into the cell id suffix, so position 13 is
						// etNlprow23.
						int o = familyIndexes[l] + 10;
						viewId = getResources().getIdentifier("etNlprow" + o, "id", packageName);
						currentEditText = (EditText) activity.findViewById(viewId);
						currentEditText.setBackgroundResource(R.drawable.edittext_focus);
					}
				}
				break;
			}
		}
	}

	private void saveTransactionResult(String serverResponse){

		// Fields split on "#": index 1 is the balance, 2 the credit limit, 3 the server time and 4
		// the transaction id. A reply with fewer than five fields throws, and handleTicketResponse
		// catches that and shows an error.
		String[] responseValues = serverResponse.split("#");

		// Update Pref
		AppSettings.setBalance(responseValues[1]);
		AppSettings.setCreditLimit(responseValues[2]);
		AppConfig.serverTime = responseValues[3];
		String transactionId = responseValues[4];

		MainMenuActivity.toggleBalanceVisibility((TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2), false);

		// Update Display
		((TextView) activity.findViewById(R.id.tv_lastTransNumber)).setText(transactionId);
		((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt)).setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

		// Save For Transaction History
		CommonFunctions.savePreference(activity, "T3_SERIES_PREF", "user_trno", transactionId);
		// The transaction number and amount are kept under the T3_SERIES_PREF preferences and also
		// passed to CommonFunctions.saveTransaction.
		CommonFunctions.savePreference(activity, "T3_SERIES_PREF", "user_tramt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
		CommonFunctions.saveTransaction(getActivity(), transactionId, String.valueOf(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount), "T3_SERIES_PREF");
	}

	private void showErrorDialog(String serverResponse, Activity activity) {

		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle("Error Message");
		// A null or blank reply gets a fixed message, because an empty dialog text would tell the
		// user nothing.
		if (serverResponse == null || serverResponse.trim().equals(""))
			adb.setMessage("Invalid Server responce." + "02");
		else
			adb.setMessage(serverResponse);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		adb.show();

	}

	/**
	 * When AppConfig.seriesHint is "1", gives each grid cell the hint selectedNumberKey + digit +
	 * its two-digit position; with digit "3", position 7 reads key + "307" and position 45 reads
	 * key + "345".
	 */
	private void setRowHints(String digit) {

		int viewId;
		int j = 0;
		EditText et;
		String fpTopdigit = AppConfig.selectedNumberKey + digit;

		if (AppConfig.seriesHint.equalsIgnoreCase("1")) {
			for (int i = 10; i < 110; i++) {
				viewId = activity.getResources().getIdentifier("etNlprow" + i, "id", packageName);
				et = (EditText) rootView.findViewById(viewId);
				if (j < 10) {
					et.setHint(fpTopdigit + "0" + j);
				} else {
					et.setHint(fpTopdigit + "" + j);
				}
				j++;
			}
		}

	}

	/**
	 * postParams must already be built; the grid is cleared right after the task starts, which is
	 * fine because the request reads only postParams.
	 */
	public void submitPurchase(){
		if (!(new NetworkUtil(activity).isNetworkConnected())) {
			CommonFunctions.showAlertDialog(
					"Please check internet connectivity", activity,
					AppConfig.ticketType);
		} else {
			printSetting = new PrintSetting();

			if (AppConfig.debugMode || AppConfig.isPrinterConnected) {
				// A connected printer or debug mode skips sendPrintData; otherwise the sale starts
				// only if sendPrintData returns true.
				new TicketSaleTask().execute(new Void[0]);
				initGrid(activity, false, true);
				// setChecked does not fire the box's click listener, so unchecking here does not
				// run initGrid a second time.
				if (allNumbersCheckBox.isChecked())
					allNumbersCheckBox.setChecked(false);

			} else {
				if (printSetting.sendPrintData(activity, AppConfig.ticketType)) {
					new TicketSaleTask().execute(new Void[0]);
					initGrid(activity, false, true);
					if (allNumbersCheckBox.isChecked())
						allNumbersCheckBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * The print key stores the returned dialog in the dialog field, so another print press is
	 * refused while this question is open.
	 */
	public AlertDialog showPurchaseConfirmation(String message, Activity activity) {

		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle("Purchase Confirmation");
		adb.setMessage(message);
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				submitPurchase();
			}
		});
		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		return adb.show();

	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstance) {
		// The printer model string picks one of three layouts; any exception during setup is
		// printed and the view is still returned.
		try {
			// Inflate the Layout.
			if (AppConfig.printerModel.equalsIgnoreCase("DELL")) {
				rootView = inflator.inflate(R.layout.dell_fgmt_series_game_luckyplus,	container, false);
			} else if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
				rootView = inflator.inflate(R.layout.iball_fgmt_series_game_luckyplus,	container, false);
			} else {
				rootView = inflator.inflate(R.layout.fgmt_series_game_luckyplus,	container, false);
			}

		trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
		trDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ActivityTrDetail.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});

		moreNumberButton = (Button) rootView.findViewById(R.id.btn_moreNumber);
		moreNumberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment itself is passed as the ActivityResultListener, so the picker's
				// outcome arrives in onResult or onCancel below.
				CommonFunctions.showNumberPicker(activity, 1, SeriesLuckyPlusFragment.this);
			}
		});

		advanceDrawButton = (Button) rootView.findViewById(R.id.btn_advancdraw);
		advanceDrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);
				if(allNumbersCheckBox.isChecked()) {
					// Advance draws and all-numbers mode are not combined; opening the draw picker
					// turns all-numbers mode off first.
					allNumbersCheckBox.setChecked(false);
				}

				Intent i = new Intent(activity, AdvanceDraw.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(i, 111);
			}
		});

	
			initRangeViews(false);
		}catch(Exception e){
			e.printStackTrace();
		}

		resultButton = (Button) rootView.findViewById(R.id.btnRsultChart);
		resultLayout = (LinearLayout) rootView.findViewById(R.id.layout_result1);

		resultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				resultButton.setText("Result");
				String packageName = activity.getPackageName();
				/*If result is visible, then hide it*/
				if(resultLayout.getVisibility() == View.VISIBLE) {
					resetResultView();
				} else {
					/*Fetch result Chart (Series/Numbers) From server*/
					new ResultChartTask().execute(new Void[0]);

					MainMenuActivity.showTodayResult(activity, rootView, resultButton, AppConfig.selectedDrawCode);
					resultLayout.setVisibility(View.VISIBLE);

					/*Hide Only Quantity and Amount TextView of the Grid*/
					TextView tv;
					int viewId;
					// The qty and amount labels of ranges 1..10 are hidden while the result is
					// shown; resetResultView makes them visible again.
					for (int j = 1; j < 11; j++) {
						viewId = getResources().getIdentifier("tv_series_nlp_qty" + j, "id", packageName);
						tv = (TextView) activity.findViewById(viewId);
						tv.setVisibility(View.INVISIBLE);
						viewId = getResources().getIdentifier("tv_series_nlp_rs" + j, "id", packageName);
						tv = (TextView) activity.findViewById(viewId);
						tv.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

	return rootView;

	}

	/**
	 * Hides the result panel and makes the per-range quantity and amount labels visible again;
	 * onResult calls it too, so every picker result ends with the panel hidden.
	 */
	protected void resetResultView() {

		resultButton.setText("Result");
		resultLayout.setVisibility(View.GONE);

		/*Uplift The hidden parts of grid*/
		TextView tv;
		int viewId;
		for (int j = 1; j < 11; j++) {
			viewId = getResources().getIdentifier("tv_series_nlp_qty" + j, "id", packageName);
			tv = (TextView) activity.findViewById(viewId);
			tv.setVisibility(View.VISIBLE);
			viewId = getResources().getIdentifier("tv_series_nlp_rs" + j, "id", packageName);
			tv = (TextView) activity.findViewById(viewId);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets up a cell to work only with the custom keyboard. For grid cells the focus listener set
	 * here is replaced by the fragment's own listener right after in initGrid, because a view
	 * keeps only one focus listener.
	 */
	public void bindCellListeners(int id)
	{
		EditText cell = (EditText) activity.findViewById(id);
		cell.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !keyboardHelper.isShown()) {
					keyboardHelper.show(v);
				}

			}
		});

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!keyboardHelper.isShown() ) {
					keyboardHelper.show(v);

					keyboardTouched = false;
				}
			}
		});

		cell.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				EditText et1 = (EditText)v;

				// Setting TYPE_NULL while passing on the touch lets the EditText place the cursor
				// without opening the system soft keyboard; the input type is restored right
				// after.
				int inType = et1.getInputType();       // Backup the input type
				et1.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
				et1.onTouchEvent(event);               // Call native handler
				et1.setInputType(inType);              // Restore input type
				v.performClick();
				keyboardTouched = true;

				// Returning true stops the view's own click handling, which is why performClick is
				// called by hand above.
				return true; // Consume touch event
			}
		});

		CommonFunctions.bindUppercaseInput(cell, (EditText)activity.findViewById(R.id.etv_numBarcode));
		// OR-ing in TYPE_TEXT_FLAG_NO_SUGGESTIONS keeps the input class and adds only the flag.
		cell.setInputType(cell.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/* Sets up the range labels above the grid */
	public void initRangeViews(Boolean reset) {

		if (reset) {
			initGrid(activity, false, true);
		}
		int viewId;
		TextView tv;
		Integer blkSize;
		String mrp = " (" + AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp") + "*";
		selectedRange = 0;
		for (int i = 1; i < 11; i++) {
			viewId = getResources().getIdentifier("tvNlpRange" + i, "id", activity.getPackageName());
			tv = (TextView) rootView.findViewById(viewId);
			if(i == 1) selectedRangeView = tv;

			blkSize = Integer.parseInt(AppConfig.amountOptions[i - 1]) / 10;
			// For series "A", range suffix "10", mrp "2" and amount option "50", the label reads
			// "A10 (2*5)".
			tv.setText(AppConfig.selectedSeries + AppConfig.seriesRanges[i - 1] + mrp + blkSize + ")");
			tv.setBackgroundResource(R.color.sale_screen_yellow);
			tv.setOnClickListener(this);
		}

		setRowHints("0");
	}

	@Override
	public void onResult(Activity activity, String item) {
		// Only the item "RESET" clears the grid, but every result reinitialises the range labels
		// and the advance draw selection.
		if (item.equalsIgnoreCase("RESET")) {
			initGrid(this.activity, false, true);
		}

		initRangeViews(false);
		MainMenuActivity.resetAdvanceDraw(advanceDrawButton);

		// In family-pack mode the row-entry cells are disabled, so focus goes to grid cell
		// etNlprow10 instead of the first row-entry cell.
		int viewId = (familyPackCheckBox.isChecked()) ?
				getResources().getIdentifier("etNlprow10", "id", packageName):
				getResources().getIdentifier("etNlpRow1", "id", packageName);
		EditText et = (EditText) this.activity.findViewById(viewId);
		et.requestFocus();
		keyboardHelper.show(et);
		keyboardHelper.hide();

		resetResultView();

		// A change of selection fires the spinner's onItemSelected, which clears the grid again
		// and enables every cell.
		evenOddSpinner.setSelection(0);
	}

	@Override
	public void onCancel(Activity activity) {
		// Reattaches this fragment's keyListener to the keyboard view once the picker is dismissed
		// without a choice.
		keyboardView.setOnKeyboardActionListener(keyListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Builds the even/odd spinner, both checkboxes and the keyboard, then calls initGrid with
	 * addWatchers true; this is the only call that attaches the cell watchers.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        /*  Initiate drop down even+odd*/
        evenOddAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		evenOddAdapter.setDropDownViewResource(
				android.R.layout.simple_list_item_single_choice);
		evenOddAdapter.add("All");
		evenOddAdapter.add("Even");
		evenOddAdapter.add("Odd");
		evenOddSpinner = (Spinner) activity.findViewById(R.id.spinner_evenodd);
		evenOddSpinner.setAdapter(evenOddAdapter);

		evenOddSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
											   View view, int pos, long id) {

						try {
							evenOddMode = adapterView.getSelectedItemPosition(); // 0:All, 1:Even, 2:Odd

							// Every mode change, including the first selection the spinner reports
							// after layout, clears the grid and the advance draw selection.
							initGrid(activity, false, true);
							MainMenuActivity.resetAdvanceDraw(advanceDrawButton);

							/*All cells are enabled*/
							if (evenOddMode == 0) {
								int id1;
								for (loopIndex = 1; loopIndex < 11; loopIndex++) {
									for (int j = 0; j < 10; j++) {
										id1 = getResources().getIdentifier("etNlprow" + loopIndex+ j, "id", packageName);
										EditText et = (EditText) activity.findViewById(id1);
										et.setEnabled(true);
									}
									if(!familyPackCheckBox.isChecked()){
										id1 = getResources().getIdentifier("etNlpCol" + loopIndex, "id", packageName);
										EditText colEt = (EditText) activity.findViewById(id1);
										colEt.setEnabled(true);
									}
								}

							} else if (evenOddMode == 1) {

								int id1;
								boolean isEven;
								for (loopIndex = 1; loopIndex < 11; loopIndex++) {

									for (int j = 0; j < 10; j++) {
										id1 = getResources().getIdentifier("etNlprow" + loopIndex+ j, "id", packageName);
										EditText rowEt = (EditText) activity.findViewById(id1);

										/*Even grid will be drawn*/
										isEven = (j % 2 == 0);
										if(isEven) {
											rowEt.setEnabled(true);
										} else {
											rowEt.setEnabled(false);
										}
									}
									id1 = getResources().getIdentifier("etNlpCol" + loopIndex, "id", packageName);
									EditText colEt = (EditText) activity.findViewById(id1);

									/*Odd Columns will be enabled*/
									isEven = (loopIndex % 2 == 0);
									if(isEven) {
										colEt.setEnabled(false);
									} else {
										colEt.setEnabled(true);
									}
								}
								// Focus goes to row 1, column 0, the first enabled cell in even
								// mode.
								id1 = getResources().getIdentifier("etNlprow10", "id", packageName);
								EditText rowEt = (EditText) activity.findViewById(id1);
								rowEt.requestFocus();
							} else if (evenOddMode == 2) {
								int id1;
								boolean isEven;
								for (loopIndex = 1; loopIndex < 11; loopIndex++) {

									for (int j = 0; j < 10; j++) {
										id1 = getResources().getIdentifier("etNlprow" + loopIndex+ j, "id", packageName);
										EditText rowEt = (EditText) activity.findViewById(id1);

										/*Odd grid will be drawn*/
										isEven = (j % 2 == 0);
										if(isEven) {
											rowEt.setEnabled(false);
										}
										else {
											rowEt.setEnabled(true);
										}
									}
									id1 = getResources().getIdentifier("etNlpCol" + loopIndex, "id", packageName);
									EditText colEt = (EditText) activity.findViewById(id1);

									/*Even Columns will be enabled*/
									isEven = (loopIndex % 2 == 0);
									if(isEven) {
										colEt.setEnabled(true);
									}
									else {
										colEt.setEnabled(false);
									}
								}
								int id0 = getResources().getIdentifier("etNlprow11", "id", packageName);
								EditText rowEt = (EditText) activity.findViewById(id0);
								rowEt.requestFocus();
							}

						}  catch (Exception e) {
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						return;
					}
				});

		allNumbersCheckBox = (CheckBox) activity.findViewById(R.id.chk_numAll);
		allNumbersCheckBox .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any toggle of all-numbers mode clears the grid and all totals.
				initGrid(activity, false, true);
			}
		});

		familyPackCheckBox = (CheckBox) activity.findViewById(R.id.chbox_familypack);
		familyPackCheckBox .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				int viewId;
				for (int i = 1; i < 11; i++)

				{
					viewId = getResources().getIdentifier( "etNlpRow" + i,"id", packageName);
					EditText etr = (EditText) activity.findViewById(viewId);
					// Row-entry and column-entry cells are disabled in family-pack mode, so
					// quantities reach the grid only through family propagation.
					if (isChecked)
					{
						etr.setEnabled(false);
					}
					else
					{
						etr.setEnabled(true);
					}
					viewId = getResources().getIdentifier( "etNlpCol" + i,	"id", packageName);
					EditText etc = (EditText) activity.findViewById(viewId);
					if (isChecked) {
						etc.setEnabled(false);
					} else {
						etc.setEnabled(true);
					}
				}
				if(!isChecked) {
					evenOddSpinner.setEnabled(true);

					// Unchecking removes the highlight from the last family; familyCount still
					// holds its size from the last highlightFamilyCells call.
					for (int i = 0; i < familyCount; i++) {
						int o = familyIndexes[i] + 10;
						viewId = getResources().getIdentifier("etNlprow" + o, "id",packageName);
						currentEditText = (EditText) activity.findViewById(viewId);
						currentEditText.setBackgroundResource(R.drawable.rounded_corner_border);
					}
				}

				// Checking clears the grid, forces the All mode, locks the spinner and focuses
				// position 0, whose family is positions 0, 5, 50 and 55.
				if (isChecked){
					initGrid(activity, false, true);
					evenOddSpinner.setSelection(0);
					evenOddSpinner.setEnabled(false);
					viewId = getResources().getIdentifier("etNlprow10", "id", packageName);

					currentEditText = (EditText) activity.findViewById(viewId);
					currentEditText.requestFocus();
					highlightFamilyCells(currentEditText, currentEditText.isFocused());
				}

			}
		});

	/*Keyboard*/
		keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();

		initGrid(activity, true, true);
    }

	/**
	 * Attaches the watchers when addWatchers is true; otherwise it empties the grid, row-entry and
	 * column-entry cells. clearGrid, or keepRangeGrids being off, also blanks all 11 total label
	 * pairs and the per-range caches.
	 */
	public void initGrid(Activity activity, boolean addWatchers, boolean clearGrid) {

		try {
			int viewId;
			TextView tv;

			EditText et;
			for (int i = 10; i < 110; i++) {

				viewId = getResources().getIdentifier("etNlprow" + i, "id", packageName);
				et = (EditText) activity.findViewById(viewId);
				if (et != null) {

					if (addWatchers) {
						bindCellListeners(et.getId());

						et.addTextChangedListener(new FamilyPackTextWatcher(viewId));
						et.setOnFocusChangeListener(this);
					} else {
						// The suppress flag is set only before a setText that really happens, so
						// FamilyPackTextWatcher skips that one change and does not recompute
						// totals for a grid being emptied.
						if (!et.getText().toString().isEmpty()) {
							suppressFamilyWatch = true;
							et.setText("");
						}
					}
				}
			}
			for (int i = 1; i < 11; i++) {

				viewId = getResources().getIdentifier("etNlpRow" + i, "id", packageName);
				et = (EditText) activity.findViewById(viewId); 

				if (et != null) {
					if (addWatchers) {
						bindCellListeners(et.getId());
						et.addTextChangedListener(new RowTextWatcher(viewId));

					} else {
						if (!et.getText().toString().isEmpty()) {
							// Suppressing keeps RowTextWatcher from writing blanks back across the
							// grid row.
							suppressColRowWatch = true;
							et.setText("");
						}
					}
				}
			}

			for (int i = 1; i < 11; i++) {

				viewId = getResources().getIdentifier("etNlpCol" + i, "id", packageName);
				et = (EditText) activity.findViewById(viewId);
				if (et != null) {
					if (addWatchers) {
						bindCellListeners(et.getId());
						et.addTextChangedListener(new ColumnTextWatcher(viewId));
					} else {
						if (!et.getText().toString().isEmpty()) {
							suppressColRowWatch = true;
							et.setText("");
						}
					}
				}
			}
			
			// A range switch calls this with clearGrid false, so with keepRangeGrids the other
			// ranges' totals and saved entries survive the switch.
			if (clearGrid || (!AppConfig.keepRangeGrids))
			{
			// The loop runs to 11 so that the grand total labels are cleared too.
			for (int i = 1; i < 12; i++)
			{
				viewId = getResources().getIdentifier("tv_series_nlp_qty" + i,"id", packageName);
				tv = (TextView) activity.findViewById(viewId);
				if (!tv.getText().toString().isEmpty()) {
					tv.setText("");
				}
				viewId = getResources().getIdentifier("tv_series_nlp_rs" + i, "id", packageName);
				tv = (TextView) activity.findViewById(viewId);
				if (!tv.getText().toString().isEmpty()) {
					tv.setText("");
				}
			}
			
	    if(AppConfig.keepRangeGrids) {
		    for(int l= 0; l < 10; l++ )
		    {
		    	for(int j1 = 0; j1 < 10; j1++){
		    		for(int k = 0; k< 10; k++){
		    			ticketNumbers[l][j1][k] = "";
		    		}
		    	}

			    rangeHasEntries[l] = false;
		    }
			/* Clear saved row and column values */
		    for(int k = 0; k < 10; k++){
				for(int j1 = 0; j1 <10; j1++){
					rowValues[k][j1] = "";
					colValues[k][j1] = "";
				}
			}
	    }
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// packageName must be set here, before onCreateView and onActivityCreated, because every
		// getIdentifier call in the fragment uses it.
		packageName = activity.getPackageName();
	
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Handles clicks on the range labels; each label's tag is its 1-based range number, and
	 * clicking the range already selected does nothing.
	 */
	@Override
	public void onClick(View v) {

		try {
			TextView tv = (TextView) v;
			String rangeValue = (tv.getTag().toString()).trim();

			if (selectedRange != (Integer.parseInt(rangeValue) - 1)) {
				selectedRange = Integer.parseInt(rangeValue) - 1;
			if (AppConfig.keepRangeGrids) {
					/*Save the displayed range Grid entries into the array before switching*/
					int prevRange = Integer.parseInt(selectedRangeView.getTag().toString().trim()) - 1;

					rangeHasEntries[prevRange] = false;

					int resId;

					if (allNumbersCheckBox.isChecked()) {
						allNumbersCheckBox.setChecked(false);
						// Copy the grid entries into every range
						for(int rangeIndex = 0; rangeIndex<10; rangeIndex++) {

							for (int k = 1; k < 11; k++) {
								for (int j = 0; j < 10; j++) {
									resId = getResources().getIdentifier("etNlprow" + k + j, "id", packageName);
									EditText et = (EditText) activity.findViewById(resId);

									if (!et.getText().toString().trim().equals("") ||
											!et.getText().toString().isEmpty()) {

										rangeHasEntries[rangeIndex] = true;
										ticketNumbers[rangeIndex][k - 1][j] = et.getText().toString();
									}
								}
							}
						}
					} else {
						for (int k = 1; k < 11; k++) {

							for (int j = 0; j < 10; j++) {
								resId = getResources().getIdentifier("etNlprow" + k + j, "id",packageName);
								EditText et = (EditText) activity.findViewById(resId);

								if (!et.getText().toString().trim().equals("") && !et.getText().toString().isEmpty()) {
									rangeHasEntries[prevRange] = true;
								}
								// All 100 cells are copied, blanks included, so the saved slot
								// exactly matches what was shown.
								ticketNumbers[prevRange][k - 1][j] = et.getText().toString();
							}
						}
					}

					/*Save RowValues and ColValues in the arrays before moving to the selected Range Grid*/
					for(int j= 1; j < 11; j++){
						resId = getResources().getIdentifier("etNlpRow" + j,"id", packageName);
						EditText et = (EditText) activity.findViewById(resId);
						rowValues[prevRange][j-1] = et.getText().toString().trim();

						resId = activity.getResources().getIdentifier("etNlpCol" + j, "id",	packageName);
						et = (EditText) activity.findViewById(resId);
						colValues[prevRange][j-1] = et.getText().toString().trim();
					}
				}
				else {
					if(allNumbersCheckBox.isChecked()) {
						allNumbersCheckBox.setChecked(false);
					}
					MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
				}

				// The range index becomes the hint digit, so the hints of range 4 read key + "4" +
				// position.
				setRowHints(String.valueOf(selectedRange));
				initGrid(activity, false, false);
				if ((tv != null) && (tv != selectedRangeView)) {
					int resId = getResources().getIdentifier("rs_num_range" + rangeValue, "color", packageName);
					// The new label takes the colour resource "rs_num_range" plus its number, and
					// the old label goes back to rs_num_rangeCommon.
					tv.setBackgroundColor(getResources().getColor(resId));
					if (selectedRangeView != null) {
						resId = getResources().getIdentifier("rs_num_rangeCommon", "color", packageName);
						selectedRangeView.setBackgroundColor(getResources().getColor(resId));
					}
					selectedRangeView = tv;

					if (AppConfig.keepRangeGrids) {

						/*Restore the entries of the selected range*/
						int id;
						for (int k = 1; k < 11; k++) {
							for (int j = 0; j < 10; j++) {
								id = getResources().getIdentifier("etNlprow" + k + j, "id",
										packageName);
								EditText et = (EditText) activity.findViewById(id);

								if (!(ticketNumbers[selectedRange][k - 1][j].equals("")))
									et.setText(ticketNumbers[selectedRange][k - 1][j]);
							}
						}

					for(int j2 = 1; j2 < 11; j2++){
						id = getResources().getIdentifier("etNlpRow" + j2,"id", packageName);
						EditText et = (EditText) activity.findViewById(id);
						// The flag is set before each write so that the restored row and column
						// values only show and do not overwrite the restored grid cells.
						suppressColRowWatch = true;
						et.setText(rowValues[selectedRange][j2-1]);
						}
						for(int j2 = 1; j2 < 11; j2++){
							id = getResources().getIdentifier("etNlpCol" + j2,"id", packageName);
							EditText et = (EditText) activity.findViewById(id);
							suppressColRowWatch = true;
							et.setText(colValues[selectedRange][j2-1]);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Handles focus on grid cells. When focus is lost in family-pack mode, the old family's
	 * highlight is removed before the new family is worked out.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {		 
		int viewId;
		EditText tv = (EditText) v;
		if (hasFocus && !keyboardHelper.isShown()) {
			keyboardHelper.show(tv);
		}
		if(!hasFocus && familyPackCheckBox.isChecked())
		{
			for(int i =0 ;i<familyCount; i++)
			{
				int o1 = familyIndexes[i] + 10;
				viewId = getResources().getIdentifier( "etNlprow"+o1,"id", packageName);
				EditText cell = (EditText) activity.findViewById(viewId);
				cell.setBackgroundResource(R.drawable.rounded_corner_border);
			}
		}
		highlightFamilyCells(tv, hasFocus);

		// familyIndexes[0] is the focused cell's own position, so focusedCellId ends up as this
		// cell's id; highlightFamilyCells must run first for that to hold.
		if(hasFocus) {
			int o = familyIndexes[0] + 10;
			focusedCellId = getResources().getIdentifier("etNlprow" + o, "id", packageName);
			currentEditText = (EditText) activity.findViewById(focusedCellId);
			int n = currentEditText.getText().toString().length();
			// Puts the cursor at the end so that keyboard input is appended after any existing
			// text.
			currentEditText.setSelection(n);
		}
	}

	/**
	 * Spreads a row-entry value across its grid row, combining it with the column entries.
	 */
	private class RowTextWatcher implements TextWatcher {
		int fieldId;
		public RowTextWatcher(int fieldId) {
			this.fieldId = fieldId;
		}

		@Override
		public void afterTextChanged(Editable s) {

			int col, row, rowValue, id, sum;

			// A programmatic write (clear or restore) is skipped once and the flag is cleared.
			if (suppressColRowWatch) {
				suppressColRowWatch = false;
			} else {
				for (int i = 1; i < 11; i++) {
					id = getResources().getIdentifier("etNlpRow" + i, "id", packageName);
					if (id == fieldId) {
						row = i;
						EditText etr = (EditText) activity.findViewById(id); 
						rowValue = !etr.getText().toString().isEmpty() ? Integer
								.parseInt(etr.getText().toString()) : 0;
						for (int j = 0; j < 10; j++) {

							id = getResources().getIdentifier(	"etNlpCol" + (j + 1), "id",	packageName);
							EditText etc = (EditText) activity.findViewById(id);
							col = j;
							// Row 3 = 5 and column entry 7 = 2 give etNlprow36 = 7; with column 7
							// blank, enabled cells in row 3 get "5" and disabled ones are left as
							// they are.
							sum = (!etc.getText().toString().isEmpty() && !etr
									.getText().toString().isEmpty()) ? Integer
									.parseInt(etc.getText().toString())
									+ rowValue : 0;
							id = getResources().getIdentifier(	"etNlprow" + row + col,	"id", packageName);
							EditText et = (EditText) activity.findViewById(id);
							// The flag is raised only when a setText follows, so each grid write
							// skips its own totals update and the totals are computed once after
							// the loop.
							suppressFamilyWatch = (sum != 0 || et.isEnabled());
							if (sum == 0) {
								if (et.isEnabled()) {
									et.setText(etr.getText().toString());
								}
							} else {
								et.setText(String.valueOf(sum));
							}
						}

						int tv_qty = getResources().getIdentifier("tv_series_nlp_qty" +  (selectedRange + 1), "id", packageName);
						int tv_rs = getResources().getIdentifier("tv_series_nlp_rs" + (selectedRange + 1), "id", packageName);
						updateRangeTotals(tv_qty, tv_rs, selectedRange);
						updateTotals();
					}
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			return;
		}
	}

	/**
	 * The column counterpart of RowTextWatcher: column entry k writes to grid column k - 1 in
	 * every row.
	 */
	private class ColumnTextWatcher implements TextWatcher {
		int fieldId;

		public ColumnTextWatcher(int fieldId) {
			this.fieldId = fieldId;
		}
		@Override
		public void afterTextChanged(Editable s) {
			
			int id, row, col, colValue, sum;
			
			if (suppressColRowWatch) {
				suppressColRowWatch = false;
			} else {
				for (int i = 1; i < 11; i++) {
					id = getResources().getIdentifier(	"etNlpCol" + i, "id", packageName);
					if (id == fieldId) {
						col = i;
						EditText etc = (EditText) activity.findViewById(id); 
						colValue = !etc.getText().toString().isEmpty() ? Integer
								.parseInt(etc.getText().toString()) : 0;
						for (int j = 0; j < 10; j++) {

							id = getResources().getIdentifier(	"etNlpRow" + (j + 1), "id",	packageName);
							EditText etr = (EditText) activity.findViewById(id);
							row = j + 1;
							// Column 4 = 3 and row 2 = 10 give etNlprow23 = 13. Unlike the row
							// watcher it also writes to disabled cells, and a blank row copies the
							// column text.
							sum = (!etr.getText().toString().isEmpty() && !etc
									.getText().toString().isEmpty()) ? Integer
									.parseInt(etr.getText().toString())
									+ colValue : 0;
							id = getResources().getIdentifier(	"etNlprow" + row + (col - 1),"id", packageName);							
							EditText et = (EditText) activity.findViewById(id); 
							suppressFamilyWatch = true;
							if (sum == 0) {
								et.setText(etc.getText().toString());
							}
							else
								et.setText(String.valueOf(sum));
						}

						int tv_qty = getResources().getIdentifier("tv_series_nlp_qty" + (selectedRange + 1), "id", packageName);
						int tv_rs = getResources().getIdentifier("tv_series_nlp_rs" + (selectedRange + 1), "id", packageName);
						updateRangeTotals(tv_qty, tv_rs, selectedRange);
						updateTotals();
					}
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			return;
		}
	}

	/**
	 * Runs on edits to a grid cell: it updates totals and, in family-pack mode, copies the value
	 * to the whole family.
	 */
	private class FamilyPackTextWatcher implements TextWatcher {
		int fieldId;
		public FamilyPackTextWatcher(int fieldId) {
			this.fieldId = fieldId;
		}
		@Override
		public void afterTextChanged(Editable s) {
			
			int viewId;
			
			if (suppressFamilyWatch) {
				suppressFamilyWatch = false;
			} else {
				// In family-pack mode only the family's first cell propagates, so the copies
				// written below skip this branch when their own watchers fire.
				if (!familyPackCheckBox.isChecked() || fieldId == focusedCellId) {
					EditText et = (EditText) activity.findViewById(fieldId);
					String text = et.getText().toString();
					
					if (familyPackCheckBox.isChecked()) {
						for (loopIndex = 1; loopIndex < 8; loopIndex++) {
							int o = familyIndexes[loopIndex] + 10;
							viewId = getResources().getIdentifier("etNlprow" + o, "id",packageName);
							EditText et1 = (EditText) activity.findViewById(viewId);
							// A family can list the focused position again (27 appears at index 6
							// in its own family); this check keeps the cell from being rewritten.
							if (viewId != focusedCellId) {
								et1.setText(text);
							}
						}
					}
					for (int i = 1; i < 11; i++) {
						// The tag holds one row number 1..10, so the totals are recomputed exactly
						// once per edit.
						int rowValue = Integer.parseInt(et.getTag().toString());
						if (rowValue == i) {
							int tv_qty = getResources().getIdentifier("tv_series_nlp_qty"+ (selectedRange + 1), "id",	packageName);
							int tv_rs = getResources().getIdentifier("tv_series_nlp_rs" + (selectedRange + 1), "id", packageName);
							updateRangeTotals(tv_qty, tv_rs, selectedRange);
							updateTotals();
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

	//Method Starts:  Keyboard -> code
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			View focusCurrent = activity.getWindow().getCurrentFocus();

			// Only a focused view of exactly the EditText class is handled; a subclass does not
			// count.
			if( focusCurrent==null || (focusCurrent.getClass() != EditText.class) )
				return;

			EditText edittext = (EditText)focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();

			if( primaryCode == Keyboard.KEYCODE_CANCEL )
			{
				keyboardHelper.hide();
				return;
			}
			else if( primaryCode == Keyboard.KEYCODE_DELETE)
			{
				// Removes the character just before the cursor and does nothing at the start of
				// the text.
				if( editable!=null && start>0 )
					editable.delete(start - 1, start);
				return;
			}
			// Move focus left (two cells when only even or odd cells are enabled)
			else if(primaryCode == 55002 ){
				int viewId = edittext.getId();
				// Row-entry cells and column entry 1 are leftmost, so the key does nothing. In
				// family-pack mode grid column 0 also stops; otherwise the case falls out of the
				// switch and moves left.
				switch (viewId) {
					case R.id.etNlpRow1:
					case R.id.etNlpRow2:
					case R.id.etNlpRow3:
					case R.id.etNlpRow4:
					case R.id.etNlpRow5:
					case R.id.etNlpRow6:
					case R.id.etNlpRow7:
					case R.id.etNlpRow8:
					case R.id.etNlpRow9:
					case R.id.etNlpRow10:
					case R.id.etNlpCol1: {
						return;
					}
					case R.id.etNlprow10:
					case R.id.etNlprow20:
					case R.id.etNlprow30:
					case R.id.etNlprow40:
					case R.id.etNlprow50:
					case R.id.etNlprow60:
					case R.id.etNlprow70:
					case R.id.etNlprow80:
					case R.id.etNlprow90:
					case R.id.etNlprow100: {
						if (familyPackCheckBox.isChecked()) {
							return;
						}
					}
				}

				// In odd mode column entry 2 is the leftmost enabled column entry, so the key does
				// nothing from it.
				if(viewId != R.id.etNlpCol2 || evenOddMode != 2) {
					View focusSearch = edittext.focusSearch(View.FOCUS_LEFT);
					if (focusSearch != null) {
						focusSearch.requestFocus();
					}

					// && binds tighter than ||: odd mode always takes a second step, while even
					// mode takes one unless it started in grid column 0.
					if (evenOddMode == 2
							|| evenOddMode == 1
							&& (viewId != R.id.etNlprow10
							&& viewId != R.id.etNlprow20
							&& viewId != R.id.etNlprow30
							&& viewId != R.id.etNlprow40
							&& viewId != R.id.etNlprow50
							&& viewId != R.id.etNlprow60
							&& viewId != R.id.etNlprow70
							&& viewId != R.id.etNlprow80
							&& viewId != R.id.etNlprow90
							&& viewId != R.id.etNlprow100)
							) {
						EditText et = (EditText) activity.getWindow().getCurrentFocus();
						View view1 = et.focusSearch(View.FOCUS_LEFT);
						if (view1 != null) {
							view1.requestFocus();
						}
					}
				}
				return;
			}
			// Move focus right (two cells when only even or odd cells are enabled)
			else if(primaryCode == 55003 ){

				int viewId = edittext.getId();

				/*Stop if the last column was selected*/
				switch (viewId) {
					case R.id.etNlprow19:
					case R.id.etNlprow29:
					case R.id.etNlprow39:
					case R.id.etNlprow49:
					case R.id.etNlprow59:
					case R.id.etNlprow69:
					case R.id.etNlprow79:
					case R.id.etNlprow89:
					case R.id.etNlprow99:
					case R.id.etNlprow109:
					case R.id.etNlpCol10: {
						break;
					}
					default:{
						// In even mode column 9 and column entry 10 are disabled, so column 8 and
						// column entry 9 act as the right edge.
						if (evenOddMode == 1 && (viewId == R.id.etNlprow18
								|| viewId == R.id.etNlprow28
								|| viewId == R.id.etNlprow38
								|| viewId == R.id.etNlprow48
								|| viewId == R.id.etNlprow58
								|| viewId == R.id.etNlprow68
								|| viewId == R.id.etNlprow78
								|| viewId == R.id.etNlprow88
								|| viewId == R.id.etNlprow98
								|| viewId == R.id.etNlprow108
								|| viewId == R.id.etNlpCol9)) {
							break;
						}

						/*Move focus right*/
						View view = edittext.focusSearch( View.FOCUS_RIGHT );
						if( view!=null ) { view.requestFocus();}

						// The second step skips a disabled cell: always in odd mode, and in even
						// mode except from a row-entry cell.
						if(evenOddMode == 1 && (viewId != R.id.etNlpRow1
								&& viewId != R.id.etNlpRow2
								&& viewId != R.id.etNlpRow3
								&& viewId != R.id.etNlpRow4
								&& viewId != R.id.etNlpRow5
								&& viewId != R.id.etNlpRow6
								&& viewId != R.id.etNlpRow7
								&& viewId != R.id.etNlpRow8
								&& viewId != R.id.etNlpRow9
								&& viewId != R.id.etNlpRow10)
								|| evenOddMode == 2) {
							EditText et = (EditText) activity.getWindow().getCurrentFocus();
							View view2 = et.focusSearch(View.FOCUS_RIGHT);
							if( view2!=null ) { view2.requestFocus();}
						}
					}
				}
			}
			// Move focus up
			else if(primaryCode == 55000 ){
				int viewId = edittext.getId();
				switch (viewId) {
					// From row entry 1 the key does nothing in even or odd mode; otherwise the
					// case falls through to the family-pack check below.
					case R.id.etNlpRow1: {
						if (evenOddMode == 1 || evenOddMode == 2) {
							return;
						}
					}
					case R.id.etNlprow10:
					case R.id.etNlprow11:
					case R.id.etNlprow12:
					case R.id.etNlprow13:
					case R.id.etNlprow14:
					case R.id.etNlprow15:
					case R.id.etNlprow16:
					case R.id.etNlprow17:
					case R.id.etNlprow18:
					case R.id.etNlprow19: {
						// In family-pack mode focus does not move up from grid row 1.
						if (familyPackCheckBox.isChecked()) {
							return;
						}
					}
				}
				View view = edittext.focusSearch( View.FOCUS_UP );
				if( view!=null ) { view.requestFocus();}
			}
			// Move focus down, or show the keyboard when there is no cell below
			else if(primaryCode == 55005 )
			{
				switch (edittext.getId()) {
					// The bottom grid row (ids etNlprow100 to etNlprow109) does nothing on this
					// key.
					case R.id.etNlprow100:
					case R.id.etNlprow101:
					case R.id.etNlprow102:
					case R.id.etNlprow103:
					case R.id.etNlprow104:
					case R.id.etNlprow105:
					case R.id.etNlprow106:
					case R.id.etNlprow107:
					case R.id.etNlprow108:
					case R.id.etNlprow109:{
							break;
					}
					default: {
						View view = edittext.focusSearch( View.FOCUS_DOWN );
						if( view!=null && view.getClass() == EditText.class ) {
							view.requestFocus();
						}else {
							keyboardHelper.show(edittext);
						}
					}
				}

			}
			else if(primaryCode == 55051 ){

				// Print
                if(requestInProgress || (dialog != null && dialog.isShowing())){
					Toast.makeText(activity,
							"Please wait, Your Previous request is working already.",
							Toast.LENGTH_SHORT).show();
				} else {
					printSetting = new PrintSetting();
					if (AppConfig.isPrinterConnected
							|| BluetoothAdapter.getDefaultAdapter().isEnabled()) {

						int idSeriesRs = activity.getResources().getIdentifier("tv_series_nlp_rs11", "id", activity.getPackageName());
						TextView etamt = (TextView) activity.findViewById(idSeriesRs);
						// The minimum per-range amount comes from settings; for example "10" is
						// shown as "10.00" in the message.
						Double regularMinamt = Double.parseDouble(AppSettings.getMinLuckyPlusAmount()); // Minimum amount  limit
						String amtMin = String.format(Locale.US, "%.2f", regularMinamt);

						if(etamt.getText().toString().equals("0.00") || etamt.getText().toString().equals("")){
							dialog = CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, AppConfig.ticketType);
							return;
						}

						/*Stop at the first range amount below the minimum*/
						Double amt = Double.parseDouble(etamt.getText().toString());
						Double total = amt;
						for(loopIndex = 1; loopIndex <=10; loopIndex++) {
							idSeriesRs = activity.getResources().getIdentifier("tv_series_nlp_rs" +loopIndex, "id", activity.getPackageName());
							etamt = (TextView) activity.findViewById(idSeriesRs);
							if(!(etamt.getText().toString().equals(""))) {
								amt = (Double.parseDouble(etamt.getText().toString()));
								if (amt < regularMinamt)
									break;
							}
						}

						if(amt < regularMinamt){
							dialog = CommonFunctions.showAlertDialog("Minimum lottery amount should be \u20b9 " + amtMin, activity, "Series");
							return;
						}

						// Check for Insufficient balance before submitting purchase
						if(total.intValue() > ((AppSettings.getCreditLimit() - AppSettings.getBalance()))) {
							dialog = CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, "Series");
							return;
						}
						// The server request is built only after all local checks pass; a return
						// of 1 (empty grid) does nothing.
						int status = addPurchaseParams();

						if (status == 2) {
							dialog = showPurchaseConfirmation(
									"Do You Want Tickets of M.R.P. More Than \u20b9 1000.",
									activity);
							return;
						} else if (status == 0) {
							submitPurchase();
						}
					} else {
						CommonFunctions.enableBluetooth(activity);
					}
				}
			}
			else if( primaryCode == 55052 )
			{
				// Reset
				initGrid(activity, false, true);
				// setChecked on the family box fires its change listener, which removes the
				// highlights and re-enables the spinner.
				if(allNumbersCheckBox.isChecked()) {
					allNumbersCheckBox.setChecked(false);
				}
				if(familyPackCheckBox.isChecked()) {
					familyPackCheckBox.setChecked(false);
				}
				MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
			}
			else
			{
				// Any other code is inserted at the cursor as the character it encodes.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
			return;
		}

		@Override
		public void onRelease(int primaryCode) {
			return;
		}

		@Override
		public void onText(CharSequence text) {
			return;
		}

		@Override
		public void swipeDown() {
			return;
		}

		@Override
		public void swipeLeft() {
			return;
		}

		@Override
		public void swipeRight() {
			return;
		}

		@Override
		public void swipeUp() {
		}

		};
	//Method Ends:  Keyboard

		private class TicketSaleTask extends AsyncTask {
			/**
			 * This field hides the fragment's dialog field inside the task; the print key is held
			 * back by requestInProgress, not by this progress dialog.
			 */
			private ProgressDialog dialog;

			protected String sendTicketRequest() {
				String response = new String();
				try {
				 	// An exception during the post leaves response empty, and showErrorDialog then
				 	// shows its fixed message.
				 	response = new FormPoster()
						.post("http://"+ AppConfig.serverHost + AppConfig.seriesFolder + "rpos_ticketsale.php",
								postParams);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			protected String requestTicketSale(Void... params) {
				requestInProgress = true;
				return sendTicketRequest();
			}

			protected void handleTicketResponse(String result) {
				try {
					requestInProgress = false;
					if(dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					ServerResponseChecker.errorMessage = "";
					if (!ServerResponseChecker.isValidResponse(result)) {
						showErrorDialog(result, activity);
					} else {
						// "~~" separates the transaction fields (part 0) from the ticket data
						// (part 1), which is printed or shown virtually.
						String[] responseData = result.split("~~");
						saveTransactionResult(responseData[0]);

						/*Reset advance draw and print the ticket when no printer is connected*/
						if(!AppConfig.isPrinterConnected){
							MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
							if(AppConfig.debugMode) {
								CommonFunctions.showVirtualTicket(activity, responseData[1]);
							} else {
								printSetting.printInBackground(activity, responseData[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
				}
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return requestTicketSale((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleTicketResponse((String) result);
			}

			@Override
			protected void onPreExecute() {
				dialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
			}
		}

	@Override
	public void onResume(){
		super.onResume();
		// Runs only while the fragment is the visible page; it recomputes the grand totals, for
		// example after the advance draw choices change the draw multiplier.
		if(getUserVisibleHint()) {
			updateTotals();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public class ResultChartTask extends AsyncTask {
		private ProgressBar progressLayout;

		protected String getResultTodayChart(Void... params) {
			return MainMenuActivity.fetchTodayResultChart(activity);
		}

		protected void handleResultChart(String result) {

			if(progressLayout.isShown()) {
				progressLayout.setVisibility(View.GONE);
			}
			// The chart reply is decrypted with AesCipher before it is checked.
			result = AesCipher.decrypt(result);

			ServerResponseChecker.errorMessage = "";
			if (!ServerResponseChecker.isValidResponse(result)) {
				CommonFunctions.showAlertDialog(((result == null || result
						.trim().equals("")) ? "Invalid Server responce."
						: result), activity, "Error");

			}
			else if(result.contains("<NumRChart>")){

				int startMarker = result.indexOf("<NumRChart>"); // Index of start
				int endMarker = result.indexOf("</NumRChart>", startMarker); // Index of end
				// "<NumRChart>X</NumRChart>" sets selectedDrawName to X; a SerRChart reply instead
				// sets selectedDrawCode and shows that result.
				AppConfig.selectedDrawName = result.substring(startMarker + "<NumRChart>".length(), endMarker);

			}
			else if(result.contains("<SerRChart>")) {

				int startMarker = result.indexOf("<SerRChart>"); // Index of start
				int endMarker = result.indexOf("</SerRChart>", startMarker); // Index of end
				AppConfig.selectedDrawCode = result.substring(startMarker + "<SerRChart>".length(), endMarker);
				MainMenuActivity.showTodayResult(SeriesLuckyPlusFragment.this.activity, SeriesLuckyPlusFragment.this.rootView,
						SeriesLuckyPlusFragment.this.resultButton, AppConfig.selectedDrawCode);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return getResultTodayChart((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResultChart((String) result);
		}

		@Override
		protected void onPreExecute() {
			progressLayout = (ProgressBar) activity.findViewById(
					R.id.newProgressBar);
			// The progress bar is shown before the fetch and hidden in handleResultChart when the
			// result arrives.
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
}
