/*
 * Robolectric tests of the settings screen, checked against the config row and the favourite-app
 * table, which are read back through TestSupport.config and AppDataAccess. Each test resets first,
 * opens a fully set-up MainActivity, and drives its views by clicks or seek-bar callbacks. It then
 * checks the stored values, or the toast or intent the screen produced. Opening the screen twice
 * in one test is how persistence is checked: the second instance has to load what the first one
 * stored.
 */
package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;
import com.quadanex.oldery.tutorial.TutorialConfigSystemaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, so its views are bound and
        // listeners attached before the test uses them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartSeedsConfigAndFavourites() {
        // The first open on an empty store seeds the defaults: button size 100, 3 app columns, 2
        // contact columns, and favourite labels on.
        open();

        ConfigDomain config = TestSupport.config();
        assertEquals(100, (int) config.sizeButtons);
        assertEquals(3, (int) config.columnsApps);
        assertEquals(2, (int) config.columnsContacts);
        assertTrue(config.appsFavLabelsVisible);
        ArrayList<AppDomain> apps = new AppDataAccess(TestSupport.app()).getListItems("AP_ORDER");
        // Fifteen favourites are seeded, sorted by AP_ORDER. The first is com.whatsapp and the
        // last carries order 999.
        assertEquals(15, apps.size());
        assertEquals("com.whatsapp", apps.get(0).packageName);
        assertEquals(999, (int) apps.get(14).order);
    }

    @Test
    public void eachSwitchPersistsAndAReopenedScreenShowsIt() {
        // LinkedHashMap keeps insertion order, so the switches are toggled in a fixed order. Each
        // entry maps a switch id to the config field that switch writes.
        Map<Integer, Function<ConfigDomain, Boolean>> switches = new LinkedHashMap<>();
        switches.put(R.id.buttonsLabelsSwitch, c -> c.buttonsLabelsVisible);
        switches.put(R.id.indicadoresSwitch, c -> c.indicatorsEnabled);
        switches.put(R.id.notificationSwitch, c -> c.notificationsEnabled);
        switches.put(R.id.appsFavLabelsSwitch, c -> c.appsFavLabelsVisible);
        switches.put(R.id.appsUninstallSwitch, c -> c.appsUninstallEnabled);
        switches.put(R.id.appsSelectSwitch, c -> c.appsSelectEnabled);
        switches.put(R.id.accessibilityFontSizeSwitch, c -> c.accessibilityFontSizeEnabled);
        switches.put(R.id.widgetsSwitch, c -> c.widgetsEnabled);
        switches.put(R.id.contactsHistorySwitch, c -> c.contactsHistoryEnabled);

        MainActivity activity = open();
        for (Map.Entry<Integer, Function<ConfigDomain, Boolean>> entry : switches.entrySet()) {
            Switch view = activity.findViewById(entry.getKey());
            // The stored value is re-read from the store on each pass, so the check covers
            // persistence and not just the view's state.
            boolean before = entry.getValue().apply(TestSupport.config());
            assertEquals(before, view.isChecked());
            view.performClick();
            // One click must flip exactly the stored field that belongs to this switch.
            assertEquals(!before, entry.getValue().apply(TestSupport.config()));
        }

        // A fresh activity has to load the flipped values into every switch.
        MainActivity reopened = open();
        for (Map.Entry<Integer, Function<ConfigDomain, Boolean>> entry : switches.entrySet()) {
            Switch view = reopened.findViewById(entry.getKey());
            assertEquals(entry.getValue().apply(TestSupport.config()), view.isChecked());
        }
    }

    @Test
    public void sizeBarStoresFourStepsAndShowsTheirLabels() {
        MainActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.sizebuttonsSeekBar);
        TextView label = activity.findViewById(R.id.sizeButtonsTextView);
        // Progress step i stores sizes[i] and shows labels[i]: 0 gives 50 small, 1 gives 75
        // medium, 2 gives 100 large, 3 gives 125 XLarge.
        int[] sizes = {50, 75, 100, 125};
        int[] labels = {R.string.small, R.string.medium, R.string.large, R.string.XLarge};
        for (int step = 0; step < 4; step++) {
            bar.setProgress(step);
            // A programmatic setProgress does not fire onStopTrackingTouch, and that callback is
            // where the size is saved, so the test calls it as a finished drag would.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(sizes[step], (int) TestSupport.config().sizeButtons);
            assertEquals(activity.getString(labels[step]), label.getText().toString());
        }
    }

    @Test
    public void storedSizeOutsideTheStepsShowsStepTwo() {
        open();
        ConfigDomain config = TestSupport.config();
        // 90 matches none of the four step sizes 50, 75, 100 and 125.
        config.sizeButtons = 90;
        new ConfigDataAccess(TestSupport.app()).setItem(config);

        MainActivity activity = open();
        // An unmatched size falls back to step 2 and the large label, while the stored 90 is left
        // unchanged, as the last assertion checks.
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.sizebuttonsSeekBar)).getProgress());
        assertEquals(activity.getString(R.string.large),
                ((TextView) activity.findViewById(R.id.sizeButtonsTextView)).getText().toString());
        assertEquals(90, (int) TestSupport.config().sizeButtons);
    }

    @Test
    public void permissionsButtonToastsWhetherAccessIsComplete() {
        MainActivity activity = open();
        activity.findViewById(R.id.permisosButton).performClick();
        // Without grantAll the check fails and the toast says so; after granting, the same button
        // reports success.
        assertEquals(activity.getString(R.string.sin_permisos_correctos), ShadowToast.getTextOfLatestToast());

        TestSupport.grantAll();
        activity.findViewById(R.id.permisosButton).performClick();
        assertEquals(activity.getString(R.string.permisos_correctos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherButtonConfirmsTheDefaultHome() {
        TestSupport.grantAll();
        MainActivity activity = open();
        activity.findViewById(R.id.launcherButton).performClick();
        // When this app is already the default home, the button only confirms it with a toast.
        assertEquals(activity.getString(R.string.es_launcher_princial), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherButtonReoffersTheHomeChooserWhenAnotherHomeIsDefault() throws Exception {
        TestSupport.grantAll();
        ComponentName other = new ComponentName("com.other.home", "com.other.home.Home");
        ShadowPackageManager pm = shadowOf(TestSupport.app().getPackageManager());
        // Registers another home activity with a priority-100 HOME filter, so this app is no
        // longer the only candidate for home.
        pm.addActivityIfNotPresent(other);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(100);
        pm.addIntentFilterForActivity(other, home);
        MainActivity activity = open();
        activity.findViewById(R.id.launcherButton).performClick();
        Intent started = shadowOf(TestSupport.app()).getNextStartedActivity();
        // The button starts a HOME chooser and leaves LauncherActivity's component enabled.
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, LauncherActivity.class)));
    }

    @Test
    public void tutorialButtonStartsTheFirstStep() {
        TestSupport.grantAll();
        MainActivity activity = open();
        // Nothing is started on open once all permissions are granted, so the next started
        // activity can only come from the tutorial click.
        assertEquals(null, shadowOf(TestSupport.app()).getNextStartedActivity());
        activity.findViewById(R.id.tutorialButton).performClick();
        Intent started = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(TutorialConfigSystemaActivity.class.getName(), started.getComponent().getClassName());
        // The tutorial intent must carry some flags; which flags is not pinned here.
        assertFalse(started.getFlags() == 0);
    }
}
