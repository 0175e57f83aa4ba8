/*
 * Drives each tutorial screen under Robolectric and checks how it gates progress. The next button
 * starts grey and disabled, and the screen's ask button requests the missing access. Once that
 * access is granted, next turns green and enabled and the ask button is disabled. checkStep runs
 * that sequence for every access step, then presses next and, where given, previous on a fresh
 * instance and compares the activity started. The profile test instead clicks each of three
 * profile layouts and reads the stored ConfigDomain after every click.
 */
package com.quadanex.oldery.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.Button;

import com.quadanex.oldery.LauncherActivity;
import com.quadanex.oldery.MainActivity;
import com.quadanex.oldery.OlderyLinearLayout;
import com.quadanex.oldery.R;
import com.quadanex.oldery.TestSupport;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Runs before every test, so each step starts with its write-settings and overlay grants set
     * to false.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantWriteSettings(false);
        TestSupport.grantOverlay(false);
    }

    /**
     * Reads the application-wide queue, not the activity's, and removes the entry it returns, so
     * two calls in a row see two different starts; with nothing started it throws a
     * NullPointerException.
     */
    private static String startedClass() {
        return shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs one step with its access missing, presses its button (which must ask with the given
     * action), grants the access as the user would and returns, then checks "next" and "previous".
     */
    private void checkStep(Class<? extends Activity> step, String askAction, Runnable grant,
                           Class<?> next, Class<?> previous) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(step).setup();
        Activity activity = controller.get();
        Button siguiente = activity.findViewById(R.id.siguienteButton);
        // The step's simple name is the assertion message, so a failure says which screen broke.
        assertFalse(step.getSimpleName(), siguiente.isEnabled());
        assertEquals(Color.GRAY, siguiente.getCurrentTextColor());

        activity.findViewById(R.id.pulsaButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        if (askAction != null) {
            assertEquals(askAction, asked.intent.getAction());
        } else {
            // The permission step asks through requestPermissions instead of an intent, so the
            // check is on the count: three more entries than TestSupport.PERMISSIONS holds.
            assertEquals(TestSupport.PERMISSIONS.length + 3, shadow.getLastRequestedPermission().requestedPermissions.length);
        }

        grant.run();
        // An intent step learns of the grant through its result; the permission step has no result
        // to receive, so the activity is paused and resumed to make it check again.
        if (askAction != null) shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        else controller.pause().resume();
        assertTrue(step.getSimpleName(), siguiente.isEnabled());
        assertEquals(Color.GREEN, siguiente.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.pulsaButton).isEnabled());

        siguiente.performClick();
        assertEquals(next.getName(), startedClass());
        // Pressing next must also finish the step, so going back does not return to it.
        assertTrue(activity.isFinishing());
        if (previous != null) {
            // A new instance is built because the first one is already finishing; a null previous
            // means the step's previous button is not tested.
            Activity again = Robolectric.buildActivity(step).setup().get();
            again.findViewById(R.id.anteriorButton).performClick();
            assertEquals(previous.getName(), startedClass());
        }
    }

    @Test
    public void writeSettingsStep() {
        checkStep(TutorialConfigSystemaActivity.class, Settings.ACTION_MANAGE_WRITE_SETTINGS,
                () -> TestSupport.grantWriteSettings(true), TutorialAppearOnTopActivity.class, null);
    }

    @Test
    public void appearOnTopStep() {
        checkStep(TutorialAppearOnTopActivity.class, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                () -> TestSupport.grantOverlay(true), TutorialAccessNotifActivity.class, TutorialConfigSystemaActivity.class);
    }

    @Test
    public void notificationAccessStep() {
        checkStep(TutorialAccessNotifActivity.class, "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                TestSupport::grantNotificationAccess, TutorialAccesPhoneActivity.class, TutorialAppearOnTopActivity.class);
    }

    @Test
    public void phonePermissionsStep() {
        checkStep(TutorialAccesPhoneActivity.class, null,
                TestSupport::grantRuntimePermissions, TutorialPerfilActivity.class, TutorialAccessNotifActivity.class);
    }

    @Test
    public void defaultHomeStepIsTheLastAndOpensTheSettings() {
        PackageManager pm = TestSupport.app().getPackageManager();
        ComponentName home = new ComponentName(TestSupport.app(), LauncherActivity.class);
        // LauncherActivity is disabled and the grant below does nothing, so the step must enable
        // next from the RESULT_OK of its ACTION_MAIN request alone; next then leads to
        // MainActivity.
        pm.setComponentEnabledSetting(home, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        checkStep(TutorialDefaultHomeAppActivity.class, Intent.ACTION_MAIN, () -> { },
                MainActivity.class, TutorialPerfilActivity.class);
    }

    @Test
    public void eachProfileWritesItsValuesAndMarksOnlyItself() {
        TutorialPerfilActivity activity = Robolectric.buildActivity(TutorialPerfilActivity.class).setup().get();
        // Unlike the access steps, next is usable before any profile is chosen.
        assertTrue(activity.findViewById(R.id.siguienteButton).isEnabled());
        // The arrays run in parallel by index: clicking bajaLinearLayout (i = 2) must store size
        // 75, 5 app columns, hidden labels and widgets on.
        int[] ids = {R.id.altaLinearLayout, R.id.mediaLinearLayout, R.id.bajaLinearLayout};
        int[] sizes = {125, 100, 75};
        int[] columnsApps = {2, 3, 5};
        boolean[] labels = {true, true, false};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(ids[i]).performClick();
            ConfigDomain config = TestSupport.config();
            assertEquals(sizes[i], (int) config.sizeButtons);
            assertEquals(columnsApps[i], (int) config.columnsApps);
            assertEquals(labels[i], config.buttonsLabelsVisible);
            // Widgets are off only for the first profile, altaLinearLayout.
            assertEquals(i != 0, config.widgetsEnabled);
            for (int j = 0; j < 3; j++) {
                // Exactly one layout is selected after each click, so a later click must clear the
                // earlier choice.
                assertEquals(i == j, ((OlderyLinearLayout) activity.findViewById(ids[j])).selected);
            }
        }
        activity.findViewById(R.id.siguienteButton).performClick();
        assertEquals(TutorialDefaultHomeAppActivity.class.getName(), startedClass());
    }
}
