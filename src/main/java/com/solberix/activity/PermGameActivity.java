/*
 * Runs the "Perm" number game screen: it reads the draw-data XML for the chosen ticket type,
 * parses it into AppConfig.permDraws and permTimeTable, and shows the draw times in a spinner with
 * a countdown to the selected draw. In onCreate, loadDrawData must run before
 * refreshDrawTimes(false), which must run before the spinner adapter wraps
 * AppConfig.permDrawLabels. Pages are built off the main thread: InitScreenTask creates the
 * screens vector and first page, installs the pager, then starts ExtraScreenTask for pages two and
 * three. The countdown, spinner and page listeners share currentDrawCode, timeLeft and
 * currentScreen, and reset the current page whenever the draw changes.
 */
package com.solberix.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.XmlUtils;
import com.solberix.retailerpos.AdvanceDraw;
import com.solberix.retailerpos.BarcodeWatcher;
import com.solberix.retailerpos.MainMenuActivity;
import com.solberix.retailerpos.SeriesPagerAdapter;
import com.solberix.retailerposr333.R;
import com.solberix.ticketsale.CombinedScreenFragment;
import com.solberix.ticketsale.SecondPrizeFragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PermGameActivity extends MainMenuActivity implements View.OnClickListener {
	
	private TextView tabNormalView;
	private TextView tabNlpView;
	private TextView tabNewLpView;
	private TextView tabLnView;
	private TextView brandLogoView;
	private TextView remainingTimeView;
	private TextView drawDateView;
	private TextView lotteryNameView;
	private TextView lastTransNumberView;
	private TextView creditLimitView;
	
	private ImageView detailImageView;
	private ViewPager screenPager;
	
	private EditText barcodeEdit;
	private Spinner drawTimeSpinner;
	
	private ArrayAdapter<String> drawTimeAdapter;
	
	private int pickCount;
	private int variant;
	private int maxNumber;
	
	/**
	 * Set true in setupPager once the pager exists; the spinner listener reads it so it touches
	 * screens only after the pages are in place.
	 */
	private boolean started = false;
	/**
	 * Set in onPause and not cleared in this class; onResume uses it to pick refreshDraw("") over
	 * refreshDraw("SET_SPIN").
	 */
	private boolean paused = false;
	
	/**
	 * Index of the page on show, updated in onPageSelected; the timer finish and spinner selection
	 * send RESET to this page.
	 */
	private int currentScreen = 0;
	
	/**
	 * Overwritten by loadDrawData from the advanceDrawDate tag, then used as the day count for
	 * addDrawDates.
	 */
	public static int advanceDrawDays = 7;
	public static int selectedGameIndex = 0;
	/**
	 * Cleared in onCreate; when non-empty refreshDraw shows it instead of the current draw's date.
	 */
	public static String customDrawDate = "";
	public static boolean showDrawDate = true;
	private final String gameCode = "Perm";
	
	/**
	 * Holds the current draw date followed by one date per advance day, rebuilt by addDrawDates.
	 */
	public static List<String> drawDates = new ArrayList<String>();	
	
	private long timeLeft;
	private CountDownTimer countDownTimer = null;
	private SeriesPagerAdapter pagerAdapter = null;
	
	private Vector<ActivityResultListener> screens = null;

	/**
	 * Parses and re-formats the current draw's date as dd-MM-yyyy, then adds the following days.
	 * For draw date D and days 7 the list holds eight entries: D, D+1 through D+7. The list is
	 * cleared first; any exception stops filling and is ignored, leaving the entries added so far.
	 */
	private void addDrawDates(int days) {
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		try {
			drawDates.clear();
			String drawDate = df.format(df.parse(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate")));
			drawDates.add(drawDate);
			Calendar c = Calendar.getInstance();
		    c.setTime(df.parse(drawDate));     
			for (int day = 1; day <= days; day++) {			
				c.add(Calendar.DATE, 1);
				drawDates.add(df.format(c.getTime()));
			}
		} catch (Exception e ) {
			
		}
	}
	
	/**
	 * Builds the page-two fragment (first argument 2) off the main thread; onPostExecute then adds
	 * it to the pager on the main thread.
	 */
	private class ExtraScreenTask extends  AsyncTask<Void, Void, String> {
		
		SecondPrizeFragment secondPrizeFragment = null;
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				secondPrizeFragment = new SecondPrizeFragment(2, pickCount, maxNumber, variant, PermGameActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			showExtraScreen(result);
		}

		protected void showExtraScreen(String result) {
			// Page 1 matches the tab highlighted in onCreate; screens.get(1) is the fragment made
			// in doInBackground, and the combined screen becomes index 2.
			screens.add(secondPrizeFragment);
			// refreshPages runs after each add so the adapter's page count follows the screens
			// vector.
			pagerAdapter.refreshPages();
			screenPager.setCurrentItem(1);
			CombinedScreenFragment combinedScreenFragment = new CombinedScreenFragment(pickCount, maxNumber, variant, PermGameActivity.this);
			screens.add(combinedScreenFragment);
			pagerAdapter.refreshPages();
			// Before the pager's first layout pass it makes the new pages only in that pass, where the
			// combined screen takes the keyboard; page 1 takes it back after the pass.
			screenPager.post(new Runnable() {
				@Override
				public void run() {
					screens.get(1).onCancel(PermGameActivity.this);
				}
			});
		}
	}
	
	/**
	 * Waits 500 ms, then builds the page-one fragment and a fresh screens vector in the
	 * background; setupPager installs them on the main thread.
	 */
	private class InitScreenTask extends  AsyncTask<Void, Void, String> {
		
		SecondPrizeFragment firstScreen = null;
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(500);
				firstScreen = new SecondPrizeFragment(1, pickCount, maxNumber, variant, PermGameActivity.this);
				// screens is assigned here, off the main thread, so readers must wait until
				// setupPager has run; the started flag marks that point.
				screens = new Vector<ActivityResultListener>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			setupPager(result);
		}

		protected void setupPager(String result) {
			// Raised before the adapter is set so spinner selections from now on reset the current
			// page.
			started = true;
			screens.add(firstScreen);
			pagerAdapter = new SeriesPagerAdapter(getSupportFragmentManager(), screens);
			screenPager.setAdapter(pagerAdapter);
			// Each newly shown page is cancelled and sent RESET, advance-draw selections are
			// cleared, and the matching tab is highlighted; position 3 leaves all three visible
			// tabs unselected.
			screenPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					screens.get(position).onCancel(PermGameActivity.this);
					screens.get(position).onResult(PermGameActivity.this, "RESET");
					currentScreen = position;
					AdvanceDraw.setSelectedDrawCodes("");
					AdvanceDraw.setSelectedDrawLabels("");
					
					switch(position){
				     	case 0:                	
				     		tabNormalView.setBackgroundResource(R.drawable.seltab);
				     		tabNlpView.setBackgroundResource(R.drawable.distab);
				     		tabNewLpView.setBackgroundResource(R.drawable.distab);
				     		break;
				     	case 1:                	
				     		tabNormalView.setBackgroundResource(R.drawable.distab);
							tabNlpView.setBackgroundResource(R.drawable.seltab);
							tabNewLpView.setBackgroundResource(R.drawable.distab);	                		
				     		break;
				     	case 2:
				     		tabNormalView.setBackgroundResource(R.drawable.distab);
							tabNlpView.setBackgroundResource(R.drawable.distab);
							tabNewLpView.setBackgroundResource(R.drawable.seltab);
							break;
				     	case 3:
				     		tabNormalView.setBackgroundResource(R.drawable.distab);
							tabNlpView.setBackgroundResource(R.drawable.distab);
							tabNewLpView.setBackgroundResource(R.drawable.distab);
							break;        
				      }
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// Started only after pagerAdapter exists, because showExtraScreen calls
			// pagerAdapter.refreshPages.
			new ExtraScreenTask().execute();
		}
	}

	/**
	 * Replaces AppConfig.permDraws (lotteries keyed by "code") and AppConfig.permTimeTable (draw times sorted by
	 * sortDrawTimes).
	 */
	private void loadDrawData(String drawDataXml) {
		if(AppConfig.permDraws.size()>0)
	    {
	    	AppConfig.permDraws.clear();
	    	AppConfig.permTimeTable.clear();
	    }
	
		Document doc = XmlUtils.parseDocument(drawDataXml);
		NodeList rootNodes = doc.getElementsByTagName("lottery");
		NodeList rootNodes1 = doc.getElementsByTagName("Root");	
		CommonFunctions.getChildTagValue(rootNodes1, "download");
		advanceDrawDays = Integer.parseInt (CommonFunctions.getChildTagValue(rootNodes1, "advanceDrawDate"));
        AppConfig.permDraws = CommonFunctions.parseXmlToMap(rootNodes, "code");
        AppConfig.permTimeTable = CommonFunctions.sortDrawTimes(AppConfig.permDraws);
	}
	
	/**
	 * Shows the last transaction number and amount saved for this ticket type; a view keeps its
	 * current text when its key is missing.
	 */
	private void restoreLastTransaction() {
		// Preferences file is per ticket type.
		final String PREFS_NAME = "T3" + AppConfig.ticketType + "_PREF";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings.contains("user_trno")) {
        	lastTransNumberView.setText(settings.getString("user_trno", ""));
        }
		
		TextView reqAmtValue =(TextView) findViewById(R.id.tv_lastReqSaleAmt);
		if (settings.contains("user_tramt")) {
			reqAmtValue.setText(settings.getString("user_tramt", ""));
        }
	}
	
	@SuppressWarnings("deprecation")
	private void bindViews() {
    	tabNormalView =(TextView)findViewById(R.id.tv_num_tabNormal);
        tabNlpView =(TextView)findViewById(R.id.tv_num_tabNLP);
        tabNewLpView =(TextView)findViewById(R.id.tv_num_tabNewLP);
        tabLnView =(TextView)findViewById(R.id.tv_num_tabLN);	            
        screenPager = (ViewPager)findViewById(R.id.myfivepanelpager);
        remainingTimeView = (TextView)findViewById(R.id.remTime);
        drawTimeSpinner = (Spinner) findViewById(R.id.spinner_numberdrawTime);
		drawDateView = (TextView) findViewById(R.id.tv_numberGdrawDate);
		brandLogoView = (TextView) findViewById(R.id.img_brndlogo);
        creditLimitView =  (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
        lastTransNumberView =(TextView)findViewById(R.id.tv_lastTransNumber);
        lotteryNameView = (TextView) findViewById(R.id.tv_lotteryname);
        
        detailImageView = (ImageView)findViewById(R.id.img_detailCrdLimit);
        barcodeEdit = (EditText) findViewById(R.id.etv_numBarcode);
	}
	
	/**
	 * Cancels any running timer first so only one countdown updates remainingTimeView.
	 */
	public void startCountdown(long timeDiff){
		 System.out.println("debugging:  time diff1=" + timeDiff);
		 if (countDownTimer != null)
	          countDownTimer.cancel();
		 countDownTimer = new DrawCountdownTimer(timeDiff, 1000);
		 countDownTimer.start();
		}
	
	 /**
	  * Counts down to the selected draw in one-second ticks and refreshes the draw when it reaches
	  * zero.
	  */
	 private class DrawCountdownTimer extends CountDownTimer
	   {
		long hours =0;
		long minutes = 0;
		long seconds = 0;
		String minutesText = null;
		String secondsText = null;
		String hoursText =null;
	     public DrawCountdownTimer(long milliseconds, long countDownInterval)
	     {
	       super(milliseconds, countDownInterval);
	     }
	 
	     @Override
	     public void onFinish()
	     {
	    	// When time runs out the current draw's date moves on one day, the time table and next
	    	// draw are recomputed, and the shown page is reset.
	    	refreshDrawTimes(true);
	        refreshDraw("");
	        screens.get(currentScreen).onResult(PermGameActivity.this, "RESET");
	     }
	 
	     @Override
	     public void onTick(long millis)
	     {
	      // Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, then 2 min and 5 s after the
	      // remainders, shown as "01:02:05". Hours are not wrapped, so 100 or more hours print
	      // three digits.
	      seconds = (millis / 1000) ;
	      minutes = seconds / 60;
	      hours = minutes/60;
	       minutes = minutes % 60;
	       seconds = seconds % 60;
	     	if(hours<10) 
   		 {
   			hoursText = "0" + hours;
   		 }
   		 else
   		 {
   			hoursText = String.valueOf(hours);
   		 }
   		 
   		 if(minutes < 10) 
   		 {
   			minutesText = "0"+minutes;
   		 }
   		 else
   		 {
   			minutesText =  String.valueOf(minutes);
   		 }
   		 
   		 if(seconds < 10)
   		 {
   			 secondsText =  "0"+seconds;
   		 }
   		 else
   		 {
   			 secondsText = String.valueOf(seconds);
   		 }
   		 
	      remainingTimeView.setText(hoursText+":"+ minutesText +":" + secondsText);

	     }
	   }
	
	 /**
	  * With fromTimer true the current draw's date is first moved forward one day and
	  * permTimeTable rebuilt from permDraws. Labels are then rebuilt in the table's order as
	  * "hh:mm a", so a 14:30 key becomes "02:30 PM", and currentDrawCode becomes the first draw
	  * after now.
	  */
	 protected void refreshDrawTimes(Boolean fromTimer) {
		 
		 if(AppConfig.permDrawLabels.size()>0)
		 {
			 AppConfig.permDrawLabels.clear();
		 }
		 
		Date nextDrawDate= null;
		
		boolean stop=true;
		 if(fromTimer)
         { 
	      	SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);		
	      	
	      	
	         if(AppConfig.permTimeTable.size()>0)
	         {
	         	AppConfig.permTimeTable.clear();
	         }

	         String laststr= AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate");
			 
				try {
					nextDrawDate =DateTimeHelper.addDays(df.parse(laststr),1);

				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// The new date is written back into the draw's map so sortDrawTimes keys it on the
				// next day.
				AppConfig.permDraws.get(AppConfig.currentDrawCode).put("drawdate", df.format(nextDrawDate));
				
				AppConfig.permTimeTable = CommonFunctions.sortDrawTimes(AppConfig.permDraws);
          }
		 try
         {	
	     	final String currentDateTime = DateTimeHelper.getCurrentDateTime();
	        Date cdt = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(currentDateTime); 

	        DateFormat dateformat = new SimpleDateFormat("hh:mm a", Locale.US);
       
	        // stop ensures only the first later draw is taken; if every draw is in the past,
	        // currentDrawCode keeps its previous value.
	        stop = true;
	        for (Map.Entry<Date, String> entry : AppConfig.permTimeTable.entrySet()) {
	        	AppConfig.permDrawLabels.add(dateformat.format(entry.getKey()));
	        	System.out.println("time:" +entry.getKey());
	        	// the first draw after the current time becomes the selected one
	        	if (cdt.before(entry.getKey()) && stop) {
	        		AppConfig.currentDrawCode = entry.getValue();
	        		stop = false;
	        	}
	        }
	     
      } catch (Exception e) {
          e.printStackTrace();
      }
		
		if(fromTimer)
        {
			// The adapter wraps the same permDrawLabels list that was cleared and refilled, so it
			// only needs telling that the data changed.
			drawTimeAdapter.notifyDataSetChanged();
        }
	}
	 
	 /**
	  * "SET_SPIN" means timeLeft was already set from the spinner, so the recompute and spinner
	  * selection are skipped; any other value measures time to the next draw and selects the
	  * current draw's label. Both paths restart the timer and refresh the name, price, date and
	  * brand text.
	  */
	 protected void refreshDraw(String refresh) {
			
          if(!refresh.equalsIgnoreCase("SET_SPIN"))
          {
	         timeLeft = timeToNextDraw(DateTimeHelper.getCurrentDateTime(), AppConfig.permTimeTable);
	         final int index = super.indexOfItem(DateTimeHelper.to12HourTime(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawtime")), AppConfig.permDrawLabels);
	        	   Handler handler = new Handler();
	        		// setSelection fires the spinner listener, which calls
	        		// refreshDraw("SET_SPIN"), so the chain stops after one round.
	        		handler.postDelayed(new Runnable() {
	        		     @Override
	        		     public void run() {
	        		    	 drawTimeSpinner.setSelection(index,true);
	        		     }
	        		}, 100);

          }
				
		if(countDownTimer!=null)
		{
  		  	countDownTimer.cancel();
		  }
		 countDownTimer = new DrawCountdownTimer(timeLeft, 1000);	  
		 countDownTimer.start();
		 
			// Example: name "X" and mrp "10" give "X" on one line and "( Rs.10 )" on the next.
			lotteryNameView.setText(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("name") + "\n" + "( Rs." + AppConfig.permDraws.get(AppConfig.currentDrawCode).get("mrp") + " )");
			
			if (customDrawDate.isEmpty()) {
				drawDateView.setText(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("drawdate"));
			} else {
				drawDateView.setText(customDrawDate);
			}
			
			brandLogoView.setText(AppConfig.permDraws.get(AppConfig.currentDrawCode).get("govtname"));			
			MainMenuActivity.toggleBalanceVisibility(creditLimitView, false);
	}
	
	@Override
	public void onBackPressed() {
   		// Back does nothing on this screen.
   		return;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileInputStream fis = null;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rajshree_number);
		MyApplication.getInstance().trackScreen("Perm screen");
		customDrawDate = "";
		// LayoutParams height is in pixels, so for this printer model the pager is fixed at 622
		// px.
		if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
			ViewPager pager = (ViewPager) findViewById(R.id.myfivepanelpager);
			ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
			layoutParams.height = 622;
			pager.setLayoutParams(layoutParams);
		}
		bindViews();
		super.setUpViews(this);
		tabNormalView.setBackgroundResource(R.drawable.distab);
		tabNlpView.setBackgroundResource(R.drawable.seltab);
		tabNewLpView.setBackgroundResource(R.drawable.distab);
		try {
			DateTimeHelper.getCurrentDateCompact();
			// 5BY45 picks 5 of 45 with variant 1 and code "52"; 6BY50 picks 6 of 50 with variant 0
			// and code "50". Any other type leaves the previous code and folder in AppConfig.
			if (AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
				super.markButtonGreen((Button) findViewById(R.id.btn_5by45));
				pickCount = 5;
				maxNumber = 45;
				variant = 1;
				AppConfig.ticketTypeCode = "52";
				AppConfig.gameFolder = AppConfig.fiveBy45Folder;
			} else if (AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
				pickCount = 6;
				maxNumber = 50;
				variant = 0;
				AppConfig.ticketTypeCode = "50";
				super.markButtonGreen((Button) findViewById(R.id.btn_6by50));
				AppConfig.gameFolder = AppConfig.sixBy50Folder;
			}
			// The data file comes from the session for the ticket type code chosen above.
			fis = openFileInput(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).dataFile);
			// ticketType is replaced by the label for the code, and restoreLastTransaction later
			// builds its preferences name from this value.
			AppConfig.ticketType = AppConfig.ticketTypeLabels.get(AppConfig.ticketTypeCode);
			// The buffer is sized by available(); each read builds a string from the buffer with
			// the default charset, and the last one is parsed.
			byte[] buffer = new byte[fis.available()];
			String drawDataXml = null;
			while (fis.read(buffer) > 0) {
				drawDataXml = new String(buffer);
			}
			loadDrawData(drawDataXml);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Fills permDrawLabels before the adapter wraps it; false keeps the not-yet-created
		// adapter untouched.
		refreshDrawTimes(false);
		// The adapter keeps a reference to AppConfig.permDrawLabels, which refreshDrawTimes later
		// clears and refills in place.
		drawTimeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, AppConfig.permDrawLabels);
		tabNormalView.setText("Screen 1");
        tabNlpView.setText("Screen 2");
        tabNewLpView.setText("Screen 3");
        tabNormalView.setOnClickListener(this);
        tabNlpView.setOnClickListener(this);
        tabNewLpView.setOnClickListener(this);
        tabLnView.setVisibility(View.GONE);
        lotteryNameView.setOnClickListener(this);

		super.updateGameButtons();
		
		drawTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	    drawTimeSpinner.setAdapter(drawTimeAdapter);
	    // A selection sets timeLeft for the chosen draw, refreshes the display without
	    // reselecting, rebuilds the advance dates, and resets the current page once the pager is
	    // set up.
	    drawTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				String selectedDrawTime = adapterView.getSelectedItem().toString();    
				timeLeft = timeToSelectedDraw(selectedDrawTime, AppConfig.permTimeTable, adapterView.getSelectedItemPosition());
				refreshDraw("SET_SPIN");
				
				addDrawDates(advanceDrawDays);
				if (started) {
					screens.get(currentScreen).onResult(PermGameActivity.this, "RESET");
				}
			}	

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {								
			}
		});
		
		//get first screen
		new InitScreenTask().execute();
	
		//balance
		super.refreshBalance(PermGameActivity.this, detailImageView, creditLimitView, AppConfig.mainFolder, false);
		
		// The watcher gets the activity, main folder and field, and reacts to text typed or
		// scanned into the barcode field.
		barcodeEdit.addTextChangedListener(new BarcodeWatcher(PermGameActivity.this, AppConfig.mainFolder, barcodeEdit));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only when no advance-draw labels are selected; timeLeft is taken from the spinner's
		// selection, and after a pause refreshDraw("") switches to the next draw instead.
		if (AdvanceDraw.getSelectedDrawLabels().isEmpty()) {			
			restoreLastTransaction();
			timeLeft = timeToSelectedDraw(drawTimeSpinner.getSelectedItem().toString(), AppConfig.permTimeTable, drawTimeSpinner.getSelectedItemPosition());
			if (paused) refreshDraw("");
			else refreshDraw("SET_SPIN");
		} 
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// The barcode field is emptied and the timer stopped while hidden; onResume restarts the
		// countdown through refreshDraw.
		barcodeEdit.setText("");
		if(countDownTimer!=null)
		{
  		  	countDownTimer.cancel();
		}
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		Log.d("Perm", "In the onPause() event perm game");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Perm", "In the onStart() event perm game");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Perm", "In the onRestart() event perm game");
	}

	@Override
	public void onClick(View v) {
		try {
			// The three visible tabs open pages 0 to 2, tv_num_tabLN maps to page 3, and the
			// lottery name opens the prize scheme for the game folder; exceptions are only
			// printed.
			switch (v.getId()) {
			case R.id.tv_num_tabNormal:			
				screenPager.setCurrentItem(0);			
				break;
			case R.id.tv_num_tabNLP:			
				screenPager.setCurrentItem(1);			
				break;   
			case R.id.tv_num_tabNewLP:			
				screenPager.setCurrentItem(2);			
				break; 
			case R.id.tv_num_tabLN:			
				screenPager.setCurrentItem(3);			
				break; 
				
			case R.id.tv_lotteryname:		    			  
				super.openPrizeScheme(AppConfig.gameFolder);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
