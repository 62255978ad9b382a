/*
 * Runs a sale screen where quantities are typed into a ten-by-ten grid of cells for one of ten
 * number ranges, picked by tapping range labels; a row cell feeds each grid line and a column cell
 * feeds each grid column. Text watchers on every cell recompute the selected range's quantity and
 * amount and the grand totals. The custom keyboard listener moves focus, clears the grid or starts
 * a sale, which turns the grid into requestParams, checks limits and posts them in a background
 * task. onCreate, then onCreateView, then onActivityCreated must run in that order, since the last
 * attaches the cell listeners.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class SeriesLuckyPlusFragment2 extends Fragment implements OnClickListener,
		ActivityResultListener, OnFocusChangeListener {

	/**
	 * Resource id of the family-pack anchor cell, set in onFocusChange to the focused grid cell;
	 * CellWatcher propagates edits only from this cell while the family pack is on and never
	 * copies back into it.
	 */
	private int focusedCellId;
	/**
	 * Cached in onCreate and used in most getIdentifier lookups, so any method that resolves cell
	 * ids through it must run after onCreate.
	 */
	private String packageName;
	private Activity activity;
	private CheckBox allCheckBox, familyPackCheckBox;
	/**
	 * Maps each digit to the digit five away from it modulo ten, for example 3 to 8 and 8 to 3;
	 * focusRowCells uses it to derive the related numbers of a family pack.
	 */
	private HashMap<String, String> digitMap;
	/**
	 * Cleared and refilled by buildTicketParams for each sale and read later by SaleTask on its
	 * background thread, so it holds the last built request until the next build.
	 */
	private ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>(2);
	private Spinner amountSpinner, evenOddSpinner;
	private ArrayAdapter<String> amountAdapter, evenOddAdapter;
	private View rootView;
	public KeyboardView keyboardView;
	private Button trDetailButton, moreNumberButton, resultButton,
			advanceDrawButton;
	private EditText currentCell;
	private LinearLayout resultLayout;
	private KeyboardHelper keyboardHelper;
	/**
	 * One-shot flag shared by RowWatcher and ColumnWatcher: code sets it just before a
	 * programmatic setText on a row or column cell, and the next watcher callback clears it and
	 * returns without refilling the grid.
	 */
	private boolean skipColumnWatch = false;
	/**
	 * One-shot flag for CellWatcher: set before a programmatic setText on a grid cell so that the
	 * cell's watcher skips the recount; the watcher resets it to false on that callback.
	 */
	private boolean skipCellWatch = false;
	private TextView selectedRangeView;
	/**
	 * A field, not a local, reused as the loop counter by onKey, the even/odd spinner listener,
	 * focusRowCells, onFocusChange and CellWatcher, so each of those overwrites whatever value
	 * another left here.
	 */
	private int rowIndex;
	/**
	 * Up to eight grid numbers from 0 to 99 that form the current family pack; selectionCount says
	 * how many entries are valid, and number n lives in cell etNewlprow(n+10).
	 */
	private int[] selectionIndices;
	private String selectedAmount;
	/**
	 * Zero-based index of the selected range, 0 to 9; being static, it is shared by every instance
	 * of this fragment, and the constructor and setupRangeViews both reset it to 0.
	 */
	private static int selectedRow = 0;
	private boolean touchInput = false;
	private PrintSetting printSetting;
	//Sound order Extra variables
	private String[][] rowLabels;
	/**
	 * Per-range snapshots of the row cells (rowLabels) and column cells (columnLabels), indexed
	 * [range][position]; both exist only when AppConfig.keepRangeGrids is true.
	 */
	private String[][] columnLabels;
	/**
	 * Stored grid of each range as [range][grid line][column] text, written when leaving a range
	 * or selling and read back when a range is selected again.
	 */
	private String[][][] cellValues;
	private int selectionCount;
	/**
	 * One flag per range, true when that range's stored grid has at least one non-empty cell;
	 * buildTicketParams sends only ranges whose flag is true.
	 */
	private Boolean[] rowFilled;
	/**
	 * Position picked in amountSpinner; it indexes AppConfig.numberSeriesValues to get the block
	 * count sent with each ticket group.
	 */
	private int selectedAmountIndex;
	/**
	 * Set when the sale task starts its background work and cleared when the reply arrives; while
	 * true the send key refuses to start another sale.
	 */
	private boolean requestInProgress = false;
	/**
	 * Holds the last alert or confirmation dialog; the send key also refuses a new sale while this
	 * dialog is showing.
	 */
	private AlertDialog activeDialog = null;
	/**
	 * Position of the even/odd spinner: 0 All, 1 Even, 2 Odd, in the order the adapter items are
	 * added; it decides which grid and column cells are enabled and how the arrow keys skip the
	 * disabled ones.
	 */
	private int evenOddMode = 0;

	/**
	 * Key handler for the custom keyboard; every callback except onKey is empty.
	 */
	private OnKeyboardActionListener keyActionListener = new OnKeyboardActionListener() {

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

		// Acts only when the focused view is exactly an EditText, because the class equality test
		// rejects subclasses; arrow codes move focus, the send code starts a sale, the clear code
		// wipes the grid, and any other code is inserted as a character at the cursor.
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			EditText focusedEditText;
			int cursorPointer, cellId = 0;
			// getCurrentFocus returns null when nothing has focus, and then the key is ignored.
			View view = activity.getWindow().getCurrentFocus();
			if (view != null) {
				if (view.getClass() == EditText.class) {
					focusedEditText = (EditText) view;
					Editable editable = focusedEditText.getText();
					cursorPointer = focusedEditText.getSelectionStart();

					if (primaryCode == Keyboard.KEYCODE_CANCEL) {
						keyboardHelper.hideKeyboard();
					}
					// Check if it is back button
					else if (primaryCode == Keyboard.KEYCODE_DELETE) {
						// A cursor at 0 has nothing before it, and a missing selection gives a
						// negative start, so the delete key does nothing in either case.
						if (editable != null && cursorPointer > 0) {
							editable.delete(cursorPointer - 1, cursorPointer);
						}
					}

					// Move focus to the left
					else if (primaryCode == 55002) {

						// The starting cell's id is kept because the later tests must refer to the
						// cell focus left, not the one it moved to.
						cellId = focusedEditText.getId();

						// Row cells and the first column cell sit at the left edge; the first grid
						// column is treated as the edge only in family-pack mode, where the row
						// cells are disabled.
						switch (focusedEditText.getId()) {

						case R.id.etNewlpRow1:
						case R.id.etNewlpRow2:
						case R.id.etNewlpRow3:
						case R.id.etNewlpRow4:
						case R.id.etNewlpRow5:
						case R.id.etNewlpRow6:
						case R.id.etNewlpRow7:
						case R.id.etNewlpRow8:
						case R.id.etNewlpRow9:
						case R.id.etNewlpRow10:
						case R.id.etNewlpCol1:
							return;

						case R.id.etNewlprow10:
						case R.id.etNewlprow20:
						case R.id.etNewlprow30:
						case R.id.etNewlprow40:
						case R.id.etNewlprow50:
						case R.id.etNewlprow60:
						case R.id.etNewlprow70:
						case R.id.etNewlprow80:
						case R.id.etNewlprow90:
						case R.id.etNewlprow100:
							if (familyPackCheckBox.isChecked())
								return;
						}

						// In Odd mode the first column cell is disabled, so moving left from the
						// second column cell would land on a disabled cell; the move is refused
						// instead.
						if (cellId == R.id.etNewlpCol2 && evenOddMode == 2)
							return;

						// First step left; the second step below follows when the first step has
						// landed on a cell disabled by the even/odd pattern.
						view = focusedEditText.focusSearch(View.FOCUS_LEFT);
						if (view != null)
							view.requestFocus();
						// Odd mode always takes two steps; Even mode takes two unless it started
						// in grid column 0, whose left neighbour is the row cell. Example in Even
						// mode: from etNewlprow12 the first step reaches the disabled etNewlprow11
						// and the second reaches etNewlprow10.
						if (evenOddMode == 2
								|| (evenOddMode == 1 && cellId != R.id.etNewlprow10
										&& cellId != R.id.etNewlprow20
										&& cellId != R.id.etNewlprow30
										&& cellId != R.id.etNewlprow40
										&& cellId != R.id.etNewlprow50
										&& cellId != R.id.etNewlprow60
										&& cellId != R.id.etNewlprow70
										&& cellId != R.id.etNewlprow80
										&& cellId != R.id.etNewlprow90 && cellId != R.id.etNewlprow100))

						{
							// Move once more to skip the disabled cell
							view = ((EditText) activity.getWindow()
									.getCurrentFocus())
									.focusSearch(View.FOCUS_LEFT);
							// The second search starts from whatever now has focus, which is still
							// the starting cell if the first search found nothing.
							if (view != null)
								view.requestFocus();
						}
					}

					// Move focus to the right
					else if (primaryCode == 55003) {
						// The grid column 9 cells and the last column cell sit at the right edge,
						// so the right key stops there.
						cellId = focusedEditText.getId();

						switch (focusedEditText.getId()) {

						case R.id.etNewlprow19:
						case R.id.etNewlprow29:
						case R.id.etNewlprow39:
						case R.id.etNewlprow49:
						case R.id.etNewlprow59:
						case R.id.etNewlprow69:
						case R.id.etNewlprow79:
						case R.id.etNewlprow89:
						case R.id.etNewlprow99:
						case R.id.etNewlprow109:
						case R.id.etNewlpCol10:
							break;
						default:
							// In Even mode grid column 9 and the ninth column cell are disabled,
							// so from column 8 or the ninth column cell there is no enabled cell
							// to the right and the move is refused.
							if ((evenOddMode == 1)
									&& (cellId == R.id.etNewlprow18
											|| cellId == R.id.etNewlprow28
											|| cellId == R.id.etNewlprow38
											|| cellId == R.id.etNewlprow48
											|| cellId == R.id.etNewlprow58
											|| cellId == R.id.etNewlprow68
											|| cellId == R.id.etNewlprow78
											|| cellId == R.id.etNewlprow88
											|| cellId == R.id.etNewlprow98
											|| cellId == R.id.etNewlprow108 || cellId == R.id.etNewlpCol9))

								return;

							// First step right; in Odd mode, or in Even mode when not starting
							// from a row cell, a second step skips the disabled neighbour.
							view = focusedEditText.focusSearch(View.FOCUS_RIGHT);
							if (view != null)
								view.requestFocus();
							// Example in Odd mode: from etNewlpRow1 the first step lands on the
							// disabled etNewlprow10 and the second step lands on etNewlprow11.
							if ((evenOddMode == 1 && cellId != R.id.etNewlpRow1
									&& cellId != R.id.etNewlpRow2
									&& cellId != R.id.etNewlpRow3
									&& cellId != R.id.etNewlpRow4
									&& cellId != R.id.etNewlpRow5
									&& cellId != R.id.etNewlpRow6
									&& cellId != R.id.etNewlpRow7
									&& cellId != R.id.etNewlpRow8
									&& cellId != R.id.etNewlpRow9
									&& cellId != R.id.etNewlpRow10)
									|| evenOddMode == 2) {
								// Move once more to skip the disabled cell
								view = ((EditText) activity.getWindow()
										.getCurrentFocus())
										.focusSearch(View.FOCUS_RIGHT);
								if (view != null)
									view.requestFocus();
							}
							break;
						}
					}
					// Move focus up
					else if (primaryCode == 55000) {
						// In Even or Odd mode the first row cell is the top edge; in All mode
						// control falls through to the next group of cases, which stops only when
						// the family pack is on.
						switch (focusedEditText.getId()) {
						case R.id.etNewlpRow1:
							if (evenOddMode == 1 || evenOddMode == 2)
								return;
						// The first grid line is the top edge in family-pack mode, because the
						// column cells above it are disabled then.
						case R.id.etNewlprow10:
						case R.id.etNewlprow11:
						case R.id.etNewlprow12:
						case R.id.etNewlprow13:
						case R.id.etNewlprow14:
						case R.id.etNewlprow15:
						case R.id.etNewlprow16:
						case R.id.etNewlprow17:
						case R.id.etNewlprow18:
						case R.id.etNewlprow19:
							if (familyPackCheckBox.isChecked())
								return;
						}
						view = focusedEditText.focusSearch(View.FOCUS_UP);
						if (view != null)
							view.requestFocus();
					}
					// Move focus down
					else if (primaryCode == 55005) {
						// track if it is last cell
						switch (focusedEditText.getId()) {
						// The last grid line, etNewlprow100 to etNewlprow109, is the bottom edge,
						// so the down key leaves focus where it is.
						case R.id.etNewlprow100:
						case R.id.etNewlprow101:
						case R.id.etNewlprow102:
						case R.id.etNewlprow103:
						case R.id.etNewlprow104:
						case R.id.etNewlprow105:
						case R.id.etNewlprow106:
						case R.id.etNewlprow107:
						case R.id.etNewlprow108:
						case R.id.etNewlprow109:
							break;
						default:
							// Focus moves down only when the found view is exactly an EditText;
							// otherwise the keyboard is shown again on the current cell and focus
							// does not change.
							view = focusedEditText.focusSearch(View.FOCUS_DOWN);
							if (view != null
									&& view.getClass() == EditText.class) {
								if (view != null)
									view.requestFocus();
							} else {
								keyboardHelper.showKeyboard(focusedEditText);
							}
							break;
						}
					}
					// Send the ticket sale
					else if (primaryCode == 55051) {
						// Blocks a second sale while one is being sent or a dialog is still on
						// screen.
						if (requestInProgress == true
								|| (activeDialog != null && activeDialog
										.isShowing())) {

							Toast.makeText(
									activity,
									"Please wait, Your Previous request is working already.",
									Toast.LENGTH_SHORT).show();

							return;
						} else if (AppConfig.isPrinterConnected == true || BluetoothAdapter.getDefaultAdapter().isEnabled()) {
							{
								// Reads the grand total amount written by updateTotals; an empty
								// text or "0.00" means nothing was entered and leads to the prompt
								// to buy at least one ticket.
								int rs_txtId = activity
										.getResources()
										.getIdentifier(
												"tv_series_newlp_rs11",
												"id",
												activity.getPackageName());
								TextView rsTxtView = (TextView) activity
										.findViewById(rs_txtId);
								// The minimum per-range amount comes from settings as text and is
								// parsed here; str_min is only its two-decimal form for the
								// message.
								Double min_limit = Double
										.parseDouble(AppSettings.getMinLuckyPlusAmount());

								String str_min = String.format(Locale.US,
										"%.2f", min_limit);

								if (!rsTxtView.getText().toString()
										.equals("0.00")
										&& !rsTxtView.getText().toString()
												.equals("")) {
									Double value_Rs = Double
											.parseDouble(rsTxtView.getText()
													.toString());
									Double total = value_Rs;

									// Walks the ten per-range amounts and stops at the first
									// non-empty one below the minimum. Example with a minimum of
									// 10.00 and amounts 20.00 and 5.00: the loop breaks at 5.00,
									// value_Rs stays 5.00, and the alert is shown.
									for (rowIndex = 1; rowIndex <= 10; rowIndex++) {
										int resId = activity
												.getResources()
												.getIdentifier(
														"tv_series_newlp_rs"
																+ rowIndex,
														"id",
														activity.getPackageName());
										TextView txtview = (TextView) activity
												.findViewById(resId);
										if (!txtview.getText().toString()
												.equals("")) {
											value_Rs = Double.parseDouble(txtview
													.getText().toString());
											if (value_Rs < min_limit) {
												break;
											}
										}

									}
									if (value_Rs < min_limit) {
										activeDialog = CommonFunctions
												.showAlertDialog(
														"Minimum lottery amount should be \u20B9 "+"" + str_min,
														activity, "Series");
										return;
									}

									// Only the whole part of the total is compared with the room
									// left on credit. Example: limit 5000 and balance 4500 leave
									// 500, so a total of 600.50 becomes 600 and is refused.
									if (total.intValue() > AppSettings
											.getCreditLimit() - AppSettings
												.getBalance()) {
										activeDialog = CommonFunctions
												.showAlertDialog(
														"Sorry! Insufficient balance to make this transaction",
														activity, "Series");
										return;
									}

									// buildTicketParams returns 1 when no cell holds a quantity, 2
									// when the total is over 1000, and 0 otherwise; for 1 nothing
									// happens and no message is shown.
									int resultCode = buildTicketParams();
									// For 2 the parameters are already built; the confirmation
									// dialog's Yes calls submitPurchase, which sends them as
									// built.
									if (resultCode == 2) {

										activeDialog = buildConfirmDialog(
												"Do You Want Tickets of M.R.P. More Than \u20B9 1000.",
												activity);
										return;
									}

									if (resultCode == 0) {
										submitPurchase();
									}

								} else {

									activeDialog = CommonFunctions
											.showAlertDialog(
													"Please purchase at least one lottery",
													activity, "Series");
									return;
								}
							}
						} else {
							// With neither the printer flag set nor Bluetooth on, the sale is not
							// started and enabling Bluetooth is requested instead.
							CommonFunctions.enableBluetooth(activity);
						}
					}
					// Clear all entries
					else if (primaryCode == 55052) {
						
						// Clears the grid together with the range totals and the grand totals,
						// then unchecks both boxes and resets the advance-draw selection.
						resetCells(activity, false, true);
						if (allCheckBox.isChecked()) {
							allCheckBox.setChecked(false);
						}
						
						if (familyPackCheckBox.isChecked()) {
							familyPackCheckBox.setChecked(false);
						}
						
						// Also clears the advance-draw choice, so a later total is no longer
						// multiplied by the number of advance draws.
						MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
					} else {
						// Any other key code is treated as a character code and inserted at the
						// cursor position.
						editable.insert(cursorPointer, Character
								.toString((char) primaryCode));
					}

				}
			}
		}
	};

	/**
	 * Starts with a default family set and allocates the per-range storage only when
	 * AppConfig.keepRangeGrids is true; its entries stay null until resetCells fills them.
	 */
	public SeriesLuckyPlusFragment2() {
		selectedRow = 0;
		// Default family pack numbers, replaced by focusRowCells when a grid cell gains focus;
		// selectionCount starts at 0, so none of them counts until then.
		selectionIndices = new int[8];
		selectionIndices[0] = 0;
		selectionIndices[1] = 5; 
		selectionIndices[2] = 50;
		selectionIndices[3] = 55;
		selectionIndices[4] = 0;
		selectionIndices[5] = 50;
		selectionIndices[6] = 5;
		selectionIndices[7] = 55;
		selectionCount = 0;
		// Each digit d maps to (d + 5) mod 10.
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
		// When keepRangeGrids is false these arrays are never created, and every path that touches
		// them first checks that flag.
		if (AppConfig.keepRangeGrids) {
			cellValues = new String[10][10][10];
			rowLabels = new String[10][10];
			columnLabels = new String[10][10];
			rowFilled = new Boolean[10];
			for (int row = 0; row < 10; row++) {
				rowFilled[row] = false;
			}
		}
	}

	/**
	 * Builds requestParams for one sale and returns 1 when no cell holds a quantity, 2 when the
	 * total is above 1000 and 0 otherwise. Common fields come first, then one numbered ticket
	 * group per range sent (mrpN, blockN, tdN, lottxtN plus one tq key per non-empty cell), and
	 * the amount fields are added only when at least one cell holds a quantity.
	 */
	private int buildTicketParams() {

		String num_packageName = activity.getPackageName();
		int value_Rs;

		// The price per ticket for the current draw is sent as mrp for every group.
		String mrp_Rate = AppConfig.seriesDraws.get(
				AppConfig.currentDrawCode).get("mrp");
		// Clearing first keeps fields from an earlier build out of this request.
		requestParams.clear();
		// Encode common stuff in url

		requestParams.add(new BasicNameValuePair("agentcode", AppSettings
				.getRetailerCode()));

		// The draw date is converted to ISO form before it is sent.
		String iso_Date = DateTimeHelper.toIsoDate(AppConfig.seriesDraws
				.get(AppConfig.currentDrawCode).get("drawdate"));

		requestParams.add(new BasicNameValuePair("drawdate", iso_Date));
		requestParams.add(new BasicNameValuePair("drawtime",
				AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawtime")));

		requestParams.add(new BasicNameValuePair("opt", "2"));
		// When advance draws are picked, their label list is sent with its last character removed;
		// otherwise an empty drawtimelist is still sent.
		if (!AdvanceDraw.getSelectedDrawLabels().isEmpty()) {
			String drawtime_list = AdvanceDraw.getSelectedDrawLabels()
					.substring(
							0,
							AdvanceDraw.getSelectedDrawLabels().length() - 1);
			requestParams.add(new BasicNameValuePair("drawtimelist",
					drawtime_list));
		} else {
			requestParams.add(new BasicNameValuePair("drawtimelist", ""));
		}
		requestParams.add(new BasicNameValuePair("dseries",
				AppConfig.selectedSeries));

		// Stays 1 while no cell holds a quantity
		int status = 1;
		// Block count is the selected amount option's entry in numberSeriesValues; a value that is
		// not an integer makes parseInt throw.
		int block_count = Integer
				.parseInt(AppConfig.numberSeriesValues[selectedAmountIndex]);

		// Encode
		int etDividerIds = 0;
		// With the All box checked, the current grid is sent once for each of the
		// AppConfig.amountOptions.length groups, each group labelled with the series and the range
		// at the same index.
		if (allCheckBox.isChecked()) {
			for (int i = 0; i < AppConfig.amountOptions.length; i++)

			{

				requestParams.add(new BasicNameValuePair("mrp" + (i + 1),
						mrp_Rate));
				requestParams.add(new BasicNameValuePair("block" + (i + 1),
						String.valueOf(block_count)));
				requestParams.add(new BasicNameValuePair("td" + (i + 1),
						AppConfig.selectedSeries + AppConfig.seriesRanges[i]));

				if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
					String lot_String = AdvanceDraw.getSelectedDrawCodes()
							.substring(
									0,
									AdvanceDraw.getSelectedDrawCodes().length() - 1);
					requestParams.add(new BasicNameValuePair("lottxt" + (i + 1),
							lot_String));

				} else {

					requestParams.add(new BasicNameValuePair(
							"lottxt" + (i + 1), AppConfig.currentDrawCode));
				}
				for (int line = 0; line < 10; line++) {
					for (int column = 0; column < 10; column++) {
						etDividerIds = getResources()
								.getIdentifier("etNewlprow"
										+ (line + 1) + column,
										"id", num_packageName);

						EditText etDivider = (EditText) activity
								.findViewById(etDividerIds);
						if (!etDivider.getText().toString().trim()
								.equals("")) {
							if (i < 9) {
								requestParams
										.add(new BasicNameValuePair(
												"tq0" + (i + 1)
														+ line
														+ column,
												etDivider
														.getText()
														.toString()));
							} else {
								requestParams
										.add(new BasicNameValuePair(
												"tq"
														+ (i + 1)
														+ line
														+ column,
												etDivider
														.getText()
														.toString()));
							}

								// Any non-empty cell marks the sale as having quantities.
								status = 0;
							}

						}

				}
			}
		} else if (AppConfig.keepRangeGrids) {
			// First snapshots the on-screen grid into the selected range's storage and recomputes
			// its filled flag, so the current range is sent with its latest values.
			rowFilled[selectedRow] = false;
			for (int line = 0; line < 10; line++) {
				for (int column = 0; column < 10; column++) {
					etDividerIds = getResources().getIdentifier(
							"etNewlprow" + (line + 1) + column, "id",
							num_packageName);
					EditText etDivider = (EditText) activity
							.findViewById(etDividerIds);
					// Every cell is reset to "" before the copy, so cells emptied since the last
					// snapshot are not sent.
					cellValues[selectedRow][line][column] = "";
					if (!etDivider.getText().toString().trim().equals("")) {
						cellValues[selectedRow][line][column] = etDivider
								.getText().toString().trim();
						rowFilled[selectedRow] = true;
					}
				}
			}

			// Encode soundorder prediction Number only into string
			int colIndex = 0;
			// One group is emitted per filled range, numbered consecutively by colIndex. Example:
			// if ranges 2 and 7 are filled they become groups 1 and 2, with td built from
			// seriesRanges[1] and seriesRanges[6].
			for (int r = 0; r < 10; r++) {
				if (rowFilled[r]) {
					requestParams.add(new BasicNameValuePair("mrp"
							+ (colIndex + 1), mrp_Rate));
					requestParams.add(new BasicNameValuePair("block"
							+ (colIndex + 1), String.valueOf(block_count)));
					requestParams
							.add(new BasicNameValuePair("td" + (colIndex + 1),
									AppConfig.selectedSeries
											+ AppConfig.seriesRanges[r]));

					// Advance draw codes are sent with their last character removed; otherwise the
					// current draw code is used.
					if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
						String lot_String = AdvanceDraw.getSelectedDrawCodes()
								.substring(
										0,
										AdvanceDraw.getSelectedDrawCodes()
												.length() - 1);
						requestParams.add(new BasicNameValuePair("lottxt"
								+ (colIndex + 1), lot_String));

					} else {

						requestParams.add(new BasicNameValuePair("lottxt"
								+ (colIndex + 1), AppConfig.currentDrawCode));
					}

					for (int line = 0; line < 10; line++) {
						for (int column = 0; column < 10; column++) {
							// Every stored entry is expected to hold a string; resetCells sets
							// them all to "" when keepRangeGrids is on, and onActivityCreated
							// calls it before any sale can start.
							if (!cellValues[r][line][column].trim()
									.equals("")) {

								if (colIndex < 9) {
									requestParams
											.add(new BasicNameValuePair("tq0"
													+ (colIndex + 1) + line
													+ column,
													cellValues[r][line][column]));
								

								} else {
									requestParams
											.add(new BasicNameValuePair("tq"
													+ (colIndex + 1) + line
													+ column,
													cellValues[r][line][column]));
								
								}

								status = 0;
							}

						}
					}

					// The group number goes up only for ranges actually sent.
					colIndex++;
				}

			}
		} else {

			{
				// Without All or stored grids, only the selected range is sent, always as group 1,
				// so every quantity key starts with tq01.
				requestParams.add(new BasicNameValuePair("mrp1", mrp_Rate));
				requestParams.add(new BasicNameValuePair("block1", String
						.valueOf(block_count)));
				requestParams.add(new BasicNameValuePair("td1",
						AppConfig.selectedSeries
								+ AppConfig.seriesRanges[selectedRow]));

				if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
					String lot_String = AdvanceDraw
							.getSelectedDrawCodes()
							.substring(
									0,
									AdvanceDraw.getSelectedDrawCodes().length() - 1);
					requestParams.add(new BasicNameValuePair("lottxt1",
							lot_String));

				} else {

					requestParams.add(new BasicNameValuePair("lottxt1",
							AppConfig.currentDrawCode));
				}

				for (int line = 0; line < 10; line++) {
					for (int column = 0; column < 10; column++) {
						etDividerIds = getResources()
								.getIdentifier("etNewlprow"
										+ (line + 1) + column,
										"id", num_packageName);

						EditText etDivider = (EditText) activity
								.findViewById(etDividerIds);
						if (!etDivider.getText().toString().trim()
								.equals("")) {
							{

								requestParams
										.add(new BasicNameValuePair(
												"tq01" + line + column, etDivider
														.getText().toString()));
							}

							status = 0;
						}

					}
				}

			}

		}

		// Only a request with quantities gets amount fields, and only such a request is checked
		// against the 1000 limit.
		if (status != 1) {

			int rs_txtId = activity.getResources().getIdentifier(
					"tv_series_newlp_rs11", "id", num_packageName);
			TextView rsTxtView = (TextView) activity.findViewById(rs_txtId);

			// The total is truncated to an integer before the comparison, so 1000.99 becomes 1000
			// and does not need confirmation, while 1001.00 does.
			value_Rs = Double.valueOf(rsTxtView.getText().toString()).intValue();
			if (value_Rs > 1000)
				status = 2;
			// The total text is kept in the game session, where transAmt, the last-sale display
			// and the saved transaction all read it.
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = rsTxtView
					.getText().toString();

			// Fixed printer and port flags and a zero registration number close every request that
			// has quantities.
			requestParams.add(new BasicNameValuePair("printer", "1"));
			requestParams.add(new BasicNameValuePair("pport", "1"));
			requestParams.add(new BasicNameValuePair("transAmt",
					AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount));
			requestParams.add(new BasicNameValuePair("regTransno", "0"));

		}

		return status;
	}

	/**
	 * Inflates one of three layouts chosen by the configured printer model, wires the detail,
	 * extra-number, advance-draw and result buttons, and labels the range views. Errors inside the
	 * try are printed and swallowed, and the result button is looked up afterwards, so a failed
	 * inflate leaves rootView null there.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			if(AppConfig.printerModel.equalsIgnoreCase("DELL")){
				rootView = inflater.inflate(
						R.layout.dell_fgmt_series_game_newluckyplus, container,
						false);
				
			}else if(AppConfig.printerModel.equalsIgnoreCase("IBALL")){
				rootView = inflater.inflate(
						R.layout.iball_fgmt_series_game_newluckyplus, container,
						false);
			}else{
				rootView = inflater.inflate(
						R.layout.fgmt_series_game_newluckyplus, container,
						false);
			}
			
			trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
			trDetailButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// SINGLE_TOP brings an existing detail screen to the front instead of stacking
					// a new copy on top of it.
					Intent it = new Intent(activity, ActivityTrDetail.class);
					it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
					activity.overridePendingTransition(R.anim.slide_in_up,
							R.anim.slide_out_up);
				}
			});
			
			moreNumberButton = (Button) rootView
					.findViewById(R.id.btn_moreNumber);
			moreNumberButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Passes this fragment as the ActivityResultListener, so the picker's outcome
					// comes back through onResult or onCancel.
					CommonFunctions.showNumberPicker(activity, 2, SeriesLuckyPlusFragment2.this);
				}
			});
			
			advanceDrawButton = (Button) rootView
					.findViewById(R.id.btn_advancdraw);

			advanceDrawButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The All box is unchecked before advance draws are chosen, and the
					// advance-draw screen is started for a result under request code 111.
					MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);
					if (allCheckBox.isChecked()) {
						allCheckBox.setChecked(false);
					}
					Intent it = new Intent(activity, AdvanceDraw.class);
					it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					SeriesLuckyPlusFragment2.this.startActivityForResult(it, 111);
				}
			});

			// Passing false labels the ranges without clearing any cells.
			setupRangeViews(false);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// These lookups sit outside the try block, so they run even when something above failed.
		resultButton = (Button) rootView.findViewById(R.id.btnRsultChart);
		resultLayout = (LinearLayout) rootView.findViewById(R.id.layout_result1);

		resultButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultButton.setText("Result");

				String packageName = activity.getPackageName();

				// The button toggles the result panel: a second press hides it again through
				// resetResultView.
				if (resultLayout.getVisibility() == View.VISIBLE) {
					resetResultView();
				} else {

					// Starts the background fetch of the chart and shows the panel at once; the
					// per-range quantity and amount views are hidden while the panel is visible.
					new ResultTask().execute();
					MainMenuActivity.showTodayResult(activity, rootView,
							resultButton, AppConfig.selectedDrawCode);
					resultLayout.setVisibility(View.VISIBLE);
					
					for (int tableRow = 1; tableRow < 11; tableRow++) {
						int resId1 = getResources().getIdentifier(
								"tv_series_newlp_qty" + tableRow, "id", packageName);
						TextView tv = (TextView) activity.findViewById(resId1);
						tv.setVisibility(View.INVISIBLE);
						int resId2 = getResources().getIdentifier(
								"tv_series_newlp_rs" + tableRow, "id", packageName);
						TextView tv2 = (TextView) activity.findViewById(resId2);
						tv2.setVisibility(View.INVISIBLE);
					}
					
				}

			}
		});
		return rootView;
	}

	/**
	 * Hides the result panel and shows the per-range quantity and amount views again; it uses the
	 * packageName field, so it needs onCreate to have run.
	 */
	protected void resetResultView() {
		resultButton.setText("Result");
		resultLayout.setVisibility(View.GONE);
		
		for (int tableRow = 1; tableRow < 11; tableRow++) {
			int resId1 = getResources().getIdentifier(
					"tv_series_newlp_qty" + tableRow, "id", packageName);
			TextView tv = (TextView) activity.findViewById(resId1);
			tv.setVisibility(View.VISIBLE);
			int resId2 = getResources().getIdentifier(
					"tv_series_newlp_rs" + tableRow, "id", packageName);
			TextView tv2 = (TextView) activity.findViewById(resId2);
			tv2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the cell use the custom keyboard: gaining focus or being clicked shows it if it is
	 * hidden, and a touch is handled without the system keyboard opening.
	 */
	public void bindCellListeners(int cellId) {
		EditText cellView = (EditText) activity.findViewById(cellId);
		// For grid cells, resetCells replaces this focus listener with the fragment's own
		// onFocusChange right after, since a view keeps only one focus listener.
		cellView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && !keyboardHelper.isKeyboardVisible()) {
					keyboardHelper.showKeyboard(view);
				}
			}
		});
		cellView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!keyboardHelper.isKeyboardVisible()) {
					keyboardHelper.showKeyboard(view);
					touchInput = false;
				}
			}
		});

		// Returning true consumes the touch, so the cell's normal touch handling runs only through
		// the onTouchEvent call made here.
		cellView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				EditText et = (EditText) view;

				// Input type is set to "none" to prevent system keyboard
				int inType = et.getInputType();
				// With the input type set to none while the event is processed, the cursor moves
				// but no system keyboard appears; the original type is restored right after.
				et.setInputType(InputType.TYPE_NULL);
				et.onTouchEvent(event);
				et.setInputType(inType);

				view.performClick();
				touchInput = true;

				return true;
			}
		});

		CommonFunctions.bindUppercaseInput(cellView,
				(EditText) activity.findViewById(R.id.etv_numBarcode));

		// Adds the no-suggestions flag to the cell's existing input type bits.
		cellView.setInputType(cellView.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/**
	 * Called when the number picker returns: a RESET result clears everything, then the range
	 * labels and advance draw are reset and focus goes to the first enterable cell, etNewlprow10
	 * in family-pack mode or the first row cell otherwise.
	 */
	@Override
	public void onResult(Activity activity, String result) {
		if (result.equalsIgnoreCase("RESET")) {
			resetCells(this.activity, false, true);
		}

		setupRangeViews(false);
		MainMenuActivity.resetAdvanceDraw(advanceDrawButton);

		int resId = 0;
		if (familyPackCheckBox.isChecked()) {

			resId = getResources().getIdentifier("etNewlprow10", "id", packageName);
		} else {

			resId = getResources().getIdentifier("etNewlpRow1", "id", packageName);
		}
		EditText cell = (EditText) this.activity.findViewById(resId);
		cell.requestFocus();
		// Showing and then hiding the keyboard leaves the cell focused with the custom keyboard
		// closed.
		keyboardHelper.showKeyboard(cell);
		keyboardHelper.hideKeyboard();
		resetResultView();

		// Returns the even/odd spinner to All; if the position changes, its listener clears the
		// cells again and re-enables every grid cell.
		evenOddSpinner.setSelection(0);

	}

	/**
	 * With initialize true it attaches the watchers and listeners to all 100 grid cells, 10 row
	 * cells and 10 column cells, which onActivityCreated does once; otherwise it clears every
	 * non-empty cell. newDraw, or keepRangeGrids being off, also clears the quantity and amount
	 * views and, with keepRangeGrids on, every stored grid.
	 */
	public void resetCells(Activity activity, boolean initialize,
			boolean newDraw) {
		String packageName = activity.getPackageName();

		// Reset all cells from 00 to 99
		try {
			for (int line = 10; line < 110; line++) {

				int resId = getResources().getIdentifier("etNewlprow" + line, "id",
						packageName);
				EditText cell = (EditText) activity.findViewById(resId);
				if (cell != null) {
					if (initialize) {
						bindCellListeners(cell.getId());
						cell.addTextChangedListener(new CellWatcher(resId));
						
						cell.setOnFocusChangeListener(this);
					} else {
						if (!cell.getText().toString().isEmpty()) {
							// The skip flag is set just before each clear, so the cell's watcher
							// skips the recount for that one change.
							skipCellWatch = true;
							cell.setText("");
						}
					}
				}
			}

			// Reset all rows
			for (int tableRow = 1; tableRow < 11; tableRow++) {
				int resId = getResources().getIdentifier("etNewlpRow" + tableRow, "id",
						packageName);
				EditText rowCell = (EditText) activity.findViewById(resId);
				if (rowCell != null) {
					if (initialize) {
						bindCellListeners(rowCell.getId());
						rowCell.addTextChangedListener(new RowWatcher(resId));
					} else {
						if (!rowCell.getText().toString().isEmpty()) {
							// Stops RowWatcher from copying the emptied row cell into its grid
							// line; only non-empty cells are cleared, so the flag is always
							// consumed.
							skipColumnWatch = true;
							rowCell.setText("");
						}
					}
				}
			}

			// Reset all columns
			for (int tableRow = 1; tableRow < 11; tableRow++) {
				int resId = getResources().getIdentifier("etNewlpCol" + tableRow, "id",
						packageName);
				EditText colCell = (EditText) activity.findViewById(resId);
				if (colCell != null) {
					if (initialize) {
						bindCellListeners(colCell.getId());
						colCell.addTextChangedListener(new ColumnWatcher(resId));
					} else {
						if (!colCell.getText().toString().isEmpty()) {
							skipColumnWatch = true;
							colCell.setText("");
						}
					}
				}
			}

			// If new draw selected
			if (newDraw || AppConfig.keepRangeGrids == false) {
				// Reset total quantity and amount figures
				for (int tableRow = 1; tableRow < 12; tableRow++) {
					// The loop includes index 11, the grand total views, so totals are cleared
					// along with the ten ranges.
					TextView txtView = (TextView) activity.findViewById(getResources().getIdentifier("tv_series_newlp_qty" + tableRow, "id", packageName));
					if (!txtView.getText().toString().isEmpty()) {
						txtView.setText("");
					}
					txtView = (TextView) activity.findViewById(getResources().getIdentifier("tv_series_newlp_rs" + tableRow, "id", packageName));
					if (!txtView.getText().toString().isEmpty()) {
						txtView.setText("");
					}
				}

				// Here check if sound order is set to true, then only reset row
				// labels and detail values
				if (AppConfig.keepRangeGrids == true) {
					// Initialize all newluckyplus variables
					for (int row = 0; row < 10; row++) {
						// Every stored cell is set to "" rather than left null, which
						// buildTicketParams and onClick rely on when they read them.
						for (int column = 0; column < 10; column++) {
							for (int cell = 0; cell < 10; cell++) {
								cellValues[row][column][cell] = "";
							}
						}
						rowFilled[row] = false;
					}
					for (int array = 0; array < 10; array++) {
						for (int index = 0; index < 10; index++) {
							rowLabels[array][index] = "";
							columnLabels[array][index] = "";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * activity and packageName are set here, and nearly every other method depends on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		packageName = activity.getPackageName();
	}

	/**
	 * Labels all ten range views as series plus range plus price and gives them the yellow
	 * background, makes each one a click target for onClick, and marks range 0 as selected;
	 * passing true clears the cells first.
	 */
	public void setupRangeViews(Boolean reset) {
		if (reset)
			resetCells(activity, false, true); // Reset cells when changing range

		// Example: with mrp "2" each label ends in " (Rs.2)".
		String resultRate1 = " (Rs."
				+ AppConfig.seriesDraws.get(AppConfig.currentDrawCode)
						.get("mrp") + ")";
		// Only the selection index returns to 0; stored grids and filled flags are kept.
		selectedRow = 0;

		for (int column = 1; column < 11; column++) {
			int resId = getResources()
					.getIdentifier("tvNlpRange" + column, "id",
							activity.getPackageName());
			// The first range view is remembered as selected; onClick later reads its tag to know
			// which range it is leaving.
			TextView rangeView = (TextView) rootView.findViewById(resId);

			// Remember the first range view as the selected one
			if (column == 1) {
				selectedRangeView = rangeView;
			}

			// Set dynamic range text for all range views
			rangeView.setText(AppConfig.selectedSeries
					+ AppConfig.seriesRanges[column - 1] + resultRate1);
			rangeView
					.setBackgroundResource(R.color.sale_screen_yellow);
			// The fragment itself handles range taps, which is why it implements OnClickListener.
			rangeView.setOnClickListener(this);
		}

		// Set cell hints for the first range
		setCellHints("0");
	}

	// Rebinds the key listener to the keyboard view
	@Override
	public void onCancel(Activity activity) {
		// keyboardView is taken from keyboardHelper in onActivityCreated, so this callback needs
		// that method to have run.
		keyboardView.setOnKeyboardActionListener(keyActionListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Builds the even/odd spinner, the All and family-pack boxes, the custom keyboard and the
	 * amount spinner, then calls resetCells with initialize true so the cell listeners are
	 * attached only after every view they use exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Item order gives the positions used by evenOddMode: 0 All, 1 Even, 2 Odd.
		evenOddAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		evenOddAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		evenOddAdapter.add("All");
		evenOddAdapter.add("Even");
		evenOddAdapter.add("Odd");

		evenOddSpinner = (Spinner) activity
				.findViewById(R.id.spinner_Nlpevenodd);
		evenOddSpinner.setAdapter(evenOddAdapter);
		evenOddSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						try {
							// Any mode change first clears the grid and the advance draw, then
							// enables the cell pattern for that mode.
							evenOddMode = parent.getSelectedItemPosition();
							
							resetCells(activity, false, true);
							MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
							
							 // All mode enables every grid cell, and every column cell unless the
							 // family pack keeps them disabled.
							 if (evenOddMode == 0) {
							 
							        rowIndex=1;
							        while (rowIndex < 11) {
							            for (int column = 0; column < 10; column++) {
							                // Example: rowIndex 10 with column 3 builds
							                // etNewlprow103.
							                int resId = getResources().getIdentifier("etNewlprow" + rowIndex + column, "id", packageName);
							                EditText etDivider = ((EditText) activity.findViewById(resId));
							                etDivider.setEnabled(true);
							            }
							 
							            if (!familyPackCheckBox.isChecked()) {
							                int colId = getResources().getIdentifier("etNewlpCol" + rowIndex,"id", packageName);
							                EditText etDivider2 = ((EditText) activity.findViewById(colId));
							                etDivider2.setEnabled(true);
							            }
							            rowIndex++;
							        }
			       	                 } 
							 else if (evenOddMode == 1) {

				                 // Even: enable only the even cells and the odd columns
				                 rowIndex=1;
				                 while (rowIndex < 11) {
				                     for (int column = 0; column < 10; column++) {
				                         int resId = getResources().getIdentifier("etNewlprow" + rowIndex + column, "id", packageName);
				                         EditText etDivider = ((EditText) activity.findViewById(resId));
				                         // Even mode enables grid columns 0, 2, 4, 6 and 8; column
				                         // cell k feeds grid column k - 1, so the odd-numbered
				                         // column cells stay enabled.
				                         if ((column % 2) == 0) {
				                             etDivider.setEnabled(true);
				                         }
				                         else {
				                             etDivider.setEnabled(false);
				                         }
				                     }
				 
				                     int colId = getResources().getIdentifier("etNewlpCol" + rowIndex, "id",packageName);
				                     EditText colDivider = ((EditText) activity.findViewById(colId));
				 
				                     // Column cells 2, 4 and so on feed the disabled odd grid
				                     // columns, so they are disabled in Even mode.
				                     if ((rowIndex % 2) == 0) {
				                         colDivider.setEnabled(false);
				                     }
				                     else {
				                         colDivider.setEnabled(true);
				                     }
				 
				                     rowIndex++;
				                 }
							 	 
								// Focus starts at the first enabled cell of the even pattern.
								int resId = getResources().getIdentifier("etNewlprow10",
										"id", packageName);
								EditText etDivider = (EditText) activity
										.findViewById(resId);
								etDivider.requestFocus();
							} 
							else if (evenOddMode == 2) {
								
				                 // Odd: enable only the odd cells and the even columns
				                 rowIndex=1;
				                 while (rowIndex < 11) {
				                     for (int column = 0; column < 10; column++) {
				                         int resId = getResources().getIdentifier("etNewlprow" + rowIndex + column, "id", packageName);
				                         EditText etDivider = ((EditText) activity.findViewById(resId));
				 
				                         // Odd mode is the mirror image: grid columns 1, 3, 5, 7
				                         // and 9 and the even-numbered column cells are enabled.
				                         if ((column % 2) == 0) {
				                             etDivider.setEnabled(false);
				                         }
				                         else {
				                             etDivider.setEnabled(true);
				                         }
				                     }
				 
				                     int colId = getResources().getIdentifier("etNewlpCol" + rowIndex, "id", packageName);
				                     EditText colDivider = ((EditText) activity.findViewById(colId));
				 
				                     if ((rowIndex % 2) == 0) {
				                         colDivider.setEnabled(true);
				                     }
				                     else {
				                         colDivider.setEnabled(false);
				                     }
				 
				                     rowIndex++;
				                 }
				 
				                 // Focus starts at etNewlprow11, the first enabled cell of the odd
				                 // pattern.
				                 int resId = getResources().getIdentifier("etNewlprow11", "id", packageName);
				                 EditText etDivider = (EditText) activity.findViewById(resId);
				                 etDivider.requestFocus();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// Ticking or unticking All clears the grid and totals, so quantities are always entered
		// after the choice.
		allCheckBox = (CheckBox) activity.findViewById(R.id.chk_numnewAll);
		allCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				resetCells(activity, false, true);
			}
		});

		familyPackCheckBox = (CheckBox) activity
				.findViewById(R.id.chbox_Nlpfamilypack);
		// The family pack turns off all row and column cells so quantities go only into single
		// grid cells, and it fixes the spinner on All while it stays checked.
		familyPackCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int cell;

						// Disable row and column cells for family pack
						for (int row = 1; row < 11; row++) {
							int resId = getResources().getIdentifier(
									"etNewlpRow" + row, "id",
									packageName);
							EditText rowText = ((EditText) activity
									.findViewById(resId));
							// The same check governs row cells and column cells, so both are
							// always disabled or enabled together.
							if (isChecked) {
								rowText.setEnabled(false);
							} else {
								rowText.setEnabled(true);
							}

							int colId = getResources().getIdentifier(
									"etNewlpCol" + row, "id",
									packageName);
							EditText colText = ((EditText) activity
									.findViewById(colId));
							if (isChecked) {
								colText.setEnabled(false);
							} else {
								colText.setEnabled(true);
							}
						}

						// Clean up old family 8 pack cells
						if (isChecked == false) {
							// On uncheck, the highlight of the last family set is replaced by the
							// normal border; each number n is drawn in cell etNewlprow(n+10).
							evenOddSpinner.setEnabled(true);
							for (rowIndex = 0; rowIndex < selectionCount; rowIndex++) {
								cell = selectionIndices[rowIndex] + 10;
								int resId = getResources().getIdentifier("etNewlprow" + cell, "id", packageName);
								currentCell = (EditText) activity.findViewById(resId);
								currentCell.setBackgroundResource(R.drawable.rounded_corner_border);
							}
						}

						// Now check if familypack is checked
						if (isChecked) {
							// On check, everything is cleared first so no old quantities stay
							// outside the family set.
							resetCells(activity, false, true);
							// Because the box is already checked, the All branch of the spinner
							// listener leaves the column cells disabled.
							evenOddSpinner.setSelection(0);
							evenOddSpinner.setEnabled(false);
							cell = getResources().getIdentifier("etNewlprow10",
									"id", packageName);
							currentCell = (EditText) activity
									.findViewById(cell);
							currentCell.requestFocus();
							// Highlights the family of etNewlprow10, which is number 0.
							focusRowCells(currentCell, currentCell.isFocused());
						} 

					}
				});

		// The keyboard is built from the hexkbd XML layout; keyboardView comes from this helper,
		// and the final resetCells call of this method attaches the cell listeners.
		keyboardHelper = new KeyboardHelper(activity,
				R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();

		amountAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		amountAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		// Each amount option is numberSeriesValues[i] times the ticket price, with two decimals.
		// Example: values "1" and "5" with price "2" give "2.00" and "10.00".
		Double mrpRate = Double
				.parseDouble(AppConfig.seriesDraws.get(
						AppConfig.currentDrawCode).get("mrp"));
		for (int amount = 0; amount < AppConfig.numberSeriesValues.length; amount++) {
			amountAdapter.add(String.format(Locale.US, "%.2f", (Double.parseDouble(AppConfig.numberSeriesValues[amount]) * mrpRate)));
		}

		amountSpinner = (Spinner) activity.findViewById(R.id.spinner_numlpls);
		amountSpinner.setAdapter(amountAdapter);
		amountSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// selectedAmount is the text of the chosen option and becomes the unit
						// price in showQuantityAndAmount, so it must be set before any cell
						// watcher reaches that method.
						selectedAmount = parent
								.getSelectedItem().toString();
						
						// The index, not the text, gives the block count sent with the sale.
						selectedAmountIndex = parent.getSelectedItemPosition();
						
						int qtyId = getResources()
								.getIdentifier(
										"tv_series_newlp_qty"
												+ (selectedRow + 1),
										"id",
										activity.getPackageName());
						int rsId = getResources()
								.getIdentifier("tv_series_newlp_rs"
										+ (selectedRow + 1), "id", activity
										.getPackageName());
						// A new price changes the amount of the selected range, so that range and
						// the grand totals are recomputed.
						showQuantityAndAmount(qtyId, rsId,
								selectedRow);

						updateTotals();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// Now reset cells
		resetCells(activity, true, true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Handles a tap on a range view. With keepRangeGrids on, it saves the outgoing range's grid,
	 * row cells and column cells, then clears the screen and restores the incoming range from
	 * storage; otherwise it only unchecks All and resets the advance draw before the clear.
	 */
	@Override
	public void onClick(View view) {
		
		TextView tappedItem;
		String tag;
		int i;
		try{
	
			tappedItem = (TextView) view;
			// The tag holds the one-based range number; a missing or non-numeric tag throws and is
			// caught below, leaving the selection unchanged.
			tag = tappedItem.getTag().toString().trim();
			
			 // Tapping the range that is already selected does nothing.
			 if (selectedRow == (Integer.parseInt(tag) - 1)) {
				return;
			}
	
			// Example: tag "4" selects range index 3.
			selectedRow = Integer.parseInt(tag) - 1;
	
			if (AppConfig.keepRangeGrids == true) {
				
				// selectedRow already points at the new range, so the old one is read from the tag
				// of the previously highlighted view.
				int oldSelection = Integer.parseInt(selectedRangeView.getTag()
						.toString().trim()) - 1;
	
				// The old range's filled flag is recomputed from what is on screen now.
				rowFilled[oldSelection] = false;
	
				int resId;
	
				//Store currently selected number series
				if (allCheckBox.isChecked()) {
					// With All checked, the on-screen grid is copied into all ten ranges and each
					// is marked filled; empty cells do not overwrite earlier stored values in this
					// branch.
					allCheckBox.setChecked(false);
					for (i = 0; i < 10; i++) {
						for (int line = 1; line < 11; line++) {
							for (int column = 0; column < 10; column++) {
								 resId = getResources().getIdentifier("etNewlprow" + line + column, "id", packageName);
								EditText etDivider = (EditText) activity.findViewById(resId);
								if (!etDivider.getText().toString().trim().isEmpty()) {
									rowFilled[i] = true;
									cellValues[i][line - 1][column] = etDivider.getText().toString();
								}
							}
						}
					}
				} else {
					// Every cell, empty or not, is copied, so the stored grid fully replaces the
					// old range's snapshot.
					for (int line = 1; line < 11; line++) {
						for (int column = 0; column < 10; column++) {
							 resId = getResources().getIdentifier("etNewlprow" + line + column, "id", packageName);
							EditText etDivider = (EditText) activity.findViewById(resId);
							// The flag is set when a cell has any text; the isEmpty test is the
							// one that decides.
							if (etDivider.getText().toString().trim() != "" && !etDivider.getText().toString().isEmpty()) {
								rowFilled[oldSelection] = true;
							}
							cellValues[oldSelection][line - 1][column] = etDivider.getText().toString();
						}
					}
				}
	
				// Row and column cells of the old range are saved trimmed, for restoring when the
				// range is selected again.
				for (int line = 1; line < 11; line++) {
					 resId = getResources().getIdentifier("etNewlpRow" + line, "id", packageName);
					EditText etDivider = (EditText) activity
							.findViewById(resId);
					rowLabels[oldSelection][line - 1] = etDivider.getText().toString().trim();
					
					 resId = getResources().getIdentifier("etNewlpCol" + line, "id", packageName);
					EditText etDivider2 = (EditText) activity.findViewById(resId);
					columnLabels[oldSelection][line - 1] = etDivider2.getText()
							.toString().trim();
	
				}
			}else{
				
				//If sound order is no set to true then just reset cells
				if (allCheckBox.isChecked()) {
					allCheckBox.setChecked(false);
					
				}
				
				MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
			}
			
			setCellHints(String.valueOf(selectedRow));
	
			// Now clear current cells
			resetCells(activity, false, false);
	
			// The cells were just cleared with newDraw false, so each range keeps its own quantity
			// and amount views while the grid empties.
			if (tappedItem != null && tappedItem != selectedRangeView) {
				
				
				// Each range has its own highlight color resource named rs_num_range plus its tag,
				// and the previous view gets the shared rs_num_rangeCommon color.
				int colorId = getResources().getIdentifier("rs_num_range" + tag, "color", packageName);
				
				tappedItem.setBackgroundColor(getResources().getColor(colorId));
	
				
				if (selectedRangeView != null) {
					
					colorId = getResources().getIdentifier("rs_num_rangeCommon", "color", packageName);
					selectedRangeView.setBackgroundColor(getResources().getColor(colorId));
				}
				// Remember current selected view for later on
				selectedRangeView = tappedItem;
				// Restores the incoming range's snapshot; nothing is restored when keepRangeGrids
				// is off.
				if (AppConfig.keepRangeGrids == true) {
					int resId = 0;
					//Restore prediction values for current selection
					
					for (int line = 1; line < 11; line++) {
						for (int column = 0; column < 10; column++) {
							resId = getResources().getIdentifier(
									"etNewlprow" + line + column, "id", packageName);
							EditText etDivider = (EditText) activity.findViewById(resId);
							// Only non-empty stored values are written; each write fires
							// CellWatcher, which recomputes the selected range's totals from the
							// restored grid.
							if (!cellValues[selectedRow][line - 1][column].equals("")) {
								etDivider.setText(cellValues[selectedRow][line - 1][column]);
							}
						}
					}
					// Restore the row and column values
					
					for (int line = 1; line < 11; line++) {
						 resId = getResources().getIdentifier("etNewlpRow" + line, "id", packageName);
						EditText etDivider = (EditText) activity.findViewById(resId);
						// The skip flag before each row cell write stops RowWatcher from
						// overwriting the restored grid cells with values derived from the row
						// cell.
						skipColumnWatch = true;
						etDivider.setText(rowLabels[selectedRow][line - 1]);
					}
					
					 for (int line = 1; line < 11; line++) {
						 resId = getResources().getIdentifier("etNewlpCol" + line, "id", packageName);
						EditText etDivider = (EditText) activity.findViewById(resId);
						// Column cell writes use the same skip flag, so ColumnWatcher does not
						// refill the column either.
						skipColumnWatch = true;
						etDivider.setText(columnLabels[selectedRow][line - 1]);

					}
					
					
				}
				 
			} else if (selectedRangeView != null) {
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sums the ten per-range quantity and amount views, multiplies both by the number of advance
	 * draws when any are selected, and writes the results to the grand total views (index 11) that
	 * the sale checks read.
	 */
	private void updateTotals() {
		int Qtyt;
		Double Rst, RsValue = 0.00;
		Qtyt = 0;
		// Empty views count as zero; a non-numeric quantity makes parseInt throw.
		for (int rp = 1; rp < 11; rp++) {

			int qtyId = getResources().getIdentifier(
					"tv_series_newlp_qty" + rp, "id",
					activity.getPackageName());
			TextView qtyText = (TextView) activity
					.findViewById(qtyId);
			if (!qtyText.getText().toString().equalsIgnoreCase("")){
				Qtyt = Integer.parseInt(qtyText.getText().toString())
						+ Qtyt;
			
			}

			int rsId = getResources()
					.getIdentifier("tv_series_newlp_rs" + rp, "id",
							activity.getPackageName());
			TextView rstext = (TextView) activity.findViewById(rsId);

			if (!rstext.getText().toString().equalsIgnoreCase("")) {

				Rst = Double.parseDouble(rstext.getText().toString());

				RsValue = RsValue + Rst;
			}

		}
		
		if(!AdvanceDraw.getSelectedDrawCodes().isEmpty())
		{
			String drawCodes = AdvanceDraw.getSelectedDrawCodes();

			// split drops trailing empty strings, so a list ending in a comma counts its entries
			// exactly. Example: quantities 3 and 2 with amounts 6.00 and 4.00 and codes "A,B,"
			// give 2 draws, so 10 tickets and 20.00.
			String[] drawLabelArray = drawCodes.split(",");   //To check how many draws are to be played.
			int drawLabelCount = drawLabelArray.length; 
			RsValue = RsValue *drawLabelCount;
			Qtyt = Qtyt * drawLabelCount;

		}



		TextView Qtytxt = (TextView) activity
				.findViewById(R.id.tv_series_newlp_qty11);
		Qtytxt.setText(String.valueOf(Qtyt));

		TextView Rstxt = (TextView) activity
				.findViewById(R.id.tv_series_newlp_rs11);
		// The total is always formatted with two decimals in US style, so it parses back with
		// Double.parseDouble in onKey and buildTicketParams.
		Rstxt.setText(String.format(Locale.US, "%.2f", RsValue));
		
		

	}

	/**
	 * Adds up the integer quantities of all 100 grid cells and prices them at selectedAmount; with
	 * All checked the same figures go into all ten range rows, otherwise only into the given
	 * views. A zero quantity or amount shows as blank.
	 */
	private void showQuantityAndAmount(int qtyId,int rsId,int i) {
		//This function will fill qty and amount columns
		int qty = 0;
		// Sum the quantities of all cells
		for (int line = 10; line < 110; line++) {
			// Missing or empty cells are skipped; text that is not a whole number makes parseInt
			// throw.
			int resId = getResources().getIdentifier("etNewlprow" + line, "id",
					packageName);

			EditText cellView = (EditText) activity.findViewById(resId);
			if ((cellView != null)
					&& !cellView.getText().toString()
							.equalsIgnoreCase("")) {
				qty = qty
						+ Integer.parseInt(cellView.getText().toString());
			}
		}



		// The unit price is the selected amount option. Example: 7 tickets at 2.00 show "7" and
		// "14.00".
		Double series_rs =Double.parseDouble(selectedAmount);

		// Set all box and packs figures
		if (allCheckBox.isChecked()) {
			
			// Every range shows the same figures because the one on-screen grid is sold for all
			// ranges when All is checked.
			for (int tableRow = 1; tableRow < 11; tableRow++) {
				int resId = getResources().getIdentifier(
						"tv_series_newlp_qty" + tableRow, "id", packageName);
				TextView tv = (TextView) activity.findViewById(resId);
				if (qty > 0) {
					tv.setText(String.valueOf(qty));
				} else
					tv.setText("");
				int rsresId = getResources().getIdentifier(
						"tv_series_newlp_rs" + tableRow, "id",
						packageName);
				TextView rstv = (TextView) activity
						.findViewById(rsresId);
				rstv.setText(String.format(Locale.US, "%.2f", qty *series_rs));
				// A zero amount is blanked, so the view stays empty instead of showing 0.00.
				if ((rstv.getText().toString()).equalsIgnoreCase("0.00")) {
					rstv.setText("");
				}

			}

		} else {
			// Only the views passed in are updated, which callers derive from selectedRow.
			TextView tv = (TextView) activity.findViewById(qtyId);
			if (qty > 0) {
				tv.setText(String.valueOf(qty));
			} else
				tv.setText("");
			TextView rstv = (TextView) activity.findViewById(rsId);
			rstv.setText(String.format(Locale.US, "%.2f", qty *series_rs));
			if ((rstv.getText().toString()).equalsIgnoreCase("0.00")) {
				rstv.setText("");
			}

		}

	}

	

	/**
	 * For the grid line whose number equals the cell's tag, finds the focused cell in that line,
	 * turns it into its number 0 to 99, and fills selectionIndices with the eight related numbers;
	 * in family-pack mode those cells are highlighted.
	 */
	private void focusRowCells(EditText currentCell, boolean focus) {

		for (int rp = 1; rp < 11; rp++) {
			if (focus == true
					&& (Integer.parseInt(currentCell.getTag().toString()) == rp)) {

				String s;
				int num1 = 0;

				// If no cell in that line is focused, num1 stays 0 and the family of 00 is built.
				for (rowIndex = 0; rowIndex < 10; rowIndex++) {

					int etCellId = getResources().getIdentifier(
							"etNewlprow" + rp + rowIndex,
							"id", packageName);
					EditText etcurrentCell = ((EditText) activity.findViewById(etCellId));
					if (etcurrentCell.isFocused()) {
						s = "" + rp + rowIndex;
						System.out.println("value s= " + s);
						num1 = Integer.parseInt(s) - 10;
						System.out.println("value num1= " + num1);
						// The prefixed value is parsed and then reduced modulo 100 below, so only
						// the last two digits, num1 itself, survive.
						if (num1 < 9) {
							s = AppConfig.selectedNumberKey + "00" + String.valueOf((num1));
						} else {
							s = AppConfig.selectedNumberKey + "0" + String.valueOf((num1));
						}
						System.out.println("value s2= " + s);
						num1 = Integer.parseInt(s);
						break;
					}
				}

				// Example for 24: the family is 24, 29, 79, 74, 42, 92, 97 and 47; entries can
				// repeat, as 55 gives 55, 50, 00, 05, 55, 05, 00 and 50.
				num1 = num1 % 100;
				// The count is rebuilt from zero and always ends at eight.
				selectionCount = 0;
		        // Tens and units digits of the number; a digit d becomes (d + 5) mod 10 through
		        // digitMap.
		        int digit0 = num1 / 10;
	            int digit1 = num1 % 10;
	            
	            // The selected number itself
	            selectionIndices[selectionCount++] = num1;
	            
	            // The number with its second digit shifted by five
	            selectionIndices[selectionCount++] = (digit0 * 10) + Integer.parseInt(digitMap.get(String.valueOf(digit1)));
	       
	            // Both numbers with both digits shifted by five
	            for (rowIndex = 0; rowIndex < 2; rowIndex++)
	            {
	                // Entries 2 and 3 shift both digits of entries 0 and 1.
	                digit0 = selectionIndices[rowIndex] / 10;
	                digit1 = selectionIndices[rowIndex] % 10;
	                selectionIndices[selectionCount++] = (Integer.parseInt(digitMap.get(String.valueOf(digit0))) * 10) + Integer.parseInt(digitMap.get(String.valueOf(digit1)));
	            }
	 
	            // Both numbers with their digits swapped
	            for (rowIndex = 0; rowIndex < 2; rowIndex++)
	            {
	                // Entries 4 and 5 are entries 0 and 1 with their digits swapped, for example
	                // 24 becomes 42.
	                digit0 = selectionIndices[rowIndex] / 10;
	                digit1 = selectionIndices[rowIndex] % 10;
	                selectionIndices[selectionCount++] = digit0 + (digit1 * 10);
	            }
	 
	            // The swapped numbers with both digits shifted by five
	            for (rowIndex = 4; rowIndex < 6; rowIndex++)
	            {
	                // Entries 6 and 7 shift both digits of the swapped entries 4 and 5.
	                digit0 = selectionIndices[rowIndex] / 10;
	                digit1 = selectionIndices[rowIndex] % 10;
	                selectionIndices[selectionCount++] = (Integer.parseInt(digitMap.get(String.valueOf(digit0)))*10) + Integer.parseInt(digitMap.get(String.valueOf(digit1)));
	            }
				
				// Highlight the related cells of the family pack
				if (familyPackCheckBox.isChecked()) {

					// Number n is drawn in cell etNewlprow(n+10), so 24 becomes etNewlprow34.
					for (rowIndex = 0; rowIndex < selectionCount; rowIndex++) {
						// This also moves the currentCell field to the last highlighted cell.
						int lastIndex = selectionIndices[rowIndex] + 10;
						int etCellIds = getResources().getIdentifier(
								"etNewlprow" + lastIndex, "id",
								packageName);
						this.currentCell = (EditText) activity.findViewById(etCellIds);
						this.currentCell.setBackgroundResource(R.drawable.edittext_focus);
					}

				}

				break;
			}
			}
	}

	/**
	 * Registered by resetCells on the 100 grid cells only. On losing focus in family-pack mode it
	 * removes the highlight from the old family; on gaining focus it rebuilds the family and makes
	 * the focused cell the anchor whose edits CellWatcher copies.
	 */
	@Override
	public void onFocusChange(View view, boolean focus) {
		EditText currentCell = (EditText) view;
		int resId, key = 0;

		// The custom keyboard opens only when it is not already visible.
		if (focus && !keyboardHelper.isKeyboardVisible()) {

			keyboardHelper.showKeyboard(currentCell);
		}
		if (!focus) {
			// The border is restored before focusRowCells builds the next family, which still
			// needs the old indices to be valid.
			if (familyPackCheckBox.isChecked()) {

				key = selectionIndices[0] + 10;
				for (rowIndex = 0; rowIndex < selectionCount; rowIndex++) {
					int lastIndex = selectionIndices[rowIndex] + 10;
					resId = getResources().getIdentifier("etNewlprow" + lastIndex, "id",
							packageName);
					((EditText) activity.findViewById(resId))
							.setBackgroundResource(R.drawable.rounded_corner_border);
				}

			}
		}

		focusRowCells(currentCell, focus);
		if (focus) {
			// After focusRowCells, entry 0 is the focused cell's own number, so the anchor is the
			// cell that gained focus.
			key = selectionIndices[0] + 10;
			focusedCellId = getResources().getIdentifier("etNewlprow" + key,
					"id", packageName);
			this.currentCell = (EditText) activity.findViewById(focusedCellId);
			// Putting the cursor at the end makes typed digits append to the existing quantity.
			int len = this.currentCell.getText().toString().length();
			this.currentCell.setSelection(len);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Totals are refreshed only while the fragment is marked visible to the user.
		if (getUserVisibleHint()) {

			updateTotals();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	

	/**
	 * One per grid cell; after each edit it recomputes the selected range's quantity and amount
	 * and the grand totals, and in family-pack mode it copies the anchor cell's text into the
	 * other seven family cells.
	 */
	private class CellWatcher implements TextWatcher {

		/**
		 * Resource id of the grid cell this watcher was created for.
		 */
		int cellId;

		public CellWatcher(int cellId) {
			this.cellId = cellId;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

			// A programmatic clear or fill set the flag, so this change is skipped and the flag
			// consumed.
			if (skipCellWatch == true)
				skipCellWatch = false;
			else {
				// In family-pack mode only the anchor cell proceeds; the copies written below also
				// run their watchers, but those fail this test and do nothing.
				if ((familyPackCheckBox.isChecked() && cellId == focusedCellId)
						|| !familyPackCheckBox.isChecked()) {

					EditText currentCell = (EditText) activity
							.findViewById(cellId);
					String numUseSelect = currentCell.getText().toString();

					if (familyPackCheckBox.isChecked()) {
						// Entries 1 to 7 receive the anchor's text; skipping the anchor's own id
						// keeps the write from recursing, even when the family repeats the
						// anchor's number.
						for (rowIndex = 1; rowIndex < 8; rowIndex++) {
							int tarCellId = selectionIndices[rowIndex] + 10;
							int etCellIds = getResources().getIdentifier(
									"etNewlprow" + tarCellId, "id", packageName);
							EditText etcurrentCell = (EditText) activity
									.findViewById(etCellIds);

							if (etCellIds != focusedCellId) {
								etcurrentCell.setText(numUseSelect);
							}
						}
					}

					// The recount runs only when the cell's tag is a grid line from 1 to 10; a
					// non-numeric tag makes parseInt throw.
					for (int row = 1; row < 11; row++) {
						if (Integer.parseInt(currentCell.getTag().toString()) == row) {
							int qtyId = getResources()
									.getIdentifier(
											"tv_series_newlp_qty"
													+ (selectedRow + 1),
											"id",
											activity.getPackageName());
							int rsId = getResources()
									.getIdentifier("tv_series_newlp_rs"
											+ (selectedRow + 1), "id",
											activity.getPackageName());
							showQuantityAndAmount(qtyId, rsId, selectedRow);

							updateTotals();

							break;
						}
					}

				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

	}

	/**
	 * One per row cell; typing in row cell r fills grid line r. Each grid cell gets the row value
	 * plus its column cell value when both are present, otherwise the row text itself, and
	 * disabled cells are written only when that sum is non-zero.
	 */
	private class RowWatcher implements TextWatcher {

		int rowId;

		public RowWatcher(int rowId) {
			this.rowId = rowId;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Consumes the flag set before a programmatic write to a row or column cell, so
			// restoring or clearing does not overwrite the grid.
			if (skipColumnWatch == true) {
				skipColumnWatch = false;
				return;
			}

			int baseValue;
			int tableCell;

			// Update related rows and columns
			for (int row = 1; row < 11; row++) {
				// Resolves each row cell id until it matches this watcher's id, which gives the
				// row number used below.
				int resId = getResources().getIdentifier("etNewlpRow" + row, "id", packageName);
				if (resId == rowId) {
					EditText rowCell = (EditText) activity.findViewById(resId);
					// An empty row cell counts as 0.
					baseValue = (rowCell.getText().toString().isEmpty()) ? 0
							: Integer.parseInt(rowCell.getText().toString());

					// Update all cells along this row
					for (int tableRow = 0; tableRow < 10; tableRow++) {
						// Column cell t + 1 supplies the value added to grid column t.
						resId = getResources().getIdentifier("etNewlpCol" + (tableRow + 1), "id", packageName);
						EditText cellView = (EditText) activity.findViewById(resId);
						// Example: row 3 holding 2 and column cell 5 holding 4 put 6 into
						// etNewlprow34; with column cell 6 empty, etNewlprow35 gets 2.
						tableCell = (rowCell.getText().toString().isEmpty() || cellView.getText().toString().isEmpty()) ? 0
								: baseValue + Integer.parseInt(cellView.getText().toString());

						// Grid cell of line row, column tableRow; for example row 3 and tableRow 4
						// build etNewlprow34.
						resId = getResources().getIdentifier("etNewlprow" + row + tableRow, "id", packageName);
						cellView = (EditText) activity.findViewById(resId);
						// The cell watcher is told to skip exactly when a write follows, so each
						// grid cell's own recount is suppressed and the totals are computed once
						// at the end.
						skipCellWatch = (tableCell != 0 || cellView.isEnabled());

						// A zero sum copies the row text, so clearing the row cell clears every
						// enabled cell in that line.
						if (tableCell == 0) {
							if (cellView.isEnabled()) {
								cellView.setText(rowCell.getText().toString());
							}
						} else {
							cellView.setText(String.valueOf(tableCell));
						}
					}

					// Now calculate total numbers from quantity and rs columns of the result box
					int qtyId = getResources().getIdentifier("tv_series_newlp_qty" + (selectedRow + 1), "id", packageName);
					// Totals always go to the selected range's views.
					int rsId = getResources().getIdentifier("tv_series_newlp_rs" + (selectedRow + 1), "id", packageName);
					showQuantityAndAmount(qtyId, rsId, selectedRow);

					updateTotals();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

	}

	/**
	 * One per column cell; typing in column cell k fills grid column k - 1 on every line, with the
	 * column value plus that line's row cell value when both are present, otherwise the column
	 * text. Unlike RowWatcher it writes disabled cells too.
	 */
	private class ColumnWatcher implements TextWatcher {

		int columnId;

		public ColumnWatcher(int columnId) {
			this.columnId = columnId;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Shares the one-shot skip flag with RowWatcher.
			if (skipColumnWatch == true) {
				skipColumnWatch = false;
				return;
			}

			int baseValue;
			int tableCell;
			int resId;

			// Update related rows and columns
			for (int line = 1; line < 11; line++) {
				// Resolves each column cell id until it matches this watcher's id, which gives the
				// column number.
				resId = getResources().getIdentifier("etNewlpCol" + line, "id", packageName);
				if (resId == columnId) {
					EditText colCell = (EditText) activity.findViewById(resId);
					// An empty column cell counts as 0.
					baseValue = (colCell.getText().toString().isEmpty()) ? 0 : Integer.parseInt(colCell.getText().toString());

					// Update all cells along this column
					for (int tableRow = 0; tableRow < 10; tableRow++) {

						resId = getResources().getIdentifier("etNewlpRow" + (tableRow + 1), "id", packageName);
						EditText cellView = (EditText) activity.findViewById(resId);
						// Example: column cell 1 holding 5 and row cell 2 holding 3 put 8 into
						// etNewlprow20.
						tableCell = (colCell.getText().toString().isEmpty() || cellView.getText().toString().isEmpty()) ? 0 : baseValue + Integer.parseInt(cellView.getText().toString());

						resId = getResources().getIdentifier("etNewlprow" + (tableRow + 1) + (line - 1), "id", packageName);
						cellView = (EditText) activity.findViewById(resId);
						// The skip flag is always set because a write always follows.
						skipCellWatch = true;

						// A zero sum copies the column text, so clearing the column cell clears
						// that whole grid column.
						if (tableCell == 0) {
							cellView.setText(colCell.getText().toString());
						} else {
							cellView.setText(String.valueOf(tableCell));
						}
					}

					// Now calculate total numbers from quantity and rs columns of the result box
					int qtyId = getResources().getIdentifier("tv_series_newlp_qty" + (selectedRow + 1), "id", packageName);
					int rsId = getResources().getIdentifier("tv_series_newlp_rs" + (selectedRow + 1), "id", packageName);
					showQuantityAndAmount(qtyId, rsId, selectedRow);

					updateTotals();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

	}

	/**
	 * Fetches today's result chart off the main thread, decrypts it and shows it through
	 * MainMenuActivity; the progress bar shows from start to finish.
	 */
	public class ResultTask extends AsyncTask<Void, Void, String> {

		private ProgressBar progressBar;

		@Override
		protected void onPreExecute() {
			// The view lookup happens on the main thread before background work starts.
			progressBar = (ProgressBar) activity
					.findViewById(R.id.newProgressBar);
			progressBar.setVisibility(View.VISIBLE);

		}

		/**
		 * Runs in the background and returns the raw, still encrypted, reply.
		 */
		protected String doInBackground(Void... unused) {
			return (MainMenuActivity
					.fetchTodayResultChart(activity));
		}

		@Override
		protected void onPostExecute(String result) {

			if (progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			resultButton.setText("Result");

			// The reply is decrypted on the main thread before it is validated.
			result = AesCipher.decrypt(result);


			// The shared error message is cleared before each check, so an earlier message does
			// not carry over.
			ServerResponseChecker.errorMessage = "";
			
			
			if (!ServerResponseChecker
					.isValidResponse(result)) {
				// Show proper error
				if (result == null || result.trim().equals("")) {
					// An empty reply is replaced by a fixed message so the dialog never shows
					// blank text.
					result = "Invalid Server responce.";
				}
				CommonFunctions.showAlertDialog(result,
						activity, "Error");
			} else {
				// Recognize the kind of result to show
				if (result.contains("<NumRChart>")) {
					// The text between the NumRChart tags becomes the selected draw name; a reply
					// with neither tag shows nothing.
					int startPos = result.indexOf("<NumRChart>");
					// Searching from the opening tag finds the closing tag that follows it.
					int endPos = result.indexOf("</NumRChart>", startPos);

					AppConfig.selectedDrawName = result
							.substring(startPos
									+ "<NumRChart>".length(),
									endPos);
					MainMenuActivity
							.showTodayResult(
									activity,
									rootView,
									resultButton,
									AppConfig.selectedDrawName);
				} else if (result.contains("<SerRChart>")) {
					// The text between the SerRChart tags becomes the selected draw code instead.
					int startPos = result.indexOf("<SerRChart>");
					int endPos = result.indexOf("</SerRChart>",
							startPos);

					AppConfig.selectedDrawCode = result
							.substring(startPos
									+ "<SerRChart>".length(),
									endPos);

					MainMenuActivity
							.showTodayResult(
									activity,
									rootView,
									resultButton,
									AppConfig.selectedDrawCode);
				}
			}
		}
	}


	/**
	 * Sends requestParams that buildTicketParams has already built, after checking the network and
	 * print readiness (debug mode, the printer flag, or a successful print-data send), then clears
	 * the grid; the clear does not affect the request already built.
	 */
	private void submitPurchase() {
		// Only sell tickets while the network is connected
		NetworkUtil networkUtil = new NetworkUtil(activity);
		// A new print setting per sale is kept in the field so the sale reply can print through
		// the same object.
		printSetting = new PrintSetting();

		// Without a network connection only a message is shown, and the grid is kept for another
		// try.
		if (!networkUtil.isNetworkConnected()) {
			CommonFunctions.showAlertDialog(
					"Please check internet connectivity", activity,
					AppConfig.ticketType);
		} else if (AppConfig.debugMode
				|| AppConfig.isPrinterConnected
				|| printSetting.sendPrintData(activity,
						AppConfig.ticketType)) {
			// Call Asynchronous task to send ticket parameter to server
			(new SaleTask()).execute();

			// Clear the cells after sending
			resetCells(activity, false, true);
			// All is unchecked after the sale so the next entry starts for a single range.
			if (allCheckBox.isChecked()) {
				allCheckBox.setChecked(false);
			}
		}
	}

	// Stores the balance and last transaction details from the sale response
	private void handleSaleResult(String result) {
		// Splits the '#'-separated reply: fields 1 to 4 are balance, credit limit, server time and
		// last transaction number; field 0 is not read here.
		String[] parts = result.split("#");
		// The new balance and limit are what the next sale's credit check in onKey uses.
		AppSettings.setBalance(parts[1]);
		AppSettings.setCreditLimit(parts[2]);
		AppConfig.serverTime = parts[3];
		// The transaction number is shown, saved as a preference together with the amount, and
		// stored as a transaction record.
		String lastTransNo = parts[4];
		MainMenuActivity.toggleBalanceVisibility(
				(TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2), false);
		((TextView) activity.findViewById(R.id.tv_lastTransNumber)).setText(lastTransNo);
		((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt))
				.setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
		CommonFunctions.savePreference(activity, "T3_SERIES_PREF", "user_trno", lastTransNo);
		CommonFunctions.savePreference(activity, "T3_SERIES_PREF", "user_tramt",
				AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
		CommonFunctions.saveTransaction(getActivity(), lastTransNo,
				String.valueOf(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount),
				"T3_SERIES_PREF");
	}

	/**
	 * Posts requestParams to the sale endpoint in the background behind a progress dialog, then
	 * applies the reply: balance data first, then printing.
	 */
	private class SaleTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;

		/**
		 * Any exception during the post is printed and an empty string is returned, which the
		 * validity check then treats as a bad reply.
		 */
		protected String fetchSaleResponse() {
			String result = new String();

			try {
				FormPoster post = new FormPoster();
				// The endpoint is built from AppConfig.serverHost, AppConfig.seriesFolder and a
				// fixed script name, with requestParams as the form fields.
				result = post.post("http://"+ AppConfig.serverHost+AppConfig.seriesFolder+"rpos_ticketsale.php", requestParams);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * The busy flag is set on the background thread at the start of the post.
		 */
		protected String startTicketSale(Void... params) {
			requestInProgress = true;
			return (fetchSaleResponse());
		}

		protected void onSaleDone(String result) {
			try {
				// The flag is cleared first so a later sale can start even if handling the reply
				// fails.
				requestInProgress = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ServerResponseChecker.errorMessage = "";
				
				// A rejected reply shows the error dialog and leaves balance and printing
				// untouched.
				if (!ServerResponseChecker.isValidResponse(result)) {
					// Show proper error
					showErrorDialog(result, activity);
				} else {
					// The part before "~~" carries the balance fields and the part after carries
					// the print data; a reply without "~~" makes parts[1] throw, which the catch
					// below reports.
					String[] parts = result.split("~~"); // 1st half is results
															// to display. 2nd
															// half is print
															// param

					handleSaleResult(parts[0]);

					// Printing and the advance-draw reset run only when the printer flag is not
					// set; debug mode shows a virtual ticket instead of printing.
					if (!AppConfig.isPrinterConnected)
					{
						MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
											
						if (AppConfig.debugMode) {
							CommonFunctions.showVirtualTicket(activity, parts[1]);
						} else {
							printSetting.printInBackground(activity, parts[1]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
			}
		}

		/**
		 * The background step only marks the sale busy and performs the post.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return startTicketSale(params);
		}

		protected void onPostExecute(String result) {
			onSaleDone(result);
		}

		/**
		 * The progress dialog is shown on the main thread before the post and dismissed in
		 * onSaleDone.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(
					activity, R.layout.custom_dialog);
		}
	}

	/**
	 * Shows the server's message, or a fixed fallback text when it is null or blank.
	 */
	private void showErrorDialog(String msg, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Error Message");
		builder.setMessage(msg == null || msg.trim().equals("") ? "Invalid Server responce.02" : msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Asks before selling over 1000; Yes sends the parameters already built, while No closes the
	 * dialog and leaves the grid as it is.
	 */
	public AlertDialog buildConfirmDialog(String msg, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Purchase Confirmation");
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				submitPurchase();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// The shown dialog is returned so the caller can keep it in activeDialog.
		return builder.show();
	}

	/**
	 * When AppConfig.seriesHint is "1", gives each of the 100 cells the hint selectedNumberKey,
	 * then selectedDigit, then its two-digit index; otherwise existing hints are left alone.
	 */
	protected void setCellHints(String selectedDigit) {
		EditText cellView;
		int resId;
		int value = 0;
		String s;

		// Callers pass "0" on setup and the selected range index on a range change, so range 4
		// uses digit "3".
		s = AppConfig.selectedNumberKey + selectedDigit;
		// Set the cell hints
		if (AppConfig.seriesHint.equalsIgnoreCase("1")) {
			// Cells are visited in id order, so the index runs 0 to 99 along with them.
			for (int line = 10; line < 110; line++) {
				resId = activity.getResources().getIdentifier(
						"etNewlprow" + line, "id", packageName);

				cellView = (EditText) rootView.findViewById(resId);
				// Indexes below 10 get a leading zero; for example etNewlprow10 gets "00" and
				// etNewlprow37 gets "27".
				if (value < 10) {
					cellView.setHint(s + "0" + value);
				} else {
					cellView.setHint(s + value);
				}

				value++;
			}
		}

	}

}
