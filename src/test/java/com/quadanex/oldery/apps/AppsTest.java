/*
 * Drives the launcher's home grid of favourite apps and the full apps list through Robolectric,
 * checking order, labels, notification blinking, config-driven visibility and the intents each tap
 * starts. Every test starts from the same five installed packages. Home-screen tests go through
 * TestSupport.openHome with a lambda that edits the config first, while list tests call
 * openSettings and then build AppsActivity. Helpers turn grid children, adapter rows and stored
 * order values into plain strings and numbers for the assertions. Checks of the next started
 * activity depend on which starts came earlier in the same test.
 */
package com.quadanex.oldery.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadanex.oldery.LauncherActivity;
import com.quadanex.oldery.OlderyLinearLayout;
import com.quadanex.oldery.R;
import com.quadanex.oldery.TestSupport;
import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * Runs before every test. The five labels installed here, including the lowercase one, plus
     * the Oldery entry, are the exact set that the list assertions below expect.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("com.google.android.apps.maps", "Maps");
        TestSupport.installApp("com.android.chrome", "Chrome");
        TestSupport.installApp("com.zeta", "Zeta");
        TestSupport.installApp("com.alpha", "alpha");
    }

    /**
     * Reads labels only from children the RecyclerView has laid out, so it returns on-screen items
     * in display order, not the whole adapter.
     */
    private static List<String> gridLabels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void gridShowsInstalledFavouritesInOrderAndLaunchesThem() {
        LauncherActivity home = TestSupport.openHome(c -> { }).get();
        RecyclerView grid = home.findViewById(R.id.appsRecyclerView);
        // Only favourites appear, in stored order rather than alphabetically, and the two
        // non-favourite packages are absent.
        assertEquals(List.of("WhatsApp", "Chrome", "Maps", "Oldery"), gridLabels(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.label).getVisibility());

        // Position 1 is the second favourite, and the click is expected to launch exactly that
        // package.
        grid.getChildAt(1).performClick();
        assertEquals("com.android.chrome", shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getPackageName());

        SeekBar columns = home.findViewById(R.id.columnsAppsSeekBar);
        columns.setProgress(3);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked by hand before
        // the checks. Progress 3 is expected to become 4 columns, both in the stored config and in
        // the GridLayoutManager span count.
        shadowOf(columns).getOnSeekBarChangeListener().onStopTrackingTouch(columns);
        assertEquals(4, (int) TestSupport.config().columnsApps);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    /**
     * The empty-state text is a sibling of the grid, so it is looked up from the grid's parent.
     */
    private static View empty(RecyclerView grid) {
        return ((View) grid.getParent()).findViewById(R.id.emptyTextView);
    }

    @Test
    public void labelsHiddenAndEmptyText() {
        ActivityController<LauncherActivity> home = TestSupport.openHome(c -> c.appsFavLabelsVisible = false);
        RecyclerView grid = home.get().findViewById(R.id.appsRecyclerView);
        // With appsFavLabelsVisible false the labels are GONE, and the empty text stays hidden
        // while favourites still exist.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.label).getVisibility());
        assertEquals(View.GONE, empty(grid).getVisibility());

        // Removes stored app rows through AppDataAccess. Pausing and resuming then makes the home
        // screen reload, after which the grid is hidden and the empty text is shown.
        new AppDataAccess(TestSupport.app()).deleteItem("");
        home.pause().resume();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, empty(grid).getVisibility());
    }

    @Test
    public void appWithANotificationBlinks() {
        LauncherActivity home = TestSupport.openHome(c -> c.notificationsEnabled = true).get();
        LauncherActivity.NotificationService service = TestSupport.notificationService();
        // A notification from the first favourite's package is posted straight to the service.
        // Idling lets queued work finish before the backgrounds are read.
        service.onNotificationPosted(TestSupport.notification("com.whatsapp", 1, "Ana", "Hola", 1000));
        TestSupport.idle();
        RecyclerView grid = home.findViewById(R.id.appsRecyclerView);
        OlderyLinearLayout whatsapp = (OlderyLinearLayout) grid.getChildAt(0);
        OlderyLinearLayout chrome = (OlderyLinearLayout) grid.getChildAt(1);
        // The row tag holds the package name. Only the row with a notification gets the blink
        // background, while the next row keeps the normal one.
        assertEquals("com.whatsapp", whatsapp.getTag());
        assertEquals(R.drawable.linearlayout_blink, TestSupport.resId(whatsapp.getBackground()));
        assertEquals(R.drawable.linearlayout_normal, TestSupport.resId(chrome.getBackground()));
    }

    @Test
    public void buttonsStartTheirScreensAndFollowConfig() {
        // With widgets enabled, the widget button shows, and tapping it makes the widgets frame
        // visible.
        LauncherActivity home = TestSupport.openHome(c -> c.widgetsEnabled = true).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.widgetLinearLayout).getVisibility());
        home.findViewById(R.id.appsLinearLayout).performClick();
        assertEquals(AppsActivity.class.getName(), TestSupport.startedClass());
        home.findViewById(R.id.cameraLinearLayout).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
        home.findViewById(R.id.galleryLinearLayout).performClick();
        assertEquals("image/*", shadowOf(TestSupport.app()).getNextStartedActivity().getType());
        home.findViewById(R.id.widgetLinearLayout).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.widgetsFramelayout).getVisibility());

        // A second home built with both flags off hides the widget button and the all-apps button.
        home = TestSupport.openHome(c -> {
            c.widgetsEnabled = false;
            c.appsSelectEnabled = false;
        }).get();
        assertEquals(View.GONE, home.findViewById(R.id.widgetLinearLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.appsLinearLayout).getVisibility());
    }

    /**
     * setup takes the activity through create, start and resume, so the list is filled before any
     * test reads it.
     */
    private static AppsActivity openAllApps() {
        return Robolectric.buildActivity(AppsActivity.class).setup().get();
    }

    /**
     * Reads adapter items rather than child views, so every row counts whether or not it has been
     * laid out.
     */
    private static List<String> rows(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((AppsInfo) list.getAdapter().getItem(i)).label.toString());
        }
        return labels;
    }

    /**
     * A null convertView makes the adapter build a fresh row for that position, and that row's
     * click listeners act on its item.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the stored order for a package, or -1 when getItem finds no row, which is how an
     * unstarred app shows up.
     */
    private static int order(String packageName) {
        AppDomain app = new AppDomain();
        app.packageName = packageName;
        app = new AppDataAccess(TestSupport.app()).getItem(app);
        return app == null ? -1 : app.order;
    }

    @Test
    public void allAppsListsFavouritesFirstAndFiltersByLabel() {
        TestSupport.openSettings();
        AppsActivity activity = openAllApps();
        ListView list = activity.findViewById(R.id.appsListView);
        // Favourites come first in stored order, then the rest. Zeta before alpha fits a
        // case-sensitive sort, where uppercase letters come first.
        assertEquals(List.of("WhatsApp", "Chrome", "Maps", "Oldery", "Zeta", "alpha"), rows(list));

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("ALP");
        // ALP matching alpha shows that the filter ignores case.
        assertEquals(List.of("alpha"), rows(list));

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("");
        // After the filter is cleared, position 1 is the second favourite again, so its launch
        // intent names that package.
        row(list, 1).findViewById(R.id.rootLinearLayout).performClick();
        assertEquals("com.android.chrome", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void starAddsAfterTheLastFavouriteAndRemovesIt() {
        TestSupport.openSettings();
        ListView list = openAllApps().findViewById(R.id.appsListView);
        // Position 4 is Zeta, the first non-favourite row.
        View zeta = row(list, 4);
        // Starring puts the app after the existing favourites with order 1000 and switches its
        // icon to the filled drawable. A second tap removes the row, so order returns -1.
        zeta.findViewById(R.id.favoriteImageView).performClick();
        assertEquals(1000, order("com.zeta"));
        assertEquals(R.drawable.ic_action_favorite2,
                TestSupport.resId(((android.widget.ImageView) zeta.findViewById(R.id.favoriteImageView)).getDrawable()));
        zeta.findViewById(R.id.favoriteImageView).performClick();
        assertEquals(-1, order("com.zeta"));

        // Starred again and then moved up one, Zeta ends at 999 and the launcher's own entry at
        // 1000, so up exchanges order values with the favourite above.
        zeta.findViewById(R.id.favoriteImageView).performClick();
        zeta.findViewById(R.id.upImageView).performClick();
        assertEquals(999, order("com.zeta"));
        assertEquals(1000, order("com.quadanex.oldery"));
    }

    @Test
    public void upAndDownSwapFavouritesAndStopAtTheEnds() {
        TestSupport.openSettings();
        // The condition keeps only the four favourite rows, so stored orders exist only for them
        // while the list still shows all installed apps.
        new AppDataAccess(TestSupport.app()).deleteItem("AP_PACKAGENAME NOT IN "
                + "('com.whatsapp', 'com.android.chrome', 'com.google.android.apps.maps', 'com.quadanex.oldery')");
        ListView list = openAllApps().findViewById(R.id.appsListView);
        // Moving the second row up leaves it with order 1 and the first row with 8, and the list
        // re-sorts to put the moved row first.
        row(list, 1).findViewById(R.id.upImageView).performClick();
        assertEquals(1, order("com.android.chrome"));
        assertEquals(8, order("com.whatsapp"));
        assertEquals(List.of("Chrome", "WhatsApp", "Maps", "Oldery", "Zeta", "alpha"), rows(list));

        // Up on the first row and down on the last favourite, at position 3, change nothing. Down
        // on the first row swaps the pair back.
        row(list, 0).findViewById(R.id.upImageView).performClick();
        row(list, 3).findViewById(R.id.downImageView).performClick();
        assertEquals(List.of("Chrome", "WhatsApp", "Maps", "Oldery", "Zeta", "alpha"), rows(list));
        row(list, 0).findViewById(R.id.downImageView).performClick();
        assertEquals(List.of("WhatsApp", "Chrome", "Maps", "Oldery", "Zeta", "alpha"), rows(list));
    }

    @Test
    public void infoAndUninstallFollowConfigAndStartTheirScreens() {
        TestSupport.openSettings();
        AppsActivity activity = openAllApps();
        ListView list = activity.findViewById(R.id.appsListView);
        View whatsapp = row(list, 0);
        // The info and uninstall buttons show by default. Info opens the app details screen with a
        // package: URI, and uninstall starts ACTION_DELETE.
        assertEquals(View.VISIBLE, whatsapp.findViewById(R.id.botonesInfoLinearLayout).getVisibility());
        whatsapp.findViewById(R.id.appInfoImageView).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.whatsapp", info.getDataString());
        whatsapp.findViewById(R.id.appdeleteImageView).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());

        // With appsUninstallEnabled false, a freshly built list hides the whole info button row.
        TestSupport.editConfig(c -> c.appsUninstallEnabled = false);
        list = openAllApps().findViewById(R.id.appsListView);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.botonesInfoLinearLayout).getVisibility());
    }
}
