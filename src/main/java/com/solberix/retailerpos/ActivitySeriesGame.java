/*
 * Drives the series game screen: a draw-time spinner, a countdown to the chosen draw, and a
 * ViewPager of up to four game fragments switched by tabs. State is shared through static
 * AppConfig fields. loadDrawTimes rebuilds seriesDrawLabels from seriesTimeTable and picks the
 * first draw later than now as currentDrawCode. refreshGame then restarts the countdown and
 * updates the name and date labels. When the countdown ends, the current draw's date moves forward
 * a day, times are reloaded, and the visible fragment is reset. Fragments are built by chained
 * AsyncTasks: PagesLoader installs the adapter with the first page, then three loaders each append
 * one page. onResume restores the last transaction from preferences and restarts the timer after a
 * pause; onStop cancels it.
 */
package com.solberix.retailerpos;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.solberix.common.ActivityResultListener;
import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.retailerposr333.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class ActivitySeriesGame extends MainMenuActivity implements View.OnClickListener {

	private TextView remainingTimeView;
	private ArrayAdapter<String> timeAdapter;
	/**
	 * Milliseconds until the target draw, set by timeToNextDraw or timeToSelectedDraw and consumed
	 * when refreshGame builds a new timer.
	 */
	private long timeLeft;
	private ViewPager gamePager;
	private TextView tabNewLP;
	private SeriesPagerAdapter pagerAdapter;
	/**
	 * Created in PagesLoader's background step; a page's pager position is the order in which its
	 * loader's onPostExecute appended it, with the first page always at 0.
	 */
	private Vector<ActivityResultListener> gameFragments;
	private ImageView creditLimitImage;
	private TextView lotteryNameView;
	private TextView lastTransNumberView;
	private TextView drawDateView;
	private TextView nlpTab;
	private TextView lnTab;
	private EditText barcodeEdit;
	private TextView creditLimitView;
	private CountDownTimer countDownTimer = null;
	private TextView normalTab;
	/**
	 * Index of the visible page, kept by onPageSelected so timer and spinner resets reach the
	 * right fragment.
	 */
	private int currentPage = 0;
	/**
	 * Set in onPause and never cleared, so every onResume after the first pause re-runs
	 * refreshGame.
	 */
	private boolean paused = false;
	private Spinner drawTimeSpinner;
	/**
	 * Stays false until the adapter is installed, keeping the spinner listener from reading
	 * gameFragments before the Vector exists.
	 */
	private boolean pagerReady = false;

	private void initViews() {
		remainingTimeView = (TextView) findViewById(R.id.remTime);
		normalTab = (TextView) findViewById(R.id.tv_num_tabNormal);
		nlpTab = (TextView) findViewById(R.id.tv_num_tabNLP);
		lnTab = (TextView) findViewById(R.id.tv_num_tabLN);
		remainingTimeView = (TextView) findViewById(R.id.remTime);
		drawTimeSpinner = (Spinner) findViewById(R.id.spinner_numberdrawTime);
		drawDateView = (TextView) findViewById(R.id.tv_numberGdrawDate);
		creditLimitView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
		lastTransNumberView = (TextView) findViewById(R.id.tv_lastTransNumber);
		lotteryNameView = (TextView) findViewById(R.id.tv_lotteryname);
		creditLimitImage = (ImageView) findViewById(R.id.img_detailCrdLimit);
		barcodeEdit = (EditText) findViewById(R.id.etv_numBarcode);
		gamePager = (ViewPager) findViewById(R.id.myfivepanelpager);
		tabNewLP = (TextView) findViewById(R.id.tv_num_tabNewLP);
	}

	/**
	 * Reads the "T3_SERIES_PREF" preferences and copies the last amount into the session for the
	 * current ticketTypeCode, so that code must already have a gameSessions entry.
	 */
	private void restorePrefs() {
		SharedPreferences prefs = getSharedPreferences("T3_SERIES_PREF", 0);
		if (prefs.contains("user_trno")) {
			lastTransNumberView.setText(prefs.getString("user_trno", ""));
		}
		TextView lastReqAmountView = (TextView) findViewById(R.id.tv_lastReqSaleAmt);
		if (prefs.contains("user_tramt")) {
			lastReqAmountView.setText(prefs.getString("user_tramt", ""));
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = prefs.getString("user_tramt", "");
		}
	}

	/* Handle countdown timer */
	protected void refreshGame(String mode) {
		if (!mode.equalsIgnoreCase("SET_SPIN")) {
			timeLeft = timeToNextDraw(DateTimeHelper.getCurrentDateTime(), AppConfig.seriesTimeTable);
			// The draw time is converted to 12-hour form so it matches the "hh:mm a" labels built
			// in loadDrawTimes.
			final int drawIndex = super.indexOfItem(DateTimeHelper.to12HourTime(AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawtime")), AppConfig.seriesDrawLabels);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					drawTimeSpinner.setSelection(drawIndex, true);
				}
			}, 100L);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new GameCountDownTimer(timeLeft, 1000);
		countDownTimer.start();
		lotteryNameView.setText(AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("name") + " ( Rs." + AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("mrp") + " )");
		drawDateView.setText(AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawdate"));
		toggleBalanceVisibility(creditLimitView, false);
	}

	/**
	 * With nextDraw true, the current draw's dd-MM-yyyy date advances one day and seriesTimeTable
	 * is rebuilt before the labels are read. The flag i ensures only the first entry later than
	 * now becomes currentDrawCode; if none is later, the previous code stays.
	 */
	protected void loadDrawTimes(boolean nextDraw) {
		int i = 1;
		if (AppConfig.seriesDrawLabels.size() > 0) {
			// Cleared in place because timeAdapter wraps this same list object; replacing it would
			// detach the spinner.
			AppConfig.seriesDrawLabels.clear();
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		Date lotteryDate = null;
		if (nextDraw) {
			if (AppConfig.seriesTimeTable.size() > 0) {
				AppConfig.seriesTimeTable.clear();
			}
			String drawD = AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawdate");
			try {
				lotteryDate = DateTimeHelper.addDays(dateFormat.parse(drawD), 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			AppConfig.seriesDraws.get(AppConfig.currentDrawCode).put("drawdate", dateFormat.format(lotteryDate));
			// Rebuilt from seriesDraws so the advanced date moves that draw in the time table's
			// order.
			AppConfig.seriesTimeTable = CommonFunctions.sortDrawTimes(AppConfig.seriesDraws);
		}

		try {
			SimpleDateFormat drawTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
			SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
			Date currentDate = currentFormat.parse(DateTimeHelper.getCurrentDateTime());

			for (Map.Entry<Date, String> entry : AppConfig.seriesTimeTable.entrySet()) {
				AppConfig.seriesDrawLabels.add(drawTimeFormat.format(entry.getKey()));
				if (currentDate.before(entry.getKey())) {
					if (i == 1) {
						AppConfig.currentDrawCode = entry.getValue();
						i = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only refreshed on the nextDraw path: on the first call from onCreate, timeAdapter has
		// not been created yet.
		if (nextDraw) {
			timeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * selectedNumberKey is parsed as an integer index into seriesRanges; onCreate copies it from
	 * AppConfig.drawDate just before this is called.
	 */
	protected void selectDrawCode() {
		AppConfig.selectedSeries = AppConfig.seriesRanges[Integer.parseInt(AppConfig.selectedNumberKey)];
	}

	/* Handle clicks on the lottery name and the game tabs */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			// The lottery name opens the prize scheme for the series folder; each tab moves the
			// pager to a fixed position 0-3.
			case R.id.tv_lotteryname:
				super.openPrizeScheme(AppConfig.seriesFolder);
				break;
			case R.id.tv_num_tabNormal:
				gamePager.setCurrentItem(0);
				break;
			case R.id.tv_num_tabNLP:
				gamePager.setCurrentItem(1);
				break;
			case R.id.tv_num_tabNewLP:
				gamePager.setCurrentItem(2);
				break;
			case R.id.tv_num_tabLN:
				gamePager.setCurrentItem(3);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rajshree_number);

		if(AppConfig.printerModel.equalsIgnoreCase("IBALL")){
			ViewPager vp = (ViewPager) findViewById(R.id.myfivepanelpager);
			ViewGroup.LayoutParams params = vp.getLayoutParams();
			params.height = 622;
			vp.setLayoutParams(params);
		}

		// Ticket type must be set here because restorePrefs in onResume keys its session lookup on
		// ticketTypeCode.
		AppConfig.selectedNumberKey = AppConfig.drawDate;
		AppConfig.ticketTypeCode = "57";
		AppConfig.ticketType = AppConfig.ticketTypeLabels.get(AppConfig.ticketTypeCode);

		initViews();
		super.updateGameButtons();
		// Must run before timeAdapter is built so the spinner starts with the labels and
		// currentDrawCode of today's table.
		loadDrawTimes(false);
		super.setUpViews(this);
		super.markButtonGreen((Button) findViewById(R.id.btn_seriesGame));
		selectDrawCode();

		timeAdapter = new ArrayAdapter<String>(ActivitySeriesGame.this, android.R.layout.simple_spinner_item, AppConfig.seriesDrawLabels);

		normalTab.setOnClickListener(this);
		nlpTab.setOnClickListener(this);
		lnTab.setOnClickListener(this);
		lotteryNameView.setOnClickListener(this);
		tabNewLP.setOnClickListener(this);

		// The pager fills asynchronously; pagerReady guards code that touches fragments before
		// this finishes.
		new PagesLoader().execute();

		timeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		drawTimeSpinner.setAdapter(timeAdapter);

		drawTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long row) {

				try {
					// The selected label and its position choose the target draw;
					// refreshGame("SET_SPIN") then restarts the timer without overwriting this
					// value. Exceptions here are ignored.
					timeLeft = timeToSelectedDraw(adapter.getSelectedItem().toString(), AppConfig.seriesTimeTable, adapter.getSelectedItemPosition());
					refreshGame("SET_SPIN");

					if (pagerReady)
						gameFragments.get(currentPage).onResult(ActivitySeriesGame.this, "RESET");
				} catch (Exception e) {

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		super.refreshBalance(this, creditLimitImage, creditLimitView, AppConfig.mainFolder, false);
		barcodeEdit.addTextChangedListener(new BarcodeWatcher(this, AppConfig.mainFolder, barcodeEdit));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Series", "In the onDestroy() event SERIES game");
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		Log.d("Series", "In the onPause() event SERIES game");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Series", "In the onRestart() event SERIES game");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Series", "In the onResume() event SERIES game");
		restorePrefs();
		if (paused) {
			refreshGame("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Series", "In the onStart() event SERIES game");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the barcode field and stops the timer while hidden; onResume restarts it because
		// onPause has set paused.
		barcodeEdit.setText("");
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		Log.d("Series", "In the onStop() event SERIES game");
	}

	/**
	 * Shows the remaining time as HH:MM:SS each second and rolls over to the next draw on finish.
	 */
	class GameCountDownTimer extends CountDownTimer {
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		String minutesText = null;
		String secondsText = null;
		String hoursText = null;

		public GameCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// Clears the chosen draw before times are reloaded, so no stale selection survives the
			// rollover.
			AppConfig.selectedDrawCode = "";
			AppConfig.selectedDrawName = "";
			loadDrawTimes(true);
			refreshGame("");
			gameFragments.get(currentPage).onResult(ActivitySeriesGame.this, "RESET");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 3725000 ms gives 3725 s, 62 min and 1 h, then minutes 2 and seconds 5 after the
			// modulo steps, shown as "01:02:05".
			seconds = (int) millisUntilFinished / 1000;
			minutes = seconds / 60;
			hours = minutes / 60;
			minutes = minutes % 60;
			seconds = seconds % 60;
			// Each unit below 10 is padded with a leading zero; 100 hours or more would print
			// three digits.
			if (hours < 10) {
				hoursText = "0" + hours;
			} else {
				hoursText = String.valueOf(hours);
			}
			if (minutes < 10) {
				minutesText = "0" + minutes;
			} else {
				minutesText = String.valueOf(minutes);
			}
			if (seconds < 10) {
				secondsText = "0" + seconds;
			} else {
				secondsText = String.valueOf(seconds);
			}
			remainingTimeView.setText(hoursText + ":" + minutesText + ":" + secondsText);
		}
	}

	/**
	 * The background step waits 500 ms, then creates the first fragment and the Vector.
	 * onPostExecute, on the UI thread, installs the adapter, marks the pager ready, attaches the
	 * page listener and starts the loaders for the other pages.
	 */
	private class PagesLoader extends AsyncTask<Void, Void, String> {
		SeriesGameFragment2 firstPage = null;

		protected String initPages(Void... files) {
			try {
				Thread.sleep(500);
				firstPage = new SeriesGameFragment2();
				gameFragments = new Vector<ActivityResultListener>();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return "";
		}

		protected void onPagesReady(String result) {
			gameFragments.add(firstPage);
			pagerAdapter = new SeriesPagerAdapter(getSupportFragmentManager(), gameFragments);
			gamePager.setAdapter(pagerAdapter);
			gamePager.setCurrentItem(0);
			pagerReady = true;
			gamePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						// Plan names are indexed by page position. The newly selected page is
						// cancelled and reset, and advance-draw codes and names are cleared before
						// the tab highlight changes.
						Toast.makeText(ActivitySeriesGame.this, AppConfig.lotteryPlanNames[position], Toast.LENGTH_SHORT).show();
						gameFragments.get(position).onCancel(ActivitySeriesGame.this);
						gameFragments.get(position).onResult(ActivitySeriesGame.this, "RESET");

						currentPage = position;
						AdvanceDraw.setDrawCodes("");
						AdvanceDraw.setDrawNames("");

						// Exactly one tab gets the selected background; the other three get the
						// disabled one.
						switch (position) {
						case 0:
							normalTab.setBackgroundResource(R.drawable.seltab);
							nlpTab.setBackgroundResource(R.drawable.distab);
							tabNewLP.setBackgroundResource(R.drawable.distab);
							lnTab.setBackgroundResource(R.drawable.distab);
							break;
						case 1:
							normalTab.setBackgroundResource(R.drawable.distab);
							nlpTab.setBackgroundResource(R.drawable.seltab);
							tabNewLP.setBackgroundResource(R.drawable.distab);
							lnTab.setBackgroundResource(R.drawable.distab);
							break;
						case 2:
							normalTab.setBackgroundResource(R.drawable.distab);
							nlpTab.setBackgroundResource(R.drawable.distab);
							tabNewLP.setBackgroundResource(R.drawable.seltab);
							lnTab.setBackgroundResource(R.drawable.distab);
							break;
						case 3:
							normalTab.setBackgroundResource(R.drawable.distab);
							nlpTab.setBackgroundResource(R.drawable.distab);
							tabNewLP.setBackgroundResource(R.drawable.distab);
							lnTab.setBackgroundResource(R.drawable.seltab);
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onPageScrolled(int i, float v, int i2) {
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});

			// Started only after pagerAdapter exists, because each loader's onPostExecute calls
			// notifyDataSetChanged on it.
			new MPageLoader().execute();
			new NPageLoader().execute();
			new LPageLoader().execute();
		}

		@Override
		protected String doInBackground(Void... args) {
			return initPages();
		}

		@Override
		protected void onPostExecute(String result) {
			onPagesReady(result);
		}
	}

	/**
	 * Builds one fragment off the UI thread and appends it on the UI thread, then tells the
	 * adapter the page count changed; NPageLoader and LPageLoader follow the same pattern.
	 */
	private class MPageLoader extends AsyncTask<Void, Void, Void> {
		SeriesLuckyPlusFragment mPage = null;

		protected Void addMPage(Void... files) {
			try {
				mPage = new SeriesLuckyPlusFragment();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... args) {
			return addMPage();
		}

		@Override
		protected void onPostExecute(Void result) {
			gameFragments.add(mPage);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private class NPageLoader extends AsyncTask<Void, Void, Void> {
		SeriesLuckyPlusFragment2 nPage = null;

		protected Void addNPage(Void... files) {
			try {
				nPage = new SeriesLuckyPlusFragment2();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... args) {
			return addNPage();
		}

		@Override
		protected void onPostExecute(Void result) {
			gameFragments.add(nPage);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private class LPageLoader extends AsyncTask<Void, Void, Void> {
		SeriesGameFragment lPage = null;

		protected Void addLPage(Void... files) {
			try {
				lPage = new SeriesGameFragment();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... args) {
			return addLPage();
		}

		@Override
		protected void onPostExecute(Void result) {
			gameFragments.add(lPage);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
}
