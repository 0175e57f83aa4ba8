/*
 * Lists the device's contacts that have a phone number, favourites first and then by name, and
 * filters them by a name fragment typed into the search box. Each query runs on a
 * ContactsAsyncTask. getContacts cancels the previous task before starting a new one, so only the
 * latest search fills contactsListView. Each row shows the name, first phone number, photo and a
 * star that writes the starred flag back to the contacts provider; tapping a row opens
 * ContactsOptionsActivity. Button height and label visibility come from the stored config and are
 * reapplied on every resume.
 */
package com.quadanex.oldery.contacts;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.OlderyLinearLayout;
import com.quadanex.oldery.R;
import com.quadanex.oldery.Utilities;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends AppCompatActivity {

    private EditText searchEditText;
    private LinearLayout buscarLinearLayout;
    private ListView contactsListView;
    private OlderyLinearLayout upLinearLayout;
    private OlderyLinearLayout downLinearLayout;
    private LinearLayout addContactLinearLayout;
    private LinearLayout dialLinearLayout;
    LinearLayout buttonsLinearLayout;
    ConfigDomain configDomain;

    /**
     * Begins as a task that never ran, so the first getContacts call has an instance to cancel
     * instead of null.
     */
    ContactsAsyncTask contactsAsyncTask=new ContactsAsyncTask();

    /**
     * Reads config row 1 and applies it to the bottom button bar. Its height is sizeButtons
     * treated as dp and converted to pixels by the screen density; for example, 2 at density 3.0
     * gives (int)(2*3.0) = 6 pixels.
     */
    private void loadConfig(){
        ConfigDataAccess configDataAccess=new ConfigDataAccess(getBaseContext());
        configDomain =new ConfigDomain();
        configDomain.id=1;
        configDomain = configDataAccess.getItem(configDomain);

        ViewGroup.LayoutParams layoutParams = buttonsLinearLayout.getLayoutParams();
        layoutParams.height = (int)(configDomain.sizeButtons * getBaseContext().getResources().getDisplayMetrics().density);
        buttonsLinearLayout.setLayoutParams(layoutParams);

        // Each view tagged LabelAccion in the bar is shown or removed; GONE also frees its space
        // instead of leaving a blank gap.
        List<View> buttonList = Utilities.getViewsByTag(buttonsLinearLayout, "LabelAccion");
        for (View view : buttonList) {
            if(configDomain.buttonsLabelsVisible) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // Looked up before loadConfig, which reads and resizes this layout.
        buttonsLinearLayout=findViewById(R.id.buttonsLinearLayout);

        loadConfig();

        upLinearLayout=findViewById(R.id.upLinearLayout);
        upLinearLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves up by half the visible rows. With rows 10 to 19 visible, pageScroll is
                // (19-10+1)/2 = 5 and the target is row 10-5 = 5.
                int pageScroll=(contactsListView.getLastVisiblePosition()-contactsListView.getFirstVisiblePosition()+1)/2;
                contactsListView.smoothScrollToPosition(contactsListView.getFirstVisiblePosition()-pageScroll);
            }
        });

        downLinearLayout=findViewById(R.id.downLinearLayout);
        downLinearLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same half-page step downward: with rows 10 to 19 visible, the target is 19+5 =
                // 24.
                int pageScroll=(contactsListView.getLastVisiblePosition()-contactsListView.getFirstVisiblePosition()+1)/2;
                contactsListView.smoothScrollToPosition(contactsListView.getLastVisiblePosition()+pageScroll);
            }
        });
        addContactLinearLayout=findViewById(R.id.addContactLinearLayout);
        addContactLinearLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system screen for adding or editing a contact. onResume re-queries
                // when this activity returns, so a new contact appears in the list.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                startActivity(intent);
            }
        });

        searchEditText=findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs a new query on every change, each one cancelling the query still running
                // for the previous text.
                getContacts(searchEditText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buscarLinearLayout=findViewById(R.id.buscarLinearLayout);
        buscarLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContacts(searchEditText.getText().toString());
            }
        });
        contactsListView = findViewById(R.id.contactsListView);

        // Initial unfiltered load. onResume follows onCreate and starts another query, which
        // cancels this one.
        getContacts("");
    }

    /**
     * Replaces the current task rather than reusing it, because an AsyncTask instance can be
     * executed only once. cancel(true) also interrupts the old worker, which checks isCancelled on
     * each row.
     */
    private void getContacts(String search) {
        getContentResolver();
        contactsAsyncTask.cancel(true);
        contactsAsyncTask=new ContactsAsyncTask();
        contactsAsyncTask.execute(search);
    }

    /**
     * Reloads the config and the contact list on every return, keeping the typed search text, so
     * settings or contact changes made elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Utilities.stopAccessibilityService is called in onStart and onResume, and
        // startAccessibilityService in onPause, so the stop covers the whole time the screen is in
        // front.
        Utilities.stopAccessibilityService(this);
        loadConfig();
        getContacts(searchEditText.getText().toString());
    }

    @Override
    protected void onPause() {
        Utilities.startAccessibilityService(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        Utilities.stopAccessibilityService(this);
        super.onStart();
    }

    /**
     * Runs one contact query off the UI thread and returns the adapter for it. The fields hold
     * per-row values that are overwritten on each loop pass; contactsInfoList stays null unless
     * the query returns rows.
     */
    class ContactsAsyncTask extends AsyncTask<String, Integer, ArrayAdapter<ContactsInfo>>{

        Cursor cursor=null;
        String contactId=null;
        String lookupKey;
        String displayName=null;
        Boolean favorite;
        Uri displayPhoto=null;
        ArrayList<ContactsInfo> contactsInfoList;
        ProgressDialog pd;

        @Override
        protected ArrayAdapter<ContactsInfo> doInBackground(String... strings) {

            String search = strings[0];

            if(search.isEmpty()){
                // Starred contacts come first, since STARRED 1 sorts before 0 in descending order,
                // then contacts are sorted alphabetically by display name.
                cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.STARRED+" DESC, "+ContactsContract.Contacts.DISPLAY_NAME +" ASC");
            }
            else{
                // The text is bound as a parameter wrapped in %, so any name containing it
                // matches; a % or _ typed by the user still acts as a LIKE wildcard.
                String where =ContactsContract.Contacts.DISPLAY_NAME+ " like ?";
                cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, where, new String[]{"%"+search+"%"}, ContactsContract.Contacts.STARRED+" DESC, "+ContactsContract.Contacts.DISPLAY_NAME +" ASC");
            }

            if (cursor.getCount() > 0) {

                contactsInfoList = new ArrayList<ContactsInfo>();

                while (cursor.moveToNext()) {

                    // Checked on each row so a superseded query stops early. After cancel,
                    // AsyncTask calls onCancelled instead of onPostExecute, so the null returned
                    // here is never shown.
                    if (isCancelled()) {
                        if(pd!=null) {
                            pd.dismiss();
                        }
                        cursor.close();
                        return null;
                    }

                    // Contacts whose HAS_PHONE_NUMBER is 0 are skipped entirely.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                    if (hasPhoneNumber > 0 ) {

                        ContactsInfo contactsInfo = new ContactsInfo();

                        contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        favorite = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED))==1;
                        // If parsing the photo column throws, the placeholder drawable's URI is
                        // used instead.
                        try {
                            displayPhoto = Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
                        }
                        catch (Exception e){
                            displayPhoto= Utilities.getUriToResource(getBaseContext(), R.drawable.ic_action_contact);
                        }

                        contactsInfo.setLookupKey(lookupKey);
                        contactsInfo.setContactId(contactId);
                        contactsInfo.setDisplayName(displayName);
                        contactsInfo.setFavorite(favorite);
                        contactsInfo.setDisplayPhoto(displayPhoto);

                        // One extra query per listed contact. Only the first phone row returned is
                        // kept, and the phone number stays null if there is none.
                        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                        if (phoneCursor.moveToNext()) {
                            contactsInfo.setPhoneNumber(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        }
                        phoneCursor.close();

                        contactsInfoList.add(contactsInfo);
                    }
                }
            }
            // Closed after a full pass; the cancelled path closes the cursor itself before
            // returning.
            cursor.close();

            // With no rows, contactsInfoList stays null, so null is returned and onPostExecute
            // empties the list view.
            if (contactsInfoList!=null) {

                // Built on the worker thread but attached only in onPostExecute. getView reads
                // rows from contactsInfoList, the same list given to the constructor.
                return new ArrayAdapter<ContactsInfo>(ContactsActivity.this.getBaseContext(), R.layout.contacts_list_item,  contactsInfoList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // check for reused view
                        if (convertView == null) {
                            // Inflated without a parent. A recycled row skips this and is fully
                            // rebound below, listeners included, so it never keeps another
                            // contact's text, image or click target.
                            convertView = getLayoutInflater().inflate(R.layout.contacts_list_item, null);
                        }

                        TextView nameTextView = convertView.findViewById(R.id.NameContactTextView);
                        TextView mobileTextView = convertView.findViewById(R.id.MobileContactTextView);
                        ImageView photoImageView =convertView.findViewById(R.id.photoImageView);
                        ImageView favoriteImageView =convertView.findViewById(R.id.favoriteImageView);
                        OlderyLinearLayout rootLinearLayout=convertView.findViewById(R.id.rootLinearLayout);

                        // Captured as final so the listeners set below act on this position's
                        // contact.
                        final ContactsInfo contactsInfo = contactsInfoList.get(position);

                        nameTextView.setText(contactsInfo.getDisplayName());
                        mobileTextView.setText(contactsInfo.getPhoneNumber());
                        photoImageView.setImageURI(contactsInfo.getDisplayPhoto());
                        // If the drawable is empty after loading the URI, the placeholder icon is
                        // shown.
                        if(photoImageView.getDrawable()==null){
                            photoImageView.setImageResource(R.drawable.ic_action_contact);
                        }
                        if(contactsInfo.getFavorite()){
                            favoriteImageView.setImageResource(R.drawable.ic_action_favorite2);
                        }
                        else{
                            favoriteImageView.setImageResource(R.drawable.ic_action_favorite1);
                        }
                        favoriteImageView.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageView imgFavorite=view.findViewById(R.id.favoriteImageView);
                                // Toggled in memory first so the icon and the provider write both
                                // use the new value.
                                contactsInfo.setFavorite(!contactsInfo.getFavorite());
                                if(contactsInfo.getFavorite()){
                                    imgFavorite.setImageResource(R.drawable.ic_action_favorite2);
                                }
                                else{
                                    imgFavorite.setImageResource(R.drawable.ic_action_favorite1);
                                }
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.Contacts.STARRED, contactsInfo.getFavorite());

                                // Writes the flag for this contact only, matched by _ID. The list
                                // is not re-sorted until the next query, so the row stays where it
                                // is.
                                getContext().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,
                                        values,
                                        ContactsContract.Contacts._ID + "= ?",
                                        new String[]{contactsInfo.getContactId()});

                            }
                        });
                        rootLinearLayout.setOnClickListener( new View.OnClickListener()   {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(),ContactsOptionsActivity.class);
                                // ContactsOptionsActivity receives the contact's _ID under the
                                // extra key CONTACTID.
                                intent.putExtra("CONTACTID",contactsInfo.getContactId());
                                view.getContext().startActivity(intent);
                            }
                        });

                        return convertView;
                    }
                };
            }

            return null;

        }
        /**
         * Shows a loading dialog for the whole query; it is closed in onPostExecute, or in
         * onCancelled when the query is superseded.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ContactsActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.show();

        }

        @Override
        protected void onPostExecute(ArrayAdapter<ContactsInfo> adapter) {
            super.onPostExecute(adapter);

            // A null adapter, from an empty result, clears the list.
            contactsListView.setAdapter(adapter);
            if(pd!=null){
                pd.dismiss();
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute after cancel, closing the dialog of a superseded
            // query.
            if(pd!=null){
                pd.dismiss();
            }
        }

    }
}
