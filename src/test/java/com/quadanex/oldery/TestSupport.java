/*
 * Shared setup for the Robolectric tests. It clears the app's static state, grants the accesses
 * the app checks through shadows and system settings, adds installed apps, a dialer, contacts and
 * notifications, and opens the settings and home screens as the system would. Order matters in
 * openHome: contacts are registered and settings is opened first, so config row 1 exists before
 * editConfig reads, changes and stores it, and only then is LauncherActivity built with a HOME
 * intent. Config is read and written as row 1 through ConfigDataAccess.
 */
package com.quadanex.oldery;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.base.StaticDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/** Resets the app's statics between tests and plays the phone's part in granting access. */
public class TestSupport {

    /**
     * Runtime permissions, granted on the application shadow. Write-settings and overlay access
     * are app ops and are granted separately.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.CALL_PHONE", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS", "android.permission.REORDER_TASKS",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_NOTIFICATION_POLICY",
            "com.android.alarm.permission.SET_ALARM", "android.permission.REQUEST_DELETE_PACKAGES",
            "android.permission.EXPAND_STATUS_BAR"};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: no open database, no screens, nothing bought, no notifications. */
    public static void reset() throws Exception {
        // Clears the private static database handle by reflection, using a null owner because the
        // field is static, so a handle from an earlier test is not left in place.
        Field db = StaticDataAccess.class.getDeclaredField("sqLiteDatabase");
        db.setAccessible(true);
        db.set(null, null);
        Utilities.mAppsFragment = null;
        Utilities.mTabsFragment = null;
        Utilities.notificationsFragment = null;
        Utilities.mainActivity = null;
        Utilities.launcherActivity = null;
        Billing.isPremiumLicenseVersion = false;
        // The notification list is emptied in place, while the service's map is set to null.
        LauncherActivity.listNotifications.clear();
        LauncherActivity.NotificationService.mapNotifications = null;
    }

    public static void grantRuntimePermissions() {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static void grantWriteSettings(boolean granted) {
        setAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS, granted);
    }

    /**
     * Overlay access is set in two places, the canDrawOverlays setting and the app-op mode, so
     * both report the same answer.
     */
    public static void grantOverlay(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
        setAppOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, granted);
    }

    /**
     * Refusal is MODE_ERRORED, and the mode applies to this process's uid and package.
     */
    private static void setAppOp(String op, boolean granted) {
        app().getSystemService(AppOpsManager.class).setMode(op, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static void grantNotificationAccess() {
        // Notification access is the listener component's flattened name, stored in the secure
        // setting enabled_notification_listeners.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), LauncherActivity.NotificationService.class).flattenToString());
    }

    /** Every access that Utilities.verifyPermission checks. */
    public static void grantAll() {
        grantRuntimePermissions();
        grantWriteSettings(true);
        grantOverlay(true);
        grantNotificationAccess();
    }

    /** Installs a launchable app, as the phone's package manager would hold it. */
    public static void installApp(String packageName, String label) throws Exception {
        // Adds an activity named package + ".Main" with a MAIN/LAUNCHER filter. Both the activity
        // label and the application label are set, so either lookup gives the label. A repeat call
        // for the same package reuses the activity.
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The phone's dialer, which answers ACTION_CALL. */
    public static void installDialer() throws Exception {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Call");
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter has ACTION_CALL, tel data and CATEGORY_DEFAULT, the category an implicit
        // start needs, so a call intent resolves to this activity.
        call.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, call);
    }

    /** Registers the contacts stand-in, empty, unless the phone already has it. */
    public static void registerContacts() {
        // A null client means no provider holds the authority yet, so one is set up. Otherwise the
        // existing provider and its rows are kept, so a second call in the same test changes
        // nothing.
        if (app().getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY) == null) {
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        }
    }

    /** Saves a contact, with a number unless it is null; returns its id. */
    public static long addContact(String name, String number, boolean starred) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        Uri uri = app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // The inserted uri ends in the new row's id, which ContentUris parses out.
        long id = ContentUris.parseId(uri);
        if (number != null) {
            ContentValues phone = new ContentValues();
            // The phone row is linked to its contact through CONTACT_ID.
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    /** Opens the settings screen, which seeds config row 1 and the favourites on a first start. */
    public static MainActivity openSettings() {
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Changes config row 1 as the settings screen would store it. */
    public static void editConfig(Consumer<ConfigDomain> change) {
        // Reads, changes and writes back the whole row, so row 1 must already exist; openSettings
        // seeds it.
        ConfigDomain config = config();
        change.accept(config);
        new ConfigDataAccess(app()).setItem(config);
    }

    /** Starts the home screen as the system does, through HOME, with the given config. */
    public static ActivityController<LauncherActivity> openHome(Consumer<ConfigDomain> change) {
        registerContacts();
        openSettings();
        editConfig(change);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, home).setup();
        // Runs the work the launcher posted during setup before the controller is returned.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task queued on the main looper that is due now, without advancing the clock.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable resource an ImageView or a view's background was loaded from. */
    public static int resId(Drawable drawable) {
        // The shadow reports which resource id the drawable was created from, so this works only
        // for drawables loaded from a resource.
        return Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    public static String startedClass() {
        // Takes the next started activity off Robolectric's queue, so each call consumes one.
        return Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    /** A notification as the system hands it to the listener. */
    public static StatusBarNotification notification(String packageName, int id, String title, String text, long postTime) {
        // Title and text go into the notification through the builder; the post time is passed
        // separately, so tests can give notifications distinct times.
        Notification notification = new Notification.Builder(app(), "channel")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .build();
        // The package is passed both as package and as op package, with a null tag, uid and pid 0,
        // the current user and the given post time.
        return new StatusBarNotification(packageName, packageName, id, null, 0, 0, notification,
                Process.myUserHandle(), null, postTime);
    }

    public static LauncherActivity.NotificationService notificationService() {
        // Only create() is called; the service is not bound.
        return Robolectric.buildService(LauncherActivity.NotificationService.class).create().get();
    }

    public static ConfigDomain config() {
        // The key carries only id 1, which selects the single config row the tests read and write.
        ConfigDomain key = new ConfigDomain();
        key.id = 1;
        return new ConfigDataAccess(app()).getItem(key);
    }
}
