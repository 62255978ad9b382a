/*
 * Robolectric tests of the app's background work: the location service's permitted-state check,
 * GCM pushes turned into notifications, and the DNS lookup of the server address. The
 * PhoneGeocoder shadow makes every coordinate resolve to whatever address a test stores in its
 * static field. Robolectric records service starts without running them, so the tests take each
 * start from the application shadow and build the service by hand. Activities those services start
 * are opened with AppHost.open.
 */
package com.solberix.retailerpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.solberix.common.AppConfig;
import com.solberix.common.DateTimeHelper;
import com.solberix.notification.NotificationDialogAct;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.PhoneGeocoder.class)
public class BackgroundTest {

    /** The phone's geocoding service: every place it is asked about lies at this address. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static so that the shadow instance Robolectric creates sees the value the test set; it
         * keeps that value across tests until it is overwritten.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns one address for every location.
            return List.of(address);
        }
    }

    private LotteryServer server;
    private Application app;

    @Before
    public void startApp() throws Exception {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeApp() throws Exception {
        AppHost.closeApp();
    }

    /** The next service the app started of this class, skipping others. */
    private Intent startedService(Class<?> type) {
        // Consumes service starts from the application's queue in order, discarding those of other
        // classes.
        Intent started;
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName()
                .equals(type.getName())) {
            assertNotNull(started);
        }
        return started;
    }

    private Intent nextScreen() {
        Intent[] started = new Intent[1];
        // Activities started by services from the application context are recorded on the
        // application shadow, not on an activity.
        AppHost.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aLocationInAStateNotPermittedLocksTheRetailerOut() {
        PhoneGeocoder.address = new Address(Locale.US);
        PhoneGeocoder.address.setAddressLine(0, "MG Road, Bengaluru, Karnataka");
        // The admin area is the state the app compares with its permitted states, and Karnataka is
        // expected to be refused.
        PhoneGeocoder.address.setAdminArea("Karnataka");
        AppHost.logIn();
        // Runs the LocationService start recorded during login by hand: create, then startCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, startedService(LocationService.class)).create()
                .startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // simulateLocation delivers the fix to the registered listeners, and the fix is geocoded
        // through PhoneGeocoder.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Intent lockOut = nextScreen();
        assertEquals(NotifyMessage.class.getName(), lockOut.getComponent().getClassName());
        // Every CURRENT_LOCATION_RECEIVER broadcast must be limited to the app's own package;
        // allMatch also passes when none was sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "CURRENT_LOCATION_RECEIVER".equals(sent.getAction()))
                .allMatch(sent -> app.getPackageName().equals(sent.getPackage())));
        Activity message = AppHost.open(lockOut);
        // The message ends with the state name taken from the geocoded address.
        assertTrue(((TextView) message.findViewById(R.id.txt_message)).getText().toString().endsWith(" Karnataka"));
        message.findViewById(R.id.btn_alert_ok).performClick();
        // OK on the lock-out message sends the retailer back to Login.
        assertEquals(Login.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationOffAsksToOpenTheLocationSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AppHost.logIn();
        // launch turned the providers on, so they are turned off only after login, where just the
        // service sees them off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Activity message = AppHost.open(nextScreen());
        assertTrue(((TextView) message.findViewById(R.id.txt_message)).getText().toString()
                .startsWith("GPS/Network is not enabled!"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "CURRENT_LOCATION_RECEIVER".equals(sent.getAction()))
                .allMatch(sent -> app.getPackageName().equals(sent.getPackage())));
        message.findViewById(R.id.btn_alert_ok).performClick();
        // OK on this message opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(message).getNextStartedActivity().getAction());
    }

    /** Delivers a GCM push as the system does: to the manifest's receiver, then to the service it starts. */
    private Notification push(String message) {
        // The broadcast reaches the manifest's receiver. waitUntil(() -> false) never succeeds, so
        // it idles the looper for the full 20 s to let the receiver start the intent service.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        AppHost.waitUntil(() -> false);
        // handleIntent runs the service's onHandleIntent synchronously on the test thread.
        Robolectric.buildIntentService(GCMNotificationIntentService.class,
                startedService(GCMNotificationIntentService.class)).create().handleIntent();
        // Reads the notification posted with id 1, which the next push is read from as well.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void aPushedMessageIsRegisteredForAndShownAsANotification() {
        AppHost.logIn();
        // Registration during login must yield an id that contains the package name.
        assertTrue(GcmRegistrar.registrationId.contains(app.getPackageName()));
        Notification notification = push("Shop%20closed%20tomorrow");
        // The text keeps the message as it was sent, without URL-decoding, so %20 stays.
        assertEquals("Message: Shop%20closed%20tomorrow", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationDialogAct.class.getName(), tap.getComponent().getClassName());
        // The tap intent's extras are given to Login, which must forward them to
        // NotificationDialogAct.
        Activity login = AppHost.open(new Intent(app, Login.class).putExtras(tap));
        assertEquals(NotificationDialogAct.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A % that does not begin a valid escape also shows unchanged.
        assertEquals("Message: 50% off today", shadowOf(push("50% off today")).getContentText());
    }

    @Test
    public void aResultPushOpensTodaysResultPageAndOneWithNoKindStillShows() {
        AppHost.logIn();
        // a minute off the device's clock, on the same side of midnight
        long minute = java.time.LocalTime.now().isBefore(java.time.LocalTime.of(0, 2)) ? 60000 : -60000;
        String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + minute));
        // The E* prefix and the #number suffix are dropped from the shown text, and kind number
        // links to rpos_todayresult.php under the fourdnumpos folder.
        Notification result = push("E*Draw 10 AM TIME:" + now + "#number");
        assertEquals("Result: Draw 10 AM TIME:" + now, shadowOf(result).getContentText());
        assertTrue(shadowOf(result.contentIntent).getSavedIntent().getDataString()
                .startsWith("http://" + AppConfig.serverHost + "/androidpos/r4/fourdnumpos/rpos_todayresult.php"));
        // Lower-case "time" and no #kind must still give a Result notification.
        Notification noKind = push("E*Draw 11 AM time:" + now);
        assertEquals("Result: Draw 11 AM time:" + now, shadowOf(noKind).getContentText());
        // a server time equal to the device's to the second is close too
        assertTrue(DateTimeHelper.isServerTimeClose(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()), 10));
    }

    @Test
    public void theServerAddressIsAskedOfTheDnsServerTheSettingNames() {
        // The static AppConfig fields are set directly, and both PUBLIC entries name the same
        // host.
        AppConfig.allowedStates = "GOA";
        AppConfig.serverAddresses.put("PUBLIC1", "www.lottery-pos.example");
        AppConfig.serverAddresses.put("PUBLIC2", "www.lottery-pos.example");
        // resolveServerIp("PUBLIC") must request /dnspos/getserverip.php and return the running
        // server's address.
        assertEquals(server.address(), new ServerIpResolver().resolveServerIp("PUBLIC"));
        assertTrue(server.requests.contains("/dnspos/getserverip.php"));
    }
}
