package com.quadanex.oldery.dial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.R;
import com.quadanex.oldery.Utilities;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;
import com.quadanex.oldery.contacts.ContactsActivity;

import java.util.List;

/**
 * Clase para vincular componentes de manipulación comunes de teléfono
 */
public class DialPhoneActivity extends AppCompatActivity {

    /**
     * Número de teléfono
     */
    private TextView numberPhoneTextView;
    /**
     * Boton de uno
     */
    private LinearLayout button1LinearLayout;
    /**
     * Boton de dos
     */
    private LinearLayout button2LinearLayout;
    /**
     * Boton de tres
     */
    private LinearLayout button3LinearLayout;
    /**
     * Boton de cuatro
     */
    private LinearLayout button4LinearLayout;
    /**
     * Boton de cinco
     */
    private LinearLayout button5LinearLayout;
    /**
     * Boton de seis
     */
    private LinearLayout button6LinearLayout;
    /**
     * Boton de siete
     */
    private LinearLayout button7LinearLayout;
    /**
     * Boton de ocho
     */
    private LinearLayout button8LinearLayout;
    /**
     * Boton de nueve
     */
    private LinearLayout button9LinearLayout;
    /**
     * Boton de cero
     */
    private LinearLayout button0LinearLayout;
    /**
     * Boton de asterisco
     */
    private LinearLayout buttonAstericoLinearLayout;
    /**
     * Boton de numeral
     */
    private LinearLayout buttonSharpLinearLayout;
    /**
     * Boton de mas
     */
    private LinearLayout buttonMasLinearLayout;
    /**
     * Boton de borrar
     */
    private LinearLayout buttonDeleteLinearLayout;
    /**
     * Boton de llamada
     */
    private LinearLayout buttonCallLinearLayout;
    /**
     * Boton de contactos
     */
    private LinearLayout buttonContactsLinearLayout;

    /**
     * Identificador de respuesta
     */
    private int PICK_CONTACT = 201;

    /**
     * Boton de SMS
     */
    private LinearLayout buttonSMSLinearLayout;

    /**
     * Configuración de Linear
     */
    LinearLayout buttonsLinearLayout;

    /**
     * Domain de Configuración de Dial
     */
    ConfigDomain configDomain;

    /**
     * Asociación de la configuración de la Vista
     */
    private void loadConfig(){
        // Loads the shared configuration row with id 1, the same row the contact options screen
        // uses.
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
        configDomain = new ConfigDomain();
        configDomain.id= 1;
        configDomain = configDataAccess.getItem(configDomain);

        ViewGroup.LayoutParams llRelParms = buttonsLinearLayout.getLayoutParams();
        // Converts sizeButtons from dp to px using display density. For example 60 at density 3.0
        // gives 180 px.
        float scale = getBaseContext().getResources().getDisplayMetrics().density; llRelParms.height = (int)(configDomain.sizeButtons*scale);
        buttonsLinearLayout.setLayoutParams(llRelParms);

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
        // The accessibility service is stopped while the dialer is in the foreground and restarted
        // in onPause.
        Utilities.stopAccessibilityService(this);
        super.onResume();
        // Reapplies the configuration on every resume, so size or label changes made elsewhere
        // show up when returning here.
        loadConfig();
    }

    /**
     * When the system is about to resume a different activity, the onPause() method is called for the previous activity
     */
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
     * When the system first creates the activity, the onCreate() inicialice view components and add event listeners as necessary
     * @param savedInstanceState from previous Android states
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_phone);

        buttonsLinearLayout = findViewById(R.id.buttonsLinearLayout);
        // Needs buttonsLinearLayout bound first; the configuration is also reapplied in onResume.
        loadConfig();

        numberPhoneTextView = findViewById(R.id.numberPhoneTextView);
        button0LinearLayout = findViewById(R.id.button0LinearLayout);
        button0LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("0");
            }
        });
        button1LinearLayout = findViewById(R.id.button1LinearLayout);
        button1LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("1");
            }
        });
        button2LinearLayout = findViewById(R.id.button2LinearLayout);
        button2LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("2");
            }
        });
        button3LinearLayout = findViewById(R.id.button3LinearLayout);
        button3LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("3");
            }
        });
        button4LinearLayout = findViewById(R.id.button4LinearLayout);
        button4LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("4");
            }
        });
        button5LinearLayout = findViewById(R.id.button5LinearLayout);
        button5LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("5");
            }
        });
        button6LinearLayout = findViewById(R.id.button6LinearLayout);
        button6LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("6");
            }
        });
        button7LinearLayout = findViewById(R.id.button7LinearLayout);
        button7LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("7");
            }
        });
        button8LinearLayout = findViewById(R.id.button8LinearLayout);
        button8LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("8");
            }
        });
        button9LinearLayout = findViewById(R.id.button9LinearLayout);
        button9LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("9");
            }
        });
        buttonAstericoLinearLayout = findViewById(R.id.buttonAstericoLinearLayout);
        buttonAstericoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("*");
            }
        });
        buttonSharpLinearLayout = findViewById(R.id.buttonSharpLinearLayout);
        buttonSharpLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("#");
            }
        });
        buttonMasLinearLayout = findViewById(R.id.buttonMasLinearLayout);
        buttonMasLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPhoneTextView.append("+");
            }
        });

        buttonDeleteLinearLayout = findViewById(R.id.buttonDeleteLinearLayout);
        buttonDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence num = numberPhoneTextView.getText();
                if(num.length()>0) {
                    // Removes only the last character. An empty field is left alone, so substring
                    // never gets a negative end.
                    num = num.toString().substring(0, num.length() - 1);
                    numberPhoneTextView.setText(num);
                }
            }
        });
        buttonDeleteLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberPhoneTextView.setText("");
                // Returning false leaves the long click unconsumed, so the normal click may still
                // fire afterwards on the already empty text.
                return false;
            }
        });

        buttonCallLinearLayout = findViewById(R.id.buttonCallLinearLayout);
        buttonCallLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence num = numberPhoneTextView.getText();
                // An empty number never starts a call.
                if(num.length()>0) {
                    // Crear un intent para realizar la llamada al número de teléfono
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // Asignar el número de teléfono
                    // fromParts encodes '#', which in a parsed URI would start a fragment.
                    intent.setData(Uri.fromParts("tel", numberPhoneTextView.getText().toString(), null));
                    // Verificar si hay una aplicación que pueda realizar la llamada
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // ACTION_CALL places the call immediately and requires CALL_PHONE. Without
                        // an app to handle it, the tap does nothing.
                        startActivity(intent);
                    }
                }
            }
        });

        buttonContactsLinearLayout = findViewById(R.id.buttonContactsLinearLayout);
        buttonContactsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crear el intent para abrir la lista de contactos
                Intent intent = new Intent(getBaseContext(), ContactsActivity.class);
                // Iniciar la actividad
                startActivity(intent);
            }
        });

        // Unlike the call button, this has no empty-number check, so an empty field opens
        // messaging with no recipient.
        buttonSMSLinearLayout = findViewById(R.id.buttonSMSLinearLayout);
        buttonSMSLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crear una cadena con el URI del destinatario del mensaje.
                String uri = "smsto:" + numberPhoneTextView.getText();
                // Crear el Intent para enviar el mensaje.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                // An empty body opens the composer with only the recipient set.
                intent.putExtra("sms_body", "");
                // Enviar el mensaje.
                startActivity(intent);
            }
        });
    }

    /**
     * Respuesta de las actividades iniciadas para obtener un resultado
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
