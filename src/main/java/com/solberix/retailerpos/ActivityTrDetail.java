/*
 * Shows the transactions saved in SharedPreferences for the current ticket type as a table with
 * their total, plus controls to clear them and to toggle saving for this game. The preference file
 * name is built from AppConfig.ticketType at the start of onCreate, before anything reads it. The
 * whole screen is built in code: onCreate stacks a button row, a header row, the scrolled table
 * from loadSavedTransactions and a total row into rootLayout. loadSavedTransactions has to run
 * before the total label is made, because it fills the total field. The checkbox writes straight
 * into the shared game session for AppConfig.ticketTypeCode, not into preferences.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.retailerposr333.R;

public class ActivityTrDetail extends Activity {
  private ScrollView scrollView;
  /**
   * Name of the preference file holding the 'savedtrans' string; it stays empty until onCreate
   * sets it.
   */
  private String prefName = "";
  private LinearLayout rootLayout;
  private Button closeButton;
  private Button clearButton;
  private CheckBox saveCheckBox;
  private LinearLayout buttonLayout;
  private LinearLayout headerLayout;
  private TextView headerSerial;
  private TextView headerTransaction;
  private TextView headerAmount;

  private LinearLayout contentLayout;
  private LinearLayout totalLayout;
  private TextView totalLabel;
  private TextView totalPlaceholder;
  private TextView totalValue;
  /**
   * Sum of the amount column; every call to loadSavedTransactions resets and rebuilds it.
   */
  private float total = 0;
  /**
   * Entry count at which the loaded list is cut by one.
   */
  private int maxRows = 13;

  /**
   * Parses 'savedtrans' as entries separated by '/', each split on '-' into a transaction number
   * and an amount, and adds one three-column row per entry to a new table. For example,
   * '101-50/102-25.5' gives two rows and a total of 75.5. The scroll view and table are added to
   * rootLayout only when the string is non-empty, so with nothing saved no table area appears.
   */
  void loadSavedTransactions() {
    total = 0;
    /*** LOAD SAVED TRANSACTIONS ***/
    TableRow.LayoutParams tblrowparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
        TableRow.LayoutParams.WRAP_CONTENT);
    TableRow.LayoutParams tablecallparams = new TableRow.LayoutParams();
    tablecallparams.setMargins(40, 20, 0, 0);
    tablecallparams.weight = 10;

    TableLayout table = new TableLayout(this);
    /** Get stored values form preference. */
    SharedPreferences pref = getBaseContext().getSharedPreferences(prefName, 0);
    /** key 'savedtrans', default is empty string. */
    String val = pref.getString("savedtrans", "");
    if (val.length() != 0) {
      /** Split the key to show rows. */
      int size = 0;
      String[] num = val.split("/");
      size = num.length;
      // With exactly maxRows entries, the last overwrites the first and the count drops by one. So
      // 13 entries show as 12 rows: entry 13 first, then entries 2 to 12. Any other count is shown
      // in full.
      if (size == maxRows) {
        num[0] = num[maxRows - 1];
        size--;
      }
      for (int i = 0; i < size; i++) {
        // An entry without '-' leaves valnum with one element, so reading valnum[1] throws. The
        // catch prints the raw string and skips that entry: its row is never added to the table
        // and its amount is not summed.
        String[] valnum = num[i].split("-");
        TableRow tr = new TableRow(this);
        try {
          /** Display serial number. */
          TextView sno1 = new TextView(this);
          sno1.setTextSize(20);
          sno1.setWidth(160);
          sno1.setLayoutParams(tblrowparams);
          // Serial numbers count the displayed position from 1, not the stored order.
          sno1.setText("" + (i + 1));
          tr.addView(sno1, tablecallparams);

          TextView transNoView = new TextView(this);
          transNoView.setTextSize(20);
          transNoView.setWidth(270);
          transNoView.setLayoutParams(tblrowparams);
          transNoView.setText(valnum[0]);
          tr.addView(transNoView, tablecallparams);

          TextView amountView = new TextView(this);
          amountView.setTextSize(20);
          amountView.setWidth(160);
          amountView.setLayoutParams(tblrowparams);
          amountView.setText(valnum[1]);
          tr.addView(amountView, tablecallparams);

          /* Add blue color to alternate row. */
          if (i % 2 == 0)
            tr.setBackgroundResource(R.drawable.rounded_filled_blue);
          /** Add row to TableView. */
          table.addView(tr);
          // Amounts are summed as float, so the total displays in float form such as 75.5 or 50.0.
          total = total + Float.parseFloat(valnum[1]);
        } catch (ArrayIndexOutOfBoundsException e) {
          System.out.println("Pref value=" + val);
        }
      }
      // A ScrollView takes a single child, and both views are attached only here.
      scrollView.addView(table);
      rootLayout.addView(scrollView);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 'Series', compared without case, maps to a fixed file name; any other type is wrapped, so
    // type 'X' gives 'T3X_PREF'.
    if (AppConfig.ticketType.equalsIgnoreCase("Series"))
      prefName = "T3_SERIES_PREF";
    else
      prefName = "T3" + AppConfig.ticketType + "_PREF";

    /*** Create Layouts. ***/
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    scrollView = new ScrollView(this);
    // Fixed 300-pixel height for the table area, so a long list scrolls instead of pushing the
    // total row down.
    FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300);
    scrollView.setLayoutParams(sparams);

    /*** Button Layout. ***/
    buttonLayout = new LinearLayout(this);

    // One params object is shared by the clear button, the checkbox and the close button, giving
    // each the same weight of 2 in the row.
    LinearLayout.LayoutParams findlotparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    findlotparams.setMargins(10, 30, 2, 2);
    findlotparams.weight = 2;
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

    /* Detail layout. */
    headerLayout = new LinearLayout(this);
    // Shared by the three header labels, so their weight and margins match.
    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutparams.setMargins(40, 15, 2, 2);
    layoutparams.weight = 8;
    headerLayout.setOrientation(LinearLayout.HORIZONTAL);

    contentLayout = new LinearLayout(this);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    totalLayout = new LinearLayout(this);
    totalLayout.setOrientation(LinearLayout.HORIZONTAL);

    /*** Create Buttons. ***/
    clearButton = new Button(this);
    clearButton.setText("Clear");
    clearButton.setTextSize(25);
    clearButton.setLayoutParams(findlotparams);
    clearButton.setBackgroundResource(R.drawable.login_rounded_filled_ylwgrd);

    saveCheckBox = new CheckBox(this);
    saveCheckBox.setTextSize(25);
    saveCheckBox.setText("Save transaction detail for this Game");
    saveCheckBox.setGravity(Gravity.CENTER_HORIZONTAL);
    saveCheckBox.setLayoutParams(findlotparams);

    closeButton = new Button(this);
    closeButton.setText("Close");
    closeButton.setTextSize(25);
    closeButton.setLayoutParams(findlotparams);
    closeButton.setBackgroundResource(R.drawable.login_rounded_filled_ylwgrd);

    /*** Add buttons to button layout. ***/
    buttonLayout.addView(clearButton, findlotparams);
    buttonLayout.addView(saveCheckBox, findlotparams);
    buttonLayout.addView(closeButton, findlotparams);
    /** Add button layout to main layout. */
    rootLayout.addView(buttonLayout);

    /**
     * Adding header.
     **/
    headerSerial = new TextView(this);
    headerSerial.setText("S.NO");
    headerSerial.setTextSize(25);
    headerSerial.setLayoutParams(layoutparams);

    headerTransaction = new TextView(this);
    headerTransaction.setText("Transaction No.");
    headerTransaction.setTextSize(25);
    headerTransaction.setLayoutParams(layoutparams);

    headerAmount = new TextView(this);
    headerAmount.setText("Amount");
    headerAmount.setTextSize(25);
    headerAmount.setLayoutParams(layoutparams);

    headerLayout.addView(headerSerial);
    headerLayout.addView(headerTransaction);
    headerLayout.addView(headerAmount);
    rootLayout.addView(headerLayout);
    // Called after the header is added, so the table sits between the header and the total row,
    // and before totalValue is built, since that reads the total computed here.
    loadSavedTransactions();
    /** Add a line. */
    LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lineparams.setMargins(35, 30, 2, 0);

    TextView lineView = new TextView(this);
    lineView.setBackgroundResource(R.drawable.line_border);
    lineView.setLayoutParams(lineparams);

    /* Total row. */
    LinearLayout.LayoutParams msgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    msgparams.setMargins(35, 30, 2, 0);
    msgparams.weight = 2;

    /*** Create Labels. ***/

    totalLabel = new TextView(this);
    totalLabel.setText("Total");
    totalLabel.setTextSize(20);
    totalLabel.setLayoutParams(msgparams);
    totalPlaceholder = new TextView(this);
    totalPlaceholder.setText("");
    totalPlaceholder.setTextSize(20);
    totalPlaceholder.setWidth(130);
    totalPlaceholder.setLayoutParams(msgparams);
    totalValue = new TextView(this);
    // Shows the float total, for example '0.0' when nothing is saved.
    totalValue.setText("" + total);
    totalValue.setLayoutParams(msgparams);
    totalValue.setTextSize(20);
    totalLayout.addView(totalLabel);
    totalLayout.addView(totalPlaceholder);
    totalLayout.addView(totalValue);

    LinearLayout.LayoutParams layoutMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutMargin.setMargins(35, 20, 2, 2);

    // Empty text view that only adds spacing below the total row.
    TextView lineView1 = new TextView(this);
    lineView1.setLayoutParams(layoutMargin);
    contentLayout.addView(lineView);
    contentLayout.addView(totalLayout);
    contentLayout.addView(lineView1);

    rootLayout.addView(contentLayout);

    this.saveCheckBox.setChecked(false);
    // The checkbox mirrors the isLoaded flag of the session for the current ticket type code, so
    // gameSessions needs an entry for that code.
    if (AppConfig.gameSessions.get(AppConfig.ticketTypeCode).isLoaded)
      this.saveCheckBox.setChecked(true);

    /** Draw main layout on screen. */
    setContentView(rootLayout);

    saveCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Writes the flag on every tap, so the session always matches the box.
        if (saveCheckBox.isChecked())
          AppConfig.gameSessions.get(AppConfig.ticketTypeCode).isLoaded = true;
        else
          AppConfig.gameSessions.get(AppConfig.ticketTypeCode).isLoaded = false;
      }
    });
    /** Clear button OnClickListener. */
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removes only the 'savedtrans' key from the same file, and apply writes it to disk
        // asynchronously. The view is then cleared and the total reset by hand, because
        // loadSavedTransactions is not re-run.
        SharedPreferences pref = getBaseContext().getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("savedtrans");
        editor.apply();
        // Drops the table but leaves the now-empty scroll area in rootLayout.
        scrollView.removeAllViews();
        totalValue.setText("0.0");
      }
    });
    /** Close button OnClickListener. */
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
