/*
 * Main menu screen built on MainMenuActivity with the nogamerights layout. It attaches a barcode
 * watcher to the scan field, shows the available credit, and then asks the parent to refresh the
 * balance into the same view.
 */
package com.solberix.retailerpos;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.retailerposr333.R;

public class NoRightsActivity extends MainMenuActivity {
    private EditText barcodeEdit;
    private TextView creditLimitView;
    private ImageView limitImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nogamerights);
        super.setUpViews(this);
        super.updateGameButtons();

        barcodeEdit = (EditText) findViewById(R.id.etv_numBarcode);
        barcodeEdit.addTextChangedListener(new BarcodeWatcher(this, AppConfig.mainFolder, barcodeEdit));

        creditLimitView = (TextView) findViewById(R.id.tv_rsf1_detailcrdlimit2);
        // Shows the credit limit minus the balance to two decimals; for example, 5000 and 1250.5
        // give "Rs. 3749.50".
        creditLimitView.setText("Rs. "+ String.format("%.2f",
                (AppSettings.getCreditLimit() - AppSettings.getBalance())));
        limitImage = (ImageView) findViewById(R.id.img_detailCrdLimit);
        super.refreshBalance(this, limitImage, creditLimitView, AppConfig.mainFolder, false);
	}
}
