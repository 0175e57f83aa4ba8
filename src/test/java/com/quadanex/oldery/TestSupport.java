package com.quadanex.oldery;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Process;
import android.provider.Settings;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.base.StaticDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/** Resets the app's statics between tests and plays the phone's part in granting access. */
public class TestSupport {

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
        Field db = StaticDataAccess.class.getDeclaredField("sqLiteDatabase");
        db.setAccessible(true);
        db.set(null, null);
        Utilities.mAppsFragment = null;
        Utilities.mTabsFragment = null;
        Utilities.notificationsFragment = null;
        Utilities.mainActivity = null;
        Utilities.launcherActivity = null;
        Billing.isPremiumLicenseVersion = false;
        LauncherActivity.listNotifications.clear();
        LauncherActivity.NotificationService.mapNotifications = null;
    }

    public static void grantRuntimePermissions() {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static void grantWriteSettings(boolean granted) {
        setAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS, granted);
    }

    public static void grantOverlay(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
        setAppOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, granted);
    }

    private static void setAppOp(String op, boolean granted) {
        app().getSystemService(AppOpsManager.class).setMode(op, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static void grantNotificationAccess() {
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
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Registers the contacts stand-in, empty. */
    public static void registerContacts() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Saves a contact, with a number unless it is null; returns its id. */
    public static long addContact(String name, String number, boolean starred) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        Uri uri = app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        long id = ContentUris.parseId(uri);
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    public static ConfigDomain config() {
        ConfigDomain key = new ConfigDomain();
        key.id = 1;
        return new ConfigDataAccess(app()).getItem(key);
    }
}
