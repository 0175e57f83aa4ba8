/*
 * Robolectric tests of the home screen's status strip and tabs. Each test starts from
 * TestSupport.reset and grantAll. Most tests open the home activity through TestSupport.openHome
 * with a config tweak, then feed system state through shadows and broadcasts: battery, wifi,
 * connectivity and telephony. They call TestSupport.idle so the queued work runs, then read the
 * strip's views. The signal test walks one activity through wifi, 3G, 4G and no network in
 * sequence, so each step builds on the shadow state left by the step before it.
 */
package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.oldery.tutorial.TutorialConfigSystemaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that no config, notification or grant state leaks in from a
        // previous test.
        TestSupport.reset();
        TestSupport.grantAll();
    }

    @Test
    public void homeShowsStripAndTabsAndStartsTheListener() {
        // The lambda edits the config before the screen opens; an empty one keeps the defaults.
        LauncherActivity home = TestSupport.openHome(c -> { }).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rootFrameLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonsTabsLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.appsFramelayout).getVisibility());
        // Only the next started service is checked, so the notification listener has to be the
        // first service the home screen starts.
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(LauncherActivity.NotificationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void missingAccessFailsTheCheckAndStartsTheTutorial() {
        MainActivity settings = TestSupport.openSettings();
        // Clears the activities started while opening settings, so startedClass sees only what the
        // failed check launches.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // Withdrawing overlay access alone is enough to make verifyPermission fail, even with
        // every other grant still in place.
        TestSupport.grantOverlay(false);
        assertFalse(Utilities.verifyPermission(settings));
        assertEquals(TutorialConfigSystemaActivity.class.getName(), TestSupport.startedClass());
        assertFalse(Utilities.isPermissionRequired_NOTIFICATION(settings));
    }

    @Test
    public void batteryLevelAndChargingIcon() {
        shadowOf(TestSupport.app().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        LauncherActivity home = TestSupport.openHome(c -> { }).get();
        ImageView icon = home.findViewById(R.id.batteryImageView);

        for (int status : new int[]{BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING}) {
            // Sent as a sticky broadcast so the status also reaches receivers that register later.
            // The loop checks that the text stays 57% and only the icon follows the status:
            // charging shows ic_action_batterycharging, discharging shows ic_action_battery.
            TestSupport.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_STATUS, status));
            TestSupport.idle();
            assertEquals("57%", ((TextView) home.findViewById(R.id.batteryLevelTextView)).getText().toString());
            assertEquals(status == BatteryManager.BATTERY_STATUS_CHARGING ? R.drawable.ic_action_batterycharging
                    : R.drawable.ic_action_battery, TestSupport.resId(icon.getDrawable()));
        }
    }

    @Test
    public void clockDateAndTheirTiles() {
        LauncherActivity home = TestSupport.openHome(c -> { }).get();
        // The expected strings are built with the default locale and the same patterns the screen
        // is expected to use.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()),
                ((TextView) home.findViewById(R.id.timeTextView)).getText().toString());
        assertEquals(new SimpleDateFormat("EEEE, d MMM yyyy").format(new Date()),
                ((TextView) home.findViewById(R.id.dateTextView)).getText().toString());

        shadowOf(TestSupport.app()).clearNextStartedActivities();
        home.findViewById(R.id.calendarLinearLayout).performClick();
        Intent calendar = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, calendar.getAction());
        // The calendar tile's URI ends in a timestamp, so only the CalendarContract time prefix is
        // checked.
        assertTrue(calendar.getData().toString().startsWith(CalendarContract.CONTENT_URI + "/time/"));
        home.findViewById(R.id.timeLinearLayout).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void wifiAndPhoneSignalPercentages() {
        Application app = TestSupport.app();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // RSSI is -60 dBm. The expected text uses the same calculateSignalLevel over 100 levels,
        // so the percentage is not hardcoded.
        shadowOf(wifi).setRssi(-60);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        LauncherActivity home = TestSupport.openHome(c -> { }).get();
        TextView text = home.findViewById(R.id.wifiTextView);
        ImageView icon = home.findViewById(R.id.wifiImageView);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The wifi STATE_CHANGE broadcast is what makes the screen re-read the active network in
        // this test.
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        TestSupport.idle();
        assertEquals("WIFI " + WifiManager.calculateSignalLevel(-60, 100) + "%", text.getText().toString());
        assertEquals(R.drawable.ic_action_wifi2, TestSupport.resId(icon.getDrawable()));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The type is set to UMTS before the broadcast so that the mobile branch labels the strip
        // 3G.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        // Only the GSM entry carries values; the other cell types use their defaults. The expected
        // "3G 60%" and the signal icon are pinned directly, not computed.
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-100, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        TestSupport.idle();
        assertEquals("3G 60%", text.getText().toString());
        assertEquals(R.drawable.ic_action_signal, TestSupport.resId(icon.getDrawable()));

        // No broadcast is sent here, so the new signal strength alone has to carry the type change
        // and relabel the strip 4G.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        TestSupport.idle();
        assertEquals("4G " + WifiManager.calculateSignalLevel(-73, 100) + "%", text.getText().toString());

        // With no active network, the strip shows an empty type label, which gives " 0%" with a
        // leading space, and the no-wifi icon.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        TestSupport.idle();
        assertEquals(" 0%", text.getText().toString());
        assertEquals(R.drawable.ic_action_nowifi, TestSupport.resId(icon.getDrawable()));
    }

    @Test
    public void closedStripNoLongerFollowsThePhoneSignal() {
        ActivityController<LauncherActivity> controller = TestSupport.openHome(c -> { });
        TextView text = controller.get().findViewById(R.id.wifiTextView);
        // A marker value: any update that reaches the view after destroy would overwrite it.
        text.setText("closed");
        controller.pause().stop().destroy();
        // A signal change after destroy must not reach the destroyed screen, which shows the
        // phone-state listening was released.
        shadowOf(TestSupport.app().getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength());
        TestSupport.idle();
        assertEquals("closed", text.getText().toString());
    }

    @Test
    public void stripHiddenWhenIndicatorsAreOff() {
        LauncherActivity home = TestSupport.openHome(c -> c.indicatorsEnabled = false).get();
        // With indicators off, the whole strip root is GONE, not just its contents.
        assertEquals(View.GONE, home.findViewById(R.id.rootFrameLayout).getVisibility());
    }
}
