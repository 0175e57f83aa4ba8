/*
 * Exercises the phone panel on the home screen, the contacts list screen and the per-contact
 * options screen against contacts added through TestSupport. setUp creates four contacts with
 * different starred flags, one of them lacking a number, and keeps their ids in fields so intents
 * can be checked against them. Contact queries run through AsyncTask, whose executor is replaced
 * so they run at once on the calling thread. One test swaps the executor for a queue to control
 * when the queries run. Assertions read adapter items, started intents and the provider's STARRED
 * column.
 */
package com.quadanex.oldery.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadanex.oldery.LauncherActivity;
import com.quadanex.oldery.R;
import com.quadanex.oldery.TestSupport;
import com.quadanex.oldery.dial.DialPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * Contact ids returned by addContact, used to check CONTACTID extras, edit URIs and the
     * STARRED column.
     */
    private long ana;
    private long luis;
    private long bea;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantAll();
        TestSupport.registerContacts();
        // Runs each AsyncTask's work synchronously on the calling thread, so a list is filled as
        // soon as its query starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The third argument is true for the contacts the tests expect as favourites. The starred
        // contact with a null number is never listed.
        ana = TestSupport.addContact("Ana", "600111222", true);
        bea = TestSupport.addContact("Bea", null, true);
        luis = TestSupport.addContact("Luis", "600333444", false);
        TestSupport.addContact("Carla", "600555666", true);
        TestSupport.installDialer();
    }

    /**
     * Reads names only from the grid's laid-out children, in display order.
     */
    private static List<String> gridNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void phonePanelShowsStarredContactsWithNumbers() {
        LauncherActivity home = TestSupport.openHome(c -> c.contactsHistoryEnabled = true).get();
        home.findViewById(R.id.buttonPhoneLinearLayout).performClick();
        TestSupport.idle();
        RecyclerView grid = home.findViewById(R.id.contactsRecyclerView);
        // Only starred contacts that have a number appear, so the starred contact without a number
        // is left out.
        assertEquals(List.of("Ana", "Carla"), gridNames(grid));

        grid.getChildAt(0).performClick();
        Intent options = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ContactsOptionsActivity.class.getName(), options.getComponent().getClassName());
        // The contact id travels as a string extra named CONTACTID.
        assertEquals(String.valueOf(ana), options.getStringExtra("CONTACTID"));

        SeekBar columns = home.findViewById(R.id.columnsContactsSeekBar);
        columns.setProgress(3);
        // setProgress does not fire onStopTrackingTouch, so it is called directly, and progress 3
        // is expected to be saved as 4 columns.
        shadowOf(columns).getOnSeekBarChangeListener().onStopTrackingTouch(columns);
        assertEquals(4, (int) TestSupport.config().columnsContacts);

        home.findViewById(R.id.dialLinearLayout).performClick();
        assertEquals(DialPhoneActivity.class.getName(), TestSupport.startedClass());
        home.findViewById(R.id.contactsLinearLayout).performClick();
        assertEquals(ContactsActivity.class.getName(), TestSupport.startedClass());
        home.findViewById(R.id.historiLinearLayout).performClick();
        // With contactsHistoryEnabled true, the history button opens the call log by its MIME
        // type.
        assertEquals("vnd.android.cursor.dir/calls", shadowOf(TestSupport.app()).getNextStartedActivity().getType());
    }

    @Test
    public void phonePanelEmptyTextAndHistoryHidden() {
        // Clears STARRED on every contact through a null selection, leaving the panel with nothing
        // to show.
        android.content.ContentValues unstar = new android.content.ContentValues();
        unstar.put(ContactsContract.Contacts.STARRED, 0);
        TestSupport.app().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, unstar, null, null);
        LauncherActivity home = TestSupport.openHome(c -> c.contactsHistoryEnabled = false).get();
        RecyclerView grid = home.findViewById(R.id.contactsRecyclerView);
        // The grid hides and its sibling empty text shows. With contactsHistoryEnabled false, the
        // history button is gone as well.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, ((View) grid.getParent()).findViewById(R.id.emptyTextView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.historiLinearLayout).getVisibility());
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactsInfo) list.getAdapter().getItem(i)).getDisplayName());
        }
        return names;
    }

    /**
     * Reads STARRED straight from the provider, so the check does not depend on the screen's own
     * list.
     */
    private static boolean starred(long id) {
        Cursor cursor = TestSupport.app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        boolean starred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1;
        cursor.close();
        return starred;
    }

    @Test
    public void contactsScreenListsStarredFirstSearchesAndStars() {
        TestSupport.openSettings();
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        TestSupport.idle();
        ListView list = activity.findViewById(R.id.contactsListView);
        // The contacts screen lists starred contacts first, then the others, and leaves out the
        // contact with no number.
        assertEquals(List.of("Ana", "Carla", "Luis"), rows(list));

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("ui");
        TestSupport.idle();
        assertEquals(List.of("Luis"), rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("600333444", ((TextView) row.findViewById(R.id.MobileContactTextView)).getText().toString());

        // Tapping the star writes STARRED to the provider and switches the icon to the filled
        // drawable. After the search is cleared, the third row reports itself as a favourite.
        row.findViewById(R.id.favoriteImageView).performClick();
        assertTrue(starred(luis));
        assertEquals(R.drawable.ic_action_favorite2,
                TestSupport.resId(((android.widget.ImageView) row.findViewById(R.id.favoriteImageView)).getDrawable()));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("");
        TestSupport.idle();
        assertEquals(List.of("Ana", "Carla", "Luis"), rows(list));
        assertTrue(((ContactsInfo) list.getAdapter().getItem(2)).getFavorite());

        // A tap on the first row's root opens the options screen for the first contact.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rootLinearLayout).performClick();
        Intent options = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ContactsOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(String.valueOf(ana), options.getStringExtra("CONTACTID"));

        // The add button starts an insert-or-edit contact intent.
        activity.findViewById(R.id.addContactLinearLayout).performClick();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void aSupersededQueryClosesItsLoadingDialog() {
        TestSupport.openSettings();
        // Queuing the tasks instead of running them lets more than one query start before any
        // finishes. When they are run afterwards in order, the list must end with the full result,
        // and every dialog shown along the way must be closed.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        queued.forEach(Runnable::run);
        TestSupport.idle();
        assertEquals(List.of("Ana", "Carla", "Luis"), rows(activity.findViewById(R.id.contactsListView)));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void contactOptionsCallSmsEditAndWhatsAppPrompt() {
        TestSupport.openHome(c -> { });
        Intent open = new Intent(TestSupport.app(), ContactsOptionsActivity.class).putExtra("CONTACTID", String.valueOf(ana));
        ContactsOptionsActivity activity = Robolectric.buildActivity(ContactsOptionsActivity.class, open).setup().get();
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.nameContactTextView)).getText().toString());
        assertEquals("600111222", ((TextView) activity.findViewById(R.id.mobileContactTextView)).getText().toString());

        // Drops intents started while the activity was set up, so the next read returns the call
        // intent.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        activity.findViewById(R.id.callLinearLayout).performClick();
        Intent call = shadowOf(TestSupport.app()).getNextStartedActivity();
        // Call, SMS and edit build tel: and smsto: URIs from the stored number, and a contact URI
        // from the id.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:600111222", call.getDataString());
        activity.findViewById(R.id.smsLinearLayout).performClick();
        assertEquals("smsto:600111222", shadowOf(TestSupport.app()).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.editContactLinearLayout).performClick();
        Intent edit = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ana), edit.getData());

        // This button opens an alert whose title is the version_gratuita string.
        activity.findViewById(R.id.whatsAppLinearLayout).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(TestSupport.app().getString(R.string.version_gratuita), shadowOf(prompt).getTitle().toString());
    }

    /**
     * For a starred contact with no number, call and SMS start nothing, while edit still opens the
     * contact by its id.
     */
    @Test
    public void contactOptionsWithoutANumberCallNobodyAndStillEdit() {
        TestSupport.openHome(c -> { });
        Intent open = new Intent(TestSupport.app(), ContactsOptionsActivity.class).putExtra("CONTACTID", String.valueOf(bea));
        ContactsOptionsActivity activity = Robolectric.buildActivity(ContactsOptionsActivity.class, open).setup().get();
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        activity.findViewById(R.id.callLinearLayout).performClick();
        activity.findViewById(R.id.smsLinearLayout).performClick();
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        activity.findViewById(R.id.editContactLinearLayout).performClick();
        Intent edit = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bea), edit.getData());
    }
}
