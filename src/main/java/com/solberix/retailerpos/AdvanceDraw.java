/*
 * Lets the user pick one or more of today's remaining draws from a grid of check boxes and keeps
 * the choice in two static comma-separated strings that other screens read through the static
 * getters. onCreate copies one AppConfig draw table chosen by AppConfig.ticketTypeCode, filters it
 * by date, re-keys the remaining draws by time of day so they sort by clock time, and builds one
 * check box per draw plus Select All, Ok, Clear and Cancel controls. One listener factory handles
 * every click by view id. On reopening, boxes whose 24-hour time appears in the stored labels are
 * checked again.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class AdvanceDraw extends Activity{

	/**
	 * Static so the selection outlives this activity and the caller can read it after finish;
	 * every entry ends with a comma, e.g. "A,B,".
	 */
	private static String selectedDrawCodes = "";
	/**
	 * Matching 24-hour times from DateTimeHelper.to24HourTime, in the same order as the codes;
	 * onCreate also reads them to restore earlier checks.
	 */
	private static String selectedDrawLabels = "";
	/**
	 * Sized to every draw in the chosen table, but only the first i slots are filled after
	 * filtering; the rest stay null, which is why the listener tests each slot for null.
	 */
	private CheckBox[] drawCheckBoxes;
	private Button okButton, clearButton, cancelButton;
	private GridLayout drawGrid;
	private RelativeLayout rootLayout;
	private LinearLayout buttonRow;
	private TreeMap<Date, String> allDraws=new TreeMap<Date, String>();
	/**
	 * Keys hold only the time of day, so iteration follows clock order whatever the draw date; two
	 * draws with the same time collapse into one entry, and the later one's code wins.
	 */
	private TreeMap<Date, String> timeSortedDraws=new TreeMap<Date, String>();
	private CheckBox selectAllBox;

	/*Comma-separated codes of the selected draws*/
	public static String getSelectedDrawCodes() {
		return selectedDrawCodes;
	}
	
	public static void setSelectedDrawCodes(String selectedDrawCodes) {
		AdvanceDraw.selectedDrawCodes = selectedDrawCodes;
	}
	
	public static String getSelectedDrawLabels() {
		return selectedDrawLabels;
	}
	
	public static void setSelectedDrawLabels(String selectedDrawLabels) {
		AdvanceDraw.selectedDrawLabels = selectedDrawLabels;
	}

	/**
	 * Alias accessors over the same two static strings: the time and draw-time variants return the
	 * labels, the others return the codes.
	 */
	public static String getSelectedDrawTimes() { return selectedDrawLabels; }
	public static String getDrawTimeList() { return selectedDrawLabels; }
	public static String getSelectedLotCodes() { return selectedDrawCodes; }
	public static String getSelectedLotteries() { return selectedDrawCodes; }
	public static String getSelectedDraws() { return selectedDrawCodes; }
	public static String getDrawList() { return selectedDrawCodes; }
	public static void setDrawCodes(String drawCodes) { selectedDrawCodes = drawCodes; }
	public static void setDrawNames(String drawNames) { selectedDrawLabels = drawNames; }

	/**
	 * Dispatches on the clicked view's id, not on the button argument. Both static strings are
	 * emptied at the start of every click, so Clear, Cancel, Select All and taps on draw boxes
	 * (ids 0 upward, which fall to default) all discard the stored selection; only Ok rebuilds it.
	 */
	View.OnClickListener createClickListener(final Button button) {
		return new View.OnClickListener() {
			public void onClick(View view) {

				selectedDrawCodes = "";
				selectedDrawLabels = "";
				int len = 0, i = 0;
				switch (view.getId()) {
				case 1001: //ok
					len = drawCheckBoxes.length;
					// Walks the boxes in grid order, so codes and labels come out in time order
					// and stay index-aligned.
					for (i = 0; i < len; i++) {
						if (drawCheckBoxes[i] != null && drawCheckBoxes[i].isChecked()) {
							selectedDrawCodes += drawCheckBoxes[i].getTag().toString() + ",";
							selectedDrawLabels +=DateTimeHelper.to24HourTime(drawCheckBoxes[i].getText().toString())+",";
						}
					}
					// Empty codes means no box was checked; the dialog keeps this screen open.
					if(selectedDrawCodes.isEmpty()){
						CommonFunctions.showAlertDialog("Please select atleast one draw.", AdvanceDraw.this, "Advance draw");
					}
					else{
						// Same result code as Cancel; after either one the caller can tell them
						// apart only by whether the static codes are empty.
						setResult(222);
						finish();
					}
					break;
				case 1002: //clear
					len = drawCheckBoxes.length;
					for (i = 0; i < len; i++) {
						if (drawCheckBoxes[i] != null) {
							drawCheckBoxes[i].setChecked(false);
							drawCheckBoxes[i].setEnabled(true);
						}
					}
					// Unchecks Select All too, so its state matches the now-empty grid and the
					// next tap on it selects everything again.
					if(selectAllBox.isChecked()){
						selectAllBox.setChecked(false);
					}
					break;
				case 1003: //cancel
					setResult(222);
					finish();
					break;
				case 1004: //select all
					len = drawCheckBoxes.length;
					for (i = 0; i < len; i++) {
						if (drawCheckBoxes[i] != null) {
							// Select All checks and locks every box; unchecking it, or pressing
							// Clear, unlocks them again.
							if(selectAllBox.isChecked()){
								drawCheckBoxes[i].setChecked(true);
								drawCheckBoxes[i].setEnabled(false);
							}
							else{
								drawCheckBoxes[i].setChecked(false);
								drawCheckBoxes[i].setEnabled(true);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent caller=getIntent();
		String dateSelected=caller.getStringExtra("ADVANCE_DRAW");
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonRow=new LinearLayout(this);
		buttonRow.setLayoutParams(lp);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		drawGrid = new GridLayout(this);
		drawGrid.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		drawGrid.setOrientation(GridLayout.HORIZONTAL);
		drawGrid.setColumnCount(4);
		drawGrid.setRowCount(7);
		// The ticket type code picks the source table; with any other code allDraws stays empty
		// and the title reports zero draws.
		if (AppConfig.ticketTypeCode.equalsIgnoreCase("53") || AppConfig.ticketTypeCode.equalsIgnoreCase("58")) {
			allDraws.putAll(AppConfig.drawTimeTable);
		} else if (AppConfig.ticketTypeCode.equalsIgnoreCase("57")) {
			allDraws.putAll(AppConfig.seriesTimeTable);
		} else if (AppConfig.ticketTypeCode.equalsIgnoreCase("52") || AppConfig.ticketTypeCode.equalsIgnoreCase("50")) {
			allDraws.putAll(AppConfig.permTimeTable);
		} 
		drawCheckBoxes = new CheckBox[allDraws.size()];
		int i = 0;
		try {
			SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			SimpleDateFormat timeFormat=new SimpleDateFormat("hh:mm a",Locale.US);
			// Today's date at midnight, parsed from the "dd-MM-yyyy" string.
			Date serverTime=dateFormat.parse(DateTimeHelper.getCurrentDateOnly());
			Set<Entry<Date, String>> entryset=allDraws.entrySet();
			for(Entry<Date, String> currentEntry:entryset){
				Date tempDate=currentEntry.getKey();
				Date currentDate=dateFormat.parse(dateFormat.format(tempDate));
				// Milliseconds from today's midnight to the draw; zero or less means the draw
				// falls on an earlier day or exactly at midnight.
				long diff=tempDate.getTime()-serverTime.getTime();
				// For code "50" the date filter applies only when no date was passed or the passed
				// date is today; for any other passed date every entry is kept.
				if(AppConfig.ticketTypeCode.equalsIgnoreCase("50")){
					if(dateSelected == null || dateSelected.equalsIgnoreCase(DateTimeHelper.getCurrentDateOnly())){
						if(diff <=0 || currentDate.compareTo(serverTime)>0){
							continue;
						}
					}
				}else{
					currentDate=dateFormat.parse(dateFormat.format(tempDate));
					// Keeps only draws dated today and later than midnight: a 21:30 draw today
					// passes, while any draw tomorrow fails the compareTo test.
					if(currentDate.compareTo(serverTime)>0 || diff<=0){
						continue;
					}
				}
				Log.d("Adavance draw 1", currentDate+"**"+AppConfig.ticketTypeCode);
				SimpleDateFormat temp=new SimpleDateFormat("hh:mm aa", Locale.US);
				// Formatting and re-parsing drops the date: a draw at 21:30 becomes "09:30 PM" and
				// then 21:30 on the parser's default date, so the new map sorts by time alone.
				Date newDate= temp.parse(timeFormat.format(tempDate));
				System.out.println("1111. new date:"+newDate);
				timeSortedDraws.put(newDate, currentEntry.getValue());
			}
			Set<Entry<Date, String>> entryset2=timeSortedDraws.entrySet();
			for(Entry<Date, String> pair:entryset2){
				Date tempDate=pair.getKey();
				System.out.println("1111. key and value: "+pair.getKey()+" "+pair.getValue());
				drawCheckBoxes[i] = new CheckBox(this);
				drawCheckBoxes[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// The id equals the grid index and the tag holds the draw code that Ok reads back.
				drawCheckBoxes[i].setId(i);
				drawCheckBoxes[i].setTag(pair.getValue());
				drawCheckBoxes[i].setText(timeFormat.format(tempDate));
				drawCheckBoxes[i].setOnClickListener(createClickListener(drawCheckBoxes[i]));
				drawGrid.addView(drawCheckBoxes[i]);
				i++;
			}
			selectAllBox=new CheckBox(this);
			LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp3.setMargins(2, 0, 50, 0);
			selectAllBox.setLayoutParams(lp3);
			selectAllBox.setId(1004);
			selectAllBox.setTag("ALL");
			selectAllBox.setText("Select All");
			selectAllBox.setOnClickListener(createClickListener(selectAllBox));
			buttonRow.addView(selectAllBox);
		} catch (Exception evt) {
			evt.printStackTrace();
		}
		// The count in the title is i, the number of boxes actually built, not the size of the
		// source table.
		if (dateSelected != null && !dateSelected.isEmpty()) {
			setTitle("Total Draw On " + dateSelected + " is : " + i);
		} else {
			setTitle("Total Draw On " + DateTimeHelper.getCurrentDateOnly() + " is : " + i);
		}

		okButton = new Button(this);

		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.setMargins(30, 0, 20, 0);
		okButton.setLayoutParams(lp2);
		okButton.setId(1001);
		okButton.setText("Ok");
		okButton.setOnClickListener(createClickListener(okButton));

		clearButton = new Button(this);
		lp2.setMargins(5, 0, 20, 0);
		clearButton.setLayoutParams(lp2);
		clearButton.setId(1002);
		clearButton.setText("Clear");
		clearButton.setOnClickListener(createClickListener(clearButton));

		cancelButton = new Button(this);
		cancelButton.setLayoutParams(lp2);
		cancelButton.setId(1003);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(createClickListener(cancelButton));
		buttonRow.addView(okButton);
		buttonRow.addView(clearButton);
		buttonRow.addView(cancelButton);

		rootLayout.addView(drawGrid);
		rootLayout.addView(buttonRow);
		setContentView(rootLayout);
		//restoring previous selection
		
		if(!getSelectedDrawLabels().isEmpty() && drawCheckBoxes.length > 0){
			System.out.println("Previous tiume list: " + getSelectedDrawLabels() + "    " + drawCheckBoxes.length + "  " + i);
			String[] previousTimes = getSelectedDrawLabels().split(",");
			System.out.println("Previous list: " + previousTimes[0] + "  " + previousTimes.length);
			for(int p=0; p<previousTimes.length; p++){
				for(int k=0; k<i; k++){
					System.out.println("Previous list item: " + previousTimes[p] + "  Checkbox String: " + drawCheckBoxes[k].getText().toString());
					String currentCheckboxTimeString = DateTimeHelper.to24HourTime(drawCheckBoxes[k].getText().toString());
					if(previousTimes[p].equalsIgnoreCase(currentCheckboxTimeString)){
						System.out.println("CHECKBOX "+ drawCheckBoxes[k].getText().toString());
						drawCheckBoxes[k].setChecked(true);
					}
				}
			}
			
		}
	}
}
