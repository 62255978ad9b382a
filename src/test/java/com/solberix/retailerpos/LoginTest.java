/*
 * Checks what login leads to, against an in-process LotteryServer whose fields are set before the
 * login button is pressed: which screen the app starts next, what it shows, and which files it
 * downloads. Each test begins on the launched login screen. nextScreen polls for the next started
 * activity, and onlyScreen also waits for the state logo to download before asserting that nothing
 * else was started.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

import lotteryserver.LotteryServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LotteryServer server;
    private Activity login;

    @Before
    public void startApp() throws Exception {
        server = AppHost.server();
        login = AppHost.launch();
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    private void logIn(String password) {
        AppHost.logIn(login, password);
    }

    private Intent nextScreen() {
        // A one-element array lets the lambda store the intent it polls for, since lambdas may
        // only capture effectively final locals; if no screen is ever started, it stays null.
        Intent[] started = new Intent[1];
        AppHost.waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The screen login opened, which must be the only one once its state logo is downloaded too. */
    private Intent onlyScreen() {
        Intent screen = nextScreen();
        // The logo download can finish after the next screen starts, so waiting for the file first
        // means a late second start would still be caught by the null check.
        assertTrue(AppHost.waitUntil(() -> new java.io.File(login.getFilesDir(), "gaurav.jpg").exists()));
        assertNull(shadowOf(login).getNextStartedActivity());
        return screen;
    }

    @Test
    public void loginOpensTheFirstPermittedGameWithTheBalance() {
        logIn(LotteryServer.PASSWORD);
        Intent game = nextScreen();
        assertNotNull(game);
        assertEquals(F1MainFragmentActivity.class.getName(), game.getComponent().getClassName());
        Activity screen = AppHost.open(game);
        TextView balance = screen.findViewById(R.id.tv_rsf1_detailcrdlimit2);
        // The balance starts masked behind asterisks and is shown only after a click.
        assertTrue(balance.getText().toString().startsWith("***"));
        balance.performClick();
        assertEquals("Rs. 3799.50", balance.getText().toString());
        // The live numbers file name carries today's date as ddMMyyyy, formatted in the US locale
        // so its digits do not depend on the phone.
        String today = new java.text.SimpleDateFormat("ddMMyyyy", java.util.Locale.US).format(new java.util.Date());
        assertTrue(new java.io.File(login.getFilesDir(), "live_T3_Number_" + today + ".xml").exists());
        assertTrue(new java.io.File(login.getFilesDir(), "gaurav.jpg").exists());
    }

    @Test
    public void aPhoneWithACommaDecimalKeepsAFractionalCreditLimit() {
        java.util.Locale phone = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // Under the German locale the limit's .25 fraction must survive parsing, so the
            // balance reads 3799,75 where the default limit gives 3799.50.
            server.creditLimit = 5000.25;
            logIn(LotteryServer.PASSWORD);
            TextView balance = AppHost.open(nextScreen()).findViewById(R.id.tv_rsf1_detailcrdlimit2);
            balance.performClick();
            assertEquals("Rs. 3799,75", balance.getText().toString());
        } finally {
            java.util.Locale.setDefault(phone);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("not-the-password");
        assertTrue(AppHost.waitUntil(() -> ((TextView) login.findViewById(R.id.tv_loginmsg)).getText().toString()
                .contains("Wrong password")));
    }

    @Test
    public void serverTimeFarFromTheDevicesAsksToSetTheTime() {
        // Ten minutes of server clock skew makes login stop and ask the retailer to set the device
        // time.
        server.clockSkewSeconds = 600;
        logIn(LotteryServer.PASSWORD);
        assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Please set device time to - "));
    }

    @Test
    public void anOldVersionIsSentToTheUpdateScreen() {
        // A required version above the app's own sends the retailer to the update screen, with
        // that version in its message.
        server.requiredVersion = "9.9.9";
        logIn(LotteryServer.PASSWORD);
        Intent update = nextScreen();
        assertEquals(ActivityDownloadNewVersion.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("DOWNLOAD_MSG").contains("9.9.9"));
    }

    @Test
    public void aRetailerWithNoGameGetsTheNoRightsScreen() {
        // An empty game list gives the no-rights screen; in the next tests 16 alone opens
        // Maharashtra and 17 alone Goa, each only after its data has arrived.
        server.games = "";
        logIn(LotteryServer.PASSWORD);
        Intent screen = onlyScreen();
        assertEquals(NoRightsActivity.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void aMaharashtraRetailerWithoutGoaWaitsForItsDataAndOpensIt() {
        server.games = "16";
        logIn(LotteryServer.PASSWORD);
        assertEquals(ActivityMaharashtraLottery.class.getName(), onlyScreen().getComponent().getClassName());
    }

    @Test
    public void aGoaRetailerWaitsForItsDataAndOpensIt() {
        server.games = "17";
        logIn(LotteryServer.PASSWORD);
        assertEquals(ActivityGoalottery.class.getName(), onlyScreen().getComponent().getClassName());
    }

    @Test
    public void systemScreenSwitchesTheLanguageTheServerAllows() {
        logIn(LotteryServer.PASSWORD);
        assertNotNull(nextScreen());
        login.findViewById(R.id.btn_ping).performClick();
        Activity system = AppHost.next(login);
        Button language = system.findViewById(R.id.btn_lang);
        Button ping = system.findViewById(R.id.pingBtn);
        assertEquals(View.VISIBLE, language.getVisibility());
        language.performClick();
        String first = ping.getText().toString();
        language.performClick();
        String second = ping.getText().toString();
        // Two clicks toggle between the two languages, and comparing sets keeps the test
        // independent of which one was active first.
        assertEquals(java.util.Set.of("Ping", "पिंग"), java.util.Set.of(first, second));
    }

    @Test
    public void incompleteFieldsAreRefusedBeforeAnyRequest() {
        EditText mobile = login.findViewById(R.id.etv_mobileno);
        EditText password = login.findViewById(R.id.passwordTxt);
        logIn("");
        assertEquals("Password field can not be blank.", password.getError().toString());
        mobile.setText("98765");
        // A five-digit mobile number is refused, and an empty request list shows that both field
        // checks run before any network call.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Invalid mobile niumber.", mobile.getError().toString());
        assertTrue(server.requests.isEmpty());
    }
}
