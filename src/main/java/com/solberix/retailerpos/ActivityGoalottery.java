/*
 * Runs the Goa lottery sale screen. It turns the draw records in AppConfig.goaDraws into a
 * time-ordered timetable (AppConfig.goaTimeTable) and a sorted list of entries, whose labels fill
 * the spinner through AppConfig.goaDrawLabels. Choosing a spinner item looks up that draw's
 * timestamp and moves ahead while the draw is already due. It then starts a countdown to the draw
 * and shows the sale fragment that matches the draw's LotteryType. When a countdown ends, the
 * draws are reloaded and the first one is selected again, and after a sale finishGoaTransaction
 * stores the returned balance, limit and transaction number in T3_GOA_PREF for
 * restoreLastTransaction to read back.
 */
package com.solberix.retailerpos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.common.DateTimeHelper;
import com.solberix.ticketsale.BlockEntryFragment;
import com.solberix.ticketsale.BlockwiseSaleFragment;
import com.solberix.ticketsale.GoaType2Fragment;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ActivityGoalottery extends MainMenuActivity {
	private EditText barcodeInput;
	/**
	 * Sale form type of the shown draw, taken from its LotteryType value and "1" until such a draw
	 * is shown; it picks the fragment in showSelectedLottery and the prize page opened from the
	 * lottery name.
	 */
	private String lotteryType = "1";

	private ImageView lotteryLogo, creditLimitImage;
	private TextView brandText, lotteryNameText, drawDateText, drawTimeText,
			remainingTimeText, creditLimitText;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Despite the name, this holds draw codes in timetable order (earliest first), not spinner
	 * text; it is only used to build entries.
	 */
	private ArrayList<String> drawLabels = new ArrayList<String>();
	/**
	 * Draw entries after sorting by date, price and time; index i matches spinner position i, so
	 * selectedIndex indexes this list.
	 */
	private List<LotteryEntry> entries = new ArrayList<LotteryEntry>();
	private Spinner lotterySpinner;
	private Button ticketWinningButton;
	/**
	 * Milliseconds until the selected draw; showSelectedLottery sets it before calling
	 * refreshDrawDisplay with "SET_SPIN", which reuses it, while any other caller has it
	 * recomputed.
	 */
	private long timeDiff;
	/**
	 * Spinner position last chosen; onResume reapplies it and showSelectedLottery advances it past
	 * draws that are already due.
	 */
	private int selectedIndex = 0;

	private android.support.v4.app.FragmentManager fragmentManager;
	private BlockEntryFragment type1Fragment;
	private GoaType2Fragment type2Fragment;
	private BlockwiseSaleFragment type3Fragment;
	/**
	 * Type of the fragment now in the container; it is null until the first fragment is placed, so
	 * the first selection of type 1, 2 or 3 replaces the container.
	 */
	private String lastLotteryType;
	// Maps each draw's date and time to its code
	private TreeMap<Date, String> mapDrawsByTime(
			Map<String, HashMap<String, String>> draws) {
		// Keyed by the parsed timestamp, so iteration runs from the earliest draw. A draw at the
		// same date and time as another is kept a millisecond after it.
		TreeMap<Date, String> mappedDraws = new TreeMap<Date, String>();
		// Each stamp must match this day-month-year, 24-hour pattern with seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MM-yyyy HH:mm:ss", Locale.US);

		// An empty map gives an empty timetable.
		if (draws.size() > 0) {
			for (Map.Entry<String, HashMap<String, String>> entry : draws
					.entrySet()) {
				// Every draw must carry drawdate and drawtime; they are joined with one space to
				// fit the pattern above.
				String dateStamp = draws.get(entry.getKey()).get("drawdate")
						.toString()
						+ " "
						+ draws.get(entry.getKey()).get("drawtime").toString();

				try {
					Date drawAt = dateFormat.parse(dateStamp);
					while (mappedDraws.containsKey(drawAt)) {
						drawAt = new Date(drawAt.getTime() + 1);
					}
					mappedDraws.put(drawAt, draws
							.get(entry.getKey()).get("code").toString());
				} catch (ParseException e) {
					// An unparsable stamp only drops that draw from the timetable; the loop goes
					// on with the others.
					e.printStackTrace();
				}
			}
		}
		return mappedDraws;
	}

	/**
	 * Rebuilds the timetable and the spinner labels from AppConfig.goaDraws. With refreshScreen set, it
	 * also refreshes the adapter, makes the first sorted draw current and shows its logo.
	 */
	private void reloadDraws(boolean refreshScreen) {
		// drawLabels and entries are cleared along with the shared lists so the loops below do not
		// append to old values.
		if (AppConfig.goaTimeTable.size() > 0
				|| AppConfig.goaDrawLabels.size() > 0) {
			// Cleared in place because goaDrawLabels is the list the spinner adapter was built on.
			AppConfig.goaTimeTable.clear();
			AppConfig.goaDrawLabels.clear();
			drawLabels.clear();
			entries.clear();
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
		Locale.US);

		// A draw whose time difference from now is zero or less gets its drawdate replaced by
		// drawdate2, and a non-empty seriesdata1 is copied into seriesdata; this edits the shared
		// goaDraws records in place before the timetable is built from them.
		for (Map.Entry<String, HashMap<String, String>> entry : AppConfig.goaDraws
				.entrySet()) {
			final String drawDate1 = entry.getValue().get(
					"drawdate");
			final String drawtime1 = entry.getValue().get(
					"drawtime");
			final String seriesData = entry.getValue().get(
					"seriesdata1");
			final String drawDate2 = entry.getValue().get(
					"drawdate2");	
			long diff;
			try {
				diff = DateTimeHelper
						.getTimeDifference(
								DateTimeHelper.getCurrentDateTime(),
								(drawDate1 + " " + drawtime1));

				if (diff <= 0) {
					AppConfig.goaDraws.get(entry.getKey()).put("drawdate",drawDate2);
					if(seriesData != null && !seriesData.isEmpty()){
						AppConfig.goaDraws.get(entry.getKey()).put("seriesdata", seriesData);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/*
		 * Goa lottery timing bases on draw time sorting
		 */

		AppConfig.goaTimeTable = mapDrawsByTime(AppConfig.goaDraws);

		// The timetable was just replaced with a new map built from the rolled-over dates, so
		// codes come out earliest first.
		for (Map.Entry<Date, String> entry : AppConfig.goaTimeTable.entrySet()) {
			drawLabels.add(entry.getValue());
		}

		/*
		 * Draws are sorted on draw date, then price, then draw time.
		 */
		for (int i = 0; i < drawLabels.size(); i++) {
			// Each code must be a key of goaDraws, and "mrp" must be an integer string.
			entries.add(new LotteryEntry(AppConfig.goaDraws.get(
					drawLabels.get(i)).get("mrp"), AppConfig.goaDraws.get(
					drawLabels.get(i)).get("drawdate"),
					AppConfig.goaDraws.get(drawLabels.get(i)).get("code"),
					AppConfig.goaDraws.get(drawLabels.get(i)).get("name"),
					AppConfig.goaDraws.get(drawLabels.get(i))
							.get("drawtime")));
		}

		// Date decides first, then price, then time, so this order can differ from the timetable
		// order held in drawLabels.
		Collections.sort(entries, new EntryComparator());

		// goaDrawLabels is built in the same order as the sorted entries, so spinner position i is
		// entries.get(i). Each label reads "name, dd-MM-yyyy".
		for (int i = 0; i < drawLabels.size(); i++) {
			// The label date is the entry's parsed drawdate, which after a rollover is the former
			// drawdate2 value.
			final String formatedDate = dateFormat.format(entries.get(i)
					.getDrawDate());
			AppConfig.goaDrawLabels.add(entries.get(i).getName() + ", "
					+ formatedDate);
		}
		if (refreshScreen) {
			// The adapter wraps goaDrawLabels, so a notify is enough to show the new labels.
			spinnerAdapter.notifyDataSetChanged();
			if (entries.size() > 0) {
				// With no entries, currentDrawCode keeps its earlier value, and showLotteryLogo
				// reads that value.
				AppConfig.currentDrawCode = entries.get(0).getCode();
			}
			showLotteryLogo();
		}
	}

	private CountDownTimer countDownTimer = null;

	/**
	 * Shows the time left to the selected draw as HH:mm:ss once a second and reloads the draws
	 * when the time runs out.
	 */
	private class DrawCountDownTimer extends CountDownTimer {
		long hours = 0, minutes = 0, seconds = 0;
		String minutesText = null, secondsText = null, hoursText = null;

		public DrawCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Rolls over and re-sorts the draws before the first one is selected;
			// showSelectedLottery then reads selectedIndex, which the spinner listener sets when
			// the selection changes.
			reloadDraws(true);
			lotterySpinner.setSelection(0);
			showSelectedLottery();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3725000 ms gives 3725 s, 62 min and 1 h, and the remainders leave 2 min and
			// 5 s, shown as 01:02:05; hours are not wrapped, so 100 or more hours show in full.
			seconds = millisUntilFinished / 1000;
			minutes = seconds / 60;
			hours = minutes / 60;
			minutes = minutes % 60;
			seconds = seconds % 60;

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
			remainingTimeText.setText(hoursText + ":" + minutesText + ":"
					+ secondsText);
		}
	}

	/**
	 * Restarts the countdown and shows the current draw's time, name with price, and date; with
	 * "SET_SPIN" the caller's timeDiff is used, otherwise the time left comes from
	 * timeToCurrentDraw over the timetable.
	 */
	private void refreshDrawDisplay(String calledMethod) {
		if(!calledMethod.equalsIgnoreCase("SET_SPIN")){
			timeDiff = super.timeToCurrentDraw(DateTimeHelper.getCurrentDateTime(),
					AppConfig.goaTimeTable);
			}
			
			if (countDownTimer != null) {// Cancel the previous countdown on a new selection
				countDownTimer.cancel();
			}
			countDownTimer = new DrawCountDownTimer(timeDiff, 1000);// time to
																	// 1 second
																	// updates
			countDownTimer.start();
			
			// AppConfig.currentDrawCode holds the current draw code and must be a key of goaDraws
			// before this runs.
			drawTimeText.setText(DateTimeHelper
					.to12HourTime(AppConfig.goaDraws.get(
							AppConfig.currentDrawCode).get("drawtime")));
			// The name and price go on two lines, e.g. name "G" with mrp "10" reads "G" and then
			// "( Rs.10 )".
			lotteryNameText.setText(AppConfig.goaDraws.get(AppConfig.currentDrawCode)
					.get("name") + " \n ( Rs." + AppConfig.goaDraws.get(AppConfig.currentDrawCode).get("mrp") + " )");
			drawDateText.setText(AppConfig.goaDraws.get(AppConfig.currentDrawCode)
					.get("drawdate"));
			
			MainMenuActivity.toggleBalanceVisibility(creditLimitText, false);
	}

	/**
	 * Makes the draw at selectedIndex current and shows its logo, then switches or resets the sale
	 * fragment for its type.
	 */
	private void showSelectedLottery() {

		final String code = entries.get(selectedIndex).getCode();

		for (Map.Entry<Date, String> entry : AppConfig.goaTimeTable.entrySet()) {
			// Codes match ignoring case; a code absent from the timetable leaves currentDrawCode,
			// lotteryType and the countdown as they were.
			if (code.equalsIgnoreCase(entry.getValue())) {
				AppConfig.currentDrawCode = entry.getValue();
				Date d1 = entry.getKey();
				Date d2 = new Date();
				// Positive while the draw is still ahead; when stamps collided, the timetable key
				// can be a few milliseconds after the real draw time.
				timeDiff = d1.getTime() - d2.getTime();
				if (timeDiff <= 0) {
					System.out
							.println("debugging:  method-MH onItemSelected time diff- "
									+ timeDiff);
					// Pre-increment moves to the next spinner position, and the listener calls
					// this method again for it, so due draws are passed one at a time.
					lotterySpinner.setSelection(++selectedIndex);
					break;
				} else {
					lotteryType = AppConfig.goaDraws.get(
							AppConfig.currentDrawCode).get("LotteryType").toString();
					refreshDrawDisplay("SET_SPIN");
					break;
				}
			}
		}

		showLotteryLogo();
		// A change of type replaces the container: type 1 reuses the fragment made in bindViews,
		// while types 2 and 3 get a fresh instance each time.
		if (lotteryType.equals("1") && !lotteryType.equals(lastLotteryType)) {
			fragmentManager.beginTransaction().replace(R.id.goa_conatiner_layout, type1Fragment)
					.commit();
			lastLotteryType = "1";
		} else if (lotteryType.equals("2") && !lotteryType.equals(lastLotteryType)) {
			type2Fragment = new GoaType2Fragment();
			fragmentManager.beginTransaction().replace(R.id.goa_conatiner_layout, type2Fragment)
					.commit();
			lastLotteryType = "2";
		} else if (lotteryType.equals("3") && !lotteryType.equals(lastLotteryType)) {
			type3Fragment = new BlockwiseSaleFragment();
			fragmentManager.beginTransaction().replace(R.id.goa_conatiner_layout, type3Fragment)
					.commit();
			lastLotteryType = "3";
		}
		// Reseting the forms to default
		else if (lotteryType.equals("1") && lotteryType.equals(lastLotteryType)) {
			// For an unchanged type 1 or 2, the existing fragment is reset and its series reloaded
			// for the new draw; an unchanged type 3 is left as it is.
			type1Fragment.hideRows();
			type1Fragment.loadSeries();
			type1Fragment.resetForm(this, false, type1Fragment.blockCount,
					true, true);
		} else if (lotteryType.equals("2") && lotteryType.equals(lastLotteryType)) {
			type2Fragment.resetForm(this, true);
			type2Fragment.loadSeries();
			type2Fragment.setGridEnabled(true);
		}

	}

	/**
	 * Shows the last transaction number and amount that finishGoaTransaction saved under
	 * T3_GOA_PREF; a missing key leaves its view unchanged.
	 */
	private void restoreLastTransaction() {
		SharedPreferences prefs = getSharedPreferences("T3_GOA_PREF", 0);
		final TextView goaTrnoTv = (TextView) findViewById(R.id.tv_lastTransNumber);
		final TextView saleAmountTv = (TextView) findViewById(R.id.tv_lastReqSaleAmt);

		String lastTrNo = "";
		if (prefs.contains("user_trno")) {
			lastTrNo = prefs.getString("user_trno", "");
			goaTrnoTv.setText(lastTrNo);
		}

		String lastSaleAmount = "";
		if (prefs.contains("user_tramt")) {
			lastSaleAmount = prefs.getString("user_tramt", "");
			saleAmountTv.setText(lastSaleAmount);
			// The saved amount also goes back into the game session for the current ticket type
			// code, which must already exist in gameSessions.
			AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount = prefs.getString("user_tramt", "");
		}
	}

	/**
	 * Uses a drawable named after the draw's lotteryLogo value when one exists, otherwise a .jpg
	 * of that name from the app's internal files, and the not_available image when that file
	 * cannot be opened.
	 */
	private void showLotteryLogo() {
		final String logoName = AppConfig.goaDraws.get(AppConfig.currentDrawCode)
				.get("lotteryLogo").toString();
		// getIdentifier returns 0 when no drawable has that name.
		int logoId = getResources().getIdentifier(logoName, "drawable",
				getPackageName());

		if (logoId != 0) {// a valid logo exists
			lotteryLogo.setImageResource(logoId);
		} else {
			String fileName = logoName.trim() + ".jpg";
			Bitmap image = null;
			File root = getFilesDir();
			try {
				// openFileInput takes a bare file name, so the File is only used for getName;
				// decodeStream returns null for data it cannot decode, which clears the image.
				image = BitmapFactory
						.decodeStream(openFileInput(new File(root, fileName)
								.getName()));
				lotteryLogo.setImageBitmap(image);
			} catch (NullPointerException e) {
				AppLog.log(ActivityMaharashtraLottery.class.getName(),
						"Exception Image Stream not found01");
				lotteryLogo.setImageResource(R.drawable.not_available);
			} catch (FileNotFoundException e) {
				AppLog.log(ActivityMaharashtraLottery.class.getName(),
						"Exception Image Stream not found02");
				lotteryLogo.setImageResource(R.drawable.not_available);
			}
		}
	}

	/**
	 * Takes a '#'-separated reply whose fields 1 to 4 are balance, credit limit, server time and
	 * transaction number, with field 0 not read; for example "ok#250#1000#t#98765" sets balance
	 * 250, limit 1000 and number 98765, and a reply with fewer than five fields throws.
	 */
	public void finishGoaTransaction(String response) {

		final String[] params = response
				.split("#");

		AppSettings.setBalance(params[1]);
		AppSettings.setCreditLimit(params[2]);
		AppConfig.serverTime = params[3];

		final String transactionNumber = params[4];

		MainMenuActivity.toggleBalanceVisibility(
				(TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2), false);
		TextView lastTransNumberTV = (TextView) findViewById(R.id.tv_lastTransNumber);
		lastTransNumberTV.setText(transactionNumber);

		TextView lastReqSaleAmtTV = (TextView) findViewById(R.id.tv_lastReqSaleAmt);
		lastReqSaleAmtTV
				.setText(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

		// Saved under the keys that restoreLastTransaction reads, so the last sale shows again
		// when the screen is reopened.
		CommonFunctions.savePreference(this, "T3_GOA_PREF", "user_trno",
				transactionNumber);
		CommonFunctions.savePreference(this, "T3_GOA_PREF", "user_tramt",  AppConfig.gameSessions.get(AppConfig.ticketTypeCode).transactionAmount);

		
	}

	/**
	 * One draw as sorted for the spinner; all fields are set inside one try, so a bad date leaves
	 * every field unset, and a bad price leaves price 0 with code, name and time null.
	 */
	private class LotteryEntry {
		Date drawDate;
		int price;
		String code;
		String name;
		String drawTime;

		LotteryEntry(String price, String drawDate, String code, String name,
				String drawTime) {
			try {
				this.drawDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US)
						.parse(drawDate);
				this.price = Integer.parseInt(price);
				this.code = code;
				this.name = name;
				this.drawTime = drawTime;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Date getDrawDate() {
			return drawDate;
		}

		public int getPrice() {
			return price;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getDrawTime() {
			return drawTime;
		}
	}

	/**
	 * Orders entries by draw date, then by price ascending, then by draw time.
	 */
	private class EntryComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareEntries((LotteryEntry) o1, (LotteryEntry) o2);
		}

		public int compareEntries(LotteryEntry entry1, LotteryEntry entry2) {
			// Example: on the same date, prices 10 and 20 give -10, so the cheaper draw comes
			// first; equal prices fall back to the time.
			final int oPriceDifference = (entry1.getPrice() - entry2
					.getPrice());
			final int drawDateDiff = entry1.getDrawDate().compareTo(
					entry2.getDrawDate());

			int oDrawTimeDifference;
			try {
				// The HH:mm parse reads only the leading hours and minutes, so a trailing :ss is
				// ignored; if either time cannot be parsed, the raw strings are compared instead.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				final Date d1 = sdf.parse(entry1.getDrawTime());
				final Date d2 = sdf.parse(entry2.getDrawTime());

				oDrawTimeDifference = d1.compareTo(d2);
			} catch (Exception e) {
				oDrawTimeDifference = entry1.getDrawTime().compareTo(
						entry2.getDrawTime());
			}
			return drawDateDiff == 0 ? (oPriceDifference != 0 ? oPriceDifference
					: oDrawTimeDifference)
					: (drawDateDiff < 0 ? -1 : 1); // If two Draw Date are equal
													// then sort on basis of
													// Price then Draw Time.
		}
	}

	// Back button is disabled on this screen
	@Override
	public void onBackPressed() {}
	
	/**
	 * Restores the last transaction and reselects the stored spinner position.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("Goa", "In the onResume() event maharashtra");
		restoreLastTransaction();
		MainMenuActivity.toggleBalanceVisibility(creditLimitText, false);
		lotterySpinner.setSelection(selectedIndex);
		if (countDownTimer != null) { // the countdown stopped in onStop starts again with the time left now
			refreshDrawDisplay("RESUME");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Goa", "In the onStop() event GOA game");
		// The timer is cancelled but kept, so onResume sees it as non-null and restarts it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Goa", "In the onDestroy() event GOA game");
	}

	/**
	 * Looks up the screen's views; type1Fragment is created once here and reused each time a type
	 * 1 draw is shown.
	 */
	public void bindViews() {
		lotteryLogo = (ImageView) findViewById(R.id.img_lotlogo);
		lotterySpinner = (Spinner) findViewById(R.id.spinner_loterylistmh);
		drawTimeText = (TextView) findViewById(R.id.spinner_numberdrawTime);
		lotteryNameText = (TextView) findViewById(R.id.tv_lotteryname);
		drawDateText = (TextView) findViewById(R.id.tv_numberGdrawDate);
		remainingTimeText = (TextView) findViewById(R.id.remTime);
		creditLimitText = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
		barcodeInput = (EditText) findViewById(R.id.etv_numBarcode);
		type1Fragment = new BlockEntryFragment();
		creditLimitImage = (ImageView) findViewById(R.id.img_detailCrdLimit);
		// brandText is the view with id img_brndlogo, read as a TextView.
		brandText = (TextView) findViewById(R.id.img_brndlogo);
		((ImageView)findViewById(R.id.img_brndlogo1)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.img_brndlogo2)).setVisibility(View.GONE);
		ticketWinningButton = (Button) findViewById(R.id.btn_mhPLSTWI);

	}

	/**
	 * Sets the layout and ticket type, binds the spinner to AppConfig.goaDrawLabels, loads the
	 * draws, and wires the spinner, barcode field, prize-scheme link and winning-ticket button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goalottery);
		bindViews();
		/** DrawerMenu Code Start. */
		AppConfig.ticketTypeCode = "17";
		AppConfig.ticketType = AppConfig.ticketTypeLabels.get(
				AppConfig.ticketTypeCode);

		final TextView tv_version = (TextView) findViewById(R.id.tv_appStatus);
		if ("live".equalsIgnoreCase("loc") && !(AppConfig.serverMode.equalsIgnoreCase("PUBLIC"))) {
			tv_version.setText("L");
		} else if ("live".equalsIgnoreCase("testing") && !(AppConfig.serverMode.equalsIgnoreCase("PUBLIC"))) {
			tv_version.setText("T");
		}  else {
			tv_version.setVisibility(View.GONE);
		}
		super.setUpViews(this);
		super.markButtonGreen((Button) findViewById(R.id.btn_govGame));
		super.updateGameButtons();
		/** DrawerMenu Code End. */
		brandText.setText("Govt. Of Goa");

		fragmentManager = getSupportFragmentManager();

		// The adapter is bound straight to AppConfig.goaDrawLabels. reloadDraws must therefore
		// change that list and not replace it.
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, AppConfig.goaDrawLabels);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		lotterySpinner.setAdapter(spinnerAdapter);

		// Must run after the adapter is set, because refreshScreen true calls notifyDataSetChanged.
		reloadDraws(true);

		lotterySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes entries, which has the same order as the adapter's labels.
				selectedIndex = parent.getSelectedItemPosition();
				showSelectedLottery();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		barcodeInput.addTextChangedListener(new BarcodeWatcher(this,
				AppConfig.mainFolder, barcodeInput));

		lotteryNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 2 draws open a fixed scheme page under goaFolder; every other type opens
				// the prize scheme.
				if (lotteryType.equalsIgnoreCase("2")) {
					openSchemeWebview(AppConfig.goaFolder,
							"prizescheme_newscheme.php3");
				} else {
					openPrizeScheme(AppConfig.goaFolder);
				}
			}
		});

		super.refreshBalance(this, creditLimitImage, creditLimitText, AppConfig.mainFolder, false);
		restoreLastTransaction();
		
		ticketWinningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent ticketWinIntent = new Intent(ActivityGoalottery.this,
						ActivityTicketWinning.class);
				Bundle ticketWInnBundle = new Bundle();
				ticketWInnBundle.putString("game", "goa");
				ticketWinIntent.putExtras(ticketWInnBundle);
				startActivity(ticketWinIntent);
			}

		});

	}

}
