/*
 * Loads the retailer's pending complaints from the server on a background task and renders them as
 * rows of a table below a fixed header row. onCreate keeps the host activity, and
 * onActivityCreated binds the views, shows a progress dialog and starts ComplaintLoadTask. The
 * task posts the retailer code and parses the reply into table rows. While building each row it
 * appends values to four parallel lists indexed by row position. The Unsolved and Solved cells
 * carry that row index as their view id, so their click handlers can pick the matching entries and
 * open ActivityComplaintService.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.net.FormPoster;

public class ComplaintFragment extends Fragment {
  private Activity activity;
  private TableLayout mainTable;
  private TableRow currentRow;
  private Button cancelButton;
  private ProgressDialog progressDialog;
  /**
   * Written in this order as the first table row by buildTableHeader.
   */
  private String[] headerLabels = { "Sr", "Complaint No.", "Complaint Date",
      "Engineer Name", "Engineer Ph.", "Time to Visit", "Unsolved", "Solved" };

  private TextView cellView;
  /**
   * The four lists are parallel: entry i belongs to data row i and is read back through the
   * clicked cell's id.
   */
  private ArrayList<String> complaintNos = new ArrayList<String>();
  private ArrayList<String> engineerNames = new ArrayList<String>();
  private ArrayList<String> problems = new ArrayList<String>();
  private ArrayList<String> problemDescs = new ArrayList<String>();
  /**
   * Loop counters are fields shared by buildTableHeader and populateTable; the header loop
   * finishes before the data loop reuses cellIndex.
   */
  private int rowIndex, cellIndex, rowCount, columnCount;
  private String rows[], fields[];

  /**
   * Looks the views up through the activity, so it must run once the fragment's layout is
   * attached, which is why onActivityCreated calls it.
   */
  private void bindViews() {
    cancelButton = (Button) activity.findViewById(R.id.btn_cancel);
    mainTable = (TableLayout) activity.findViewById(R.id.maintable);
  }

  private void buildTableHeader() {
    currentRow = new TableRow(activity);
    currentRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    currentRow.setBackgroundColor(Color.WHITE);

    // One black, size-20 cell per header label, all in a single white row.
    for (cellIndex = 0; cellIndex < headerLabels.length; cellIndex++) {
      cellView = new TextView(activity);
      cellView.setTextColor(Color.BLACK);
      cellView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT));
      cellView.setPadding(5, 5, 5, 5);
      cellView.setTextSize(20);
      cellView.setText(headerLabels[cellIndex]);
      currentRow.addView(cellView);
    }
    mainTable.addView(currentRow, new TableLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

  }

  /**
   * Runs on the background thread from doInBackground; any exception is printed and the empty
   * string is returned, so callers never receive null from here.
   */
  protected String fetchComplaints() {
    FormPoster aForm;
    String response = new String();

    try {
      aForm = new FormPoster();
      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
      params.add(new BasicNameValuePair("agentcode", AppSettings.getRetailerCode()));
      // Sent as a fixed literal next to the retailer's agent code.
      params.add(new BasicNameValuePair("brandname", "T3"));
      response = aForm.post("http://" + AppConfig.serverHost
          + AppConfig.mainFolder + "rpos_pendingcomplaintsdetails_new.php",
          params);

    } catch (Exception innerEx) {
      innerEx.printStackTrace();
    }

    return response;
  }

  private class ComplaintLoadTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
      this.publishProgress();
      return fetchComplaints();
    }

    @Override
    protected void onPostExecute(String result) {
      // Runs on the UI thread, so the table can be built here.
      populateTable(result);
    }

    /**
     * Rows are split on "<br>" and fields on "#", and the last piece at each level is never
     * rendered: "a<br>b<br>c" yields rows a and b, and "1#2#3" visits fields 0 and 1 only.
     */
    protected void populateTable(String result) {
      buildTableHeader();

      // An empty response splits into one empty element, giving rowCount 1 and no passes of the
      // row loop, so only the header is shown.
      rows = result.split("<br>");
      rowCount = rows.length;

      if (rowCount == 0) {
        CommonFunctions.showAlertDialog("No Panding Complaints Found",
            activity, "Complaints");
      } else {
        // rowIndex doubles as the parallel-list index and as the id of this row's action cells.
        for (rowIndex = 0; rowIndex < rowCount - 1; rowIndex++) {
          fields = rows[rowIndex].split("#");
          columnCount = fields.length;
          currentRow = new TableRow(activity);
          currentRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT));

          cellView = new TextView(activity);
          // The Sr column is 1-based: the first data row shows 1.
          cellView.setText(String.valueOf(rowIndex + 1));
          cellView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT));
          cellView.setPadding(5, 5, 5, 5);
          cellView.setTextSize(16);
          currentRow.addView(cellView);
          for (cellIndex = 0; cellIndex < columnCount - 1; cellIndex++) {
            // Fields 2, 3 and 6 get no visible column, though 2 and 3 are still stored by the
            // switch below.
            if (cellIndex != 2 && cellIndex != 3 && cellIndex != 6) {
              cellView = new TextView(activity);
              cellView.setText(fields[cellIndex]);
              cellView.setTextColor(Color.GREEN);
              cellView.setLayoutParams(new LayoutParams(
                  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
              cellView.setPadding(5, 10, 5, 10);
              cellView.setTextSize(16);
              currentRow.addView(cellView);
            }

            // Maps field 0 to complaint number, 2 to problem, 3 to problem description and 4 to
            // engineer name. A row must carry at least six fields for all four lists to receive an
            // entry; a shorter row shifts later indices out of step with rowIndex.
            switch (cellIndex + 1) {
              case 1:
                complaintNos.add(fields[cellIndex]);
                break;
              case 3:
                problems.add(fields[cellIndex]);
                break;
              case 4:
                problemDescs.add(fields[cellIndex]);
                break;
              case 5:
                engineerNames.add(fields[cellIndex]);
                break;
            }
          }

          // Reads fields[4] directly, so a row with fewer than five fields throws here; a blank
          // field 4 leaves the row without action cells.
          if (!fields[4].equals("") && !fields[4].equals(null)) {
            cellView = new TextView(activity);
            cellView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
            cellView.setMovementMethod(LinkMovementMethod.getInstance());
            cellView.setBackgroundResource(R.drawable.select_textview);
            cellView.setTextColor(Color.RED);
            cellView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            cellView.setPadding(5, 10, 5, 10);
            cellView.setTextSize(18);
            // Row 0 gets id 0, which the click handler uses as the index into the lists.
            cellView.setId(rowIndex);
            cellView.setText(R.string.tv_unsolved);
            cellView.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                Intent mIntent = new Intent(activity,
                    ActivityComplaintService.class);
                Bundle aBundle = new Bundle();
                aBundle.putString("complaintNo",
                    complaintNos.get(v.getId()));
                aBundle.putString("engineerName",
                    engineerNames.get(v.getId()));
                aBundle.putString("problem", problems.get(v.getId()));
                aBundle.putString("problemDesc",
                    problemDescs.get(v.getId()));
                aBundle.putString("status", "Unsolved");

                mIntent.putExtras(aBundle);
                // Request code 20 is sent with the host activity, so the result is delivered to
                // the activity rather than to this fragment.
                activity.startActivityForResult(mIntent, 20);
              }

            });
            currentRow.addView(cellView);

            cellView = new TextView(activity);
            cellView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
            cellView.setMovementMethod(LinkMovementMethod.getInstance());
            cellView.setBackgroundResource(R.drawable.select_textview);
            cellView.setTextColor(Color.RED);
            cellView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            cellView.setPadding(5, 10, 5, 10);
            cellView.setTextSize(18);
            // Same id as the Unsolved cell, so both cells resolve to the same complaint.
            cellView.setId(rowIndex);
            cellView.setText(R.string.tv_solved);
            cellView.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                Intent mIntent = new Intent(activity,
                    ActivityComplaintService.class);
                Bundle aBundle = new Bundle();
                aBundle.putString("complaintNo",
                    complaintNos.get(v.getId()));
                aBundle.putString("engineerName",
                    engineerNames.get(v.getId()));
                aBundle.putString("problem", problems.get(v.getId()));
                aBundle.putString("problemDesc",
                    problemDescs.get(v.getId()));
                // Only the status value differs from the Unsolved handler.
                aBundle.putString("status", "Solved");

                mIntent.putExtras(aBundle);
                activity.startActivityForResult(mIntent, 20);
              }

            });
            currentRow.addView(cellView);
          }
          mainTable.addView(currentRow, new TableLayout.LayoutParams(
              LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Closes the dialog opened in onActivityCreated once every row has been added.
        CommonFunctions.dismissDialog(progressDialog);
      }

    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    bindViews();
    // Shown before the task starts.
    progressDialog = CommonFunctions.showProgressDialog(activity,
        R.layout.custom_dialog);

    // Must follow bindViews, because populateTable adds rows to mainTable.
    new ComplaintLoadTask().execute();

    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Cancel closes the whole host activity, not just the fragment.
        activity.finish();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Captured once here; every later callback and click handler uses this reference.
    activity = this.getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the container adds the view itself.
    return inflater.inflate(R.layout.complaint, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
