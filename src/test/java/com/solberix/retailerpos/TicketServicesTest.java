/*
 * Drives the drawer of the Number game screen after a login. Each test records tickets on the
 * server, taps a drawer row and follows the activity the app starts. It then checks what that
 * screen shows, what reaches the printer output and how the ticket status changes. Helpers find
 * drawer rows, follow started activities and read WebView pages, dialog messages and the texts of
 * views built in code. Ticket objects are changed directly on the server between steps, so the app
 * meets states it did not produce itself.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.epson.eposprint.Print;
import com.solberix.common.AppConfig;
import com.solberix.common.StringListHolder;
import com.solberix.retailerposr333.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's ticket services on the Number game screen: ledger, coupons, results, reprint and cancel. */
@RunWith(RobolectricTestRunner.class)
public class TicketServicesTest {

    private LotteryServer server;
    private Activity game;
    private String folder;

    @Before
    public void logIn() throws Exception {
        server = AppHost.server();
        game = AppHost.logIn();
        // Every sale in these tests goes to the folder of game session "53", which is read after
        // logging in.
        folder = AppConfig.gameSessions.get("53").folder;
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    /**
     * Records one ticket for NL1 with the given amount and returns it, so a test can later change
     * its status or print text.
     */
    private LotteryServer.Ticket sell(double amount) {
        return server.sell(folder, List.of("NL1"), amount);
    }

    /** Taps a drawer row: a group's action (Reprint, Cancel) or an item of a group. */
    private void tapDrawer(String label) {
        ExpandableListView drawer = game.findViewById(R.id.left_drawer);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            // A group with no children is an action row. Toggling its expansion stands for the
            // tap, so a collapsed row is expanded and an expanded one is collapsed.
            if (menu.getChildrenCount(g) == 0 && label.equals(((StringListHolder) menu.getGroup(g)).name)) {
                if (drawer.isGroupExpanded(g)) {
                    drawer.collapseGroup(g);
                } else {
                    drawer.expandGroup(g);
                }
                return;
            }
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (label.equals(menu.getChild(g, c))) {
                    // Clicking the view that the adapter builds for this child runs whatever
                    // listener the adapter set on it.
                    menu.getChildView(g, c, false, null, drawer).performClick();
                    return;
                }
            }
        }
        // Reaching this line means no action group or child has that exact label, for example a
        // misspelt row name, so the test fails at once.
        throw new AssertionError("no drawer row " + label);
    }

    /**
     * Polls until the given screen has started an activity, keeps that intent and opens the
     * activity it names. The one-element array lets the lambda store the intent. If waitUntil
     * reports that nothing was started, the test fails.
     */
    private Activity nextScreen(Activity from) {
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        return AppHost.open(started[0]);
    }

    private static String page(Activity webview) {
        // Returns the HTML that the screen last loaded into its WebView with loadDataWithBaseURL.
        // The ledger and result checks match against this markup.
        return shadowOf((WebView) webview.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Searches the tree depth first and returns the first Button whose text equals the label
     * exactly, or null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a screen built in code shows, one a line (its views have plain numbers for ids). */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String dialogText() {
        // Returns empty when no alert dialog has been shown, so waitUntil can poll it before any
        // dialog exists.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void summarizedLedgerShowsTodaysSalesAndPrintsTheSlip() {
        sell(20);
        // The cancelled sale still counts in the sale total. The ledger row expects 2 tickets,
        // 50.00 sold (20 + 30) and 30.00 cancelled, and the slip expects 20.00 net.
        sell(30).status = "CANCELLED";
        tapDrawer("Summarized Ledger");
        Activity ledger = nextScreen(game);
        assertTrue(page(ledger).contains("<td>Number</td><td>2</td><td>50.00</td><td>30.00</td>"));
        shadowOf(ledger).clickMenuItem(R.id.itm_awPrint);
        // The printer output is polled rather than read once, because the slip is not yet there
        // when the menu click returns.
        assertTrue(AppHost.waitUntil(() -> AppHost.printed(game).contains("Number Sale Rs 50.00 Cancel Rs 30.00")));
        assertTrue(AppHost.printed(game).contains("Net Rs 20.00"));
    }

    @Test
    public void couponPrintListsTodaysCouponsAndPrintsTheChosenOne() {
        LotteryServer.Ticket first = sell(20);
        LotteryServer.Ticket second = sell(40);
        tapDrawer("Coupan Print");
        Activity coupons = nextScreen(game);
        String shown = texts(coupons.getWindow().getDecorView());
        // Texts come one per line, so the coupon heading and the Number line with the same
        // transaction number must be adjacent in tree order. The whole text is the failure
        // message.
        assertTrue(shown, shown.contains("COUPON C" + first.transaction + "\nNumber T.No " + first.transaction));
        // The first Print button in tree order is expected to belong to the first ticket sold,
        // because only that ticket's coupon may reach the printer.
        Button print = button(coupons.getWindow().getDecorView(), "Print");
        print.performClick();
        assertTrue(AppHost.waitUntil(() -> AppHost.printed(game).contains("COUPON C" + first.transaction)));
        assertFalse(AppHost.printed(game).contains("C" + second.transaction));
        // After printing, the button reads Coupan Printed and is disabled.
        assertEquals("Coupan Printed", print.getText().toString());
        assertFalse(print.isEnabled());
    }

    @Test
    public void resultShowsTheChosenDatesDrawsAndTodayResultTodays() {
        tapDrawer("Result");
        Activity result = nextScreen(game);
        // Yesterday is taken as 24 hours before now. The date field takes dd/MM/yyyy, while the
        // page heading and the server's result use dd-MM-yyyy, so the same date is formatted
        // twice.
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        ((EditText) result.findViewById(R.id.Et_result_date))
                .setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(yesterday));
        result.findViewById(R.id.btn_result_submit).performClick();
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(yesterday);
        // The expected value comes from LotteryServer.result for the same number, day and 5, so
        // the page must show exactly what the server computes.
        assertTrue(page(nextScreen(result)).contains(
                "Number Result " + day + "</h3><table><tr><td>NL1</td><td>" + LotteryServer.result("NL1", day, 5)));

        // Today Result asks for no date: its page opens straight from the game screen and is
        // checked here for NL3 with today's date.
        tapDrawer("Today Result");
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        assertTrue(page(nextScreen(game)).contains("<td>NL3</td><td>" + LotteryServer.result("NL3", today, 5)));
    }

    @Test
    public void reprintPrintsTheTicketAgainBehindTheLoginPassword() {
        LotteryServer.Ticket ticket = sell(20);
        // The expected print puts the parts between # marks on separate lines under a REPRINT
        // line, and the <align=CENTER> and <c> tags are not printed.
        ticket.printText = "<align=CENTER>NUMBER NL1#T.No " + ticket.transaction + "#<c>";
        tapDrawer("Reprint");
        Activity reprint = nextScreen(game);
        Button print = button(reprint.getWindow().getDecorView(), "Print");
        print.performClick();
        // The label changes as soon as Print is tapped, before any password has been checked.
        assertEquals("Ticket Reprinted", print.getText().toString());
        // The reprint is carried out only after the login password is submitted on the next
        // screen.
        Activity accept = nextScreen(reprint);
        ((EditText) accept.findViewById(R.id.et_password)).setText(LotteryServer.PASSWORD);
        accept.findViewById(R.id.btn_result_submit).performClick();
        assertTrue(AppHost.waitUntil(() -> accept.isFinishing()));
        assertTrue(AppHost.waitUntil(() -> AppHost.printed(game).contains("REPRINT\nNUMBER NL1\nT.No " + ticket.transaction)));
        assertEquals("REPRINTED", ticket.status);
        // The accept screen finishes with result code 2.
        assertEquals(2, shadowOf(accept).getResultCode());
        // Robolectric does not pass results between activities by itself, so the reprint screen's
        // recorded request is answered by hand with code 2. The reprint screen must then close
        // too.
        shadowOf(reprint).receiveResult(shadowOf(reprint).getNextStartedActivityForResult().intent, 2, null);
        assertTrue(reprint.isFinishing());
    }

    @Test
    public void aTicketAlreadyReprintedIsNotReprintedAgain() {
        LotteryServer.Ticket reprinted = sell(20);
        reprinted.status = "REPRINTED";
        LotteryServer.Ticket ticket = sell(30);
        tapDrawer("Reprint");
        Activity reprint = nextScreen(game);
        // A ticket marked REPRINTED is listed with "Already reprinted" on its own line.
        assertTrue(texts(reprint.getWindow().getDecorView()).contains("\nAlready reprinted"));
        button(reprint.getWindow().getDecorView(), "Print").performClick();
        // Marking the other ticket reprinted after Print was tapped means the refusal must come
        // from the check made at submit. The test expects the error toast, a password screen that
        // stays open and no printer output.
        ticket.status = "REPRINTED";
        Activity accept = nextScreen(reprint);
        ((EditText) accept.findViewById(R.id.et_password)).setText(LotteryServer.PASSWORD);
        accept.findViewById(R.id.btn_result_submit).performClick();
        assertTrue(AppHost.waitUntil(() -> "Error-Ticket already reprinted".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(accept.isFinishing());
        assertEquals("", AppHost.printed(game));
    }

    @Test
    public void cancelCancelsTheLastTicketAndTheBalanceIsRefreshed() {
        sell(20);
        LotteryServer.Ticket last = sell(50);
        tapDrawer("Cancel");
        Activity cancel = nextScreen(game);
        // Only the last ticket sold, the 50 one, is offered for cancelling, named by its
        // transaction number.
        assertEquals("Please cancel last Cash Memo/Invoice (T.No " + last.transaction + ")",
                ((TextView) cancel.findViewById(R.id.tv_transno)).getText().toString());
        cancel.findViewById(R.id.btn_result_submit).performClick();
        assertTrue(AppHost.waitUntil(() -> cancel.isFinishing()));
        assertEquals("CANCELLED", last.status);
        // Code 5 is handed back to the game screen by hand, as with reprint. The game screen then
        // refreshes the credit limit, which the toast confirms.
        assertEquals(5, shadowOf(cancel).getResultCode());
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, 5, null);
        TextView balance = game.findViewById(R.id.tv_rsf1_detailcrdlimit2);
        assertTrue(AppHost.waitUntil(() -> "Your credit limit updated.".equals(ShadowToast.getTextOfLatestToast())));
        if (balance.getText().toString().startsWith("*")) {
            balance.performClick(); // shown or masked as the retailer last left it
        }
        // 3779.50 is the balance the server reports once the 50 ticket is cancelled.
        assertEquals("Rs. 3779.50", balance.getText().toString());
    }

    @Test
    public void cancelIsRefusedWithNothingToCancelOrATicketAlreadyCancelled() {
        tapDrawer("Cancel");
        // With no ticket sold, Cancel only shows a dialog and starts no screen.
        assertTrue(AppHost.waitUntil(() -> dialogText().equals("No ticket to cancel")));
        assertNull(shadowOf(game).getNextStartedActivity());

        LotteryServer.Ticket ticket = sell(20);
        tapDrawer("Cancel");
        Activity cancel = nextScreen(game);
        // The ticket is cancelled on the server after the cancel screen has opened, so the error
        // appears only at submit and the screen stays open.
        ticket.status = "CANCELLED";
        cancel.findViewById(R.id.btn_result_submit).performClick();
        assertTrue(AppHost.waitUntil(() -> dialogText().equals("Error-Ticket already cancelled")));
        assertFalse(cancel.isFinishing());
    }
}
