/*
 * Base screen for the retail terminal's game screens, holding helpers that subclasses or callers
 * invoke: draw countdowns from a date-sorted time-slot map, fetching and laying out today's
 * results, masking and refreshing the retailer's available balance, switching between games and
 * building the side drawer. Most state is shared through static AppConfig fields, chiefly
 * ticketType, ticketTypeCode and currentDrawCode, which the timing methods write and the network
 * and web-page helpers read. Order matters: setUpViews must run before any balance toggle, because
 * it loads the slide animation. refreshBalance must run before any BalanceTask, because it
 * supplies the spinner icon, the rotation and the server path. One of the draw-timing methods must
 * pick a draw code before results or schemes are requested.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.activity.PermGameActivity;
import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.DateTimeHelper;
import com.solberix.common.DrawerAdapter;
import com.solberix.common.ServerResponseChecker;
import com.solberix.common.StringListHolder;
import com.solberix.net.FormPoster;
import com.solberix.net.UrlPoster;
import com.solberix.retailerposr333.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainMenuActivity extends android.support.v4.app.FragmentActivity {
	private DrawerLayout drawerLayout;
	private View drawerView;


	/**
	 * Loaded by refreshBalance and played on the refresh icon while a BalanceTask is running; it
	 * must be set before any task starts.
	 */
	private Animation rotateAnimation;
	
	private ImageView refreshIcon;		
	
	private Button seriesGameButton;
	private Button govGameButton;
	private Button fiveBy45Button;
	private Button sixBy50Button;
	private Button numberGameButton;
	private Button maharashtraGameButton;
	private Button numberGame6Button;
	/**
	 * Static so that onActivityResult can relabel whichever button was registered through
	 * setAdvanceDrawButton; it stays null until that call.
	 */
	private static Button advanceDrawButton = null;
	
	
	
	
	/**
	 * Set by setUpViews and replayed by every balance toggle, including the one made after a
	 * background refresh.
	 */
	private static Animation slideDownAnimation;
	private static Context appContext;

	/**
	 * Static, so the shown-or-masked choice survives when one game screen finishes and another is
	 * started.
	 */
	public static boolean balanceShown = false;
	private TextView balanceView;
	private String balanceUrlPath;

	private ArrayList<StringListHolder> menuItems = new ArrayList<StringListHolder>();


	/**
	 * Shared result field for the three timing methods; each method either resets it to zero or
	 * overwrites it before returning it.
	 */
	private long timeDifference;
	
	/**
	 * Gives the milliseconds from the device clock to the draw at position selectedItem of
	 * timeSlot, first showing the chosen time in a toast. The lookup also updates
	 * AppConfig.currentDrawCode. A past draw gives a negative value. If the clock text cannot be
	 * parsed, the field keeps its earlier value and that value is returned.
	 */
	public long timeToSelectedDraw(String selectedDrawTime,TreeMap<Date,String> timeSlot,int selectedItem){


		Toast.makeText(getBaseContext(), "Selected Draw Time :"+selectedDrawTime, 

				Toast.LENGTH_SHORT).show();

		Date providedDate = getDrawDateAt(selectedItem,timeSlot);		
		// Must match the pattern that DateTimeHelper.getCurrentDateTime produces; Locale.US keeps
		// the digits and parsing independent of the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
		try {
			Date currentDate = sdf.parse(DateTimeHelper.getCurrentDateTime());
			timeDifference =(providedDate.getTime() -currentDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeDifference;	
	}

	// Returns the draw date at the given position and remembers its draw code.
	public Date getDrawDateAt(int selectedItem,TreeMap<Date,String> timeSlot){
		Date drawDate = null;
		try {
			Iterator<Map.Entry<Date,String>> iterator = timeSlot.entrySet().iterator();
			int position = 0;
			while(iterator.hasNext()){
				Map.Entry<Date,String> entry = iterator.next();
				if(selectedItem == position){
					drawDate = entry.getKey();
					AppConfig.currentDrawCode = entry.getValue();
					return drawDate;
				}
				position++;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawDate;
	}
	
	/**
	 * Finds the earliest slot strictly later than currentDateTime, returns the gap in milliseconds
	 * and makes that slot's code the current draw. For example, with now at 10:00:00 and slots at
	 * 09:45, 10:15 and 10:30, the result is 900000 and the code of 10:15 is chosen. It returns 0
	 * when no slot is later or when parsing fails.
	 */
	public long timeToNextDraw(String currentDateTime,TreeMap<Date,String> timeSlot){

		timeDifference = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);



		try {
			Date providedDate = sdf.parse(currentDateTime);					
			for(Map.Entry<Date,String> entry:timeSlot.entrySet()){		
				Date toCompareDate = entry.getKey();
				// Because a TreeMap iterates its keys in ascending order, the first later key
				// found is the nearest upcoming draw, so the loop can stop there.
				if(providedDate.before(toCompareDate)){
					timeDifference =toCompareDate.getTime() -providedDate.getTime();
					AppConfig.currentDrawCode = entry.getValue();					
					break;
				}
			}			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeDifference;
	}	
	
	/**
	 * Like timeToNextDraw, but it only considers slots whose code equals the already chosen
	 * AppConfig.currentDrawCode, ignoring case. The draw code itself is never changed. The result
	 * is 0 if that draw has passed, if the code is not in the map, or if parsing fails.
	 */
	public long timeToCurrentDraw(String currentDateTime,TreeMap<Date,String> timeSlot){

		 timeDifference = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
		try {
			Date providedDate = sdf.parse(currentDateTime);					
			for(Map.Entry<Date,String> entry:timeSlot.entrySet()){
				if(entry.getValue().equalsIgnoreCase(AppConfig.currentDrawCode)){
					Date toCompareDate = entry.getKey();
					if(providedDate.before(toCompareDate)){
						timeDifference =toCompareDate.getTime() -providedDate.getTime();
						break;
					}
				}
			}			
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return timeDifference;
	}	

	/**
	 * Posts a form-style body to the result-chart page for the current game and returns the raw
	 * reply. The page folder is chosen by ticketType, and for most games it comes from the
	 * gameSessions entry for ticketTypeCode. The draw time is looked up by
	 * AppConfig.currentDrawCode, so a draw must already be selected. Any failure, such as a
	 * missing session or draw entry, is logged and an empty string is returned.
	 */
	public static String fetchTodayResultChart(Activity activity) {
		String resultStr = new String();
		
		try {
			final String resultChartUrl;
			if(AppConfig.ticketType.equalsIgnoreCase("Series")){
				resultChartUrl = "http://" + AppConfig.serverHost +AppConfig.seriesFolder+"rpos_todayresult_chart.php";
			}else if(AppConfig.ticketType.equalsIgnoreCase("Maharashtra")){
				resultChartUrl = "http://"+AppConfig.serverHost+AppConfig.maharashtraFolder+"rpos_todayresult_chart.php";
			}else if(Integer.parseInt(AppConfig.appVersionCode)>=1161 &&  AppConfig.ticketType.equalsIgnoreCase("online")){
				resultChartUrl = "http://"+AppConfig.serverHost+AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder+"rpos_todayresult_chart_new.php";
			}else{
				resultChartUrl = "http://"+AppConfig.serverHost+AppConfig.gameSessions.get(AppConfig.ticketTypeCode).folder+"rpos_todayresult_chart.php";
			}
			StringBuffer postStr = new StringBuffer();			
			postStr.append("agentcode=" + AppSettings.getRetailerCode());
			postStr.append("&block=" + AppConfig.selectedNumberKey);
			postStr.append("&gamename=" + AppConfig.ticketType);			
			// Only the Number, online and Series games send a draw time; the other games post
			// without one.
			if(AppConfig.ticketType.equalsIgnoreCase("Number") || AppConfig.ticketType.equalsIgnoreCase("online")){
				postStr.append("&drawtime=" + AppConfig.lotteryList.get(AppConfig.currentDrawCode).get("drawtime"));
			}else if(AppConfig.ticketType.equalsIgnoreCase("Series")){
				postStr.append("&drawtime=" + AppConfig.seriesDraws.get(AppConfig.currentDrawCode).get("drawtime"));
			}
			postStr.append("&secure=YES");
			UrlPoster poster = new UrlPoster(activity);
			resultStr = poster.sendPost(resultChartUrl, postStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * Lays out a reply shaped as label#prize1~~prize2~~… onto the button and the ten views named
	 * tv_resultnum1 to tv_resultnum10. The ids are resolved by name at run time, so the layout
	 * passed in must contain all ten. An empty reply, or one with no prize part, shows "Not
	 * Available" in the first slot and blanks the other nine.
	 */
	public static void showTodayResult(Activity context, View view,
			Button resultButton, String resultStr) {
		String packageName = context.getPackageName();
		
		if(!resultStr.isEmpty()){
			String[] todayResultParams = resultStr.split("#");
			// The text before the first # becomes the button label even when no prize data follows
			// it.
			resultButton.setText("Result " + todayResultParams[0]);
			if(todayResultParams.length > 1 && !todayResultParams[1].isEmpty()){
				String[] todayResultData = todayResultParams[1].split("~~");
				
				// Slots are numbered from 1 while the prize array is indexed from 0, hence count-1
				// below.
				for(int count = 1; count <  11;count++){
					int id = view.getResources().getIdentifier( "tv_resultnum" + count , "id", packageName);
					TextView resultView = (TextView) view.findViewById(id);
					
					
					String prizeName ="";
					
					try{ 
						prizeName = todayResultData[count-1];
						}
					catch (ArrayIndexOutOfBoundsException e) { 
						// fewer prizes than result slots; the slot shows "---"
					    }
					
					// Server line breaks are folded into at most two lines of comma-separated
					// pairs. For example, a<br>b<br>c<br>d becomes a,b, a newline, then c,d. Five
					// or more parts are left as the raw text.
					String[] resultArray = prizeName.split("<br>");
					if(resultArray.length==4){
						prizeName = resultArray[0]+","+resultArray[1]+"\n"+resultArray[2]+","+resultArray[3];
					}else if(resultArray.length==3){
						prizeName = resultArray[0]+","+resultArray[1]+"\n"+resultArray[2];
					}else if(resultArray.length==2){
						prizeName = resultArray[0]+","+resultArray[1];
					}else if(resultArray.length==1){
						prizeName = resultArray[0];
					}
					
					if(prizeName.equals("")) prizeName = "---";
					resultView.setText(prizeName);
				} 			
			}else{
				TextView resultFirstTextView;
				resultFirstTextView = ((TextView) view
						.findViewById(R.id.tv_resultnum1));
				resultFirstTextView.setText("Not Available");
				
				for(int count = 2; count <= 10;count++){
					int id = view.getResources().getIdentifier( "tv_resultnum" + count , "id", packageName);
					TextView resultView = (TextView) view.findViewById(id);
					resultView.setText("");
				}

			}	
		}else{
			
			TextView resultFirstTextView;
			resultFirstTextView = ((TextView) view
					.findViewById(R.id.tv_resultnum1));
			resultFirstTextView.setText("Not Available");
			

			for(int count = 2; count <= 10;count++){
				int id = view.getResources().getIdentifier( "tv_resultnum" + count , "id", packageName);
				TextView resultView = (TextView) view.findViewById(id);
				resultView.setText("");
			}				
		}
	}
	
	
	/**
	 * Registers the button that onActivityResult relabels after an advance-draw selection returns.
	 */
	public static void setAdvanceDrawButton(Button button){
		advanceDrawButton = button;
	}
	
	/**
	 * Shows the available amount, which is credit limit minus balance to two decimals, or a run of
	 * stars. The mask is one character longer than the text: "Rs. 12.50" has 9 characters, so 10
	 * stars. On a user tap, plain non-empty text is masked and anything else is revealed, and
	 * balanceShown records the choice. Without a tap, the remembered balanceShown state is
	 * reapplied with fresh figures.
	 */
	public static void toggleBalanceVisibility(TextView balanceContainer,
			boolean userAction) {
		String newBalance = "Rs. "
				+ String.format("%.2f", AppSettings.getCreditLimit()
						- AppSettings.getBalance());
		int length = newBalance.length();
		StringBuilder mask = new StringBuilder();

		// masked form of the balance
		while (length >= 0) {
			mask.append('*');
			length--;
		}
		String maskedBalance = mask.toString();

		if (userAction) {
			if (!balanceContainer.getText().toString().isEmpty()
					&& !balanceContainer.getText().toString().contains("**")) {
				balanceContainer.setText(maskedBalance);
				balanceShown = false;
			} else {
				balanceContainer.setText(newBalance);
				balanceShown = true;
			}
		} else {
			if (balanceShown) {
				balanceContainer.setText(newBalance);
			} else {
				balanceContainer.setText(maskedBalance);
			}
		}
		balanceContainer.startAnimation(slideDownAnimation);
	}

	/**
	 * Puts the label back and clears both the stored draw codes and their labels, so a later
	 * onActivityResult sees an empty selection.
	 */
	public static void resetAdvanceDraw(Button button){
		button.setText("Advance Draw");
		AdvanceDraw.setSelectedDrawCodes("");
		AdvanceDraw.setSelectedDrawLabels("");
	}

	/**
	 * Finds the first entry equal to item after trimming the entry, ignoring case; item itself is
	 * not trimmed. When nothing matches, it returns items.size(), so callers must treat that value
	 * as "not found".
	 */
	public int indexOfItem(String item, List<String> items) {
		int index = 0;

		while (index < items.size()) {
			final boolean match = items.get(index).trim()
					.equalsIgnoreCase(item);
			if (match)
				break;
			index++;
		}

		return index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {

		// After this request and result pair, the balance is fetched again from the main folder.
		// This relies on refreshBalance having already loaded the rotation that BalanceTask
		// starts.
		if (requestCode == 1 && resultCode == 5) {
			balanceView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
			refreshIcon = (ImageView) findViewById(R.id.img_detailCrdLimit);
			balanceUrlPath = AppConfig.mainFolder;
			new BalanceTask().execute();
		}

		// An advance-draw screen has returned; the label reflects whether any draw codes are still
		// selected. The static button must have been registered first.
		if (resultCode == 222) {
			if (!AdvanceDraw.getSelectedDrawCodes().trim().isEmpty()) {
				advanceDrawButton.setText("Advance Draw Selected");
			} else {
				advanceDrawButton.setText("Advance Draw");
			}
		}

		// Writes the stored figures in plain form, whatever the current mask state is, without
		// touching balanceShown.
		if (resultCode == 22) {

			balanceView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
			String newBalance = "Rs. "
					+ String.format("%.2f", AppSettings.getCreditLimit()
							- AppSettings.getBalance());

			balanceView.setText(newBalance);

		}
	}

	/**
	 * Fetches the retailer's balance off the main thread. doInBackground goes through
	 * runFetchBalance and fetchBalance, and onPostExecute hands the reply to updateBalance on the
	 * UI thread. It reads the enclosing activity's refreshIcon, balanceView and balanceUrlPath at
	 * run time, so those must be set before execute.
	 */
	private class BalanceTask extends AsyncTask<Void, Void, String> {

		public BalanceTask() {
		}

		protected String runFetchBalance(Void... arg0) {
			return fetchBalance();
		}

		/**
		 * Posts the retailer code as agentcode to checkbal.php under balanceUrlPath on
		 * AppConfig.serverHost. Any failure is logged and yields an empty string, which
		 * updateBalance then judges through ServerResponseChecker.
		 */
		protected String fetchBalance() {
			String balance = new String();

			try {
				FormPoster formPoster = new FormPoster();

				
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>(2);
				postParameters.add(new BasicNameValuePair("agentcode",
						AppSettings.getRetailerCode()));

				balance = formPoster.post(
						"http://" + AppConfig.serverHost
								+ balanceUrlPath
								+ "checkbal.php", postParameters);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return balance;
		}

		/**
		 * Stops the spinner first so it halts whatever the outcome. A reply the checker rejects is
		 * shown as a toast as-is. A valid reply is split as balance#creditLimit, saved, and
		 * redrawn through the non-tap branch of toggleBalanceVisibility so that the current mask
		 * state is kept.
		 */
		protected void updateBalance(String balance) {
			try {

				refreshIcon.clearAnimation();
				String toastMessage = null;

				if (!ServerResponseChecker.isValidResponse(balance)) {
					toastMessage = balance;
					Toast.makeText(getBaseContext(), toastMessage,
							Toast.LENGTH_SHORT).show();
				} else {

					String[] postValues = balance.split("#");
					AppSettings.setBalance(postValues[0]);
					AppSettings.setCreditLimit(postValues[1]);
					toggleBalanceVisibility(balanceView, false);

					toastMessage = "Your credit limit updated.";
					Toast.makeText(getBaseContext(), toastMessage,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Fill-after leaves the icon at the animation's last frame until updateBalance clears
			// it.
			rotateAnimation.setFillAfter(true);
			refreshIcon.startAnimation(rotateAnimation);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return runFetchBalance(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			updateBalance(result);
		}

	}

	/**
	 * Wires the shared chrome and the game buttons, and must run after the content view is set,
	 * since every view is looked up by id. The context goes into the static appContext, which is
	 * then used to load the slide animation.
	 */
	public void setUpViews(final Context context) {

		appContext = context;

		// Runs before the drawer views are fetched. The drawer's Result group is built from the
		// ticketType in force at this moment.
		buildDrawerMenu();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerView = findViewById(R.id.left_drawer);

		((TextView) findViewById(R.id.img_brndlogo))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						drawerLayout.openDrawer(drawerView);
					}
				});

		slideDownAnimation = AnimationUtils.loadAnimation(appContext,
				R.anim.slide_down);

		balanceView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
		balanceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleBalanceVisibility(balanceView, true);
			}
		});
	
		numberGameButton = (Button) findViewById(R.id.btn_numberGame);
		numberGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each game button acts only if its game is not already active. It sets the game
				// name and code that the rest of the app reads, starts that game's screen and
				// finishes this one, so tapping the current game does nothing.
				if (!AppConfig.ticketType.equalsIgnoreCase("Number")) {
					AppConfig.ticketType = "Number";
					AppConfig.ticketTypeCode="53";			
					Intent intent = new Intent(getApplicationContext(),
							F1MainFragmentActivity.class);
					startActivity(intent);
					finish();	
					numberGameButton.setBackground(getResources().getDrawable(
							R.drawable.purplefill_black_border));
				}
			}
		});

		numberGame6Button = (Button) findViewById(R.id.btn_numberGame6);
		numberGame6Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AppConfig.ticketType.equalsIgnoreCase("online")) {
					AppConfig.ticketType = "online";
					AppConfig.ticketTypeCode="58";			
					Intent intent = new Intent(getApplicationContext(),
							F1MainFragmentActivity.class);
					startActivity(intent);
					finish();					
					numberGame6Button.setBackground(getResources().getDrawable(
							R.drawable.purplefill_black_border));
				}
			}
		});
			
				
		seriesGameButton = (Button) findViewById(R.id.btn_seriesGame);
		seriesGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AppConfig.ticketType.equalsIgnoreCase("Series")) {
					AppConfig.ticketType = "Series";
					AppConfig.ticketTypeCode="57";
					Intent intent = new Intent(getApplicationContext(),
							ActivitySeriesGame.class);
					startActivity(intent);
					finish();					
					seriesGameButton.setBackground(getResources().getDrawable(
							R.drawable.purplefill_black_border));
				}
			}
		});
				

		maharashtraGameButton = (Button) findViewById(R.id.btn_maharashtraGame);
		maharashtraGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AppConfig.ticketType.equalsIgnoreCase("Maharashtra")) {
					AppConfig.ticketType = "Maharashtra";
					AppConfig.ticketTypeCode="16";					
					Intent intent = new Intent(getApplicationContext(),
							ActivityMaharashtraLottery.class);
					startActivity(intent);
					finish();					
					maharashtraGameButton.setBackground(getResources()
							.getDrawable(R.drawable.purplefill_black_border));
				}

			}
		});
		
		
		govGameButton = (Button) findViewById(R.id.btn_govGame);
		govGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AppConfig.ticketType.equalsIgnoreCase("Goa")) {
					AppConfig.ticketType = "Goa";
					AppConfig.ticketTypeCode="17";
					Intent intent = new Intent(getApplicationContext(),
							ActivityGoalottery.class);
					startActivity(intent);
					finish();					
					govGameButton.setBackground(getResources()
							.getDrawable(R.drawable.purplefill_black_border));
				}

			}
		});
				

		fiveBy45Button = (Button) findViewById(R.id.btn_5by45);
		fiveBy45Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AppConfig.ticketType.equalsIgnoreCase("5BY45")) {
					AppConfig.ticketType = "5BY45";
					AppConfig.ticketTypeCode="52";
					Intent intent = new Intent(getApplicationContext(),
							PermGameActivity.class);
					startActivity(intent);
					finish();					
					fiveBy45Button.setBackground(getResources().getDrawable(
							R.drawable.purplefill_black_border));
				}
			}
		});

		sixBy50Button = (Button) findViewById(R.id.btn_6by50);
		sixBy50Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AppConfig.ticketType.equalsIgnoreCase("6BY50")) {
					AppConfig.ticketType = "6BY50";
					AppConfig.ticketTypeCode="50";
					Intent intent = new Intent(getApplicationContext(),
							PermGameActivity.class);
					startActivity(intent);
					finish();					
					sixBy50Button.setBackground(getResources().getDrawable(
							R.drawable.purplefill_black_border));
				}
			}
		});
	

	}

	/**
	 * Saves the icon, target view and server path that BalanceTask reads, and loads the rotation.
	 * On first load, a fetch starts immediately. Otherwise, a fetch is only bound to taps on the
	 * icon, and a first-load call attaches no tap handler.
	 */
	public void refreshBalance(Context context, ImageView refreshIcon,
			TextView balanceContainer, String urlPathName,
			boolean firstLoadFlag) {
		this.refreshIcon = refreshIcon;
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate);
		balanceView = balanceContainer;
		balanceUrlPath = urlPathName;
		appContext = context;

		if (firstLoadFlag) {
			new BalanceTask().execute();
		} else {
			refreshIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new BalanceTask().execute();
				}
			});
		}
	}

	/**
	 * Opens the web view screen with a title and a URL built from the server host, path and page.
	 * The lotcode parameter is the currently selected draw code.
	 */
	public void openSchemeWebview(String pagePath, String pageName) {
		Intent intent = new Intent(getBaseContext(), ActivityWebview.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "Lottery Schemes");
		bundle.putString("url", "http://" + AppConfig.serverHost + pagePath
				+ pageName + "?lotcode=" + AppConfig.currentDrawCode);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void openPrizeScheme(String pagePath) {
		Intent intent = new Intent(getBaseContext(), ActivityWebview.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "Lottery Schemes");
		bundle.putString("url", "http://" + AppConfig.serverHost + pagePath
				+ "prizescheme.php3" + "?lotcode=" + AppConfig.currentDrawCode);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Base", "In the onRestart() event ");
		
		// The location service is started again each time the activity comes back from being
		// stopped.
		startService(new Intent(getBaseContext(), LocationService.class));
	}
		
	@Override
	public void onTrimMemory(int level) {
	    // This level and every higher trim level mean the UI is no longer visible, so the service
	    // is stopped until the next restart.
	    if (level >= TRIM_MEMORY_UI_HIDDEN) {
	    	stopService(new Intent(getBaseContext(), LocationService.class));
	    }
	}
	
	public void markButtonGreen(Button button) {
		button.setBackgroundResource(R.drawable.btn_greenfill_black_border);
	}

	/**
	 * For each game code, the button is hidden when the user's settings lack the code, and turned
	 * yellow and disabled when its session exists but is not synced. This assumes gameSessions
	 * holds an entry for every code present in userSettings.
	 */
	public void updateGameButtons() {
		if (!AppConfig.userSettings.containsKey("53")) {
			((Button) findViewById(R.id.btn_numberGame))
					.setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("53").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_numberGame);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		if (!AppConfig.userSettings.containsKey("57")) {
			((Button) findViewById(R.id.btn_seriesGame))
					.setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("57").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_seriesGame);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		if (!AppConfig.userSettings.containsKey("16")) {
			((Button) findViewById(R.id.btn_maharashtraGame)).setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("16").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_maharashtraGame);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		if (!AppConfig.userSettings.containsKey("52")) {
			((Button) findViewById(R.id.btn_5by45)).setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("52").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_5by45);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		if (!AppConfig.userSettings.containsKey("50")) {
			((Button) findViewById(R.id.btn_6by50)).setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("50").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_6by50);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		if (!AppConfig.userSettings.containsKey("58")) {
			((Button) findViewById(R.id.btn_numberGame6)).setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("58").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_numberGame6);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		
		if (!AppConfig.userSettings.containsKey("17")) {
			((Button) findViewById(R.id.btn_govGame)).setVisibility(View.GONE);
		} else if(!AppConfig.gameSessions.get("17").isSynced){
			final Button tempButton = (Button) findViewById(R.id.btn_govGame);
			tempButton.setBackgroundResource(R.drawable.yellowfill_black_border);
			tempButton.setEnabled(false);
		}
		
		// The flag is cleared before anything else so the alert appears at most once until
		// something sets it again. It lists the label of every session that exists but is
		// unsynced.
		if(AppConfig.reportUnloadedGames){
			AppConfig.reportUnloadedGames = false;
			final ArrayList<String> errorList = new ArrayList<String>();
			if(AppConfig.gameSessions.containsKey("53") && !AppConfig.gameSessions.get("53").isSynced){
				errorList.add(AppConfig.gameSessions.get("53").label);
			}
			if(AppConfig.gameSessions.containsKey("58") && !AppConfig.gameSessions.get("58").isSynced){
				errorList.add(AppConfig.gameSessions.get("58").label);
			}
			if(AppConfig.gameSessions.containsKey("57") && !AppConfig.gameSessions.get("57").isSynced){
				errorList.add(AppConfig.gameSessions.get("57").label);
			}
			if(AppConfig.gameSessions.containsKey("16") && !AppConfig.gameSessions.get("16").isSynced){
				errorList.add(AppConfig.gameSessions.get("16").label);
			}
			if(AppConfig.gameSessions.containsKey("52") && !AppConfig.gameSessions.get("52").isSynced){
				errorList.add(AppConfig.gameSessions.get("52").label);
			}
			if(AppConfig.gameSessions.containsKey("50") && !AppConfig.gameSessions.get("50").isSynced){
				errorList.add(AppConfig.gameSessions.get("50").label);
			}
			
			if(AppConfig.gameSessions.containsKey("17") && !AppConfig.gameSessions.get("17").isSynced){
				errorList.add(AppConfig.gameSessions.get("17").label);
			}
			if(errorList.size() > 0){				
				final CharSequence errorMsg = "Error in loading Game " + errorList.toString();
				final AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
				builder.setTitle("Game Alert");
				builder.setMessage(errorMsg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
				builder.show();						
			}	
		}		
	}
	
	/**
	 * Attaches the adapter over menuItems and then fills nine groups at fixed positions 0 to 8.
	 * Those positions assume the list is still empty, as it is after the field initializer.
	 */
	public void buildDrawerMenu(){
		final ExpandableListView containerView = (ExpandableListView) findViewById(R.id.left_drawer);
		containerView.setAdapter(new DrawerAdapter(MainMenuActivity.this,menuItems));
	
		StringListHolder retailerProfile = new StringListHolder("Retailer Profile");
		retailerProfile.items.add(AppSettings.getRetailerName());
		retailerProfile.items.add("Message");
		menuItems.add(0, retailerProfile);
	
		StringListHolder accountDetails = new StringListHolder("Account Details");
		accountDetails.items.add("Claim by transaction no.");
		accountDetails.items.add("Today transaction status");
		accountDetails.items.add("Cash summary");
		accountDetails.items.add("Summarized Ledger");
		accountDetails.items.add("Service Report");
		accountDetails.items.add("Complaint");
		accountDetails.items.add("Coupan Print");
		menuItems.add(1, accountDetails);
	
		
		StringListHolder result = new StringListHolder("Result");
		result.items.add("Result");
		
		
		// Maharashtra and Goa get only the plain Result entry; only the 6by50 game, matched
		// ignoring case, adds Winner Report.
		if(!((AppConfig.ticketType.equalsIgnoreCase("Maharashtra"))||(AppConfig.ticketType.equalsIgnoreCase("Goa")))){
			result.items.add("Today Result");
		}
	
		if(AppConfig.ticketType.equalsIgnoreCase("6by50")){
			result.items.add("Winner Report");
		}
		
		menuItems.add(2, result);
	
		StringListHolder reprint = new StringListHolder("Reprint");
		menuItems.add(3, reprint);
	
		StringListHolder cancel = new StringListHolder("Cancel");
		menuItems.add(4, cancel);
	
		StringListHolder changePassword = new StringListHolder("Change Password");
		menuItems.add(5, changePassword);
	
		StringListHolder reset = new StringListHolder("Reset");
	
		if("live".equalsIgnoreCase("loc")){
			reset.items.add("Clear Data");
		}
	
		reset.items.add("Close printer");
		menuItems.add(6, reset);
	
		StringListHolder help = new StringListHolder("Help");
		help.items.add("About app");
		help.items.add("Rate Our App");
		menuItems.add(7, help);
	
		StringListHolder logout = new StringListHolder("Logout");
		menuItems.add(8, logout);
	}

}
