/*
 * Settings screen for the launcher. It first makes sure that configuration row 1 and a seeded
 * favorites list exist. It then binds a group of switches and a four-step seek bar to fields of
 * that row. Every control handler follows the same read-modify-write path: create a
 * ConfigDataAccess, fetch row 1, change one field and write the whole row back with setItem.
 * updateUI does the reverse, mapping the stored row onto the controls. The permission and launcher
 * buttons only report state or start the home intent, and they write nothing to the configuration
 * row.
 */
package com.quadanex.oldery;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

/**
 * Every user change is written to configuration row 1 as soon as it happens, so there is no
 * separate save step. Apart from view references and the two shared fields below, the activity
 * keeps no state of its own.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Shared by onCreate, updateUI, loadConfig and every listener. Each of them replaces both
     * fields before using them, so the fields hold whatever the last caller fetched, and no code
     * relies on their earlier value.
     */
    ConfigDataAccess configDataAccess;
    /**
     * Working copy of configuration row 1. It becomes null whenever getItem finds no row, which is
     * why every user of it checks for null before touching its fields.
     */
    ConfigDomain configDomain;
    /**
     * These views are looked up once in onCreate from activity_main. updateUI dereferences the
     * seek bar, the size label and all nine switches, so it must not run before they are assigned.
     */
    Button tutorialButton;
    Button permisosButton;
    Button launcherButton;
    TextView sizeButtonsTextView;
    SeekBar sizebuttonsSeekBar;
    Switch appsSelectSwitch;
    Switch appsUninstallSwitch;
    Switch appsFavLabelsSwitch;
    Switch buttonsLabelsSwitch;
    Switch indicadoresSwitch;
    Switch accessibilityFontSizeSwitch;
    Switch notificationSwitch;
    Switch widgetsSwitch;
    Switch contactsHistorySwitch;


    /**
     * The order here matters. loadConfig first guarantees that row 1 exists, then the listeners
     * are attached, and only then does updateUI push the stored values into the controls. Because
     * the listeners are already attached, any setChecked call that changes a switch fires its
     * listener, which rereads row 1 and writes back the value it just read, leaving storage
     * unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Guardar referencia a esta activity
        Utilities.mainActivity = this;

        // Inicializar Billing
        Billing.initInApp(getBaseContext());

        // Cargar la configuración
        loadConfig();

        // Configurar vistas
        tutorialButton = findViewById(R.id.tutorialButton);
        // Starts the configuration tutorial through the base context; nothing is read from or
        // written to the configuration row.
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lanzar tutorial de configuración
                Utilities.lanzarTutorialConfiguracion(getBaseContext());
            }
        });
        permisosButton = findViewById(R.id.permisosButton);
        // Runs the same permission check that onCreate runs at its end, then shows one of two long
        // toasts depending on whether the check reports every permission as granted.
        permisosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verificar permisos
                boolean isAllGranted = Utilities.verifyPermission(MainActivity.this);

                // Mostar mensaje de asignación de permisos
                if (isAllGranted) {
                    Toast.makeText(getBaseContext(), R.string.permisos_correctos, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.sin_permisos_correctos, Toast.LENGTH_LONG).show();
                }
            }
        });
        launcherButton = findViewById(R.id.launcherButton);
        // Acts only when permissions are granted. It asks the package manager which activity
        // answers the home intent and compares that activity's package with this app's package. On
        // a match it only confirms with a toast; otherwise it cycles the LauncherActivity
        // component and starts the home intent.
        launcherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verificar permisos
                boolean isAllGranted = Utilities.verifyPermission(MainActivity.this);

                // Ver si se trata del lanzador principal
                if (isAllGranted) {

                    // Realizar la consulta al sistema para conocer el lanzador configurado
                    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                    PackageManager packageManager = getPackageManager();
                    // MATCH_DEFAULT_ONLY restricts resolution to activities that declare the
                    // default category, so the result reflects what a plain home intent would
                    // open.
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    // Only package names are compared, so any activity of this app that answers
                    // the home intent counts as the configured launcher.
                    if (resolveInfo.activityInfo.packageName.equals(getPackageName())) {
                        // Mostar mensaje de que se está configurado como Launcher
                        Toast.makeText(getBaseContext(), R.string.es_launcher_princial, Toast.LENGTH_LONG).show();
                    } else {
                        // Desmarcar app como default launcher
                        ComponentName compName = new ComponentName(getBaseContext(), LauncherActivity.class);
                        // The following steps run in a fixed order. LauncherActivity is disabled
                        // with DONT_KILL_APP so this process stays alive, the home intent is
                        // resolved again and the result is discarded, the component is enabled
                        // again, and then the home intent is started. If the enable step came
                        // before the disable step, the component would still be disabled when the
                        // intent is sent.
                        packageManager.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                        //Desdemarcar si se elige siempre como App por defecto
                        packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        // Marcar app como default launcher
                        packageManager.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                        // Reiniciar launcher
                        startActivity(intent);
                    }

                } else {

                    // Mostrar mensaje informando de que no es el lanzador principal
                    Toast.makeText(getBaseContext(), R.string.no_es_launcher_prinicipal, Toast.LENGTH_LONG).show();
                }
            }
        });
        buttonsLabelsSwitch = findViewById(R.id.buttonsLabelsSwitch);
        // Writes buttonsLabelsVisible, which loadConfig creates as true. Like every switch handler
        // below, it reads and writes the whole row, so fields it does not touch are rewritten with
        // the values just read.
        buttonsLabelsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A fresh data access object and a new ConfigDomain holding only id 1 act as the
                // lookup key. getItem returns the stored row or null, and that result replaces the
                // key object.
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                // With no row 1 the toggle is dropped silently: the switch keeps its new visual
                // state while storage stays unchanged.
                if (configDomain != null) {
                    configDomain.buttonsLabelsVisible = isChecked;
                    configDataAccess.setItem(configDomain);
                }

            }
        });
        // The size label is set only by updateUI. Because onProgressChanged is empty, the label
        // changes after the thumb is released, not while it is dragged.
        sizeButtonsTextView = findViewById(R.id.sizeButtonsTextView);
        sizebuttonsSeekBar = findViewById(R.id.sizebuttonsSeekBar);
        sizebuttonsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This callback is empty, so the setProgress calls in updateUI cause no write back.
            // Only the user's touch release reaches onStopTrackingTouch and persists a value.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Writing only when the touch ends gives one database write per drag instead of one
            // per step passed.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {

                    // Change size
                    switch (seekBar.getProgress()){

                        // Progress maps to sizeButtons in steps of 25, starting at 50: 0 gives 50,
                        // 1 gives 75, 2 gives 100 and 3 gives 125. For example, releasing the
                        // thumb at step 1 stores 75, and the updateUI call that follows turns 75
                        // back into progress 1 with the medium label.
                        case 0:
                            configDomain.sizeButtons = 50;
                            break;

                        case 1:
                            configDomain.sizeButtons = 75;
                            break;

                        case 2:
                            configDomain.sizeButtons = 100;
                            break;

                        case 3:
                            configDomain.sizeButtons = 125;
                            break;

                        // Any other progress value falls back to 100, the same default that
                        // loadConfig writes, which updateUI shows as step 2.
                        default:
                            configDomain.sizeButtons = 100;
                    }


                    // Set configuration
                    configDataAccess.setItem(configDomain);

                    // Update UI
                    updateUI();
                }
            }
        });
        indicadoresSwitch = findViewById(R.id.indicadoresSwitch);
        // Writes indicatorsEnabled, which loadConfig creates as true. This handler does not call
        // updateUI, because the switch already shows its new state and updateUI uses this flag
        // only for this switch.
        indicadoresSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.indicatorsEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });
        notificationSwitch = findViewById(R.id.notificationSwitch);
        // Writes notificationsEnabled, one of the flags that loadConfig creates as false, so on a
        // freshly created row this switch starts unchecked.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.notificationsEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });
        appsFavLabelsSwitch = findViewById(R.id.appsFavLabelsSwitch);
        // Writes appsFavLabelsVisible, default true. As in the other switch handlers, a missing
        // row 1 makes the change visual only.
        appsFavLabelsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.appsFavLabelsVisible = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });
        appsUninstallSwitch = findViewById(R.id.appsUninstallSwitch);
        // Writes appsUninstallEnabled, which loadConfig creates as true.
        appsUninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.appsUninstallEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }

            }
        });
        appsSelectSwitch = findViewById(R.id.appsSelectSwitch);
        // Writes appsSelectEnabled, which loadConfig creates as true.
        appsSelectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.appsSelectEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });
        accessibilityFontSizeSwitch = findViewById(R.id.accessibilityFontSizeSwitch);
        // Writes accessibilityFontSizeEnabled, which loadConfig creates as true.
        accessibilityFontSizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.accessibilityFontSizeEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });
        widgetsSwitch = findViewById(R.id.widgetsSwitch);
        // Writes widgetsEnabled, which loadConfig creates as false.
        widgetsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.widgetsEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });
        contactsHistorySwitch = findViewById(R.id.contactsHistorySwitch);
        // Writes contactsHistoryEnabled, default false. This is the last listener attached;
        // updateUI runs right after it, once every view it dereferences has been looked up.
        contactsHistorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configDataAccess = new ConfigDataAccess(getBaseContext());
                configDomain = new ConfigDomain();

                // Update configuration
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                if (configDomain != null) {
                    configDomain.contactsHistoryEnabled = isChecked;     // Enable / Disable
                    configDataAccess.setItem(configDomain);         // Persist
                }
            }
        });

        // Actualizar la interfaz de usuario con la configuración cargada
        updateUI();

        // Verificar permisos
        Utilities.verifyPermission(this);
    }

    /**
     * Reads row 1 again from storage rather than trusting the configDomain field, so it shows
     * whatever the last setItem stored. If the row is missing, every control keeps its current
     * state.
     */
    private void updateUI() {
        // Cargar información de tabla
        configDataAccess = new ConfigDataAccess(getBaseContext());
        configDomain = new ConfigDomain();

        // Update graphic view
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
        if (configDomain != null) {

            // Etiqueta de los botones en Launcher
            buttonsLabelsSwitch.setChecked(configDomain.buttonsLabelsVisible);

            // Tamaño de los botones en Launcher
            switch (configDomain.sizeButtons) {

                // This is the inverse of the seek bar mapping: each of the four stored sizes
                // selects one step and one label string.
                case 50:
                {
                    sizebuttonsSeekBar.setProgress(0);
                    sizeButtonsTextView.setText(R.string.small);
                    break;
                }
                case 75: {
                    sizebuttonsSeekBar.setProgress(1);
                    sizeButtonsTextView.setText(R.string.medium);
                    break;
                }
                case 100: {
                    sizebuttonsSeekBar.setProgress(2);
                    sizeButtonsTextView.setText(R.string.large);
                    break;
                }
                case 125: {
                    sizebuttonsSeekBar.setProgress(3);
                    sizeButtonsTextView.setText(R.string.XLarge);
                    break;
                }
                // A stored size that is none of the four, for example 90, is shown as step 2 with
                // the large label. It stays 90 in storage until the user next releases the seek
                // bar.
                default:
                {
                    sizebuttonsSeekBar.setProgress(2);
                    sizeButtonsTextView.setText(R.string.large);
                }
            }

            // Indicadores numéricos en el Launcher
            indicadoresSwitch.setChecked(configDomain.indicatorsEnabled);

            // Notificaciones por voz y/o sonido
            notificationSwitch.setChecked(configDomain.notificationsEnabled);

            // Etiquetas de iconos en apps favoritas
            appsFavLabelsSwitch.setChecked(configDomain.appsFavLabelsVisible);

            // Desintalación de app desde botón largo
            appsUninstallSwitch.setChecked(configDomain.appsUninstallEnabled);

            // Selección adicional de app desde menú de Launcher
            appsSelectSwitch.setChecked(configDomain.appsSelectEnabled);

            // Fuente accesibilidad del sistema
            accessibilityFontSizeSwitch.setChecked(configDomain.accessibilityFontSizeEnabled);

            // Widgets
            widgetsSwitch.setChecked(configDomain.widgetsEnabled);

            // Historial de llamadas
            contactsHistorySwitch.setChecked(configDomain.contactsHistoryEnabled);
        }
    }

    /**
     * Seeds first-run data in two independent checks. When getItem finds no row 1, it writes a
     * full default row. When the favorites list call returns no items, it inserts a fixed set of
     * package names. An existing configuration row never blocks the favorites seeding, and the
     * reverse also holds.
     */
    private void loadConfig() {
        // Cargar información de tabla
        configDataAccess = new ConfigDataAccess(getBaseContext());
        configDomain = new ConfigDomain();

        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
        // The defaults below are written in a single setItem call. sizeButtons 100 is the value
        // that updateUI maps to step 2, and the nine boolean flags give the initial states of the
        // nine switches.
        if (configDomain == null) {

            // Insertar datos por defecto
            configDomain = new ConfigDomain();
            configDomain.id = 1;
            // No control on this screen sets columnsApps, columnsContacts or sizeFont; this method
            // writes them only when it creates the row.
            configDomain.columnsApps = 3;
            configDomain.columnsContacts = 2;
            configDomain.sizeButtons = 100;
            configDomain.sizeFont = 0;
            configDomain.indicatorsEnabled = true;
            configDomain.notificationsEnabled = false;
            configDomain.appsSelectEnabled = true;
            configDomain.appsFavLabelsVisible = true;
            configDomain.appsUninstallEnabled = true;
            configDomain.accessibilityFontSizeEnabled = true;
            configDomain.widgetsEnabled = false;
            configDomain.contactsHistoryEnabled = false;
            configDomain.buttonsLabelsVisible = true;

            // Persistir cambios
            configDataAccess.setItem(configDomain);
        }

        // Cargar Info. de tabla cono apps. favoritas
        AppDataAccess appDataAccess = new AppDataAccess(getBaseContext());

        // Verificar si hay apps. para cargar las apps. en.predefinidas
        if (appDataAccess.getListItems("").size() == 0) {

            // Each entry uses a new AppDomain and sets order equal to its id, so the seeded
            // favorites keep the sequence 1 to 14. Nothing here checks whether a package is
            // installed, so every listed name is inserted.
            AppDomain appDomain = new AppDomain();
            appDomain.id = 1;
            appDomain.packageName = "com.whatsapp";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 2;
            appDomain.packageName = "com.facebook.katana";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 3;
            appDomain.packageName = "com.instagram.android";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 4;
            appDomain.packageName = "com.twitter.android";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 5;
            appDomain.packageName = "com.skype.raider";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 6;
            appDomain.packageName = "com.linkedin.android";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 7;
            appDomain.packageName = "com.spotify.music";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 8;
            appDomain.packageName = "com.android.chrome";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 9;
            appDomain.packageName = "com.google.android";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 10;
            appDomain.packageName = "com.google.android.apps.maps";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 11;
            appDomain.packageName = "com.netflix.mediaclient";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 12;
            appDomain.packageName = "com.hbo.android.app";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 13;
            appDomain.packageName = "com.amazon.avod.thirdpartyclient";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            appDomain.id = 14;
            appDomain.packageName = "com.disney.disneyplus";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);

            appDomain = new AppDomain();
            // The app's own package gets id and order 999. That leaves a gap after 14 and places
            // it after every other seeded entry whenever entries are ranked by order.
            appDomain.id = 999;
            appDomain.packageName = "com.quadanex.oldery";
            appDomain.order = appDomain.id;
            appDataAccess.insertItem(appDomain);
        }
    }
}
