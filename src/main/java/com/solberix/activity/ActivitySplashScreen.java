/*
 * Shows a full-screen splash with a logo for one second, then opens the Login screen and closes
 * itself. The logo is picked by comparing the literal "T3" with a list of codes, and a main-thread
 * Handler schedules the switch to Login.
 */
package com.solberix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solberix.retailerpos.Login;
import com.solberix.retailerposr333.R;

public class ActivitySplashScreen extends Activity{
	/**
	 * Delay in milliseconds before Login starts; 1000 gives a one-second splash.
	 */
	private static int splashDelayMillis = 1000; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // The full-screen flag is set before setContentView so the layout is laid out without the
	     // status bar.
	     this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     setContentView(R.layout.activity_splash);       
                
    ImageView splashLogoImage = (ImageView) findViewById(R.id.img_splashLogo);
	     //Setting logo 
		    if("T3".equalsIgnoreCase("CL")){
		    	splashLogoImage.setImageResource(R.drawable.logo1);
		    }
		    else if ("T3".equalsIgnoreCase("PS")){
		    	splashLogoImage.setImageResource(R.drawable.logo2);
	        }
		    else if ("T3".equalsIgnoreCase("SL")){
		    	splashLogoImage.setImageResource(R.drawable.logo44);
	        }
		    else if ("T3".equalsIgnoreCase("T3")){
		    	splashLogoImage.setImageResource(R.drawable.logo44);
		    }
		    
		    // The Handler posts to the main thread; finish() after startActivity removes the
		    // splash from the back stack, so Back from Login does not return here.
		    new Handler().postDelayed(new Runnable(){
		        @Override
		        public void run() {
		        Intent intent = new Intent(ActivitySplashScreen.this,Login.class);
		        startActivity(intent);
		        finish();
		      }
		    }, splashDelayMillis);
	}

}
