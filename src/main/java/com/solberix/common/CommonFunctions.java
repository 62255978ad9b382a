/*
 * Static helpers used across screens: alert, progress and toast popups; package version lookup;
 * MD5 hex digests; XML node lists and JSON turned into string maps; draw times ordered by their
 * next occurrence; a digit-range picker; and SharedPreferences writes. Shared state travels
 * through AppConfig's static fields. The picker reads ticketType, seriesRanges and
 * selectedNumberKey, writes the chosen key back, and then calls a refresh method on the fragment
 * that opened it. saveTransaction depends on AppConfig.gameSessions holding an entry for the
 * current ticketTypeCode.
 */
package com.solberix.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.retailerpos.RsNumberFragment3;
import com.solberix.retailerpos.RsNumberFragment;
import com.solberix.retailerpos.RsNumberFragment2;
import com.solberix.retailerpos.SeriesGameFragment2;
import com.solberix.retailerpos.SeriesLuckyPlusFragment;
import com.solberix.retailerpos.SeriesLuckyPlusFragment2;
import com.solberix.retailerposr333.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonFunctions
{
    @SuppressWarnings("deprecation")
    public static AlertDialog showAlertDialog(String message, Activity activity, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.show();
        return alertDialog;
    }

    @SuppressWarnings("deprecation")
	public static ProgressDialog showProgressDialog(Context context,int poProgressID)
    {
        ProgressDialog progress = new ProgressDialog(context);
        try
        {
            progress.setCancelable(false);
            progress.show();
            progress.setContentView(poProgressID);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return progress;
    }
    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context mActivityContext) {
        String versionApplication=null;
        try {
            versionApplication= mActivityContext.getPackageManager().getPackageInfo(mActivityContext.getPackageName(),
                    0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionApplication;
    }

  /**
   * Hashes the default-charset bytes of s. BigInteger drops leading zeros, so the hex text is
   * left-padded to 32 characters: a hash starting 0x0a prints as 31 characters beginning 'a' and
   * gains one '0'. Returns null for null input or when MD5 is unavailable.
   */
  public static String md5(String s) {
      String digest = null;
      if (s != null) {

          try {
              MessageDigest hashString = MessageDigest.getInstance("MD5");
              byte[] hash = hashString.digest(s.getBytes());
              BigInteger number = new BigInteger(1, hash);
              String hashText = number.toString(16);
              while (hashText.length() < 32) {
                  hashText = "0" + hashText;
              }
              digest = hashText;
          } catch (NoSuchAlgorithmException e) {
              Log.e("MD5", e.getLocalizedMessage());


          }
      }
      return digest;
  }
    /**
     * Walks each row element's children in order and returns the text of the first child whose tag
     * matches case-insensitively, read through XmlUtils.getTagValue on the row. Returns "" when
     * nodes is null, when there is no match, or when the match has no value. Any exception, such
     * as a non-element child failing the cast, also ends with "", because value is reset before
     * each cast.
     */
    public static String getChildTagValue(NodeList nodes,String tagToSearch)
    {
        String  value = "", tagName="";
        try
        {
            if(nodes != null)
            {
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Element cRow = (Element) nodes.item(i);
                    if(cRow.hasChildNodes())
                    {
                        NodeList cCell = cRow.getChildNodes();
                        for(int j=0;j<cCell.getLength();j++)
                        {
                            value = "";
                            Element cColumn = (Element) cCell.item(j);
                            tagName = cColumn.getTagName();
                            if (tagName.equalsIgnoreCase(tagToSearch) && XmlUtils.getTagValue(cRow,tagName) != null)
                            {
                                value = XmlUtils.getTagValue(cRow,tagName);
                            }
                            // Both breaks test the last tag seen, so the first match ends the
                            // inner loop and the outer loop together.
                            if(tagName.equalsIgnoreCase(tagToSearch)){ break ;}
                        }
                        if(tagName.equalsIgnoreCase(tagToSearch)){ break ;}
                    }
                }
            }
        }catch(Exception e){
            Log.d("CommonFunction","GetChiledTagAndValue Exception :" +e);
        }
        System.out.println("-final" + value +  "*");
        return value;
    }

    @SuppressLint("SimpleDateFormat")
	public static TreeMap<Date, String> sortDrawTimes(Map<String, HashMap<String, String>> dataList)
    {
        TreeMap<Date, String> sortedresults = new TreeMap<Date, String>();
        try
        {
            // Today's date is read once, so every row in a call is based on the same day.
            Date dt=new Date();
            SimpleDateFormat cdate = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
            if(dataList.size() > 0)
            {
                for (Map.Entry<String, HashMap<String, String>> entry : dataList.entrySet())
                {
                    Date resrtdate=null;
                    long diff =0;
                    String dt1 = cdate.format(dt) + " " + dataList.get(entry.getKey()).get("drawtime").toString();
                    // The current time is parsed with the same pattern, so
                    // DateTimeHelper.getCurrentDateTime() must produce dd-MM-yyyy HH:mm:ss, or the
                    // method stops at the first row.
                    Date actualDate = sdf.parse(DateTimeHelper.getCurrentDateTime());
                    Date afterDate = sdf.parse(dt1);
                    diff = afterDate.getTime() - actualDate.getTime();

                    // a draw time that has already passed today is moved to the next day
                    if(diff <= 0)
                    {
                        try
                        {
                            resrtdate = DateTimeHelper.addDays(sdf.parse(dt1),1);
                            // Only rows that roll over get 'drawdate' written back into the
                            // caller's map. Rows still due today keep whatever drawdate they
                            // already had.
                            dataList.get(entry.getKey()).put("drawdate",cdate.format(resrtdate));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if(resrtdate != null)
                        sortedresults.put(resrtdate, dataList.get(entry.getKey()).get("code").toString());
                    else
                        sortedresults.put(sdf.parse(dt1), dataList.get(entry.getKey()).get("code").toString());
                }
            }
        }catch(Exception e){
            Log.d("CommonFunction","GetChiledTagAndValue Exception :" +e);
        }
        return sortedresults;
    }

    /**
     * Builds one button per character of AppSettings.getNumberRange(), using that digit as the
     * button id and as the key stored on click. frameloc (0, 1 or 2) together with ticketType
     * decides which fragment class ob is cast to. The caller must pass the matching fragment, or
     * the click throws ClassCastException. Any other frameloc or ticket type just stores the key
     * and closes the dialog.
     */
    public static void showNumberPicker(final Activity activity,final int frameloc, final Object ob)
    {
        final AlertDialog builder = new AlertDialog.Builder(activity).create();

        LinearLayout linearlayout=new LinearLayout(activity);
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setLayoutParams(linearParams);
        linearlayout.setGravity(Gravity.CENTER);

        final LinearLayout dynamiclayouts=new LinearLayout(activity);
        LinearLayout.LayoutParams btnParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        dynamiclayouts.setOrientation(LinearLayout.HORIZONTAL);
        dynamiclayouts.setLayoutParams(btnParams);

        LinearLayout dynamiclayouts2=new LinearLayout(activity);
        dynamiclayouts2.setOrientation(LinearLayout.HORIZONTAL);
        dynamiclayouts2.setLayoutParams(btnParams);
        btnParams.setMargins(20, 5, 5, 5);
        String numberString = AppSettings.getNumberRange();

        for(int i=0; i<numberString.length();i++)
        {

            final Button button = new Button(activity);
            // parseInt on a single character means every range character must be a digit. A
            // non-digit throws NumberFormatException while the dialog is being built.
            button.setId(Integer.parseInt(""+numberString.charAt(i)));

            if(AppConfig.ticketType.equalsIgnoreCase(AppConfig.ticketTypeLabels.get("53")) || AppConfig.ticketType.equalsIgnoreCase(AppConfig.ticketTypeLabels.get("58")))
            {
                // Number and Online tickets label each button as a thousand block: digit 3 gives
                // '3000-3999'. The button matching the current selectedNumberKey is coloured
                // more_no_red, and the rest sale_screen_yellow.
                button.setText(numberString.charAt(i)+"000" +"-"+ numberString.charAt(i) +"999" );

                if(Integer.parseInt(AppConfig.selectedNumberKey) == Integer.parseInt(""+numberString.charAt(i)))
                    button.setBackgroundResource(R.color.more_no_red);
                else
                    button.setBackgroundResource(R.color.sale_screen_yellow);

            }
            else if(AppConfig.ticketType.equalsIgnoreCase(AppConfig.ticketTypeLabels.get("57")))
            {
                // Series labels pair the digit's entry with the first and last entries. With
                // seriesRanges {"A","B","C"}, digit 1 gives 'BA-BC'. The digit must be below
                // seriesRanges.length. Ticket types other than these three leave the button blank.
                button.setText(AppConfig.seriesRanges[Integer.parseInt(""+numberString.charAt(i))] +
                        AppConfig.seriesRanges[0] +
                        "-"+
                        AppConfig.seriesRanges[Integer.parseInt(""+numberString.charAt(i))] +
                        AppConfig.seriesRanges[AppConfig.seriesRanges.length - 1] );

                if(Integer.parseInt(AppConfig.selectedNumberKey) == Integer.parseInt(""+numberString.charAt(i)))
                    button.setBackgroundResource(R.color.more_no_red);
                else
                    button.setBackgroundResource(R.color.sale_screen_yellow);
            }



            button.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v) {

                    // The key is stored before any fragment callback, so the refresh method reads
                    // the new selection.
                    AppConfig.selectedNumberKey=""+button.getId();
                    if(AppConfig.ticketType.equalsIgnoreCase(AppConfig.ticketTypeLabels.get("53")) || AppConfig.ticketType.equalsIgnoreCase(AppConfig.ticketTypeLabels.get("58")))
                    {
                        if(frameloc == 0)
                            ((RsNumberFragment3) ob).resetRows(true);
                        else if(frameloc == 1)
                            ((RsNumberFragment) ob).initRangeLabels(true);
                        else if(frameloc == 2)
                            ((RsNumberFragment2) ob).setupRangeButtons(true);
                    }
                    else if(AppConfig.ticketType.equalsIgnoreCase(AppConfig.ticketTypeLabels.get("57")))
                    {
                        // selectedSeries is also set ahead of the callback, so series fragments
                        // see the matching series.
                        AppConfig.selectedSeries=AppConfig.seriesRanges[Integer.parseInt(AppConfig.selectedNumberKey)];

                        if(frameloc == 0)
                            ((SeriesGameFragment2) ob).refreshLabels(true);
                        else if(frameloc == 1)
                            ((SeriesLuckyPlusFragment) ob).initRangeViews(true);
                        else if(frameloc == 2)
                            ((SeriesLuckyPlusFragment2) ob).setupRangeViews(true);

                    }
                    // The dialog closes only after the fragment has refreshed.
                    builder.dismiss();
                }


            });

            // first five buttons go to the first row, the rest to the second
            if(i<=4) {
                dynamiclayouts.addView(button, btnParams);
            }
            else
            {
                dynamiclayouts2.addView(button,btnParams);
            }

        }
        linearlayout.addView(dynamiclayouts);
        linearlayout.addView(dynamiclayouts2);


        String str_tt=AppConfig.ticketType;
        // Online (code 58) is titled 'More Numbers' rather than with its label.
        if(AppConfig.ticketTypeCode.equalsIgnoreCase("58"))
            str_tt="Numbers";
        builder.setTitle("More "+ str_tt );
        builder.setView(linearlayout);
        builder.show();

        // More than five digits fill the second row, so the dialog is widened to the full screen
        // width.
        if(numberString.length()>5)
            builder.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


    }
    /**
     * Renders a print string as scrollable text. Pages are split on '<NP>' and lines on '#'.
     * Everything up to and including the last '>' on a line is dropped, so '<B>TOTAL 50' shows
     * 'TOTAL 50', while '<C>' becomes empty and is skipped. Each page ends with a line_border
     * separator view.
     */
    public static void showVirtualTicket(Activity poActivity,String psTicketPrint)
    {
        ScrollView attachdata =new ScrollView(poActivity);
        FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        attachdata.setBackgroundResource(R.drawable.blue_gradient);
        attachdata.setLayoutParams(lpView);
        LinearLayout linearLayout=new LinearLayout(poActivity);
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(30, 0, 0, 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(poActivity);
        builder.create();

        builder.setTitle("Virtual Ticket Of "+ AppConfig.ticketType);


        String[] separated = psTicketPrint.split("<NP>");

        for(int i=0; i < separated.length ; i++)
        {
            String[] sepTktLines = separated[i].split("#");
            for(int s=0 ; s<sepTktLines.length ; s++)
            {
                String replacedStr ="";
                int sIndex = sepTktLines[s].lastIndexOf(">");
                if(sIndex != -1)
                {
                    replacedStr = sepTktLines[s].substring(sIndex+1);
                    if(replacedStr.equals("")){continue;}
                }
                else
                {
                    replacedStr =sepTktLines[s];
                    if(replacedStr.equals("")){continue;}
                }
                TextView tv =new TextView(poActivity);
                tv.setTextSize(16);
                tv.setText(replacedStr);
                tv.setLayoutParams(linearParams);
                linearLayout.addView(tv);
            }
            TextView separator =new TextView(poActivity);
            separator.setBackgroundResource(R.drawable.line_border);
            linearLayout.addView(separator);

        }


        attachdata.addView(linearLayout);
        builder.setView(attachdata);
        // An empty listener is enough, because AlertDialog closes itself after a button callback.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();



    }
    /**
     * Appends 'key-value' to the 'savedtrans' string in the named preferences file, joining
     * entries with '/': adding T2 worth 40 to 'T1-20' gives 'T1-20/T2-40'. Nothing is written
     * unless the current ticket type's session is loaded. A missing gameSessions entry makes get
     * return null and this line throw.
     */
    public static void saveTransaction(Activity poActivity,String psKey , String psValue , String sSettingFileName)
    {
        if(AppConfig.gameSessions.get(AppConfig.ticketTypeCode).isLoaded)
        {
            SharedPreferences pref = poActivity.getSharedPreferences(sSettingFileName, Context.MODE_PRIVATE);
            String transactions = pref.getString("savedtrans", "");
            if(transactions.length() != 0)
            {
                transactions += "/" + psKey + "-" + psValue;
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("savedtrans", transactions);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
            else
            {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("savedtrans", psKey + "-" + psValue);
                editor.apply();
            }
        }
    }
    /**
     * Does nothing for a null dialog or one that is not showing, so callers can call it
     * unconditionally.
     */
    public static void dismissDialog(ProgressDialog poDialog)
    {
        if ((poDialog != null) && poDialog.isShowing())
        {
            poDialog.dismiss();
        }
    }
    /**
     * The zero offsets place the toast exactly at the requested gravity position.
     */
    public static void showToast(Context poContext,String psMessage, int pnLength,int pnGravity)
    {
        Toast toast = Toast.makeText(poContext, psMessage,
                pnLength);
        toast.setGravity(pnGravity,
                0, 0);
        toast.show();
    }
    public static void savePreference(Context poContext,String psFileName,String psKey,String psValue)
    {
        SharedPreferences mPreferences = poContext.getSharedPreferences(psFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(psKey, psValue);
        editor.apply();
    }
    /**
     * On key release, appends the typed character to etOutput and uppercases the whole output
     * text, so existing text ends up uppercase too. Keys with no Unicode character, such as
     * delete, change nothing. Returning true for every event consumes it, so etInput itself never
     * handles these key events.
     */
    public static void bindUppercaseInput(EditText etInput, final EditText etOutput)
    {
        etInput.setOnKeyListener(new OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getUnicodeChar() != 0)  {
                        etOutput.setText(
                                (etOutput.getText().toString()
                                        + (char)event.getUnicodeChar()).toUpperCase());
                    }
                } return true;
            }
        });


    }

    @SuppressWarnings("deprecation")
	public static void showMessageDialog(String psMessage, Context poContext, String psTitle)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(poContext);
        builder.setTitle(psTitle);
        builder.setMessage(psMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context poContext)
    {
        int versionAppCode = 0;
        try
        {
            versionAppCode = poContext.getPackageManager().getPackageInfo(poContext.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionAppCode;
    }

    /**
     * Flattens the top-level keys into strings. Numbers use toString, and nested objects and
     * arrays become their JSON text, so {"a":1,"b":{"c":2}} gives a='1' and b='{"c":2}'. JSON null
     * becomes 'null'. Malformed JSON yields an empty map.
     */
    public static HashMap<String,String> parseJsonToMap(String psJson)
    {
        HashMap<String,String> loMap = new HashMap<String,String>();
        try
        {
            JSONObject jObject= new JSONObject(psJson) ;
            Iterator < String > iterator = jObject.keys();
            while(iterator.hasNext())
            {
                String sKey = iterator.next();
                loMap.put(sKey,jObject.get(sKey).toString());
            }
        }catch(JSONException e){
            System.out.println("Exception "+e);
        }
        return loMap;
    }

    /**
     * Turns each row element into a tag-to-text map and files it under that row's own value for
     * the key tag. Rows <code>5</code><drawtime>10:00:00</drawtime> with key 'code' become {'5':
     * {code=5, drawtime=10:00:00}}, the shape sortDrawTimes reads. A later row with the same key
     * value replaces an earlier one, and a childless row is filed under "". Any exception, such as
     * a text node failing the cast, stops parsing and returns the rows gathered so far.
     */
    public static Map<String, HashMap<String, String>> parseXmlToMap(NodeList nodes,String key)
    {
        Map<String, HashMap<String, String>> dataSource = new HashMap<String, HashMap<String, String>>();
        try
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                HashMap<String, String> dataRow = new HashMap<String, String>();
                Element cRow = (Element) nodes.item(i);
                String skey="";
                if(cRow.hasChildNodes())
                {
                    NodeList cCell = cRow.getChildNodes();
                    for(int j=0;j<cCell.getLength();j++)
                    {
                        Element cColumn = (Element) cCell.item(j);
                        String tagName = cColumn.getTagName();
                        String tagValue="";
                        if (XmlUtils.getTagValue(cRow,tagName) != null)
                        {
                            tagValue = XmlUtils.getTagValue(cRow,tagName);
                        }
                        dataRow.put(tagName, tagValue);
                        // Recomputed for every column, but it depends only on the row, so the last
                        // value is the same as the first.
                        skey=XmlUtils.getTagValue(cRow,key);
                    }
                }
                dataSource.put(skey, dataRow);
            }
        }catch(Exception e){
            Log.d("CommonFunction","GetChiledTagAndValue Exception :" +e);
        }
        return dataSource;
    }
    /**
     * Saves the printer address and model together under the fixed keys 'address' and
     * 'printerType'.
     */
    public static void savePrinterSettings(Context poContext, String psFileName,String psValue,String psPrinterModel)
    {
        SharedPreferences mPreferences = poContext.getSharedPreferences(psFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("address", psValue);
        editor.putString("printerType",psPrinterModel);
        editor.apply();
    }
    /**
     * Needs a device with Bluetooth, since getDefaultAdapter() returns null when there is none.
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity. When Bluetooth
     * is already on, no request is shown.
     */
    public static void enableBluetooth(Context context)
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivity(enableBtIntent);
        }
    }
}
