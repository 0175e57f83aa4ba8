/*
 * Robolectric tests of the notification listener service and the home screen's notification panel.
 * The service comes from TestSupport.notificationService. It posts into the static
 * LauncherActivity.listNotifications, which the tests read directly, and broadcasts posted or
 * removed actions that the panel's receivers handle once TestSupport.idle runs. Panel tests
 * install apps first so that package names resolve to labels. They then open home with
 * notifications enabled and click the app buttons and rows built by the list adapter.
 */
package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private LauncherActivity.NotificationService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
        service = TestSupport.notificationService();
    }

    /**
     * Titles are taken from the "android.title" extra, in list order.
     */
    private static List<String> keptTitles() {
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification sbn : LauncherActivity.listNotifications) {
            titles.add(sbn.getNotification().extras.getString("android.title"));
        }
        return titles;
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Collects every broadcast sent since the reset, in the order sent.
        for (Intent intent : shadowOf(TestSupport.app()).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void listenerKeepsNotificationsByKeyNewestFirstAndBroadcasts() {
        service.onNotificationPosted(TestSupport.notification("com.a", 1, "old", "x", 1000));
        service.onNotificationPosted(TestSupport.notification("com.b", 2, "new", "x", 3000));
        // The list is sorted by post time, newest first, whatever order the notifications were
        // posted in.
        assertEquals(List.of("new", "old"), keptTitles());
        assertEquals(List.of(LauncherActivity.INTENT_ACTION_NOTIFICATION_POSTED, LauncherActivity.INTENT_ACTION_NOTIFICATION_POSTED), broadcasts());

        // Same package and id as "old", so the repost replaces it by key instead of adding a row,
        // and is placed by its new time of 2000.
        service.onNotificationPosted(TestSupport.notification("com.a", 1, "repost", "x", 2000));
        assertEquals(List.of("new", "repost"), keptTitles());

        // A notification with id 0 and one with a null title are both kept out of the list.
        // Between them they add one broadcast, which takes the total to 3.
        service.onNotificationPosted(TestSupport.notification("com.c", 0, "id zero", "x", 4000));
        service.onNotificationPosted(TestSupport.notification("com.c", 3, null, "x", 5000));
        assertEquals(List.of("new", "repost"), keptTitles());
        assertEquals(3, broadcasts().size());

        // A new object with the same package and id has the same key, so removal matches by key,
        // not by object identity.
        StatusBarNotification removed = TestSupport.notification("com.b", 2, "new", "x", 3000);
        service.onNotificationRemoved(removed);
        assertEquals(List.of("repost"), keptTitles());
        Intent last = shadowOf(TestSupport.app()).getBroadcastIntents().get(3);
        assertEquals(LauncherActivity.INTENT_ACTION_NOTIFICATION_REMOVED, last.getAction());
        // The removed broadcast carries the removed notification's key under "NOTIFICATION_KEY".
        assertEquals(removed.getKey(), last.getStringExtra("NOTIFICATION_KEY"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void panelListsAppsWithCountsAndTheSelectedAppsNotifications() throws Exception {
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("com.android.chrome", "Chrome");
        LauncherActivity home = TestSupport.openHome(c -> c.notificationsEnabled = true).get();
        Intent content = new Intent(Intent.ACTION_VIEW).setPackage("com.whatsapp");
        StatusBarNotification ana = TestSupport.notification("com.whatsapp", 1, "Ana", "Hola", 1000);
        // Only Ana gets a content intent, so the later tap can be traced to her row.
        ana.getNotification().contentIntent = PendingIntent.getActivity(TestSupport.app(), 0, content, PendingIntent.FLAG_IMMUTABLE);
        service.onNotificationPosted(ana);
        service.onNotificationPosted(TestSupport.notification("com.whatsapp", 2, "Luis", "Adios", 2000));
        service.onNotificationPosted(TestSupport.notification("com.android.chrome", 3, "Download", "Done", 3000));
        TestSupport.idle();

        ViewGroup apps = home.findViewById(R.id.appsContainerLinearLayout);
        // There is one button per package with notifications. Their order is not fixed, so the
        // loop branches on each button's tag.
        assertEquals(2, apps.getChildCount());
        ListView list = home.findViewById(R.id.notificationListView);
        for (int i = 0; i < apps.getChildCount(); i++) {
            View app = apps.getChildAt(i).findViewById(R.id.appLinearLayout);
            app.performClick();
            boolean whatsapp = app.getTag().equals("com.whatsapp");
            // The count label and the list size follow the selected app: 2 for WhatsApp, 1 for
            // Chrome.
            assertEquals(whatsapp ? "2" : "1", text(app, R.id.numTextView));
            assertEquals(whatsapp ? 2 : 1, list.getAdapter().getCount());
        }

        apps.getChildAt(0).findViewById(R.id.appLinearLayout).performClick();
        // Reselects WhatsApp at whichever position it landed.
        if (!"com.whatsapp".equals(apps.getChildAt(0).findViewById(R.id.appLinearLayout).getTag())) {
            apps.getChildAt(1).findViewById(R.id.appLinearLayout).performClick();
        }
        View newest = row(list, 0);
        assertEquals("Luis", text(newest, R.id.titleNotifTextView));
        assertEquals("Adios", text(newest, R.id.bodyNotifTextView));
        assertEquals("WhatsApp", text(newest, R.id.packageNotifTextView));
        // The row time is formatted as MM/dd/yyyy HH:mm from the post time of 2000 ms, in the
        // default time zone.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(2000)), text(newest, R.id.timeTextView));

        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // Row 1 is Ana, the older notification. Tapping it sends her content intent, which is
        // identified by its action.
        row(list, 1).findViewById(R.id.notifLinearLayout).performClick();
        assertEquals(content.getAction(), shadowOf(TestSupport.app()).getNextStartedActivity().getAction());

        // Deleting Luis leaves 2 entries in the static list, Ana and the Chrome download, and a
        // single WhatsApp row in the panel.
        newest.findViewById(R.id.deleteImageView).performClick();
        assertEquals(2, LauncherActivity.listNotifications.size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ana", text(row(list, 0), R.id.titleNotifTextView));
    }

    @Test
    public void fontBarStoresSizeFontAndARecycledRowKeepsItsSize() throws Exception {
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        LauncherActivity home = TestSupport.openHome(c -> c.notificationsEnabled = true).get();
        SeekBar bar = home.findViewById(R.id.fontSizeNotifSeekBar);
        bar.setProgress(4);
        // The stop-tracking callback is what stores the size, and progress 4 is stored as sizeFont
        // 4 without any scaling.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4, (int) TestSupport.config().sizeFont);

        service.onNotificationPosted(TestSupport.notification("com.whatsapp", 1, "Ana", "Hola", 1000));
        TestSupport.idle();
        ListView list = home.findViewById(R.id.notificationListView);
        View row = row(list, 0);
        TextView title = row.findViewById(R.id.titleNotifTextView);
        TextView body = row.findViewById(R.id.bodyNotifTextView);
        float titleSize = title.getTextSize();
        float bodySize = body.getTextSize();
        // Passing the row back as convertView rebinds a recycled row. Its text sizes must match
        // those from the first bind, within 0.01.
        list.getAdapter().getView(0, row, list);
        assertEquals(titleSize, title.getTextSize(), 0.01f);
        assertEquals(bodySize, body.getTextSize(), 0.01f);
    }

    private static int notificationReceivers() {
        // Counts the receivers registered on the application for the posted action.
        return shadowOf(TestSupport.app()).getReceiversForIntent(
                new Intent(LauncherActivity.INTENT_ACTION_NOTIFICATION_POSTED)).size();
    }

    @Test
    public void homeKeepsOneReceiverPerPanelAndReleasesThemWhenClosed() {
        ActivityController<LauncherActivity> home = TestSupport.openHome(c -> c.notificationsEnabled = true);
        // Repeated pause and resume must not add receivers: the total stays at two, one per panel.
        home.pause().resume().pause().resume();
        assertEquals(2, notificationReceivers());
        home.pause().stop().destroy();
        // No receiver is left after destroy. The post that follows then runs through idle with
        // nothing registered, and must complete without error.
        assertEquals(0, notificationReceivers());
        service.onNotificationPosted(TestSupport.notification("com.whatsapp", 1, "Ana", "Hola", 1000));
        TestSupport.idle();
    }
}
