/*
 * Robolectric tests of the retailer's account screens reached from the game screen: claim by
 * transaction number, today's transaction status, cash summary with printing, service report,
 * complaints, saved transaction detail and checking winners. Before each test, logIn gets a
 * freshly reset LotteryServer and a logged-in game screen from AppHost, and closeApp clears
 * process-wide state afterwards. Tests drive screens by clicking views and pass each started
 * intent to AppHost.open. They read the outcome from WebView loads, toasts, the printer output
 * file and the server's recorded requests.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.common.CommonFunctions;
import com.solberix.retailerposr333.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Folder passed to server.sell; the tickets sold under it are counted as Number sales by the
     * cash summary test.
     */
    private static final String NUMBER_FOLDER = "/androidpos/r4/fourdnumpos/";

    private LotteryServer server;
    private Activity game;

    @Before
    public void logIn() throws Exception {
        // server() resets the shared server to its seeded state, so tickets and credit from an
        // earlier test do not carry over.
        server = AppHost.server();
        // a new process has no printer connection yet
        PrintSetting.disconnectPrinter();
        game = AppHost.logIn();
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    /** Taps an item of the game screen's drawer and opens the screen it starts. */
    private Activity drawer(String label) {
        // Walks every group and child of the drawer's adapter looking for an exact label match.
        ExpandableListView list = game.findViewById(R.id.left_drawer);
        ExpandableListAdapter items = list.getExpandableListAdapter();
        for (int g = 0; g < items.getGroupCount(); g++) {
            for (int c = 0; c < items.getChildrenCount(g); c++) {
                if (label.equals(items.getChild(g, c))) {
                    // Clicks the row view the adapter builds for that child, then opens whatever
                    // activity the game screen started in response.
                    items.getChildView(g, c, false, null, list).performClick();
                    return AppHost.next(game);
                }
            }
        }
        // Failing here names the missing label instead of letting a later null activity fail
        // obscurely.
        throw new AssertionError("no drawer item " + label);
    }

    /**
     * Polls, idling the main looper, until from has started an activity, because the start may
     * follow a server reply. The one-element array lets the lambda keep the intent, and the result
     * is null if nothing starts within waitUntil's 20 s.
     */
    private static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        AppHost.waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Returns the HTML when the screen loaded its page as data, and otherwise the last URL loaded,
     * so callers get content or a URL depending on how the screen loaded it.
     */
    private static String page(Activity webview) {
        WebView view = webview.findViewById(R.id.webView);
        return shadowOf(view).getLastLoadDataWithBaseURL() != null
                ? shadowOf(view).getLastLoadDataWithBaseURL().data : shadowOf(view).getLastLoadedUrl();
    }

    private static String today(String pattern) {
        // Locale.US keeps the digits ASCII whatever the JVM's default locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The page the WebView loaded last, fetched from the server as the WebView would. */
    private static String fetched(WebView view) throws Exception {
        // The shadow WebView records the URL without loading it, so the page is requested here
        // over real HTTP, and each call sends a new request.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void claimByTransactionNumberPaysTheWinningTicket() throws Exception {
        LotteryServer.Ticket ticket = server.sell(NUMBER_FOLDER, List.of("NL1"), 20);
        // printText is given today's NL1 result so the claim page reports this ticket as a winner;
        // the test expects a prize of 1800.00.
        ticket.printText = "NL1 " + LotteryServer.result("NL1", today("dd-MM-yyyy"), 5);
        // Credit used before the claim; a paid claim must lower it by exactly the prize.
        double used = server.creditUsed;
        Activity claim = drawer("Claim by transaction no.");
        ((EditText) claim.findViewById(R.id.Et_trans_no)).setText(ticket.transaction);
        claim.findViewById(R.id.btn_result_submit).performClick();
        Intent shown = started(claim);
        Activity answer = AppHost.open(shown);
        // Passing the page as the message shows the HTML when the assertion fails.
        assertTrue(page(answer), page(answer).contains("Prize Rs. 1800.00"));
        // the retailer taps the page's Claim link
        WebView view = answer.findViewById(R.id.webView);
        // The href is cut out with a regex in which (?s) lets .* cross newlines and the greedy
        // leading .* makes the last href on the page win. The href is made absolute under
        // serverHost and mainFolder and handed to the WebViewClient as a tap would be.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://" + AppConfig.serverHost
                + AppConfig.mainFolder + page(answer).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        // This first fetch is the request that performs the claim and moves the ticket to CLAIMED.
        assertTrue(fetched(view).contains("Claimed Rs. 1800.00"));
        assertEquals("CLAIMED", ticket.status);
        assertEquals(used - 1800, server.creditUsed, 0.001);
        // Fetching the same URL again must be refused, so a ticket is paid only once.
        assertTrue(fetched(view).contains("Ticket already claimed"));
        // Closing through the menu sets the answer screen's result code. The activities were built
        // separately, so that result is handed to the claim screen by hand.
        answer.onOptionsItemSelected(new RoboMenuItem(R.id.itm_awClose));
        shadowOf(claim).receiveResult(shown, shadowOf(answer).getResultCode(), null);
        // The stored balance changes asynchronously after the result arrives, so it is polled and
        // compared with used - 1800 computed the same way.
        assertTrue(AppHost.waitUntil(() -> AppSettings.getBalance() == used - 1800));
        TextView balance = game.findViewById(R.id.tv_rsf1_detailcrdlimit2);
        balance.performClick();
        // The tapped balance must read creditLimit minus creditUsed with two decimals; for
        // example, a limit of 10000 with 2200 used shows Rs. 7800.00.
        assertEquals(String.format("Rs. %.2f", server.creditLimit - server.creditUsed), balance.getText().toString());
    }

    @Test
    public void todayTransactionStatusOpensTheTransactionsPage() {
        LotteryServer.Ticket ticket = server.sell(NUMBER_FOLDER, List.of("NL1"), 20);
        Activity status = drawer("Today transaction status");
        // This drawer entry reuses the result form with the draw date field hidden.
        assertEquals(View.GONE, status.findViewById(R.id.Et_draw_date).getVisibility());
        ((EditText) status.findViewById(R.id.Et_trans_no)).setText(ticket.transaction);
        status.findViewById(R.id.btn_result_submit).performClick();
        String url = page(AppHost.open(started(status)));
        // The URL must end with transaction_detail.php carrying the game name Number, the login as
        // agent code and the typed transaction number.
        assertTrue(url, url.endsWith(AppConfig.mainFolder + "transaction_detail.php?gamename=Number&agentcode="
                + LotteryServer.LOGIN + "&transno=" + ticket.transaction));
    }

    @Test
    public void aShortTransactionNumberIsRefused() {
        Activity claim = drawer("Claim by transaction no.");
        ((EditText) claim.findViewById(R.id.Et_trans_no)).setText("12345");
        claim.findViewById(R.id.btn_result_submit).performClick();
        // Five digits fall outside the 9 or 10 allowed, so the screen refuses with a toast and no
        // bulk-claim request reaches the server.
        assertEquals("Sorry! Transaction No. must be of 9 or 10 digits.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.stream().anyMatch(r -> r.endsWith("rpos_selectbulkclaim.php")));
    }

    @Test
    public void cashSummaryShowsTodaysSalesAndPrintsThem() throws Exception {
        server.sell(NUMBER_FOLDER, List.of("NL1"), 20);
        // Two sales, 20 on NL1 and 40 on NL2 and NL3, so the summary row expects Number with 2
        // sales and 60.00 in total.
        server.sell(NUMBER_FOLDER, List.of("NL2", "NL3"), 40);
        Activity summary = drawer("Cash summary");
        summary.findViewById(R.id.btn_result_submit).performClick();
        Activity answer = AppHost.open(started(summary));
        assertTrue(page(answer), page(answer).contains("<td>Number</td><td>2</td><td>60.00</td>"));
        assertTrue(shadowOf(answer).clickMenuItem(R.id.itm_awPrint));
        // Printing finishes asynchronously; an exception while reading the output file counts as
        // not printed yet.
        assertTrue(AppHost.waitUntil(() -> {
            try {
                return AppHost.printed(answer).contains("CASH SUMMARY") && AppHost.printed(answer).contains("Total : 60.00");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void cashSummaryRefusesAToTimeBeforeTheFromTime() {
        Activity summary = drawer("Cash summary");
        summary.findViewById(R.id.Et_to_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(0, 0) picks midnight, the earliest time of day, which shows as 12:00 AM, so
        // the To time cannot be greater than the From time.
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12:00 AM", ((EditText) summary.findViewById(R.id.Et_to_time)).getText().toString());
        summary.findViewById(R.id.btn_result_submit).performClick();
        assertEquals("To time should be greater than From time", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any countersalesumm.php3 request is sent.
        assertFalse(server.requests.stream().anyMatch(r -> r.endsWith("countersalesumm.php3")));
    }

    @Test
    public void serviceReportPrintsTheFilledReport() throws Exception {
        // Seeds the last transaction number that the Service Report reads from the preferences
        // file named T3 + ticketType + _PREF; commit writes it before the screen opens.
        game.getSharedPreferences("T3" + AppConfig.ticketType + "_PREF", 0).edit()
                .putString("user_trno", "100000007").commit();
        Activity report = drawer("Service Report");
        assertEquals("100000007", ((EditText) report.findViewById(R.id.Et_Lasttransno)).getText().toString());
        ((EditText) report.findViewById(R.id.Et_CustomerName)).setText("Sunil");
        ((EditText) report.findViewById(R.id.Et_ContactNo)).setText("9811122233");
        ((EditText) report.findViewById(R.id.Et_ProblemDesc)).setText("Jammed");
        ((EditText) report.findViewById(R.id.Et_EngineerName)).setText("Ravi");
        report.findViewById(R.id.rd_yes).performClick();
        report.findViewById(R.id.btn_result_submit).performClick();
        // "Jammed" has 6 characters, under the 10-character minimum, so an alert is shown and
        // nothing is printed.
        assertEquals("Problem Description should have minimum 10 character and maximum 100 characters",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", AppHost.printed(report));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) report.findViewById(R.id.Et_ProblemDesc)).setText("Paper jams at every ticket");
        report.findViewById(R.id.btn_result_submit).performClick();
        // The engineer line is polled for before the whole slip is read.
        assertTrue(AppHost.waitUntil(() -> {
            try {
                return AppHost.printed(report).contains("Engineer Name  : Ravi");
            } catch (Exception e) {
                return false;
            }
        }));
        String slip = AppHost.printed(report);
        assertTrue(slip, slip.contains("SERVICE REPORT") && slip.contains("Outlet Name    : Star Lottery Centre")
                && slip.contains("Last Trans No. : 100000007") && slip.contains("Problem Solved : Yes"));
        // After a successful print, the form's fields are emptied.
        assertEquals("", ((EditText) report.findViewById(R.id.Et_CustomerName)).getText().toString());
    }

    /**
     * Returns the first child whose text matches exactly, or null; every child of the row is cast
     * to TextView.
     */
    private static TextView cell(TableRow row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) row.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> complaintNumbers(Activity account) {
        TableLayout table = account.findViewById(R.id.maintable);
        // Row 0 is the header, so the table must gain at least one more row from the server before
        // it is read.
        AppHost.waitUntil(() -> table.getChildCount() > 1);
        java.util.ArrayList<String> numbers = new java.util.ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) {
            // Column 1 of each data row holds the complaint number.
            numbers.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return numbers;
    }

    @Test
    public void solvingAComplaintPrintsItsReportAndRefreshesTheList() {
        Activity complaints = drawer("Complaint");
        assertEquals(List.of("C101", "C102", "C103"), complaintNumbers(complaints));
        TableLayout table = complaints.findViewById(R.id.maintable);
        // Row 2, complaint C102, has no Solved cell, so the Solved action is offered only on some
        // rows.
        assertEquals(null, cell((TableRow) table.getChildAt(2), "Solved"));
        cell((TableRow) table.getChildAt(1), "Solved").performClick();
        Intent serviceIntent = started(complaints);
        Activity service = AppHost.open(serviceIntent);
        assertEquals("C101", ((EditText) service.findViewById(R.id.Et_complaintno)).getText().toString());
        assertEquals("Solved", ((EditText) service.findViewById(R.id.Et_Problemstatus)).getText().toString());
        service.findViewById(R.id.btn_result_submit).performClick();
        Intent webIntent = started(service);
        assertTrue(page(AppHost.open(webIntent)).contains("Complaint C101 Solved"));
        // An OK result from the web page makes the service screen finish and start a fresh
        // complaint list.
        shadowOf(service).receiveResult(webIntent, Activity.RESULT_OK, null);
        assertTrue(service.isFinishing());
        Activity fresh = AppHost.open(started(service));
        // The solved complaint C101 no longer appears in the reloaded list.
        assertEquals(List.of("C102", "C103"), complaintNumbers(fresh));
        // Result code 2 from the service screen makes the old list finish, leaving the fresh one
        // in its place.
        shadowOf(complaints).receiveResult(serviceIntent, 2, null);
        assertTrue(complaints.isFinishing());
    }

    private static String screenText(Activity activity) {
        return AppHost.describe(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first TextView in layout order whose text matches exactly;
     * Buttons match too, being TextViews.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void trDetailListsTheSavedTransactionsWhileSavingIsOn() {
        // The detail button exists only once the game screen has finished loading, so it is polled
        // for.
        assertTrue(AppHost.waitUntil(() -> game.findViewById(R.id.btn_trDetail) != null));
        game.findViewById(R.id.btn_trDetail).performClick();
        Activity detail = AppHost.next(game);
        View save = withText(detail.getWindow().getDecorView(), "Save transaction detail for this Game");
        // Turns saving on, so the two saveTransaction calls below are stored.
        save.performClick();
        String prefs = "T3" + AppConfig.ticketType + "_PREF";
        CommonFunctions.saveTransaction(game, "100000001", "20", prefs);
        CommonFunctions.saveTransaction(game, "100000002", "40", prefs);
        detail.finish();
        game.findViewById(R.id.btn_trDetail).performClick();
        detail = AppHost.next(game);
        String shown = screenText(detail);
        // describe writes views without an id as "TextView : text". The screen must show the
        // latest save, 100000002 for 40, and a total of 60.0 from 20 + 40.
        assertTrue(shown, shown.contains("TextView : 100000002\nTextView : 40\n") && shown.contains(": 60.0\n"));
        withText(detail.getWindow().getDecorView(), "Clear").performClick();
        assertFalse(screenText(detail).contains("100000001"));
        // Clear empties the list and resets the total to 0.0.
        assertTrue(screenText(detail).contains(": 0.0\n"));
        // Clicking the option again turns saving off, so the next save leaves savedtrans empty.
        withText(detail.getWindow().getDecorView(), "Save transaction detail for this Game").performClick();
        CommonFunctions.saveTransaction(game, "100000003", "20", prefs);
        assertEquals("", game.getSharedPreferences(prefs, 0).getString("savedtrans", ""));
    }

    @Test
    public void checkWinningListsTheDaysDrawsAndShowsTheTicketsClaim() {
        // The winning screen is opened directly with the game extra mh, not through the drawer.
        Activity winning = AppHost.open(new Intent(game, ActivityTicketWinning.class).putExtra("game", "mh"));
        android.widget.Spinner draws = winning.findViewById(R.id.spinner_loterylist);
        // The draw list loads from the server; three draws are expected, with the first one
        // selected.
        assertTrue(AppHost.waitUntil(() -> draws.getAdapter() != null && draws.getAdapter().getCount() == 3));
        assertEquals("MH1-MH DRAW 1", draws.getSelectedItem());
        ((EditText) winning.findViewById(R.id.etv_winningnNum)).setText("AB 12345");
        winning.findViewById(R.id.btn_Check).performClick();
        // The typed "AB 12345" is sent as AB-12345, together with lot code MH1 and today's date as
        // yyyy-MM-dd.
        String url = page(AppHost.open(started(winning)));
        assertTrue(url, url.endsWith(AppConfig.maharashtraFolder + "rpos_claimshow.php?lotcode=MH1&drawdate="
                + today("yyyy-MM-dd") + "&number=AB-12345"));
    }

    @Test
    public void aDrawDateWhoseLotteriesFailToLoadIsNotChecked() {
        Activity winning = AppHost.open(new Intent(game, ActivityTicketWinning.class).putExtra("game", "mh"));
        android.widget.Spinner draws = winning.findViewById(R.id.spinner_loterylist);
        assertTrue(AppHost.waitUntil(() -> draws.getAdapter() != null && draws.getAdapter().getCount() == 3));
        // Marking this folder as down makes the server fail the draw list requested for the newly
        // picked date.
        server.downFolders.add("/mhlotterypos/");
        winning.findViewById(R.id.et_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 0 is January.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> "#ERROR#Game server not responding".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) winning.findViewById(R.id.etv_winningnNum)).setText("AB 12345");
        winning.findViewById(R.id.btn_Check).performClick();
        // With no draws loaded for the date, Check starts nothing and puts an error on the date
        // field instead.
        assertEquals(null, shadowOf(winning).getNextStartedActivity());
        assertEquals("Select a valid drawdate", ((EditText) winning.findViewById(R.id.et_date)).getError().toString());
    }
}
