/*
 * Builds a scrolling list of coupon rows in code from the "data" extra, a string of
 * "<br>"-separated lines whose fields are split on "#". The first line is skipped. Each later line
 * becomes a row that shows its fields after the first as HTML text, with a Print button on the
 * right. Each button's id is its row number, which the click handler uses to find the line again,
 * send it to PrintSetting, and then mark the button printed and disable it. The options menu
 * handles only close.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.retailerposr333.R;

public class ActivityCoupanReprint extends Activity {
    private String[] lines;
    private String data;
    private String[] parts;
    private Button[] printButtons;
    private ScrollView scrollView;
    private RelativeLayout[] rows;
    private int lineCount, partCount, rowCount = 0, rowIndex, columnIndex, buttonCount = 0;
    private TextView[] textViews;
    private LinearLayout container;
    private String rowText = null;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        data = bundle.getString("data");
        // Trimmed first so leading or trailing whitespace does not become part of the first or
        // last line.
        lines = data.trim().split("<br>");
        lineCount = lines.length;
        
        scrollView = new ScrollView(this);
        printButtons = new Button[lineCount];
        textViews = new TextView[lineCount];
        container = new LinearLayout(this);
        rows = new RelativeLayout[lineCount];
        divider = new View(this);
        android.widget.LinearLayout.LayoutParams layoutParams1 = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.FILL_PARENT);
        container.setLayoutParams(layoutParams1);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        LayoutParams divLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        divLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        // Starts at 1, so lines[0] never becomes a row; rowIndex - 1 fills the arrays from index
        // 0.
        for (rowIndex = 1; rowIndex < lineCount; rowIndex++) {
            parts = lines[rowIndex].split("#");
            partCount = parts.length;
            rowText = "";
            LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (rowCount == 0) {
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                layoutParams3.addRule(RelativeLayout.BELOW, rowCount);
            }

            rowCount += 1;
            rows[rowIndex - 1] = new RelativeLayout(this);
            rows[rowIndex - 1].setLayoutParams(layoutParams3);
            textViews[rowIndex - 1] = new TextView(this);
            textViews[rowIndex - 1].setLayoutParams(layoutParams2);
            
            // Runs one step past the field count. Step 0 adds the button, step 1 skips parts[0],
            // and each later step appends parts[columnIndex - 1]. For "A#B#C", partCount is 3, and
            // the text becomes "B<br>C<br>".
            for (columnIndex = 0; columnIndex <= partCount; columnIndex++) {
                switch (columnIndex) {
                    case 0:
                        LayoutParams layoutParams4 = new LayoutParams(100, LayoutParams.WRAP_CONTENT);
                        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        printButtons[buttonCount] = new Button(this);
                        printButtons[buttonCount].setLayoutParams(layoutParams4);
                        printButtons[buttonCount].setBackgroundResource(R.drawable.rounded_blue);
                        printButtons[buttonCount].setText("Print");
                        // buttonCount grows by one per row, so it equals rowIndex - 1 for this
                        // row.
                        printButtons[buttonCount].setId(buttonCount);
                        printButtons[buttonCount].setTextColor(getResources().getColor(R.color.res_white_text));
                        printButtons[buttonCount].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            	PrintSetting pt = new PrintSetting();
                        		// The row is handled when the flag says a printer is connected or
                        		// when connectPrinter succeeds for AppConfig.ticketType; otherwise
                        		// the button stays as it was.
                        		if(AppConfig.isPrinterConnected|| pt.connectPrinter(ActivityCoupanReprint.this, AppConfig.ticketType)){
                        			
									// printText is called only while the flag is still false; with
									// the flag already true, the button is marked without a
									// printText call here.
									if(!AppConfig.isPrinterConnected){
		                        	// the button id is the line index minus one
		                        	pt.printText(ActivityCoupanReprint.this, lines[v.getId() + 1]);
									}	
		                        	Button pressedButton = (Button) v;
		                        	pressedButton.setText("Coupan Printed");
									pressedButton.setTextColor(getResources().getColor(
		                    			R.color.res_text_clr));
		                        	// Disabling the button stops a second print of the same coupon
		                        	// from this screen.
		                        	v.setEnabled(false);
                        		}
                            }
                        });

                        rows[rowIndex - 1].addView(printButtons[buttonCount]);
                        buttonCount += 1;
                        break;
                    default:
                        if ((columnIndex) != 1) {
                            rowText = rowText.concat(parts[columnIndex - 1] + "<br>");
                        }
                        break;
                }

            }

            // Drops the trailing four-character "<br>", leaving "B<br>C". For a line with one
            // field the text is empty, and Math.max keeps the end index at zero.
            rowText= rowText.substring(0, Math.max(0, rowText.length() - 4));
            textViews[rowIndex - 1].setTextSize(20.0f);
            textViews[rowIndex - 1].setText(Html.fromHtml(rowText));
            rows[rowIndex - 1].addView(textViews[rowIndex - 1]);
            // A new divider is made for each row because one view can have only one parent; all
            // dividers share divLayoutParams, which pins them to the bottom of their row.
            divider = new View(this);
            divider.setLayoutParams(divLayoutParams);
            divider.setBackgroundResource(R.drawable.hline);
            rows[rowIndex - 1].addView(divider);
            container.addView(rows[rowIndex - 1]);
            // Rows 0, 2, 4 and so on get the blue background, which stripes the list.
            if (((rowIndex - 1) % 2) == 0) {
                rows[rowIndex - 1].setBackgroundResource(R.color.drawer_blue);
            }
        }

        scrollView.addView(container);
        scrollView.setBackgroundResource(R.drawable.light_blue_background);
        setContentView(scrollView);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        // Hides the print item from the shared webview menu, leaving close as the only item
        // handled here.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.itm_awPrint) {
                menu.getItem(i).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.itm_awClose:
                finish();
                handled = true;
                break;
            default:
                break;
        }
        // Items other than close fall through to the base class.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
