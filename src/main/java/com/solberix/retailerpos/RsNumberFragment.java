/*
 * Drives a ticket-entry screen built around a 10×10 grid of quantity cells (ids etNlprow<row
 * 1-10><column 0-9>), ten row fields and ten column fields whose values are spread into the grid,
 * ten selectable price ranges, and a custom on-screen keyboard. Text watchers on the row, column
 * and grid fields recompute the per-range quantity and amount labels and the grand total after
 * every edit. One-shot suppression flags stop programmatic writes from triggering those watchers
 * again. The keyboard listener handles navigation, reset and the buy key: the buy key validates
 * the total and the available credit, flattens the grid into form fields with buildRequestParams,
 * and posts them through TicketSaleTask, whose reply updates the balance, stores the transaction
 * and prints. Views are found by composing resource names at run time, so the layout's id naming
 * is a hard contract. Setup must run in the order onCreate, onCreateView, onActivityCreated,
 * because later steps use activity, packageName and rootView.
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
import android.util.Log;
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

public class RsNumberFragment extends android.support.v4.app.Fragment 
	implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, ActivityResultListener {
	
	/**
	 * Host activity, captured in onCreate; every view lookup, dialog and task below depends on it
	 * being set first.
	 */
	private Activity activity;

	/**
	 * allNumbersCheck makes the current grid count for every range when pricing and sending;
	 * familyPackCheck mirrors each grid entry into the related cells listed in positions.
	 */
	private CheckBox allNumbersCheck, familyPackCheck;
	/**
	 * Scratch reference to a grid cell, reused by highlighting and focus handling.
	 */
	private EditText currentEdit;	
	/**
	 * Created fresh on each submitPurchase and later used by TicketSaleTask to print the reply.
	 */
	private PrintSetting printSetting;

	/**
	 * Owns the custom keyboard view; it is created in onActivityCreated, so focus and key
	 * listeners that call it must not fire before then.
	 */
	private KeyboardHelper keyboardHelper;
	/**
	 * Form fields for the sale request; rebuilt by buildRequestParams on the main thread and read
	 * by TicketSaleTask on a worker thread.
	 */
	private ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
	/**
	 * index is a field rather than a local and serves as the loop counter in many methods;
	 * focusedId is the grid cell whose watcher drives family-pack copying.
	 */
	private int index, focusedId;
	/**
	 * One-shot flags: a writer raises one just before a programmatic setText, and the next watcher
	 * callback clears it and returns without recalculating. suppressWatch covers the row and
	 * column fields, suppressGrid the grid cells; touched is set by a touch and cleared by a
	 * click.
	 */
	private boolean suppressWatch = false, suppressGrid = false, touched = false;
	private String packageName;
	/**
	 * Label of the currently selected range; its tag gives the range being left when another one
	 * is picked.
	 */
	private TextView selectedRangeView;	
	private View rootView;
	private Button moreNumberButton, trDetailButton, advanceDrawButton, resultButton;
	private Spinner evenOddSpinner; 
	private ArrayAdapter<String> evenOddAdapter;
	private KeyboardView keyboardView;
	private LinearLayout resultLayout;

	/**
	 * Zero-based selected range (0..9), used as the index into AppConfig.amountOptions and the
	 * saved-grid arrays. It is static, so all instances share it, and the constructor resets it to
	 * 0.
	 */
	private static int selectedRange;
	/**
	 * Eight cell numbers (0..99) related to the focused cell, filled by highlightRelatedCells;
	 * positionCount says how many are valid.
	 */
	private int[] positions;
	private int positionCount;
	/**
	 * Maps each decimal digit d to (d + 5) mod 10, used to derive family-pack partner cells.
	 */
	private HashMap<String, String> digitMap;

	/**
	 * Selected spinner position: 0 all cells, 1 even columns, 2 odd columns.
	 */
	private int numberOption = 0;
    /**
     * Handles every key of the custom keyboard against the focused field; the navigation keys skip
     * cells that the even/odd and family-pack modes have disabled.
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
			// Only a focused field whose class is exactly EditText receives keys; anything else,
			// including subclasses, is ignored.
			View focusCurrent = activity.getWindow().getCurrentFocus();
			if (focusCurrent == null || focusCurrent.getClass() != EditText.class) {
				return;
			}
		
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();

			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				keyboardHelper.hideKeyboard();	
			} 
			else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && start > 0) {
					editable.delete(start - 1, start);
				}
			}			
			else if (primaryCode == 55002) {	// left
				// The row fields and the first column field are left edges, so the key does
				// nothing there; in family pack the first grid column is an edge too, because the
				// row fields to its left are disabled.
				int tfId = edittext.getId();
				switch(tfId) {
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
					case R.id.etNlpCol1:
						return;
					case R.id.etNlprow10: 
					case R.id.etNlprow20: 
					case R.id.etNlprow30: 
					case R.id.etNlprow40: 
					case R.id.etNlprow50: 
					case R.id.etNlprow60: 
					case R.id.etNlprow70: 
					case R.id.etNlprow80: 
					case R.id.etNlprow90: 
					case R.id.etNlprow100:
						if (familyPackCheck.isChecked()) {
							return;
						}
						break;
					default:
						break;
				}

				// In odd mode column field 1 is disabled, so column field 2 is the leftmost
				// reachable one.
				if (tfId == R.id.etNlpCol2 && numberOption  == 2) {
					return;
				}

				// focusSearch picks the neighbour by screen position, so moves follow the layout
				// rather than id order.
				View nextView = edittext.focusSearch(View.FOCUS_LEFT);
				if (nextView != null) {
					nextView.requestFocus();
				}
		        
				// even/odd modes skip the disabled cell in between
				if (numberOption == 2 ||
						(numberOption == 1
								&& tfId != R.id.etNlprow10
								&& tfId != R.id.etNlprow20
								&& tfId != R.id.etNlprow30
								&& tfId != R.id.etNlprow40
								&& tfId != R.id.etNlprow50
								&& tfId != R.id.etNlprow60
								&& tfId != R.id.etNlprow70
								&& tfId != R.id.etNlprow80
								&& tfId != R.id.etNlprow90
								&& tfId != R.id.etNlprow100
								)) {					
					
			        // Focus has already moved one cell, so the second search starts from the new
			        // focus; in even mode, cells of column 0 take only one step.
			        View next = ((EditText) activity.getWindow().getCurrentFocus()).focusSearch(View.FOCUS_LEFT);
			        
			        if (next != null) {
						next.requestFocus();
			        }					
				}
		    }
			else if (primaryCode == 55003) {	// right
				int tfId = edittext.getId();
				// The last grid column and the last column field are right edges, so the key does
				// nothing there.
				switch(tfId) {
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
					case R.id.etNlpCol10:
						break;
					default:
						// In even mode, column 8 and column field 9 are the last enabled cells,
						// because column 9 and column field 10 are disabled.
						if (numberOption == 1  && (tfId == R.id.etNlprow18
								|| tfId == R.id.etNlprow28
								|| tfId == R.id.etNlprow38
								|| tfId == R.id.etNlprow48
								|| tfId == R.id.etNlprow58
								|| tfId == R.id.etNlprow68
								|| tfId == R.id.etNlprow78
								|| tfId == R.id.etNlprow88
								|| tfId == R.id.etNlprow98
								|| tfId == R.id.etNlprow108
								|| tfId == R.id.etNlpCol9)) {
							return;
						}
						
						View next = edittext.focusSearch(View.FOCUS_RIGHT);
						if (next != null) {
							next.requestFocus();
						}

						// Even mode moves a second cell except when starting from a row field,
						// because column 0 stays enabled in that mode; odd mode always moves a
						// second cell.
						if (numberOption == 1
								&& (tfId != R.id.etNlpRow1
								&& tfId != R.id.etNlpRow2
								&& tfId != R.id.etNlpRow3
								&& tfId != R.id.etNlpRow4
								&& tfId != R.id.etNlpRow5
								&& tfId != R.id.etNlpRow6
								&& tfId != R.id.etNlpRow7
								&& tfId != R.id.etNlpRow8
								&& tfId != R.id.etNlpRow9
								&& tfId != R.id.etNlpRow10)
								|| numberOption == 2) {
							
							View after = ((EditText) activity.getWindow().getCurrentFocus()).focusSearch(View.FOCUS_RIGHT);
			        
					        if (after != null) {
								after.requestFocus();
					        }	
						}		
				}
			}
			else if (primaryCode == 55000) {	// up
				// Row field 1 is the top of the row fields. In even or odd mode the key stops
				// there; in all-cells mode there is no break, so it falls through to the
				// family-pack check of the first grid row.
				switch(edittext.getId()) {
					case R.id.etNlpRow1:
						if (numberOption == 1 || numberOption == 2) {
							return;
						}

					// The first grid row is the top edge in family pack, because the column fields
					// above it are disabled.
					case R.id.etNlprow10: 
					case R.id.etNlprow11: 
					case R.id.etNlprow12: 
					case R.id.etNlprow13: 
					case R.id.etNlprow14: 
					case R.id.etNlprow15: 
					case R.id.etNlprow16: 
					case R.id.etNlprow17: 
					case R.id.etNlprow18: 
					case R.id.etNlprow19:
						if (familyPackCheck.isChecked()) {
							return;
						}
						break;
					default:
						break;
				}

				View previous = edittext.focusSearch(View.FOCUS_UP);

				if (previous != null) {
					previous.requestFocus();
				}
			}
			else if (primaryCode == 55005) {	// down
				switch(edittext.getId()) {
					// Last grid row: the down key does nothing.
					case R.id.etNlprow100:
					case R.id.etNlprow101:
					case R.id.etNlprow102:
					case R.id.etNlprow103:
					case R.id.etNlprow104:
					case R.id.etNlprow105:
					case R.id.etNlprow106:
					case R.id.etNlprow107:
					case R.id.etNlprow108:
					case R.id.etNlprow109:
						break;
					default:
						// When no plain editable cell lies below, the keyboard is shown again for
						// the current field instead of moving focus.
						View next = edittext.focusSearch(View.FOCUS_DOWN);		        
				        if (next == null || next.getClass() != EditText.class) {
				        	keyboardHelper.showKeyboard(edittext);
				        	break;
				        }	

						if (next != null) {
							next.requestFocus();
						}
				}
			}
			else if (primaryCode == 55051) {	// buy ticket
				// A sale needs either a connected printer or Bluetooth turned on; otherwise the
				// user is asked to enable Bluetooth and the key does nothing more.
				if (!AppConfig.isPrinterConnected && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					CommonFunctions.enableBluetooth(activity);
					return;
				}

				// tv_numberrs211 is the grand-total amount label written by updateTotals.
				int rs2Id = rootView.getResources().getIdentifier("tv_numberrs211", "id", packageName);				
				TextView tv = (TextView) rootView.findViewById(rs2Id);

                // minimum order
                double finalTotalD = 0;
                // The minimum comes from settings as text and must parse as a double.
                double minLimit = Double.parseDouble(AppSettings.getMinLuckyPlusAmount());
                String minLimitStr = String.format(Locale.US, "%.2f", minLimit);

                // A grand total of 0.00 or blank means nothing was entered.
                if (tv.getText().toString().equals("0.00") || tv.getText().toString().equals("")) {
                    CommonFunctions.showAlertDialog("Please purchase at least one lottery", activity, AppConfig.ticketType);
                }
                else {
                    finalTotalD = Double.parseDouble(tv.getText().toString());

                    // Walks the ten per-range amount labels and stops at the first non-empty one
                    // that is below the minimum. finalTotalD therefore ends as that amount, or as
                    // the last non-empty amount, or as the grand total when every label is blank.
                    // Example with a minimum of 10: amounts 50 and 5 stop at 5, and the alert
                    // below fires. The loop uses the shared index field.
                    for (index = 1; index <= 10; index++) {
                        int rowRsId = rootView.getResources().getIdentifier("tv_numberrs2" + index, "id", packageName);
                        TextView tvRow = (TextView) rootView.findViewById(rowRsId);
                        if (!tvRow.getText().toString().equals("") || !tvRow.getText().toString().isEmpty()) {
                            finalTotalD = Double.parseDouble(tvRow.getText().toString());
                            if (finalTotalD < minLimit) {
                                Log.d("break Total Rs.", "" + finalTotalD);
                                break;
                            }
                        }
                    }

                    Log.d("Total Rs.", "" + finalTotalD);

                    // message for minimum limit
                    if (finalTotalD < minLimit) {
                        CommonFunctions.showAlertDialog("Minimum lottery amount should be ₹ " + minLimitStr, activity, AppConfig.ticketType);
                    }

                    // insufficient balance
                    else if ((int) Double.parseDouble(tv.getText().toString()) > (AppSettings.getCreditLimit() - AppSettings.getBalance())) {
                            CommonFunctions.showAlertDialog("Sorry! Insufficient balance to make this transaction", activity, AppConfig.ticketType);
                    }

                    // sufficient balance
                    else {

                        // 0 submits at once, 1 means the grid had no entries and nothing happens,
                        // 2 asks for confirmation first.
                        switch (buildRequestParams()) {
                            case 0:
                                submitPurchase();
                                break;
                            case 1:
                                break;
                            case 2:
                                showPurchaseConfirm("Do You Want Tickets of M.R.P. More Than ₹ 1000.", activity);
                                break;
                        }
                    }
                }
			}
			else if (primaryCode == 55052) {	// reset
				// Clears the grid, row and column fields and all totals (and the saved grids when
				// they are kept) without firing recalculation.
				attachOrClearWatchers(activity, false, true);

				if (allNumbersCheck.isChecked()) {
					allNumbersCheck.setChecked(false);
				}	
				
				if (familyPackCheck.isChecked()) {
					familyPackCheck.setChecked(false);
				}	

				MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
			}
			else {
				// Any other key code is typed at the cursor as the character with that code.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}			
	};
	
	/**
	 * Sums the ten per-range quantity and amount labels into the grand-total labels (suffix 11),
	 * skipping blanks. With advance draws selected, both sums are multiplied by the number of
	 * comma-separated draw codes; Java's split drops a trailing empty piece, so a list ending in a
	 * comma still counts each code once. Example: amounts 20.00 and 30.00 with three draws give
	 * 150.00.
	 */
	private void updateTotals() {
		Double amount = 0d;
		int tempQty = 0, qty2Id, rs2Id;		
		TextView tvQty, tvRs;
		
		for (int k = 1; k < 11; k++) {
			qty2Id = getResources().getIdentifier("tv_numberqty2" + k, "id", packageName);
			tvQty = (TextView) rootView.findViewById(qty2Id);
			
			if (!tvQty.getText().toString().equalsIgnoreCase("")) {
				tempQty += Integer.parseInt(tvQty.getText().toString());
			}
			
			rs2Id = getResources().getIdentifier("tv_numberrs2" + k, "id", packageName);
			tvRs = (TextView) rootView.findViewById(rs2Id);
			if (!tvRs.getText().toString().equalsIgnoreCase("")) {
				amount = amount + Double.parseDouble(tvRs.getText().toString()); 
			}					
		}

		if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
			String values[] = AdvanceDraw.getSelectedDrawCodes().split(",");
			amount = amount * values.length;
            tempQty = tempQty * values.length;
		}				

		tvQty = (TextView) rootView.findViewById(R.id.tv_numberqty211);
		tvQty.setText(String.valueOf(tempQty));		
		
		tvRs = (TextView) rootView.findViewById(R.id.tv_numberrs211);
		// Locale.US keeps a dot as the decimal separator, which the buy key and buildRequestParams
		// parse back with parseDouble.
		tvRs.setText(String.format(Locale.US, "%.2f", amount));				
	}
	
	/**
	 * Counts every non-empty grid cell value into one total and prices it as total × the draw's
	 * mrp × (amountOptions[range] / 10), with integer division on the option. Example: cells
	 * holding 2 and 3 give 5; with mrp 2 and option "50" the amount is 5 × 2 × 5 = 50.00. With
	 * allNumbersCheck, every range's label pair gets the same quantity priced at its own option;
	 * otherwise only viewQty and viewRs are written. A zero quantity or a 0.00 amount is shown
	 * blank.
	 */
	private void recalcAmounts(int viewQty, int viewRs, int range) {
		TextView tvQty = null, tvRs = null;
		
		EditText etCol;
		int etColId, counter = 0;
		String etColStr;		
		
		for (index = 1; index < 11; index++) {
			for (int i = 0; i < 10; i++) {
				etColId = getResources().getIdentifier("etNlprow" + index + i, "id", packageName);
				etCol = (EditText) rootView.findViewById(etColId);
				// A null view is skipped, so a missing grid id does not stop the count.
				if (etCol != null && !etCol.getText().toString().equalsIgnoreCase("")) {
					etColStr = etCol.getText().toString();
					counter = counter + Integer.parseInt(etColStr);	
				}
			}
		}

		if (allNumbersCheck.isChecked()) {
			Double amount = Double.parseDouble(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp"));
			
			for (int a = 1; a < 11; a++) {
				int allQty2 = getResources().getIdentifier("tv_numberqty2" + a, "id", packageName);
				tvQty = (TextView) rootView.findViewById(allQty2);
				if (counter > 0) {
					tvQty.setText(String.valueOf(counter));
				}
				else {
					tvQty.setText("");
				}

				int allRs2 = getResources().getIdentifier("tv_numberrs2" + a, "id", packageName);
				tvRs = (TextView) rootView.findViewById(allRs2);
				// a runs 1..10 while amountOptions is zero-based, hence a - 1.
				tvRs.setText(String.format(Locale.US, "%.2f", counter * amount * (Integer.parseInt(AppConfig.amountOptions[a - 1]) / 10)));
				if (tvRs.getText().toString().equalsIgnoreCase("0.00")) {
					tvRs.setText("");
				}
			}
		}
		else {
			tvQty = (TextView) rootView.findViewById(viewQty);
			if (counter > 0) {
				tvQty.setText(String.valueOf(counter));
			}
			else {
				tvQty.setText("");
			}							
			
			Double amount = Double.parseDouble(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp"));
			tvRs = (TextView) rootView.findViewById(viewRs);
			tvRs.setText(String.format(Locale.US, "%.2f", counter * amount * (Integer.parseInt(AppConfig.amountOptions[range]) / 10)));
			if (tvRs.getText().toString().equalsIgnoreCase("0.00")) {
				tvRs.setText("");
			}
		}
	}
	
	/**
	 * Relabels the 100 cells for the chosen range. Each label is selectedNumberKey, then range -
	 * 1, then a two-digit number equal to cell - 1; the first ten cells are padded with a zero.
	 * Example: range "4" gives cell 1 the label key+"300" and cell 57 the label key+"356".
	 * highlightRelatedCells parses these labels and keeps their last two digits, so that suffix
	 * must stay two digits.
	 */
	private void setSmallestLabels(String range) {
		int cell = 1,  smlId, smallest;
		String smallestStr = AppConfig.selectedNumberKey + (Integer.parseInt(range) - 1) + "0";
		String smallstAll = AppConfig.selectedNumberKey + (Integer.parseInt(range) - 1);
		TextView tvSmall;
		
		for (index = 1; index < 11; index++) {
			for (int i = 0; i < 10; i++) {
				smlId = getResources().getIdentifier("tv_smallest" + index + "" + i, "id", packageName);				
				tvSmall = (TextView) rootView.findViewById(smlId); 			
				
				if (cell < 11) {
					smallest = cell - 1;
					tvSmall.setText(smallestStr + smallest);					
				}				
				else {
					smallest = cell - 1;
					tvSmall.setText(smallstAll + smallest);
				}
				
				cell++;
			}
		}
	}

	/**
	 * Rebuilds postParams from the grid. It returns 1 when no cell held a value, 2 when the grand
	 * total exceeds 1000, and 0 otherwise. Common fields come first, then one group per priced
	 * range with mrp, block (option / 10), td (range index), lottxt (draw codes) and one tq field
	 * per filled cell. A tq key is the two-digit group number, then the row 0..9, then the column
	 * 0..9: group 3, row 4, column 7 gives tq0347.
	 */
	private int buildRequestParams() {
		int retVal = 1, rs2Id;		
		TextView tv;
		
		EditText et;
		int etColId;
		boolean blank = true;		
		String etStr, mrp = AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp"), block;
		
		// Cleared first because the same list is reused across purchases.
		postParams.clear();
		postParams.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
		postParams.add(new BasicNameValuePair("drawdate", DateTimeHelper.toIsoDate(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawdate"))));	
		postParams.add(new BasicNameValuePair("drawtime", AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawtime")));
		postParams.add(new BasicNameValuePair("opt", "1"));

		String drawTimeList;
		// The last character of the selected draw labels is dropped before sending; with no
		// advance draws an empty list is sent.
		if (!AdvanceDraw.getSelectedDrawLabels().isEmpty()) {
			drawTimeList = AdvanceDraw.getSelectedDrawLabels().substring(0, AdvanceDraw.getSelectedDrawLabels().length() - 1);
			postParams.add(new BasicNameValuePair("drawtimelist", drawTimeList));
		}
		else {
			postParams.add(new BasicNameValuePair("drawtimelist", ""));
		}

		postParams.add(new BasicNameValuePair("numberoption", String.valueOf(numberOption)));
		postParams.add(new BasicNameValuePair("dno", AppConfig.selectedNumberKey));		

		// All-numbers mode sends the same grid once per amount option and numbers the groups by
		// option index.
		if (allNumbersCheck.isChecked()) {			
			for (index = 0; index < AppConfig.amountOptions.length; index++) {
				int ind = index;
				block = String.valueOf(Integer.parseInt(AppConfig.amountOptions[ind]) / 10);
				
				postParams.add(new BasicNameValuePair("mrp" + (ind + 1), mrp));
				postParams.add(new BasicNameValuePair("block" + (ind + 1), block));		
				postParams.add(new BasicNameValuePair("td" + (ind + 1), String.valueOf(ind)));
				
				if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
					String drawCodes = AdvanceDraw.getSelectedDrawCodes().substring(0, AdvanceDraw.getSelectedDrawCodes().length() - 1);
					postParams.add(new BasicNameValuePair("lottxt" + (ind + 1), drawCodes));
				}
				else {
					postParams.add(new BasicNameValuePair("lottxt" + (ind + 1), AppConfig.currentDrawCode));
				}	
				
				for (int j = 0; j < 10; j++) {					
					for (int i = 0; i < 10; i++) {						
						etColId = getResources().getIdentifier("etNlprow" + (j + 1) + i, "id", packageName);
						et = (EditText) rootView.findViewById(etColId);
						if (!et.getText().toString().trim().equals("")) {
							etStr = et.getText().toString();
							// Groups 1..9 are zero-padded to two digits so every tq key has the
							// same layout.
							if (ind < 9) {
								postParams.add(new BasicNameValuePair("tq0" + (ind + 1) + j + i, etStr));
							}
							else {
								postParams.add(new BasicNameValuePair("tq" + (ind + 1) + j + i, etStr));
							}	
		
							blank = false;
						}						
					}
				}			
			} 
		}
		else {
			// With range grids kept, the visible grid is first saved into the selected range's
			// slot. Every range with gridFilled set then becomes a group, numbered consecutively
			// by count, so td carries the real range while the group number does not. Example:
			// filled ranges 2 and 7 become groups 1 and 2 with td 2 and 7.
			if (AppConfig.keepRangeGrids) {
				gridFilled[selectedRange] = false;
				for (int j = 0; j < 10; j++) {					
					for (int i = 0; i < 10; i++) {						
						etColId = getResources().getIdentifier("etNlprow" + (j + 1) + i, "id", packageName);
						et = (EditText) rootView.findViewById(etColId);
						savedGrids[selectedRange][j][i] = "";
						if (!et.getText().toString().trim().equals("")) {
							savedGrids[selectedRange][j][i] = et.getText().toString().trim();
							gridFilled[selectedRange] = true;
						}
					}	
				}

				int count = 0;
				for (int f = 0; f < 10; f++) {
					if (gridFilled[f]) {
						block = String.valueOf(Integer.parseInt(AppConfig.amountOptions[f]) / 10);
						
						postParams.add(new BasicNameValuePair("mrp" + (count + 1), mrp));
						postParams.add(new BasicNameValuePair("block" + (count + 1), block));		
						postParams.add(new BasicNameValuePair("td" + (count + 1), String.valueOf(f)));
						
						if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
							String drawCodes = AdvanceDraw.getSelectedDrawCodes().substring(0, AdvanceDraw.getSelectedDrawCodes().length() - 1);
							postParams.add(new BasicNameValuePair("lottxt" + (count + 1), drawCodes));
						}
						else {
							postParams.add(new BasicNameValuePair("lottxt" + (count + 1), AppConfig.currentDrawCode));
						}	
						
						for (int j = 0; j < 10; j++) {					
							for (int i = 0; i < 10; i++) {		
								if (!savedGrids[f][j][i].trim().equals("")) {
									if (count < 9) {
										postParams.add(new BasicNameValuePair("tq0" + (count + 1) + j + i, savedGrids[f][j][i]));
									}
									else {
										postParams.add(new BasicNameValuePair("tq" + (count + 1) + j + i, savedGrids[f][j][i]));
									}	
				
									blank = false;
								}			
							}	
						}				
						count++;	
					}
				}				
			}
			else {
				// Otherwise only the selected range is sent, always as group 1.
				int ind = selectedRange;
				block = String.valueOf(Integer.parseInt(AppConfig.amountOptions[ind]) / 10);
				
				postParams.add(new BasicNameValuePair("mrp1", mrp));
				postParams.add(new BasicNameValuePair("block1", block));		
				postParams.add(new BasicNameValuePair("td1", String.valueOf(ind)));
				
				if (!AdvanceDraw.getSelectedDrawCodes().isEmpty()) {
					String drawCodes = AdvanceDraw.getSelectedDrawCodes().substring(0, AdvanceDraw.getSelectedDrawCodes().length() - 1);
					postParams.add(new BasicNameValuePair("lottxt1", drawCodes));
				}
				else {
					postParams.add(new BasicNameValuePair("lottxt1", AppConfig.currentDrawCode));
				}	
				
				for (int j = 0; j < 10; j++) {					
					for (int i = 0; i < 10; i++) {						
						etColId = getResources().getIdentifier("etNlprow" + (j + 1) + i, "id", packageName);
						et = (EditText) rootView.findViewById(etColId);
						if (!et.getText().toString().trim().equals("")) {
							etStr = et.getText().toString();
							postParams.add(new BasicNameValuePair("tq01" + j + i, etStr));		
		
							blank = false;
						}						
					}
				}			
			} 
		}
		
		// Ticket-level fields are added only when at least one cell was filled; an empty grid
		// returns 1 with no amount stored.
		if (blank != true) {
			rs2Id = rootView.getResources().getIdentifier("tv_numberrs211", "id", packageName);
			tv = (TextView) rootView.findViewById(rs2Id);
			
			// 2 asks for confirmation of a purchase above 1000
			if (Double.valueOf(Double.parseDouble(tv.getText().toString())).intValue() > 1000) {
				// The total is truncated first, so 1000.50 counts as 1000 and returns 0, while
				// 1001.00 returns 2.
				retVal = 2;
			}
			else {
				retVal = 0;
			}
	
			// The amount is stored on the game session so saveTicket can show and save it after
			// the reply arrives.
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = tv.getText().toString();

			postParams.add(new BasicNameValuePair("transAmt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount));
			postParams.add(new BasicNameValuePair("pport", "1"));
			postParams.add(new BasicNameValuePair("regTransno", "0"));
			if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")) {
				postParams.add(new BasicNameValuePair("printer", "TM-P20"));
			}
			else {
				postParams.add(new BasicNameValuePair("printer", "0"));
			}			
		}
		
		return retVal;
	}
	
	/**
	 * When hasFocus is set and the cell's tag (its row 1..10) matches, finds the focused cell in
	 * that row, reads its label and keeps the cell number. It fills positions with eight partners:
	 * the cell, the cell with its units digit shifted by 5, both of those with each digit shifted
	 * by 5, their digit reversals, and the reversals shifted. Example: 23 gives 23, 28, 78, 73,
	 * 32, 82, 87, 37. The partners are highlighted only under family pack.
	 */
	private void highlightRelatedCells(EditText edittext, boolean hasFocus) {
		int etColId;
		
		for (int i = 1; i < 11; i++) { 
			// A grid cell's tag holds its row number 1..10.
			if (hasFocus && Integer.parseInt(edittext.getTag().toString()) == i) {
				// number shown beside the focused cell, 0 when none is focused
				int smallest = 0;
				for (index = 0; index < 10; index++) {
					etColId = getResources().getIdentifier("etNlprow" + i + index, "id", packageName);
					
					if (((EditText) rootView.findViewById(etColId)).isFocused()) {
						int smId = getResources().getIdentifier("tv_smallest" + i + index, "id", packageName);
						TextView tvSmall = (TextView) rootView.findViewById(smId);
						smallest = Integer.parseInt(tvSmall.getText().toString());
						break;
					}
				}
				
				int firstDigit, secondDigit, push;
				// smallest % 100 drops the key and range prefix of the label, leaving the cell
				// number 0..99.
				firstDigit = smallest % 100;	
				positionCount = 0;
				push = firstDigit % 10;				
				secondDigit = firstDigit / 10;	
				
				positions[positionCount++] = firstDigit;
				positions[positionCount++] = (secondDigit * 10) + Integer.parseInt(digitMap.get(String.valueOf(push)));
				
				for (index = 0; index < 2; index++) {
					firstDigit = positions[index] / 10;
					push = positions[index] % 10;
																
					positions[positionCount++] = (Integer.parseInt(digitMap.get(String.valueOf(firstDigit))) * 10) + Integer.parseInt(digitMap.get(String.valueOf(push)));
				}
				
				for (index = 0; index < 2; index++) {
					firstDigit = positions[index] / 10;
					push = positions[index] % 10;
																
					positions[positionCount++] = (push * 10) + firstDigit;
				}
				
				for (index = 4; index < 6; index++) {
					firstDigit = positions[index] / 10;
					push = positions[index] % 10;
																
					positions[positionCount++] = (Integer.parseInt(digitMap.get(String.valueOf(firstDigit))) * 10) + Integer.parseInt(digitMap.get(String.valueOf(push)));
				}
													 				
				if (familyPackCheck.isChecked()) {
					for (index = 0; index < positionCount; index++) {
						// Adding 10 turns cell number 0..99 into the id suffix: 23 becomes
						// etNlprow33 (row 3, column 3), 0 becomes etNlprow10 and 99 becomes
						// etNlprow109.
						etColId = getResources().getIdentifier("etNlprow" + (positions[index] + 10), "id", packageName);
						currentEdit = (EditText) rootView.findViewById(etColId);
						currentEdit.setBackgroundResource(R.drawable.edittext_focus);
					}
				}
				
				return;
			}
		}
	}	
	
	/**
	 * Per-range saved state, allocated only when AppConfig.keepRangeGrids is set:
	 * savedGrids[range][row][col] holds cell text, savedRows and savedCols hold the row and column
	 * fields, and gridFilled records whether a range has any entry.
	 */
	private Boolean[] gridFilled;
	private String[][][] savedGrids;
	private String[][] savedRows, savedCols;
	
	/**
	 * Watches one grid cell; after each edit it re-prices the selected range and refreshes the
	 * totals.
	 */
	private class GridWatcher implements TextWatcher {
		int viewId;

		public GridWatcher(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Skips exactly one callback after a programmatic write, then re-arms.
			if (suppressGrid) {
				suppressGrid = false;
				return;
			}

			// Under family pack only the focused cell's watcher acts. The copies it writes fire
			// the other cells' watchers, which return here, so copying does not recurse.
			if (familyPackCheck.isChecked()) {
				if (viewId != focusedId) {
					return;
				}
			}

			EditText tText = (EditText) rootView.findViewById(viewId);

			String gStr = tText.getText().toString();

			// family pack copies the value to the related cells
			if (familyPackCheck.isChecked()) {
				// positions[0] is the focused cell itself, so copying starts at 1 and covers the
				// seven partners.
				for (index = 1; index < 8; index++) {
					int etColId = getResources().getIdentifier("etNlprow" + (positions[index] + 10), "id", packageName);
					EditText currentEdit = (EditText) rootView.findViewById(etColId);					

					if (etColId == focusedId) {
						continue;
					}				
					
					currentEdit.setText(gStr);
				}
			}			
							
			// recalcAmounts recounts the whole grid, so the row match only decides that
			// recalculation runs once per edit.
			for (int i = 1; i < 11; i++) {
				if (Integer.parseInt(tText.getTag().toString()) == i) {
					int rowQty = 0, qty2Id, rs2Id, etColId;
					EditText currentEdit;					
								
					for (int j = 0; j < 10; j++) {
						etColId = getResources().getIdentifier("etNlprow" + i + j, "id", packageName);
						currentEdit = (EditText) rootView.findViewById(etColId);
						
						if (!currentEdit.getText().toString().equalsIgnoreCase("")) {
							rowQty += Integer.parseInt(currentEdit.getText().toString());
						}
					}
					
					qty2Id = getResources().getIdentifier("tv_numberqty2" + (selectedRange + 1), "id", packageName);
					rs2Id = getResources().getIdentifier("tv_numberrs2" + (selectedRange + 1), "id", packageName);
					
					recalcAmounts(qty2Id, rs2Id, selectedRange);
					updateTotals();					
				}
			}
		}
	}
	
	/**
	 * Spreads a column field's value down its grid column. Each cell gets row value + column value
	 * when both are present, otherwise the column text. Example: row field 3 = 2 and column field
	 * 5 = 4 set etNlprow34 to 6; with row field 3 empty, the cell gets 4. Column field k maps to
	 * grid column k - 1.
	 */
	private class ColumnWatcher implements TextWatcher {
		int viewId;
	 	public ColumnWatcher(int viewId) {
	 		this.viewId = viewId;
	 	}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Consumes the flag raised before a programmatic clear or restore of this field.
			if (suppressWatch) {
				suppressWatch = false;
				return;
			}

			for (int i = 1; i < 11; i++) {
				int etColId = getResources().getIdentifier("etNlpCol" + i, "id", packageName);
				EditText tColumn = (EditText) rootView.findViewById(etColId);
								
				if (etColId == viewId) {
					for (index = 1; index < 11; index++) {
						etColId = getResources().getIdentifier("etNlpRow" + index, "id", packageName);
						EditText tRow = (EditText) rootView.findViewById(etColId);
						
						int value = 0;
						if (!tRow.getText().toString().isEmpty() && !tColumn.getText().toString().isEmpty()) {
							value = (Integer.parseInt(tRow.getText().toString()) + Integer.parseInt(tColumn.getText().toString()));
						}
													
						etColId = getResources().getIdentifier("etNlprow" + index + (i - 1), "id", packageName);
						EditText tPos = (EditText) rootView.findViewById(etColId);
												
						// Raised before every write below, because each write fires that cell's
						// GridWatcher; recalculation happens once afterwards.
						suppressGrid = true;

						if (value == 0) {
							tPos.setText(tColumn.getText().toString());							
						}
						else {
							tPos.setText(String.valueOf(value));
						}											
					}										
					
					int qty2Id, rs2Id;
					qty2Id = getResources().getIdentifier("tv_numberqty2" + (selectedRange + 1), "id", packageName);
					rs2Id = getResources().getIdentifier("tv_numberrs2" + (selectedRange + 1), "id", packageName);					

					recalcAmounts(qty2Id, rs2Id, selectedRange);
					updateTotals();
				}
			 }
		}
	}
	
	/**
	 * Mirror of ColumnWatcher along a row: cell (i, c) becomes row value + the value of column
	 * field c + 1 when both are set. When there is no sum, cells disabled by even/odd mode are
	 * left as they are, but a computed sum is written even into a disabled cell.
	 */
	private class RowWatcher implements TextWatcher {
		int viewId;
	 	public RowWatcher(int viewId) {
	 		this.viewId = viewId;
	 	}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (suppressWatch) {
				suppressWatch = false;
				return;
			}

			for (int i = 1; i < 11; i++) {
				int etRowId = getResources().getIdentifier("etNlpRow" + i, "id", packageName);
				EditText tRow = (EditText) rootView.findViewById(etRowId);
								
				if (etRowId == viewId) {
					for (index = 0; index < 10; index++) {
						int etColId = getResources().getIdentifier("etNlpCol" + (index + 1), "id", packageName);
						EditText tColumn = (EditText) rootView.findViewById(etColId);						
						
						int value = 0;
						if (!tColumn.getText().toString().isEmpty() && !tRow.getText().toString().isEmpty()) {
							value = (Integer.parseInt(tColumn.getText().toString()) + Integer.parseInt(tRow.getText().toString()));
						}
											
						etColId = getResources().getIdentifier("etNlprow" + i + index, "id", packageName);
						EditText tPos = (EditText) rootView.findViewById(etColId);
						
						// The flag is raised only when a setText follows; a flag left raised would
						// swallow the next real edit of some cell.
						suppressGrid = value != 0 || tPos.isEnabled();
						
						if (value == 0) {
							if (tPos.isEnabled()) {
								tPos.setText(tRow.getText().toString());		
							}
						}
						else {
							tPos.setText(String.valueOf(value));
						}											
					}										
					
					int qty2Id, rs2Id;
					qty2Id = getResources().getIdentifier("tv_numberqty2" + (selectedRange + 1), "id", packageName);
					rs2Id = getResources().getIdentifier("tv_numberrs2" + (selectedRange + 1), "id", packageName);
					
					recalcAmounts(qty2Id, rs2Id, selectedRange);
					
					updateTotals();
				}
			 }
		}
	}	

	/**
	 * Seeds positions and the digit map. The saved-range arrays are allocated only if
	 * keepRangeGrids is set at construction; later code touches those arrays only under the same
	 * flag.
	 */
	public RsNumberFragment() {		
		selectedRange = 0;
		positions = new int[8];
		positions[0] = 0; 
		positions[1] = 5; 
		positions[2] = 50; 
		positions[3] = 55; 
		positions[4] = 0; 
		positions[5] = 50; 
		positions[6] = 5; 
		positions[7] = 55;
		positionCount = 0;		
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
		if (AppConfig.keepRangeGrids) {
			savedGrids = new String[10][10][10];
			savedRows = new String[10][10];
			savedCols = new String[10][10];
			gridFilled = new Boolean[10];
			for (int i = 0; i < 10; i++) {
				gridFilled[i] = false;
			}
		}
	}
	
	/**
	 * Makes one field use the custom keyboard: focus or a click shows it, and touches move the
	 * cursor without the system keyboard. Grid cells later get this fragment as their focus
	 * listener in attachOrClearWatchers, which replaces the one set here, so the order of those
	 * calls matters.
	 */
	public void bindKeyboard(int current) {	
		EditText edittext= (EditText) activity.findViewById(current);
	
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			   if (hasFocus && !keyboardHelper.isKeyboardShowing()) {	
					keyboardHelper.showKeyboard(v);
			   }
			}
		});

	    edittext.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (!keyboardHelper.isKeyboardShowing()) {
					keyboardHelper.showKeyboard(v);
					touched = false;
				}
	    	}
	    });
	    
	    // keeps the system keyboard hidden while still moving the cursor
	    edittext.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType();

				// Restoring the saved input type afterwards keeps the field's other input flags.
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);

				v.performClick();
				touched = true;
				return true; // Consume touch event		
			}
		});
				
		CommonFunctions.bindUppercaseInput(edittext, (EditText) activity.findViewById(R.id.etv_numBarcode));
		// Suggestions are turned off on top of the existing input type.
		edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
	
	/**
	 * Posts postParams on a worker thread, then on the main thread checks the reply, saves the
	 * ticket and prints it.
	 */
	private class TicketSaleTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog pDialog;
		
		protected String sendRequest() {
			// Any failure is only logged, and the empty string is returned.
			String response = new String();
							
			try {
				FormPoster fp = new FormPoster();
				String url = "http://" + AppConfig.serverHost + AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder + "rpos_ticketsale_new.php";
				response = fp.post(url, postParams);
			}
			catch (Exception uhe) {
				uhe.printStackTrace();
			} 
			
			return response;
		}
		
		private void saveTicket(String tmpStr) {
			// The ticket part is '#'-separated: field 1 is the new balance, field 2 the credit
			// limit, field 3 the server time and field 4 the transaction number; field 0 is not
			// read. Fewer than five fields throw, which handleResult turns into an alert.
			String []amountValues = tmpStr.split("#");
			
			AppSettings.setBalance(amountValues[1]);
			AppSettings.setCreditLimit(amountValues[2]);		
			AppConfig.serverTime = amountValues[3];	
			tmpStr = amountValues[4];	

			MainMenuActivity.toggleBalanceVisibility((TextView) activity.findViewById(R.id.tv_rsf1_detailcrdlimit2), false);
			TextView tv = (TextView) activity.findViewById(R.id.tv_lastTransNumber);
			tv.setText(tmpStr);

			tv = (TextView) activity.findViewById(R.id.tv_lastReqSaleAmt);
			tv.setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

			// The transaction number and amount are saved in preferences named after the ticket
			// type.
			String point = "T3" + AppConfig.ticketType + "_PREF"; 
			CommonFunctions.savePreference(activity, point, "user_trno", tmpStr);
			CommonFunctions.savePreference(activity, point, "user_tramt", AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);
			point = "T3" + AppConfig.ticketType + "_PREF"; 
			CommonFunctions.saveTransaction(getActivity(), tmpStr, String.valueOf(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount), point);
		}

		protected String runInBackground(Void... params) {
			return this.sendRequest();
		}

		@Override
		protected void onPreExecute() {
			pDialog = CommonFunctions.showProgressDialog(activity, R.layout.custom_dialog);
		}

		@Override
		protected String doInBackground(Void... params) {
			return runInBackground(params);
		}

		protected void handleResult(String response) {			
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				ServerResponseChecker.errorMessage = "";
				if (ServerResponseChecker.handleResponse(response, activity)) {
					// The reply holds the ticket part and the print data, separated by "~~".
					String wrapperParts[] = response.split("~~");
									
					// save ticket, as success
					saveTicket(wrapperParts[0]);
					
					// Printing here runs only when isPrinterConnected is false; debug mode shows
					// the ticket on screen instead.
					if (!AppConfig.isPrinterConnected) {
						MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
						if (AppConfig.debugMode) {
							CommonFunctions.showVirtualTicket(activity, wrapperParts[1]);
						}
						else {
							printSetting.printInBackground(activity, wrapperParts[1]);
						}
					}					
				}				
			}
			catch (Exception e) {
				// Any failure while reading the reply, such as a missing part, ends in a generic
				// alert.
				e.printStackTrace();
				CommonFunctions.showAlertDialog("Invalid Server responce.", activity, AppConfig.ticketType);
			}			
		}

		@Override
		protected void onPostExecute(String response) {
			handleResult(response);
		}
	}
	
	/**
	 * Starts the sale once the network is up and a print path is ready. Debug mode or a connected
	 * printer skip the check; only otherwise is sendPrintData called. Clearing the grid right
	 * after starting the task does not change the request, which reads postParams rather than the
	 * views.
	 */
	public void submitPurchase() {
		NetworkUtil networkUtil = new NetworkUtil(activity);
		if (!networkUtil.isNetworkConnected()) {
			CommonFunctions.showAlertDialog("Please check internet connectivity", activity, AppConfig.ticketType);
		}
		else {
			printSetting = new PrintSetting();
			if (AppConfig.debugMode || AppConfig.isPrinterConnected || printSetting.sendPrintData(activity, AppConfig.ticketType)) {
				TicketSaleTask tst = new TicketSaleTask();
				tst.execute();
				
				attachOrClearWatchers(activity, false, true);
				
				if (allNumbersCheck.isChecked()) {
					allNumbersCheck.setChecked(false);
				}	
			}
		}
	}
	
	/**
	 * Inflates one of three layouts chosen by AppConfig.printerModel and wires the buttons; grid
	 * watchers are attached later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A failure in this block is only logged, and the result button setup below still runs.
		try {
			if (AppConfig.printerModel.equalsIgnoreCase("DELL")) {
				rootView = inflater.inflate(R.layout.dell_rs_number_luckyplus, container, false);
			}
			else if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
				rootView = inflater.inflate(R.layout.iball_rs_number_luckyplus, container, false);
			}
			else {
				rootView = inflater.inflate(R.layout.rs_number_luckyplus, container, false);		
			}			
			
			trDetailButton = (Button) rootView.findViewById(R.id.btn_trDetail);
			trDetailButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ActivityTrDetail.class);
					RsNumberFragment.this.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				}
			});
			
			moreNumberButton = (Button) rootView.findViewById(R.id.btn_moreNumber);
			moreNumberButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					CommonFunctions.showNumberPicker(activity, 1, RsNumberFragment.this);
				}
			});
			
			advanceDrawButton = (Button) rootView.findViewById(R.id.btn_advancdraw);
			advanceDrawButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the button to the main activity, which resets it after a sale or mode
					// change.
					MainMenuActivity.setAdvanceDrawButton(advanceDrawButton);

					if (allNumbersCheck.isChecked()) {
						allNumbersCheck.setChecked(false);
					}		
					
					Intent intent = new Intent (activity, AdvanceDraw.class);
					startActivityForResult(intent, 111);
				}
			});
			
			initRangeLabels(false);
		}
		catch(Exception ec) {
			ec.printStackTrace();						
		}

		resultButton = (Button) rootView.findViewById(R.id.btnRsultChart);
		resultLayout= (LinearLayout) rootView.findViewById(R.id.layout_result1);
		// Toggles the result panel: opening it starts ChartTask and hides the per-range totals,
		// closing it restores them.
		resultButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				resultButton.setText("Result");
	
				if (resultLayout.getVisibility() == View.VISIBLE) {
					resetResults();
				}
				else {
					ChartTask chartTask = new ChartTask();
					chartTask.execute();

					MainMenuActivity.showTodayResult(RsNumberFragment.this.activity, rootView, resultButton, AppConfig.selectedDrawName);
					resultLayout.setVisibility(View.VISIBLE);
					for (int k = 1; k < 11; k++) {
						int qty2Id = getResources().getIdentifier("tv_numberqty2" + k, "id", packageName);
						TextView tvQty = (TextView) rootView.findViewById(qty2Id);
						tvQty.setVisibility(View.INVISIBLE);
						
						int rs2Id = getResources().getIdentifier("tv_numberrs2" + k, "id", packageName);
						TextView tvRs = (TextView) rootView.findViewById(rs2Id);						
						tvRs.setVisibility(View.INVISIBLE);
					}						
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * Hides the result panel and shows the ten per-range quantity and amount labels again.
	 */
	protected void resetResults() {		
		resultButton.setText("Result");
		resultLayout.setVisibility(View.GONE);
		for (int k = 1; k < 11; k++) {
			int qty2Id = getResources().getIdentifier("tv_numberqty2" + k, "id", packageName);
			TextView tvQty = (TextView) rootView.findViewById(qty2Id);
			tvQty.setVisibility(View.VISIBLE);
			
			int rs2Id = getResources().getIdentifier("tv_numberrs2" + k, "id", packageName);
			TextView tvRs = (TextView) rootView.findViewById(rs2Id);						
			tvRs.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Walks the 100 grid cells, 10 row fields and 10 column fields. In attach mode each gets the
	 * custom keyboard and a watcher; watchers are added, never replaced, so attach runs once. In
	 * clear mode non-empty fields are emptied with the matching suppress flag raised, so no
	 * recalculation fires. Totals, and saved range state when kept, are cleared when clearValues
	 * is set or ranges are not kept.
	 */
	public void attachOrClearWatchers(Activity activity, boolean attachListener, boolean clearValues) {
		int etRowId, etColId;
		EditText tRow, tColumn;
		
		try {
			
		for (index = 1; index < 11; index++) {
			for (int j = 0; j < 10; j++) {
				// Lookups use the activity passed in, which shadows the field.
				etRowId = getResources().getIdentifier("etNlprow" + index + j, "id", packageName);
				tRow = (EditText) activity.findViewById(etRowId);
				
				if (tRow != null) {
					if (attachListener) {
						bindKeyboard(tRow.getId());
						GridWatcher rw = new GridWatcher(etRowId);		
						tRow.addTextChangedListener(rw);
						tRow.setOnFocusChangeListener(this);
					}
					else {
						if (!tRow.getText().toString().isEmpty()) {
							// Raised only for non-empty cells, where setText is certain to fire
							// the watcher that consumes the flag.
							suppressGrid = true;
							tRow.setText("");
						}						
					}
				}
			}				
		}		
		
		for (int i = 1; i < 11; i++) {
			etColId = getResources().getIdentifier("etNlpRow" + i, "id", packageName);
			tColumn = (EditText) activity.findViewById(etColId);
			
			if (tColumn != null) {
				if (attachListener) {
					bindKeyboard(tColumn.getId());
					RowWatcher cw = new RowWatcher(etColId);
										 
					tColumn.addTextChangedListener(cw);
				}
				else {
					if (!tColumn.getText().toString().isEmpty()) {
						suppressWatch = true;
						tColumn.setText("");
					}					
				}				
			}								
		}

		for (int k = 1; k < 11; k++) {
			etColId = getResources().getIdentifier("etNlpCol" + k, "id", packageName);
			tColumn = (EditText) activity.findViewById(etColId);
			
			if (tColumn != null) {
				if (attachListener) {
					bindKeyboard(tColumn.getId());
					ColumnWatcher cw = new ColumnWatcher(etColId);
					tColumn.addTextChangedListener(cw);
				}
				else {
					if (!tColumn.getText().toString().isEmpty()) {
						suppressWatch = true;
						tColumn.setText("");
					}					
				}				
			}							
		}
		
		if (clearValues || !AppConfig.keepRangeGrids) {
			TextView vt;
			// rowSum 11 is the grand-total pair.
			for (int rowSum = 1; rowSum < 12; rowSum++) {
				vt = (TextView) activity.findViewById(getResources().getIdentifier("tv_numberqty2" + rowSum, "id", packageName));
				if (!vt.getText().toString().isEmpty()) {
					vt.setText("");
				}
				
				vt = (TextView) activity.findViewById(getResources().getIdentifier("tv_numberrs2" + rowSum, "id", packageName));
				if (!vt.getText().toString().isEmpty()) {
					vt.setText("");
				}			
			}	
			
			if (AppConfig.keepRangeGrids) {
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 10; j++) {
						for (int k = 0; k < 10; k++) {
							savedGrids[i][j][k] = "";
						}						
					}
					gridFilled[i] = false;
				}
				
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 10; j++) {						
						savedRows[i][j] = "";
						savedCols[i][j] = "";
					}
				}
			}
		}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Captures the activity and package name, which every resource-name lookup below needs before
	 * any view work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		packageName = activity.getPackageName();
	}
	
	/**
	 * Writes the ten range labels and the default cell labels, and makes each range label call
	 * onClick. Example for index 3 with option "20": key + "200-" + key + "299 (Rs. " + mrp +
	 * "*2)". The cell labels become key + "000" through key + "099".
	 */
	public void initRangeLabels(Boolean clearFirst) {
		if (clearFirst) {
			attachOrClearWatchers(activity, false, true);
		}

		String otherLabel = "99 (Rs. " + AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp") + "*";
		for (index = 1; index < 11; index++) {
			int sqRange = getResources().getIdentifier("tvNlpRange" + index, "id", packageName);
			TextView tvRange = (TextView) rootView.findViewById(sqRange);
			
			// Integer division: option "25" gives 2.
			int dive = Integer.parseInt(AppConfig.amountOptions[index - 1]) / 10;
			
			tvRange.setText(AppConfig.selectedNumberKey + (index-1) + "00-" + AppConfig.selectedNumberKey + (index-1) + otherLabel + String.valueOf(dive) + ")");						
			
			// Range 1's label becomes selectedRangeView; selectedRange is left as it is.
			if (index == 1) {
				selectedRangeView = tvRange;
			}
			
			tvRange.setBackgroundResource(R.color.sale_screen_yellow);
			tvRange.setOnClickListener(this);
		}
		
		TextView tvSmall;
		int cell = 1, smallest, smlId;
		
		for (index = 1; index < 11; index++) {
			for (int i = 0; i < 10; i++) {
				smlId = getResources().getIdentifier("tv_smallest" + index + "" + i, "id", packageName);				
				tvSmall = (TextView) rootView.findViewById(smlId); 			
				
				if (cell < 11) {
					smallest = cell - 1;
					tvSmall.setText(AppConfig.selectedNumberKey + "00" + smallest);	
				}				
				else {
					smallest = cell - 1;
					tvSmall.setText(AppConfig.selectedNumberKey + "0" + smallest);
				}
				
				cell++;
			}
		}				
	}
	
	/**
	 * Callback from the number picker. On "RESET" the grid and totals are cleared. In every case
	 * the labels are rewritten, advance draws are reset, focus moves to the first usable field,
	 * and the keyboard is briefly shown and then hidden.
	 */
	@Override
	public void onResult(Activity activity, String param) {
		if (param.equalsIgnoreCase("RESET")) {
			attachOrClearWatchers(this.activity, false, true);	
		}
		
		initRangeLabels(false);		
			
		MainMenuActivity.resetAdvanceDraw(advanceDrawButton);
		int etColId;
				
		// Row fields are disabled in family pack, so the first grid cell takes focus instead.
		if (familyPackCheck.isChecked()) {			
			etColId = getResources().getIdentifier("etNlprow10", "id", packageName);
		}
		else {
			etColId = getResources().getIdentifier("etNlpRow1", "id", packageName);
		}

		EditText etReset = (EditText) rootView.findViewById(etColId);
		etReset.requestFocus();
		
		keyboardHelper.showKeyboard(etReset);
		keyboardHelper.hideKeyboard();

		resetResults();
		
		evenOddSpinner.setSelection(0);
	}
	
	/**
	 * Confirms a large purchase: Yes calls submitPurchase with the params already built, No just
	 * closes the dialog.
	 */
	public void showPurchaseConfirm(String resultString, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Purchase Confirmation");
        builder.setMessage(resultString);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		submitPurchase();
        	}
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.cancel();
        	}
        });
		builder.show();
	}

	@Override
	public void onCancel(Activity activity) {
		// Reattaches keyListener to the keyboard view when the picker is cancelled.
		keyboardView.setOnKeyboardActionListener(keyListener);
	}

	@Override
	public void onStart() {
		super.onStart();		
	}
	
	/**
	 * Builds the even/odd spinner and the two checkboxes, creates the custom keyboard, then
	 * attaches all watchers; keyboardHelper must exist before attachOrClearWatchers binds fields
	 * to it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		evenOddAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);				
		evenOddAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);				
				
		// Item order defines numberOption: 0 All, 1 Even, 2 Odd.
		evenOddAdapter.add("All");
		evenOddAdapter.add("Even");
		evenOddAdapter.add("Odd");
				
		evenOddSpinner = (Spinner) activity.findViewById(R.id.spinner_evenodd);
		evenOddSpinner.setAdapter(evenOddAdapter);
			
		evenOddSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
				numberOption = 0;
				numberOption = parent.getSelectedItemPosition();
				
				// Every mode change clears the grid and totals first.
				attachOrClearWatchers(activity, false, true);	
				
				MainMenuActivity.resetAdvanceDraw(advanceDrawButton);								
				
				int etColId;
				// All mode enables every cell, but enables the column fields only when family pack
				// is off, since family pack keeps them disabled.
				if (numberOption == 0) {
					for (index = 1; index < 11; index++) {
						for (int j = 0; j < 10; j++) {
							etColId = getResources().getIdentifier("etNlprow" + index + j, "id", packageName);
							EditText currentEdit = (EditText) rootView.findViewById(etColId);
							currentEdit.setEnabled(true);
						}		
						
						if (!familyPackCheck.isChecked()) {
							etColId = getResources().getIdentifier("etNlpCol" + index, "id", packageName);
							EditText currentEdit = (EditText) activity.findViewById(etColId);						
							currentEdit.setEnabled(true);
						}												
					}																
				}
				else if (numberOption == 1) {
					for (index = 1; index < 11; index++) {
						for (int j = 0; j < 10; j++) {
							etColId = getResources().getIdentifier("etNlprow" + index + j, "id", packageName);
							EditText currentEdit = (EditText) rootView.findViewById(etColId);						
							
							if (j % 2 == 0) {
								currentEdit.setEnabled(true);
							}
							else {
								currentEdit.setEnabled(false);
							}							
						}		
						
						etColId = getResources().getIdentifier("etNlpCol" + index, "id", packageName);
						EditText currentEdit = (EditText) rootView.findViewById(etColId);
												
						if ((index % 2) == 0) {
							currentEdit.setEnabled(false);
						}
						else {
							currentEdit.setEnabled(true);
						}	
					}															

					etColId = getResources().getIdentifier("etNlprow10", "id", packageName);
					EditText etFocus= (EditText) rootView.findViewById(etColId);				
					etFocus.requestFocus();
				}
				else if (numberOption == 2) {
					for (index = 1; index < 11; index++) {
						for (int j = 0; j < 10; j++) {
							etColId = getResources().getIdentifier("etNlprow" + index + j, "id", packageName);
							EditText currentEdit = (EditText) rootView.findViewById(etColId);						
							
							if (j % 2 == 0) {
								currentEdit.setEnabled(false);
							}
							else {
								currentEdit.setEnabled(true);
							}							
						}		
						
						etColId = getResources().getIdentifier("etNlpCol" + index, "id", packageName);
						EditText currentEdit = (EditText) rootView.findViewById(etColId);
												
						if ((index % 2) == 0) {
							currentEdit.setEnabled(true);
						}
						else {
							currentEdit.setEnabled(false);
						}	
					}	
					
					etColId = getResources().getIdentifier("etNlprow11", "id", packageName);
					EditText etFocus= (EditText) rootView.findViewById(etColId);				
					etFocus.requestFocus();
				}
				}				
				catch (Exception e) {
					
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
						
			}
		});
		
		allNumbersCheck = (CheckBox) rootView.findViewById(R.id.chk_numAll);
		// Toggling all-numbers clears the grid, because pricing then applies it to every range.
		allNumbersCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachOrClearWatchers(activity, false, true);	
			}
		});
		
		familyPackCheck = (CheckBox) rootView.findViewById(R.id.chbox_familypack);
		// Family pack disables the row and column fields, so entries go only through grid cells
		// and their partners.
		familyPackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 1; i < 11; i++) {
					int etColId = getResources().getIdentifier("etNlpRow" + i, "id", packageName);
					EditText currentEdit = (EditText) rootView.findViewById(etColId);					
					
					if (isChecked) {													
						currentEdit.setEnabled(false);
					}
					else {
						currentEdit.setEnabled(true);
					}
					
					etColId = getResources().getIdentifier("etNlpCol" + i, "id", packageName);
					currentEdit = (EditText) rootView.findViewById(etColId);
					
					if (isChecked) {
						currentEdit.setEnabled(false);
					}
					else {
						currentEdit.setEnabled(true);
					}						
				}

				// On uncheck, the spinner is unlocked and the last highlighted partners get their
				// normal background back.
				if (!isChecked) {
					evenOddSpinner.setEnabled(true);

					for (index = 0; index < positionCount; index++) {
						int etColId = getResources().getIdentifier("etNlprow" + (positions[index] + 10), "id", packageName);
						currentEdit = (EditText) rootView.findViewById(etColId);
						
						currentEdit.setBackgroundResource(R.drawable.rounded_corner_border);
					}					
				}
				
				// On check, the grid is cleared, the spinner is forced to All and locked, and row
				// 1, column 0 is focused and highlighted.
				if (isChecked) {
					attachOrClearWatchers(activity, false, true);	
					evenOddSpinner.setSelection(0);
					evenOddSpinner.setEnabled(false);
					
					int etColId = getResources().getIdentifier("etNlprow10", "id", packageName);
					currentEdit = (EditText) rootView.findViewById(etColId);
					currentEdit.requestFocus();					

					highlightRelatedCells(currentEdit, currentEdit.isFocused());
				}
			}
		});
			
		keyboardHelper = new KeyboardHelper(activity, R.id.keyboardview, R.xml.hexkbd, false);
		keyboardView = keyboardHelper.getKeyboardView();
		keyboardView.requestFitSystemWindows();	
		
		// Attach runs only here, once per view creation.
		attachOrClearWatchers(activity, true, true);	
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	 
	/**
	 * Handles a tap on a range label (tag 1..10). With keepRangeGrids, the grid and row/column
	 * fields are saved for the range being left, the fields are cleared while totals are kept, and
	 * the new range's saved values are restored. Otherwise all-numbers and advance draws are
	 * reset, and the fields and totals are cleared. Cell labels and label colours are updated
	 * either way.
	 */
	@Override
	public void onClick(View v) {
		try {
			TextView tv = (TextView) v;		
			String tag = tv.getTag().toString().trim();
			
			// Tapping the current range does nothing.
			if (selectedRange == (Integer.parseInt(tag) - 1)) {
				return;
			}

            // selectedRange changes here, but the range being left is read from selectedRangeView,
            // which is updated later.
            selectedRange = Integer.parseInt(tag) - 1;

			// remember the grid of the range being left
			if (AppConfig.keepRangeGrids) {
				EditText etRow, etCol, editText;
				int previousRange, etColId, etRowId;
				
				// Tags are 1-based and the saved arrays 0-based.
				previousRange = Integer.parseInt(selectedRangeView.getTag().toString().trim());
				previousRange = (previousRange - 1);
				gridFilled[previousRange] = false;
				
				// With all-numbers on, the current grid is copied into every range's slot, since
				// it applied to all of them, and the mode is turned off.
				if (allNumbersCheck.isChecked()) {
					allNumbersCheck.setChecked(false);
						
					for (int h = 0; h < 10; h++) {
						for (int j = 1; j < 11; j++) {
							for (int i = 0; i < 10; i++) {
								int et = getResources().getIdentifier("etNlprow" + j + i, "id", packageName);
								editText = (EditText)rootView.findViewById(et);
		
								if (!editText.getText().toString().trim().isEmpty()) {
									gridFilled[h] = true;	
									savedGrids[h][j - 1][i] = editText.getText().toString();
								}
							}
						}
					}
				}
				else {
					for (int j = 1; j < 11; j++) {
						for (int i = 0; i < 10; i++) {
							int et = getResources().getIdentifier("etNlprow" + j + i, "id", packageName);
							editText = (EditText)rootView.findViewById(et);
							if (editText.getText().toString().trim() != "" && !editText.getText().toString().isEmpty()) {
								gridFilled[previousRange] = true;	
							}
							// Every cell is copied, blanks included, so older entries of this
							// range are overwritten.
							savedGrids[previousRange][j - 1][i] = editText.getText().toString();
						}									
					}
				}
				
				for (int k = 1; k < 11; k++) {
					etRowId = getResources().getIdentifier("etNlpRow" + k, "id", packageName);
					etRow = (EditText) rootView.findViewById(etRowId);
					savedRows[previousRange][k - 1] = etRow.getText().toString().trim();	

					etColId = getResources().getIdentifier("etNlpCol" + k, "id", packageName);
					etCol = (EditText) rootView.findViewById(etColId);
					savedCols[previousRange][k - 1] = etCol.getText().toString().trim();	 							
				}								
			}	
			else {	
	        	if (allNumbersCheck.isChecked()) {
	            	allNumbersCheck.setChecked(false);
	            }	
	        	
	        	MainMenuActivity.resetAdvanceDraw(advanceDrawButton);		
			}
									
			setSmallestLabels(tag);
						
			// Clears fields only; with kept ranges the totals stay, so other ranges' amounts
			// remain visible.
			attachOrClearWatchers(activity, false, false);
						
			if (tv != null && tv != selectedRangeView) {
				int rs = getResources().getIdentifier("rs_num_range" + tag, "color", packageName);
				tv.setBackgroundColor(getResources().getColor(rs));
				
				if (selectedRangeView != null) {								
					rs = getResources().getIdentifier("rs_num_rangeCommon", "color", packageName);
					selectedRangeView.setBackgroundColor(getResources().getColor(rs));				
				}

				selectedRangeView = tv;	
				
				// restore the grid saved for the newly selected range
				if (AppConfig.keepRangeGrids)	{
					EditText editText;
					int etRowId, etColId;
					
					for (int row = 1; row < 11; row++) {					
						for (int col = 0; col < 10; col++) {
							etRowId = getResources().getIdentifier("etNlprow" + row + col, "id", packageName);
							editText = (EditText) rootView.findViewById(etRowId);
							
							// Restored cells go through GridWatcher, which re-prices the new
							// range; blank cells are skipped because the grid was just cleared.
							if (!savedGrids[selectedRange][row - 1][col].equals("")) {
								editText.setText(savedGrids[selectedRange][row - 1][col]);
							}
						}	
					}

					for (int j = 1; j < 11; j++) {
						etRowId = getResources().getIdentifier("etNlpRow" + j, "id", packageName);
						editText = (EditText) rootView.findViewById(etRowId);
						// Row and column restores raise suppressWatch so they do not rewrite the
						// grid that was just restored.
						suppressWatch = true;
						editText.setText(savedRows[selectedRange][j - 1]);
					}
										
					for (int j = 1; j < 11; j++) {
						etColId = getResources().getIdentifier("etNlpCol" + j, "id", packageName);
						editText = (EditText) rootView.findViewById(etColId);						
						suppressWatch = true;
						editText.setText(savedCols[selectedRange][j  - 1]);	
					}							
				}					
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	/**
	 * Focus listener for grid cells: shows the keyboard, clears the previous partner highlight
	 * when focus leaves under family pack, and recomputes positions. On gaining focus it records
	 * the cell in focusedId and puts the cursor at the end.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;

		if (hasFocus && !keyboardHelper.isKeyboardShowing()) {			
			keyboardHelper.showKeyboard(editText);
		}
		
		if (hasFocus == false && familyPackCheck.isChecked()) {
			for (index = 0; index < positionCount; index++) {
				int etColId = getResources().getIdentifier("etNlprow" + (positions[index] + 10), "id", packageName);
				((EditText) rootView.findViewById(etColId)).setBackgroundResource(R.drawable.rounded_corner_border);
			}	
		}

		highlightRelatedCells(editText, hasFocus);
		
		if (hasFocus) {
			// positions[0] is the focused cell's number, so this id is the cell itself;
			// GridWatcher compares against it.
			focusedId = getResources().getIdentifier("etNlprow" + (positions[0] + 10), "id", packageName);
			currentEdit = (EditText) rootView.findViewById(focusedId);
			int pos = currentEdit.getText().toString().length();  
			currentEdit.setSelection(pos);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Totals are refreshed only when the fragment is the page the user can see.
		if (getUserVisibleHint()) {
			updateTotals();
		}			
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Fetches today's result chart on a worker thread and decrypts the reply. After the standard
	 * check it stores either the draw name between NumRChart tags, then shows it, or the draw code
	 * between SerRChart tags.
	 */
	public class ChartTask extends AsyncTask<Void, Void, String> {
		ProgressBar newProgressBar;

		protected String sendRequest() {			
			return MainMenuActivity.fetchTodayResultChart(activity);
		}

		protected String runInBackground(Void... params) {
			return this.sendRequest();
		}

		@Override
		protected void onPreExecute() {
			newProgressBar = (ProgressBar) activity.findViewById(R.id.newProgressBar);
			newProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return runInBackground(params);
		}

		protected void handleResult(String response) {			
			// The progress bar shown in onPreExecute is hidden before the reply is checked.
			if (newProgressBar.isShown()) {
				newProgressBar.setVisibility(View.GONE);
			}
			
			resultButton.setText("Result");

			response = AesCipher.decrypt(response);

			ServerResponseChecker.errorMessage = "";
			if (ServerResponseChecker.handleResponse(response, activity)) {
				if (response.contains("<NumRChart>")) {
					int startTag = response.indexOf("<NumRChart>");
					int endTag = response.indexOf("</NumRChart>", startTag);	
					AppConfig.selectedDrawName = response.substring(startTag + "<NumRChart>".length(), endTag);		
					
					MainMenuActivity.showTodayResult(RsNumberFragment.this.activity, rootView, resultButton, AppConfig.selectedDrawName);
				}					
				else if (response.contains("<SerRChart>")) {
					int startTag = response.indexOf("<SerRChart>");
					int endTag = response.indexOf("</SerRChart>", startTag);							
					AppConfig.selectedDrawCode = response.substring(startTag + "<SerRChart>".length(), endTag);						
				}					
			}				
		}

		@Override
		protected void onPostExecute(String response) {
			handleResult(response);
		}
	}
}
