/*
 * Exercises the sale screens of PermGameActivity for two games by opening them from the login
 * screen. switchGame builds each activity under Robolectric with its background work held back,
 * and stores the controller that later lifecycle steps use. The helpers find a page of the pager,
 * touch fields, find keypad buttons by their text, press keys through AppHost, and read labels and
 * dialogs. buy() submits a sale and waits until the server has recorded a new ticket and the
 * screen has printed its barcode. The tests then check amounts, print text, draws, folders and the
 * dialogs of refused sales. Several tests switch from one game to the other inside one test, which
 * replaces the activity and the controller.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solberix.activity.PermGameActivity;
import com.solberix.retailerposr333.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import lotteryserver.LotteryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The 5BY45 and 6BY50 games: the three sale screens of PermGameActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermGameTest {

    private LotteryServer server;
    /**
     * Holds the game activity most recently built by switchGame. leaveAndComeBack and the
     * advance-draw test drive its lifecycle, so it must belong to the current game.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        // The property is set before any activity is built, so every spinner in the test follows
        // the changed-selection rule.
        server = AppHost.server();
        // As on a phone: a spinner tells its listener of a selection only when the selection changes, after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void closeApp() throws Exception {
        // Cleared so that other test classes run with Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppHost.closeApp();
    }

    /** Logs in and presses the game's button, as a retailer does, then waits for the three screens. */
    private Activity openGame(int button) {
        return switchGame(AppHost.logIn(), button);
    }

    /**
     * The screen builds its pages in the background after half a second, by when a phone has laid the screen out and
     * chosen the first draw; here the background work waits until the screen is shown.
     */
    private Activity switchGame(Activity from, int button) {
        // AsyncTask work started while the activity is created is queued on this paused executor
        // instead of running at once.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        from.findViewById(button).performClick();
        // setup() takes the activity through create, start and resume, using the intent the login
        // screen's click started.
        controller = Robolectric.buildActivity(PermGameActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        Activity game = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The retailer's finger pressed the game's button: the screen is in touch mode, as a phone's is after a tap.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(game.getWindow().getDecorView(),
                "getViewRootImpl"), "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The default executor is restored before the queued work is released. runAll then
        // performs the held background work now that the screen is shown.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        ViewPager pager = game.findViewById(R.id.myfivepanelpager);
        // Three adapter pages mean the background build is finished and the pager is usable.
        assertTrue(AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // Advancing the main looper by a second lets delayed callbacks posted during setup run
        // before the test starts acting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return game;
    }

    private static View screen(Activity game, int index) {
        ViewPager pager = game.findViewById(R.id.myfivepanelpager);
        if (pager.getCurrentItem() != index) {
            // The tab ids are listed in page order 0, 1 and 2, and the matching tab is clicked
            // only when the pager is elsewhere. The returned view is the root view of the page the
            // adapter holds for that index.
            game.findViewById(new int[] {R.id.tv_num_tabNormal, R.id.tv_num_tabNLP, R.id.tv_num_tabNewLP}[index])
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((SeriesPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** A finger on a field: the sale screens take it as focus and show their keypad. */
    private static void tap(View field) {
        long now = SystemClock.uptimeMillis();
        // Down and up events at the same time and point make a tap rather than a drag. Idling
        // afterwards lets the focus and keypad handlers run before the next step.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressNumbers(View screen, String... numbers) {
        for (String number : numbers) {
            button(screen, number).performClick();
        }
    }

    private static Button button(View root, String text) {
        // Depth-first search in child order that returns the first button whose text matches
        // exactly, or null when none does; the range test relies on that null.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(Activity game, String digits) {
        for (char digit : digits.toCharArray()) {
            // One key press per character, so "0712" reaches the screen as four separate presses.
            AppHost.press(game, digit);
        }
    }

    private static String text(Activity game, int id) {
        // Searching the window's decor view also finds labels that sit outside the pager pages,
        // such as the totals and the last transaction.
        return text(game.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown. String.valueOf turns a missing message into
        // the text "null" rather than throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses Buy and waits for the ticket to be sold and printed. */
    private LotteryServer.Ticket buy(Activity game) throws Exception {
        // The count is taken before pressing, so the helper waits for the new ticket and also
        // works for a test's second sale.
        int sold = server.tickets.size();
        AppHost.press(game, 55051);
        // Passing the latest dialog as the failure message shows whichever alert stopped the sale.
        assertTrue(dialog(), AppHost.waitUntil(() -> server.tickets.size() > sold));
        LotteryServer.Ticket ticket = server.tickets.get(sold);
        assertTrue(dialog(),
                AppHost.waitUntil(() -> AppHost.printed(game).contains("[barcode " + ticket.barcode + "]")));
        assertEquals(ticket.transaction, text(game, R.id.tv_lastTransNumber));
        return ticket;
    }

    /** The retailer leaves for another screen and comes back to this one. */
    private void leaveAndComeBack() {
        // Pause and stop, then restart and resume, which is the order a phone uses when another
        // screen covers this one and closes again.
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, and the first match in depth-first order wins; null is returned
        // when no view of the type exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstPrizeSellsEveryCombinationOfTheChosenNumbers() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "05", "12", "23", "34", "41", "45");
        // Six numbers in a five-number game give C(6,5) = 6 combinations. At Rs 10 each, that is
        // the Rs 60 asserted next.
        assertEquals("6", text(screen, R.id.tv_total_combination));
        LotteryServer.Ticket ticket = buy(game);
        assertEquals(60.0, ticket.amount, 0.001);
        assertTrue(ticket.printText.contains("First Prize#Draw P545"));
        // The first combination is printed in the order the numbers were chosen.
        assertTrue(ticket.printText.contains("#05 12 23 34 41  x 1#"));
        assertEquals("60", text(game, R.id.tv_lastReqSaleAmt));

        game = switchGame(game, R.id.btn_6by50);
        screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "00", "07", "13", "21", "38", "49");
        ticket = buy(game);
        // In the six-number game, six chosen numbers form exactly one combination, which costs Rs
        // 10.
        assertEquals(10.0, ticket.amount, 0.001);
        assertEquals("/androidpos/r4/6by50pos/", ticket.folder);
        assertTrue(ticket.printText.contains("#00 07 13 21 38 49  x 1#"));
    }

    @Test
    public void secondPrizeSellsPairsTypedOnTheKeypad() throws Exception {
        Activity game = openGame(R.id.btn_6by50);
        View screen = screen(game, 1);
        tap(screen.findViewById(1));
        type(game, "0712");
        type(game, "33");
        // "0712" followed by "33" picks 07, 12 and 33. These give C(3,2) = 3 pairs, so the total
        // after Add is 3 × 10 = 30.
        assertEquals("3", text(screen, R.id.tv_total_combination));
        button(screen, "Add").performClick();
        assertEquals("30", text(screen, R.id.tv_total_finalprize));
        LotteryServer.Ticket ticket = buy(game);
        assertEquals(30.0, ticket.amount, 0.001);
        assertTrue(ticket.printText.contains("Second Prize#Draw P650"));
        assertTrue(ticket.printText.contains("#07 12  x 1#07 33  x 1#12 33  x 1#"));

        game = switchGame(game, R.id.btn_5by45);
        screen = screen(game, 1);
        tap(screen.findViewById(1));
        pressNumbers(screen, "03", "44");
        // Two numbers make a single pair; only the folder is checked, to confirm the game switch
        // reached the other game's server path.
        assertEquals("/androidpos/r4/5by45/", buy(game).folder);
    }

    @Test
    public void aSaleAnsweredWithoutItsTicketIsReportedAfterAnUnaddedCombination() throws Exception {
        Activity game = openGame(R.id.btn_6by50);
        View screen = screen(game, 1);
        tap(screen.findViewById(1));
        type(game, "0712");
        button(screen, "Add").performClick();
        // These four digits stay unadded in the current row, which makes Buy warn before going on.
        type(game, "3344");
        server.answersCutShort = true;
        AppHost.press(game, 55051);
        assertEquals("The current combination will not be printed as this was not added.\n Do you want to continue.",
                AppHost.alert());
        // Confirming the warning goes ahead with the sale, which the cut-short server answer then
        // turns into an error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Server responce.", dialog());
    }

    @Test
    public void combinedScreenSellsFirstAndSecondPrizeRows() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 2);
        // Ten digits become the five numbers 12 23 34 41 45, and the final "2" is the quantity, so
        // the total is 2 × Rs 10 = 20.00.
        type(game, "1223344145" + "2");
        assertEquals("20.00", text(game, R.id.tv_totalRs));
        LotteryServer.Ticket ticket = buy(game);
        assertEquals(20.0, ticket.amount, 0.001);
        assertTrue(ticket.printText.contains("First Prize#Draw P545"));
        assertTrue(ticket.printText.contains("#12 23 34 41 45  x 2#"));

        game = switchGame(game, R.id.btn_6by50);
        screen = screen(game, 2);
        screen.findViewById(R.id.second_prize_radiobutton).performClick();
        // After choosing the second prize, "0949" is the pair 09 49 and "3" its quantity, so the
        // sale is 3 × 10 = Rs 30.
        type(game, "0949" + "3");
        ticket = buy(game);
        assertEquals(30.0, ticket.amount, 0.001);
        assertTrue(ticket.printText.contains("Second Prize#Draw P650"));
        assertTrue(ticket.printText.contains("#09 49  x 3#"));
    }

    @Test
    public void aPhoneWithCommaDecimalsSellsOnTheCombinedScreen() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        screen(game, 2);
        Locale phone = Locale.getDefault();
        try {
            // The comma locale holds only while the keys are typed and is restored before the
            // asserts. The label must still show "20.00" with a point.
            Locale.setDefault(Locale.GERMANY);
            type(game, "1223344145" + "2");
        } finally {
            Locale.setDefault(phone);
        }
        assertEquals("20.00", text(game, R.id.tv_totalRs));
        assertEquals(20.0, buy(game).amount, 0.001);
    }

    @Test
    public void aSaleOverRs1000IsConfirmedFirst() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "01", "02", "03", "04", "05", "06", "07", "08");
        tap(screen.findViewById(R.id.text_qty));
        AppHost.press(game, 55000);
        // Eight numbers give C(8,5) = 56 combinations, and 1120 = 56 × 2 × Rs 10, so after that
        // key press the quantity stands at 2.
        assertEquals("1120", text(screen, R.id.tv_total_finalprize));
        AppHost.press(game, 55051);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase Confirmation", shadowOf(confirm).getTitle().toString());
        // The confirmation dialog holds the sale back, and nothing is sent until its positive
        // button is pressed.
        assertTrue(server.tickets.isEmpty());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> !server.tickets.isEmpty()));
        assertEquals(1120.0, server.tickets.get(0).amount, 0.001);
    }

    @Test
    public void luckyPickSellsRandomNumbers() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        // With lucky pick checked, Buy sells one random combination without any number being
        // typed, so the print is matched by pattern only.
        screen.findViewById(R.id.lp_checkbox).performClick();
        LotteryServer.Ticket ticket = buy(game);
        assertEquals(10.0, ticket.amount, 0.001);
        assertTrue(ticket.printText.matches("(?s).*First Prize.*#\\d\\d \\d\\d \\d\\d \\d\\d \\d\\d  x 1#.*"));

        game = switchGame(game, R.id.btn_6by50);
        screen = screen(game, 1);
        screen.findViewById(R.id.lp_checkbox).performClick();
        ticket = buy(game);
        assertTrue(ticket.printText.matches("(?s).*Second Prize.*#\\d\\d \\d\\d  x 1#.*"));
    }

    @Test
    public void aLuckyPickWhoseQuantityIsRaisedSellsThatMany() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 1);
        screen.findViewById(R.id.lp_checkbox).performClick();
        AppHost.press(game, 55000, 55000);
        // Each press of that key raises the lucky pick's quantity by one, from 1 to 3. This gives
        // 3 × Rs 10 = 30 and "x 3" on the print.
        assertEquals("30", text(screen, R.id.tv_total_finalprize));
        LotteryServer.Ticket ticket = buy(game);
        assertEquals(30.0, ticket.amount, 0.001);
        assertTrue(ticket.printText, ticket.printText.matches("(?s).*Second Prize.*#\\d\\d \\d\\d  x 3#.*"));
    }

    @Test
    public void sameRowsTwiceAreRefusedWithTheRowsNamed() {
        Activity game = openGame(R.id.btn_6by50);
        View screen = screen(game, 2);
        screen.findViewById(R.id.second_prize_radiobutton).performClick();
        type(game, "0712" + "1");
        AppHost.press(game, 55003);
        type(game, "1321" + "1");
        AppHost.press(game, 55003);
        type(game, "2113" + "1");
        AppHost.press(game, 55051);
        // Rows 2 and 3 hold 13 21 and 21 13, the same pair in a different order, and the message
        // names both rows.
        assertEquals("Rows are same 2 and 3", dialog());
        assertEquals(121, game.getWindow().getCurrentFocus().getId());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void numbersOutsideTheGamesRangeAreNotTaken() {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        EditText first = screen.findViewById(1);
        tap(first);
        type(game, "46");
        // 46 is over this game's top number of 45, so the second digit is dropped and the keypad
        // has no "46" button.
        assertEquals("4", first.getText().toString());
        assertTrue(button(screen, "46") == null);
    }

    @Test
    public void tooLittleBalanceSellsNothing() throws Exception {
        server.creditUsed = 4985;
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "05", "12", "23", "34", "41", "45");
        AppHost.press(game, 55051);
        // At this credit use, the screen's own check refuses the Rs 60 first-prize sale.
        assertEquals("Sorry! Insufficient balance to make this transaction", dialog());

        screen = screen(game, 2);
        type(game, "1223344145" + "2");
        AppHost.press(game, 55051);
        // The combined screen's refusal arrives as the server's "#ERROR#" text shown in the
        // dialog, so both parts of the message are waited for.
        assertTrue(AppHost.waitUntil(() -> String.valueOf(dialog()).contains("Insufficient balance to make")
                && dialog().startsWith("#ERROR#")));
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void basketLinesAreUpdatedAndDeleted() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "05", "12", "23", "34", "45");
        button(screen, "Add").performClick();
        pressNumbers(screen, "01", "02", "03", "04", "06");
        button(screen, "Add").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView basket = find(screen.findViewById(R.id.linear_showCombinationQty), ListView.class);
        assertEquals(2, basket.getCount());
        for (String qty : new String[] {"3", ""}) {
            int line = qty.isEmpty() ? 1 : 0;
            basket.performItemClick(basket.getChildAt(line), line, line);
            AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
            find(edit.getWindow().getDecorView(), EditText.class).setText(qty);
            assertEquals(qty.isEmpty() ? "Delete" : "Update", edit.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, basket.getCount());
        // One line remains, at quantity 3 × Rs 10 = 30.
        assertEquals("30", text(screen, R.id.tv_total_finalprize));
        // Tapping a field again before buying gives the screen back its keypad focus after the
        // edit dialogs.
        tap(screen.findViewById(1));
        LotteryServer.Ticket ticket = buy(game);
        assertTrue(ticket.printText.contains("#05 12 23 34 45  x 3#Qty 3  Rs 30.00#"));
    }

    @Test
    public void clearEmptiesTheScreen() {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "05", "12", "23", "34", "45");
        button(screen, "Add").performClick();
        // This key empties the total and the basket of added lines.
        AppHost.press(game, 55052);
        assertEquals("", text(screen, R.id.tv_total_finalprize));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.linear_showCombinationQty)).getChildCount());

        screen = screen(game, 2);
        type(game, "1223");
        AppHost.press(game, 55052);
        // On the combined screen, the same key empties the row fields with ids 11 and 12.
        assertEquals("", text(screen, 11) + text(screen, 12));
    }

    @Test
    public void evenModeRefusesOddNumbers() {
        Activity game = openGame(R.id.btn_6by50);
        View screen = screen(game, 0);
        ((Spinner) screen.findViewById(R.id.spinner_item)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen.findViewById(1));
        type(game, "13");
        assertEquals("Odd number are not allowed..", dialog());
        type(game, "12");
        assertEquals("12", text(screen, 1));
        // In even mode, the odd number buttons are disabled and the even ones stay enabled.
        assertTrue(!button(screen, "13").isEnabled() && button(screen, "14").isEnabled());
    }

    @Test
    public void advanceDrawSellsForEachChosenDraw() throws Exception {
        Activity game = openGame(R.id.btn_5by45);
        View screen = screen(game, 0);
        tap(screen.findViewById(1));
        pressNumbers(screen, "05", "12", "23", "34", "45");
        button(screen, "Advance Draw").performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Activity draws = AppHost.open(chooser);
        ((CheckBox) draws.findViewById(0)).performClick();
        ((CheckBox) draws.findViewById(1)).performClick();
        draws.findViewById(1001).performClick();
        assertTrue(draws.isFinishing());
        // The result is delivered while the game is stopped, and the game is resumed afterwards,
        // the same order in which a phone returns from the chooser.
        controller.pause().stop();
        shadowOf(game).receiveResult(chooser, 222, null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Advance Draw Selected", text(screen, R.id.btn_advancdraw));
        // One five-number combination over two draws costs 2 × Rs 10 = 20. Raising the basket line
        // to quantity 2 doubles this to 40.
        assertEquals("20", text(screen, R.id.tv_total_finalprize));
        button(screen, "Add").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView basket = find(screen.findViewById(R.id.linear_showCombinationQty), ListView.class);
        basket.performItemClick(basket.getChildAt(0), 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        find(edit.getWindow().getDecorView(), EditText.class).setText("2");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40", text(screen, R.id.tv_total_finalprize));
        tap(screen.findViewById(1));
        LotteryServer.Ticket ticket = buy(game);
        // One ticket carries both draws.
        assertEquals(Arrays.asList("P5451", "P5452"), ticket.draws);
        assertEquals(40.0, ticket.amount, 0.001);
    }

    @Test
    public void trDetailOpensAndTheScreenKeepsItsKeypadAfter() {
        Activity game = openGame(R.id.btn_6by50);
        View screen = screen(game, 1);
        tap(screen.findViewById(1));
        button(screen, "Tr. Detail").performClick();
        assertEquals(ActivityTrDetail.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // After the transaction detail screen has been opened, leaving and returning must leave
        // field 1 still taking keypad input.
        leaveAndComeBack();
        type(game, "07");
        assertEquals("07", text(screen, 1));
    }

    @Test
    public void lotteryNameOpensThePrizeScheme() {
        Activity game = openGame(R.id.btn_6by50);
        game.findViewById(R.id.tv_lotteryname).performClick();
        Intent scheme = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), scheme.getComponent().getClassName());
        // The prize scheme URL ends in lotcode P650 followed by one digit, so any single draw of
        // the game passes the match.
        assertTrue(scheme.getStringExtra("url").matches("http://www.lottery-pos.example/androidpos/r4/6by50pos/"
                + "prizescheme.php3\\?lotcode=P650\\d"));
    }
}
