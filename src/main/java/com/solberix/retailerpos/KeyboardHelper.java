/*
 * Shows and hides an in-app KeyboardView in place of the system soft keyboard. The constructor
 * loads the given keyboard layout into the view and sets the window to keep the system keyboard
 * hidden. In tabbed mode, showing the keyboard hides the top row and tab strip and shrinks the
 * pager, and hiding restores them. Both calls share layoutParams and fullWidth, so in tabbed mode
 * hideKeyboard must follow a showKeyboard call. The remaining public methods are aliases for these
 * operations.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solberix.common.AppConfig;
import com.solberix.retailerposr333.R;

public class KeyboardHelper {
	private KeyboardView keyboardView;
	private Activity activity;
	private ViewPager pager;
	private LinearLayout topRow,tabStrip;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Fixed in the constructor. When false, pager and tabStrip are never looked up, and show and
	 * hide touch only the keyboard view.
	 */
	private boolean isTabbed;
	private int fullWidth;

	public KeyboardHelper(Activity activity,int keyboardID,int keyboardLayout,boolean isTabbed) {

		this.activity = activity;
		this.isTabbed = isTabbed;

		keyboardView = (KeyboardView) this.activity.findViewById(keyboardID);

		keyboardView.setKeyboard(new Keyboard(this.activity, keyboardLayout));
		// Key preview popups are turned off.
		keyboardView.setPreviewEnabled(false);

		this.activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		topRow = (LinearLayout) this.activity.findViewById(R.id.top_row);
		
		if (isTabbed) {
			pager = (ViewPager) this.activity.findViewById(R.id.myfivepanelpager);
			tabStrip = (LinearLayout) this.activity.findViewById(R.id.llTabStrip);
		}
		
	}

	public void showKeyboard(View destinationView) {
		
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
		
		if(destinationView != null){
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides any system keyboard opened for destinationView's window; with null, the system
			// keyboard is left as it is.
			imm.hideSoftInputFromWindow(destinationView.getWindowToken(), 0);
		}
		
		if(isTabbed){
			topRow.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
			
			// The pager's width is captured before resizing and reused by hideKeyboard. The height
			// is a fixed value chosen by AppConfig.printerModel, matched without regard to case.
			fullWidth = pager.getWidth();
			
			if( AppConfig.printerModel.equalsIgnoreCase( "DELL")){
				layoutParams = new RelativeLayout.LayoutParams( fullWidth, 590 );
			}
			else{
				layoutParams = new RelativeLayout.LayoutParams( fullWidth, 470 );
			}
			
			pager.setLayoutParams(layoutParams);
		}
	}
	
	public boolean isKeyboardVisible(){
		return (keyboardView.getVisibility() == View.VISIBLE);
	}
	
	
	public void hideKeyboard(){
		
		keyboardView.setEnabled(false);
		keyboardView.setVisibility(View.GONE);
		
		if(isTabbed){
			topRow.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			
			// Reuses the params object created in showKeyboard. The BELOW rule places the pager
			// under the tab strip again now that the strip is visible.
			layoutParams.width = fullWidth;
			
			if( AppConfig.printerModel.equalsIgnoreCase( "DELL")){
				layoutParams.height = 500;
			}
			else{
				layoutParams.height = 422;
			}
			
			layoutParams.addRule(RelativeLayout.BELOW, R.id.llTabStrip);
			pager.setLayoutParams(layoutParams);	
		}
	}
	
	/**
	 * These one-line methods only delegate to showKeyboard, hideKeyboard and isKeyboardVisible.
	 */
	public void show(View destinationView) { showKeyboard(destinationView); }
	public void showCustomKeyboard(View destinationView) { showKeyboard(destinationView); }
	public void hide() { hideKeyboard(); }
	public void hideCustomKeyboard() { hideKeyboard(); }
	public boolean isShowing() { return isKeyboardVisible(); }
	public boolean isShown() { return isKeyboardVisible(); }
	public boolean isKeyboardShowing() { return isKeyboardVisible(); }

	public KeyboardView getKeyboardView() {
		return keyboardView;
	};

}
