/*
 * Runs a number-entry sales screen. Each of ten ranges ("layers") has a 10x10 grid of quantity
 * cells, plus row and column inputs that fill many cells at once, all typed through a custom
 * on-screen keyboard. Text watchers on cells, rows and columns recompute the current range's
 * quantity and amount and then the grand total. The print key checks that total against the
 * minimum amount and the available credit, then buildTicketParams fills postParams and
 * TicketSubmitTask posts them. When AppConfig.keepRangeGrids is set, switching ranges stores each
 * grid in the layer arrays, and every filled layer is sent in one purchase. onActivityCreated must
 * run after onCreateView, because it looks up the inflated views and its last step attaches all
 * the cell, row and column listeners.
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
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * Listens for clicks on the range labels, for focus on grid cells, and for number-picker results
 * through onResult and onCancel.
 */
public class RsNumberFragment2 extends android.support.v4.app.Fragment implements OnClickListener,
		OnFocusChangeListener, ActivityResultListener {
	// //////////////////////////////////////////////////////////////////////////
	// - MEMBER VARIABLES
	// //////////////////////////////////////////////////////////////////////////
	private static int currentLayer = 0;
	/**
	 * Text of the chosen amount-spinner entry, such as "22.00". refreshAmounts parses it back as
	 * the per-unit rate.
	 */
	private String selectedAmount;
	/**
	 * Position in AppConfig.numberSeriesValues; buildTicketParams sends that series value as each
	 * "block".
	 */
	private int selectedAmountIndex;
	private Spinner  amountSpinner, evenOddSpinner;
	private ArrayAdapter<String> amountAdapter, evenOddAdapter;
	private TextView selectedRangeView;
	private CheckBox allNumbersCheck, familyPackCheck;
	private Button trDetailButton, moreNumberButton,
			advanceDrawButton, resultButton;
	private LinearLayout resultLayout;
	private String packageName;
	private Activity activity;
	private View rootView;
	private PrintSetting printSetting;
	private KeyboardView keyboardView;
	private KeyboardHelper keyboardHelper;
	/**
	 * Rebuilt from scratch by buildTicketParams on every purchase attempt and read by
	 * TicketSubmitTask on its background thread.
	 */
	private ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(
			2);
	/**
	 * Set right before a programmatic setText on a row or column input, so the next RowWatcher or
	 * ColumnWatcher callback clears it and does nothing. It is one shared flag, so it absorbs
	 * exactly one callback.
	 */
	private boolean ignoreTextChange = false;
	/**
	 * Same one-shot suppression for CellWatcher. It lets bulk row, column and reset writes skip
	 * the per-cell recompute.
	 */
	private boolean ignoreCellChange = false;
	private boolean fromTouch = false;
	/**
	 * Field reused as a loop counter by the print-key check and by the even/odd spinner listener.
	 */
	private int loopIndex;

	/**
	 * focusedCellId is the resource id of the first linked cell, set in onFocusChange. In
	 * family-pack mode CellWatcher only acts on edits to that cell.
	 */
	private int focusedCellId, numberOption = 0;
	private EditText focusedCell;

	// //////////////////////////////////////////////////////////////////////////
	// - UTILITY FUNCTIONS
	// //////////////////////////////////////////////////////////////////////////
	private int buildTicketParams() {
		int status = 1;
		// The draw's MRP string, sent unchanged as "mrpN" for every block.
		String mrp = AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp");
		// amount is the chosen series value parsed as an int and sent as "blockN"; idx, rowIdx and
		// colIdx are reused by all three branches below.
		int idx = 0, rowIdx = 0, colIdx = 0, amount = Integer
				.parseInt(AppConfig.numberSeriesValues[selectedAmountIndex]);
		int fld = 1;
		int amt = 0;
		int resId = 0;
		postParams.clear();

		// Fill in parameters
		postParams.add(new BasicNameValuePair("agentcode", AppSettings
				.getRetailerCode()));
		String adate = AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawdate");
		// The stored draw date is converted to ISO form before it is sent.
		adate = DateTimeHelper.toIsoDate(adate);
		postParams.add(new BasicNameValuePair("drawdate", adate));
		postParams.add(new BasicNameValuePair("drawtime",
				AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawtime")));
		postParams.add(new BasicNameValuePair("opt", "2"));
		// Drops the last character of the selected draw-time list before sending it. An empty
		// selection sends an empty drawtimelist.
		if (!AdvanceDraw.getSelectedDrawTimes().isEmpty()) {
			String adv = AdvanceDraw.getSelectedDrawTimes().substring(0,
					AdvanceDraw.getSelectedDrawTimes().length() - 1);
			postParams.add(new BasicNameValuePair("drawtimelist", adv));
		} else
			postParams.add(new BasicNameValuePair("drawtimelist", ""));
		postParams.add(new BasicNameValuePair("numberoption", String
				.valueOf(numberOption)));
		postParams.add(new BasicNameValuePair("dno", AppConfig.selectedNumberKey));
		// All-numbers mode sends the visible grid once per AppConfig.amountOptions entry, with the
		// block's position as "tdN".
		if (allNumbersCheck.isChecked()) {
			for (idx = 0; idx < AppConfig.amountOptions.length; idx++) {
				postParams.add(new BasicNameValuePair("mrp" + (idx + 1), mrp));
				postParams.add(new BasicNameValuePair("block" + (idx + 1),
						String.valueOf(amount)));
				postParams.add(new BasicNameValuePair("td" + (idx + 1), String
						.valueOf(idx)));
				// The lottery list also loses its last character. With no advance lotteries, only
				// the current draw code is sent.
				if (!AdvanceDraw.getSelectedLotteries().isEmpty()) {
					String txt = AdvanceDraw.getSelectedLotteries().substring(0,
							AdvanceDraw.getSelectedLotteries().length() - 1);
					postParams
							.add(new BasicNameValuePair("lottxt" + (idx + 1),
									txt));
				} else
					postParams
							.add(new BasicNameValuePair("lottxt" + (idx + 1),
									AppConfig.currentDrawCode));
				for (rowIdx = 0; rowIdx < 10; rowIdx++) {
					for (colIdx = 0; colIdx < 10; colIdx++) {
						resId = getResources().getIdentifier(
								"etNlpRow_new" + (rowIdx + 1) + colIdx, "id",
								packageName);
						EditText et = (EditText) activity.findViewById(resId);
						if (!et.getText().toString().trim().equals("")) {
							// Block numbers below 10 are zero-padded in the key. For example,
							// block 1, row 3, column 7 gives "tq0137", and block 10 gives
							// "tq1037".
							if (idx < 9) {
								postParams.add(new BasicNameValuePair("tq0"
										+ (idx + 1) + rowIdx + colIdx, et
										.getText().toString()));
							} else
								postParams.add(new BasicNameValuePair("tq"
										+ (idx + 1) + rowIdx + colIdx, et
										.getText().toString()));
							// Any non-empty cell marks the ticket as having content.
							fld = 0;
						}
					}
				}
			}
		} else {
			// First snapshots the visible grid into the current layer, so unsaved edits are
			// included, and then emits one block per filled layer.
			if (AppConfig.keepRangeGrids) {
				// Cleared first so that a layer the user emptied is no longer sent.
				layerFilled[currentLayer] = false;
				for (rowIdx = 0; rowIdx < 10; rowIdx++) {
					for (colIdx = 0; colIdx < 10; colIdx++) {
						resId = getResources().getIdentifier(
								"etNlpRow_new" + (rowIdx + 1) + colIdx, "id",
								packageName);
						EditText et = (EditText) activity.findViewById(resId);
						layerCells[currentLayer][rowIdx][colIdx] = "";
						if (!et.getText().toString().trim().equals("")) {
							layerCells[currentLayer][rowIdx][colIdx] = et.getText().toString().trim();
							Log.d("current layer", layerCells[currentLayer][rowIdx][colIdx]);
							layerFilled[currentLayer] = true;
						}
					}
				}
				// idx counts only filled layers, so block numbers stay contiguous. If only layers
				// 2 and 5 hold numbers, they go as block1 with td1=2 and block2 with td2=5.
				idx = 0;
				for (int k = 0; k < 10; k++) {
					if (layerFilled[k]) {
						postParams.add(new BasicNameValuePair("mrp"
								+ (idx + 1), mrp));
						postParams.add(new BasicNameValuePair("block"
								+ (idx + 1), String.valueOf(amount)));
						postParams.add(new BasicNameValuePair("td" + (idx + 1),
								String.valueOf(k)));
						if (!AdvanceDraw.getSelectedLotteries().isEmpty()) {
							String txt = AdvanceDraw.getSelectedLotteries().substring(0,
									AdvanceDraw.getSelectedLotteries().length() - 1);
							postParams.add(new BasicNameValuePair("lottxt"
									+ (idx + 1), txt));
						} else
							postParams.add(new BasicNameValuePair("lottxt"
									+ (idx + 1), AppConfig.currentDrawCode));
						for (rowIdx = 0; rowIdx < 10; rowIdx++) {
							for (colIdx = 0; colIdx < 10; colIdx++) {
								if (!layerCells[k][rowIdx][colIdx]
										.trim().equals("")) {
									if (idx < 9) {
										postParams.add(new BasicNameValuePair(
												"tq0" + (idx + 1) + rowIdx
														+ colIdx,
												layerCells[k][rowIdx][colIdx]));
									} else
										postParams.add(new BasicNameValuePair(
												"tq" + (idx + 1) + rowIdx
														+ colIdx,
												layerCells[k][rowIdx][colIdx]));
									fld = 0;
								}
							}
						}
						idx++;
					}
				}
			} else {
				// Without stored grids only the visible range is sent, always as block 1 with cell
				// keys "tq01" + row + column.
				postParams.add(new BasicNameValuePair("mrp1", mrp));
				postParams.add(new BasicNameValuePair("block1", String
						.valueOf(amount)));
				postParams.add(new BasicNameValuePair("td1", String
						.valueOf(currentLayer)));

				if (!AdvanceDraw.getSelectedLotteries().isEmpty()) {
					String txt = AdvanceDraw.getSelectedLotteries().substring(0,
							AdvanceDraw.getSelectedLotteries().length() - 1);
					postParams.add(new BasicNameValuePair("lottxt1", txt));
				} else
					postParams.add(new BasicNameValuePair("lottxt1",
							AppConfig.currentDrawCode));

				for (rowIdx = 0; rowIdx < 10; rowIdx++) {
					for (colIdx = 0; colIdx < 10; colIdx++) {
						resId = getResources().getIdentifier(
								"etNlpRow_new" + (rowIdx + 1) + colIdx, "id",
								packageName);
						EditText et = (EditText) activity.findViewById(resId);
						if (!et.getText().toString().trim().equals("")) {
							postParams.add(new BasicNameValuePair("tq01"
									+ rowIdx + colIdx, et.getText().toString()));
							fld = 0;
						}
					}
				}
			}
		}
		// The grand total is read from tv_numberrs_new211 and truncated. "1000.50" becomes 1000
		// and keeps status 0, while "1001.00" becomes 1001 and gives status 2.
		if (fld != 1) {
			resId = activity.getResources().getIdentifier(
					"tv_numberrs_new211", "id", packageName);
			TextView tv = (TextView) activity.findViewById(resId);
			amt = Double.valueOf(Double.parseDouble(tv.getText().toString()))
					.intValue();
			if (amt > 1000)
				status = 2;
			else
				status = fld;
			// Saved in the game session so saveTicketResult can show and store the amount after
			// the server replies.
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = tv
					.getText().toString();
			postParams.add(new BasicNameValuePair("pport", "1"));
			postParams.add(new BasicNameValuePair("transAmt",
					AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount));
			postParams.add(new BasicNameValuePair("regTransno", "0"));
			// The printer field depends on the configured default printer model string.
			if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")) {
				postParams.add(new BasicNameValuePair("printer", "TM-P20"));
			} else {
				postParams.add(new BasicNameValuePair("printer", "0"));
			}
		}
		return status;
	}

	/**
	 * Handles custom keyboard keys only when the focused view's class is exactly EditText;
	 * subclasses fail the getClass comparison and are ignored.
	 */
	private OnKeyboardActionListener keyActionListener = new OnKeyboardActionListener() {

		public void onKey(int keyCode, int[] keyCodes) {
			View focusedView = activity.getWindow().getCurrentFocus();
			if (focusedView != null && focusedView.getClass() == EditText.class) {
				EditText edittext = (EditText) focusedView;

				Editable editable = edittext.getText();
				int start = edittext.getSelectionStart();

				if (keyCode == Keyboard.KEYCODE_CANCEL) {
					keyboardHelper.hide();
				} else if (keyCode == Keyboard.KEYCODE_DELETE) {
					if (editable != null && start > 0)
						editable.delete(start - 1, start);
				} else if (keyCode == 55002) { // arrow left
					// The row inputs and etNewlpCol1 form the left edge, so left does nothing
					// there. First-column grid cells also stop in family-pack mode.
					switch (edittext.getId()) {
					case R.id.etNewlpCol1:
					case R.id.etNlpLRow_new1:
					case R.id.etNlpLRow_new2:
					case R.id.etNlpLRow_new3:
					case R.id.etNlpLRow_new4:
					case R.id.etNlpLRow_new5:
					case R.id.etNlpLRow_new6:
					case R.id.etNlpLRow_new7:
					case R.id.etNlpLRow_new8:
					case R.id.etNlpLRow_new9:
					case R.id.etNlpLRow_new10:
						return;
					case R.id.etNlpRow_new10:
					case R.id.etNlpRow_new20:
					case R.id.etNlpRow_new30:
					case R.id.etNlpRow_new40:
					case R.id.etNlpRow_new50:
					case R.id.etNlpRow_new60:
					case R.id.etNlpRow_new70:
					case R.id.etNlpRow_new80:
					case R.id.etNlpRow_new90:
					case R.id.etNlpRow_new100:
						if (familyPackCheck.isChecked())
							return;
						break;
					}
					// In Odd mode etNewlpCol2 does not move left. Otherwise focus moves left once,
					// and in Even or Odd mode it moves a second step to skip the disabled
					// neighbour, except when leaving a first-column cell in Even mode.
					if (!(edittext.getId() == R.id.etNewlpCol2 && numberOption == 2)) {
						View nextView = edittext
								.focusSearch(View.FOCUS_LEFT);
						if (nextView != null) {
							nextView.requestFocus();
						}
						if (numberOption == 2
								|| (numberOption == 1
										&& edittext.getId() != R.id.etNlpRow_new10
										&& edittext.getId() != R.id.etNlpRow_new20
										&& edittext.getId() != R.id.etNlpRow_new30
										&& edittext.getId() != R.id.etNlpRow_new40
										&& edittext.getId() != R.id.etNlpRow_new50
										&& edittext.getId() != R.id.etNlpRow_new60
										&& edittext.getId() != R.id.etNlpRow_new70
										&& edittext.getId() != R.id.etNlpRow_new80
										&& edittext.getId() != R.id.etNlpRow_new90 && edittext
										.getId() != R.id.etNlpRow_new100)) {
							// The second search starts from the newly focused view, which is cast
							// to EditText.
							View nextView1 = ((EditText) activity.getWindow()
									.getCurrentFocus())
									.focusSearch(View.FOCUS_LEFT);
							if (nextView1 != null) {
								nextView1.requestFocus();
							}
						}
					}
				} else if (keyCode == 55003) { // arrow right
					View nextView;
					// Column 9 cells and etNewlpCol10 are the right edge.
					switch (edittext.getId()) {
					case R.id.etNewlpCol10:
					case R.id.etNlpRow_new19:
					case R.id.etNlpRow_new29:
					case R.id.etNlpRow_new39:
					case R.id.etNlpRow_new49:
					case R.id.etNlpRow_new59:
					case R.id.etNlpRow_new69:
					case R.id.etNlpRow_new79:
					case R.id.etNlpRow_new89:
					case R.id.etNlpRow_new99:
					case R.id.etNlpRow_new109:
						break;
					default:
						// In Even mode, column 9 cells and etNewlpCol10 are disabled, so column 8
						// cells and etNewlpCol9 have nowhere to go and stay put.
						if (!(numberOption == 1 && (edittext.getId() == R.id.etNlpRow_new18
								|| edittext.getId() == R.id.etNlpRow_new28
								|| edittext.getId() == R.id.etNlpRow_new38
								|| edittext.getId() == R.id.etNlpRow_new48
								|| edittext.getId() == R.id.etNlpRow_new58
								|| edittext.getId() == R.id.etNlpRow_new68
								|| edittext.getId() == R.id.etNlpRow_new78
								|| edittext.getId() == R.id.etNlpRow_new88
								|| edittext.getId() == R.id.etNlpRow_new98
								|| edittext.getId() == R.id.etNlpRow_new108 || edittext
								.getId() == R.id.etNewlpCol9))) {
							nextView = edittext
									.focusSearch(View.FOCUS_RIGHT);
							if (nextView != null) {
								nextView.requestFocus();
							}
							// As with left, a second step skips the disabled neighbour in Even or
							// Odd mode, except when leaving a row input in Even mode.
							if ((numberOption == 1
									&& edittext.getId() != R.id.etNlpLRow_new1
									&& edittext.getId() != R.id.etNlpLRow_new2
									&& edittext.getId() != R.id.etNlpLRow_new3
									&& edittext.getId() != R.id.etNlpLRow_new4
									&& edittext.getId() != R.id.etNlpLRow_new5
									&& edittext.getId() != R.id.etNlpLRow_new6
									&& edittext.getId() != R.id.etNlpLRow_new7
									&& edittext.getId() != R.id.etNlpLRow_new8
									&& edittext.getId() != R.id.etNlpLRow_new9 && edittext
									.getId() != R.id.etNlpLRow_new10)
									|| numberOption == 2) {
								nextView = ((EditText) activity.getWindow()
										.getCurrentFocus())
										.focusSearch(View.FOCUS_RIGHT);
								if (nextView != null) {
									nextView.requestFocus();
								}
							}
						}
						break;
					}
				} else if (keyCode == 55000) { // arrow up
					// The top grid row cannot move up in family-pack mode; etNlpLRow_new1 also
					// stays in Even or Odd mode.
					switch (edittext.getId()) {
					case R.id.etNlpRow_new10:
					case R.id.etNlpRow_new11:
					case R.id.etNlpRow_new12:
					case R.id.etNlpRow_new13:
					case R.id.etNlpRow_new14:
					case R.id.etNlpRow_new15:
					case R.id.etNlpRow_new16:
					case R.id.etNlpRow_new17:
					case R.id.etNlpRow_new18:
					case R.id.etNlpRow_new19:
						if (familyPackCheck.isChecked())
							return;
						break;
					case R.id.etNlpLRow_new1:
						if (numberOption == 1 || numberOption == 2)
							return;
						if (familyPackCheck.isChecked())
							return;
						break;
					}
					View nextView = edittext.focusSearch(View.FOCUS_UP);
					if (nextView != null) {
						nextView.requestFocus();
					}
				} else if (keyCode == 55005) { // arrow down
					// The bottom grid row stays. Elsewhere focus moves down only onto an EditText;
					// otherwise the keyboard is shown again for the current field.
					switch (edittext.getId()) {
					case R.id.etNlpRow_new100:
					case R.id.etNlpRow_new101:
					case R.id.etNlpRow_new102:
					case R.id.etNlpRow_new103:
					case R.id.etNlpRow_new104:
					case R.id.etNlpRow_new105:
					case R.id.etNlpRow_new106:
					case R.id.etNlpRow_new107:
					case R.id.etNlpRow_new108:
					case R.id.etNlpRow_new109:
						break;
					default:
						View nextView = edittext.focusSearch(View.FOCUS_DOWN);
						if (nextView != null
								&& nextView.getClass() == EditText.class) {
							if (nextView != null) {
								nextView.requestFocus();
							}
							break;
						}
						keyboardHelper.show(edittext);
						break;
					}
				} else if (keyCode == 55052) { // reset
					// Clears every input and total, unchecks both boxes and resets the
					// advance-draw button.
					resetFields(activity, false, true);
					if (allNumbersCheck.isChecked())
						allNumbersCheck.setChecked(false);
					if (familyPackCheck.isChecked())
						familyPackCheck.setChecked(false);
					MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
				} else if (keyCode == 55051) { // print
					// Purchase needs a connected printer or an enabled Bluetooth adapter;
					// otherwise the user is asked to enable Bluetooth.
					if (AppConfig.isPrinterConnected
							|| BluetoothAdapter.getDefaultAdapter()
									.isEnabled()) {
						int resId = activity.getResources().getIdentifier(
								"tv_numberrs_new211", "id",
								activity.getPackageName());

						TextView tvTotalRs = (TextView) activity
								.findViewById(resId);
						// The minimum amount comes from settings and is formatted to two decimals
						// for the alert text.
						Double minAmt = Double.parseDouble(AppSettings
								.getMinLuckyPlusAmount());
						String minAmount = String.format(Locale.US, "%.2f",
								minAmt);
						// An empty or "0.00" grand total means nothing has been entered.
						if (tvTotalRs.getText().toString().equals("0.00")
								|| tvTotalRs.getText().toString().equals("")) {
							CommonFunctions.showAlertDialog(
									"Please purchase at least one lottery",
									RsNumberFragment2.this.activity,
									AppConfig.ticketType);
						} else {
							Double resAmt = Double.parseDouble(tvTotalRs
									.getText().toString());
							// Scans the ten per-range amounts and stops at the first non-empty one
							// below the minimum. resAmt keeps the last value parsed. With a
							// minimum of 10 and ranges "", "20.00", "5.00", it stops at 5.00 and
							// the alert below fires. If every range is empty, resAmt stays at the
							// grand total.
							loopIndex = 1;
							while (loopIndex <= 10) {
								resId = activity.getResources().getIdentifier(
										"tv_numberrs_new2" + loopIndex, "id",
										activity.getPackageName());
								TextView tvRs = (TextView) activity
										.findViewById(resId);
								if (!(tvRs.getText().toString().equals(""))
										|| !tvRs.getText().toString().isEmpty()) {
									resAmt = Double.parseDouble(tvRs.getText()
											.toString());
									if (resAmt < minAmt) {
										break;
									}
								}
								loopIndex++;
							}
							if (resAmt < minAmt) {
								CommonFunctions.showAlertDialog(
										"Minimum lottery amount should be ₹ "
												+ minAmount,
										RsNumberFragment2.this.activity,
										AppConfig.ticketType);
								return;
							}
							// The integer part of the total must not exceed creditLimit minus
							// balance.
							if (Double.valueOf(tvTotalRs.getText().toString()).intValue() > (AppSettings.getCreditLimit() - AppSettings
									.getBalance())) {
								CommonFunctions.showAlertDialog(
										"Sorry! Insufficient balance to make this transaction",
										RsNumberFragment2.this.activity,
										AppConfig.ticketType);
							} else {
								// Status 1, meaning no filled cells, does nothing here.
								int status = buildTicketParams();
								if (status == 2) {
									showConfirmDialog(
											"Do You Want Tickets of M.R.P. More Than ₹ 1000.",
											RsNumberFragment2.this.activity);
								} else if (status == 0)
									submitPurchase();
							}
						}
					} else {
						CommonFunctions.enableBluetooth(RsNumberFragment2.this.activity);
					}
				} else {
					// Any other key code is inserted at the cursor as a character.
					editable.insert(start, Character.toString((char) keyCode));
				}
			}
		}

		public void onText(CharSequence arg0) {
		}

		public void swipeDown() {
		}

		public void swipeLeft() {
		}

		public void swipeRight() {
		}

		public void swipeUp() {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}
	};

	/**
	 * Shows a progress dialog, posts postParams off the UI thread, then handles the reply on the
	 * UI thread.
	 */
	private class TicketSubmitTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... params) {
			return postTicket();
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions
					.showProgressDialog(activity, R.layout.custom_dialog);
		}

		/**
		 * The URL joins the server host, the session folder and the sale script name. On any
		 * exception it returns an empty string, which handleResponse passes to the checker.
		 */
		protected String postTicket() {
			FormPoster poster;
			String url = "";
			try {
				poster = new FormPoster();
				url = "http://"
						+ AppConfig.serverHost
						+ AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder
						+ "rpos_ticketsale_new.php";
				return poster.post(url, postParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new String();
		}

		/**
		 * A reply is split on "~~". Part 0 carries balance and transaction data and part 1 the
		 * ticket payload. Any exception, for example too few parts, ends in the invalid-response
		 * alert.
		 */
		protected void handleResponse(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				String[] parts;
				// The checker's shared error message is cleared before each check.
				ServerResponseChecker.errorMessage = "";
				if (ServerResponseChecker.handleResponse(result, activity)) {
					parts = result.split("~~");
					saveTicketResult(parts[0]);
					// The advance-draw reset and the ticket output run only when
					// AppConfig.isPrinterConnected is false. Debug mode shows a virtual ticket
					// instead of printing.
					if (!AppConfig.isPrinterConnected) {
						MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
						if (AppConfig.debugMode)
							CommonFunctions.showVirtualTicket(activity, parts[1]);
						else
							printSetting.printInBackground(activity, parts[1]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonFunctions.showAlertDialog("Invalid Server responce.", activity, AppConfig.ticketType);
			}
		}

		/**
		 * Splits on "#". Index 1 is the balance, 2 the credit limit, 3 the server time and 4 the
		 * transaction number; index 0 is not read. Fewer than five fields throws, which reaches
		 * the catch in handleResponse.
		 */
		private void saveTicketResult(String response) {
			String[] parts = response.split("#");
			AppSettings.setBalance(parts[1]);
			AppSettings.setCreditLimit(parts[2]);
			AppConfig.serverTime = parts[3];
			String trno = parts[4];
			MainMenuActivity.toggleBalanceVisibility(
					(TextView) activity
							.findViewById(R.id.tv_rsf1_detailcrdlimit2), false);
			((TextView) activity.findViewById(R.id.tv_lastTransNumber))
					.setText(trno);
			((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt))
					.setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
			// The last transaction number and amount are stored under the preference name "T3" +
			// ticketType + "_PREF".
			String prefName = "T3" + AppConfig.ticketType + "_PREF";
			CommonFunctions.savePreference(activity, prefName, "user_trno",
					trno);
			CommonFunctions.savePreference(activity, prefName, "user_tramt",
					AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
			CommonFunctions.saveTransaction(getActivity(), trno, String
					.valueOf(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount),
					"T3" + AppConfig.ticketType + "_PREF");
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// - VIEW UTILITY FUNCTIONS
	// //////////////////////////////////////////////////////////////////////////
	private void updateTotals() {
		int totQty = 0, idx = 0;
		int resId;
		TextView tv;
		Double totAmt = 0.0;

		for (idx = 1; idx < 11; idx++) {
			resId = getResources().getIdentifier("tv_numberqty_new2" + idx, "id",
					activity.getPackageName());
			tv = (TextView) activity.findViewById(resId);
			if (!tv.getText().toString().equalsIgnoreCase(""))
				totQty = Integer.parseInt(tv.getText().toString()) + totQty;
			resId = getResources().getIdentifier("tv_numberrs_new2" + idx, "id",
					activity.getPackageName());
			tv = (TextView) activity.findViewById(resId);
			totAmt = tv.getText().toString().equalsIgnoreCase("") ? totAmt
					: totAmt + Double.parseDouble(tv.getText().toString());
		}

		if (!AdvanceDraw.getSelectedLotteries().isEmpty()) {
			int advLen = AdvanceDraw.getSelectedLotteries().split(",").length;
			totAmt = totAmt * advLen;
			totQty *= advLen;
		}
		((TextView) activity.findViewById(R.id.tv_numberqty_new211))
				.setText(String.valueOf(totQty));
		((TextView) activity.findViewById(R.id.tv_numberrs_new211))
				.setText(String.format(Locale.US, "%.2f", totAmt));
	}

	/**
	 * Quantity is the sum of all 100 visible cells, and amount is that sum times the selected
	 * rate. Cells 3 and 2 at rate 11.00 give "5" and "55.00". All-numbers mode writes the same
	 * pair into all ten ranges, and a zero result leaves the views blank.
	 */
	private void refreshAmounts(int qtyResId, int amtResId, int layerNumber) {
		int idx = 0, totQty = 0;
		int row = 0, cols = 0;
		int resId;
		TextView tv;

		for (row = 1; row < 11; row++) {
			for (cols = 0; cols < 10; cols++) {
				resId = getResources().getIdentifier("etNlpRow_new" + row + cols, "id",
						packageName);
				EditText et = (EditText) activity.findViewById(resId);
				// A missing or empty cell counts as zero.
				totQty = et == null
						|| et.getText().toString().equalsIgnoreCase("") ? totQty
						: totQty
								+ Integer.parseInt(et.getText().toString());
			}
		}
		Double rate = Double.parseDouble(selectedAmount);
		if (allNumbersCheck.isChecked()) {
			for (idx = 1; idx < 11; idx++) {
				resId = getResources().getIdentifier("tv_numberqty_new2" + idx, "id",
						packageName);
				TextView qtyTv = (TextView) activity.findViewById(resId);
				if (totQty > 0)
					qtyTv.setText(String.valueOf(totQty));
				else
					qtyTv.setText("");
				resId = getResources().getIdentifier("tv_numberrs_new2" + idx, "id",
						packageName);
				tv = (TextView) activity.findViewById(resId);
				tv.setText(String.format(Locale.US, "%.2f", rate * totQty));
				if (tv.getText().toString().equalsIgnoreCase("0.00"))
					tv.setText("");
			}
		} else {
			TextView qtyTv = (TextView) activity.findViewById(qtyResId);
			if (totQty > 0)
				qtyTv.setText(String.valueOf(totQty));
			else
				qtyTv.setText("");
			tv = (TextView) activity.findViewById(amtResId);
			Double amount = rate * totQty;
			tv.setText(String.format(Locale.US, "%.2f", amount));
			if (tv.getText().toString().equalsIgnoreCase("0.00"))
				tv.setText("");
		}
	}

	/**
	 * A grid cell's tag is its row, 1 to 10. The focused cell's number is read from its
	 * tv_smallest label and cut to two digits. Eight linked values are then built with digitMap,
	 * which shifts a digit by five modulo ten, and by swapping digits.
	 */
	private void highlightLinkedCells(EditText edittext, boolean hasFocus) {
		int idx = 1, start_idx = 0;
		int row, col, i;
		int resId;
		for (idx = 1; idx < 11; idx++) {
			if (hasFocus && Integer.parseInt(edittext.getTag().toString()) == idx) {
				// find the number shown for the focused cell
				for (int n = 0; n < 10; n++) {
					resId = getResources().getIdentifier("etNlpRow_new" + (idx) + n, "id",
							packageName);
					EditText tmp = (EditText) activity.findViewById(resId);
					int valStart_idx = 0;
					if (tmp.isFocused()) {
						resId = getResources().getIdentifier("tv_smallest" + (idx) + n,
								"id", packageName);
						TextView tv = (TextView) activity.findViewById(resId);
						valStart_idx = Integer.parseInt(tv.getText().toString());
						start_idx = valStart_idx;
						break;
					}
				}

				// Only the last two digits matter; they give the grid row (tens) and column
				// (units).
				start_idx %= 100;

				// build the eight linked numbers of the focused cell
				row = start_idx / 10;
				col = start_idx % 10;
				// Worked example for 23: 23, then 28 (column shifted), then 78 and 73 (both digits
				// shifted), then 32 and 82 (swapped), then 87 and 37 (swapped values shifted).
				linkedCount = 0;
				linkedIndices[linkedCount++] = start_idx;
				linkedIndices[linkedCount++] = Integer.parseInt(digitMap
						.get(String.valueOf(col))) + row * 10;
				for (i = 0; i < 2; i++) {
					row = linkedIndices[i] / 10;
					col = linkedIndices[i] % 10;
					linkedIndices[linkedCount++] = Integer.parseInt(digitMap
							.get(String.valueOf(row)))
							* 10
							+ Integer.parseInt(digitMap.get(String
									.valueOf(col)));
				}

				// reversed digits of the first two numbers
				for (i = 0; i < 2; i++) {
					row = linkedIndices[i] / 10;
					col = linkedIndices[i] % 10;
					linkedIndices[linkedCount++] = row + col * 10;
				}

				for (i = 4; i < 6; i++) {
					row = linkedIndices[i] / 10;
					col = linkedIndices[i] % 10;
					linkedIndices[linkedCount++] = Integer.parseInt(digitMap
							.get(String.valueOf(row)))
							* 10
							+ Integer.parseInt(digitMap.get(String
									.valueOf(col)));
				}

				if (familyPackCheck.isChecked()) {
					// A value v maps to cell "etNlpRow_new" + (v + 10), which is row v/10 + 1 and
					// column v%10. For example, 23 maps to etNlpRow_new33 and 95 to
					// etNlpRow_new105.
					for (i = 0; i < linkedCount; i++) {
						resId = getResources().getIdentifier(
								"etNlpRow_new" + (linkedIndices[i] + 10),
								"id", packageName);
						focusedCell = (EditText) activity
								.findViewById(resId);
						focusedCell.setBackgroundResource(R.drawable.edittext_focus);					
					}
				}
				return;
			}
		}

	}

	/**
	 * With isCreate set it attaches listeners to the 100 cells, 10 row inputs and 10 column
	 * inputs. Otherwise it clears non-empty ones. The per-range and total views, and the stored
	 * layers, are cleared only when resetInputs is set or stored grids are off.
	 */
	private void resetFields(Activity activity, boolean isCreate,
			boolean resetInputs) {
		int resId, idx = 0;

		int row = 0, columns = 0;
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(activity);
			pd.setMessage("Data Reseting");
			for (row = 1; row < 11; row++) {
				for (columns = 0; columns < 10; columns++) {
					resId = getResources().getIdentifier(
							"etNlpRow_new" + row + columns, "id", packageName);
					EditText et = (EditText) activity.findViewById(resId);
					if (et != null) {
						if (isCreate) {
							bindCellListeners(et.getId());
							et.addTextChangedListener(new CellWatcher(resId));
							// This replaces the focus listener that bindCellListeners just set, so
							// grid cells use this fragment's onFocusChange.
							et.setOnFocusChangeListener(this);
						} else {
							if (!et.getText().toString().isEmpty()) {
								// The flag is set only when a setText follows, so a callback
								// consumes it instead of it lingering.
								ignoreCellChange = true;
								et.setText("");
							}
						}
					}
				}
			}
			for (idx = 1; idx < 11; idx++) {
				resId = getResources().getIdentifier("etNlpLRow_new" + idx, "id",
						packageName);
				EditText et = (EditText) activity.findViewById(resId);
				if (et != null) {
					if (isCreate) {
						bindCellListeners(et.getId());
						et
								.addTextChangedListener(new RowWatcher(
										resId));
					} else {
						if (!et.getText().toString().isEmpty()) {
							ignoreTextChange = true;
							et.setText("");
						}
					}
				}
			}

			for (idx = 1; idx < 11; idx++) {
				resId = getResources().getIdentifier("etNewlpCol" + idx, "id", packageName);
				EditText et = (EditText) activity.findViewById(resId);
				if (et != null) {
					if (isCreate) {
						bindCellListeners(et.getId());
						et.addTextChangedListener(new ColumnWatcher(
								resId));
					} else {
						if (!et.getText().toString().isEmpty()) {
							ignoreTextChange = true;
							et.setText("");
						}
					}
				}
			}

			if (resetInputs || !AppConfig.keepRangeGrids) {
				// The upper bound of 12 also covers index 11, the grand-total quantity and amount
				// views.
				for (idx = 1; idx < 12; idx++) {
					resId = getResources().getIdentifier(
							"tv_numberqty_new2" + idx, "id", packageName);
					TextView tv = (TextView) activity.findViewById(resId);
					if (!tv.getText().toString().isEmpty())
						tv.setText("");
					resId = getResources().getIdentifier("tv_numberrs_new2" + idx, "id",
							packageName);
					tv = (TextView) activity.findViewById(resId);
					if (!tv.getText().toString().isEmpty())
						tv.setText("");
				}

				// Clears every saved layer and its flags, plus the saved row and column inputs.
				if (AppConfig.keepRangeGrids) {
					for (int k = 0; k < 10; k++) {
						for (int m = 0; m < 10; m++) {
							for (int n = 0; n < 10; n++) {
								layerCells[k][m][n] = "";
							}
						}
						layerFilled[k] = false;
					}
					for (int k = 0; k < 10; k++) {
						for (int m = 0; m < 10; m++) {
							layerLeft[k][m] = "";
							layerRight[k][m] = "";
						}
					}
				}
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	/**
	 * "Yes" submits the purchase; "No" just closes the dialog.
	 */
	public void showConfirmDialog(String message, final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Purchase Confirmation");
		dialog.setMessage(message);
		dialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						submitPurchase();
					}
				});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Requires a network. The task starts only in debug mode, with a printer connected, or when
	 * sendPrintData succeeds. The inputs are cleared right after starting it because the task
	 * reads only postParams, which was built before this call.
	 */
	public void submitPurchase() {
		if (!new NetworkUtil(activity).isNetworkConnected()) {
			CommonFunctions.showAlertDialog("Please check internet connectivity", activity,
					AppConfig.ticketType);
		} else {
			printSetting = new PrintSetting();
			if (AppConfig.debugMode || AppConfig.isPrinterConnected
					|| printSetting.sendPrintData(activity, AppConfig.ticketType)) {
				new TicketSubmitTask().execute();
				resetFields(activity, false, true);
				if (allNumbersCheck.isChecked())
					allNumbersCheck.setChecked(false);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// - FRAGMENT OVERRIDDEN FUNCTIONS
	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is chosen by the printer model string. Setup errors are only logged, and the
		// result button is wired outside this try.
		try {
			if(AppConfig.printerModel.equalsIgnoreCase("DELL"))
				rootView = inflater.inflate(R.layout.dell_rs_number_newluckyplus, container,
					false);
			else
				if(AppConfig.printerModel.equalsIgnoreCase("IBALL"))
					rootView = inflater.inflate(R.layout.iball_rs_number_newluckyplus, container,
							false);
				else
					rootView = inflater.inflate(R.layout.rs_number_newluckyplus, container,
						false);

			trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
			trDetailButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(activity,
							ActivityTrDetail.class);
					startActivity(intent);
					// Effect in opening ActivityTrDetail

					activity.overridePendingTransition(
							R.anim.slide_in_up,
							R.anim.slide_out_up);
				}
			});

			moreNumberButton = (Button) rootView
					.findViewById(R.id.btn_moreNumber);
			moreNumberButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Opens the number picker with this fragment as its listener; the choice comes
					// back through onResult or onCancel.
					CommonFunctions.showNumberPicker(activity, 2, RsNumberFragment2.this);

				}
			});

			advanceDrawButton = (Button) rootView
					.findViewById(R.id.btn_advancdraw);
			advanceDrawButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);
					// All-numbers mode is turned off before advance draws are chosen; the screen
					// is opened with request code 111.
					if (allNumbersCheck.isChecked())
						allNumbersCheck.setChecked(false);
					Intent intent = new Intent(activity, AdvanceDraw.class);
					startActivityForResult(intent, 111);
				}
			});

			// Setup range buttons
			setupRangeButtons(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Show result button
		resultButton = (Button) rootView.findViewById(R.id.btnRsultChart);
		resultLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_result1);
		resultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				resultButton.setText("Result");
				String packageName = activity.getPackageName();
				// The result button toggles. When the panel is visible it is closed; otherwise the
				// chart is fetched, the panel is shown and the per-range views are hidden so the
				// panel is not covered.
				if (resultLayout.getVisibility() == View.VISIBLE) {
					// Make numbers visible and hide result panel
					resetResultView();
				} else {
					// Get result from server and show views
					new ResultChartTask().execute();
					MainMenuActivity.showTodayResult(activity, rootView,
							resultButton, AppConfig.selectedDrawName);
					resultLayout.setVisibility(View.VISIBLE);
					// Hide number views
					for (int idx = 1; idx < 11; idx++) {
						int resId = getResources().getIdentifier(
								"tv_numberqty_new2" + idx, "id", packageName);
						TextView tv = (TextView) activity
								.findViewById(resId);
						tv.setVisibility(View.INVISIBLE);
						resId = getResources().getIdentifier(
								"tv_numberrs_new2" + idx, "id", packageName);
						tv = (TextView) activity.findViewById(resId);
						tv.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Hides the result panel and shows the ten per-range quantity and amount views again.
	 */
	protected void resetResultView() {
		resultButton.setText("Result");
		resultLayout.setVisibility(View.GONE);
		String packageName = activity.getPackageName();
		for (int idx = 1; idx < 11; idx++) {
			// Make result panel invisible and show numbers
			int resId = getResources().getIdentifier("tv_numberqty_new2" + idx,
					"id", packageName);
			((TextView) activity.findViewById(resId))
					.setVisibility(View.VISIBLE);
			resId = getResources().getIdentifier("tv_numberrs_new2" + idx, "id",
					packageName);
			((TextView) activity.findViewById(resId))
					.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Focus or click opens the custom keyboard. The touch handler forwards the event with input
	 * type TYPE_NULL, so the cursor moves without the system soft keyboard, then restores the type
	 * and consumes the event.
	 */
	public void bindCellListeners(int resourceId) {
		EditText target = (EditText) activity
				.findViewById(resourceId);

		target.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View editView, boolean selected) {
				// Show keyboard if an edit text control is clicked
				if (selected && !keyboardHelper.isShowing()) {
					keyboardHelper.show(editView);
				}
			}
		});

		target.setOnClickListener(new OnClickListener() {
			public void onClick(View editView) {
				// Show keyboard if an edit text control is clicked
				if (!keyboardHelper.isShowing()) {
					keyboardHelper.show(editView);
					fromTouch = false;
				}
			}
		});

		target.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType();
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);
				v.performClick();
				fromTouch = true;
				return true;
			}
		});
		EditText barcode = (EditText) activity
				.findViewById(R.id.etv_numBarcode);
		// The field is also bound to uppercase input together with the barcode field, and text
		// suggestions are turned off.
		CommonFunctions.bindUppercaseInput(target, barcode);
		target.setInputType(target.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	@Override
	public void onResult(Activity activity, String result) {
		// Only "RESET" clears inputs; any result rebuilds the range labels and resets the advance
		// draw.
		if (result.equalsIgnoreCase("RESET"))
			resetFields(this.activity, false, true);

		setupRangeButtons(false);		
		MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
		// Focus goes to the first editable field: the top-left grid cell in family-pack mode,
		// since the row inputs are disabled there, otherwise the first row input.
		int currentFocusResourceId = familyPackCheck.isChecked() ? getResources()
				.getIdentifier("etNlpRow_new10", "id", packageName) : getResources()
				.getIdentifier("etNlpLRow_new1", "id", packageName);
		EditText editText = (EditText) this.activity
				.findViewById(currentFocusResourceId);
		editText.requestFocus();
		// The keyboard is shown and then hidden straight away, while focus stays on the chosen
		// field.
		keyboardHelper.show(editText);
		keyboardHelper.hide();
		resetResultView();		
		evenOddSpinner.setSelection(0);
	}

	@Override
	public void onCancel(Activity activity) {
		// Reattaches the key handler to the keyboard view when the picker is dismissed.
		keyboardView.setOnKeyboardActionListener(keyActionListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached here because most lookups in this class build resource ids from packageName
		// before any view exists.
		activity = getActivity();
		packageName = activity.getPackageName();
	}

	/**
	 * Up to eight linked grid values (0 to 99) for the focused cell; linkedCount says how many are
	 * valid. Both are rebuilt by highlightLinkedCells.
	 */
	private int[] linkedIndices;
	private int linkedCount;
	/**
	 * Maps each digit string to the digit five steps on, wrapping at ten, so "3" maps to "8" and
	 * "7" to "2".
	 */
	private HashMap<String, String> digitMap = new HashMap<String, String>();
	/**
	 * layerCells[layer][row][col] holds cell text per range; layerLeft and layerRight hold the row
	 * and column inputs; layerFilled marks layers holding any number.
	 */
	private String[][][] layerCells;
	private String[][] layerLeft;
	private String[][] layerRight;
	private Boolean[] layerFilled;

	public RsNumberFragment2() {
		currentLayer = 0;
		linkedIndices = new int[] { 0, 5, 50, 55, 0, 50, 5, 55 };
		linkedCount = 0;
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

		// The layer arrays exist only if keepRangeGrids is true when the fragment is built. Every
		// keepRangeGrids path indexes them, so the flag must not change to true afterwards.
		if (AppConfig.keepRangeGrids) {
			layerCells = new String[10][10][10];
			layerLeft = new String[10][10];
			layerRight = new String[10][10];
			layerFilled = new Boolean[10];
			for (int k = 0; k < 10; k++)
				layerFilled[k] = false;
		}
	}

	/**
	 * Range labels read key + (n-1) + "00-" + key + (n-1) + "99 (Rs. " + mrp + ")". With key "5",
	 * n 3 and mrp "10" this gives "5200-5299 (Rs. 10)". The first label becomes the selected one.
	 */
	public void setupRangeButtons(Boolean resetInputs) {
		int resId;
		if (resetInputs)
			resetFields(activity, false, true);
		String amp = "99 (Rs. "
				+ AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp");
		// Configure range buttons and their labels
		for (int btnIdx = 1; btnIdx < 11; btnIdx++) {
			resId = getResources().getIdentifier("tvNlpRange" + btnIdx, "id",
					activity.getPackageName());
			TextView tv = (TextView) rootView.findViewById(resId);
			tv.setText(AppConfig.selectedNumberKey + (btnIdx - 1) + "00-" + AppConfig.selectedNumberKey
					+ (btnIdx - 1) + amp + ")");
			if (btnIdx == 1)
				selectedRangeView = tv;
			tv.setBackgroundResource(R.color.sale_screen_yellow);
			tv.setOnClickListener(this);
		}
		// The 100 cell labels are reset to range 0. With key "5", index 7 gives "5007" and index
		// 42 gives "5042".
		for (int btnIdx = 0; btnIdx < 100; btnIdx++) {
			resId = getResources().getIdentifier("tv_smallest" + (btnIdx + 10), "id",
					activity.getPackageName());
			TextView tv = (TextView) rootView.findViewById(resId);
			if (btnIdx < 10) {
				tv.setText(AppConfig.selectedNumberKey + "00" + btnIdx);
			} else {
				tv.setText(AppConfig.selectedNumberKey + "0" + btnIdx);
			}
		}
	}

	/**
	 * selectedRange is the label tag, 1 to 10. With key "5" and range "4", index 7 gives "5307"
	 * and index 42 gives "5342".
	 */
	private void updateRangeLabels(String selectedRange) {
		int resId;
		String firstStr = AppConfig.selectedNumberKey + (Integer.parseInt(selectedRange) - 1) + "0";
		String secondStr = AppConfig.selectedNumberKey + (Integer.parseInt(selectedRange) - 1);
		for (int btnIdx = 0; btnIdx < 100; btnIdx++) {
			resId = getResources().getIdentifier("tv_smallest" + (btnIdx + 10), "id",
					activity.getPackageName());
			TextView tv = (TextView) rootView.findViewById(resId);

			if (btnIdx < 10) {
				tv.setText(firstStr + btnIdx);
			} else
				tv.setText(secondStr + btnIdx);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The custom keyboard is created before any listener that shows it.
		keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview,
				R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();
		keyboardView.requestFitSystemWindows();

		evenOddAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		evenOddAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		evenOddAdapter.add("All");
		evenOddAdapter.add("Even");
		evenOddAdapter.add("Odd");
		evenOddSpinner = (Spinner) activity.findViewById(R.id.spinner_Nlpevenodd);
		evenOddSpinner.setAdapter(evenOddAdapter);
		evenOddSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						int resId;
						try {
							// An item was selected
							numberOption = parent.getSelectedItemPosition();
							resetFields(activity, false, true);
							MainMenuActivity
									.resetAdvanceDraw(advanceDrawButton);
							if (numberOption == 0) {
								loopIndex = 1;
								while (loopIndex < 11) {
									// Here "row" is the grid column digit. All mode enables every
									// cell and, unless family pack is on, every column input.
									for (int row = 0; row < 10; row++) {
										resId = getResources().getIdentifier(
												"etNlpRow_new" + loopIndex
														+ row, "id",
												packageName);
										EditText et = (EditText) activity
												.findViewById(resId);
										et.setEnabled(true);
									}
									if (!familyPackCheck.isChecked()) {
										resId = getResources().getIdentifier(
												"etNewlpCol" + loopIndex,
												"id", packageName);
										EditText et = (EditText) activity
												.findViewById(resId);
										et.setEnabled(true);
									}
									loopIndex++;
								}
							} else if (numberOption == 1) { // Even
								loopIndex = 1;
								while (loopIndex < 11) {
									// Cells with an even last digit
									for (int row = 0; row < 10; row++) {
										resId = getResources().getIdentifier(
												"etNlpRow_new" + loopIndex
														+ row, "id",
												packageName);
										EditText et = (EditText) activity
												.findViewById(resId);
										// Even keeps grid columns 0, 2 through 8 enabled.
										// etNewlpColN feeds grid column N-1, so only odd N stays
										// enabled.
										if (row % 2 == 0) {
											et.setEnabled(true);
										} else {
											et.setEnabled(false);
										}
									}
									resId = getResources().getIdentifier(
											"etNewlpCol" + loopIndex, "id",
											packageName);
									EditText et = (EditText) activity
											.findViewById(resId);
									if (loopIndex % 2 == 0) {
										et.setEnabled(false);
									} else {
										et.setEnabled(true);
									}
									loopIndex++;
								}
								// Request to first cell
								resId = getResources().getIdentifier("etNlpRow_new10",
										"id", packageName);
								((EditText) activity.findViewById(resId))
										.requestFocus();
							} else if (numberOption == 2) { // Odd
								loopIndex = 1;
								while (loopIndex < 11) {
									// Cells with an odd last digit
									for (int row = 0; row < 10; row++) {
										resId = getResources().getIdentifier(
												"etNlpRow_new" + loopIndex
														+ row, "id",
												packageName);
										EditText et = (EditText) activity
												.findViewById(resId);
										// Odd is the mirror: odd columns and even-numbered column
										// inputs stay enabled, and focus starts in column 1.
										if (row % 2 == 0) {
											et.setEnabled(false);
										} else {
											et.setEnabled(true);
										}
									}
									resId = getResources().getIdentifier(
											"etNewlpCol" + loopIndex, "id",
											packageName);
									EditText et = (EditText) activity
											.findViewById(resId);
									if (loopIndex % 2 == 0) {
										et.setEnabled(true);
									} else {
										et.setEnabled(false);
									}
									loopIndex++;
								}
								// Request to second cell
								resId = getResources().getIdentifier("etNlpRow_new11",
										"id", packageName);
								((EditText) activity.findViewById(resId))
										.requestFocus();
							}
						} catch (Exception e) {
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing.
					}
				});

		allNumbersCheck = (CheckBox) activity
				.findViewById(R.id.chk_numnewAll);
		allNumbersCheck.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Toggling all-numbers clears the grid so no amount is counted twice.
				resetFields(activity, false, true);
			}

		});
		amountAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		amountAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// Each choice is series value times MRP. A series value "2" with MRP "11" shows "22.00",
		// and that text later serves as the rate.
		Double rate = Double.parseDouble(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp"));
		for (int idx = 0; idx < AppConfig.numberSeriesValues.length; idx++) {
			amountAdapter.add(String.format(Locale.US, "%.2f",
					Double.parseDouble(AppConfig.numberSeriesValues[idx]) * rate));
		}
		amountSpinner = (Spinner) activity.findViewById(R.id.spinner_numlpls);
		amountSpinner.setAdapter(amountAdapter);

		amountSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						int resId;
						// An item was selected
						selectedAmount = parent.getSelectedItem().toString();
						selectedAmountIndex = parent.getSelectedItemPosition();
						resId = getResources().getIdentifier(
								"tv_numberqty_new2" + (currentLayer + 1), "id",
								activity.getPackageName());
						int qtyResId = resId;
						resId = getResources().getIdentifier(
								"tv_numberrs_new2" + (currentLayer + 1), "id",
								activity.getPackageName());
						int amtResId = resId;
						refreshAmounts(qtyResId, amtResId, currentLayer);
						updateTotals();
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing.
					}
				});

		familyPackCheck = (CheckBox) activity
		.findViewById(R.id.chbox_Nlpfamilypack);
// Checking disables every row and column input, clears inputs, forces All and locks the spinner,
// then focuses the top-left cell and highlights its linked group. Unchecking re-enables them and
// restores the borders of the last highlighted group.
familyPackCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

public void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked) {
	int resId;

	for (int rows = 1; rows < 11; rows++) {
		resId = getResources()
				.getIdentifier("etNlpLRow_new" + rows,
						"id", packageName);
		EditText et = (EditText) activity
				.findViewById(resId);
		if (isChecked)
			et.setEnabled(false);
		else
			et.setEnabled(true);
		resId = getResources().getIdentifier(
				"etNewlpCol" + rows, "id", packageName);
		et = (EditText) activity.findViewById(resId);
		if (isChecked)
			et.setEnabled(false);
		else
			et.setEnabled(true);
	}

	if (!isChecked) {
		evenOddSpinner.setEnabled(true);

		for (int idx = 0; idx < linkedCount; idx++) {
			resId = getResources()
					.getIdentifier(
							"etNlpRow_new"
									+ (linkedIndices[idx] + 10),
							"id", packageName);
			focusedCell = (EditText) activity
					.findViewById(resId);
			focusedCell
					.setBackgroundResource(R.drawable.rounded_corner_border);
		}
	}

	if (isChecked) {
		resetFields(activity, false, true);
		evenOddSpinner.setSelection(0);
		evenOddSpinner.setEnabled(false);
		resId = getResources().getIdentifier("etNlpRow_new10",
				"id", packageName);
		focusedCell = (EditText) activity
				.findViewById(resId);
		focusedCell.requestFocus();
		highlightLinkedCells(focusedCell,
				focusedCell.isFocused());
	}
}
});
		// Attaches all cell, row and column listeners; this runs last, after the views and
		// checkboxes it uses are set.
		resetFields(activity, true, true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A label's tag "1".."10" selects the layer, and clicking the current one does nothing. With
	 * stored grids, the visible grid and its row and column inputs are saved into the previous
	 * layer before the new one is loaded.
	 */
	@Override
	public void onClick(View view) {
		int resId;
		try {
			TextView tv = (TextView) view;
			String tag = tv.getTag().toString().trim();
			if (currentLayer == Integer.parseInt(tag) - 1)
				return;
			currentLayer = Integer.parseInt(tag) - 1;
			packageName = activity.getPackageName();

			if (AppConfig.keepRangeGrids) {
				int prevLayer = Integer.parseInt(selectedRangeView.getTag()
						.toString().trim()) - 1;

				layerFilled[prevLayer] = false;
				// With all-numbers on, the visible grid is copied into all ten layers and the box
				// is unchecked, so every range keeps the same numbers.
				if (allNumbersCheck.isChecked()) {
					allNumbersCheck.setChecked(false);
					for (int layer = 0; layer < 10; layer++) {
						for (int k = 1; k < 11; k++) {
							for (int col = 0; col < 10; col++) {
								resId = getResources().getIdentifier(
										"etNlpRow_new" + k + col, "id",
										packageName);
								EditText et = (EditText) activity
										.findViewById(resId);
								if (!et.getText().toString().trim().isEmpty()) {
									layerFilled[layer] = true;
									layerCells[layer][k - 1][col] = et
											.getText().toString();
								}
							}
						}
					}
				} else {
					for (int k = 1; k < 11; k++) {
						for (int col = 0; col < 10; col++) {
							resId = getResources().getIdentifier(
									"etNlpRow_new" + k + col, "id",
									packageName);
							EditText et = (EditText) activity
									.findViewById(resId);
							if (et.getText().toString().trim() != ""
									&& !et.getText().toString().isEmpty()) {
								layerFilled[prevLayer] = true;
							}
							layerCells[prevLayer][k - 1][col] = et.getText()
									.toString();
							Log.d("prev layer" + (k - 1) + col,
									layerCells[prevLayer][k - 1][col]);
						}
					}
				}

				for (int k = 1; k < 11; k++) {
					resId = getResources().getIdentifier("etNlpLRow_new" + k, "id",
							packageName);
					EditText et = (EditText) activity.findViewById(resId);
					layerLeft[prevLayer][k - 1] = et.getText().toString()
							.trim();
					resId = getResources().getIdentifier("etNewlpCol" + k, "id",
							packageName);
					et = (EditText) activity.findViewById(resId);
					layerRight[prevLayer][k - 1] = et.getText().toString()
							.trim();
				}
			} else {
				if (allNumbersCheck.isChecked())
					allNumbersCheck.setChecked(false);
				MainMenuActivity.resetAdvanceDraw(advanceDrawButton);// reset
																		// advanced
																		// draw
																		// button
			}

			updateRangeLabels(tag);
			// Clears the visible inputs. The per-range totals survive only when stored grids are
			// on.
			resetFields(activity, false, false);
			if (tv != null && tv != selectedRangeView) {

				resId = getResources().getIdentifier("rs_num_range" + tag, "color",
						packageName);
				tv.setBackgroundColor(getResources().getColor(resId));

				if (selectedRangeView != null) {
					resId = getResources().getIdentifier("rs_num_rangeCommon", "color",
							packageName);
					selectedRangeView.setBackgroundColor(getResources().getColor(resId));
				}
				selectedRangeView = tv;
				if (AppConfig.keepRangeGrids) {
					for (int k = 1; k < 11; k++) {
						for (int col = 0; col < 10; col++) {
							resId = getResources().getIdentifier(
									"etNlpRow_new" + k + col, "id",
									packageName);
							EditText et = (EditText) activity
									.findViewById(resId);
							if (!layerCells[currentLayer][k - 1][col]
									.equals("")) {
								// No suppression flag is set here, so CellWatcher runs for each
								// restored cell and recomputes the new layer's amounts.
								et.setText(layerCells[currentLayer][k - 1][col]);
							}
							Log.d("layer" + (k - 1) + col,
									layerCells[currentLayer][k - 1][col]);
						}
					}
					for (int k = 1; k < 11; k++) {
						resId = getResources().getIdentifier("etNlpLRow_new" + k, "id",
								packageName);
						EditText et = (EditText) activity.findViewById(resId);
						// Set before each setText so RowWatcher, and ColumnWatcher at 1551, do not
						// overwrite the restored cells.
						ignoreTextChange = true;
						et.setText(layerLeft[currentLayer][k - 1]);
					}
					for (int k = 1; k < 11; k++) {
						resId = getResources()
								.getIdentifier("etNewlpCol" + k, "id", packageName);
						EditText et = (EditText) activity
								.findViewById(resId);
						ignoreTextChange = true;
						et.setText(layerRight[currentLayer][k - 1]);
					}
				}
			} else if (selectedRangeView != null) {
				// do nothing
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This listener is attached only to grid cells, whose tags are row numbers. Losing focus in
	 * family-pack mode removes the group highlight, and the group is rebuilt when focus returns.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		int resId;
		EditText edittext = (EditText) view;
		if (hasFocus && !keyboardHelper.isShowing()) {
			keyboardHelper.show(edittext);
		}
		if (!hasFocus) {
			if (familyPackCheck.isChecked()) {
				for (int idx = 0; idx < linkedCount; idx++) {
					resId = getResources().getIdentifier(
							"etNlpRow_new" + (linkedIndices[idx] + 10), "id",
							packageName);
					EditText linkedCell = (EditText) activity
							.findViewById(resId);
					linkedCell
							.setBackgroundResource(R.drawable.rounded_corner_border);
				}
			}
		}
		highlightLinkedCells(edittext, hasFocus);

		// Move the cursor to the end of the first linked cell
		if (hasFocus) {
			// linkedIndices[0] is the focused cell's own value, so this records its id for
			// CellWatcher and puts the cursor at the end of its text.
			int row = linkedIndices[0] + 10;
			focusedCellId = getResources().getIdentifier(
					"etNlpRow_new" + row, "id", packageName);
			focusedCell = (EditText) activity
					.findViewById(focusedCellId);
			int tmp = focusedCell.getText().toString().length();
			focusedCell.setSelection(tmp);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint())
			updateTotals();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Column input N writes into grid column N-1 of every row. If both the row input and the
	 * column input hold numbers the cell gets their sum, so row 3 with column 5 gives 8; otherwise
	 * the cell gets the column text.
	 */
	private class ColumnWatcher implements TextWatcher {
		int viewId;

		public ColumnWatcher(int id) {
			viewId = id;
		}

		public void afterTextChanged(Editable text) {
			int idx = 0, row = 0;
			int resId;
			// Column changed

			if (ignoreTextChange) {
				ignoreTextChange = false;
			} else {
				for (idx = 1; idx < 11; idx++) {
					resId = getResources().getIdentifier("etNewlpCol" + idx, "id",
							activity.getPackageName());
					EditText currentColumn = (EditText) activity
							.findViewById(resId);

					if (resId == viewId) {
						for (row = 1; row < 11; row++) {
							resId = getResources().getIdentifier("etNlpLRow_new" + row, "id",
									activity.getPackageName());
							EditText rowTotal = (EditText) activity
									.findViewById(resId);

							int total;
							if (rowTotal.getText().toString().isEmpty()
									|| currentColumn.getText().toString()
											.isEmpty())
								total = 0;
							else {
								total = Integer.parseInt(rowTotal.getText()
										.toString())
										+ Integer.parseInt(currentColumn
												.getText().toString());
							}
							resId = getResources().getIdentifier(
									"etNlpRow_new" + row
											+ (idx - 1), "id",
									activity.getPackageName());
							EditText focusedCell = (EditText) activity
									.findViewById(resId);
							// Each cell write skips CellWatcher; amounts are recomputed once after
							// the loop.
							ignoreCellChange = true;
							if (total == 0)
								focusedCell.setText(currentColumn.getText()
										.toString());
							else
								focusedCell.setText(String.valueOf(total));
						}
						// Calculate overall amount and qty for all row and
						// columns
						resId = getResources()
								.getIdentifier("tv_numberqty_new2"
										+ (currentLayer + 1), "id", activity
										.getPackageName());
						int qtyResId = resId;
						resId = getResources()
								.getIdentifier("tv_numberrs_new2"
										+ (currentLayer + 1), "id", activity
										.getPackageName());
						int amtResId = resId;
						refreshAmounts(qtyResId, amtResId, currentLayer);
						updateTotals();
					}
				}
			}
		}

		public void beforeTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}

		public void onTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}
	}

	/**
	 * Row input N writes into grid row N: the row plus column sum when both are set, otherwise the
	 * row text, but only into enabled cells.
	 */
	private class RowWatcher implements TextWatcher {
		int viewId;

		public RowWatcher(int id) {
			viewId = id;
		}

		public void afterTextChanged(Editable text) {
			int idx = 0, col;
			int resId;
			// Row changed
			if (ignoreTextChange) {
				ignoreTextChange = false; // skip one call
			} else {
				for (idx = 1; idx < 11; idx++) {
					resId = getResources().getIdentifier("etNlpLRow_new" + idx, "id",
							activity.getPackageName());
					EditText currentRow = (EditText) activity
							.findViewById(resId);

					if (resId == viewId) {
						for (col = 0; col < 10; col++) {
							resId = getResources().getIdentifier(
									"etNewlpCol" + (col + 1), "id",
									activity.getPackageName());
							EditText numberColumn = (EditText) activity
									.findViewById(resId);

							int total;
							if (numberColumn.getText().toString().isEmpty()
									|| currentRow.getText().toString().isEmpty())
								total = 0;
							else {
								total = Integer.parseInt(numberColumn.getText()
										.toString())
										+ Integer.parseInt(currentRow.getText()
												.toString());
							}
							resId = getResources().getIdentifier(
									"etNlpRow_new" + idx + col, "id",
									activity.getPackageName());
							EditText focusedCell = (EditText) activity
									.findViewById(resId);
							// The flag is set exactly when a setText follows, so a disabled cell
							// skipped in Even or Odd mode leaves no stale flag.
							ignoreCellChange = total != 0 || focusedCell.isEnabled();
							if (total == 0) {
								if (focusedCell.isEnabled()) {
									focusedCell.setText(currentRow.getText()
											.toString());
								}

							} else
								focusedCell.setText(String.valueOf(total));
						}
						// Calculate overall amount and qty for all row and
						// columns
						resId = getResources()
								.getIdentifier("tv_numberqty_new2"
										+ (currentLayer + 1), "id", activity
										.getPackageName());
						int qtyResId = resId;
						resId = getResources()
								.getIdentifier("tv_numberrs_new2"
										+ (currentLayer + 1), "id", activity
										.getPackageName());
						int amtResId = resId;
						refreshAmounts(qtyResId, amtResId, currentLayer);
						updateTotals();
					}
				}
			}
		}

		public void beforeTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}

		public void onTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {

		}
	}

	private class CellWatcher implements TextWatcher {
		int viewId;

		public CellWatcher(int id) {
			viewId = id;
		}

		/**
		 * Skips one callback after a programmatic write. In family-pack mode only the anchor
		 * cell's edits are processed.
		 */
		public void afterTextChanged(Editable text) {
			int idx = 0, row, tmp;
			int resId;

			if (ignoreCellChange) {
				ignoreCellChange = false; // skip call
			} else if (familyPackCheck.isChecked()
					&& viewId != focusedCellId)
				return;
			else {
				EditText editedCell = (EditText) activity
						.findViewById(viewId);
				String txt = editedCell.getText().toString();

				if (familyPackCheck.isChecked()) {
					// Copies the anchor's text to the other seven linked cells. Their own
					// CellWatcher calls return early because their ids differ from focusedCellId.
					for (idx = 1; idx < 8; idx++) {
						resId = getResources().getIdentifier(
								"etNlpRow_new"
										+ (linkedIndices[idx] + 10),
								"id", packageName);
						EditText edittext = (EditText) activity
								.findViewById(resId);
						if (resId != focusedCellId)
							edittext.setText(txt);
					}
				}

				for (idx = 1; idx < 11; idx++) {
					if (Integer.parseInt(editedCell.getTag().toString()) == idx) {
						tmp = 0;
						for (row = 0; row < 10; row++) {
							resId = getResources().getIdentifier(
									"etNlpRow_new" + idx + row, "id",
									packageName);
							EditText et = (EditText) activity
									.findViewById(resId);
							tmp = et.getText().toString()
									.equalsIgnoreCase("") ? tmp : tmp
									+ Integer.parseInt(et.getText()
											.toString());
						}
						resId = getResources()
								.getIdentifier("tv_numberqty_new2"
										+ (currentLayer + 1), "id", packageName);
						int qtyResId = resId;
						resId = getResources()
								.getIdentifier("tv_numberrs_new2"
										+ (currentLayer + 1), "id", packageName);
						int amtResId = resId;
						// Recomputes the current range and the grand total from the whole visible
						// grid.
						refreshAmounts(qtyResId, amtResId, currentLayer);
						updateTotals();
					}
				}
			}
		}

		public void beforeTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}

		public void onTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}
	}

	/**
	 * Fetches today's result chart in the background; onPreExecute shows the progress bar and
	 * showChart hides it.
	 */
	public class ResultChartTask extends
			AsyncTask<Void, Void, String> {
		private ProgressBar progressBar;

		@Override
		protected String doInBackground(Void... params) {
			return MainMenuActivity.fetchTodayResultChart(activity);
		}

		protected void showChart(String serverResponse) {
			if (progressBar.isShown())
				progressBar.setVisibility(View.GONE);
			resultButton.setText("Result");
			// The reply is decrypted before validation; an invalid reply shows its text, or a
			// generic message if empty.
			String res = AesCipher.decrypt(serverResponse);
			ServerResponseChecker.errorMessage = "";
			if (!ServerResponseChecker.isValidResponse(res)) {
				// Something went wrong, show the error
				String msg = "Invalid Server responce.";
				if (res != null && !res.trim().equals(""))
					msg = res;
				CommonFunctions.showAlertDialog(msg, activity, "Error");
			} else if (res.contains("<NumRChart>")) {

				// Take the text between the tags
				int srt = res.indexOf("<NumRChart>");
				int end = res.indexOf("</NumRChart>", srt);
				AppConfig.selectedDrawName = res.substring(srt + "<NumRChart>".length(),
						end);
				MainMenuActivity.showTodayResult(activity, rootView, resultButton,
						AppConfig.selectedDrawName);
			}  else if (res.contains("<SerRChart>")) {

				// Take the text between the tags
				int srt = res.indexOf("<SerRChart>");
				// A <SerRChart> reply only updates the selected draw code; nothing is redrawn.
				int end = res.indexOf("</SerRChart>", srt);
				AppConfig.selectedDrawCode = res.substring(srt + "<SerRChart>".length(),
						end);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			showChart(result);
		}

		@Override
		protected void onPreExecute() {
			progressBar = (ProgressBar) activity
					.findViewById(R.id.newProgressBar);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
