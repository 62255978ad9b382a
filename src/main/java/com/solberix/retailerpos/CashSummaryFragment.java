/*
 * Lets the user pick a sale date and a from/to time window, then posts them with retailer details
 * to the server's counter sale summary script and shows the returned HTML in ActivityWebview.
 * onStart binds the views through the host activity, fills the date field with today and wires the
 * pickers. initTimeFields and the two time listeners keep the from and to fields in "hh:mm AM/PM"
 * form, and for today the to-time never goes past the current clock. Submit checks that from is
 * before to and stores summaryDate. FetchSummaryTask then runs fetchSummary off the UI thread and
 * showResult back on it, reading the time fields' text as shared state.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.ServerResponseChecker;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CashSummaryFragment extends Fragment {
	
	/**
	 * Set in ISO form from the slash date field just before FetchSummaryTask starts, and sent by
	 * fetchSummary as datevalue.
	 */
	private String summaryDate;
	private TextView timeMessageView;
	private EditText saleDateField,fromTimeField,toTimeField;
	private Button cancelButton,submitButton;
	private Activity activity;
	private DatePicker datePicker;
	private Calendar calendar;
    /**
     * Date parts follow Calendar, so month is zero-based. Hours are kept in 12-hour form, with
     * each AmPm value 0 for AM and 1 for PM, matching Calendar.AM_PM.
     */
    private int year, month, dayOfMonth,fromHour, fromMinute,fromAmPm, toHour, toMinute,toAmPm,currentHour,currentMinute,currentAmPm;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cash_summary, container, false);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once here; every later view lookup, dialog, toast and finish call goes through
		// this activity.
		activity = getActivity();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Views are found through the activity rather than the inflated view, so this relies on
		// the fragment's layout already being attached, which holds by onStart.
		bindViews();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the whole host activity, not only this fragment.
				activity.finish();	
			}
		});
		
		// Start with today's date
	    calendar = Calendar.getInstance();
	    // This runs on every start, so returning to the screen resets the date to today and,
	    // through initTimeFields below, resets both times.
	    year = calendar.get(Calendar.YEAR);
	    month = calendar.get(Calendar.MONTH);
	    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
 
		saleDateField.setText(new StringBuilder()
		    .append( DateTimeHelper.padTwoDigits(dayOfMonth)).append("/")
		    .append(DateTimeHelper.padTwoDigits(month + 1)).append("/")
		    .append(year));
		saleDateField.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// The dialog opens at the last chosen date held in year, month and dayOfMonth, and
				// the choice comes back through dateListener.
				DatePickerDialog dpd = new DatePickerDialog(activity, dateListener, year, month, dayOfMonth);
				dpd.show();
				datePicker = dpd.getDatePicker();
				// The limits are set after show, on the dialog's own picker: from 1 January 2000
				// up to the current moment, so future dates cannot be picked.
				datePicker.setMinDate(new GregorianCalendar(2000, 0, 1).getTimeInMillis());
				datePicker.setMaxDate(new Date().getTime());
			}
		});
		
		
		// Initial time values from the current time
	    currentHour = calendar.get(Calendar.HOUR);
	    toHour = currentHour;
		fromHour = currentHour;
	    currentMinute = calendar.get(Calendar.MINUTE);
	    toMinute = currentMinute;
		fromMinute = currentMinute;
		currentAmPm = calendar.get(Calendar.AM_PM);
		toAmPm = currentAmPm;
		fromAmPm = currentAmPm;
		
		// This overwrites the from and to values just set, so the from field always opens at 12:00
		// AM and the current-time values above only act as seeds.
		initTimeFields();
		
		// From Time with time picker 
		fromTimeField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TimePickerDialog tpd = new TimePickerDialog(activity,
		                new TimePickerDialog.OnTimeSetListener() {
		                    @Override
		                    public void onTimeSet(TimePicker view, int hour, int min) {
		                    	timeMessageView.setText("");
							// The picker returns a 24-hour value, which is mapped to a 12-hour
							// hour plus an AM/PM flag: 13 gives 1 PM, 12 gives 12 PM, 0 gives 12
							// AM, and 1 to 11 stay AM. Unlike toTimeListener, there is no check
							// against the clock here.
							if (hour > 12) {
								fromHour = hour - 12;
								fromAmPm = 1;
							} else if (hour == 12) {
								fromHour = 12;
								fromAmPm = 1;
							} else if (hour == 0) {
								fromHour = hour + 12;
								fromAmPm = 0;
							} else {
								fromHour = hour;
								fromAmPm = 0;
							}
							fromMinute = min;

							fromTimeField.setText(DateTimeHelper.padTwoDigits(fromHour)+":"+DateTimeHelper.padTwoDigits(fromMinute)+" "+amPmLabel(fromAmPm));
		                    }
		                }, fromHour, fromMinute, false);
				tpd.setTitle("Select Time");
		        tpd.show();
			}
		});
		
		toTimeField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TimePickerDialog tpd = new TimePickerDialog(activity,
						toTimeListener, toHour, toMinute, false);
				tpd.setTitle("Select Time");
		        tpd.show();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeMessageView.setText("");
				Date from = null;
				Date to = null;
				SimpleDateFormat sdf;
				try {
					// Both strings are parsed with the same "hh:mm a" pattern and US locale so
					// that AM and PM match. The resulting Dates carry only the time of day, so the
					// comparison ignores the sale date.
					sdf = new SimpleDateFormat("hh:mm a",Locale.US);
					from = sdf.parse(fromTimeField.getText().toString());
					to = sdf.parse(toTimeField.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// From must be strictly earlier than to; equal times, such as 12:00 AM to 12:00
				// AM, fall through to the toast.
				if(from.compareTo(to)<0){
					try{
						// The date is converted here, before the task starts, so the background
						// thread only reads the stored string. Any exception from the conversion
						// or from execute is printed, and no request is sent.
						summaryDate = DateTimeHelper.slashDateToIso(saleDateField.getText().toString());
						new FetchSummaryTask().execute();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(activity, "To time should be greater than From time",Toast.LENGTH_SHORT).show();
				}
					
			}
		});
	}
	/**
	 * Maps the Calendar.AM_PM convention, 0 for AM and anything else for PM, to the label used in
	 * every time field.
	 */
	private String amPmLabel(int amPm) {
		return amPm == 0 ? "AM" : "PM";
	}
	private void bindViews() {
		submitButton = (Button) activity.findViewById(R.id.btn_result_submit);
		cancelButton = (Button) activity.findViewById(R.id.btn_cancel);
		saleDateField = (EditText) activity.findViewById(R.id.Et_sale_date);
		fromTimeField = (EditText) activity.findViewById(R.id.Et_fromtime);
		toTimeField = (EditText) activity.findViewById(R.id.Et_to_time);
		timeMessageView = (TextView) activity.findViewById(R.id.tv_timemsg);
	}
	
	/**
	 * Runs on the FetchSummaryTask background thread but reads the time fields' text directly,
	 * converting each "hh:mm AM/PM" value to 24-hour form. Any failure is printed and the empty
	 * string is returned, which showResult handles like any other response.
	 */
	protected String fetchSummary() {
		String responseData = new String();
		try{
			FormPoster fp = new FormPoster();
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("agentcode", AppSettings
					.getRetailerCode()));

			nameValuePairs.add(new BasicNameValuePair("datevalue",summaryDate));
			// The printer flag is always sent as "1"; the retailer code, name and agent name come
			// from AppSettings.
			nameValuePairs.add(new BasicNameValuePair("printer", "1"));
			nameValuePairs.add(new BasicNameValuePair("countername",AppSettings.getRetailerName()));
			nameValuePairs.add(new BasicNameValuePair("counteragentname",AppSettings.getAgentName()));
			nameValuePairs.add(new BasicNameValuePair("fromtime",DateTimeHelper.to24HourTime(fromTimeField.getText().toString())));
			nameValuePairs.add(new BasicNameValuePair("totime",DateTimeHelper.to24HourTime(toTimeField.getText().toString())));

			// Whatever FormPoster.post returns is passed back unchanged and later used as the
			// summary HTML.
			responseData = fp.post("http://" + AppConfig.serverHost
					+ AppConfig.mainFolder
					+ "countersalesumm.php3", nameValuePairs);
		}catch(Exception e){
			e.printStackTrace();
		}
		return responseData;
	}
	
	private class FetchSummaryTask extends AsyncTask<Void, Void, String>{
		private ProgressDialog progressDialog;
		
		@Override
		protected String doInBackground(Void... params) {
			// loadSummary only forwards to fetchSummary, so the request reflects the fields as
			// they stand when the background work runs.
			return loadSummary(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Shown before the background work starts; showResult dismisses it whatever the
			// outcome.
			progressDialog = CommonFunctions.showProgressDialog(activity,R.layout.custom_dialog);
		}

		protected String loadSummary(Void... params) {
			return fetchSummary();
		}
		
		protected void showResult(String responseData) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// A response that ServerResponseChecker accepts goes as raw HTML, with an empty url,
			// to ActivityWebview. Any other text, including the empty string from a failed
			// request, is shown as a long, centered toast.
			if (ServerResponseChecker.isValidResponse(responseData)) {
				
				Intent intent = new Intent(activity,
						ActivityWebview.class);

				Bundle bundle = new Bundle();
				bundle.putString("title", "Cash Summary");
				bundle.putString("url", "");
				bundle.putString("htmlData", responseData);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				CommonFunctions.showToast(activity,responseData, Toast.LENGTH_LONG,Gravity.CENTER);
			}
		}
	}
	
    /**
     * When the sale date is today, the current time and the chosen time are built as "hh:mm a"
     * Dates; if the chosen time is later than now, a toast is shown and the to-time snaps back to
     * now. For example, at 03:10 PM, picking 16:00 gives 04:00 PM, which is later, so the field
     * shows 03:10 PM. Other dates accept any time.
     */
    private TimePickerDialog.OnTimeSetListener toTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
			timeMessageView.setText("");
			// Today is detected by comparing the dashed form of the field text with
			// DateTimeHelper's current date string.
			if (DateTimeHelper.slashDateToDash(
					saleDateField.getText().toString()).equals(
					DateTimeHelper.getCurrentDateOnly())) { // today is selected
				Date time = null;
				Date tempTo = null;
				Calendar cal = Calendar.getInstance();
				currentHour = cal.get(Calendar.HOUR);
				currentMinute = cal.get(Calendar.MINUTE);
				// Calendar.HOUR reports noon as 0, so the check below turns a PM hour of 0 into
				// 12, matching the 12-hour form used in the fields.
				currentAmPm = cal.get(Calendar.AM_PM);
				// Current Hour verification
				if (currentAmPm == 1 && currentHour == 0)
					currentHour = 12;
				SimpleDateFormat sdf;
				try {
					sdf = new SimpleDateFormat("hh:mm a", Locale.US);
					time = sdf.parse(DateTimeHelper.padTwoDigits(currentHour)
							+ ":" + DateTimeHelper.padTwoDigits(currentMinute)
							+ " " + amPmLabel(currentAmPm));
					// Uses the same 24-hour to 12-hour mapping as the from-time listener.
					if (hour > 12) {
						toHour = hour - 12;
						toAmPm = 1;
					} else if (hour == 12) {
						toHour = hour;
						toAmPm = 1;
					} else if (hour == 0) {
						toHour = hour + 12;
						toAmPm = 0;
					} else {
						toHour = hour;
						toAmPm = 0;
					}
					toMinute = min;
					tempTo = sdf
							.parse(DateTimeHelper.padTwoDigits(toHour) + ":"
									+ DateTimeHelper.padTwoDigits(toMinute)
									+ " " + amPmLabel(toAmPm));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only a chosen time later than now is rejected; a time equal to now is accepted.
				if (time.compareTo(tempTo) < 0) {
					Toast.makeText(activity,
							"Sorry! You have selected wrong time",
							Toast.LENGTH_SHORT).show();
					// The current values replace the chosen ones; the field is then written from
					// toHour, toMinute and toAmPm in either case.
					toHour = currentHour;
					toMinute = currentMinute;
					toAmPm = currentAmPm;
				}

				toTimeField.setText(DateTimeHelper.padTwoDigits(toHour) + ":"
						+ DateTimeHelper.padTwoDigits(toMinute) + " "
						+ amPmLabel(toAmPm));
			} else { // other than today
				// Other dates skip the clock check, and the chosen time is converted and shown as
				// is.
				if (hour > 12) {
					toHour = hour - 12;
					toAmPm = 1;
				} else if (hour == 12) {
					toHour = hour;
					toAmPm = 1;
				} else if (hour == 0) {
					toHour = hour + 12;
					toAmPm = 0;
				} else {
					toHour = hour;
					toAmPm = 0;
				}
				toMinute = min;
				toTimeField.setText(DateTimeHelper.padTwoDigits(toHour) + ":"
						+ DateTimeHelper.padTwoDigits(toMinute) + " "
						+ amPmLabel(toAmPm));
			} // end of not today else
		}
	};
	
	/**
	 * Resets both time fields for the date currently in saleDateField; it is called on start and
	 * after every date change.
	 */
	@SuppressWarnings("deprecation")
	private void initTimeFields(){
		// From time always starts at 12:00 AM
		fromHour = 12;
		fromMinute = 0;
		fromAmPm = 0;
		// fromMinute is 0, so appending "0 " produces "12:00 AM"; this text is correct only
		// because the minute is always zero here.
		fromTimeField.setText(fromHour  + ":" + fromMinute+"0 "+amPmLabel(fromAmPm));
		// For today, the to-time starts at the current clock time; any other date gets "11:59 PM".
		// The to fields are not updated for other dates, so the to picker then opens at the
		// previous values.
		if (DateTimeHelper.slashDateToDash(saleDateField.getText().toString()).equals(DateTimeHelper.getCurrentDateOnly())) { // today is selected
			Calendar cal = Calendar.getInstance();
			toHour = cal.get( Calendar.HOUR );
			toMinute =  cal.get( Calendar.MINUTE );
			toAmPm = cal.get( Calendar.AM_PM );
			// Current Hour verification
			if(toAmPm == 1 && toHour == 0) toHour = 12;
			toTimeField.setText(DateTimeHelper.padTwoDigits(toHour)+":"+DateTimeHelper.padTwoDigits(toMinute)+" "+amPmLabel(toAmPm));
		}
		else{ // other than today
			toTimeField.setText("11:59 PM");
		}
	}
	
	/**
	 * Stores the picked date and redisplays it as day/month/year, adding one to the zero-based
	 * month, so month 0 shows as 01.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
        public void onDateSet(DatePicker view, int yearNew, int monthNew, int dayNew) {
			timeMessageView.setText("");
			dayOfMonth = dayNew;
            month = monthNew;
        	year = yearNew;
        	saleDateField.setText(DateTimeHelper.padTwoDigits(dayOfMonth)+"/"+DateTimeHelper.padTwoDigits(month + 1)+"/"+year);
        	// Times are reset because the today check depends on the newly chosen date.
        	initTimeFields();
        }
    };
}
