/*
 * Walkthrough step that checks whether the app may change system settings and guides the user to
 * allow it. On API 23 and later, the check uses Settings.System.canWrite and the request opens the
 * per-app write-settings screen. Earlier releases use a normal permission check and request.
 * updateUI runs on create, on resume and on a matching activity result, and enables forward to
 * TutorialAppearOnTopActivity only once access is granted.
 */
package com.quadanex.oldery.tutorial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadanex.oldery.R;

public class TutorialConfigSystemaActivity extends AppCompatActivity {

    Button pulsaButton;
    ImageView okImageView;
    Button siguienteButton,anteriorButton;
    /**
     * Request code for both request paths; onActivityResult refreshes only when it matches.
     */
    Integer REQUEST_CODE_PERMISION = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_config_systema);

        pulsaButton = findViewById(R.id.pulsaButton);
        pulsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks only while write access is still missing.
                if(!comprobarPermiso())
                    pedirPermiso();
            }
        });

        okImageView =  findViewById(R.id.okImageView);

        anteriorButton = findViewById(R.id.anteriorButton);
        siguienteButton =  findViewById(R.id.siguienteButton);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NEW_TASK is required because the start goes through the base context. finish()
                // removes this step from the back stack.
                Intent intent = new Intent(getBaseContext(), TutorialAppearOnTopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);

                finish();
            }
        });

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
     * Switches the buttons and icon between the denied state (warning, forward disabled) and the
     * granted state (check, forward enabled).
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

        // Stays false if neither branch grants or if a call throws.
        boolean access = false;

        try {

            // From API 23, WRITE_SETTINGS is a special permission granted in settings, so
            // Settings.System.canWrite is used to test it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getBaseContext())) {
                    access = true;
                }
            } else {

                // Before API 23, the manifest-level permission is checked directly.
                if (ContextCompat.checkSelfPermission(getBaseContext(),
                        Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    access = true;
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return access;
    }

    private void pedirPermiso() {

        try {

            // Uses the same version split as comprobarPermiso, so the request matches the way
            // access is tested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: data URI narrows the settings screen to this app's toggle.
                intent.setData(Uri.parse("package:" + getBaseContext().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_PERMISION);
            } else {
                // This path reports through onRequestPermissionsResult rather than
                // onActivityResult, so the refresh in onResume reflects the outcome.
                ActivityCompat.requestPermissions(TutorialConfigSystemaActivity.this,
                        new String[]{Manifest.permission.WRITE_SETTINGS},
                        REQUEST_CODE_PERMISION);
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks again after returning from settings or a permission dialog.
        updateUI();

    }
}
