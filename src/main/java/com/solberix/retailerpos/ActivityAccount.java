/*
 * Hosts one account screen, chosen by the "OPTIONS" extra, by placing the matching fragment over
 * android.R.id.content. Codes 2-1 and 2-2 both load ClaimStatusFragment and differ only in the
 * fragment tag. Codes 2-3, 2-4 and 2-5 load the cash summary, service report and complaint
 * fragments. Result code 22 is reported to whatever started this screen.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class ActivityAccount extends Activity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 is the one ActivityComplaintService sets before it opens a new copy of this
		// screen on option 2-5; with request 20 it closes this copy as well.
		if (requestCode == 20
				&& resultCode == 2) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set here, since a result set in onDestroy comes after finish() has sent it.
		setResult(22);
		// The comparison ignores case, and the extra must be present; a value that matches no
		// branch leaves the content area empty.
		if (getIntent().getStringExtra("OPTIONS")
				.equalsIgnoreCase("2-1")) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ClaimStatusFragment fragment = new ClaimStatusFragment();
			ft.replace(android.R.id.content, fragment, "2-1");
			ft.commit();
		} else if (getIntent().getStringExtra("OPTIONS")
				.equalsIgnoreCase("2-2")) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ClaimStatusFragment fragment = new ClaimStatusFragment();
			ft.replace(android.R.id.content, fragment, "2-2");
			ft.commit();
		} else if (getIntent().getStringExtra("OPTIONS")
				.equalsIgnoreCase("2-3")) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			CashSummaryFragment fragment = new CashSummaryFragment();
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		} else if (getIntent().getStringExtra("OPTIONS")
				.equalsIgnoreCase("2-4")) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ServiceReportFragment fragment = new ServiceReportFragment();
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		} else if (getIntent().getStringExtra("OPTIONS")
				.equalsIgnoreCase("2-5")) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ComplaintFragment fragment = new ComplaintFragment();
			ft.replace(android.R.id.content, fragment);
			ft.commit();
		}
	}
	
	@Override
    public void onDestroy() {
        setResult(22);
        super.onDestroy();
    }
}
