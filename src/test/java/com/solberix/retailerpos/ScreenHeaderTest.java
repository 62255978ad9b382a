/*
 * Tests the header and drawer on the Number screen that login opens, against a LotteryServer that
 * the tests shape before login through its games, downFolders, unreachableFolders and signedIn
 * fields, and inspect afterwards through requests, tickets and passwordMd5. The server field is
 * set in @Before, and each test assigns screen itself before any helper that reads it runs. The
 * balance helpers toggle and refresh the credit label. tapDrawer opens the drawer by drawing
 * frames until it has slid in, then taps a group or child row by label. shownPage follows the last
 * started activity's WebView URL and fetches the page itself.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solberix.common.StringListHolder;
import com.solberix.retailerposr333.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The header and drawer every game screen has, on the Number screen that login opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHeaderTest {

    /**
     * Server folder of the Number game; selling here changes the retailer's credit, which the
     * balance tests depend on.
     */
    private static final String NUMBER = "/androidpos/r4/fourdnumpos/";

    private LotteryServer server;
    private Activity screen;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    /**
     * Each click on this label toggles it between the amount and a masked form starting with
     * "***".
     */
    private TextView balance() {
        return screen.findViewById(R.id.tv_rsf1_detailcrdlimit2);
    }

    /**
     * Toasts are reset first so the wait ends only on a toast from this refresh, which answers
     * asynchronously.
     */
    private void refreshBalance() {
        ShadowToast.reset();
        screen.findViewById(R.id.img_detailCrdLimit).performClick();
        assertTrue(AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    @Test
    public void balanceShowsMasksAndRefreshesFromTheServer() {
        screen = AppHost.logIn();
        balance().performClick();
        assertEquals("Rs. 3799.50", balance().getText().toString());
        balance().performClick();
        assertTrue(balance().getText().toString().startsWith("***"));
        // A sale of 100 lowers the credit on the server only; the screen shows 3799.50 − 100 =
        // 3699.50 once it is refreshed.
        server.sell(NUMBER, List.of("NL1"), 100);
        refreshBalance();
        assertEquals("Your credit limit updated.", ShadowToast.getTextOfLatestToast());
        balance().performClick();
        assertEquals("Rs. 3699.50", balance().getText().toString());
    }

    @Test
    public void aRefreshTheServerRefusesKeepsTheBalance() {
        screen = AppHost.logIn();
        server.sell(NUMBER, List.of("NL1"), 100);
        // The server now refuses the session, so the refresh fails and the label keeps the
        // pre-sale 3799.50 even though the sale happened.
        server.signedIn = false;
        refreshBalance();
        assertEquals("ERROR:Session expired, login again", ShadowToast.getTextOfLatestToast());
        balance().performClick();
        assertEquals("Rs. 3799.50", balance().getText().toString());
    }

    @Test
    public void gameButtonsHideMissingGamesGreyFailedOnesAndSwitchGame() {
        // Games not in this code list get GONE buttons, while a listed game whose folder is down
        // gets a disabled yellow button and is named in an alert.
        server.games = "53,58,16";
        server.downFolders.add("/mhlotterypos/");
        screen = AppHost.logIn();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error in loading Game [Maharashtra]", shadowOf(alert).getMessage().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_seriesGame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_6by50).getVisibility());
        Button maharashtra = screen.findViewById(R.id.btn_maharashtraGame);
        assertFalse(maharashtra.isEnabled());
        assertEquals(R.drawable.yellowfill_black_border, shadowOf(maharashtra.getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.btn_numberGame6).performClick();
        // Switching game finishes the current screen and opens F1MainFragmentActivity with that
        // game's button shown green.
        assertTrue(screen.isFinishing());
        Activity online = AppHost.next(screen);
        assertEquals(F1MainFragmentActivity.class, online.getClass());
        assertEquals(R.drawable.btn_greenfill_black_border,
                shadowOf(online.findViewById(R.id.btn_numberGame6).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFailing5by45StillLandsOnTheFirstGame() {
        server.games = "53,57,17,52,50";
        server.downFolders.add("/5by45/");
        // Even with the failed game, login still lands on F1MainFragmentActivity.
        screen = AppHost.logIn();
        assertEquals(F1MainFragmentActivity.class, screen.getClass());
        assertEquals("Error in loading Game [5BY45]",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gamesWhoseServerCannotBeReachedStillLandOnTheFirstGame() {
        server.games = "53,16,17,52";
        server.unreachableFolders.addAll(List.of("/mhlotterypos/", "/goalotterypos_new/", "/5by45/"));
        screen = AppHost.logIn();
        assertEquals(F1MainFragmentActivity.class, screen.getClass());
        // All failed games share one alert, listed in the order shown.
        assertEquals("Error in loading Game [Maharashtra, 5BY45, Goa]",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLaterLoginNamesOnlyTheGamesThatFailedInIt() {
        server.games = "53,16";
        server.downFolders.add("/mhlotterypos/");
        AppHost.logIn();
        server.games = "53,58";
        // Alerts from the first login are cleared, so the empty text below shows the second login,
        // which no longer lists the down game, raised none.
        ShadowAlertDialog.reset();
        screen = AppHost.logIn();
        assertEquals("", AppHost.alert());
    }

    @Test
    public void barcodeClaimsOpenTheClaimAndItsPagePrints() throws Exception {
        screen = AppHost.logIn();
        LotteryServer.Ticket ticket = server.sell(NUMBER, List.of("NL2"), 20);
        EditText barcode = screen.findViewById(R.id.etv_numBarcode);
        // A bare transaction number opens ActivityAccount straight away with OPTIONS "2-1" and
        // TRANS_NO, with no server round trip to wait for.
        barcode.setText(ticket.transaction);
        Intent claim = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAccount.class.getName(), claim.getComponent().getClassName());
        assertEquals("2-1", claim.getStringExtra("OPTIONS"));
        assertEquals(ticket.transaction, claim.getStringExtra("TRANS_NO"));
        // A full barcode instead asks the server, then opens a page titled "Ticket Claim Details",
        // and the field is emptied.
        barcode.setText(ticket.barcode);
        // A one-element array lets the lambda store the intent it found, because lambdas may
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals("Ticket Claim Details", started[0].getStringExtra("title"));
        assertTrue(started[0].getStringExtra("htmlData").contains("T.No " + ticket.transaction));
        assertEquals("", barcode.getText().toString());

        Activity page = AppHost.open(started[0]);
        // the action bar's menu, as the window builds it
        Menu menu = new RoboMenu(page);
        // Robolectric does not build the action bar menu here, so it is created and filled by
        // hand.
        page.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.itm_awPrint).isVisible());
        page.onOptionsItemSelected(menu.findItem(R.id.itm_awPrint));
        // Printing runs in the background, so the output is polled until the claim's transaction
        // number appears.
        assertTrue(AppHost.waitUntil(() -> AppHost.printed(page).contains("T.No " + ticket.transaction)));
        assertTrue(AppHost.printed(page).contains("CLAIM DETAILS"));
        page.onOptionsItemSelected(menu.findItem(R.id.itm_awClose));
        assertTrue(page.isFinishing());
        // Only requests made after this point are searched, so an earlier balance check cannot
        // satisfy the wait.
        int asked = server.requests.size();
        // Handing back this result code from the closed page makes the screen ask the server for
        // its balance through checkbal.php.
        shadowOf(screen).receiveResult(started[0], 5, null);
        assertTrue(AppHost.waitUntil(() -> server.requests.subList(asked, server.requests.size()).toString()
                .contains("checkbal.php")));
    }

    @Test
    public void aBarcodeClaimTheServerFailsShowsItsError() {
        screen = AppHost.logIn();
        LotteryServer.Ticket ticket = server.sell(NUMBER, List.of("NL2"), 20);
        // With the main folder down the claim fails: an alert, no activity started, and the field
        // still emptied.
        server.downFolders.add("/mainpos/");
        EditText barcode = screen.findViewById(R.id.etv_numBarcode);
        barcode.setText(ticket.barcode);
        assertEquals("GAME SERVER NOT RESPONDING", AppHost.alert());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", barcode.getText().toString());
    }

    @Test
    public void drawerPagesOpenTheServersPages() throws Exception {
        screen = AppHost.logIn();
        tapDrawer("Message");
        // The message page quotes the same credit that the header shows after login.
        assertTrue(shownPage().contains("your credit left is Rs. 3799.50"));
        tapDrawer("About app");
        assertTrue(shownPage().contains("app version code"));
        // The lottery name opens its prize scheme page, found through the same WebView route as
        // the drawer pages.
        screen.findViewById(R.id.tv_lotteryname).performClick();
        String scheme = shownPage();
        assertTrue(scheme, scheme.contains("NL DRAW") && scheme.contains("1st prize"));
    }

    @Test
    public void changedPasswordLogsIn() {
        screen = AppHost.logIn();
        tapDrawer("Change Password");
        Activity change = AppHost.next(screen);
        typePasswords(change, LotteryServer.PASSWORD, "newpass9", "newpass9");
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitUntil(() -> (started[0] = shadowOf(change).getNextStartedActivity()) != null));
        assertEquals("success Password Changed Successfully", ShadowToast.getTextOfLatestToast());
        Activity login = AppHost.open(started[0]);
        // Logging in with the new password proves the server stored the change.
        AppHost.logIn(login, "newpass9");
        assertTrue(AppHost.waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(F1MainFragmentActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aWrongOldPasswordOrAShortNewOneIsRefused() {
        screen = AppHost.logIn();
        tapDrawer("Change Password");
        Activity change = AppHost.next(screen);
        typePasswords(change, "guess", "newpass9", "newpass9");
        assertEquals("Error! Invalid Old Password", ShadowToast.getTextOfLatestToast());
        // Both refusals happen on the device: no change request reaches the server and the stored
        // MD5 stays that of the old password; "ab1" has only three characters.
        typePasswords(change, LotteryServer.PASSWORD, "ab1", "ab1");
        assertEquals("New Password Is Too Short", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.toString().contains("rpos_changepwd.php"));
        assertEquals(LotteryServer.md5(LotteryServer.PASSWORD), server.passwordMd5);
    }

    @Test
    public void closePrinterAndRateTheApp() {
        screen = AppHost.logIn();
        // A printer is connected first so that "Close printer" has one to close; getPrinter() is
        // null afterwards.
        new PrintSetting().connectPrinter(screen);
        tapDrawer("Close printer");
        assertEquals("Printer closed successfully", ShadowToast.getTextOfLatestToast());
        assertNull(PrintSetting.getPrinter());
        tapDrawer("Rate Our App");
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        screen = AppHost.logIn();
        tapDrawer("Logout");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You sure to logout !!!", shadowOf(confirm).getMessage().toString());
        // Confirming ends the session on the server (signedIn becomes false) and starts Login.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(Login.class.getName(), started[0].getComponent().getClassName());
        assertFalse(server.signedIn);
    }

    /**
     * Fills the old, new and confirm fields and submits; the caller reads the outcome from the
     * toast or the next started activity.
     */
    private static void typePasswords(Activity change, String old, String fresh, String confirm) {
        ((EditText) change.findViewById(R.id.old_password)).setText(old);
        ((EditText) change.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText(confirm);
        change.findViewById(R.id.btn_result_submit).performClick();
    }

    /** Opens the drawer with the logo and taps the group or item with this label, as a retailer does. */
    private void tapDrawer(String label) {
        screen.findViewById(R.id.img_brndlogo).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        ExpandableListView list = screen.findViewById(R.id.left_drawer);
        View window = screen.getWindow().getDecorView();
        // The canvas is as large as the window so that each draw lays out the whole drawer.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // the drawer slides in as the window is drawn
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(list); i++) {
            // Each pass draws a frame and advances the main looper 20 ms, so the drawer gets up to
            // 100 × 20 ms = 2 s of simulated time to open.
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(drawer.isDrawerOpen(list));
        // A label matches either a child item of a group or, when it is not a child, the group's
        // own name.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            StringListHolder holder = (StringListHolder) list.getExpandableListAdapter().getGroup(group);
            // -1 means the label is not a child of this group, so the group header itself is the
            // target.
            int child = holder.items.indexOf(label);
            long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                    : ExpandableListView.getPackedPositionForChild(group, child);
            if (child < 0 && !holder.name.equals(label)) {
                continue;
            }
            // A child of a collapsed group has no flat list position, so the group is expanded by
            // clicking its header first.
            if (child >= 0 && !list.isGroupExpanded(group)) {
                list.performItemClick(null, list.getFlatListPosition(
                        ExpandableListView.getPackedPositionForGroup(group)), group);
            }
            int flat = list.getFlatListPosition(position);
            // Scrolling the target into view lets getChildAt find its row, since child indexes
            // count from the first visible position.
            list.setSelection(flat);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(flat - list.getFirstVisiblePosition());
            // Group rows are clicked through the list, which is how group clicks are dispatched,
            // while child rows get their own click.
            if (child < 0) {
                list.performItemClick(row, flat, group);
            } else {
                row.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // If no group holds the label, the test fails naming the missing item.
        throw new AssertionError("no drawer item " + label);
    }

    /** The page the WebView the screen opened last loads, fetched from the server as the WebView would. */
    private String shownPage() throws Exception {
        Activity page = AppHost.next(screen);
        // The URL is fetched directly because Robolectric's WebView only records it and loads
        // nothing.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
