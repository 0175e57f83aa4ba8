/*
 * Checks the home screen's tab bar, the font-size bars and the OlderyLinearLayout buttons, working
 * through LauncherActivity, AccessibilityService and the system font scale. Each test opens home
 * through TestSupport.openHome with a config change, clicks views by id, and then reads which of
 * the four panels is visible, which button is marked and which drawable each background came from.
 * The font bars are judged by the value they write to Settings.System.FONT_SCALE, and the overlay
 * service by its private fields, which are read through reflection. Notification blinking is
 * driven by posting and removing notifications on a NotificationService built by Robolectric.
 */
package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * BUTTONS and PANELS are parallel arrays: index i in one pairs with index i in the other. The
     * indexes are 0 notifications, 1 apps, 2 phone and 3 widgets, and they are what visiblePanel
     * returns and what the tests compare against.
     */
    private static final int[] BUTTONS = {R.id.buttonNotificationLinearLayout, R.id.buttonAppsLinearLayout,
            R.id.buttonPhoneLinearLayout, R.id.buttonWidgetsLinearLayout};
    private static final int[] PANELS = {R.id.notificatonsFramelayout, R.id.appsFramelayout,
            R.id.phoneFramelayout, R.id.widgetsFramelayout};

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
    }

    /**
     * Reads the scale the font bars write, and gives 1 when no scale has been stored yet.
     */
    private static float fontScale() {
        return Settings.System.getFloat(TestSupport.app().getContentResolver(), Settings.System.FONT_SCALE, 1f);
    }

    /**
     * Returns the first index, in PANELS order, whose view is VISIBLE, or -1 when none is. For a
     * later index to be returned, every earlier panel must be hidden.
     */
    private static int visiblePanel(LauncherActivity home) {
        for (int i = 0; i < PANELS.length; i++) {
            if (home.findViewById(PANELS[i]).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    @Test
    public void eachTabShowsOnlyItsPanelAndMarksItself() {
        // Notifications are enabled so that the first tab has a panel to show.
        LauncherActivity home = TestSupport.openHome(c -> c.notificationsEnabled = true).get();
        for (int i = 0; i < BUTTONS.length; i++) {
            home.findViewById(BUTTONS[i]).performClick();
            assertEquals(i, visiblePanel(home));
            for (int j = 0; j < BUTTONS.length; j++) {
                OlderyLinearLayout button = home.findViewById(BUTTONS[j]);
                // Each button's selected field and its background must agree: the clicked button
                // uses linearlayout_selected and every other button uses linearlayout_normal.
                assertEquals(i == j, button.selected);
                assertEquals(i == j ? R.drawable.linearlayout_selected : R.drawable.linearlayout_normal,
                        TestSupport.resId(button.getBackground()));
            }
        }
    }

    @Test
    public void notificationsOffKeepsTheirPanelHidden() {
        // With notifications disabled, clicking their tab must leave the apps panel, index 1,
        // showing instead.
        LauncherActivity home = TestSupport.openHome(c -> c.notificationsEnabled = false).get();
        home.findViewById(R.id.buttonNotificationLinearLayout).performClick();
        assertEquals(1, visiblePanel(home));
    }

    @Test
    public void labelsAndHeightFollowConfig() {
        LauncherActivity home = TestSupport.openHome(c -> {
            c.buttonsLabelsVisible = false;
            c.sizeButtons = 75;
        }).get();
        View bar = home.findViewById(R.id.buttonsTabsLinearLayout);
        // The 75 is in dp, and the expected height is the pixel value truncated to an int. For
        // example, at density 2.0 it would be 150 px.
        assertEquals((int) (75 * home.getResources().getDisplayMetrics().density), bar.getLayoutParams().height);
        // Every view tagged LabelAccion inside the bar must be GONE when labels are turned off.
        for (View label : Utilities.getViewsByTag((android.view.ViewGroup) bar, "LabelAccion")) {
            assertEquals(View.GONE, label.getVisibility());
        }
    }

    @Test
    public void notificationsButtonBlinksWhileItsPanelIsHidden() {
        LauncherActivity home = TestSupport.openHome(c -> c.notificationsEnabled = true).get();
        OlderyLinearLayout button = home.findViewById(R.id.buttonNotificationLinearLayout);
        // A non-null blinkHandler is how the tests tell that the button is blinking.
        LauncherActivity.NotificationService service = TestSupport.notificationService();
        StatusBarNotification first = TestSupport.notification("com.whatsapp", 1, "Ana", "Hola", 1000);
        StatusBarNotification second = TestSupport.notification("com.whatsapp", 2, "Luis", "Hi", 2000);

        // Two notifications from the same package with different ids; the button must keep
        // blinking until both have been removed.
        service.onNotificationPosted(first);
        service.onNotificationPosted(second);
        TestSupport.idle();
        assertNotNull(button.blinkHandler);

        service.onNotificationRemoved(first);
        TestSupport.idle();
        assertNotNull(button.blinkHandler);
        service.onNotificationRemoved(second);
        TestSupport.idle();
        assertNull(button.blinkHandler);

        // Clicking the button shows the notifications panel. After that, a new notification must
        // not start blinking, because its panel is visible.
        button.performClick();
        service.onNotificationPosted(first);
        TestSupport.idle();
        assertNull(button.blinkHandler);
    }

    @Test
    public void backClicksAppsOrWidgetsWhenEnabled() {
        // With widgets off, going back from the phone tab must land on apps (index 1). With
        // widgets on, going back from a freshly opened home must land on widgets (index 3).
        LauncherActivity home = TestSupport.openHome(c -> c.widgetsEnabled = false).get();
        home.findViewById(R.id.buttonPhoneLinearLayout).performClick();
        home.onBackPressed();
        assertEquals(1, visiblePanel(home));

        home = TestSupport.openHome(c -> c.widgetsEnabled = true).get();
        home.onBackPressed();
        assertEquals(3, visiblePanel(home));
    }

    /**
     * Simulates a tap at x 5 and at the given fraction of the bar's height. The down and up events
     * are 10 ms apart at the same point, so the bar sees a touch with no movement.
     */
    private static void drag(View bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Checks a font bar with its reset and lock buttons, as the tab bar and the overlay have them. */
    private static void checkFontControls(VerticalSeekBar bar, ImageView reset, ImageView lock) {
        // Progress 30 gives a scale of 1.3, that is 1 + progress / 100. The scale is written only
        // when tracking stops, which is why onStopTrackingTouch is called directly.
        bar.setProgress(30);
        shadowOf((SeekBar) bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1.3f, fontScale(), 0.001f);

        // Reset returns the bar to 0 and the scale to 1.0.
        reset.performClick();
        assertEquals(0, bar.getProgress());
        assertEquals(1.0f, fontScale(), 0.001f);

        // The first lock click disables both the bar and reset and swaps the icon to
        // ic_action_block. A second click re-enables both and shows ic_action_unblock.
        lock.performClick();
        assertFalse(bar.isEnabled());
        assertFalse(reset.isEnabled());
        assertEquals(R.drawable.ic_action_block, TestSupport.resId(lock.getDrawable()));
        lock.performClick();
        assertTrue(bar.isEnabled());
        assertTrue(reset.isEnabled());
        assertEquals(R.drawable.ic_action_unblock, TestSupport.resId(lock.getDrawable()));
    }

    @Test
    public void tabBarFontControlsSetTheSystemFontScale() {
        LauncherActivity home = TestSupport.openHome(c -> { }).get();
        VerticalSeekBar bar = home.findViewById(R.id.accessibilitySeekBar);
        // The bar must already be laid out, or drag would compute y as 0.
        assertTrue(bar.getHeight() > 0);
        // Getting progress 75 from a point a quarter of the way down shows that the bar counts
        // from the bottom; the scale then becomes 1 + 75 / 100 = 1.75.
        drag(bar, 0.25f);
        assertEquals(75, bar.getProgress());
        assertEquals(1.75f, fontScale(), 0.001f);
        checkFontControls(bar, home.findViewById(R.id.bottomImageView), home.findViewById(R.id.blockImageView));
    }

    @Test
    public void fontBarHiddenWhenDisabled() {
        LauncherActivity home = TestSupport.openHome(c -> c.accessibilityFontSizeEnabled = false).get();
        // The test checks that the bar's parent container is hidden, not the bar itself.
        assertEquals(View.GONE, ((View) home.findViewById(R.id.accessibilitySeekBar).getParent()).getVisibility());
    }

    /**
     * Reads a private field declared on the object's own class. getDeclaredField does not search
     * superclasses, so each name must be declared on AccessibilityService itself.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void overlayServiceBarSetsTheSystemFontScale() throws Exception {
        // Settings is opened first, so config row 1 is seeded before the service starts.
        TestSupport.openSettings();
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<AccessibilityService> controller =
                Robolectric.buildService(AccessibilityService.class).create().startCommand(0, 1);
        AccessibilityService service = controller.get();
        View overlay = (View) field(service, "accessibilityView");
        // A non-null parent shows that the overlay view was added once the service started.
        assertNotNull(overlay.getParent());
        checkFontControls((VerticalSeekBar) field(service, "accessibilitySeekBar"),
                (ImageView) field(service, "bottomImageView"), (ImageView) field(service, "blockImageView"));
        // Destroying the service must drop its reference to the overlay.
        controller.destroy();
        assertNull(field(service, "accessibilityView"));
    }

    @Test
    public void launcherStartsTheOverlayWhenLeavingAndStopsItOnReturn() {
        // Started services are cleared first, so the check below sees only the start caused by
        // pause.
        ActivityController<LauncherActivity> controller = TestSupport.openHome(c -> { });
        shadowOf(TestSupport.app()).clearStartedServices();
        // Leaving home must start the overlay service, and returning must stop it.
        controller.pause();
        assertEquals(AccessibilityService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        controller.resume();
        assertEquals(AccessibilityService.class.getName(),
                shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());

        // Without overlay access, leaving home must instead open the system's overlay permission
        // screen.
        TestSupport.grantOverlay(false);
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        controller.pause();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
        controller.resume();

        // With overlay access still off and the font bar disabled in config, leaving home starts
        // no service at all.
        TestSupport.editConfig(c -> c.accessibilityFontSizeEnabled = false);
        shadowOf(TestSupport.app()).clearStartedServices();
        controller.pause();
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
    }

    @Test
    public void olderyLayoutScalesTextsAndShowsItsStates() {
        // Settings supplies an activity context and the seeded config used for inflating the
        // layout.
        MainActivity activity = TestSupport.openSettings();
        OlderyLinearLayout layout = (OlderyLinearLayout) LayoutInflater.from(activity).inflate(R.layout.apps_grid_item, null);
        TextView label = layout.findViewById(R.id.label);
        // A text size of 20 px with a system font scale of 1.5 must become 30 px on draw. The
        // second draw checks that the scale is applied to the base size only once, not compounded
        // to 45.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        Settings.System.putFloat(activity.getContentResolver(), Settings.System.FONT_SCALE, 1.5f);
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(30f, label.getTextSize(), 0.01f);
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(30f, label.getTextSize(), 0.01f);

        // A one-element array lets the lambda set a flag, which it could not do by assigning to a
        // local variable.
        boolean[] clicked = {false};
        layout.setOnClickListener(v -> clicked[0] = true);
        // A long click must act as a click.
        layout.performLongClick();
        assertTrue(clicked[0]);

        // Background states: normal at rest, linearlayout_select while pressed,
        // linearlayout_selected once selected mode is on and the press ends, linearlayout_blink
        // after blinking starts, and normal again after stopBlink.
        assertEquals(R.drawable.linearlayout_normal, TestSupport.resId(layout.getBackground()));
        layout.setPressed(true);
        assertEquals(R.drawable.linearlayout_select, TestSupport.resId(layout.getBackground()));
        layout.selectedMode(true);
        layout.setPressed(false);
        assertEquals(R.drawable.linearlayout_selected, TestSupport.resId(layout.getBackground()));
        layout.starBlink();
        TestSupport.idle();
        assertEquals(R.drawable.linearlayout_blink, TestSupport.resId(layout.getBackground()));
        layout.stopBlink();
        assertEquals(R.drawable.linearlayout_normal, TestSupport.resId(layout.getBackground()));

        // Blinking follows attachment. While the layout is detached from content, count must not
        // grow over 2 s of looper time; once it is reattached, count must grow again.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layout);
        layout.starBlink();
        TestSupport.idle();
        content.removeView(layout);
        int blinks = layout.count;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(blinks, layout.count);
        content.addView(layout);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(layout.count > blinks);
    }
}
