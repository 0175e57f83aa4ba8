/*
 * Checks the widgets panel of the home screen: adding a widget through the system picker with and
 * without a configure screen, cancelling a pick, moving through stored widgets with the seek bar
 * and the arrows, and deleting after a confirm dialog. setUp registers one dial widget provider
 * with the shadow AppWidgetManager. storeWidgets binds ids to that provider and writes
 * WidgetDomain rows directly, so a test can start with widgets already stored. Results are read
 * back from the WidgetDataAccess rows through storedIds and from the first AppWidgetHostView in
 * the content view through shownWidget.
 */
package com.quadanex.oldery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quadanex.oldery.bbdd.dataaccess.WidgetDataAccess;
import com.quadanex.oldery.bbdd.domain.WidgetDomain;
import com.quadanex.oldery.dial.WidgetDialAppWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Shadow of the app's widget manager, used by setUp, storeWidgets and pick to bind ids.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * The one provider every test binds to. A test may set its configure component before opening
     * the panel.
     */
    private AppWidgetProviderInfo dial;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
        widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.app()));
        dial = new AppWidgetProviderInfo();
        dial.provider = new ComponentName(TestSupport.app(), WidgetDialAppWidgetProvider.class);
        dial.initialLayout = R.layout.activity_widgetdial;
        widgets.addInstalledProvider(dial);
    }

    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Collects ids in the order getListItems returns them when passed WG_ID; the tests compare
        // whole lists, so that order counts.
        for (WidgetDomain widget : new WidgetDataAccess(TestSupport.app()).getListItems("WG_ID")) ids.add(widget.idWidget);
        return ids;
    }

    private void storeWidgets(int... ids) {
        for (int id : ids) {
            // The id is bound to the dial provider before its row is stored, so the widget manager
            // knows the id when the panel shows it.
            widgets.bindAppWidgetId(id, dial.provider);
            WidgetDomain widget = new WidgetDomain();
            widget.idWidget = id;
            new WidgetDataAccess(TestSupport.app()).insertItem(widget);
        }
    }

    private static LauncherActivity openWidgets() {
        // Widgets must be enabled for their tab to have a panel; the click then opens it.
        LauncherActivity home = TestSupport.openHome(c -> c.widgetsEnabled = true).get();
        home.findViewById(R.id.buttonWidgetsLinearLayout).performClick();
        return home;
    }

    private static WidgetsFragment fragment() {
        // The fragment is found through the tabs fragment's child manager. Utilities.mTabsFragment
        // is null after reset and must be set by the time the panel is open.
        return (WidgetsFragment) Utilities.mTabsFragment.getChildFragmentManager().findFragmentById(R.id.widgetsFragment);
    }

    private static int shownWidget(LauncherActivity home) {
        ViewGroup content = home.findViewById(R.id.widgetContentLinearLayout);
        // Gives -1 when nothing is shown; otherwise it gives the id of the first child, which must
        // be an AppWidgetHostView.
        return content.getChildCount() == 0 ? -1 : ((AppWidgetHostView) content.getChildAt(0)).getAppWidgetId();
    }

    /** The user picks the dial widget in the system's picker. */
    private ShadowActivity.IntentForResult pick(LauncherActivity home, int id) {
        // Makes the host hand out this id, so the picker intent and the later results can be
        // matched to it.
        shadowOf(fragment().mAppWidgetHost).setAppWidgetIdToAllocate(id);
        home.findViewById(R.id.addWidgetLinearLayout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, picker.intent.getAction());
        assertEquals(id, picker.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The id is bound here to mimic the system picker binding the chosen widget before it
        // returns.
        widgets.bindAppWidgetId(id, dial.provider);
        return picker;
    }

    @Test
    public void addingAWidgetStoresItAndShowsIt() {
        LauncherActivity home = openWidgets();
        // The empty text is found through the content view's parent, not inside the content
        // itself.
        View empty = ((View) home.findViewById(R.id.widgetContentLinearLayout).getParent()).findViewById(R.id.emptyTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        ShadowActivity.IntentForResult picker = pick(home, 101);
        // The picker's OK result carries the id back in EXTRA_APPWIDGET_ID. With no configure
        // screen, the widget must be stored and shown at once.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 101));
        assertEquals(List.of(101), storedIds());
        assertEquals(101, shownWidget(home));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aProviderWithAConfigureScreenIsStoredAfterIt() {
        // A configure component makes the flow wait: after the pick nothing is stored until the
        // configure screen returns OK with the same id, and only then is 102 stored and shown.
        dial.configure = new ComponentName("com.example", "com.example.Configure");
        LauncherActivity home = openWidgets();
        ShadowActivity.IntentForResult picker = pick(home, 102);
        Intent result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 102);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertEquals(List.of(), storedIds());

        ShadowActivity.IntentForResult configure = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
        assertEquals(dial.configure, configure.intent.getComponent());
        shadowOf(home).receiveResult(configure.intent, Activity.RESULT_OK, result);
        assertEquals(List.of(102), storedIds());
        assertEquals(102, shownWidget(home));
    }

    @Test
    public void aCancelledPickStoresNothing() {
        LauncherActivity home = openWidgets();
        ShadowActivity.IntentForResult picker = pick(home, 103);
        // A cancelled pick must store nothing and show nothing.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 103));
        assertEquals(List.of(), storedIds());
        assertEquals(-1, shownWidget(home));
    }

    @Test
    public void arrowsWrapAroundAndAFourthWidgetPromptsAnUnpaidUser() {
        // Four stored widgets give progress values 0 to 3. Setting 1 and then 0 forces a real
        // change, so the bar's listener runs and shows the first widget even though progress may
        // already have been 0.
        storeWidgets(201, 202, 203, 204);
        LauncherActivity home = openWidgets();
        SeekBar bar = home.findViewById(R.id.widgetSeekBar);
        bar.setProgress(1);
        bar.setProgress(0);
        assertEquals(201, shownWidget(home));
        // Left from index 0 wraps to the last index, 3. Showing the fourth widget to an unpaid
        // user opens the version_gratuita prompt.
        home.findViewById(R.id.leftWidgetLinearLayout).performClick();
        assertEquals(3, bar.getProgress());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(home.getString(R.string.version_gratuita), shadowOf(prompt).getTitle().toString());
        prompt.dismiss();

        // Right from index 3 wraps to 0, and a second click moves to index 1, which shows 202.
        home.findViewById(R.id.rightWidgetLinearLayout).performClick();
        assertEquals(0, bar.getProgress());
        home.findViewById(R.id.rightWidgetLinearLayout).performClick();
        assertEquals(202, shownWidget(home));

        // The dialog record is reset, so a null below means no new prompt; a premium user reaches
        // index 3 freely and sees 204.
        ShadowAlertDialog.reset();
        Billing.isPremiumLicenseVersion = true;
        bar.setProgress(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(204, shownWidget(home));
    }

    @Test
    public void aStoredWidgetShowsWhenThePanelOpens() {
        storeWidgets(401);
        LauncherActivity home = openWidgets();
        assertEquals(401, shownWidget(home));
        assertEquals(View.GONE, ((View) home.findViewById(R.id.widgetContentLinearLayout).getParent())
                .findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void deletingAfterConfirmingRemovesTheShownWidget() {
        storeWidgets(301, 302);
        LauncherActivity home = openWidgets();
        SeekBar bar = home.findViewById(R.id.widgetSeekBar);
        // Index 1 shows the second stored widget, 302.
        bar.setProgress(1);
        assertEquals(302, shownWidget(home));

        home.findViewById(R.id.deleteWidgetLinearLayout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer must keep both rows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(List.of(301, 302), storedIds());

        home.findViewById(R.id.deleteWidgetLinearLayout).performClick();
        // The positive answer deletes only the shown widget, 302, after which the remaining 301 is
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(List.of(301), storedIds());
        assertEquals(301, shownWidget(home));
    }
}
