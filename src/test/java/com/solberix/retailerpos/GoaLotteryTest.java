/*
 * Drives the Goa lottery screen end to end against an in-process LotteryServer. Each test starts
 * logged in on the screen that btn_govGame opens, types entries key by key, presses Buy, then
 * checks the ticket the server recorded and the slip the app printed. The spinner picks the draw
 * type (1, 2 or 3), and pickDraw returns that type's grid in layout order, so in types 2 and 3
 * each row takes four cells: series from, series to, number, quantity. Refusals are read from the
 * latest alert dialog. Server faults are injected by setting fields on the shared server before
 * Buy is pressed.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.common.AppSettings;
import com.solberix.retailerposr333.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoaLotteryTest {

    /**
     * Shared with the app through AppHost: tests set its fields (unreachable folders, credit used,
     * twin draws, cut-short answers) before acting, and read its tickets and requests afterwards.
     */
    private LotteryServer server;
    private Activity goa;

    @Before
    public void openGoa() throws Exception {
        server = AppHost.server();
        BluetoothAdapter.getDefaultAdapter().enable();
        Activity first = AppHost.logIn();
        first.findViewById(R.id.btn_govGame).performClick();
        goa = AppHost.next(first);
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    private void type(int cell, String keys) {
        type((EditText) goa.findViewById(cell), keys);
    }

    private void type(EditText field, String keys) {
        // Focus comes first so each pressed key lands in this field, and keys go through
        // AppHost.press rather than setText so the screen's own key handling runs as it would for
        // a retailer.
        field.requestFocus();
        for (char key : keys.toCharArray()) {
            AppHost.press(goa, key);
        }
    }

    /** Picks the spinner's draw of this type (GOA1, GOA2, GOA3 come in time order) and returns its entry grid. */
    private List<EditText> pickDraw(int type) {
        ((Spinner) goa.findViewById(R.id.spinner_loterylistmh)).setSelection(type - 1);
        // Idling the main looper lets the spinner's selection callback run and rebuild the grid
        // before it is read, so the cells collected belong to the newly chosen draw type.
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> cells = new ArrayList<>();
        // Draw type 1 has no table1 (the last test checks this), so collect then receives null and
        // the returned list is empty.
        collect(goa.findViewById(R.id.table1), cells);
        return cells;
    }

    /**
     * Walks depth-first with the parent before its children, so cells come out in on-screen order:
     * in types 2 and 3, index 4 starts the second row and index 8 the third.
     */
    private static void collect(View view, List<EditText> cells) {
        if (view instanceof EditText) {
            cells.add((EditText) view);
        }
        // The instanceof check in the loop condition ends the walk at leaf views and at null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }

    private String text(int id) {
        return ((TextView) goa.findViewById(id)).getText().toString();
    }

    /** Presses Buy and waits for the sale to be shown as the last transaction. */
    private LotteryServer.Ticket buy() {
        AppHost.press(goa, 55051);
        // Waits for exactly one recorded ticket and a filled last-transaction label, since the
        // label is set only after the server answers; the ticket is then cross-checked against the
        // screen.
        assertTrue(AppHost.waitUntil(() -> server.tickets.size() == 1 && !text(R.id.tv_lastTransNumber).isEmpty()));
        LotteryServer.Ticket ticket = server.tickets.get(0);
        assertEquals(ticket.transaction, text(R.id.tv_lastTransNumber));
        // String.format uses the default locale, which is why the comma-decimal test calls buy
        // only after restoring the phone's locale.
        assertEquals(String.format("%.2f", ticket.amount), text(R.id.tv_lastReqSaleAmt));
        return ticket;
    }

    private String printed() throws Exception {
        // The cut marker ends a slip, so waiting for it keeps a half-written printout from being
        // read; the output is then read again in full.
        assertTrue(AppHost.waitUntil(() -> AppHost.printed(goa).contains("--- cut ---")));
        return AppHost.printed(goa);
    }

    /** Presses Buy where the app refuses the sale and returns the message it shows; nothing is sold. */
    private String refusedBuy() {
        AppHost.press(goa, 55051);
        // ProgressDialog is a subclass of AlertDialog, so the busy dialog shown while a request
        // runs has to be excluded or it would be taken as the refusal.
        assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        // An empty ticket list shows the refusal sold nothing, whether the app or the server
        // refused it.
        assertTrue(server.tickets.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void typeOneSaleSellsEachRowsNumbersAndPrintsTheTicket() throws Exception {
        // Rows A and B take one number each, so 2 numbers at 10.00 give the 20.00 total, and the
        // entry field is emptied after the sale.
        type(R.id.etMhTable11, "12345");
        type(R.id.etMhTable21, "54321");
        assertEquals("20.00", text(R.id.total_mhrs));
        LotteryServer.Ticket ticket = buy();
        assertEquals(20.0, ticket.amount, 0.001);
        assertEquals(List.of("GOA1"), ticket.draws);
        assertEquals("", text(R.id.etMhTable11));
        String printed = printed();
        assertTrue(printed, printed.contains("A 12345\nB 54321\nQty 2  Rs 20.00\nTr. No. " + ticket.transaction
                + "\n[barcode " + ticket.barcode + "]\nThis advice slip issued as proof"));
        assertTrue(printed, printed.contains("Govt. of Goa."));
        // Reopening the screen from the same intent must still show the last transaction, so it
        // outlives the activity instance.
        Activity again = AppHost.open(goa.getIntent());
        assertEquals(ticket.transaction, ((TextView) again.findViewById(R.id.tv_lastTransNumber)).getText().toString());
    }

    @Test
    public void typeTwoSaleSellsANumberOverASeriesRange() throws Exception {
        // Series 03 to 05 covers 03, 04 and 05, so the quantity cell fills with 3 and the sale
        // costs 3 x 10.00 = 30.0.
        List<EditText> row = pickDraw(2);
        type(row.get(0), "03");
        type(row.get(1), "05");
        type(row.get(2), "12345");
        assertEquals("3", row.get(3).getText().toString());
        LotteryServer.Ticket ticket = buy();
        assertEquals(30.0, ticket.amount, 0.001);
        assertEquals(List.of("GOA2"), ticket.draws);
        assertTrue(printed().contains("03-05 12345 x 3"));
    }

    @Test
    public void typeThreeSaleSellsLetterSeriesRangesAndBareNumbers() throws Exception {
        List<EditText> cells = pickDraw(3);
        // Row one covers A05 to A06 (two tickets of 1234), and cells 6 and 10 are the number cells
        // of rows two and three with no series, one ticket each: 2 + 1 + 1 = 4 tickets, 40.0.
        type(cells.get(0), "A05");
        type(cells.get(1), "A06");
        type(cells.get(2), "1234");
        type(cells.get(6), "4321");
        type(cells.get(10), "5678");
        assertEquals("4", text(R.id.total_mhqty));
        LotteryServer.Ticket ticket = buy();
        assertEquals(40.0, ticket.amount, 0.001);
        assertEquals(List.of("GOA3"), ticket.draws);
        String printed = printed();
        assertTrue(printed, printed.contains("A05-A06 1234 x 2\n4321 x 1\n5678 x 1"));
    }

    @Test
    public void luckyPickSellsTheChosenNumberOfTicketsTheServerPicks() throws Exception {
        // With all series and lucky pick both ticked, the two presses leave the count at 3, and
        // the slip must list three five-digit numbers in series A or B.
        goa.findViewById(R.id.chk_mhall).performClick();
        goa.findViewById(R.id.chk_mhluckypick).performClick();
        AppHost.press(goa, 55000, 55000);
        assertEquals("3", text(R.id.et_luckypic));
        assertEquals("30.00", text(R.id.total_mhrs));
        LotteryServer.Ticket ticket = buy();
        assertEquals(30.0, ticket.amount, 0.001);
        String printed = printed();
        assertTrue(printed, printed.matches("(?s).*\n[AB] \\d{5}\n[AB] \\d{5}\n[AB] \\d{5}\nQty 3 .*"));
    }

    @Test
    public void aNumberOutsideItsSeriesRangeIsRefusedEvenAfterAValidOne() {
        // Row A's first number is in range, so the refusal shows every cell is checked: 60000
        // falls outside A's 10000-49999.
        type(R.id.etMhTable11, "12345");
        type(R.id.etMhTable12, "60000");
        assertEquals("Please Enter valid number between 10000-49999", refusedBuy());
    }

    @Test
    public void aNumberTwiceOverOverlappingSeriesRangesIsRefused() {
        List<EditText> cells = pickDraw(2);
        // Ranges 01-05 and 04-09 overlap on 04 and 05, so 12345 would be sold twice in those
        // series.
        type(cells.get(0), "01");
        type(cells.get(1), "05");
        type(cells.get(2), "12345");
        type(cells.get(4), "04");
        type(cells.get(5), "09");
        type(cells.get(6), "12345");
        assertEquals("Duplicate number are not allowed", refusedBuy());
    }

    @Test
    public void aTypeThreeSeriesLetterAloneTakesAQuantityAndIsRefused() {
        List<EditText> row = pickDraw(3);
        // A bare series letter, even with a number and a quantity, is not a valid series from, so
        // Buy is refused.
        type(row.get(0), "A");
        type(row.get(2), "1234");
        row.get(3).requestFocus();
        AppHost.press(goa, -5, '2');
        assertEquals("Please Enter Valid Series From", refusedBuy());
    }

    @Test
    public void aTypeThreeQuantityPastTheLastSeriesIsRefusedAndCleared() {
        List<EditText> row = pickDraw(3);
        // Starting from A45, a quantity of 9 would run past the last series, so the app alerts at
        // once and leaves series to empty.
        type(row.get(0), "A45");
        type(row.get(2), "1357");
        row.get(3).requestFocus();
        AppHost.press(goa, -5, '9');
        assertEquals("Range To should be greater than Range From", AppHost.alert());
        assertEquals("", row.get(1).getText().toString());
    }

    @Test
    public void aTypeThreeQuantityAfterTheNumberAndSeriesFromFillsSeriesTo() {
        List<EditText> row = pickDraw(3);
        // The number is typed before series from, yet the quantity still fills series to, giving 2
        // tickets.
        type(row.get(2), "1234");
        type(row.get(0), "A05");
        row.get(3).requestFocus();
        row.get(3).setSelection(1);
        AppHost.press(goa, -5, '2');
        assertEquals("2", text(R.id.total_mhqty));
    }

    @Test
    public void seriesToIsZeroPaddedInItsOwnRowAfterTheSeriesLetter() {
        // In type 2, quantity 3 from 03 in the second row fills that row's series to as 05, padded
        // to two digits, and leaves the first row alone; in type 3, A5 with a number shows series
        // to as A05.
        List<EditText> cells = pickDraw(2);
        type(cells.get(4), "03");
        type(cells.get(6), "12345");
        cells.get(7).requestFocus();
        cells.get(7).setSelection(1);
        AppHost.press(goa, -5, '3');
        assertEquals("05", cells.get(5).getText().toString());
        assertEquals("", cells.get(1).getText().toString());
        cells = pickDraw(3);
        type(cells.get(0), "A5");
        type(cells.get(2), "1234");
        assertEquals("A05", cells.get(1).getText().toString());
    }

    @Test
    public void aTypeTwoSeriesIsCheckedAgainstTheNumbersOfItsOwnRow() throws Exception {
        List<EditText> row = pickDraw(2);
        type(row.get(0), "51");
        type(row.get(1), "52");
        type(row.get(2), "12345");
        // Series 51-52 require a number in 50000-99999, so 12345 is refused; the 55052 press then
        // empties the form before the retry with series 30-31.
        assertEquals("Please enter valid number range between 50000-99999", refusedBuy());
        AppHost.press(goa, 55052);
        type(row.get(0), "30");
        type(row.get(1), "31");
        type(row.get(2), "12345");
        assertEquals(20.0, buy().amount, 0.001);
        assertTrue(printed().contains("30-31 12345 x 2"));
    }

    @Test
    public void aPhoneWithCommaDecimalsTotalsAndSellsInPoints() throws Exception {
        // The phone's locale is saved and restored in finally, so the German default, which writes
        // decimals with a comma, does not leak into later tests; totals must still use points.
        Locale phone = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            type(R.id.etMhTable11, "12345");
            assertEquals("10.00", text(R.id.total_mhrs));
            List<EditText> row = pickDraw(2);
            type(row.get(0), "03");
            type(row.get(1), "05");
            type(row.get(2), "12345");
            assertEquals("30.00", text(R.id.total_mhrs));
        } finally {
            Locale.setDefault(phone);
        }
        // The total shows only the type-two range (30.00), and the sale runs after the locale is
        // restored.
        assertEquals(30.0, buy().amount, 0.001);
    }

    @Test
    public void aSaleTheServerFailsIsReportedToTheRetailer() {
        // Requests to the Goa folder fail for both a type-one and a type-three sale; each alert is
        // reset so the next read sees a fresh dialog.
        server.unreachableFolders.add("/goalotterypos_new/");
        type(R.id.etMhTable11, "12345");
        AppHost.press(goa, 55051);
        assertEquals("Network error. Please try again.", AppHost.alert());
        ShadowAlertDialog.reset();
        type(pickDraw(3).get(2), "1234");
        AppHost.press(goa, 55051);
        assertEquals("Network error. Please try again.", AppHost.alert());
        // an answer without its ticket part
        ShadowAlertDialog.reset();
        server.unreachableFolders.clear();
        // With the folder reachable again but the answer cut short, the app reports an invalid
        // response instead.
        server.answersCutShort = true;
        AppHost.press(goa, 55051);
        assertEquals("Invalid Server responce.", AppHost.alert());
    }

    @Test
    public void aTypeThreeLuckyPickSellsItsCount() throws Exception {
        // A type-three lucky pick with one press gives 2 tickets for 20.00, each printed as series
        // 01 in A or B with a four-digit number.
        pickDraw(3);
        goa.findViewById(R.id.chk_mhluckypick).performClick();
        AppHost.press(goa, 55000);
        assertEquals("20.00", text(R.id.total_mhrs));
        LotteryServer.Ticket ticket = buy();
        assertEquals(20.0, ticket.amount, 0.001);
        String printed = printed();
        assertTrue(printed, printed.matches("(?s).*\n[AB]01 \\d{4}\n[AB]01 \\d{4}\nQty 2 .*"));
    }

    @Test
    public void tooLittleBalanceIsRefusedByTheServerAndOnceRefreshedByTheApp() {
        // Credit is used up after login, so the app's cached balance still allows the sale and the
        // server refuses it. Once tapping the credit image refreshes the balance, the app refuses
        // by itself, as the unchanged request count shows.
        server.creditUsed = 4995;
        type(R.id.etMhTable11, "12345");
        assertEquals("#ERROR#Insufficient balance", refusedBuy());
        ShadowAlertDialog.reset();
        goa.findViewById(R.id.img_detailCrdLimit).performClick();
        assertTrue(AppHost.waitUntil(() -> AppSettings.getBalance() == 4995));
        type(R.id.etMhTable11, "12345");
        int requests = server.requests.size();
        assertEquals("Sorry! Insufficient balance to make this transaction", refusedBuy());
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void twoDrawsAtOneTimeAreBothListedAndChosen() {
        // Twin draws take effect only on a fresh login, because the screen opened in setUp already
        // has its draw list; comparing sets ignores which of the two draws comes first.
        server.twinDraws = true;
        Activity first = AppHost.logIn();
        first.findViewById(R.id.btn_govGame).performClick();
        goa = AppHost.next(first);
        assertEquals(3, ((Spinner) goa.findViewById(R.id.spinner_loterylistmh)).getCount());
        pickDraw(2);
        String second = AppConfig.currentDrawCode;
        pickDraw(3);
        assertEquals(Set.of("GOA2", "GOA3"), Set.of(second, AppConfig.currentDrawCode));
    }

    @Test
    public void theCountdownStopsWhileTheScreenIsLeftAndRunsOnWhenItIsBack() {
        // A separate controller is built so the lifecycle can be driven: after the lottery name
        // starts another screen, pause and stop freeze the countdown for three simulated seconds,
        // and restart and resume let it move again.
        ActivityController<ActivityGoalottery> screen = Robolectric.buildActivity(ActivityGoalottery.class,
                goa.getIntent()).setup();
        goa = screen.get();
        goa.findViewById(R.id.tv_lotteryname).performClick();
        screen.pause().stop();
        String left = text(R.id.remTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(R.id.remTime));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(left, text(R.id.remTime));
    }

    @Test
    public void advanceDrawStartedWithoutADateListsTheSixByFiftyDrawsOfToday() {
        // AdvanceDraw is opened directly with an intent that has no extras, so it falls back to
        // today's draws; the checks use the numeric ids the screen gives its generated checkboxes.
        goa.findViewById(R.id.btn_6by50).performClick();
        Activity draws = AppHost.open(new Intent(AppHost.next(goa), AdvanceDraw.class));
        assertTrue(draws.findViewById(0) instanceof CheckBox);
        assertEquals("Select All", ((CheckBox) draws.findViewById(1004)).getText().toString());
    }

    @Test
    public void clearPrizeSchemeCheckWinningAndCountdown() {
        type(R.id.etMhTable11, "12345");
        // The 55052 press empties both the entry and the total, and the countdown text changes
        // over three idle seconds while the screen stays open.
        AppHost.press(goa, 55052);
        assertEquals("", text(R.id.etMhTable11));
        assertEquals("", text(R.id.total_mhrs));

        String left = text(R.id.remTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(left, text(R.id.remTime));

        goa.findViewById(R.id.tv_lotteryname).performClick();
        Intent scheme = shadowOf(goa).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), scheme.getComponent().getClassName());
        // The prize-scheme page depends on the draw type: GOA1 uses prizescheme.php3 and GOA2
        // prizescheme_newscheme.php3.
        assertTrue(scheme.getStringExtra("url").endsWith("/goalotterypos_new/prizescheme.php3?lotcode=GOA1"));
        pickDraw(2);
        goa.findViewById(R.id.tv_lotteryname).performClick();
        assertTrue(shadowOf(goa).getNextStartedActivity().getStringExtra("url")
                .endsWith("/goalotterypos_new/prizescheme_newscheme.php3?lotcode=GOA2"));
        pickDraw(1);
        // Type one has no table1; its series rows are labelled instead, the first reading A, and
        // Check Winning passes goa as the game.
        assertNull(goa.findViewById(R.id.table1));
        assertEquals("A", text(R.id.tv_mhs1));

        goa.findViewById(R.id.btn_mhPLSTWI).performClick();
        Intent winning = shadowOf(goa).getNextStartedActivity();
        assertEquals(ActivityTicketWinning.class.getName(), winning.getComponent().getClassName());
        assertEquals("goa", winning.getStringExtra("game"));
    }
}
