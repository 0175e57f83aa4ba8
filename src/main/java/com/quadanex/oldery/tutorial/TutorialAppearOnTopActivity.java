/*
 * Walkthrough step for the draw-over-other-apps permission. It opens the system overlay settings
 * for this package and enables the forward button once Utilities.canDrawOverlays returns true.
 * updateUI recomputes the buttons and icon in onCreate, onResume and on a matching activity
 * result. Back leads to TutorialConfigSystemaActivity and forward to TutorialAccessNotifActivity,
 * and both finish this activity.
 */
package com.quadanex.oldery.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.R;
import com.quadanex.oldery.Utilities;

public class TutorialAppearOnTopActivity extends AppCompatActivity {

    Button pulsaButton;
    ImageView okImageView;
    Button siguienteButton,anteriorButton;
    /**
     * Request code for the overlay settings launch; onActivityResult only refreshes when it
     * matches.
     */
    Integer REQUEST_CODE_PERMISION = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_appear_on_top);

        pulsaButton = findViewById(R.id.pulsaButton);
        pulsaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!comprobarPermiso())
                    pedirPermiso();
            }
        });

        okImageView =  findViewById(R.id.okImageView);

        anteriorButton = findViewById(R.id.anteriorButton);
        anteriorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // NEW_TASK is required when starting from the base context, and finish() keeps
                // this screen from stacking.
                Intent intent = new Intent(getBaseContext(), TutorialConfigSystemaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);

                finish();

            }
        });

        siguienteButton =  findViewById(R.id.siguienteButton);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The forward step is only enabled once canDrawOverlays has reported access.
                Intent intent = new Intent(getBaseContext(), TutorialAccessNotifActivity.class);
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
     * Same two-state switch as the other steps: warning plus disabled forward, or check icon plus
     * enabled forward.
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

        boolean access = false;

        try {

            // Hands the check to Utilities with the base context. Any exception leaves access
            // false, so forward stays disabled.
            access = Utilities.canDrawOverlays(getBaseContext());

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return access;
    }

    private void pedirPermiso() {

        try {

            // The package: URI opens this app's own overlay toggle instead of a list of apps. For
            // a package name a.b it becomes "package:a.b".
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // Returns through onActivityResult with this code, which calls updateUI.
            startActivityForResult(intent, REQUEST_CODE_PERMISION);

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches changes made in settings while this screen was paused.
        updateUI();


    }
}
