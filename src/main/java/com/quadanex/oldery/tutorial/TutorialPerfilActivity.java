/*
 * Runs a tutorial step where the user picks one of three preset profiles. Each of the three
 * tappable layouts loads the config row with id 1, overwrites the same ten settings with its
 * preset, saves the row back, highlights only itself and shows matching text. The back and next
 * buttons start the previous or next tutorial activity and finish this one. updateUI runs on
 * create and on resume and enables the next button whether or not a profile has been chosen.
 */
package com.quadanex.oldery.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.OlderyLinearLayout;
import com.quadanex.oldery.R;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

public class TutorialPerfilActivity extends AppCompatActivity {

    TextView textoTextView;

    OlderyLinearLayout altaLinearLayout;
    OlderyLinearLayout mediaLinearLayout;
    OlderyLinearLayout bajaLinearLayout;

    /**
     * Each profile tap replaces both objects, so between taps they hold only the objects from the
     * most recent tap.
     */
    ConfigDataAccess configDataAccess;
    ConfigDomain configDomain;

    Button anteriorButton;
    Button siguienteButton;

    Integer REQUEST_CODE_PERMISION = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_perfil);
        textoTextView = findViewById(R.id.textoTextView);

        altaLinearLayout = findViewById(R.id.altaLinearLayout);
        // The listener uses mediaLinearLayout and bajaLinearLayout, which are only assigned
        // further down in onCreate. This works because clicks arrive only after onCreate has
        // returned.
        altaLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();
                configDomain.id = 1;
                // The lookup key is the id on the object passed in, and the result replaces that
                // object. The result may be null.
                configDomain = configDataAccess.getItem(configDomain);
                // With no stored row, a fresh ConfigDomain is saved as row 1 instead.
                if (configDomain == null) {
                    configDomain = new ConfigDomain();
                    configDomain.id = 1;
                }

                // Largest preset: button size 125 and two columns for both contacts and apps.
                // Labels, indicators, notifications and accessibility font size are on; widgets
                // and contacts history are off.
                configDomain.buttonsLabelsVisible = true;
                configDomain.sizeButtons = 125;
                configDomain.indicatorsEnabled = true;
                configDomain.notificationsEnabled = true;
                configDomain.appsFavLabelsVisible = true;
                configDomain.accessibilityFontSizeEnabled = true;
                configDomain.widgetsEnabled = false;
                configDomain.contactsHistoryEnabled = false;
                configDomain.columnsContacts = 2;
                configDomain.columnsApps = 2;

                // Any settings not assigned above keep the values of the loaded row, or the
                // ConfigDomain defaults when no row was found.
                configDataAccess.setItem(configDomain);

                // Exactly one of the three layouts is left selected, so the highlight always
                // matches the preset saved last.
                altaLinearLayout.selectedMode(true);
                mediaLinearLayout.selectedMode(false);
                bajaLinearLayout.selectedMode(false);
                textoTextView.setText(R.string.texto_alta);
            }
        });

        mediaLinearLayout = findViewById(R.id.mediaLinearLayout);
        mediaLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain == null) {
                    configDomain = new ConfigDomain();
                    configDomain.id = 1;
                }

                configDomain.buttonsLabelsVisible = true;
                // Middle preset: button size 100, three columns for both contacts and apps, and
                // all eight flags on.
                configDomain.sizeButtons = 100;
                configDomain.indicatorsEnabled = true;
                configDomain.notificationsEnabled = true;
                configDomain.appsFavLabelsVisible = true;
                configDomain.accessibilityFontSizeEnabled = true;
                configDomain.widgetsEnabled = true;
                configDomain.contactsHistoryEnabled = true;
                configDomain.columnsContacts = 3;
                configDomain.columnsApps = 3;

                configDataAccess.setItem(configDomain);

                altaLinearLayout.selectedMode(false);
                mediaLinearLayout.selectedMode(true);
                bajaLinearLayout.selectedMode(false);
                textoTextView.setText(R.string.texto_media);
            }
        });

        bajaLinearLayout = findViewById(R.id.bajaLinearLayout);
        bajaLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain == null) {
                    configDomain = new ConfigDomain();
                    configDomain.id = 1;
                }

                configDomain.buttonsLabelsVisible = false;
                // Smallest preset: button size 75, three contact columns and five app columns.
                // Labels, indicators, notifications and accessibility font size are off; widgets
                // and contacts history are on.
                configDomain.sizeButtons = 75;
                configDomain.indicatorsEnabled = false;
                configDomain.notificationsEnabled = false;
                configDomain.appsFavLabelsVisible = false;
                configDomain.accessibilityFontSizeEnabled = false;
                configDomain.widgetsEnabled = true;
                configDomain.contactsHistoryEnabled = true;
                configDomain.columnsContacts = 3;
                configDomain.columnsApps = 5;

                configDataAccess.setItem(configDomain);

                altaLinearLayout.selectedMode(false);
                mediaLinearLayout.selectedMode(false);
                bajaLinearLayout.selectedMode(true);
                textoTextView.setText(R.string.texto_baja);
            }
        });

        anteriorButton = findViewById(R.id.anteriorButton);
        anteriorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TutorialAccesPhoneActivity.class);
                // The flag is needed because the activity is started from the base context rather
                // than from this Activity, and Android requires it for a non-Activity start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                // Finishing this screen keeps back navigation from returning to it.
                finish();
            }
        });

        siguienteButton = findViewById(R.id.siguienteButton);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TutorialDefaultHomeAppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                finish();
            }
        });

        // Running updateUI here sets the next button's state before the screen is first shown.
        updateUI();

    }

    /**
     * Sets the next button to enabled and green with no condition, so it never depends on which
     * profile is selected or whether one was picked at all.
     */
    private void updateUI() {

        siguienteButton.setEnabled(true);
        siguienteButton.setTextColor(Color.GREEN);

    }

    @Override
    protected void onResume() {
        // Reapplies the next button's state whenever the screen returns to the foreground.
        super.onResume();
        updateUI();
    }
}
