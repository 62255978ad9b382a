/*
 * Tests the printer path under Robolectric, with each test starting the local server through
 * AppHost.server() and ending with AppHost.closeApp(). One test drives the printer setting screen:
 * it discovers paired Bluetooth devices, connects and disconnects, and checks that the chosen
 * address comes back on the next login. The others call PrintSetting.sendPrintData and then
 * printInBackground, and read what was printed back from Print.OUTPUT_FILE in the activity's files
 * directory. The outcome is judged by the toast or alert that the job leaves.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.eposprint.Print;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    @Test
    public void discoverPicksAPairedPrinterThatConnectsAndIsKeptForTheNextLogin() {
        Activity login = AppHost.launch();
        // This is the second paired device, the one the test picks; its address is what must
        // survive into the next login.
        String p20 = "00:01:90:C2:4E:22";
        // Two bonded devices give the discovery list exactly two rows, which the count check below
        // relies on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Set.of(AppHost.pairedDevice(AppHost.PRINTER, "TM-P60"), AppHost.pairedDevice(p20, "TM-P20")));
        login.findViewById(R.id.btn_printerSetting).performClick();
        Activity setting = AppHost.next(login);
        setting.findViewById(R.id.button_discovery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_P20).performClick();
        Intent discover = shadowOf(setting).getNextStartedActivityForResult().intent;
        Activity list = AppHost.open(discover);
        ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, devices.getCount());
        // Set.of has no fixed iteration order, so the row is found by its text ending with the
        // address rather than assumed to be first.
        int picked = devices.getItemAtPosition(0).toString().endsWith(p20) ? 0 : 1;
        shadowOf(devices).performItemClick(picked);
        // The list activity's result is handed to the setting screen by hand, because the test
        // stands in for the framework that would deliver it.
        shadowOf(setting).receiveResult(discover, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        setting.findViewById(R.id.button_connect).performClick();
        TextView status = setting.findViewById(R.id.printer_status);
        // Connecting finishes asynchronously, so the status text is polled instead of read at
        // once.
        assertTrue(AppHost.waitUntil(() -> status.getText().toString().equals("Printer Status :TM-P20 Connected")));
        setting.findViewById(R.id.button_disconnect).performClick();
        assertEquals("Printer Status : Disconnected", status.getText().toString());
        // The static address is blanked so that the assertion after login can pass only if Login
        // restores it from what was kept.
        PrintSetting.IpAddress = "";
        AppHost.open(new Intent(login, Login.class));
        assertEquals(p20, PrintSetting.IpAddress);
    }

    @Test
    public void aTicketReachesThePrinterAsLinesBarcodeAndCutAndALongJobWhole() throws Exception {
        Activity game = AppHost.logIn();
        PrintSetting printer = new PrintSetting();
        // sendPrintData must report true before a job is sent; the last test shows it returns
        // false when Bluetooth is off.
        assertTrue(printer.sendPrintData(game, "Number"));
        // '#' breaks lines and tags sit in angle brackets: by the expected output, <cfc> prints
        // its digits as a barcode, <mh> prints three fixed advice lines, <c> cuts, and <NP> starts
        // a page after a blank line.
        printer.printInBackground(game, "<align=CENTER><ts=2,2>STATE LOTTERY#Draw 10:00 Qty 5#<cfc>8000700000007"
                + "#<mh>#<c><NP>Second page");
        assertTrue(AppHost.waitUntil(() -> "Successfully printed".equals(ShadowToast.getTextOfLatestToast())));
        String printed = new String(Files.readAllBytes(new File(game.getFilesDir(), Print.OUTPUT_FILE).toPath()));
        assertEquals("STATE LOTTERY\nDraw 10:00 Qty 5\n[barcode 8000700000007]\nThis advice slip issued as proof\n"
                + "of purchase as approved by the \nGovt. of Maharashtra.\n--- cut ---\n\nSecond page\n", printed);
        // This builds 75 pages joined by <NP>; checking only the last six lines proves the job was
        // not cut short.
        StringBuilder pages = new StringBuilder("Page 1");
        for (int page = 2; page <= 75; page++) {
            pages.append("<NP>Page ").append(page);
        }
        // Without this reset, the wait below could match the first job's success toast.
        ShadowToast.reset();
        printer.printInBackground(game, pages.toString());
        assertTrue(AppHost.waitUntil(() -> "Successfully printed".equals(ShadowToast.getTextOfLatestToast())));
        String all = new String(Files.readAllBytes(new File(game.getFilesDir(), Print.OUTPUT_FILE).toPath()));
        assertTrue(all.endsWith("Page 70\nPage 71\nPage 72\nPage 73\nPage 74\nPage 75\n"));
    }

    @Test
    public void aMalformedTagEndsTheJobWithItsAlertNotASuccess() {
        Activity game = AppHost.logIn();
        PrintSetting printer = new PrintSetting();
        assertTrue(printer.sendPrintData(game, "Number"));
        ShadowToast.reset();
        // "<ts=2>" carries one value where the good ticket used "2,2", and that is enough to end
        // the job with the P05 alert.
        printer.printInBackground(game, "STATE LOTTERY#<ts=2>Draw 10:00#<c>");
        assertEquals("Printer not responding.P05", AppHost.alert());
        // After the reset a null toast means no success message was shown.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPrinterThatDoesNotAnswerGetsItsAlert() {
        Activity game = AppHost.logIn();
        // With the adapter disabled, the printer cannot be reached, so sendPrintData returns false
        // and raises an alert.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(new PrintSetting().sendPrintData(game, "Number"));
        assertEquals("Printer not responding.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
