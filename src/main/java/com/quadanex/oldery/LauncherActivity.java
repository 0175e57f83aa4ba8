/*
 * Acts as the home-screen activity. At start it exits unless Utilities.verifyPermission passes,
 * then starts a notification listener service once the user has granted notification access,
 * sending the user back to the system settings screen until access is given. It wires the calendar
 * and time tiles to the system calendar and alarm screens, and routes the back button to fragments
 * held in Utilities. The accessibility service is started when the activity pauses and stopped
 * when it starts or resumes. The nested NotificationService keeps the current notifications in a
 * static map and list and announces each change by broadcast.
 */
package com.quadanex.oldery;

import android.app.Notification;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Action names for the broadcasts NotificationService sends after a notification is posted or
     * removed. Each broadcast carries the notification key as the extra "NOTIFICATION_KEY".
     */
    public static String INTENT_ACTION_NOTIFICATION_POSTED = "NOTIFICATON_INTENT_OLDERY_POST";
    public static String INTENT_ACTION_NOTIFICATION_REMOVED = "NOTIFICATON_INTENT_OLDERY";

    Intent notificationServiceIntent;

    /**
     * Shared by the service and the UI. It is cleared and refilled in place on each change, so the
     * same list object stays valid, always sorted newest first.
     */
    public static ArrayList<StatusBarNotification> listNotifications = new ArrayList<>();

    /**
     * Returns true when access is already granted. It checks whether the secure setting listing
     * enabled notification listeners contains this package name. A missing setting counts as not
     * granted.
     */
    public boolean isNotificationAccessGranted() {

        String notificationListeners = Settings.Secure.getString(getContentResolver(),"enabled_notification_listeners");

        String ourPackageName = getPackageName();
        return notificationListeners != null && notificationListeners.contains(ourPackageName);
    }
    private void requestNotificationPermission_NOTIFICATION(){
        Intent notificationSettings = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Request code 101 is what onActivityResult matches to repeat the check when the user
        // returns from the settings screen.
        startActivityForResult(notificationSettings, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==101) {
            // If access is still missing, the settings screen opens again, so the user keeps being
            // sent there until access is granted.
            if (!isNotificationAccessGranted()) {
                requestNotificationPermission_NOTIFICATION();
            } else {
                try {
                    notificationServiceIntent = new Intent(getBaseContext(), NotificationService.class);
                    getBaseContext().startService(notificationServiceIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }


    OlderyLinearLayout calendarLinearLayout;
    OlderyLinearLayout timeLinearLayout;

    ConfigDomain configDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadConfig();

        // When the check fails, the user sees a message, every activity of the task is finished
        // and the process ends. The steps below never run in that case.
        if (!Utilities.verifyPermission(this)) {
            Toast.makeText(getBaseContext(), R.string.no_es_launcher_prinicipal, Toast.LENGTH_LONG).show();
            finishAffinity();
            System.exit(0);
        }
        // Stored statically so other code can reach this activity through Utilities.
        Utilities.launcherActivity = this;

        Billing.initInApp(getBaseContext());

        setContentView(R.layout.activity_launcher);

        if (!isNotificationAccessGranted()) {
            requestNotificationPermission_NOTIFICATION();
        } else {
            try {
                notificationServiceIntent = new Intent(getBaseContext(), NotificationService.class);
                getBaseContext().startService(notificationServiceIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        calendarLinearLayout = findViewById(R.id.calendarLinearLayout);
        calendarLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long startMillis = System.currentTimeMillis();
                // Builds the calendar content URI with the path "time" and the current epoch
                // millis appended. A view intent on that URI opens the calendar app at the present
                // moment.
                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                builder.appendPath("time");
                ContentUris.appendId(builder, startMillis);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(builder.build());
                startActivity(intent);
            }
        });

        timeLinearLayout = findViewById(R.id.timeLinearLayout);
        timeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                // FLAG_ACTIVITY_NEW_TASK makes the alarm list open in its own task instead of
                // stacking on the launcher's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        // The accessibility service runs only while the launcher is away from the foreground.
        // onStart and onResume stop it again.
        Utilities.startAccessibilityService(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Font scale is adjusted before super.onResume so the change is in place as the activity
        // comes back.
        Utilities.adjustFontScale(getBaseContext());
        if (!isNotificationAccessGranted()) {
            requestNotificationPermission_NOTIFICATION();
        } else {
            try {
                notificationServiceIntent = new Intent(getBaseContext(), NotificationService.class);
                getBaseContext().startService(notificationServiceIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Utilities.stopAccessibilityService(LauncherActivity.this);
        loadConfig();
        super.onResume();
    }

    @Override
    protected void onStart() {
        Utilities.stopAccessibilityService(LauncherActivity.this);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back never closes the launcher, since super.onBackPressed is not called. It clicks
            // either the widgets control or the apps button, depending on the config. A null
            // config or fragment throws, and the catch below turns that into a printed stack trace
            // with no other effect.
            if (configDomain.widgetsEnabled) {
                Utilities.mAppsFragment.widgetLinearLayout.performClick();
            } else {
                Utilities.mTabsFragment.buttonAppsLinearLayout.performClick();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces configDomain with whatever getItem returns for id 1, which may be null.
     * onBackPressed relies on its catch block for that case.
     */
    private void loadConfig() {
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
        configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
}

    /**
     * Nested and static so the system can create it without an outer activity. Notifications are
     * keyed by their StatusBarNotification key, so reposting with the same key replaces the older
     * entry.
     */
    public static class NotificationService extends NotificationListenerService {
        public static Map<String, StatusBarNotification> mapNotifications;

        @Override
        public void onCreate() {
            super.onCreate();
            // The map is created fresh each time the service is created, so notifications posted
            // before then are not in it.
            mapNotifications = new HashMap<>();
            System.out.println("********* SERVICE STARTED ***********");
        }

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn) {
            super.onNotificationRemoved(sbn);
            final Notification notification = sbn.getNotification();
            if (notification != null) {
                // After removing the entry, the whole list is rebuilt from the map and sorted. The
                // comparator puts larger post times first, so times 100 and 200 end up ordered
                // 200, 100.
                mapNotifications.remove(sbn.getKey());
                listNotifications.clear();
                listNotifications.addAll(mapNotifications.values());
                Collections.sort(listNotifications, new Comparator<StatusBarNotification>() {
                    @Override
                    public int compare(StatusBarNotification o1, StatusBarNotification o2) {
                        return  Long.valueOf(o2.getPostTime()).compareTo(Long.valueOf(o1.getPostTime()));
                    }
                });
                Intent notificationIntent = new Intent(INTENT_ACTION_NOTIFICATION_REMOVED);
                notificationIntent.putExtra("NOTIFICATION_KEY", sbn.getKey());
                sendBroadcast(notificationIntent);
            }

        }

        @Override
        public void onNotificationPosted(StatusBarNotification sbn) {

            final Notification notification = sbn.getNotification();
            if (notification != null) {
                // Removed first so an updated notification replaces its old entry instead of being
                // kept twice.
                boolean listed = mapNotifications.remove(sbn.getKey()) != null;
                // A notification with id 0 is only removed from the map and never re-added. For
                // it, the list is not rebuilt and no broadcast is sent.
                if (sbn.getId() != 0) {
                    if (!sbn.getNotification().extras.getString("android.title", "").isEmpty()) {
                        mapNotifications.put(sbn.getKey(), sbn);
                        listNotifications.clear();
                        listNotifications.addAll(mapNotifications.values());
                        Collections.sort(listNotifications, new Comparator<StatusBarNotification>() {
                            @Override
                            public int compare(StatusBarNotification o1, StatusBarNotification o2) {
                                return Long.valueOf(o2.getPostTime()).compareTo(Long.valueOf(o1.getPostTime()));
                            }
                        });
                        // The broadcast is sent only after the list is rebuilt, so receivers
                        // reading listNotifications see the new entry.
                        Intent notificationIntent = new Intent(INTENT_ACTION_NOTIFICATION_POSTED);
                        notificationIntent.putExtra("NOTIFICATION_KEY", sbn.getKey());
                        sendBroadcast(notificationIntent);
                    } else if (listed) {
                        // A listed notification updated to have no title leaves the list.
                        onNotificationRemoved(sbn);
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            System.out.println("***** destroyed *****");
            super.onDestroy();
        }
    }
}
