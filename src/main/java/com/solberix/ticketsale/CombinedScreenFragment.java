/*
 * Runs a two-grid number entry screen for ticket sales. The first grid has rows of columnCount
 * numbers, then a quantity cell and an amount cell; the second has rows of two numbers, then
 * quantity and amount. Only the grid of the selected prize is enabled. Cells are created in
 * onCreateView and get their listeners in onActivityCreated. Input comes from a custom
 * KeyboardView whose enter key runs checkPurchase, which turns the filled rows into requestQuery.
 * submitSale then starts TicketSaleTask, and processResponse stores the returned balance and
 * transaction. Cells are looked up by view ids computed from row and column.
 */
package com.solberix.ticketsale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.activity.PermGameActivity;
import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.NumberRangeInputFilter;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.NetworkUtil;
import com.solberix.net.UrlPoster;
import com.solberix.retailerpos.ActivityTrDetail;
import com.solberix.retailerpos.AdvanceDraw;
import com.solberix.retailerpos.KeyboardHelper;
import com.solberix.retailerpos.MainMenuActivity;
import com.solberix.retailerpos.PrintSetting;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Relies on lifecycle order: onCreate sets activity and the grid ids, onCreateView builds the
 * cells, and onActivityCreated attaches the keyboard and the cell listeners, so no method that
 * touches cells may run before onActivityCreated.
 */
public class CombinedScreenFragment extends Fragment implements ActivityResultListener {

	private View rootView = null;
	private GridLayout gridLayout = null;
	private EditText cellField = null,  et_numberRow = null;
	private RadioButton firstPrizeRadio = null, secondPrizeRadio = null;
	private String packageName;
	
	/**
	 * The two grid ids are resolved by name in onCreate; cellWidth is computed in onCreateView
	 * before the grids are built, and cellHeight is chosen inside buildGrid.
	 */
	private int gridLayout1Id = 0,  gridLayout2Id = 0, cellHeight, cellWidth;
	private Activity activity;
	/**
	 * Set by the touch listener of every cell and read by the click listener to decide whether a
	 * click opens the keyboard.
	 */
	private boolean touched = false;
	
	/**
	 * selectedPrize is 1 for the first grid and 2 for the second. rowCount is the fixed ten rows
	 * of both grids. focusState holds the last checkDuplicate result and blocks moveFocusNext from
	 * moving right when a duplicate was found. A non-zero nonZeroRequired makes buildQueryString
	 * reject any number equal to 0.
	 */
	private int selectedPrize = 1, maxValue = 0, rowCount = 10, columnCount = 0, focusState = 0, nonZeroRequired
			;
	/**
	 * The field that most recently lost focus; the focus listener pads it and checks it for
	 * duplicates when the next field gains focus.
	 */
	private EditText lastFocusedField;
	private TextView totalQtyView, totalAmountView, firstPrizeQtyView, firstPrizeAmountView, secondPrizeQtyView, secondPrizeAmountView;
	private Button advanceDrawButton, trDetailButton;
	private PrintSetting printSetting;
	private ScrollView middleScrollView;
	/**
	 * Raised around programmatic clearing in clearFields; each watcher resets it and returns
	 * early, so clearing a cell does not recompute totals or clear rows.
	 */
	private boolean suppressWatch = false;
	private CheckBox singleQtyCheckBox;
	private KeyboardView keyboardView;
	private KeyboardHelper keyboardHelper;

	/**
	 * Maps the sorted numbers of each row already accepted in buildQueryString to that row number,
	 * to detect two rows with the same set; it is cleared at the start of every build.
	 */
	private HashMap<String, Integer> seenRows = new HashMap<String, Integer>();
	private TextView drawDateView;

	public PermGameActivity gameActivity;
	/**
	 * True only after a key of the custom keyboard; focus, click and touch reset it, so RowWatcher
	 * pads or advances only for typed input and not for text set by code.
	 */
	private boolean keyPressed = false;
	private Spinner drawDateSpinner = null;
	/**
	 * requestQuery is built by checkPurchase and posted later by TicketSaleTask; lastAmount keeps
	 * the total of that request for the last-sale views and preferences.
	 */
	private String requestQuery = "", lastAmount;
	/**
	 * True while TicketSaleTask is between its background request and showResult; the enter key
	 * refuses a new sale while it is set.
	 */
	private boolean requesting = false;
	/**
	 * Holds the last dialog opened from the enter key, so a second enter press is ignored while it
	 * is showing.
	 */
	private AlertDialog purchaseDialog = null;
	/**
	 * Backed directly by PermGameActivity.drawDates, so onResult only needs notifyDataSetChanged
	 * after that list changes.
	 */
	ArrayAdapter<String> drawAdapter = null;
	
	/**
	 * Leaves columnCount, maxValue and nonZeroRequired at 0, so the grids would have no number
	 * columns unless the other constructor is used.
	 */
	public CombinedScreenFragment(){
		
	}
	
	/**
	 * colCount is the number of number cells per first-grid row, maxValue bounds the values
	 * accepted in them, and activity receives the countdown calls.
	 */
	@SuppressLint("ValidFragment")
	public CombinedScreenFragment(int colCount, int maxValue,int nonZeroRequired, PermGameActivity activity){
			this.gameActivity = activity;
			this.columnCount = colCount;
			this.maxValue = maxValue;
			this.nonZeroRequired = nonZeroRequired;
	}
	
	/**
	 * Receives every key of the custom keyboard and applies it to the focused cell: navigation,
	 * delete, done, the enter and clear actions, and digit insertion.
	 */
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {}
		@Override
		public void swipeRight() {}
		@Override
		public void swipeLeft() {}
		@Override
		public void swipeDown() {}
		@Override
		public void onText(CharSequence text) {}
		@Override
		public void onRelease(int primaryCode) {}
		@Override
		public void onPress(int primaryCode) {}
	
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Flags the coming text change as typed input so RowWatcher will pad or advance.
			keyPressed = true;
			View focusCurrent = activity.getWindow().getCurrentFocus();
			
			// Uses an exact class match, so only plain EditText cells are handled and other
			// focused views ignore the keyboard.
			if (focusCurrent != null && focusCurrent.getClass() == EditText.class) {
				EditText edittext = (EditText) focusCurrent;
				Editable editable = edittext.getText();
				int start = edittext.getSelectionStart();
				RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 50, 0, 20);

				if (primaryCode == Keyboard.KEYCODE_DONE) {
					keyboardHelper.hideKeyboard();
					params.setMargins(0, 40, 0, 0);
				}else if (primaryCode == Keyboard.KEYCODE_DELETE) {
					// Deletes the character before the cursor; nothing happens at position 0.
					if (editable != null && start > 0)
						editable.delete(start - 1, start);
					
				}else if(primaryCode == 55002){ // left
					View nextView = edittext.focusSearch(View.FOCUS_LEFT);
					if (nextView != null)
						nextView.requestFocus();
					
				}else if(primaryCode == 55003){ // right
					moveFocusNext(edittext, "R");
					
				}else if(primaryCode == 55000){ // up
					View nextView = edittext.focusSearch(View.FOCUS_UP);
					if (nextView != null)
						nextView.requestFocus();
					
				}else if(primaryCode == 55005){ // down
					View nextView = edittext.focusSearch(View.FOCUS_DOWN);
					// When the next view below is not a cell, as past the last row, focus stays
					// and the keyboard is shown again for the current cell.
					if(nextView != null && nextView.getClass() == EditText.class){
						if (nextView != null)
							nextView.requestFocus();
					}else{
						keyboardHelper.showKeyboard(edittext);
					}
						
				} else if (primaryCode == 55051) { // enter
					// Only one sale can be in progress: the request must be finished and no
					// confirmation or alert from a previous press may still be showing.
					if (!requesting && (purchaseDialog == null || !purchaseDialog.isShowing())) {
						// check Printer connectivity 
						if(!AppConfig.isPrinterConnected && !BluetoothAdapter.getDefaultAdapter().isEnabled() ){
							// prompt user to enable bluetooth for printing.
							CommonFunctions.enableBluetooth(activity);
						}else{
							
							// A result of 0 sells at once, 2 asks for confirmation first, 1 means
							// no row had a quantity, and -1 means buildQueryString has already
							// shown a duplicate alert.
							int result = checkPurchase();
							if (result == 0)
								submitSale();								
							else if (result == 2)
								purchaseDialog = showPurchaseConfirm("Do You Want Tickets of M.R.P. More Than \u20b9 1000.", activity);
							else if (result != -1)
								purchaseDialog = CommonFunctions.showAlertDialog("Invalid combination OR Quantity found to process.", activity,
									"User Notification");
						}
						
					} else {
						Toast.makeText(activity,
								"Please wait, Your Previous request is working already.", Toast.LENGTH_SHORT).show();
					}
				} else if (primaryCode == 55052) { // clear all fields of the selected prize

					// Clears only the grid of the current prize. Example: with the second prize,
					// ids 111 to 114 through 201 to 204 are emptied and focus goes to 111.
					if(selectedPrize == 2){
						clearFields(activity, false, 110, 4);
						((EditText)rootView.findViewById(111)).requestFocus();
					}else if(selectedPrize == 1){
						clearFields(activity, false, 10, columnCount + 2);
						((EditText)rootView.findViewById(11)).requestFocus();
					}
					MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
					
				} else if (editable.length() < 2){
					editable.insert(start, Character.toString((char) primaryCode));
				}
			}
		}
	};

	/**
	 * Turns off the amount column of every row in the active grid: id i*10+columnCount+2 in the
	 * first grid and i*10+104 in the second. This is needed because setEnabledRecursive(true) in
	 * the radio handlers also enables those display-only cells.
	 */
	private void disableCells() {
		for (int i = 1; i <= 10; i++) {
			int id = i * 10 + columnCount + 2;
			if (secondPrizeRadio.isChecked()) {
				id = i * 10 + 100 + 4;
			}
			try {
				EditText etx = (EditText) rootView.findViewById(id);
				etx.setEnabled(false);
				etx.clearFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds requestQuery from the active grid and decides what the enter key does next. The full
	 * query is stored whenever the rows are valid, so submitSale can post it later, including
	 * after a confirmation.
	 */
	private int checkPurchase() {
		
		String numberQty = "", prizeOption = "";
		if (secondPrizeRadio.isChecked()) {
			// Rows of the second grid start at id 110 and have their quantity in column 3; the end
			// bound 201 makes i run 110, 120 ... 200, which is ten rows.
			numberQty = buildQueryString(110, 3 + 1, 200 + 1);
			prizeOption = "2";// selected prize
		}else if (firstPrizeRadio.isChecked()) {
			numberQty = buildQueryString(10, columnCount + 2, 100 + 1);
			prizeOption = "1";// selected prize
		}
		
		System.out.println("debugging:  numberQty=----" + numberQty);
		
		// An empty string means no row had a quantity, or a row was blank or held a zero; both end
		// as result 1.
		if (numberQty != null && !numberQty.isEmpty()) {
			if(numberQty.equalsIgnoreCase("DUPLICATE")){
				return -1; // the user has already been notified
			}else{				
				String drawTime = "", lotCode = AppConfig.currentDrawCode;
				
				// Advance draws replace the current draw code. Each joined list has its final
				// character dropped before it is sent.
				if(!AdvanceDraw.getSelectedDrawTimes().isEmpty()){
					drawTime = AdvanceDraw.getSelectedDrawTimes().substring(0, AdvanceDraw.getSelectedDrawTimes().length() - 1);
					lotCode = AdvanceDraw.getSelectedLotCodes().substring(0,
							AdvanceDraw.getSelectedLotCodes().length() - 1);
				}
				
				// lotcount counts the rows from the '=' signs. Each row adds "&nK=...:&qK=Q",
				// which holds two '=', and the split gives 2k+1 parts for k rows. Example:
				// "&n0=:05:12:&q0=3&n1=:07:09:&q1=2" splits into 5 parts, and 5/2 is 2.
				requestQuery = "agentcode=" + AppSettings.getRetailerCode() + "&drawdate=" 
						+ DateTimeHelper.toIsoDate(drawDateView.getText().toString()) +
						"&drawtime=" + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime")+
						"&opt="+prizeOption + "&drawtimelist=" + drawTime
						+"&mrp=" + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("mrp") + numberQty + 
						"&lotcount=" + numberQty.split("=").length/2 +
						"&lottxt1=" + lotCode +
						"&regTransno=" +"0"+
						"&transAmt=" + totalAmountView.getText().toString() + 
						"&port=" + 0 ;
				
				if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")){
					requestQuery += "&printer=TM-P20";					
				}else{
					requestQuery += "&printer=";
				}
				
				if (singleQtyCheckBox.isChecked())
					requestQuery += "&singleqty=1";
				
				lastAmount = totalAmountView.getText().toString();
				// The amount is truncated to an int before the comparison. Example: "1000.50"
				// becomes 1000 and is sold directly, while "1001.00" gives 1001 and returns 2 for
				// confirmation.
				if(Double.valueOf(Double.parseDouble(lastAmount)).intValue() > 1000){
					return 2;
				}
				return 0;
			}
			
		} else {
			return 1; // zero qty or blank qty
		}
		
	}
	
	/**
	 * Sums the quantity column of the active grid, multiplies the sum by the number of selected
	 * advance lot codes, and writes the quantity and its price at mrp. Example: quantities 3 and 2
	 * with two lot codes give 10; at an mrp of 11 that is "110.00".
	 */
	private void updateTotals() {

		Double totalSale = 0.0;
		int colindex = 0, index = 10;
		
		if (selectedPrize == 1){
			colindex = columnCount + 1;
			index = 10;
		}else if(selectedPrize == 2){
			colindex = 4 - 1;
			index = 110;			
		}
		
		int qty = 0;
		for (int row = 0; row < rowCount; row++) {
			
			// With the first prize and columnCount 5, row 0 reads id 10+0+6 = 16 and row 9 reads
			// id 106.
			int id = index + row * 10 + colindex; // y*10+x
			TextView textView = (TextView) rootView.findViewById(id);
			if (textView  !=null && textView.getText().toString().length() > 0 && !(textView.getText().toString().equalsIgnoreCase("")))
				qty = qty + Integer.parseInt(textView.getText().toString());

		}

		if (!AdvanceDraw.getSelectedLotCodes().isEmpty())
			qty *= AdvanceDraw.getSelectedLotCodes().split(",").length;

		// A zero total leaves both views as they are; TotalWatcher empties them when a quantity is
		// cleared.
		if (qty > 0) {
			totalQtyView.setText(String.valueOf(qty));
			totalSale = Double.parseDouble(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("mrp")) * qty;
			totalAmountView.setText(String.format(Locale.US, "%.2f", totalSale));
		}

	}
	/**
	 * Caches the views used by the other methods. drawDateView is looked up in the activity's
	 * layout, not in this fragment's view.
	 */
	private void bindViews() {
		firstPrizeRadio = (RadioButton)rootView.findViewById(getResources().getIdentifier("first_prize_radiobutton", "id", packageName));
		secondPrizeRadio = (RadioButton)rootView.findViewById(getResources().getIdentifier("second_prize_radiobutton", "id",packageName));
		drawDateSpinner = (Spinner)rootView.findViewById(R.id.spinner_datedraw);
		drawDateView = (TextView) activity.findViewById(R.id.tv_numberGdrawDate);
		totalAmountView = (TextView) rootView.findViewById(R.id.tv_totalRs);
		totalQtyView = (TextView) rootView.findViewById(R.id.tv_totalQty);
		singleQtyCheckBox  = (CheckBox) rootView.findViewById(R.id.chk_SingleQty);
		firstPrizeQtyView = (TextView) rootView.findViewById(R.id.tvFirstPrizeQty);
		firstPrizeAmountView = (TextView) rootView.findViewById(R.id.tvFirstPrizeRs);
		secondPrizeQtyView = (TextView) rootView.findViewById(R.id.tvSecondPrizeQty);
		secondPrizeAmountView = (TextView) rootView.findViewById(R.id.tvSecondPrizeRs);
		middleScrollView = (ScrollView) rootView.findViewById(R.id.middle_scroll_layout);
	}
	
	/**
	 * Compares the text of edittext with every other non-empty number cell of its row and returns
	 * 1 after clearing it, refocusing it and alerting on a match, or 0 otherwise. The comparison
	 * is textual and ignores case, so "5" and "05" count as different; padding on focus loss makes
	 * both appear as "05".
	 */
	private int checkDuplicate(EditText edittext, Boolean moveFocus) {
		String value1 = edittext.getText().toString();
		// Get the value of the sender view
		int row = Integer.parseInt(edittext.getTag().toString());
		int index = row * 10; // y*10+x
		int columnCount1 = columnCount;
		int focusState = 0;
		if(secondPrizeRadio.isChecked()){
			index = row * 10 + 100;
			columnCount1 = 2;
		}
		
		for (int i = 0; i < columnCount1; i++) {
			index++;
			// No comparison is made when the edited cell has id row*10+103 in the second grid, or
			// row*10+6 for 5BY45 tickets and row*10+7 for other types in the first grid. Otherwise
			// ids row*10+1 onward (plus 100 in the second grid) are scanned.
			if((secondPrizeRadio.isChecked() && edittext.getId() == ((row * 10) + 100 + 3)) || firstPrizeRadio.isChecked() && (AppConfig.ticketType.equalsIgnoreCase("5BY45") 
					? edittext.getId() == ((row * 10) + 6) : edittext.getId() == ((row * 10) + 7))){
				
			}else{
				EditText edittext1 = (EditText) rootView.findViewById(index);
				if (!edittext1.getText().toString().isEmpty()) {
					if (!(edittext.getId() == index)) {
						// check the value against the other fields of the row
						String value2 = edittext1.getText().toString();
						if (value2.equalsIgnoreCase(value1)) {
							edittext.setText("");
							edittext.requestFocus();
							CommonFunctions.showAlertDialog("Duplicate numbers is not allowed.", activity,
									"Duplicate Numbers");
							return 1;
						}
					}
				}
			}
		}

		// Only reached when no duplicate was found, so focus advances right only after a unique
		// value.
		if (moveFocus) {
			View nextView = edittext.focusSearch(View.FOCUS_RIGHT);
			if (nextView != null)
				nextView.requestFocus();
			
		}

		return focusState;
	}

	/**
	 * Creates rowCount rows of colCount cells: numberInputAllowed number cells, one quantity cell
	 * limited to 1-99, and one disabled amount cell. The cell in row r and column c gets id
	 * baseIndex+10*(r-1)+c. Example: with base 10 and columnCount 5, row 3 holds ids 31 to 35 for
	 * numbers, 36 for quantity and 37 for amount. The scheme only works while a row has at most
	 * nine cells.
	 */
	private void buildGrid(int resourceID, int rowCount, int colCount, 	int numberInputAllowed, int baseIndex) {
		gridLayout = (GridLayout) rootView.findViewById(resourceID);
		gridLayout.setRowCount(rowCount);
		gridLayout.setColumnCount(colCount);
		
		if (AppConfig.printerModel.equalsIgnoreCase("Dell")){
			cellHeight = 45;
		}else if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
			cellHeight = 44;
		}else{
			cellHeight = 31;
		}
			
		// k counts number cells of a row, extraCell counts the quantity and amount cells
		int j = 1, k = 0, totalCell = rowCount * colCount, counter = 1, extraCell = 1;
		for (int index = 0; index < totalCell; index++) {
			if (counter <= numberInputAllowed) {
				k++;
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.setMargins(1, 1, 1, 0);
				params.height = cellHeight;
				cellField = new EditText(activity);
				cellField.setLayoutParams(params);
				cellField.setTag("" + j);
				// j moves to the next row as soon as the last number cell of a row is built, which
				// is why the quantity cell below tags itself with j - 1.
				if (k == numberInputAllowed) {
					j++;
					k = 0;
				}
				cellField.setWidth(cellWidth);
				cellField.setMaxLines(1);
				cellField.setTextSize(14);
		
				cellField.setBackgroundResource(R.color.res_text_clr);
				cellField.setBackgroundResource(R.drawable.rounded_corner_border);
				cellField.setId(baseIndex + counter);

				// For 5BY45 tickets number cells accept 1 to maxValue, for 6BY50 tickets 0 to
				// maxValue-1; other ticket types get no range filter.
				if (AppConfig.ticketType.equalsIgnoreCase("5BY45")){
					cellField.setFilters(new InputFilter[] { new NumberRangeInputFilter(1, maxValue) });
				}else if (AppConfig.ticketType.equalsIgnoreCase("6BY50")){
					cellField.setFilters(new InputFilter[] { new NumberRangeInputFilter(0, maxValue-1) });
				}
				
				gridLayout.addView(cellField);
					
			} else if (counter > numberInputAllowed) {
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.setMargins(1, 1, 1, 0);
				params.height = cellHeight;
				if (extraCell == 1) {
					et_numberRow = new EditText(activity);
					et_numberRow.setLayoutParams(params);
					et_numberRow.setWidth(cellWidth);
					et_numberRow.setTextSize(14);
					et_numberRow.setBackgroundResource(R.color.res_text_clr);
					et_numberRow.setTag("" + (j - 1));
					et_numberRow.setBackgroundResource(R.drawable.greenfill_black_border);
					et_numberRow.setId(baseIndex + counter);
					et_numberRow.setFilters(new InputFilter[] { new NumberRangeInputFilter(1, 99) });
					gridLayout.addView(et_numberRow);
				} else {

					EditText amountCell = new EditText(activity);
					amountCell.setLayoutParams(params);
					amountCell.setWidth(cellWidth);
					amountCell.setTextSize(14);
					amountCell.setEnabled(false);
					amountCell.setBackgroundResource(R.color.res_text_clr);
					amountCell.setBackgroundResource(R.drawable.yellowfill_black_border);
					amountCell.setId(baseIndex + counter);
					
					gridLayout.addView(amountCell);
				}
				extraCell++;

			}

			counter++;
			// After the quantity and amount cells the row is complete: the column counter restarts
			// and the id base moves on by ten.
			if (extraCell > 2) {
				counter = 1;
				extraCell = 1;
				baseIndex += 10;
			}

		}

	}
	
	/**
	 * Sets the enabled state of a view and all its descendants depth first; a failure on one child
	 * is logged and its siblings are still processed.
	 */
	private void setEnabledRecursive(View root, boolean enabled) {
		root.setEnabled(enabled);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int childCount = group.getChildCount();
			for (int index = 0; index < childCount; index++) {
				try {
					setEnabledRecursive(group.getChildAt(index), enabled);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Moves focus for the right key. From the quantity column it jumps to the first number cell of
	 * the next row; from any other cell it moves right, but only if focusState reports no
	 * duplicate.
	 */
	private void moveFocusNext(EditText edittext, String direction) {

		int id = edittext.getId();
		int row = Integer.parseInt(edittext.getTag().toString());
		int columnCount1 = columnCount;
		int finalizedId = 11;
		
		if(secondPrizeRadio.isChecked()){
			finalizedId = 111;
			columnCount1 = 2;
		}
		// The quantity column is columnCount+1 in the first grid and 3 in the second. Example:
		// columnCount 5 and id 36 in row 3 make row 4 and target id 41.
		if (id % 10 == (++columnCount1)) {
				row++;
				// after the last row focus returns to the first row
				if (row - 1 != 10) {
					finalizedId = row * 10 + 1;
					if (secondPrizeRadio.isChecked()) {
						finalizedId = row * 10 + 100 + 1;
					}
				}
				EditText et = (EditText) rootView.findViewById(finalizedId);
				et.requestFocus();

		} else {
			if (focusState == 0) {
				View nextView = edittext.focusSearch(View.FOCUS_RIGHT);
				if (nextView != null) {
					nextView.requestFocus();
				}
			}
		}
	}

	/**
	 * Empties the quantity cell and the amount cell of the row in the active grid and leaves its
	 * number cells unchanged; it always returns true.
	 */
	private boolean clearRow(int row) {
		boolean result = true;
		int index = row * 10; // y*10+x
		int totalIndex = row * 10 + columnCount + 1;
		int resultIndex = row * 10 + columnCount + 2;
		int columnCount2 = columnCount;
		if(secondPrizeRadio.isChecked()){
			index = row * 10 + 100;
			totalIndex = (row * 10 + 100 )+2 + 1;
			resultIndex = ((row * 10 + 100 )+2) + 2;
			columnCount2 = 2;
		}

		EditText ev = (EditText) rootView.findViewById(totalIndex);
		ev.setText("");
		TextView res = (TextView) rootView.findViewById(resultIndex);
		res.setText("");
		return result;
	}

	/**
	 * Process transaction result
	 */
	private void processResponse(String transactionResult){
		// The first part of the reply is '#' separated: part 1 is the balance, part 2 the credit
		// limit, part 3 the server time and part 4 the transaction number. Part 0 is not read.
		// Fewer than five parts throw, and showResult catches that.
		String[] responseParts = transactionResult.split("#");

		AppSettings.setBalance(responseParts[1]);
		AppSettings.setCreditLimit(responseParts[2]);
		
		//save ticket number
		AppConfig.serverTime = responseParts[3];
		String transactionNumber = responseParts[4];
		
		// update last transaction and save in preference
		MainMenuActivity.toggleBalanceVisibility((TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2), false);
		((TextView) activity.findViewById(R.id.tv_lastTransNumber)).setText(transactionNumber);
		((TextView) activity.findViewById(R.id.tv_lastReqSaleAmt)).setText(lastAmount);
		String preferenceName, type = AppConfig.ticketType;
										
		// Preferences are kept per ticket type. Example: type "5BY45" gives "T35BY45_PREF".
		preferenceName = "T3" + type + "_PREF";
		
		//update preference
		CommonFunctions.savePreference(activity, preferenceName, "user_trno", transactionNumber);
		CommonFunctions.savePreference(activity, preferenceName, "user_tramt", lastAmount);
		
		//save transaction
		CommonFunctions.saveTransaction(getActivity(), transactionNumber, lastAmount, preferenceName);
	
	}
	
	/**
	 * Yes calls submitSale with the requestQuery already built by checkPurchase; No only cancels.
	 * The shown dialog is returned so the enter key can check whether it is still open.
	 */
	public AlertDialog showPurchaseConfirm(String message, Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Purchase Confirmation");
		dialog.setMessage(message);
		
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface tdialog, int which) {
				submitSale();
			}

		});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface tdialog, int which) {
				tdialog.cancel();
			}
		});
		
		return dialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		// Each cell is the screen width minus a fixed margin, divided by columnCount+6. Example:
		// 800 px wide, a layout other than IBALL and columnCount 5 give (800-81)/11 = 65 px.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); // get screen size
		if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
			rootView = inflater.inflate(R.layout.iball_fragment_combined_screen, container, false);
			TextView totalQty = (TextView) rootView.findViewById(R.id.tv_totalQty);
			TextView totalRs = (TextView) rootView.findViewById(R.id.tv_totalRs);
			if(AppConfig.ticketType.equalsIgnoreCase("6BY50")){
				cellWidth = ((metrics.widthPixels-45) / (columnCount +6));
				totalQty.setWidth(cellWidth);
				totalRs.setWidth(cellWidth);
			}else{
				cellWidth = ((metrics.widthPixels-48) / (columnCount +6));
				totalQty.setWidth(cellWidth);
				totalRs.setWidth(cellWidth);
			}
		}else{
			cellWidth = ((metrics.widthPixels-81) / (columnCount +6));
			rootView = inflater.inflate(R.layout.fragment_combined_screen, container, false);
		}
		
		// Must precede the radio setup below, which uses the views bound here.
		bindViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 40, 0, 0);
		
		// The first grid is built at base 10 with a quantity and an amount cell after the number
		// cells. The second is built at base 110 and starts disabled, because the first prize is
		// the default.
		buildGrid(gridLayout1Id, rowCount, columnCount + 2, columnCount, 10);
		buildGrid(gridLayout2Id, rowCount, 4, 2, 110);		
		setEnabledRecursive((GridLayout) rootView.findViewById(gridLayout2Id), false);
		
		// Sizes each radio to the width of its number columns plus the 2 px gaps. Example: 65 px
		// cells and columnCount 5 give 65*5+4*2 = 333.
		int totalWidth1 = (cellWidth * (columnCount)) + (columnCount-1)*2;
		int totalWidth2 = (cellWidth * 2) + 2;
		
		LinearLayout.LayoutParams firstParam = new LinearLayout.LayoutParams(totalWidth1, LinearLayout.LayoutParams.WRAP_CONTENT); // w, h
		firstParam.setMargins(2, 0, 0, 0);
		firstPrizeRadio.setLayoutParams(firstParam);
		
		LinearLayout.LayoutParams secondParam = new LinearLayout.LayoutParams(totalWidth2, LinearLayout.LayoutParams.WRAP_CONTENT); // w, h
		secondParam.setMargins(2, 0, 0, 0);
		secondPrizeRadio.setLayoutParams(secondParam);

		LinearLayout.LayoutParams secondParam1 = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT); // w, h
		secondParam1.setMargins(1, 1, 1, 0);
		firstPrizeQtyView.setLayoutParams(secondParam1);
		firstPrizeAmountView.setLayoutParams(secondParam1);
		secondPrizeQtyView.setLayoutParams(secondParam1);
		secondPrizeAmountView.setLayoutParams(secondParam1);

		firstPrizeRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The radios are managed by hand: each one unchecks the other, disables the other
				// grid, enables its own, clears the other grid's cells and re-disables the amount
				// column.
				selectedPrize = 1;
				secondPrizeRadio.setChecked(false);
				gridLayout = (GridLayout)rootView.findViewById(gridLayout2Id);
				setEnabledRecursive(gridLayout, false);
				GridLayout enabledGrid = (GridLayout)rootView.findViewById(gridLayout1Id);
				setEnabledRecursive(enabledGrid, true);
				clearFields(activity, false, 110, 4);
				disableCells();
				((EditText)rootView.findViewById(11)).requestFocus();
			}
		});
		
		secondPrizeRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				selectedPrize = 2;
				firstPrizeRadio.setChecked(false);
				gridLayout = (GridLayout)rootView.findViewById(gridLayout1Id);
				setEnabledRecursive(gridLayout, false);
				GridLayout enabledGrid = (GridLayout)rootView.findViewById(gridLayout2Id);
				setEnabledRecursive(enabledGrid, true);
				clearFields(activity, false, 10, columnCount + 2);
				disableCells();
				((EditText)rootView.findViewById(111)).requestFocus();
			}
		});
		
		advanceDrawButton = (Button) rootView.findViewById(R.id.btn_advancdraw);
		advanceDrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set Advance Draw button status
				MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);
				if(selectedPrize == 2){
					((EditText)rootView.findViewById(111)).requestFocus();
				}else if(selectedPrize == 1){ 
					((EditText)rootView.findViewById(11)).requestFocus();
				}
				
				Intent advanceDrawIntent = new Intent(activity, AdvanceDraw.class);
				advanceDrawIntent.putExtra("ADVANCE_DRAW", drawDateView.getText());
				// Starts AdvanceDraw for a result with request code 111, passing the shown draw
				// date.
				startActivityForResult(advanceDrawIntent, 111);
			}
		});
		
		trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
		trDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent trDetailIntent = new Intent(activity, ActivityTrDetail.class);
				startActivity(trDetailIntent);
				// enable animation
				activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		
		return rootView;
	}

	/**
	 * Returns "&nK=:a:b...:&qK=Q" for every row whose quantity cell in column colIndex-1 is
	 * filled, with K counting only those rows. Rows with no quantity are skipped even if their
	 * numbers are filled. It returns "" for a blank or forbidden zero number and "DUPLICATE" for a
	 * number repeated in a row or a row repeating an earlier set, after alerting and focusing the
	 * cell concerned. Any exception also gives "".
	 */
	public String buildQueryString(int startIndex, int colIndex, int endIndex) {
		String result = "";
		seenRows.clear();
		
		try {
			
			int counter = 0;
			// startIndex is the id base of the first row; endIndex is exclusive, so it has to
			// exceed the base of the last row.
			for (int i = startIndex; i < endIndex; i = i + 10) {
				EditText resultEdittext = (EditText) rootView.findViewById(i + colIndex - 1);
				if (!resultEdittext.getText().toString().isEmpty()) {

					Integer rowNumber = Integer.parseInt(resultEdittext.getTag().toString());
					String quantity = "&q" + String.valueOf(counter) + "="
							+ resultEdittext.getText().toString();

					String inputValues = "";
					ArrayList<Integer> allValues = new ArrayList<Integer>();

					// The number cells are columns 1 to colIndex-2.
					for (int j = 1; j <= colIndex - 2; j++) {
						EditText inputEdittext = (EditText) rootView.findViewById(i + j);

						if (!inputEdittext.getText().toString().isEmpty()) {
							if(nonZeroRequired != 0 && Integer.parseInt(inputEdittext.getText().toString()) == 0){
								CommonFunctions.showAlertDialog("Row " + rowNumber + " must not contains zero", activity,
									"Duplicate Numbers");
								inputEdittext.requestFocus();
								return "";
							}else if (allValues.contains(Integer.parseInt(inputEdittext
									.getText().toString()))) {
								CommonFunctions.showAlertDialog("Row " + rowNumber + " contains duplicate number(" + 
										inputEdittext.getText().toString() + ")", activity,	"Duplicate Numbers");
								return "DUPLICATE";
							} else {
								allValues.add(Integer.parseInt(inputEdittext.getText().toString()));
								// Single digits are padded. Example: numbers 5 and 12 with
								// quantity 3 give ":05:12", and the row appends
								// "&n0=:05:12:&q0=3".
								if (inputEdittext.getText().toString().length() < 2) {
									inputValues = inputValues + ":0"
											+ inputEdittext.getText().toString();
								} else {
									inputValues = inputValues + ":"
											+ inputEdittext.getText().toString();
								}
							}
						} else {
							inputEdittext.requestFocus();
							Toast.makeText(getActivity(), "This input field can not be blank", Toast.LENGTH_LONG).show();
							return "";
						}
					}
					
					// Sorting makes the key independent of order, so rows 5,12 and 12,5 are
					// reported as the same row.
					Collections.sort(allValues);
					String sortedValues = allValues.toString();
					
					if(seenRows.containsKey(sortedValues)){
						String cellId = "";
						// Focus returns to the first cell of the earlier row. Example: earlier row
						// 3 gives id "31" in the first grid and "131" in the second.
						if(selectedPrize == 1){
							cellId = String.valueOf(seenRows.get(sortedValues)) + "1";
						}else if(selectedPrize == 2){
							cellId = String.valueOf(seenRows.get(sortedValues) + 10) + "1";
						}
						
						EditText edittext = (EditText) rootView.findViewById(Integer.parseInt(cellId));
						CommonFunctions.showAlertDialog("Rows are same " + String.valueOf(seenRows.get(sortedValues)) + 
							" and " + rowNumber, 
							activity,
							"Duplicate rows");
						edittext.requestFocus();
						return "DUPLICATE";
					}
					
					seenRows.put(sortedValues, rowNumber);

					result += "&n" + String.valueOf(counter) + "=" + inputValues + ":" + quantity;

					counter++;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * Posts the requestQuery prepared by checkPurchase. It goes ahead only with network, and only
	 * in debug mode, with a connected printer, or when sendPrintData succeeds.
	 */
	public void submitSale() {
		NetworkUtil network = new NetworkUtil(activity);
		
		if (!network.isNetworkConnected()) {
			CommonFunctions.showAlertDialog("Please check internet connectivity", activity, AppConfig.ticketType);
		}else{
			printSetting = new PrintSetting();
			
			if(AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.sendPrintData(activity, AppConfig.ticketType)){
				new TicketSaleTask().execute();
				// clear fields
				clearFields(activity, false, 10, columnCount+2);
				clearFields(activity, false, 110, 4);
			}
		}
	}
	
	/**
	 * Installs the focus, click, touch and text listeners of one cell. Quantity cells get
	 * TotalWatcher and number cells get RowWatcher; columnCount1 of 4 marks the second grid.
	 */
	public void attachWatchers(final int cellId, int columnCount1){
		EditText tempEdittext = (EditText) rootView.findViewById(cellId);
		if (tempEdittext != null) {
			tempEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					keyPressed = false;
					if (hasFocus) {
						focusState = 0;
						keyboardHelper.showKeyboard(v);
						// The duplicate check runs for the field just left, not the one gaining
						// focus, and its result gates the next moveFocusNext.
						focusState = checkDuplicate(lastFocusedField, false);
						
					} else {
						if (v.getClass() == EditText.class) {
							lastFocusedField = (EditText) v;
							if(selectedPrize == 2){
								// On focus loss a single-digit number cell is padded. Example: "7"
								// becomes "07". Quantity cells are never padded. keyPressed was
								// just cleared, so RowWatcher does not advance focus on this
								// change.
								if((cellId % 10) != 3 && lastFocusedField.getText().toString().length() > 0 
										&& lastFocusedField.getText().toString().length() < 2){
									lastFocusedField.setText("0" + lastFocusedField.getText().toString());
								}
							}else{
								if((cellId % 10) != (columnCount + 1) && lastFocusedField.getText().toString().length() > 0 
										&& lastFocusedField.getText().toString().length() < 2){
									lastFocusedField.setText("0" + lastFocusedField.getText().toString());
								}
							}
							keyboardHelper.hideKeyboard();
						}
					}
				}
			});

			tempEdittext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					focusState = 0;
					keyPressed = false;
					// A click opens the keyboard only while no touch has been recorded; the touch
					// listener below sets touched to true.
					if (!touched) {
						keyboardHelper.showKeyboard(v);
						touched = false;
					}
				}
			});
			
			EditText etBarcodeEntry = (EditText)activity.findViewById(R.id.etv_numBarcode);
			CommonFunctions.bindUppercaseInput(tempEdittext, etBarcodeEntry);

			tempEdittext.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					focusState = 0;
					keyPressed = false;
					EditText edittext = (EditText) v;
					int inType = edittext.getInputType();
					// The input type is briefly TYPE_NULL while the touch is forwarded, so the
					// cursor moves without the system keyboard opening. The touch is consumed and
					// the cursor goes to the end of the text.
					edittext.setInputType(InputType.TYPE_NULL);
					edittext.onTouchEvent(event);
					edittext.setInputType(inType);
					v.performClick();
					
					edittext.setSelection(edittext.getText().length());
					touched = true;
					return true;
				}
			});

			// when reach the end of row total will be calculated by TotalWatcher
			if(columnCount1 == 4){
				if ((cellId % 10) == (3)) {
					tempEdittext.addTextChangedListener(new TotalWatcher(cellId));
				}else{
					tempEdittext.addTextChangedListener(new RowWatcher(cellId));
				}
			}else{
				if ((cellId % 10) == (columnCount + 1)) {
					tempEdittext.addTextChangedListener(new TotalWatcher(cellId));
				}else{
					tempEdittext.addTextChangedListener(new RowWatcher(cellId));
				}
			}
			
			tempEdittext.setInputType(tempEdittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}
	
	@Override
	public void onResult(Activity activity1, String result) {
		DateTimeHelper.getCurrentDateOnly();
		
		if (AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate") != null){
			String date = AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate");
			PermGameActivity.selectedGameIndex = PermGameActivity.drawDates.indexOf(date);
		}
		
		drawAdapter.notifyDataSetChanged();
		drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);
		drawDateView.setText(PermGameActivity.drawDates.get(PermGameActivity.selectedGameIndex));
		// reset Advance Draw button status
		MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
		
		PermGameActivity.showDrawDate = true;
		
		// performClick runs the first prize handler, which also clears the second grid.
		firstPrizeRadio.performClick();
		
		if(result.equalsIgnoreCase("RESET")){
			clearFields(activity, false, 10, columnCount+2);
			clearFields(activity, false, 110, 4);
		}

	}
	
	/**
	 * With initialise true it attaches listeners to every cell except the amount column; otherwise
	 * it empties every non-empty cell. Afterwards it focuses the first cell of the selected grid
	 * and resets the totals and the single-quantity box.
	 */
	public void clearFields(Activity activity, boolean initialise, int start, int columnCount1){
		try{
			// Rows are visited from start up to but not including start*11, in steps of ten: 10 to
			// 100 for the first grid. For 110 the bound is 1210, and ids with no view are skipped
			// by the null checks.
			for (int i = start; i < start*11; i = i + 10) {
				for (int j = 1; j <= columnCount1; j++) {
					int cellId = j + i;
					if (initialise) {
						if(columnCount1 != j){
							attachWatchers(cellId, columnCount1);
						}
					} else {
						if(j == columnCount1){
							TextView textView = (TextView) rootView.findViewById(cellId);
							if (textView != null && !(textView.getText().toString().isEmpty()) ) {
								textView.setText("");
							}
						}else{
							EditText cellEdittext = (EditText) rootView.findViewById(cellId);
							if (cellEdittext != null && !(cellEdittext.getText().toString().isEmpty()) ) {
								// The flag surrounds setText because the watchers run
								// synchronously inside it; each watcher clears the flag itself and
								// returns.
								suppressWatch = true;
								cellEdittext.setText("");
								suppressWatch = false;
							}
						}
					}
				}
			}
			
			if (selectedPrize == 1)
				((EditText) rootView.findViewById(11)).requestFocus();
			else if(selectedPrize == 2)
				((EditText) rootView.findViewById(111)).requestFocus();
			
			totalAmountView.setText("");
			totalQtyView.setText("");
			singleQtyCheckBox.setChecked(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		packageName = activity.getPackageName();
		gridLayout1Id = getResources().getIdentifier("grid_layout1", "id", packageName);
		gridLayout2Id = getResources().getIdentifier("grid_layout2", "id", packageName);
		PermGameActivity.showDrawDate = true;
	
	}
	
	@Override
	public void onCancel(Activity activity) {
		keyboardView.setOnKeyboardActionListener(keyListener);		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("Fragment 1", "onStart combined");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load keyboard with custom layout
		keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();
		keyboardView.setOnKeyboardActionListener(keyListener);
		((EditText)rootView.findViewById(11)).requestFocus();
		clearFields(activity, true, 10, columnCount+2);
		clearFields(activity, true, 110, 4);
		
		drawAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_view, PermGameActivity.drawDates);
		drawAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		
		drawDateSpinner.setAdapter(drawAdapter);
		drawDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
				
				// The advance draw selection is reset only when showDrawDate was set before this
				// selection; the flag is then cleared so later selections keep it.
				if(PermGameActivity.showDrawDate)
					MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
				
				PermGameActivity.showDrawDate = false;
				PermGameActivity.selectedGameIndex = drawDateSpinner.getSelectedItemPosition();
				
				// The countdown runs to the selected date plus the current draw's drawtime.
				String lastBuyDate = drawDateSpinner.getSelectedItem().toString()+ " " +AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime");
				//get time difference between current and last buy date
				long beforeTime = DateTimeHelper.getTimeDifference(DateTimeHelper.getCurrentDateTime(), lastBuyDate);
				//start count down
				gameActivity.startCountdown(beforeTime);
				
				drawDateView.setText(PermGameActivity.drawDates.get(parent.getSelectedItemPosition()));						
				PermGameActivity.customDrawDate = PermGameActivity.drawDates.get(parent.getSelectedItemPosition());
				
				// Any date other than the first gets a plain yellow background as a visual flag.
				if (drawDateSpinner.getSelectedItemPosition() != 0)
					drawDateSpinner.setBackgroundColor(Color.YELLOW);
				else
					drawDateSpinner.setBackgroundResource(R.drawable.yellowfill_black_border);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(getUserVisibleHint()){	
			PermGameActivity.showDrawDate = true;
			// With advance draws selected the entries and the spinner are kept; position 0 is not
			// re-selected.
			if(!AdvanceDraw.getSelectedDrawTimes().isEmpty()){	
				if (PermGameActivity.selectedGameIndex != 0){
					drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);
				}
				PermGameActivity.showDrawDate = false;					
			}else{
				drawDateSpinner.setSelection(PermGameActivity.selectedGameIndex);
				advanceDrawButton.setText("Advance Draw");
				// set first prize radio selected
				firstPrizeRadio.performClick();
				clearFields(activity, false, 10, columnCount+2);
				clearFields(activity, false, 110, 4);
			}
			
			String lastBuyDate = drawDateSpinner.getSelectedItem().toString()+ " " +AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime");
			//get time difference between current and last buy date
			long beforeTime = DateTimeHelper.getTimeDifference(DateTimeHelper.getCurrentDateTime(), lastBuyDate);
			//start count down timer
			gameActivity.startCountdown(beforeTime);
			// set updated data to textviews
			updateTotals();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Watches a quantity cell: writes mrp times the quantity into the amount cell at cellId+1, or
	 * clears that cell and the totals when the quantity is emptied, and then refreshes the totals.
	 * Example: mrp 11 and quantity 3 give "33.00".
	 */
	private class TotalWatcher implements TextWatcher {

		int cellId;

		public TotalWatcher(int id) {
			cellId = id;
		}

		@Override
		public void afterTextChanged(Editable s) {

			EditText et = (EditText) rootView.findViewById(cellId);
			
			// Skips the programmatic clear done by clearFields and clears the flag so the next
			// real edit is handled.
			if(suppressWatch){
				suppressWatch = false;
				return ;
			}
			
			int amtId = cellId + 1;
			// calculate amount
			if (!et.getText().toString().isEmpty()) {

				TextView totalResult = (TextView) rootView.findViewById(amtId);
				Double total = Double.valueOf(Double.parseDouble(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("mrp")));
				totalResult.setText(
						String.format("%.2f", total * Integer.parseInt(et.getText().toString())));
			} else {
				TextView totalResult = (TextView) rootView.findViewById(amtId);
				totalResult.setText("");
				totalQtyView.setText("");
				totalAmountView.setText("");
			}

			updateTotals();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	/**
	 * Watches a number cell. Emptying it clears the row's quantity and amount. A typed first digit
	 * that cannot start a valid two-digit value gets a leading zero, and a typed second digit
	 * triggers the duplicate check and a move right.
	 */
	private class RowWatcher implements TextWatcher {

		int cellId;

		public RowWatcher(int id) {
			cellId = id;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			if(suppressWatch){
				suppressWatch = false;
				return ;
			}
			
			EditText et = (EditText) rootView.findViewById(cellId);

			int row = Integer.parseInt(et.getTag().toString());
			// automatically add zero in front if the entered digit cannot start a two digit number
			if (et.getText().toString().length() == 0) {
				clearRow(row);
			} else if(keyPressed && et.getText().toString().length() == 1){
				// Example: with maxValue 45, max is 4. Typing 7 becomes "07", which re-enters this
				// watcher with two characters and advances focus; typing 3 waits for a second
				// digit.
				int max = (maxValue / 10);
				if (Integer.parseInt(et.getText().toString()) > max){
					et.setText("0" + et.getText().toString());
				}
			}else if(keyPressed && et.getText().toString().length() >= 2){
				checkDuplicate(et, true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	
	/************** Asynctask for Ticket Sale **************/
	private class TicketSaleTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog progressDialog;

		/**
		 *  Sends a transaction request to server and read server response.
		 *  @return String server response.
		 */
		protected String sendRequest(){
			// An exception leaves the response empty, which showResult reports as an invalid
			// response.
			String serverResponse = new String();
			try {
				String salesURL = "http://" + AppConfig.serverHost + AppConfig.gameFolder;
				serverResponse = new UrlPoster(activity).sendPost(salesURL + "rpos_ticketsale.php", requestQuery);
				
			}catch (Exception e) {
				e.printStackTrace();
			}

			return serverResponse;
		}
		
		/**
		 *  sends transaction request in background process. 
		 *  @return String 
		 */
		@Override
		protected String doInBackground(Void... arg) {
			// The flag is raised on the background thread and cleared in showResult.
			requesting = true;
			return sendRequest();
		}

		/**
		 *  display server response after completing request.
		 *  @param response result
		 */
		protected void showResult(String response) {

			try {
				// Clears the flag before anything else, so a failure while parsing still allows a
				// new sale.
				requesting = false;
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				ServerResponseChecker.errorMessage = "";// reset
				if (!ServerResponseChecker.isValidResponse(response)) {
					CommonFunctions.showAlertDialog((response == null || response.trim().equals("")) ? "Invalid Server responce." : response, 
							activity, "Error");
				} else {
					// The reply is split on "~~": the first part holds the '#' separated account
					// fields for processResponse, and the second part is the ticket text. Replies
					// that pass the check but lack a second part throw and end in the catch below.
					String[] split = response.split("~~");
					processResponse(split[0]);
										
					// Without a connected printer the ticket is shown on screen in debug mode, or
					// else printed in the background.
					if (!AppConfig.isPrinterConnected){
						MainMenuActivity.resetAdvanceDraw(advanceDrawButton);										
						if(AppConfig.debugMode)
							CommonFunctions.showVirtualTicket(activity, split[1]);
						else
							printSetting.printInBackground(activity, split[1]);
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
				CommonFunctions.showAlertDialog("Invalid Server responce.", activity, "Error");
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
	}

}
