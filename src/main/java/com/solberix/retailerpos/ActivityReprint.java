/*
 * Lists the tickets of a reprint request and lets the user start a reprint of each ticket that can
 * be printed. The "data" extra is split on "<br>" into lines; the first line is skipped, and each
 * later line, split on "#", becomes a row with ticket number, game name, draw date and MRP, plus a
 * Print button for status S or a status text for any other status. A Print click checks the
 * printer, then opens ReprintAccept with the ticket number and the "url" extra, and the screen
 * closes when that returns result code 2. The two AsyncTasks post a reprint save and a reprint
 * update for one transaction number to pages under that URL.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.net.FormPoster;
import com.solberix.retailerposr333.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ActivityReprint extends Activity {
	/**
	 * Lines of the reprint data; the line at index 0 is not shown.
	 */
	private String[] lines;
	private String reprintData;
	private ScrollView scrollView;
	private LinearLayout ticketList;
	private TextView statusText;
	private RelativeLayout[] rows;
	private TextView[] ticketTexts;
	/**
	 * Indexed by buttonCount, not by row, so only printable tickets take a slot, and each button's
	 * id equals its slot.
	 */
	private Button[] printButtons;
	private View divider;
	private String htmlBuffer = null; 
	private String baseUrl;
	/**
	 * buttonCount also gives the id of the next Print button and that button's position in
	 * ticketNumbers.
	 */
	private int fieldIndex = 0, lineIndex, rowCount = 0, buttonCount = 0;
	private int lineCount, fieldCount;
	private String[] fields;
	private String ticketNumber, drawDate, priceText,  statusCode, statusLabel, gameName;
	/**
	 * Ticket numbers of printable rows in button order, so ticketNumbers.get(id) gives a button's
	 * ticket.
	 */
	private ArrayList<String> ticketNumbers = new ArrayList<String>();

	
	/**
	 * Ignores case; only "S" yields "Print", which later decides whether a button is made, and any
	 * unknown code yields an empty string.
	 */
	protected String getStatusLabel(String statusCode) {

		if (statusCode.equalsIgnoreCase("S"))
			return "Print";
		else if (statusCode.equalsIgnoreCase("P"))
			return "Ticket already claimed";
		else if (statusCode.equalsIgnoreCase("RP"))
			return "Already reprinted";
		else if (statusCode.equalsIgnoreCase("X"))
			return "Ticket already cancel";

		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 closes the screen; the request code is not checked, and any other
		// result leaves the rows open with the pressed button already disabled.
		if (resultCode == 2) { // Once Printing Successful
			Toast.makeText(ActivityReprint.this,"Successfully Reprinted 2",Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the "data" and "url" extras; data is trimmed before splitting so outer whitespace
		// does not end up in the first or last line.
		final Bundle params = getIntent().getExtras();
		reprintData = params.getString("data");
		baseUrl = params.getString("url");
		reprintData = reprintData.trim();

		// Retrieves the transaction details to be displayed on the screen.
		lines = reprintData.split("<br>");
		lineCount = lines.length;
		
		scrollView = new ScrollView(this);
		printButtons = new Button[lineCount];
		ticketTexts = new TextView[lineCount];
		ticketList = new LinearLayout(this);
		rows = new RelativeLayout[lineCount];
		divider = new View(this);

		// LinearLayout containing all the tickets and a print button.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ticketList.setLayoutParams(linearLayoutParams);
		ticketList.setOrientation(LinearLayout.VERTICAL);

		// Layout parameters for the ticket details.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Layout parameters for the row divider.
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Iterates over the details of each ticket.
		for (lineIndex = 1; lineIndex < lineCount; ++lineIndex) {
			fields = lines[lineIndex].split("#");
			fieldCount = fields.length;
			htmlBuffer = "";

			// Layout parameters used for the rows to display ticket information and print button.
			RelativeLayout.LayoutParams rowParamsElement = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			if (rowCount == 0)
				rowParamsElement.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else
				rowParamsElement.addRule(RelativeLayout.BELOW, rowCount);

			++rowCount;
			rows[lineIndex - 1] = new RelativeLayout(this);
			rows[lineIndex - 1].setLayoutParams(rowParamsElement);
			ticketTexts[lineIndex - 1] = new TextView(this);
			ticketTexts[lineIndex - 1].setLayoutParams(textParams);

			// Retrieves the ticket details.
			for (fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
				// Fields are counted from 1, and field 5 and any field after 6 are ignored; for
				// example "A1#S#G#D#E#10" shows a bold A1, then "G, D", then "MRP:10", with a
				// Print button.
				switch (fieldIndex + 1) {
				case 1:
					// Ticket number.
					ticketNumber = fields[fieldIndex];
					htmlBuffer = htmlBuffer.concat("<b>" + ticketNumber + "</b><br>");
					break;
				case 2:
					// Transaction status.
					statusCode = fields[fieldIndex];
					statusLabel = getStatusLabel(statusCode);

					if (statusLabel.equalsIgnoreCase("Print")) {
						RelativeLayout.LayoutParams reprintButtonParams = new RelativeLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
						reprintButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						printButtons[buttonCount] = new Button(this);
						printButtons[buttonCount].setLayoutParams(reprintButtonParams);
						printButtons[buttonCount].setBackgroundResource(R.drawable.rounded_blue);
						printButtons[buttonCount].setText(statusLabel);
						// The id equals the button's index into ticketNumbers, which the click
						// handler relies on.
						printButtons[buttonCount].setId(buttonCount);
						printButtons[buttonCount].setTextColor(getResources().getColor(R.color.res_white_text));
						ticketNumbers.add(ticketNumber);

						// Print button action.
						printButtons[buttonCount].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PrintSetting printer = new PrintSetting();
								boolean printFlag = false;
								// When a printer is flagged as connected the check is skipped;
								// otherwise sendPrintData decides, and a false result leaves the
								// button active.
								if(AppConfig.isPrinterConnected){
									printFlag = true;
								}else{
									printFlag = printer.sendPrintData(ActivityReprint.this,AppConfig.ticketType);
								}
								if (printFlag) {
									final int viewId = v.getId();
									final String ticketNo = ticketNumbers.get(viewId);

									// The button is disabled once the reprint starts, so each ticket
									// is sent once per screen. ReprintAccept asks for the login
									// password, then saves, prints and updates the reprint.
									Intent accept = new Intent(ActivityReprint.this, ReprintAccept.class);
									accept.putExtra("print", ticketNo);
									accept.putExtra("url", baseUrl);
									startActivityForResult(accept, 2);
									Button btnPrint = (Button) v;
									btnPrint.setText("Ticket Reprinted");
									btnPrint.setTextColor(getResources().getColor(R.color.res_text_clr));
									v.setEnabled(false);
								}
							}
						});
						rows[lineIndex - 1].addView(printButtons[buttonCount]);
						++buttonCount;
					}
					else {
						RelativeLayout.LayoutParams reprintButtonParams = new RelativeLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
						reprintButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

						statusText = new TextView(this);
						statusText.setLayoutParams(reprintButtonParams);
						statusText.setTextSize(20);
						statusText.setTextColor(Color.BLACK);
						statusText.setText("\n" + statusLabel);

						rows[lineIndex - 1].addView(statusText);
					}
					break;
				case 3:
					gameName = fields[fieldIndex];
					htmlBuffer = htmlBuffer.concat(gameName + ", ");
					break;
				case 4:
					drawDate = fields[fieldIndex];
					htmlBuffer = htmlBuffer.concat(drawDate + "<br>");

					break;
				case 6:
					priceText = fields[fieldIndex];
					htmlBuffer = htmlBuffer.concat("MRP:");
					htmlBuffer = htmlBuffer.concat(priceText + "<br>");
					break;
				default:}
			}
			// Formates and adds text to ticket details.
			ticketTexts[lineIndex - 1].setTextSize(20);
			ticketTexts[lineIndex - 1].setText(Html.fromHtml(htmlBuffer));
			rows[lineIndex - 1].addView(ticketTexts[lineIndex - 1]);
			divider = new View(this);
			divider.setLayoutParams(rowParams);
			divider.setBackgroundResource(R.drawable.hline);
			rows[lineIndex - 1].addView(divider);
			ticketList.addView(rows[lineIndex - 1]);

			// Every other row gets a highlighted background.
			if ((lineIndex - 1) % 2 == 0) {
				rows[lineIndex - 1].setBackgroundResource(R.color.drawer_blue);
			}
		}
		// All rows are stacked in the vertical ticketList inside a ScrollView, which becomes the
		// whole content view.
		scrollView.addView(ticketList);
		scrollView.setBackgroundResource(R.drawable.light_blue_background);
		setContentView(scrollView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Uses the web-view menu with its print item hidden, leaving the close item that
		// onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.menu_webview, menu);

		for (int i = 0; i < menu.size(); ++i) {
			if (menu.getItem(i).getItemId() == R.id.itm_awPrint) {
				menu.getItem(i).setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.itm_awClose) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Posts a reprint save for one transaction number, then on the UI thread prints the returned
	 * data and starts the update task.
	 */
	private class ReprintSaveTask extends AsyncTask<String, Void, String> {
		private String transNo;

		protected String saveReprint(String... arguments) {
			publishProgress();
			
			// Stays empty if the post throws, so the result handler takes its failure branch.
			String postResult = new String();

			try {

				FormPoster requestForm = new FormPoster();
				final String requestUrl = baseUrl + "posreprintsave.php";

				List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>(
						2);
				// Kept in this task, so that its ReprintUpdateTask posts the same transaction number.
				transNo = arguments[0];
				values.add(new BasicNameValuePair("transno", transNo));
				values.add(new BasicNameValuePair("agentcode", AppSettings
						.getRetailerCode()));
				
				System.out.println("11.... CommanVar.printerType "
						+ AppConfig.defaultPrinterModel);
				// The printer field is "TM-P20" only for that default model, ignoring case; any
				// other model sends "0".
				if (AppConfig.defaultPrinterModel.equalsIgnoreCase("TM-P20")) {
					values.add(new BasicNameValuePair("printer", "TM-P20"));
				} else {
					values.add(new BasicNameValuePair("printer", "0"));
				}

				postResult = requestForm.post(requestUrl, values);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return postResult;
		}

		protected void handleReprintResult(String saveReprint) {
			try {
				// A reply must contain "Success##", and the text after the first such marker is
				// the print data; any other reply is shown as a toast.
				if (saveReprint.trim().contains("Success##")) {
					String[] arrBase64 = saveReprint.trim().split("Success##");
					// Printing here happens only when no printer is flagged as connected.
					if(!AppConfig.isPrinterConnected){
						PrintSetting print = new PrintSetting();
						print.successWord = "reprinted";
						print.printInBackground(ActivityReprint.this, arrBase64[1]);
					}
					// Started after printing begins, with the transaction number this task posted.
					new ReprintUpdateTask().execute(transNo);
					
				} else {
					Toast.makeText(ActivityReprint.this, saveReprint,
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				// A failure while printing or starting the update is only logged, with no message
				// to the user.
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return saveReprint(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleReprintResult(result);
		}
	}
	
	/**
	 * Marks a transaction as reprinted on the server after a fixed wait; the reply is discarded,
	 * and true is returned once the post returns.
	 */
	private class ReprintUpdateTask extends AsyncTask<String, Void, Boolean> {

		protected Boolean markReprinted(String... params) {
			publishProgress();

			try {
				// Runs on the background thread, so the 2-second wait does not block the screen.
				Thread.sleep(2000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			FormPoster requestForm = new FormPoster();
			final String requestUrl = baseUrl + "posreprintupdate.php";
			List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>(2);
			values.add(new BasicNameValuePair("transno", params[0]));
			values.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
			requestForm.post(requestUrl, values);

			return true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return markReprinted(params);
		}	
		
	}
}
