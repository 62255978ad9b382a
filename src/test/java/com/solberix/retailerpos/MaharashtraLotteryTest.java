/*
 * Drives the Maharashtra lottery screen against an in-process LotteryServer; the screen is reached
 * by logging in and clicking its button. Entries are typed key by key into cells found by resource
 * name or by row position in table1. GO sends the sale and CLEAR empties the form, and each test
 * compares the server's recorded tickets, the screen's labels and the slip written to the print
 * output file. Spinner position 0 is the type-2 draw and position 1 type one. Server conditions
 * such as credit used or twin draws are set before the screen opens.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.epson.eposprint.Print;
import com.solberix.common.AppConfig;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaharashtraLotteryTest {

    /**
     * Key codes passed to AppHost.press for the GO and CLEAR buttons.
     */
    private static final int GO = 55051;
    private static final int CLEAR = 55052;

    private LotteryServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    /** Logs in and presses the Maharashtra button, as a retailer would; the screen shows its first draw (type 2). */
    private Activity openScreen() {
        Activity game = AppHost.logIn();
        game.findViewById(R.id.btn_maharashtraGame).performClick();
        Activity screen = AppHost.next(game);
        assertEquals(ActivityMaharashtraLottery.class, screen.getClass());
        return screen;
    }

    private static void choose(Activity screen, int draw) {
        ((Spinner) screen.findViewById(R.id.spinner_loterylistmh)).setSelection(draw);
        AppHost.waitUntil(() -> true);
    }

    private static void type(Activity screen, EditText cell, String digits) {
        cell.requestFocus();
        for (char digit : digits.toCharArray()) {
            AppHost.press(screen, digit);
        }
    }

    private static EditText cell(Activity screen, int row, int column) {
        // Cell ids are looked up by resource name built from row and column, so row 2 column 1
        // resolves etMhTable21.
        return screen.findViewById(screen.getResources().getIdentifier("etMhTable" + row + column, "id",
                screen.getPackageName()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String printed(Activity screen) throws Exception {
        File out = new File(screen.getFilesDir(), Print.OUTPUT_FILE);
        // Waits for a non-empty output file and a filled transaction label, so the slip is read
        // only after the sale has finished.
        AppHost.waitUntil(() -> out.exists() && out.length() > 0 && text(screen, R.id.tv_lastTransNumber).length() > 0);
        return new String(Files.readAllBytes(out.toPath()), "UTF-8");
    }

    @Test
    public void typeOneNumbersAreSoldForEverySeriesAndPrinted() throws Exception {
        Activity screen = openScreen();
        choose(screen, 1);
        ((CheckBox) screen.findViewById(R.id.chk_mhall)).performClick();
        type(screen, cell(screen, 1, 1), "67890");
        type(screen, cell(screen, 1, 2), "4321");
        assertEquals("67890", cell(screen, 2, 1).getText().toString());
        assertFalse(cell(screen, 2, 1).isEnabled());
        assertEquals("4", text(screen, R.id.total_mhqty));
        assertEquals("40.00", text(screen, R.id.total_mhrs));
        AppHost.press(screen, GO);
        String ticket = printed(screen);
        LotteryServer.Ticket sold = server.tickets.get(0);
        assertEquals(40.0, sold.amount, 0.001);
        assertEquals(sold.transaction, text(screen, R.id.tv_lastTransNumber));
        assertEquals("40.00", text(screen, R.id.tv_lastReqSaleAmt));
        // The revealed balance drops by the sale: 3799.50 - 40.00 = 3759.50.
        screen.findViewById(R.id.tv_rsf1_detailcrdlimit2).performClick();
        assertEquals("Rs. 3759.50", text(screen, R.id.tv_rsf1_detailcrdlimit2));
        assertTrue(ticket, ticket.contains("52   67890   1") && ticket.contains("53   67890   1"));
        assertTrue(ticket, ticket.contains("approved by the \nGovt. of Maharashtra."));
        // The transaction number is also kept in shared preferences.
        assertEquals(sold.transaction,
                screen.getSharedPreferences("T3_MAHARASHTRA_PREF", 0).getString("user_trno", ""));
        assertEquals("", cell(screen, 1, 1).getText().toString());
    }

    @Test
    public void typeTwoSeriesRangeIsSoldWithItsQuantity() throws Exception {
        Activity screen = openScreen();
        // Child 1 of table1 is used as an entry row with cells series from, to, number and
        // quantity; 30 to 32 is three series, so quantity 3 and 30.00.
        TableRow row = (TableRow) ((TableLayout) screen.findViewById(R.id.table1)).getChildAt(1);
        type(screen, (EditText) row.getChildAt(0), "30");
        type(screen, (EditText) row.getChildAt(1), "32");
        type(screen, (EditText) row.getChildAt(2), "65432");
        assertEquals("3", ((EditText) row.getChildAt(3)).getText().toString());
        assertEquals("30.00", text(screen, R.id.total_mhrs));
        AppHost.press(screen, GO);
        String ticket = printed(screen);
        assertEquals(30.0, server.tickets.get(0).amount, 0.001);
        assertEquals("MH1", server.tickets.get(0).draws.get(0));
        assertTrue(ticket, ticket.contains("30-32   65432   3"));
    }

    @Test
    public void aPhoneWithCommaDecimalsTotalsAndSellsInPoints() throws Exception {
        Activity screen = openScreen();
        java.util.Locale phone = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            choose(screen, 1);
            ((CheckBox) screen.findViewById(R.id.chk_mhall)).performClick();
            type(screen, cell(screen, 1, 1), "67890");
            type(screen, cell(screen, 1, 2), "4321");
            assertEquals("40.00", text(screen, R.id.total_mhrs));
            // GO is pressed while the German locale is still set, so the request is built under
            // it, and the server must still record 40.0.
            AppHost.press(screen, GO);
        } finally {
            java.util.Locale.setDefault(phone);
        }
        printed(screen);
        assertEquals(40.0, server.tickets.get(0).amount, 0.001);
    }

    @Test
    public void aSaleAnsweredWithoutItsTicketIsReported() {
        Activity screen = openScreen();
        TableRow row = (TableRow) ((TableLayout) screen.findViewById(R.id.table1)).getChildAt(1);
        type(screen, (EditText) row.getChildAt(0), "30");
        type(screen, (EditText) row.getChildAt(1), "32");
        type(screen, (EditText) row.getChildAt(2), "65432");
        // A cut-short answer is reported as invalid even though the server has recorded the
        // ticket.
        server.answersCutShort = true;
        AppHost.press(screen, GO);
        assertEquals("Invalid Server responce.", AppHost.alert());
        assertEquals(1, server.tickets.size());
    }

    @Test
    public void typeTwoQuantityFillsItsOwnRowsSeriesToWithLeadingZeros() throws Exception {
        Activity screen = openScreen();
        // In row 3, from 01 with quantity 3 fills series to as 03 in two digits and sells 01-03.
        TableRow row = (TableRow) ((TableLayout) screen.findViewById(R.id.table1)).getChildAt(3);
        type(screen, (EditText) row.getChildAt(0), "01");
        type(screen, (EditText) row.getChildAt(2), "12345");
        EditText quantity = (EditText) row.getChildAt(3);
        quantity.requestFocus();
        quantity.setSelection(quantity.length());
        AppHost.press(screen, -5, '3');
        assertEquals("03", ((EditText) row.getChildAt(1)).getText().toString());
        AppHost.press(screen, GO);
        String ticket = printed(screen);
        assertTrue(ticket, ticket.contains("01-03   12345   3"));
    }

    @Test
    public void twoDrawsAtOneTimeAreBothListedAndChosen() {
        server.twinDraws = true;
        Activity screen = openScreen();
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinner_loterylistmh)).getCount());
        choose(screen, 1);
        String first = AppConfig.currentDrawCode;
        choose(screen, 2);
        assertEquals(Set.of("MH2", "MH3"), Set.of(first, AppConfig.currentDrawCode));
    }

    @Test
    public void aDigitTypedBeforeASeriesIsCheckedWhereItGoes() {
        Activity screen = openScreen();
        TableRow row = (TableRow) ((TableLayout) screen.findViewById(R.id.table1)).getChildAt(1);
        EditText from = (EditText) row.getChildAt(0);
        EditText to = (EditText) row.getChildAt(1);
        // A digit inserted at the start is checked on the value it makes: 3 before 5 gives 35,
        // which series from keeps, while 5 before 3 is refused in series to, leaving 3.
        type(screen, from, "5");
        from.setSelection(0);
        AppHost.press(screen, '3');
        assertEquals("35", from.getText().toString());
        type(screen, to, "3");
        to.setSelection(0);
        AppHost.press(screen, '5');
        assertEquals("3", to.getText().toString());
    }

    @Test
    public void luckyPickOfOneSeriesSellsTheCount() throws Exception {
        Activity screen = openScreen();
        choose(screen, 1);
        screen.findViewById(R.id.chk_mhluckypick).performClick();
        // Two presses and series spinner position 2 give a count of 3 and 30.00; three slip lines
        // for series 53 split the text into four parts.
        AppHost.press(screen, 55000, 55000);
        ((Spinner) screen.findViewById(R.id.spinner_loteryseries)).setSelection(2);
        AppHost.waitUntil(() -> true);
        assertEquals("30.00", text(screen, R.id.total_mhrs));
        AppHost.press(screen, GO);
        String ticket = printed(screen);
        assertEquals(30.0, server.tickets.get(0).amount, 0.001);
        assertEquals(3, ticket.split("\n53   ").length - 1);
    }

    @Test
    public void clearEmptiesTheForm() {
        Activity screen = openScreen();
        choose(screen, 1);
        type(screen, cell(screen, 1, 1), "12345");
        assertEquals("10.00", text(screen, R.id.total_mhrs));
        AppHost.press(screen, CLEAR);
        assertEquals("", cell(screen, 1, 1).getText().toString());
        assertEquals("", text(screen, R.id.total_mhrs));
    }

    @Test
    public void numberOutsideItsSeriesRangeIsRefused() {
        Activity screen = openScreen();
        choose(screen, 1);
        type(screen, cell(screen, 1, 1), "12345");
        // 12345 in row 2 is outside that series' 50000-99999 range, so GO raises an alert and no
        // ticket is recorded.
        type(screen, cell(screen, 2, 1), "12345");
        AppHost.press(screen, GO);
        assertEquals("Please Enter valid number between 50000-99999", AppHost.alert());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void duplicateNumberInASeriesIsRefused() {
        Activity screen = openScreen();
        choose(screen, 1);
        type(screen, cell(screen, 1, 1), "55555");
        // The same number twice in one series is refused before any ticket is recorded.
        type(screen, cell(screen, 1, 2), "55555");
        AppHost.press(screen, GO);
        assertEquals("Duplicate number are not allowed", AppHost.alert());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void tooLittleBalanceIsRefusedBeforeAnyRequest() {
        // Credit is used before login, so the app already knows the balance is too low and refuses
        // without a request.
        server.creditUsed = 4995;
        Activity screen = openScreen();
        choose(screen, 1);
        type(screen, cell(screen, 1, 1), "55555");
        AppHost.press(screen, GO);
        assertEquals("Sorry! Insufficient balance to make this transaction", AppHost.alert());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void prizeSchemeAndCheckWinningOpenTheirScreens() {
        Activity screen = openScreen();
        screen.findViewById(R.id.tv_lotteryname).performClick();
        Intent scheme = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), scheme.getComponent().getClassName());
        // MH1 is the type-2 draw shown first; its prize scheme uses the newscheme page, and Check
        // Winning passes mh as the game.
        assertTrue(scheme.getStringExtra("url").endsWith("/mhlotterypos/prizescheme_newscheme.php3?lotcode=MH1"));
        screen.findViewById(R.id.btn_mhPLSTWI).performClick();
        Intent winning = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityTicketWinning.class.getName(), winning.getComponent().getClassName());
        assertEquals("mh", winning.getStringExtra("game"));
    }

    @Test
    public void countdownShowsTheTimeLeftToTheChosenDraw() {
        Activity screen = openScreen();
        AppHost.waitUntil(() -> text(screen, R.id.remTime).length() > 0);
        String left = text(screen, R.id.remTime);
        // The first draw must be 00:00 to 00:10:59 away and the third spinner entry 00:20 to
        // 00:30:59; waiting for the second pattern gives the countdown time to switch draws before
        // the assert.
        assertTrue(left, left.matches("00:(0\\d|10):[0-5]\\d"));
        choose(screen, 2);
        AppHost.waitUntil(() -> text(screen, R.id.remTime).matches("00:(2\\d|30):.*"));
        assertTrue(text(screen, R.id.remTime), text(screen, R.id.remTime).matches("00:(2\\d|30):[0-5]\\d"));
    }
}
