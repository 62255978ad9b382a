/*
 * Tests the Series game screen, which the @Before reaches from the Number screen after login
 * through openSeriesFrom. That helper waits for each screen's ViewPager to hold four pages and
 * then idles a second. Tests type into cells through AppHost.press after focusing them, submit
 * with the key code 55051 that buy() also sends, and clear with 55052. They check the server's
 * recorded tickets, the last-transaction labels, and the printer output file. printed() polls that
 * file until the ticket's barcode appears. Amounts show 2.00 per quantity on the lucky plus page
 * and 20.00 on the new lucky plus page.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.retailerposr333.R;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesGameTest {

    private LotteryServer server;
    private Activity screen;

    @Before
    public void openSeries() throws Exception {
        server = AppHost.server();
        // the retailer's Bluetooth is on, for the printer
        openSeriesFrom(AppHost.logIn());
    }

    /**
     * Waits for the Number screen's pages, switches to Series and waits for its pages, leaving
     * screen pointing at the Series activity; the comma-locale test calls it again to rebuild the
     * screen under another locale.
     */
    private void openSeriesFrom(Activity first) {
        // the retailer waits for the Number screen's four pages before switching game
        android.support.v4.view.ViewPager pages = first.findViewById(R.id.myfivepanelpager);
        assertTrue(AppHost.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 4));
        first.findViewById(R.id.btn_seriesGame).performClick();
        screen = AppHost.next(first);
        // and for the Series screen's four pages and its first draw selection
        android.support.v4.view.ViewPager series = screen.findViewById(R.id.myfivepanelpager);
        assertTrue(AppHost.waitUntil(() -> series.getAdapter() != null && series.getAdapter().getCount() == 4));
        // A second of looper time lets the first draw selection arrive before any test types.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** What the printer stand-in printed, once it has printed the ticket's barcode. */
    private String printed(LotteryServer.Ticket ticket) {
        // Output from the printer is written to this file under the activity's files directory.
        java.io.File out = new java.io.File(screen.getFilesDir(), "printer-output.txt");
        String[] text = {""};
        // The wait's result is ignored; if the barcode never shows up, the last read text is
        // returned and the caller's contains check fails.
        AppHost.waitUntil(() -> {
            try {
                text[0] = out.exists() ? new String(java.nio.file.Files.readAllBytes(out.toPath())) : "";
            } catch (java.io.IOException e) {
                // A failed read counts as not ready yet, so the wait tries again.
                return false;
            }
            return text[0].contains(ticket.barcode);
        });
        return text[0];
    }

    /** The view of this id on the page that holds the view pageOnly (pages share some ids). */
    private View onPage(int pageOnly, int id) {
        View view = screen.findViewById(pageOnly);
        // findViewById searches a view's subtree, so climbing parents stops at the first ancestor,
        // the page, that holds the shared id.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private void type(int cell, String digits) {
        // Focus decides which cell receives the key presses.
        screen.findViewById(cell).requestFocus();
        for (char digit : digits.toCharArray()) {
            AppHost.press(screen, digit);
        }
    }

    @Test
    public void normalPageSellsTheGridsQuantities() throws Exception {
        type(R.id.etRsNum10s, "2");
        type(R.id.etRsNum31s, "1");
        // The total appears as soon as the cells change, before any request, and the ticket amount
        // must match it.
        assertEquals("80.00", text(R.id.tv_seriesrs11));
        AppHost.press(screen, 55051);
        assertTrue(AppHost.waitUntil(() -> server.tickets.size() == 1));
        LotteryServer.Ticket ticket = server.tickets.get(0);
        assertEquals(80.0, ticket.amount, 0.001);
        AppHost.waitUntil(() -> text(R.id.tv_lastTransNumber).equals(ticket.transaction));
        assertEquals(ticket.transaction, text(R.id.tv_lastTransNumber));
        assertEquals("80.00", text(R.id.tv_lastReqSaleAmt));
        // The last transaction number is also kept in the T3_SERIES_PREF preferences under
        // user_trno.
        assertEquals(ticket.transaction, screen.getSharedPreferences("T3_SERIES_PREF", 0).getString("user_trno", ""));
        String print = printed(ticket);
        assertTrue(print.contains("50X1 Qty 2"));
    }

    /**
     * Returns null when no ticket arrives in time, so a caller that reads its amount fails there.
     */
    private LotteryServer.Ticket buy() {
        AppHost.press(screen, 55051);
        AppHost.waitUntil(() -> server.tickets.size() == 1);
        return server.tickets.isEmpty() ? null : server.tickets.get(0);
    }

    @Test
    public void luckyPlusPageSellsTwoDigitNumbersOfTheRange() throws Exception {
        screen.findViewById(R.id.tv_num_tabNLP).performClick();
        type(R.id.etNlprow12, "5");
        // 5 in one cell gives 10.00, that is 2.00 per quantity on this page.
        assertEquals("10.00", text(R.id.tv_series_nlp_rs11));
        LotteryServer.Ticket ticket = buy();
        assertEquals(10.0, ticket.amount, 0.001);
        AppHost.waitUntil(() -> text(R.id.tv_lastTransNumber).equals(ticket.transaction));
        assertEquals("10.00", text(R.id.tv_lastReqSaleAmt));
        assertTrue(printed(ticket).contains("5002 Qty 5"));
    }

    @Test
    public void newLuckyPlusPageSellsAtTheChosenAmount() throws Exception {
        screen.findViewById(R.id.tv_num_tabNewLP).performClick();
        AppHost.waitUntil(() -> screen.findViewById(R.id.etNewlprow12) != null);
        type(R.id.etNewlprow12, "1");
        // On the new lucky plus page a quantity of 1 costs 20.00.
        assertEquals("20.00", text(R.id.tv_series_newlp_rs11));
        LotteryServer.Ticket ticket = buy();
        assertEquals(20.0, ticket.amount, 0.001);
        AppHost.waitUntil(() -> text(R.id.tv_lastTransNumber).equals(ticket.transaction));
        assertTrue(printed(ticket).contains("5002 Qty 1"));
    }

    @Test
    public void luckyNumberPageSellsOneTicketOfTheChosenSeries() throws Exception {
        screen.findViewById(R.id.tv_num_tabLN).performClick();
        AppHost.waitUntil(() -> screen.findViewById(R.id.et_seriestransno) != null);
        for (int choice : new int[] {R.id.rdb2, R.id.rdb24, R.id.rdbx, R.id.rdb43, R.id.rdb5A, R.id.rdb62}) {
            screen.findViewById(choice).performClick();
        }
        type(R.id.et_seriestransno, "1234");
        LotteryServer.Ticket ticket = buy();
        // The six radio choices plus a four-digit number make a single ticket of 2.00.
        assertEquals(2.0, ticket.amount, 0.001);
        AppHost.waitUntil(() -> text(R.id.tv_lastTransNumber).equals(ticket.transaction));
        assertTrue(printed(ticket).contains("B3 1234-X3-A2"));
    }

    @Test
    public void luckyPlusRefusesARangeUnderTheMinimumAmount() {
        screen.findViewById(R.id.tv_num_tabNLP).performClick();
        type(R.id.etNlprow12, "1");
        AppHost.press(screen, 55051);
        // A quantity of 1 is 1 × 2.00 = 2.00, below the 10.00 minimum, so the sale stops with an
        // alert and no ticket.
        assertEquals("Minimum lottery amount should be \u20b9 10.00", AppHost.alert());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void aBasketOverTheBalanceIsRefusedBeforeAnyRequest() {
        // This leaves 500 of credit, and the refresh click loads it onto the screen before the
        // basket is built.
        server.creditUsed = server.creditLimit - 500;
        screen.findViewById(R.id.img_detailCrdLimit).performClick();
        screen.findViewById(R.id.tv_num_tabNLP).performClick();
        screen.findViewById(R.id.chk_numAll).performClick();
        // With every row checked, 5 per cell totals 970.00, above the 500 left.
        type(R.id.etNlprow12, "5");
        assertEquals("970.00", text(R.id.tv_series_nlp_rs11));
        // The request log is cleared so the final check proves the refusal sent nothing.
        server.requests.clear();
        AppHost.press(screen, 55051);
        assertEquals("Sorry! Insufficient balance to make this transaction", AppHost.alert());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void moreNumberPicksAnotherSeriesForTheNextSale() {
        screen.findViewById(R.id.btn_moreNumber).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's range buttons are looked up by id, and id 3 is labelled "30-39".
        Button thirties = picker.findViewById(3);
        assertEquals("30-39", thirties.getText().toString());
        thirties.performClick();
        assertEquals("30 (2*10)", text(R.id.tv_serRsNum1));
        type(R.id.etRsNum10s, "1");
        LotteryServer.Ticket ticket = buy();
        assertTrue(printed(ticket).contains("30X1 Qty 1"));
    }

    @Test
    public void advanceDrawsSellTheGridForEachChosenDraw() {
        screen.findViewById(R.id.btn_advancdraw).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity draws = AppHost.open(chooser);
        draws.findViewById(1004).performClick();
        draws.findViewById(1001).performClick();
        // The chooser's result carries no intent data; its result code alone marks the advance
        // draws as selected.
        shadowOf(screen).receiveResult(chooser, shadowOf(draws).getResultCode(), null);
        assertEquals("Advance Draw Selected", ((Button) screen.findViewById(R.id.btn_advancdraw)).getText().toString());
        type(R.id.etRsNum10s, "2");
        // A quantity of 2 in row 10 costs 40.00 for one draw (see the comma-locale test), and
        // three draws make 3 × 40.00 = 120.00.
        assertEquals("120.00", text(R.id.tv_seriesrs11));
        LotteryServer.Ticket ticket = buy();
        assertEquals(java.util.List.of("SR1", "SR2", "SR3"), ticket.draws);
        assertEquals(120.0, ticket.amount, 0.001);
    }

    @Test
    public void resultShowsTodaysChartOfTheSeries() {
        screen.findViewById(R.id.btnRsultChart).performClick();
        Button result = screen.findViewById(R.id.btnRsultChart);
        assertTrue(AppHost.waitUntil(() -> result.getText().toString().startsWith("Result ")));
        // The chart's first number is 50 followed by two digits.
        assertTrue(text(R.id.tv_resultnum1).matches("50\\d\\d"));
    }

    @Test
    public void clearEmptiesTheGridAndItsTotals() {
        type(R.id.etRsNum10s, "2");
        // The clear key empties both the cell and the totals that were computed from it.
        AppHost.press(screen, 55052);
        assertEquals("", text(R.id.etRsNum10s));
        assertEquals("", text(R.id.tv_series_normal_rs1));
        assertEquals("", text(R.id.tv_seriesrs11));
    }

    @Test
    public void theLotteryNameOpensItsPrizeScheme() throws Exception {
        screen.findViewById(R.id.tv_lotteryname).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), page.getComponent().getClassName());
        // what the WebView loads
        try (java.io.InputStream in = new java.net.URL(page.getStringExtra("url")).openStream()) {
            // The page at the intent's "url" is fetched directly, because a WebView here loads
            // nothing.
            assertTrue(new String(in.readAllBytes()).contains("SR DRAW "));
        }
    }

    @Test
    public void luckyPlusPagesCountACellTypedAfterAnEvenRowFill() {
        screen.findViewById(R.id.tv_num_tabNLP).performClick();
        ((Spinner) screen.findViewById(R.id.spinner_evenodd)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the row fills its five even cells; its last cell, 09, is odd and stays empty
        type(R.id.etNlpRow1, "2");
        // The five even cells at 2 each make 10 × 2.00 = 20.00, and adding 3 in another cell gives
        // 20.00 + 3 × 2.00 = 26.00.
        assertEquals("20.00", text(R.id.tv_series_nlp_rs11));
        type(R.id.etNlprow22, "3");
        assertEquals("26.00", text(R.id.tv_series_nlp_rs11));

        screen.findViewById(R.id.tv_num_tabNewLP).performClick();
        ((Spinner) screen.findViewById(R.id.spinner_Nlpevenodd)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.etNewlpRow1, "2");
        // At 20.00 per quantity the same fill makes 10 × 20.00 = 200.00, and 3 more give 200.00 +
        // 60.00 = 260.00.
        assertEquals("200.00", text(R.id.tv_series_newlp_rs11));
        type(R.id.etNewlprow22, "3");
        assertEquals("260.00", text(R.id.tv_series_newlp_rs11));
    }

    @Test
    public void luckyPlusPagesSellInTheFirstRangeAfterMoreNumber() {
        screen.findViewById(R.id.tv_num_tabNLP).performClick();
        // A later range is chosen and then More Number moves the sale to another series; the
        // totals below still price the first range's row.
        onPage(R.id.tv_series_nlp_rs11, R.id.tvNlpRange3).performClick();
        onPage(R.id.tv_series_nlp_rs11, R.id.btn_moreNumber).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(3).performClick();
        type(R.id.etNlprow12, "5");
        assertEquals("10.00", text(R.id.tv_series_nlp_rs1));

        screen.findViewById(R.id.tv_num_tabNewLP).performClick();
        onPage(R.id.tv_series_newlp_rs11, R.id.tvNlpRange3).performClick();
        onPage(R.id.tv_series_newlp_rs11, R.id.btn_moreNumber).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(3).performClick();
        type(R.id.etNewlprow12, "1");
        assertEquals("20.00", text(R.id.tv_series_newlp_rs1));
    }

    @Test
    public void luckyPlusPagesAddUpTheirAmountsOnACommaDecimalPhone() throws Exception {
        // The default locale is saved and restored in finally so later tests are not affected.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // the Series screen opens again on the phone's locale
            screen.findViewById(R.id.btn_numberGame).performClick();
            openSeriesFrom(AppHost.next(screen));
            screen.findViewById(R.id.tv_num_tabNLP).performClick();
            type(R.id.etNlprow12, "5");
            assertEquals("10.00", text(R.id.tv_series_nlp_rs11));
            screen.findViewById(R.id.tv_num_tabNewLP).performClick();
            type(R.id.etNewlprow12, "1");
            assertEquals("20.00", text(R.id.tv_series_newlp_rs11));
            LotteryServer.Ticket ticket = buy();
            assertEquals(20.0, ticket.amount, 0.001);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void aSaleAnsweredWithoutItsTicketIsReported() {
        // The server now records each sale but answers without the ticket, so each of the four
        // pages must show the same alert.
        server.answersCutShort = true;
        type(R.id.etRsNum10s, "2");
        AppHost.press(screen, 55051);
        assertEquals("Invalid Server responce.", AppHost.alert());

        ShadowAlertDialog.reset();
        screen.findViewById(R.id.tv_num_tabLN).performClick();
        AppHost.waitUntil(() -> screen.findViewById(R.id.et_seriestransno) != null);
        for (int choice : new int[] {R.id.rdb2, R.id.rdb24, R.id.rdbx, R.id.rdb43, R.id.rdb5A, R.id.rdb62}) {
            screen.findViewById(choice).performClick();
        }
        type(R.id.et_seriestransno, "1234");
        AppHost.press(screen, 55051);
        assertEquals("Invalid Server responce.", AppHost.alert());

        ShadowAlertDialog.reset();
        screen.findViewById(R.id.tv_num_tabNLP).performClick();
        type(R.id.etNlprow12, "5");
        AppHost.press(screen, 55051);
        assertEquals("Invalid Server responce.", AppHost.alert());

        ShadowAlertDialog.reset();
        screen.findViewById(R.id.tv_num_tabNewLP).performClick();
        AppHost.waitUntil(() -> screen.findViewById(R.id.etNewlprow12) != null);
        type(R.id.etNewlprow12, "1");
        AppHost.press(screen, 55051);
        assertEquals("Invalid Server responce.", AppHost.alert());
        // All four sales reached the server even though every answer was rejected.
        assertEquals(4, server.tickets.size());
    }

    @Test
    public void theNormalPageSellsOnAPhoneWithADecimalComma() {
        java.util.Locale phone = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            type(R.id.etRsNum10s, "2");
            // 2 in row 10 sells for 40.00 even when the phone writes decimals with a comma.
            assertEquals(40.0, buy().amount, 0.001);
        } finally {
            java.util.Locale.setDefault(phone);
        }
    }
}
