/*
 * After the server is started, this test checks that launching the app opens Login. Its fields and
 * printer button must be visible, the login button must carry the resource label and the version
 * line must be shown. The app's tracker must have recorded a hit for the login screen, and the app
 * is closed after the test.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.activity.MyApplication;
import com.solberix.retailerposr333.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    @Test
    public void launcherShowsLoginWithItsFieldsAndButtons() throws Exception {
        AppHost.server();
        Activity screen = AppHost.launch();
        assertEquals(Login.class, screen.getClass());
        for (int id : new int[] {R.id.loginTxt, R.id.passwordTxt, R.id.etv_mobileno, R.id.btn_printerSetting}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        assertEquals(screen.getString(R.string.btn_login), ((Button) screen.findViewById(R.id.loginBtn)).getText());
        assertTrue(((TextView) screen.findViewById(R.id.tv_appversioncode)).getText().toString().startsWith("Version : "));
        // This passes if any recorded hit carries "login screen" under the &cd key.
        assertTrue(((MyApplication) screen.getApplication()).getTracker().hits.stream()
                .anyMatch(hit -> "login screen".equals(hit.get("&cd"))));
    }
}
