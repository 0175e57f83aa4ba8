package com.quadanex.oldery.contacts;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.R;
import com.quadanex.oldery.Utilities;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase como punto de acceso de Opciones de Contactos
 */
public class ContactsOptionsActivity extends AppCompatActivity {

    /**
     * Identificador del contacto cargado en memoria
     */
    String mContactID = "";

    /**
     * Foto del contacto
     */
    ImageView photoImageView;
    /**
     * etiqueta de nombre de contacto
     */
    TextView nameContactTextView;
    /**
     * etiqueta de telefono de contacto
     */
    TextView mobileContactTextView;
    /**
     * boton de editar contacto
     */
    LinearLayout editContactLinearLayout;
    /**
     * boton de llamada
     */
    LinearLayout callLinearLayout;
    /**
     * boton de sms
     */
    LinearLayout smsLinearLayout;

    /**
     * Construccion de información de contacto
     */
    ContactsInfo contactsInfo;

    /**
     * Boton de WhatsApp
     */
    LinearLayout whatsAppLinearLayout;

    /**
     * Configuración de Linear
     */
    LinearLayout buttonsLinearLayout;

    /**
     * Domain de Configuración
     */
    ConfigDomain configDomain;

    /**
     * Asociación de la configuración de la Vista
     */
    private void loadConfig(){
        // Reads the single configuration row with id 1. The returned object replaces the one built
        // here, so the fields read below are the stored ones.
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
        configDomain = new ConfigDomain();
        configDomain.id= 1;
        configDomain = configDataAccess.getItem(configDomain);

        ViewGroup.LayoutParams llRelParms = buttonsLinearLayout.getLayoutParams();
        // sizeButtons is in dp and is scaled to pixels by screen density. For example 80 at
        // density 2.0 gives a height of 160 px; the cast truncates any fraction.
        float scale = getBaseContext().getResources().getDisplayMetrics().density; llRelParms.height = (int)(configDomain.sizeButtons*scale);
        buttonsLinearLayout.setLayoutParams(llRelParms);

        // Only child views tagged "LabelAccion" are shown or hidden. GONE also frees their space
        // in the layout, unlike INVISIBLE.
        List<View> views = Utilities.getViewsByTag(buttonsLinearLayout, "LabelAccion" );
        for (View view: views) {
            if (configDomain.buttonsLabelsVisible==true) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.GONE);
        }
    }

    /**
     * When the system prepares to start the activity, the onResume() method is called
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the contact on every return to the screen, so edits saved in the contacts editor
        // are shown without restarting this activity.
        Utilities.stopAccessibilityService(this);
        cargarContacto(mContactID);
    }

    /**
     * When the system is about to resume a different activity, the onPause() method is called for the previous activity
     */
    @Override
    protected void onPause() {
        // Restarts the accessibility service that onStart and onResume stopped, before the
        // activity loses the foreground.
        Utilities.startAccessibilityService(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        Utilities.stopAccessibilityService(this);
        super.onStart();
    }

    /**
     * When the system first creates the activity, the onCreate()
     *
     * @param savedInstanceState from previous Android states
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_options);

        // The buttons container must be bound before loadConfig, which reads and resizes it.
        buttonsLinearLayout = findViewById(R.id.buttonsLinearLayout);
        loadConfig();

        photoImageView = findViewById(R.id.photoImageView);
        nameContactTextView = findViewById(R.id.nameContactTextView);
        mobileContactTextView = findViewById(R.id.mobileContactTextView);

        editContactLinearLayout = findViewById(R.id.editContactLinearLayout);
        editContactLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id passed to this screen is a numeric string from the Contacts table; it is
                // there even when the contact was not found or has no phone.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(mContactID));
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                // Extra read by the contacts editor so that it returns here after saving instead
                // of staying open.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        callLinearLayout = findViewById(R.id.callLinearLayout);
        callLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once without confirmation and needs the CALL_PHONE
                // permission. The resolve check below only skips the start when no app handles it.
                // Without a loaded contact there is no number, and nothing happens.
                if (contactsInfo == null) return;
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Asignar el número de teléfono; fromParts encodes a '#' that would start a fragment
                intent.setData(Uri.fromParts("tel", contactsInfo.getPhoneNumber(), null));
                // Verificar si hay una aplicación que pueda realizar la llamada
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        smsLinearLayout = findViewById(R.id.smsLinearLayout);
        smsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactsInfo == null) return;
                // Crear una cadena con el URI del destinatario del mensaje.
                String uri = "smsto:" + contactsInfo.getPhoneNumber();
                // Crear el Intent para enviar el mensaje.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                // An empty body opens the messaging app with only the recipient filled in.
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }
        });

        whatsAppLinearLayout = findViewById(R.id.whatsAppLinearLayout);
        whatsAppLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WhatsApp action runs only when the subscription screen is not shown instead.
                if (!Utilities.mostrarPantallaSuscripcion(ContactsOptionsActivity.this)) {
                    if (contactsInfo == null) return;
                    // Crear una cadena con el URI del destinatario del mensaje.
                    String uri = "smsto:" + contactsInfo.getPhoneNumber();
                    // Crear el Intent para enviar el mensaje.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    intent.putExtra("sms_body", "");
                    // Restricting the package sends the SMS-style intent to WhatsApp only. Unlike
                    // the call button, there is no resolve check before starting it.
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                }
            }
        });

        // Obtenemos el parámetro enviado por el Intent.
        Bundle bundle = getIntent().getExtras();
        // The caller must pass the contact id under "CONTACTID"; onResume reloads using this same
        // value.
        mContactID = bundle.getString("CONTACTID");
        cargarContacto(mContactID);
    }

    /**
     * Fills the header views. When no matching contact with a phone is found, the views keep their
     * previous content.
     */
    private void cargarContacto(String contactID){
        contactsInfo = getContact(contactID);
        if(contactsInfo!=null){
            photoImageView.setImageURI(contactsInfo.getDisplayPhoto());
            // setImageURI leaves no drawable when the URI can't be loaded, so the default contact
            // icon is set.
            if(photoImageView.getDrawable()==null) photoImageView.setImageResource(R.drawable.ic_action_contact);
            nameContactTextView.setText(contactsInfo.getDisplayName());
            mobileContactTextView.setText(contactsInfo.getPhoneNumber());
        }
    }

    /**
     * Obtener un contacto con teléfono a partir de su identificador
     *
     * @return el contacto, o null si no se encuentra
     */
    private ContactsInfo getContact(String contactID) {

        getContentResolver();

        List<ContactsInfo> resultList = new ArrayList<ContactsInfo>();

        //Construir la query
        String selection = ContactsContract.Contacts._ID + " = ?";
        // A bound argument instead of concatenation, so the id is never parsed as SQL.
        String[] selectionArgs = new String[] { String.valueOf(contactID) };

        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        //Hay algún contacto. Recorrer la lista.
        if (cursor.getCount() > 0) {
            // The _ID filter matches at most one row, but the loop still collects every row and
            // only the first is returned.
            while (cursor.moveToNext()) {
                //Comprobar si el contacto tiene teléfono
                int hasPhoneNumber = Integer.parseInt(cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                //Si es mayor que 0 el contacto tiene uno o más números de
                //teléfono se obtienen
                if (hasPhoneNumber > 0) {
                    ContactsInfo contactsInfo = new ContactsInfo();

                    //Obtener el id del contacto
                    String idContacto = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));

                    //Obtener el nombre del contacto
                    String displayName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // LOOKUP_KEY holds text.
                    String lookup = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                    //Obtener la foto
                    Uri displayPhoto = null;
                    // PHOTO_URI is null for contacts without a photo, and Uri.parse then throws;
                    // the catch falls back to the app's contact icon resource.
                    try {
                        displayPhoto = Uri.parse(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
                    } catch (Exception e) {
                        displayPhoto = Utilities.getUriToResource(getBaseContext(), R.drawable.ic_action_contact);
                    }

                    //Asignar los datos de nombre e id del contacto
                    contactsInfo.setLookupKey(lookup);
                    contactsInfo.setContactId(idContacto);
                    contactsInfo.setDisplayName(displayName);
                    contactsInfo.setDisplayPhoto(displayPhoto);

                    //Crear el query para el teléfono
                    Cursor phoneCursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?", new String[] { idContacto }, null);

                    //Tomar el primer teléfono del cursor
                    if (phoneCursor.moveToNext()) {
                        //Obtener el número
                        String number = phoneCursor
                                .getString(phoneCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        //Asignar número
                        contactsInfo.setPhoneNumber(number);
                    }

                    //Cerrar el cursor del teléfono
                    phoneCursor.close();

                    //Añadir contactsInfo a la lista
                    resultList.add(contactsInfo);
                }
            }
        }
        //Cerrar el cursor
        cursor.close();

        // Returns null when the contact doesn't exist or has no phone number.
        ContactsInfo contactsInfoReturn = null;
        if(!resultList.isEmpty()){
            contactsInfoReturn = resultList.get(0);
        }
        return contactsInfoReturn;
    }
}
