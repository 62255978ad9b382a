/*
 * Shared harness for the Robolectric tests. It keeps one LotteryServer for the whole JVM and
 * resets it for each test, sets up the phone's Bluetooth, printer, location providers and device
 * id, then starts the app through its launcher and logs in. Robolectric records activity starts
 * without running them, so tests pass each started intent to open, which builds and sets up the
 * named activity. waitUntil idles the main looper in a polling loop so background and network work
 * can finish, while printed, alert and describe read what the app produced.
 */
package com.solberix.retailerpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.epson.eposprint.Print;
import com.solberix.common.CommonFunctions;
import com.solberix.retailerposr333.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import lotteryserver.LotteryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the phone's part for the app under Robolectric: the stand-in lottery server, the launcher, the location
 * providers and Bluetooth a retailer turns on, the paired printer, and opening each activity the app starts.
 */
public final class AppHost {

    /** The Bluetooth address of the receipt printer the retailer's phone is paired with. */
    public static final String PRINTER = "00:01:90:C2:4E:11";

    /**
     * Started once per JVM and shared; server() resets it rather than starting it again.
     */
    private static LotteryServer server;

    private AppHost() {
    }

    /** The running stand-in server, with its state as first seeded. */
    public static LotteryServer server() throws IOException {
        // Only the first call starts the server, but every call resets it to its seeded state.
        if (server == null) {
            server = LotteryServer.start();
        }
        server.reset();
        return server;
    }

    /**
     * Ends the app's process: the next test's application starts its analytics and its masked balance anew and has
     * no printer open, as after a restart.
     */
    public static void closeApp() throws ReflectiveOperationException {
        PrintSetting.disconnectPrinter();
        // The analytics singleton is cleared through reflection so the next test's application
        // creates it anew. balanceShown is static, so it too would otherwise carry over between
        // tests.
        java.lang.reflect.Field analytics = AnalyticsTrackers.class.getDeclaredField("instance");
        analytics.setAccessible(true);
        analytics.set(null, null);
        MainMenuActivity.balanceShown = false;
    }

    /** A paired Bluetooth device. */
    public static BluetoothDevice pairedDevice(String address, String name) {
        // Creates a device object without real hardware; its name is set through the shadow.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Starts the manifest's launcher and lets it hand over to the next screen, on a phone with Bluetooth on and the
     * TM-P60 printer paired and chosen in Printer Setting before.
     */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is turned on, the printer is bonded and saved as the printer chosen for
        // T3_USER, both location providers are enabled and ANDROID_ID is fixed, all before the
        // launcher opens.
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Set.of(pairedDevice(PRINTER, "TM-P60"))));
        CommonFunctions.savePrinterSettings(app, "T3_USER", PRINTER, "TM-P60");
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e5d3c0f2b4a97");
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advances the main looper by 2 s of simulated time so the splash screen's delayed
        // hand-over runs; next then opens what it started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return next(splash);
    }

    /** Starts the app, logs in as the stand-in server's retailer and opens the game screen that Login starts. */
    public static Activity logIn() {
        Activity login = launch();
        logIn(login, LotteryServer.PASSWORD);
        Intent[] started = new Intent[1];
        // Login starts the game screen only after the server answers, so the started intent is
        // polled for.
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Types the stand-in server's retailer, this password and the mobile into Login and presses Login. */
    public static void logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.loginTxt)).setText(LotteryServer.LOGIN);
        ((EditText) login.findViewById(R.id.passwordTxt)).setText(password);
        ((EditText) login.findViewById(R.id.etv_mobileno)).setText(LotteryServer.MOBILE);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** Taps keys of the screen's sale keypad (R.xml.hexkbd codes), as a retailer would. */
    public static void press(Activity screen, int... codes) {
        // Gets the listener of the first KeyboardView in the screen's tree. Each code is sent as
        // its own only key code, and the looper is idled after each key so the screen reacts
        // before the next one.
        KeyboardView.OnKeyboardActionListener keypad = ReflectionHelpers.callInstanceMethod(
                keypad(screen.getWindow().getDecorView()), "getOnKeyboardActionListener");
        for (int code : codes) {
            keypad.onKey(code, new int[] {code});
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search for the first KeyboardView; returns null when the tree has none.
     */
    private static KeyboardView keypad(View view) {
        if (view instanceof KeyboardView) {
            return (KeyboardView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KeyboardView found = keypad(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the activity an intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            // Only explicit intents work, because the component must name the class to load and it
            // must be an Activity. setup() takes the activity through create, start, resume and
            // visible, as when it is shown on screen.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the activity that {@code from} started last, or returns null when it started none. */
    public static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the following start or null.
        Intent started = shadowOf(from).getNextStartedActivity();
        return started == null ? null : open(started);
    }

    /** What the printer stand-in has printed for the app so far, or "" before its first print. */
    public static String printed(Context app) {
        // The printed text is read from Print.OUTPUT_FILE in the app's files directory; an absent
        // file means nothing has printed yet.
        File output = new File(app.getFilesDir(), Print.OUTPUT_FILE);
        try {
            return output.exists() ? new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the alert the app shows, once one shows (a progress dialog is not one), or "" if none does. */
    public static String alert() {
        // ProgressDialog extends AlertDialog, so it is excluded from the wait. If the wait times
        // out, whatever dialog is latest is read, and a null dialog gives "".
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Runs the main looper, letting network and background work finish, until the condition holds (20 s at most). */
    public static boolean waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time. Each round idles the looper, checks the condition and
        // then sleeps 50 ms so other threads, such as server I/O, can progress, giving at most
        // about 400 rounds in the 20000 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, returning false as a timeout would.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** What a screen shows: one line a view with text, a hint or an image, in layout order. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id get an empty name, giving lines such as "TextView : 40".
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(view.getClass().getSimpleName()).append(' ').append(name).append(": ").append(text.getText());
            if (view instanceof EditText && text.getHint() != null) {
                out.append(" [").append(text.getHint()).append(']');
            }
            out.append('\n');
        } else if (view.getBackground() != null && !(view instanceof ViewGroup) || view instanceof android.widget.ImageView) {
            out.append(view.getClass().getSimpleName()).append(' ').append(name).append(" [picture]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
