/*
 * Shows the starred contacts that have a phone number as a grid, and offers shortcuts to the
 * dialer, the contacts screen and the call log. The grid's column count comes from config row 1
 * through `ConfigDataAccess`, and the seek bar changes it, saves it and rebuilds the grid.
 * `onCreateView` loads that row first, because `onViewCreated` reads `columnsContacts` from it.
 * `onViewCreated` must bind the recycler view and the empty-state text before `loadContacts` runs,
 * and the button bar and history view before `loadConfig` runs. `onResume` reapplies both, so the
 * screen matches the stored config and contacts each time it returns.
 */
package com.quadanex.oldery;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;
import com.quadanex.oldery.contacts.ContactsActivity;
import com.quadanex.oldery.contacts.ContactsInfo;
import com.quadanex.oldery.dial.DialPhoneActivity;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragment extends Fragment {

    /**
     * Bar progress is the column count minus one, so progress 0 means one column and progress 2
     * means three.
     */
    SeekBar columnsContactsSeekBar;
    OlderyLinearLayout historiLinearLayout;
    /**
     * Replaced with a new list on every `loadContacts` call and handed to a new adapter, so no
     * rows carry over between reloads.
     */
    List<ContactsInfo> contactsInfoList;
    RecyclerView contactsRecyclerView;
    TextView emptyTextView;

    LinearLayout dialLinearLayout;
    LinearLayout contactsLinearLayout;
    LinearLayout buttonsLinearLayout;
    ConfigDataAccess configDataAccess;
    /**
     * Holds config row 1. `loadConfig`, `onCreateView` and the seek bar listener each overwrite it
     * with a fresh read, so it always reflects the latest of those reads.
     */
    ConfigDomain configDomain;

    /**
     * Reads config row 1 and applies it to the view: button bar height, visibility of each
     * "LabelAccion" label, and visibility of the call-history shortcut. Both layouts must already
     * be bound, which is why it runs at the end of `onViewCreated` and in `onResume`.
     */
    private void loadConfig()
    {
        configDataAccess = new ConfigDataAccess(this.getContext());
        configDomain = new ConfigDomain();
        configDomain.id =1;
        configDomain = configDataAccess.getItem(configDomain);

        //tamaño botones
        ViewGroup.LayoutParams params_bot_inferior=buttonsLinearLayout.getLayoutParams();
        // `sizeButtons` is in dp and is turned into pixels by screen density. For example, 60 at
        // density 2.0 gives 120 px, and 45 at density 1.5 gives 67.5, which the cast truncates to
        // 67.
        params_bot_inferior.height = (int) (configDomain.sizeButtons * getContext().getResources().getDisplayMetrics().density);
        buttonsLinearLayout.setLayoutParams(params_bot_inferior);
        for (View button : Utilities.getViewsByTag(buttonsLinearLayout, "LabelAccion")) {
            if (configDomain.buttonsLabelsVisible)
            button.setVisibility(View.VISIBLE);
            else
                button.setVisibility(View.GONE);
        }

        //historial llamadas
        if (configDomain.contactsHistoryEnabled)
            historiLinearLayout.setVisibility(View.VISIBLE);
        else
            historiLinearLayout.setVisibility(View.GONE);
    }

    public static PhoneFragment newInstance(String param1, String param2) {
        PhoneFragment fragment = new PhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        configDataAccess = new ConfigDataAccess(getContext());
        configDomain = new ConfigDomain();
        configDomain.id =1;
        configDomain = configDataAccess.getItem(configDomain);

        View view = inflater.inflate(R.layout.fragment_phone, container, false);

        return view;
    }

    /**
     * Rebuilds the grid with `columns` as the span count. It queries favourite contacts, takes one
     * phone number for each, attaches a new adapter, and then swaps between the grid and the
     * empty-state text depending on whether any contact was found.
     */
    private void loadContacts(int columns)
    {
        contactsInfoList = new ArrayList<>();
        GridLayoutManager mLayoutManager= new GridLayoutManager(getContext(), columns);
        contactsRecyclerView.setLayoutManager(mLayoutManager);

        ContentResolver cr = getContext().getContentResolver();
        // Keeps only contacts that are starred and have at least one phone number. Every row then
        // has STARRED 1, so the sort below orders by display name alone.
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + ">'0' AND "
                + ContactsContract.Contacts.STARRED + "='1'";
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null,
                selection,
                null,
                ContactsContract.Contacts.STARRED + " DESC, " + ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Repeats the selection's phone-number test on each row before building a
                // `ContactsInfo`.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    ContactsInfo contactsInfo =new ContactsInfo();

                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // LOOKUP_KEY holds text.
                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    // STARRED is 1 for favourites, so only that value yields true.
                    Boolean favorite = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1 ? true : false;
                    Uri displayPhoto = null;
                    // A contact without a photo has a null PHOTO_URI, and `Uri.parse` throws on
                    // null. The catch then uses the bundled contact icon instead.
                    try
                    {
                        displayPhoto = Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
                    }
                    catch (Exception ex)
                    {
                        displayPhoto = Utilities.getUriToResource(getContext(), R.drawable.ic_action_contact);
                    }

                    contactsInfo.setLookupKey(lookupKey);
                    contactsInfo.setContactId(id);
                    contactsInfo.setDisplayName(name);
                    contactsInfo.setFavorite(favorite);
                    contactsInfo.setDisplayPhoto(displayPhoto);

                    // Solo se toma el primer número del contacto
                    Cursor phoneCursor = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[] { id },
                            null);
                    // Only the first phone row is read, and the query gives no sort order, so the
                    // provider decides which number that is. If no phone row comes back, the
                    // contact is still added, just without a number.
                    if (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contactsInfo.setPhoneNumber(phoneNumber);
                    }
                    // Each per-contact cursor is closed before the next contact is read, so at
                    // most one phone cursor is open at a time.
                    phoneCursor.close();

                    contactsInfoList.add(contactsInfo);
                }
            }
        }
        cursor.close();


        // The adapter also receives the column count, so it can size its cells to match the grid.
        ContactsRecycleAdapter mAdapter = new ContactsRecycleAdapter(getContext(), contactsInfoList, columns);
        contactsRecyclerView.setAdapter(mAdapter);

        // The decision uses the adapter's item count, which comes from the list just built. An
        // empty list hides the grid and shows `emptyTextView`.
        if (contactsRecyclerView.getAdapter().getItemCount() == 0)
        {
            contactsRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contactsRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters here. `configDomain` was loaded in `onCreateView`, the recycler view and
     * empty text are bound before the first `loadContacts`, and `loadConfig` comes last because it
     * needs `historiLinearLayout`. On first display `onResume` follows and loads contacts a second
     * time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonsLinearLayout = view.findViewById(R.id.buttonsLinearLayout);

        //Panel contactos
        columnsContactsSeekBar = view.findViewById(R.id.columnsContactsSeekBar);
        columnsContactsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /* Cuando el usuario para de arrastrar el SeekBar */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Re-reads the stored row before writing, so only `columnsContacts` changes from
                // what is saved. For example, releasing at progress 3 saves 4 columns and redraws
                // a four-column grid.
                ConfigDataAccess dataAccess = new ConfigDataAccess(getContext());
                configDomain = new ConfigDomain();
                configDomain.id = 1;
                configDomain = dataAccess.getItem(configDomain);
                configDomain.columnsContacts = (seekBar.getProgress() + 1);
                dataAccess.setItem(configDomain);
                loadContacts(configDomain.columnsContacts);

            }

            /* Cuando el usuario empieza a mover el SeekBar */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /* Mientras el usuario mueve el SeekBar */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_value, boolean from_user) {
                   //no se usa
            }

        });
        // Setting progress in code does not call `onStopTrackingTouch`, so restoring the bar here
        // saves nothing. For example, 3 stored columns puts the bar at 2.
        columnsContactsSeekBar.setProgress(configDomain.columnsContacts - 1);
        contactsRecyclerView = view.findViewById(R.id.contactsRecyclerView);
        emptyTextView=view.findViewById(R.id.emptyTextView);

        loadContacts(configDomain.columnsContacts);


        dialLinearLayout = view.findViewById(R.id.dialLinearLayout);
        dialLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(getContext(), DialPhoneActivity.class);
                getContext().startActivity(myIntent);
            }
        });

        contactsLinearLayout = view.findViewById(R.id.contactsLinearLayout);
        contactsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(getContext(), ContactsActivity.class);
                getContext().startActivity(myIntent);
            }
        });

        historiLinearLayout =view.findViewById(R.id.historiLinearLayout);
        historiLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Uses the call-log directory MIME type, so whichever app handles viewing the call
            // list opens.
            Intent i = new Intent();
            i.setAction(android.content.Intent.ACTION_VIEW);
            i.setType("vnd.android.cursor.dir/calls");
            getContext().startActivity(i);

            }
        });

        loadConfig();

    }



    /**
     * Reapplies stored config and reloads favourites each time the fragment resumes. Changes made
     * on other screens, such as a new column count or newly starred contacts, appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadConfig();

        loadContacts(configDomain.columnsContacts);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
