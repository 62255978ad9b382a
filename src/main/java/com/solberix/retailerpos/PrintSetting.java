/*
 * Provides a printer settings screen and, on the same class, the print routine other code calls to
 * send tagged text jobs through the ePOS-Print library. A single static Print is shared by every
 * instance: connectPrinter opens it, sendPrintData checks it with an empty job and reconnects on
 * failure, and disconnectPrinter closes it and sets it back to null. printInBackground turns a job
 * string into Builder commands on a worker thread, sends them in batches, and reports the outcome
 * by posting resultRunnable on the instance handler. Printer discovery runs in a separate activity
 * whose result sets IpAddress and connection, and these are kept across recreation through the
 * saved instance state.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.eposprint.BatteryStatusChangeEventListener;
import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.epson.eposprint.StatusChangeEventListener;
import com.solberix.common.AppConfig;
import com.solberix.common.CommonFunctions;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Printer status and battery callbacks arrive through the two listener interfaces and are passed
 * on to PrinterStatusNotifier on the UI thread.
 */
public class PrintSetting extends Activity implements View.OnClickListener, BatteryStatusChangeEventListener,
		StatusChangeEventListener {

	/**
	 * The one open connection shared by this screen, every other PrintSetting instance and any
	 * caller of getPrinter. A null value means no connection is open, and each close path in this
	 * class sets it back to null.
	 */
	public static Print printer = null;

	/**
	 * @return the printer
	 */
	public static Print getPrinter() {
		return printer;
	}

	/**
	 * @param printer the printer to set
	 */
	public static void setPrinter(Print printer) {
		PrintSetting.printer = printer;
	}

	Button discover;
	Button connect;
	Button disconnect;
	TextView mPrinterStatus;
	/**
	 * Passed as the device name to openPrinter. It is set from the discovery result and from
	 * restored instance state.
	 */
	public static String IpAddress = "";
	/**
	 * Device type returned by discovery. It is sent back to discovery and saved with the instance
	 * state.
	 */
	public static int connection = 1;
	private static int language = 0;
	private static String printerName = "TM-P60";
	static boolean disconnected = false;
	public static boolean connected = false;
	private ProgressDialog progressDialog;
	private Activity	activity;
	private String		printText;
	/**
	 * Number of <NP>-separated pages collected in one Builder before printInBackground sends them
	 * as a batch.
	 */
	private int pageLimit = 70;
	/**
	 * Timeout passed to each sendData call made by printInBackground.
	 */
	private int			timeout  =  60000;

	/**
	 * The field is set to null in both branches, so a failed close, or a call with no printer open
	 * (the resulting NullPointerException is caught), still leaves the class in the disconnected
	 * state.
	 */
	public static void disconnectPrinter() {
		try {
			printer.closePrinter();
			printer = null;
		} catch (Exception ex) {
			printer = null;
		}
	}

	/**
	 * Uses the views bound in onCreate, so it can only run after setContentView and findViewById
	 * have run.
	 */
	private void ResetButtons() {
		disconnectPrinter();
		disconnected = true;
		connected = false;
		discover.setEnabled(true);
		disconnect.setEnabled(false);
		connect.setEnabled(true);
		mPrinterStatus.setText("Printer Status : Disconnected");
	}

	/**
	 * Removes every occurrence of the text from deletePosStart to deletePosEnd (both inclusive),
	 * not only the one at that position. For example, removeSpan("<n>ab", 0, 2) builds "<n>" and
	 * returns "ab".
	 */
	public String removeSpan(String srcString, int deletePosStart, int deletePosEnd) {
		char[] srcStrArray = new char[deletePosEnd - deletePosStart + 1];
		srcString.getChars(deletePosStart, deletePosEnd + 1, srcStrArray, 0);
		String delString = new String(srcStrArray);
		return srcString.replace(delString, "");
	}

	/**
	 * The new Print is published through setPrinter only after openPrinter succeeds. On failure,
	 * any previously shared printer is closed, an alert is shown on the given activity, and false
	 * is returned.
	 */
	public boolean connectPrinter(Activity activity) {
		try {
			// Instantiating Print object
			Print tempPrinter = new Print(activity);
			// open the connection
			tempPrinter.openPrinter(1, IpAddress, 0, 2000);
			connected = true;
			setPrinter(tempPrinter);
		} catch (EposException ex) {
			if (null != printer)
				disconnectPrinter();
			CommonFunctions.showAlertDialog("Printer not responding.", activity, "Printer");
			return false;
		}
		return true;
	}

	/**
	 * Opens a connection lazily when none is shared, then sends an empty Builder as a probe and
	 * reads the status word it returns. The result is true when the probe goes through and the
	 * offline bit is clear.
	 */
	public boolean sendPrintData(Activity activity, String printerTitle) {

		int[] status = new int[1];
		Print tempPrinter = getPrinter();
		if (null == tempPrinter) {
			if (false == connectPrinter(activity)) {
				return false;
			} else
				tempPrinter = getPrinter();
		}
		Builder builder = null;

		try {
			// Instantiating builder object
			builder = new Builder(printerName, Builder.MODEL_ANK);
		} catch (EposException ex) {
			try {
				tempPrinter.closePrinter();
			} catch (EposException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		try {
			// Send print data
			tempPrinter.sendData(builder, 0, status);
			// Tests only the offline bit, so other status bits that are set do not cause a
			// failure.
			if ((status[0] & Print.ST_OFF_LINE) == Print.ST_OFF_LINE) {
				// printer offline
				CommonFunctions.showAlertDialog("Printer not responding..", activity, printerTitle);
				if (null != printer)
					disconnectPrinter();
				return false;
			}
		} catch (EposException ex) {
			if (null != printer)
				disconnectPrinter();
			// If the probe throws, the old connection is dropped and a new one is opened. The
			// result then depends only on whether that reconnect succeeds; the probe is not sent
			// again.
			if (false == connectPrinter(activity)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * These five overloads are aliases: the first three all run the connection probe, and the last
	 * two both start a background print.
	 */
	public boolean connectPrinter(Activity activity, String printerTitle) { return sendPrintData(activity, printerTitle); }
	public boolean isPrinterReady(Activity activity, String printerTitle) { return sendPrintData(activity, printerTitle); }
	public boolean checkPrinter(Activity activity, String printerTitle) { return sendPrintData(activity, printerTitle); }
	public void printTicket(Activity activity, String printText) { printInBackground(activity, printText); }
	public void printText(Activity activity, String printText) { printInBackground(activity, printText); }

	/**
	 * This method does not open a connection. The caller must already have one through
	 * connectPrinter or sendPrintData, otherwise the first send throws and the job ends with the
	 * P05 alert.
	 */
	public void printInBackground(final Activity activity, final String printText) {
		this.activity = activity;
		this.printText = printText;
		// The dialog is dismissed in the worker's finally block, so it closes on success and on
		// failure alike.
		progressDialog = CommonFunctions.showProgressDialog(this.activity, R.layout.custom_dialog);
		TextView loadingText = (TextView) progressDialog.findViewById(R.id.tv_loading);
		loadingText.setText("Printing ...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String strLine = null;
					try {
						Print m_printer = PrintSetting.getPrinter();
						Builder builder = null;

						builder = new Builder(printerName, Builder.MODEL_ANK);
						// Splits the job into pages, and each page into lines on '#'. For example,
						// "A#B<NP>C" gives pages "A#B" and "C", and then lines "A", "B" and "C".
						String printLines[] = printText.split("<NP>");
						int length = printLines.length;
						int pageCount = 0;
						int totLines = length;

						for (int i = 0; i < length; i++) {
							pageCount++;
							String txtLine[] = printLines[i].split("#");
							int lineCount = txtLine.length;

							for (int j = 0; j < lineCount; j++) {
								// Lines that are empty after trimming are skipped, so "##" adds
								// nothing to the job.
								strLine = txtLine[j].trim();
								if ((strLine.equalsIgnoreCase("")) || strLine.isEmpty())
									continue;
								try {
									// All formatting values are declared inside the line loop, so
									// each line starts again from left alignment, line space 30,
									// size 1x1, font B and feed 10 unless its own tags change
									// them.
									String format = "text";

									int align = Builder.ALIGN_LEFT; // 0=left 1=center 2=right
									int linespace = 30;
									int textsize_width = 1;
									int textsize_height = 1;
									int textstyle_reverse = 0;
									int textstyle_ul = 0;
									int textstyle_em = 0;
									int textstyle_color = 1;
									int textposition = 0;
									int feedunit = 10;
									int font = Builder.FONT_B;
									int position = Builder.HRI_BELOW;

									// Reads and removes one tag per pass until no '<' is left. For
									// example, "<align=CENTER><ts=2,2>TOTAL" sets centre
									// alignment, then size 2x2, and leaves "TOTAL" to print as
									// text.
									while (strLine.indexOf("<") != -1) {
										int startPos = strLine.indexOf("<");
										int endPos = strLine.indexOf(">", startPos);
										// A '<' with no matching '>' gives endPos -1, so substring
										// throws and the outer catch ends the job.
										String tagName = strLine.substring(startPos + 1, endPos).trim();
										// Tags that read a value (ft, ts, tsl, fu, align,
										// linespace, textposition, fonthri) throw when there is no
										// '=' part, which also ends the job.
										String[] tagNameArray = tagName.split("=");

										// Each tag that sets format replaces the value from any
										// earlier tag, and an unknown tag sets "other". So
										// "<c><x>" prints only a newline, with no cut.
										if (tagNameArray[0].trim().equalsIgnoreCase("cfc")) { // barcode
											format = "cfc";
											// the barcode reuses the text size values as its width and height
											textsize_width = 2;
											textsize_height = 50;
										} else if (tagNameArray[0].trim().equalsIgnoreCase("gl")) {
											format = "gl";
										} else if (tagNameArray[0].trim().equalsIgnoreCase("sn")) {
											format = "sn";
										} else if (tagNameArray[0].trim().equalsIgnoreCase("n")) {
											format = "n";
										} else if (tagNameArray[0].trim().equalsIgnoreCase("c")) {
											format = "c";
											// In debug mode, each recognised tag also prints a
											// marker word, which helps trace tag parsing on paper.
											if(AppConfig.debugMode)
												builder.addText("cut\n");
										} else if (tagNameArray[0].trim().equalsIgnoreCase("ft")) {
											// Any ft value other than A or B selects font C.
											if (tagNameArray[1].trim().equalsIgnoreCase("A")) {
												font = Builder.FONT_A;
												if(AppConfig.debugMode)
													builder.addText("A\n");
												
											} else if (tagNameArray[1].trim().equalsIgnoreCase("B")) {
												font = Builder.FONT_B;
												if(AppConfig.debugMode)
													builder.addText("B\n");
												
											} else {
												font = Builder.FONT_C;
												if(AppConfig.debugMode)
													builder.addText("C\n");
												
											}
										} else if (tagNameArray[0].trim().equalsIgnoreCase("ts")) {
											// The two values are parsed without trimming. "ts=2,2"
											// gives a 2x2 size, but "ts=2, 2" throws a
											// NumberFormatException.
											String[] temp = tagNameArray[1].split(",");
											textsize_width = Integer.parseInt(temp[0]);
											textsize_height = Integer.parseInt(temp[1]);
											if(AppConfig.debugMode)
												builder.addText("Text size\n");
											
										} else if (tagNameArray[0].trim().equalsIgnoreCase("tsl")) {
											// The first value sets underline and the second sets
											// emphasis, for example "tsl=1,0".
											String[] temp = tagNameArray[1].split(",");
											textstyle_em = Integer.parseInt(temp[1]);
											textstyle_ul = Integer.parseInt(temp[0]);
											if(AppConfig.debugMode)
												builder.addText("textstyle\n");
											
										} else if (tagNameArray[0].trim().equalsIgnoreCase("fu")) {
											feedunit = Integer.parseInt(tagNameArray[1]);
											if(AppConfig.debugMode)
											builder.addText("feedunit\n");
											
										} else if (tagNameArray[0].trim().equalsIgnoreCase("align")) {
											// The value is not trimmed, so "align= CENTER" falls
											// back to left.
											if (tagNameArray[1].equalsIgnoreCase("CENTER")) {
												align = Builder.ALIGN_CENTER;
											} else if (tagNameArray[1].equalsIgnoreCase("RIGHT")) {
												align = Builder.ALIGN_RIGHT;
											} else
												align = Builder.ALIGN_LEFT;
											
											if(AppConfig.debugMode)
											builder.addText("align\n");
										} else if (tagNameArray[0].trim().equalsIgnoreCase("linespace")) {
											linespace = Integer.parseInt(tagNameArray[1]);
											if(AppConfig.debugMode)
											builder.addText("linespace\n");
											
										} else if (tagNameArray[0].trim().equalsIgnoreCase("textposition")) {
											textposition = Integer.parseInt(tagNameArray[1]);
											if(AppConfig.debugMode)
											builder.addText("textposition\n");
											
										} else if (tagNameArray[0].trim().equalsIgnoreCase("fonthri")) {
											// Unrecognised values place the human-readable barcode
											// text below the bars.
											if (tagNameArray[1].equalsIgnoreCase("NONE")) {
												position = Builder.HRI_NONE;
											} else if (tagNameArray[1].equalsIgnoreCase("ABOVE")) {
												position = Builder.HRI_ABOVE;
											} else if (tagNameArray[1].equalsIgnoreCase("BELOW")) {
												position = Builder.HRI_BELOW;
											} else
												position = Builder.HRI_BELOW;
											
											if(AppConfig.debugMode)
												builder.addText("fonthri\n");
											
										} else if (tagNameArray[0].trim().equalsIgnoreCase("mh")) {
											// Appends a fixed legend to the line, and the "mh"
											// format prints it with the normal text commands.
											strLine = strLine + "This advice slip issued as proof\n" + "of purchase as approved by the \n"
													+ "Govt. of Maharashtra.";
											format = "mh";
										} else if (tagNameArray[0].trim().equalsIgnoreCase("rmh")) {
											// Prints the same notice with different line breaks,
											// depending on the printer model chosen in the
											// settings dialog.
											if (AppConfig.defaultPrinterModel.equals("TM-P20"))
												strLine = strLine + "This ticket is issued in lieu of\n" + "original, as the same could not\n"
														+ "be printed due to technical\n" + "reasons.";
											else
												strLine = strLine + "This ticket is issued in lieu of\n" + "original ,as the same could not be \n"
														+ "printed due to technical reasons.";
											format = "mh";
										} else if (tagNameArray[0].trim().equalsIgnoreCase("goa")) {
											strLine = strLine + "This advice slip issued as proof\n" + "of purchase as approved by the \n" + "Govt. of Goa.";
											format = "mh";
										} else if (tagNameArray[0].trim().equalsIgnoreCase("rgoa")) {
											if (AppConfig.defaultPrinterModel.equals("TM-P20"))
												strLine = strLine + "This ticket is issued in lieu of\n" + "original, as the same could not\n"
														+ "be printed due to technical\n" + "reasons.";
											else
												strLine = strLine + "This ticket is issued in lieu of\n" + "original ,as the same could not be \n"
														+ "printed due to technical reasons.";
											format = "mh";
										}

										else {
											format = "other";
										}

										// The tag is removed only after it has been handled.
										// startPos and endPos still point at it, because legends
										// are always appended at the end of the line.
										strLine = removeSpan(strLine, startPos, endPos);
									}
									// Each text line sends its full set of style commands before
									// the text, so one line's formatting never depends on the line
									// before it.
									if (format.equalsIgnoreCase("text") || format.equalsIgnoreCase("mh")){
										
										builder.addTextSmooth(Builder.TRUE);
										builder.addTextFont(font);
										builder.addTextAlign(align);
										builder.addTextLineSpace(linespace);
										builder.addTextSize(textsize_width, textsize_height);
										builder.addTextStyle(textstyle_reverse, textstyle_ul, textstyle_em, textstyle_color);
										builder.addTextPosition(textposition);
										builder.addText(strLine);
										builder.addFeedUnit(feedunit);
									} else if (format.equalsIgnoreCase("gl")) {
										Bitmap bmp = null;
										// Known logo names map to bundled drawables. Any other
										// name is loaded from app-private storage under a derived
										// name.
										if (strLine.trim().equalsIgnoreCase("arunachal_logo.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arunachal_logo_d);
										} else if (strLine.trim().equalsIgnoreCase("nagaland_lg.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nagaland_lg_d);
										} else if (strLine.trim().equalsIgnoreCase("goa_sands_online_lottery1.bmp")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_sands_online_lottery1_d);
										} else if (strLine.trim().equalsIgnoreCase("govtofsikkim.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.govtofsikkim_d);
										} else if (strLine.trim().equalsIgnoreCase("mizoram.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizoram_d);
										} else if (strLine.trim().equalsIgnoreCase("krishna.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surabhikrishna_d);
										} else if (strLine.trim().equalsIgnoreCase("bhima.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhibhima_d);
										} else if (strLine.trim().equalsIgnoreCase("gaurav.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhigaurav_d);
										} else if (strLine.trim().equalsIgnoreCase("godavari.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhigodavari_d);
										} else if (strLine.trim().equalsIgnoreCase("penganga.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhipenganga_d);
										} else if (strLine.trim().equalsIgnoreCase("shashtri.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhishashtri_d);
										} else if (strLine.trim().equalsIgnoreCase("tapi.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhitapi_d);
										} else if (strLine.trim().equalsIgnoreCase("vaitarana.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.surbhivaitarana_d);
										} else if (strLine.trim().equalsIgnoreCase("sikkim_logo.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sikkim_logo_d);
										} else if (strLine.trim().equalsIgnoreCase("sikkim_free.jpg")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sikkim_free_d);
										} else if (strLine.trim().equalsIgnoreCase("goa_monday")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_monday);
										} else if (strLine.trim().equalsIgnoreCase("goa_tuesday")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_tuesday);
										} else if (strLine.trim().equalsIgnoreCase("goa_wednesday")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_wednesday);
										} else if (strLine.trim().equalsIgnoreCase("goa_thursday")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_thursday);
										} else if (strLine.trim().equalsIgnoreCase("goa_friday")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_friday);
										} else if (strLine.trim().equalsIgnoreCase("goa_sat_c")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_sat_c);
										} else if (strLine.trim().equalsIgnoreCase("goa_sunday")) {
											bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.goa_sunday);
										} else {
											// Inserts "_d" before the extension, so "logo.png" is
											// read as "logo_d.png". A name with no dot throws and
											// ends the job.
											String[] ce_dell_logo = strLine.trim().split("\\.");
											String dell_logo = ce_dell_logo[0] + "_d." + ce_dell_logo[1];
											try {
												File dellLogopath = activity.getFilesDir();
												File dellLogo = new File(dellLogopath, dell_logo);
												// Only the file name is used: openFileInput reads
												// from the app's files directory, which is also the
												// directory used to build the File.
												bmp = BitmapFactory.decodeStream(activity.openFileInput(dellLogo.getName()));
											} catch (NullPointerException e) {
												AppLog.log("Print Activity", "Exception Img Stream not found");
											} catch (FileNotFoundException e) {
												AppLog.log("Print Activity", "Dell Img Stream not found");
											}
										}

										// When no bitmap could be decoded, the logo is skipped and
										// the rest of the job still prints.
										if (null != bmp) {
											Bitmap bm1;
											// The scale size depends on the ticket type. With code
											// "50", the logo becomes 400x250 from imageSizes. With
											// "17", only its width is set, to 400, and the height
											// is kept. With any other code it becomes 510x100.
											if (AppConfig.ticketTypeCode.equalsIgnoreCase("50")) {
												bm1 = Bitmap.createScaledBitmap(bmp, Integer.parseInt(imageSizes.get(AppConfig.ticketTypeCode + "_gl_w")), Integer.parseInt(imageSizes.get(AppConfig.ticketTypeCode + "_gl_h")), true);
											} else if (AppConfig.ticketTypeCode.equalsIgnoreCase("17")) {
												bm1 = Bitmap.createScaledBitmap(bmp, Integer.parseInt(imageSizes.get(AppConfig.ticketTypeCode + "_gl_w")), bmp.getHeight(), true);
											} else
												bm1 = Bitmap.createScaledBitmap(bmp, 510, 100, true);
											
											// Only a region starting at 0,0 and at most 400 pixels
											// wide is added. A 510x100 logo therefore prints its
											// leftmost 400 columns.
											builder.addImage(bm1, 0, 0, Math.min(400, bm1.getWidth()), bm1.getHeight(), -2);
										}
									} else if (format.equalsIgnoreCase("cfc")) { // barcode
										// Uses the HRI position, font and text size values, which
										// are width 2 and height 50 when set by the cfc tag.
										builder.addBarcode("{B" + strLine, 10, position, font, textsize_width, textsize_height);
									} else if (format.equalsIgnoreCase("sn")) {
										// The model string in AppConfig.printerModel chooses
										// between the "_d" signature drawables and files and the
										// plain ones. Both paths scale the signature to 400x100.
										if(AppConfig.printerModel.equals("DELL")){
											Bitmap bmp = null;
											if (strLine.trim().equalsIgnoreCase("arrunachal_signature.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arrunachal_signature_d);
											} else if (strLine.trim().equalsIgnoreCase("nagaland_sn.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nagaland_sn_d);
											} else if (strLine.trim().equalsIgnoreCase("secretary_finance.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.secretary_finance_d);
											} else if (strLine.trim().equalsIgnoreCase("sikkimsn.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sikkimsn_d);
											} else if (strLine.trim().equalsIgnoreCase("mizoramsn1.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizoramsn1_d);
											} else if (strLine.trim().equalsIgnoreCase("sikkimsn1.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sikkimsn_d);
											}
											else {
												String[] dell_signature = strLine.trim().split("\\.");
												String signature = dell_signature[0] + "_d." + dell_signature[1];
												try {
													File dellSignpath = activity.getFilesDir();
													File dellSign = new File(dellSignpath, signature);
													bmp = BitmapFactory.decodeStream(activity.openFileInput(dellSign.getName()));
												} catch (NullPointerException e) {
													AppLog.log("Print Activity", "Exception Img Stream not found");
												} catch (FileNotFoundException e) {
													AppLog.log("Print Activity", "Dell Img Stream not found");
												}
											}
											
											if (null != bmp) {
												Bitmap bm1 = Bitmap.createScaledBitmap(bmp, 400, 100, true);
												builder.addImage(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(),
														-2);
											}
										}else{
											Bitmap bmp = null;
											if (strLine.trim().equalsIgnoreCase("arrunachal_signature.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arrunachal_signature);
											} else if (strLine.trim().equalsIgnoreCase("nagaland_sn.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nagaland_sn);
											} else if (strLine.trim().equalsIgnoreCase("secretary_finance.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.secretary_finance);
											} else if (strLine.trim().equalsIgnoreCase("sikkimsn.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sikkimsn);
											} else if (strLine.trim().equalsIgnoreCase("mizoramsn1.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizoramsn1);
											} else if (strLine.trim().equalsIgnoreCase("sikkimsn1.jpg")) {
												bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sikkimsn);
											} else {
												// Unlike the branch above, this branch reads the
												// file name unchanged, with no "_d" suffix.
												String signature = strLine.trim();
												
												File dellSignpath = activity.getFilesDir();
												try {
													File dellSign = new File(dellSignpath, signature);
													bmp = BitmapFactory.decodeStream(activity.openFileInput(dellSign.getName()));
												} catch (NullPointerException e) {
													AppLog.log("Print Activity", "Exception Img Stream not found");
												} catch (FileNotFoundException e) {
													AppLog.log("Print Activity", "Samsung Img Stream not found");
												}
											}
											if (null != bmp) {
												Bitmap bm1 = Bitmap.createScaledBitmap(bmp, 400, 100, true);
												builder.addImage(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(), -2);
											}
										}
									} else if (format.equalsIgnoreCase("n")) {
										// The n, c and unknown formats all add a newline; only c
										// also cuts the paper after a feed.
										builder.addText("\n");
									} else if (format.equalsIgnoreCase("c")) {
										builder.addCut(Builder.CUT_FEED);
										builder.addText("\n");
									} else {
										builder.addText("\n");
									}
								} catch (EposException e) {
									// Only the current line is abandoned, and the loop moves on.
									// Clearing printing prevents both the batch sends and the
									// final success toast.
									printing = false;
									errorMessage = "Printer not responding.P05";
									handler.post(resultRunnable);
								}
							}

							// send the collected pages once the page limit is reached
							if (printing && pageCount == pageLimit) 
							{
								// totLines counts the pages not yet sent. For a 150-page job it
								// goes 150, 80, 10 as the two batches go out.
								totLines -= pageLimit;
								int[] status = new int[1];
								int[] battery = new int[1];
								try {
									m_printer.sendData(builder, timeout, status, battery);
									if (builder != null) {
										// Clearing the buffer after each batch stops pages that
										// were already sent from going out again in the next send.
										builder.clearCommandBuffer();
									}
								} catch (EposException e) {
									printing = false;
									errorMessage = "Printer not responding.P08";
									handler.post(resultRunnable);
									builder = null;
								}
								pageCount = 0;
							}
						}
						// For a job under pageLimit pages, e.g. 3 pages, no batch was sent in
						// the loop and everything goes out in this single send.
						if (printing && totLines < pageLimit) {
							int[] status = new int[1];
							int[] battery = new int[1];
							try {
								// After the loop, totLines is the page count modulo pageLimit,
								// which is always less than pageLimit. This send therefore always
								// runs while printing is true, and it carries the last partial
								// batch.
								m_printer.sendData(builder, timeout, status, battery);
								if (builder != null)
									builder.clearCommandBuffer();
							} catch (EposException e) {
								printing = false;
								errorMessage = "Printer not responding.P010";
								handler.post(resultRunnable);
							}
						}
					} catch (EposException e) {
						e.printStackTrace();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					// A malformed tag or logo name ends the job: the user is told it failed, once.
					if (printing) {
						printing = false;
						errorMessage = "Printer not responding.P05";
						handler.post(resultRunnable);
					}
				} finally {
					// Runs whether the job succeeds, fails or throws, so the progress dialog never
					// stays on screen.
					if (progressDialog != null && (progressDialog.isShowing()))
						progressDialog.dismiss();
					// A failure has already posted its message; clearing it here would turn that
					// into "Successfully ...".
					if (printing) {
					errorMessage = "";
					handler.post(resultRunnable);
					}
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means discovery chose a device. Its type and address replace the current
		// ones and are saved together with the selected printer model.
		if (null != data && resultCode == 1) {
			connection = data.getIntExtra("devtype", 0);
			IpAddress = data.getStringExtra("ipaddress");
			if (resultCode == 1) {
				CommonFunctions.savePrinterSettings(getBaseContext(), "T3_USER", IpAddress, AppConfig.defaultPrinterModel);
			}
		}

		// Callbacks are registered again on the shared printer every time discovery returns.
		if (null != printer) {
			printer.setStatusChangeEventCallback(this);
			printer.setBatteryStatusChangeEventCallback(this);
		}
	}

	@Override
	public void onBatteryStatusChangeEvent(final String status, final int battery) {
		// Forwards to PrinterStatusNotifier on the UI thread so that it can update views from this
		// event.
		runOnUiThread(new Runnable() {
			@Override
			public synchronized void run() {
				PrinterStatusNotifier.handleBatteryStatusChange(status, battery, PrintSetting.this);
			}
		});

	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		// Discover opens a model picker, connect opens the shared connection on a worker thread,
		// and disconnect closes it and resets the buttons.
		switch (v.getId()) {

		case R.id.button_discovery:
			// Each model button records its choice in AppConfig.defaultPrinterModel. If no printer
			// is connected and Bluetooth is off, it asks to enable Bluetooth and leaves the dialog
			// open; otherwise it starts discovery with request code 0 and closes the dialog.
			final Dialog printerTypeDialog = new Dialog(this);
			final View dialogView = getLayoutInflater().inflate(R.layout.dialog_print, null);
			printerTypeDialog.setContentView(dialogView);
			printerTypeDialog.setTitle("Select printer");
			printerTypeDialog.show();
			final Button btn_P60 = (Button)dialogView.findViewById(R.id.btn_P60);
			btn_P60.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConfig.defaultPrinterModel = "TM-P60";
					if (!AppConfig.isPrinterConnected && !bluetoothAdapter.isEnabled()) {
						CommonFunctions.enableBluetooth(PrintSetting.this);
					}else {
						Intent intent = new Intent(PrintSetting.this, DiscoverPrinterActivity.class);
						intent.putExtra("devtype", connection);
						intent.putExtra("ipaddress", IpAddress);
						intent.putExtra("printername", printerName);
						intent.putExtra("language", language);
						startActivityForResult(intent, 0);
						printerTypeDialog.dismiss();
					}
				}
			});
			final Button btn_P20 = (Button)dialogView.findViewById(R.id.btn_P20);
			btn_P20.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConfig.defaultPrinterModel = "TM-P20";
					if (!AppConfig.isPrinterConnected && !bluetoothAdapter.isEnabled()) {
						CommonFunctions.enableBluetooth(PrintSetting.this);
					}else {
						Intent intent = new Intent(PrintSetting.this, DiscoverPrinterActivity.class);
						intent.putExtra("devtype", connection);
						intent.putExtra("ipaddress", IpAddress);
						intent.putExtra("printername", printerName);
						intent.putExtra("language", language);
						startActivityForResult(intent, 0);
						printerTypeDialog.dismiss();
					}
				}
			});
			break;

		case R.id.button_connect:
			final ProgressDialog loading = CommonFunctions.showProgressDialog(this, R.layout.custom_dialog);
			new Thread(new Runnable() {
				boolean connected;

				@Override
				public void run() {
					try {
						// A Looper is prepared first because creating a PrintSetting creates its
						// Handler field, and a Handler cannot be created on a thread without a
						// Looper.
						Looper.prepare();
						// A new instance is enough here, because the connection it opens is stored
						// in the static printer that this screen reads.
						connected = new PrintSetting().connectPrinter(PrintSetting.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (loading != null && (loading.isShowing()))
							loading.dismiss();
					}
					// This handler belongs to the activity, which was created on the UI thread, so
					// the button and status updates run on that thread.
					handler.post(new Runnable() {
						public void run() {
							if (connected) {
								discover.setEnabled(false);
								connect.setEnabled(false);
								disconnect.setEnabled(true);
								mPrinterStatus.setText("Printer Status :" + AppConfig.defaultPrinterModel + " Connected");
							} else {
								mPrinterStatus.setText("Printer Status : Not Responding.");
							}
						}
					});
				}

			}).start();

			break;

		case R.id.button_disconnect:
			ResetButtons();
			break;
		}
		if (null != intent) {
			intent.putExtra("devtype", connection);
			intent.putExtra("ipaddress", IpAddress);
			intent.putExtra("printername", printerName);
			intent.putExtra("language", language);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printsetting);

		discover = (Button) findViewById(R.id.button_discovery);
		connect = (Button) findViewById(R.id.button_connect);
		disconnect = (Button) findViewById(R.id.button_disconnect);
		mPrinterStatus = (TextView) findViewById(R.id.printer_status);

		discover.setOnClickListener(this);
		connect.setOnClickListener(this);
		disconnect.setOnClickListener(this);

		// With no printer connected and Bluetooth off, ResetButtons closes any shared printer
		// before the state below is read.
		if (!AppConfig.isPrinterConnected && !bluetoothAdapter.isEnabled()) {
			ResetButtons();
		}
		// The button state follows whether the shared printer is open, so the screen reflects a
		// connection made earlier from another instance.
		Print currentPrinter = getPrinter();
		if (currentPrinter == null) {
			disconnected = true;
			discover.setEnabled(true);
			connect.setEnabled(true);
			disconnect.setEnabled(false);
			mPrinterStatus.setText("Printer Status : Disconnected");

		}else {
			disconnected = false;
			discover.setEnabled(false);
			connect.setEnabled(false);
			disconnect.setEnabled(true);
			mPrinterStatus.setText("Printer Status :" + AppConfig.defaultPrinterModel + " Connected");
		}

		if (null != currentPrinter) {
			currentPrinter.setStatusChangeEventCallback(this);
			currentPrinter.setBatteryStatusChangeEventCallback(this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_webview, menu);
		for (int i = 0; i < menu.size(); i++) {
			// The print item from the shared menu is hidden on this screen.
			if (menu.getItem(i).getItemId() == R.id.itm_awPrint) {
				menu.getItem(i).setVisible(false);
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.itm_awClose) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys must match the ones written in onSaveInstanceState.
		IpAddress = savedInstanceState.getString("openDeviceName");
		connection = savedInstanceState.getInt("connectionType");
		language = savedInstanceState.getInt("language");
		printerName = savedInstanceState.getString("printerName");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("openDeviceName", IpAddress);
		outState.putInt("connectionType", connection);
		outState.putInt("language", language);
		outState.putString("printerName", printerName);
	}

	@Override
	public void onStatusChangeEvent(final String status, final int battery) {
		runOnUiThread(new Runnable() {
			@Override
			public synchronized void run() {
				PrinterStatusNotifier.handleStatusChange(status, battery, PrintSetting.this);
			}
		});
	}

	/**
	 * Field initialisers run when the activity is constructed, so this adapter is already set when
	 * onCreate checks it.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * The Handler is bound to the Looper of the thread that constructs this object, and
	 * resultRunnable and the connect result both run on that thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Starts as true and is cleared by the first failure in printInBackground, which stops later
	 * batch sends and the success report.
	 */
	private boolean printing = true;
	private String errorMessage = "";
	/**
	 * Shown in the success toast as "Successfully " followed by this word.
	 */
	public String successWord = "printed";

	/**
	 * Logo sizes are looked up by ticket type code followed by "_gl_w" for the width or "_gl_h"
	 * for the height, and parsed with Integer.parseInt.
	 */
	final public static Map<String, String> imageSizes = new HashMap<String, String>() {
		{
			put("50_gl_w", "400");
			put("50_gl_h", "250");

			put("00_gl_w", "510");
			put("00_gl_h", "100");

			put("17_gl_w", "400");
			put("17_gl_h", "160");
		}
	};
	
	/**
	 * An empty errorMessage produces a success toast, and any other value produces an alert with
	 * that message. Both use the activity last passed to printInBackground.
	 */
	final Runnable resultRunnable = new Runnable() {
		public void run() {
			if (errorMessage.isEmpty()) {
				Toast.makeText(activity, "Successfully "+successWord, Toast.LENGTH_LONG).show();
			} else
				CommonFunctions.showAlertDialog(errorMessage, activity, "Printer");
		}
	};
}
