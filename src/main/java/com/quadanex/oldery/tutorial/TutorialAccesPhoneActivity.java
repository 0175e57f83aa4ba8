/*
 * One step of a setup walkthrough that checks a set of runtime permissions, lets the user request
 * them, and only lets the user move forward once they are all granted. updateUI reads
 * comprobarPermiso and sets the request button, the forward button and a status icon. It runs at
 * creation, on resume and on a matching activity result, so the screen shows any grant made while
 * it was hidden. Back opens TutorialAccessNotifActivity and forward opens TutorialPerfilActivity,
 * and each finishes this activity so walkthrough screens do not pile up.
 */
package com.quadanex.oldery.tutorial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.R;

public class TutorialAccesPhoneActivity extends AppCompatActivity {

    Button pulsaButton;
    ImageView okImageView;
    Button siguienteButton,anteriorButton;
    /**
     * Request code used for the permission request; onActivityResult refreshes the UI only when
     * the incoming code equals it.
     */
    Integer REQUEST_CODE_PERMISION = 1001;

    /**
     * Passed whole to requestPermissions. comprobarPermiso does not read this array; it tests
     * thirteen permissions named one by one, so an entry added here is requested but not needed
     * for the step to pass.
     */
    String[] perms = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.REORDER_TASKS,

            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            "com.android.alarm.permission.SET_ALARM",
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            "android.permission.REQUEST_DELETE_PACKAGES",
            "android.permission.EXPAND_STATUS_BAR"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_acces_phone);

        pulsaButton = findViewById(R.id.pulsaButton);
        pulsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the request when every checked permission is already granted.
                if(!comprobarPermiso())
                    pedirPermiso();
            }
        });

        okImageView =  findViewById(R.id.okImageView);

        anteriorButton = findViewById(R.id.anteriorButton);
        anteriorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the base
                // context, which is not an activity. finish() then drops this step so screens do
                // not stack.
                Intent intent = new Intent(getBaseContext(), TutorialAccessNotifActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);

                finish();

            }
        });

        siguienteButton =  findViewById(R.id.siguienteButton);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The forward step to the profile screen is only enabled once comprobarPermiso has
                // returned true.
                Intent intent = new Intent(getBaseContext(), TutorialPerfilActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);

                finish();
            }
        });

        // Runs after every view is found, because updateUI uses all of them.
        updateUI();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PERMISION) {
            updateUI();
        }
    }

    /**
     * There are two states. If something is missing, the forward button is greyed out and
     * disabled, the request button is enabled and a warning icon shows. Full access reverses all
     * three.
     */
    private void updateUI()
    {
        if(!comprobarPermiso()) {
            siguienteButton.setEnabled(false);
            siguienteButton.setTextColor(Color.GRAY);
            pulsaButton.setEnabled(true);
            okImageView.setImageResource(R.drawable.ic_action_warning);
        }else{
            siguienteButton.setEnabled(true);
            siguienteButton.setTextColor(Color.GREEN);
            pulsaButton.setEnabled(false);
            okImageView.setImageResource(R.drawable.ic_action_check_ok);
        }
    }

    private boolean comprobarPermiso() {

        // Starts false, so an exception in any check counts as not granted and keeps the user on
        // this step.
        boolean access = false;

        try {

            // Runtime permissions apply only above LOLLIPOP_MR1 (API 22). On older releases
            // permissions are granted at install, so access is reported as true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                final int permisoCall = checkSelfPermission(Manifest.permission.CALL_PHONE);
                final int permisoRContact = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                final int permisoWContact = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
                int permisoReordTasks = checkSelfPermission(Manifest.permission.REORDER_TASKS);
                int permisoAccessWifiState = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
                int permisoAccessNetworkState = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
                int permisoAccessFineLoc = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int permisoReadPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                int permisoAccessCoarseLoc = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                int permisoAccessNP = checkSelfPermission(Manifest.permission.ACCESS_NOTIFICATION_POLICY);

                int permisoSetAlarm = checkSelfPermission("com.android.alarm.permission.SET_ALARM");

                int permisoRequestDelPack = checkSelfPermission("android.permission.REQUEST_DELETE_PACKAGES");
                int permisoExpandBar = checkSelfPermission("android.permission.EXPAND_STATUS_BAR");


                // All thirteen results must equal PERMISSION_GRANTED. A single denied one, for
                // example EXPAND_STATUS_BAR, makes access false.
                access = permisoCall == PackageManager.PERMISSION_GRANTED &&
                        permisoRContact == PackageManager.PERMISSION_GRANTED &&
                        permisoWContact == PackageManager.PERMISSION_GRANTED &&
                        permisoReordTasks == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessWifiState == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessNetworkState == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessFineLoc == PackageManager.PERMISSION_GRANTED &&
                        permisoReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessCoarseLoc == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessNP == PackageManager.PERMISSION_GRANTED &&
                        permisoSetAlarm == PackageManager.PERMISSION_GRANTED &&
                        permisoRequestDelPack == PackageManager.PERMISSION_GRANTED &&
                        permisoExpandBar == PackageManager.PERMISSION_GRANTED;


            } else {
                access = true;
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return access;
    }

    private void pedirPermiso() {

        try {
            // Requests the whole perms array at once. The refresh in onResume picks up the new
            // state after the system dialog closes.
            requestPermissions(perms, REQUEST_CODE_PERMISION);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks again on every resume, so grants made in dialogs or settings while paused show up
        // on screen.
        updateUI();

    }
}
