/*
 * Runs a lottery sales screen. onCreate reads the stored draw file for the current ticket type and
 * parses it into AppConfig.lotteryList and a sorted AppConfig.drawTimeTable. It fills a spinner
 * with draw times and runs a countdown to the chosen draw. PagerSetupTask builds a ViewPager of
 * game pages, each also kept in gameTasks, and three further tasks append more pages once the
 * adapter exists. All of this shares static AppConfig state (lotteryList, drawTimeTable,
 * numberDrawLabels, currentDrawCode), so the order of calls matters: data is loaded first, then
 * the schedule, then the spinner, then the pager. When a countdown ends, the current draw moves
 * one day on, the display refreshes and the visible page receives "RESET".
 */
package com.solberix.retailerpos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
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
import android.widget.Toast;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.XmlUtils;
import com.solberix.retailerposr333.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class F1MainFragmentActivity extends MainMenuActivity implements
		View.OnClickListener {
	private TextView creditLimitView;
	private ImageView creditLimitImage;
	private TextView drawDateView;
	private TextView lotteryNameView;
	private TextView brandLogoView;
	private TextView remainingTimeView;
	private TextView transNumberView;
	private EditText barcodeInput;
	private ViewPager drawPager;
	private ArrayAdapter<String> spinnerAdapter;
	private Spinner drawTimeSpinner;
	private SeriesPagerAdapter pagerAdapter = null;
	/**
	 * Set true only in setupPager; the spinner listener checks it because gameTasks is null until
	 * PagerSetupTask has run.
	 */
	private boolean pagerReady = false;
	/**
	 * Page listeners in pager order, so an index here equals a pager position and currentPage;
	 * page 0 is added in setupPager and the rest are appended as each load task posts its result.
	 */
	private Vector<ActivityResultListener> gameTasks = null;
	private TextView normalTabView, nlpTabView, newLpTabView, lnTabView;
	/**
	 * Milliseconds until the draw being counted down to; set by timeToNextDraw or
	 * timeToSelectedDraw, and read by refreshDrawInfo when it starts a new DrawCountdown.
	 */
	private long countdownMillis;
	private CountDownTimer countdownTimer = null;
	/**
	 * Once set, it stays true, so every resume after the first pause rebuilds the countdown that
	 * onStop cancelled.
	 */
	private boolean paused = false;
	private int currentPage = 0;
	/**
	 * Maximum length for the transaction number: 8 for "number", 6 for "online", or the lottery's
	 * "lotdigit" value on page 3.
	 */
	public static int numberLength = 8;

	/**
	 * Replaces lotteryList with one map per "lottery" element, keyed by that element's "code",
	 * then derives drawTimeTable from the new list.
	 */
	private void loadLotteries(String xmlString, String ticketType) {
		if (AppConfig.lotteryList.size() > 0) {
			AppConfig.lotteryList.clear();
			AppConfig.drawTimeTable.clear();
		}
		AppConfig.lotteryList = CommonFunctions
				.parseXmlToMap(XmlUtils.parseDocument(xmlString).getElementsByTagName("lottery"), "code");
		AppConfig.drawTimeTable = CommonFunctions.sortDrawTimes(AppConfig.lotteryList);
	}

	/**
	 * Restores the last transaction number and amount from a per-ticket-type preference file; for
	 * a ticketType of "X" the file is "T3X_PREF". Because onCreate has already replaced ticketType
	 * with its label, the label is what forms the name.
	 */
	private void restorePreferences() {
		String prefsFileName = "T3" + AppConfig.ticketType + "_PREF";
		SharedPreferences serialPrefs = getSharedPreferences(prefsFileName,
				Context.MODE_PRIVATE);
		String prefTag = "user_trno";
		if (serialPrefs.contains(prefTag)) {
			transNumberView.setText(serialPrefs.getString(prefTag, ""));
		}
		TextView amountView = (TextView) findViewById(R.id.tv_lastReqSaleAmt);
		prefTag = "user_tramt";
		if (serialPrefs.contains(prefTag)) {
			amountView.setText(serialPrefs.getString(prefTag, ""));
			// Needs a gameSessions entry for the current ticketTypeCode, which onCreate sets
			// before any resume.
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = serialPrefs
					.getString(prefTag, "");
		}
	}

	/**
	 * Must run after setContentView and before any method that uses these views.
	 */
	private void bindViews() {
		normalTabView = (TextView) findViewById(R.id.tv_num_tabNormal);
		nlpTabView = (TextView) findViewById(R.id.tv_num_tabNLP);
		newLpTabView = (TextView) findViewById(R.id.tv_num_tabNewLP);
		lnTabView = (TextView) findViewById(R.id.tv_num_tabLN);
		drawPager = (ViewPager) findViewById(R.id.myfivepanelpager);
		remainingTimeView = (TextView) findViewById(R.id.remTime);
		drawTimeSpinner = (Spinner) findViewById(R.id.spinner_numberdrawTime);
		drawDateView = (TextView) findViewById(R.id.tv_numberGdrawDate);
		creditLimitView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
		transNumberView = (TextView) findViewById(R.id.tv_lastTransNumber);
		lotteryNameView = (TextView) findViewById(R.id.tv_lotteryname);
		creditLimitImage = (ImageView) findViewById(R.id.img_detailCrdLimit);
		barcodeInput = (EditText) findViewById(R.id.etv_numBarcode);
		brandLogoView = (TextView) findViewById(R.id.img_brndlogo);
	}

	/**
	 * Refills AppConfig.numberDrawLabels, the spinner's backing list, with "hh:mm a" labels for every
	 * draw time. The first entry later than now, in drawTimeTable's iteration order, becomes
	 * AppConfig.currentDrawCode. Pass reload only once spinnerAdapter exists, because only the reload
	 * path notifies it.
	 */
	protected void refreshDrawSchedule(Boolean reload) {
		Date currentTime;
		boolean highlight = true;
		/* Reset the draw time list of the dropdown */
		if (AppConfig.numberDrawLabels.size() > 0) {
			AppConfig.numberDrawLabels.clear();
		}
		// Reload path: the current draw's "drawdate" (dd-MM-yyyy) moves one calendar day on, so
		// that finished draw sorts after the ones still to come today.
		if (reload) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd-MM-yyyy", Locale.US);
			String tempDrawDate = "";
			if (AppConfig.drawTimeTable.size() > 0) {
				AppConfig.drawTimeTable.clear();
			}
			tempDrawDate = AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawdate")
					.toString();
			try {
				currentTime = DateTimeHelper.addDays(sdf.parse(tempDrawDate), 1);
			} catch (ParseException e1) {
				currentTime = null;
				e1.printStackTrace();
			}
			AppConfig.lotteryList.get(AppConfig.currentDrawCode).put("drawdate",
					sdf.format(currentTime));
			// drawTimeTable is rebuilt from lotteryList so that the moved date takes effect in its
			// order.
			AppConfig.drawTimeTable = CommonFunctions.sortDrawTimes(AppConfig.lotteryList);
		}
		/* Fill the draw time list and select the next upcoming draw */
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss", Locale.US);
			// Now is formatted and parsed again, so it has second precision and the same pattern
			// as the draw times.
			currentTime = sdf.parse(DateTimeHelper.getCurrentDateTime());

			Iterator<Map.Entry<Date, String>> itr = AppConfig.drawTimeTable
					.entrySet().iterator();
			sdf = new SimpleDateFormat("hh:mm a",
					Locale.US);

			while (itr.hasNext()) {
				Map.Entry<Date, String> entry = itr.next();
				/* Refresh draw schedule */
				AppConfig.numberDrawLabels.add(sdf.format(entry.getKey()));
				// The highlight flag lets only the first later entry set currentDrawCode; if every
				// draw is already past, currentDrawCode keeps its earlier value.
				if (currentTime.before(entry.getKey()) && highlight) {
					highlight = false;
					AppConfig.currentDrawCode = entry.getValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reload) {
			spinnerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * "SET_SPIN" marks a call from the spinner listener, which has already set countdownMillis and
	 * the selection, so only the timer and labels are refreshed. Any other originator recomputes
	 * the time to the next draw and moves the spinner to it.
	 */
	protected void refreshDrawInfo(String originator) {
		/* Refresh Draw properties */
		if (!originator.equalsIgnoreCase("SET_SPIN")) {
			/* Determine time to next draw */
			countdownMillis = timeToNextDraw(DateTimeHelper.getCurrentDateTime(),
					AppConfig.drawTimeTable);
			/* get index of active draw and highlight it */
			final int index = super.indexOfItem(DateTimeHelper.to12HourTime(
					AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawtime")),
					AppConfig.numberDrawLabels);
			// setSelection fires the spinner listener when the position changes, and that listener
			// calls back in with "SET_SPIN" and recomputes countdownMillis from the chosen entry.
			Handler selectionHandler = new Handler();
			selectionHandler.postDelayed(new Runnable() {
				public void run() {
					drawTimeSpinner.setSelection(index, true);
				}
			}, 100);
		}
		/* Restart the countdown to the selected draw */
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new DrawCountdown(countdownMillis, 1000);
		countdownTimer.start();

		/* Show name, amount and draw date of requested lottery */
		lotteryNameView.setText(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("name")
				+ "\n( Rs." + AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("mrp")
				+ " )");
		drawDateView.setText(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get(
				"drawdate"));
		/* Display brandname */
		brandLogoView.setText(AppConfig.lotteryList.get(AppConfig.currentDrawCode).get(
				"govtname"));
		toggleBalanceVisibility(creditLimitView, false);
	}

	private class DrawCountdown extends CountDownTimer {
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		String minuteText = null;
		String secondText = null;
		String hourText = null;

		public DrawCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clears the chosen draw, rolls the schedule forward, counts down to the new next draw
			// and resets the visible page.
			AppConfig.selectedDrawCode = "";
			AppConfig.selectedDrawName = "";
			refreshDrawSchedule(true);
			refreshDrawInfo("");
			gameTasks.get(currentPage).onResult(F1MainFragmentActivity.this, "RESET");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3723500 ms gives 3723 s, then 62 min, which is 1 h and 2 min, then 3 s,
			// shown as "01:02:03"; more than 99 hours shows extra hour digits.
			seconds = (int) millisUntilFinished / 1000;
			minutes = seconds / 60;
			hours = minutes / 60;
			minutes = minutes % 60;
			seconds = seconds % 60;
			if (hours < 10) {
				hourText = "0" + hours;
			} else {
				hourText = String.valueOf(hours);
			}
			if (minutes < 10) {
				minuteText = "0" + minutes;
			} else {
				minuteText = String.valueOf(minutes);
			}
			if (seconds < 10) {
				secondText = "0" + seconds;
			} else {
				secondText = String.valueOf(seconds);
			}
			remainingTimeView.setText(hourText + ":"
					+ minuteText + ":" + secondText);
		}
	}

	/**
	 * doInBackground does nothing, so the LuckyNumberFragment page is appended in onPostExecute;
	 * it needs pagerAdapter, so only setupPager starts this task.
	 */
	private class FirstGameLoadTask extends AsyncTask<Void, Void, Void> {
		LuckyNumberFragment gameLoader = null;

		protected Void loadGame(Void... params) {
			try {
				gameLoader = new LuckyNumberFragment();
				gameTasks.add(gameLoader);
				pagerAdapter.notifyPagesChanged();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		// The page list and the adapter belong to the UI thread.
		@Override
		protected void onPostExecute(Void result) {
			loadGame();
		}
	}

	/**
	 * Same pattern as FirstGameLoadTask, appending an RsNumberFragment page.
	 */
	private class SecondGameLoadTask extends AsyncTask<Void, Void, Void> {
		RsNumberFragment gameLoader = null;

		protected Void loadGame(Void... params) {
			try {
				gameLoader = new RsNumberFragment();
				gameTasks.add(gameLoader);
				pagerAdapter.notifyPagesChanged();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		// The page list and the adapter belong to the UI thread.
		@Override
		protected void onPostExecute(Void result) {
			loadGame();
		}
	}

	/**
	 * Same pattern again, appending an RsNumberFragment2 page.
	 */
	private class ThirdGameLoadTask extends AsyncTask<Void, Void, Void> {
		RsNumberFragment2 gameLoader = null;

		protected Void loadGame(Void... params) {
			try {
				gameLoader = new RsNumberFragment2();
				gameTasks.add(gameLoader);
				pagerAdapter.notifyPagesChanged();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		// The page list and the adapter belong to the UI thread.
		@Override
		protected void onPostExecute(Void result) {
			loadGame();
		}
	}

	/**
	 * The background step waits 500 ms, creates the first page and a fresh gameTasks;
	 * onPostExecute builds the adapter and listeners, then starts the three page-loading tasks.
	 */
	private class PagerSetupTask extends AsyncTask<Void, Void, String> {
		RsNumberFragment3 lotteryLoader = null;

		protected String loadDrawData(Void... params) {
			try {
				Thread.sleep(500);

				lotteryLoader = new RsNumberFragment3();
				// gameTasks first becomes non-null here, on the background thread; pagerReady only
				// becomes true later on the UI thread.
				gameTasks = new Vector<ActivityResultListener>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		protected void setupPager(String result) {
			pagerReady = true;

			gameTasks.add(lotteryLoader);
			/* Creating the Adapter */
			pagerAdapter = new SeriesPagerAdapter(getSupportFragmentManager(), gameTasks);

			/* Setting the ViewPager For the Sections */
			drawPager.setAdapter(pagerAdapter);
			drawPager.setCurrentItem(0);

			// Implementing tab view
			drawPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// lotteryPlanNames is indexed by page position, so it needs an entry for every
					// page.
					Toast.makeText(F1MainFragmentActivity.this,
							AppConfig.lotteryPlanNames[position],
							Toast.LENGTH_SHORT).show();
					// The newly shown page is cancelled and reset, and any advance-draw choice is
					// cleared so it does not carry over between games.
					gameTasks.get(position).onCancel(F1MainFragmentActivity.this);
					gameTasks.get(position).onResult(F1MainFragmentActivity.this,
							"RESET");
					currentPage = position;
					AdvanceDraw.setSelectedDrawCodes("");
					AdvanceDraw.setSelectedDrawLabels("");
					// Positions 0–3 match the tab ids in onClick; only the selected tab gets the
					// seltab background.
					switch (position) {
					case 0:
						normalTabView.setBackgroundResource(R.drawable.seltab);
						nlpTabView.setBackgroundResource(R.drawable.distab);
						newLpTabView.setBackgroundResource(R.drawable.distab);
						lnTabView.setBackgroundResource(R.drawable.distab);
						break;
					case 1:
						normalTabView.setBackgroundResource(R.drawable.distab);
						nlpTabView.setBackgroundResource(R.drawable.seltab);
						newLpTabView.setBackgroundResource(R.drawable.distab);
						lnTabView.setBackgroundResource(R.drawable.distab);
						break;
					case 2:
						normalTabView.setBackgroundResource(R.drawable.distab);
						nlpTabView.setBackgroundResource(R.drawable.distab);
						newLpTabView.setBackgroundResource(R.drawable.seltab);
						lnTabView.setBackgroundResource(R.drawable.distab);
						break;
					case 3:
						normalTabView.setBackgroundResource(R.drawable.distab);
						nlpTabView.setBackgroundResource(R.drawable.distab);
						newLpTabView.setBackgroundResource(R.drawable.distab);
						lnTabView.setBackgroundResource(R.drawable.seltab);
						break;
					}
				}
			});

			// Further pages are added only after the adapter is attached to drawPager.
			SecondGameLoadTask secondgoTask = new SecondGameLoadTask();
			secondgoTask.execute();

			ThirdGameLoadTask thirdgoTask = new ThirdGameLoadTask();
			thirdgoTask.execute();

			FirstGameLoadTask firstgoTask = new FirstGameLoadTask();
			firstgoTask.execute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return loadDrawData(params);
		}

		@Override
		protected void onPostExecute(String result) {
			setupPager(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rajshree_number);
		// For the "IBALL" printer model the pager gets a fixed height of 622 pixels.
		if (AppConfig.printerModel.equalsIgnoreCase("IBALL")) {
			// get the LayoutParams for myViewPager
			ViewPager myViewPager = (ViewPager) findViewById(R.id.myfivepanelpager);
			ViewGroup.LayoutParams layoutParams = myViewPager
					.getLayoutParams();
			// change the height
			layoutParams.height = 622;
			// re-apply the layout params to myViewPager
			myViewPager.setLayoutParams(layoutParams);
		}
		AppConfig.selectedNumberKey = AppConfig.drawDate;
		/** *****Initialize the views********* */
		bindViews();
		super.setUpViews(this);
		// Get Draw Result File
		FileInputStream myResultFile = null;
		try {
			DateTimeHelper.getCurrentDateCompact();
			// The ticket type sets numberLength and the session code ("53" or "58"); any other
			// type keeps the previous ticketTypeCode.
			if (AppConfig.ticketType.equalsIgnoreCase("number")) {
				// Mark the game button green
				super.markButtonGreen((Button) findViewById(R.id.btn_numberGame));
				numberLength = 8;
				AppConfig.ticketTypeCode = "53";
			} else if (AppConfig.ticketType.equalsIgnoreCase("online")) {
				numberLength = 6;
				AppConfig.ticketTypeCode = "58";
				super.markButtonGreen((Button) findViewById(R.id.btn_numberGame6));
			}
			// Opens the draw data file named by the session for that code.
			myResultFile = openFileInput(AppConfig.gameSessions
					.get(AppConfig.ticketTypeCode).dataFile);
			// Refresh the global ticket type and server address
			AppConfig.ticketType = AppConfig.ticketTypeLabels
					.get(AppConfig.ticketTypeCode);
			AppConfig.gameFolder = AppConfig.gameSessions
					.get(AppConfig.ticketTypeCode).folder;
			// Read all the content of file and dump them in string of strings
			byte[] buffer = new byte[myResultFile.available()];
			String fileContent = null;
			while (myResultFile.read(buffer) > 0) {
				fileContent = new String(buffer);
			}
			// Runs only when the file was read; if it is missing, lotteryList and drawTimeTable
			// keep their earlier contents.
			loadLotteries(fileContent, AppConfig.ticketType);
			// Close file descriptor
			myResultFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (myResultFile != null) {
				try {
					myResultFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Called with false because spinnerAdapter does not exist yet, and only the reload path
		// notifies it.
		refreshDrawSchedule(false);
		// The adapter wraps numberDrawLabels itself, so later refills of that list show after
		// notifyDataSetChanged.
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, AppConfig.numberDrawLabels);

		normalTabView.setOnClickListener(this);
		nlpTabView.setOnClickListener(this);
		newLpTabView.setOnClickListener(this);
		lnTabView.setOnClickListener(this);
		lotteryNameView.setOnClickListener(this);
		updateGameButtons();
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		drawTimeSpinner.setAdapter(spinnerAdapter);
		drawTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes drawTimeTable in the same order as the labels in numberDrawLabels.
				int selPos = parent.getSelectedItemPosition();
				countdownMillis = timeToSelectedDraw(parent
						.getSelectedItem().toString(),
						AppConfig.drawTimeTable, selPos);
				/* Refresh Draw properties */
				refreshDrawInfo("SET_SPIN");
				// Before the pager exists there is no page to reset.
				if (pagerReady) {
					gameTasks.get(currentPage).onResult(
							F1MainFragmentActivity.this, "RESET");
				}
				// On page 3 the digit count comes from the current lottery's "lotdigit"; a
				// non-numeric value leaves numberLength unchanged.
				if (drawPager.getCurrentItem() == 3) {
					EditText transNumberEditor = (EditText) findViewById(R.id.etv_NtransNumber);
					TextView luckyNumberLabel = (TextView) findViewById(R.id.tv_Nluckynumber);
					try {
						numberLength = Integer
								.parseInt(AppConfig.lotteryList
										.get(AppConfig.currentDrawCode).get(
												"lotdigit"));
					} catch (NumberFormatException nfe) {
					}
					// Show name, amount and draw date of requested lottery
					luckyNumberLabel.setText(AppConfig.lotteryList.get(
							AppConfig.currentDrawCode).get("name")
							+ "\n( Rs."
							+ AppConfig.lotteryList.get(AppConfig.currentDrawCode)
									.get("mrp") + " )");
					// Limits the transaction number field to numberLength characters.
					transNumberEditor
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									numberLength) });
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		/** ***Creating the Adapter**** */
		PagerSetupTask fragmentLoader = new PagerSetupTask();
		// The pager is built asynchronously, so gameTasks and pagerAdapter are not ready when
		// onCreate returns.
		fragmentLoader.execute();
		// Show user balance
		super.refreshBalance(this, creditLimitImage, creditLimitView,
				AppConfig.mainFolder, false);
		// Capture barcode input, if any
		barcodeInput.addTextChangedListener(new BarcodeWatcher(this,
				AppConfig.mainFolder, barcodeInput));
	}

	/**
	 * Back navigation is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
		// do nothing at the moment
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			// Tab ids map to pager positions 0–3; the page change listener then updates the tab
			// backgrounds.
			case R.id.tv_num_tabNormal:
				drawPager.setCurrentItem(0);
				break;
			case R.id.tv_num_tabNLP:
				drawPager.setCurrentItem(1);
				break;
			case R.id.tv_num_tabNewLP:
				drawPager.setCurrentItem(2);
				break;
			case R.id.tv_num_tabLN:
				drawPager.setCurrentItem(3);
				break;
			case R.id.tv_lotteryname:
				super.openPrizeScheme(AppConfig.gameSessions
						.get(AppConfig.ticketTypeCode).folder);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Number", "In the onResume() event Number game");
		restorePreferences();
		// The first resume after onCreate is skipped because onCreate has already refreshed the
		// draw info through the spinner.
		if (paused) {
			refreshDrawInfo("");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		Log.d("Number", "In the onPause() event Number game");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Number", "In the onDestroy() event Number game");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Number", "In the onRestart() event Number game");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Number", "In the onStart() event Number game");
	}

	@Override
	protected void onStop() {
		super.onStop();
		/* Clear barcode text on screen stop */
		barcodeInput.setText("");
		/* Dismiss countdown timer */
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		Log.d("Number", "In the onStop() event Number game");
	}
}
