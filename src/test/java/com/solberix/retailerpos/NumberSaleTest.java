/*
 * Drives the number-game sale screen through a logged-in app against the test LotteryServer, one
 * scenario per test. Each test first reaches the game through openNumberGame, which sets the
 * screen field that every helper reads. The tap and press helpers type quantities or numbers and
 * press Buy. sold() then ties the server's first recorded ticket to the receipt the screen
 * printed. Tests check the ticket's amount, folder and draws, the printed lines, the screen's
 * labels and the alerts raised for refused sales. Some tests change server fields or the default
 * locale to reach refusal and formatting paths.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solberix.common.ServerResponseChecker;
import com.solberix.retailerposr333.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberSaleTest {

    /**
     * Keypad codes passed to AppHost.press next to digit characters; BUY submits the sale and
     * CLEAR empties the typed entries.
     */
    private static final int BUY = 55051;
    private static final int CLEAR = 55052;

    private LotteryServer server;
    /**
     * The activity every helper reads. It is replaced when a test moves to another activity, as
     * the online-game test does.
     */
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
     * The lookup of etRsNum10 is the readiness check: the helpers below assume the normal page's
     * fields exist before a test types.
     */
    private void openNumberGame() {
        screen = AppHost.logIn();
        AppHost.waitUntil(() -> screen.findViewById(R.id.etRsNum10) != null);
    }

    /** Taps a tab of the screen and waits for its page. */
    private void openPage(int tab, int field) {
        screen.findViewById(tab).performClick();
        AppHost.waitUntil(() -> screen.findViewById(field) != null);
    }

    /** Taps a field of the page, as a retailer does before typing on the keypad. */
    private void tap(int id) {
        // Focus is requested before the click, so the page's handlers see this field as the active
        // one when the keypad is pressed next.
        View field = screen.findViewById(id);
        field.requestFocus();
        field.performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LotteryServer.Ticket sold() {
        // Both conditions are needed. A ticket on the server alone does not prove the screen
        // finished the sale, so the printout must also carry that ticket's transaction number.
        // Only the first ticket is returned, so this helper suits only a test's first sale.
        assertTrue(AppHost.waitUntil(() -> !server.tickets.isEmpty()
                && AppHost.printed(screen).contains("Trans No : " + server.tickets.get(0).transaction)));
        return server.tickets.get(0);
    }

    @Test
    public void normalPageSellsTheQuantitiesAndPrintsTheTicket() {
        openNumberGame();
        tap(R.id.etRsNum12);
        AppHost.press(screen, '3', BUY);
        LotteryServer.Ticket ticket = sold();
        // Rs 60 is ten numbers (5020-5029) × quantity 3 × Rs 2 each; the rate matches the lucky
        // number test, where one number at quantity 1 costs 2.0.
        assertEquals(60.0, ticket.amount, 0.001);
        assertTrue(ticket.folder.endsWith("/fourdnumpos/"));
        assertTrue(AppHost.printed(screen).contains("5020-5029 x 3"));
        assertEquals(ticket.transaction, text(R.id.tv_lastTransNumber));
        assertEquals("60.00", text(R.id.tv_lastReqSaleAmt));
        // The balance label may be masked with a leading "*". One click reveals it, and a second
        // click could mask it again, so the click is made only when the mask is present.
        if (text(R.id.tv_rsf1_detailcrdlimit2).startsWith("*")) {
            screen.findViewById(R.id.tv_rsf1_detailcrdlimit2).performClick();
        }
        assertEquals("Rs. 3739.50", text(R.id.tv_rsf1_detailcrdlimit2));
        // A completed sale must empty the quantity field that was typed into.
        assertEquals("", text(R.id.etRsNum12));
    }

    @Test
    public void luckyPlusPageSellsARange() {
        openNumberGame();
        openPage(R.id.tv_num_tabNLP, R.id.etNlprow13);
        tap(R.id.etNlprow13);
        AppHost.press(screen, '5', BUY);
        // Rs 10 is one number (5003) × quantity 5 × Rs 2, which is exactly the page's minimum.
        assertEquals(10.0, sold().amount, 0.001);
        assertTrue(AppHost.printed(screen).contains("5003 x 5"));
    }

    @Test
    public void luckyNumberPageSellsOneNumber() {
        openNumberGame();
        openPage(R.id.tv_num_tabLN, R.id.etv_NtransNumber);
        tap(R.id.etv_NtransNumber);
        // Five digits form one ticket number; the refusal test shows that four digits are not
        // accepted.
        AppHost.press(screen, '1', '2', '3', '4', '5', BUY);
        assertEquals(2.0, sold().amount, 0.001);
        assertTrue(AppHost.printed(screen).contains("12345 x 1"));
    }

    @Test
    public void onlineGameSellsFromItsOwnFolder() {
        openNumberGame();
        screen.findViewById(R.id.btn_numberGame6).performClick();
        // The game button starts a new activity, so later lookups must use that activity instead
        // of the login screen.
        screen = AppHost.next(screen);
        AppHost.waitUntil(() -> screen.findViewById(R.id.etRsNum10) != null);
        tap(R.id.etRsNum10);
        AppHost.press(screen, '1', BUY);
        LotteryServer.Ticket ticket = sold();
        assertTrue(ticket.folder.endsWith("/fourdnumpos6/"));
        assertTrue(ticket.draws.get(0).startsWith("ON"));
    }

    @Test
    public void pagesRefuseWhatTheyCannotSell() {
        openNumberGame();
        tap(R.id.etRsNum10);
        // Buy with nothing typed must be refused before anything reaches the server.
        AppHost.press(screen, BUY);
        assertEquals("Please purchase at least one lottery", AppHost.alert());

        openPage(R.id.tv_num_tabNLP, R.id.etNlprow13);
        tap(R.id.etNlprow13);
        // Quantity 4 on one number comes to 4 × Rs 2 = Rs 8, which is under the Rs 10 minimum
        // quoted in the alert.
        AppHost.press(screen, '4', BUY);
        assertEquals("Minimum lottery amount should be ₹ 10.00", AppHost.alert());

        openPage(R.id.tv_num_tabLN, R.id.etv_NtransNumber);
        tap(R.id.etv_NtransNumber);
        AppHost.press(screen, '1', '2', '3', '4', BUY);
        assertEquals("Invalid ticket number.", ((EditText) screen.findViewById(R.id.etv_NtransNumber)).getError());
        // None of the three refusals reached the server.
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void tooLittleBalanceIsRefusedByTheScreenAndByTheServer() {
        // At this credit use, the screen's own check refuses the Rs 60 sale before sending it.
        server.creditUsed = 4950;
        openNumberGame();
        tap(R.id.etRsNum12);
        AppHost.press(screen, '3', BUY);
        assertEquals("Sorry! Insufficient balance to make this transaction", AppHost.alert());

        server.creditUsed = 4990;
        // CLEAR removes the earlier quantity 3 before '1' is typed. The Rs 20 sale then passes the
        // screen check and is refused by the server in its own upper-case wording.
        AppHost.press(screen, CLEAR, '1', BUY);
        assertEquals("INSUFFICIENT BALANCE", AppHost.alert());
        assertTrue(server.tickets.isEmpty());
        // an error marker with no text after it
        assertFalse(ServerResponseChecker.handleResponse("#ERROR#", screen));
        assertEquals("", AppHost.alert());
    }

    @Test
    public void advanceDrawsAreSoldInOneTicket() {
        openNumberGame();
        screen.findViewById(R.id.btn_advancdraw).performClick();
        Intent pick = shadowOf(screen).peekNextStartedActivity();
        Activity draws = AppHost.next(screen);
        // Views 1004 and 1001 of the draw chooser are clicked by id. Result code 222 is then
        // handed back to the sale screen by hand, because Robolectric does not deliver activity
        // results on its own.
        draws.findViewById(1004).performClick();
        draws.findViewById(1001).performClick();
        shadowOf(screen).receiveResult(pick, 222, null);
        assertEquals("Advance Draw Selected", text(R.id.btn_advancdraw));
        // The draw codes are read back from AdvanceDraw's stored selection, so the expected count
        // follows whatever the chooser offered.
        String[] offered = AdvanceDraw.getSelectedDrawCodes().split(",");
        tap(R.id.etRsNum12);
        AppHost.press(screen, '3');
        // The total shown before Buy is already multiplied by the number of draws; with two draws
        // it would read "120.00".
        assertEquals(String.format("%.2f", 60.0 * offered.length), text(R.id.tv_numberrs11));
        AppHost.press(screen, BUY);
        LotteryServer.Ticket ticket = sold();
        // The ticket must carry every chosen draw in the same order, not one ticket per draw.
        assertEquals(Arrays.asList(offered), ticket.draws);
        assertEquals(60.0 * offered.length, ticket.amount, 0.001);
    }

    @Test
    public void resultShowsTodaysEncryptedChart() {
        openNumberGame();
        screen.findViewById(R.id.btnRsultChart).performClick();
        // The button label changes to start with "Result " once the chart has loaded, and that
        // change is the signal that the result fields are filled.
        assertTrue(AppHost.waitUntil(() -> text(R.id.btnRsultChart).startsWith("Result ")));
        // The first and tenth result rows are checked only against their series (50xx and 59xx),
        // since the drawn numbers vary.
        assertTrue(text(R.id.tv_resultnum1).matches("50\\d\\d"));
        assertTrue(text(R.id.tv_resultnum10).matches("59\\d\\d"));
    }

    @Test
    public void resultOfADrawNotHeldYetIsNotAvailable() {
        openNumberGame();
        // the server's clock is two hours behind, so the draw an hour before the next one has no results yet
        server.clockSkewSeconds = -2 * 3600;
        screen.findViewById(R.id.btnRsultChart).performClick();
        assertTrue(AppHost.waitUntil(() -> text(R.id.btnRsultChart).startsWith("Result ")
                && text(R.id.tv_resultnum1).equals("Not Available")));
        // When the result is not available, only the first row carries the message and the other
        // rows stay empty.
        assertEquals("", text(R.id.tv_resultnum10));
    }

    @Test
    public void moreNumbersChangesTheBlock() {
        openNumberGame();
        screen.findViewById(R.id.btn_moreNumber).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing entry 3 of the picker moves the page to the 3000 block. The same field then
        // maps to 3020-3029, where it held 5020-5029 in the default 5000 block.
        picker.findViewById(3).performClick();
        assertEquals("3000-3099 (2*10)", text(R.id.tv_number_normal_seriescol1));
        tap(R.id.etRsNum12);
        AppHost.press(screen, '1', BUY);
        sold();
        assertTrue(AppHost.printed(screen).contains("3020-3029 x 1"));
    }

    @Test
    public void luckyPlusFamilyPackEvenOddAllAndClear() {
        openNumberGame();
        openPage(R.id.tv_num_tabNLP, R.id.etNlprow13);
        ((CheckBox) screen.findViewById(R.id.chbox_familypack)).setChecked(true);
        tap(R.id.etNlprow13);
        AppHost.press(screen, '2');
        // With the family pack checked, one typed quantity is copied into the linked cells 13, 40
        // and 68, and CLEAR then empties all of them.
        assertEquals("2", text(R.id.etNlprow13));
        assertEquals("2", text(R.id.etNlprow40));
        assertEquals("2", text(R.id.etNlprow68));
        AppHost.press(screen, CLEAR);
        assertEquals("", text(R.id.etNlprow13));
        assertEquals("", text(R.id.etNlprow40));

        ((Spinner) screen.findViewById(R.id.spinner_evenodd)).setSelection(1);
        // Setting a spinner's selection notifies its listener through the main looper, so the
        // looper is idled before the enabled states are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Selection 1 disables cell 13 and keeps cell 12 editable; selection 0 restores all cells
        // before the "all" box is checked.
        assertFalse(screen.findViewById(R.id.etNlprow13).isEnabled());
        assertTrue(screen.findViewById(R.id.etNlprow12).isEnabled());
        ((Spinner) screen.findViewById(R.id.spinner_evenodd)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        ((CheckBox) screen.findViewById(R.id.chk_numAll)).setChecked(true);
        tap(R.id.etNlprow12);
        AppHost.press(screen, '5', BUY);
        // The expected amount is quantity 5 × Rs 2 × 97 = Rs 970, which is far more than the
        // single cell that was typed.
        assertEquals(5 * 2 * 97.0, sold().amount, 0.001);
    }

    @Test
    public void newLuckyPlusFamilyPackSellsAllLinkedNumbersAtTheChosenRate() {
        openNumberGame();
        openPage(R.id.tv_num_tabNewLP, R.id.etNlpRow_new13);
        ((Spinner) screen.findViewById(R.id.spinner_numlpls)).setSelection(1);
        ((CheckBox) screen.findViewById(R.id.chbox_Nlpfamilypack)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.etNlpRow_new13);
        AppHost.press(screen, '1');
        // Typing into cell 13 fills its linked cell 95 as well. The sale then costs 8 × 40 = Rs
        // 320, and 5085 is one of the printed linked numbers.
        assertEquals("1", text(R.id.etNlpRow_new95));
        AppHost.press(screen, BUY);
        assertEquals(8 * 40.0, sold().amount, 0.001);
        assertTrue(AppHost.printed(screen).contains("5085 x 1"));
    }

    @Test
    public void anotherDrawIsPickedCountedDownToAndSold() {
        openNumberGame();
        screen.findViewById(R.id.tv_lotteryname).performClick();
        Intent scheme = shadowOf(screen).getNextStartedActivity();
        // The prize scheme opened for the default draw uses lotcode NL1.
        assertTrue(scheme.getStringExtra("url").endsWith("/fourdnumpos/prizescheme.php3?lotcode=NL1"));

        tap(R.id.etRsNum12);
        AppHost.press(screen, '3');
        ((Spinner) screen.findViewById(R.id.spinner_numberdrawTime)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching the draw time to entry 1 renames the lottery and also drops the quantity typed
        // for the previous draw.
        assertTrue(text(R.id.tv_lotteryname).startsWith("NL DRAW"));
        assertEquals("", text(R.id.etRsNum12));
        String left = text(R.id.remTime);
        // The remaining time is zero-padded "HH:MM:SS", so comparing the strings orders them the
        // same way as the times. This checks that more than ten minutes are left and that five
        // idle seconds make the countdown smaller.
        assertTrue(left.compareTo("00:10:00") > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(R.id.remTime).compareTo(left) < 0);

        tap(R.id.etRsNum12);
        AppHost.press(screen, '1', BUY);
        // The sale goes out under the picked draw NL2, not the default NL1.
        assertEquals(Arrays.asList("NL2"), sold().draws);
    }

    @Test
    public void aSaleAnsweredWithoutItsTicketIsReportedOnEachPage() {
        openNumberGame();
        // From now on the server records each sale but cuts its answer short, so the screen never
        // receives its ticket.
        server.answersCutShort = true;
        tap(R.id.etRsNum12);
        AppHost.press(screen, '3', BUY);
        assertEquals("Invalid Server responce.", AppHost.alert());

        // The dialog raised by the previous page is forgotten, so the next assertion cannot pass
        // on a stale alert.
        ShadowAlertDialog.reset();
        openPage(R.id.tv_num_tabNLP, R.id.etNlprow13);
        tap(R.id.etNlprow13);
        AppHost.press(screen, '5', BUY);
        assertEquals("Invalid Server responce.", AppHost.alert());

        ShadowAlertDialog.reset();
        openPage(R.id.tv_num_tabNewLP, R.id.etNlpRow_new13);
        tap(R.id.etNlpRow_new13);
        AppHost.press(screen, '5', BUY);
        assertEquals("Invalid Server responce.", AppHost.alert());

        ShadowAlertDialog.reset();
        openPage(R.id.tv_num_tabLN, R.id.etv_NtransNumber);
        tap(R.id.etv_NtransNumber);
        AppHost.press(screen, '1', '2', '3', '4', '5', BUY);
        assertEquals("Invalid Server responce.", AppHost.alert());
        // Each of the four pages reached the server, even though every page reported the answer as
        // invalid.
        assertEquals(4, server.tickets.size());
    }

    @Test
    public void aRowFilledInEvenModeLeavesTheNextCellCounted() {
        openNumberGame();
        openPage(R.id.tv_num_tabNLP, R.id.etNlprow13);
        ((Spinner) screen.findViewById(R.id.spinner_evenodd)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.etNlpRow1);
        AppHost.press(screen, '2');
        tap(R.id.etNlprow22);
        AppHost.press(screen, '3');
        // The row entry and the separate cell entry together must show up in the row's quantity
        // total as "13".
        assertEquals("13", text(R.id.tv_numberqty211));

        openPage(R.id.tv_num_tabNewLP, R.id.etNlpRow_new13);
        ((Spinner) screen.findViewById(R.id.spinner_Nlpevenodd)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.etNlpLRow_new1);
        AppHost.press(screen, '2');
        tap(R.id.etNlpRow_new22);
        AppHost.press(screen, '3');
        assertEquals("13", text(R.id.tv_numberqty_new211));
    }

    @Test
    public void pagesSellOnAPhoneWithADecimalComma() {
        openNumberGame();
        Locale phone = Locale.getDefault();
        // The default locale is JVM-wide and is restored in the finally block, so later tests
        // still format with the phone's locale. Under Locale.GERMANY, amounts formatted by the app
        // use a decimal comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(R.id.etRsNum12);
            AppHost.press(screen, '3', BUY);
            assertEquals(60.0, sold().amount, 0.001);

            openPage(R.id.tv_num_tabNLP, R.id.etNlprow13);
            tap(R.id.etNlprow13);
            AppHost.press(screen, '5', BUY);
            // Later sales are counted by the number of tickets, because sold() only ever returns
            // the first one.
            assertTrue(AppHost.waitUntil(() -> server.tickets.size() == 2));

            openPage(R.id.tv_num_tabNewLP, R.id.etNlpRow_new13);
            tap(R.id.etNlpRow_new13);
            AppHost.press(screen, '1', BUY);
            assertTrue(AppHost.waitUntil(() -> server.tickets.size() == 3));
        } finally {
            Locale.setDefault(phone);
        }
    }
}
