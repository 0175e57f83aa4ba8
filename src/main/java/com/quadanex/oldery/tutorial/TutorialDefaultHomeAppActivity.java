/*
 * Walkthrough step that asks the user to make this app the default home screen. comprobarPermiso
 * resolves the HOME intent and compares the package of the default handler with this app's
 * package. pedirPermiso switches the LauncherActivity component off and back on so the system asks
 * again which home app to use, then starts the HOME intent. updateUI shows the result on create,
 * on resume and on a matching activity result. Forward opens MainActivity and back opens
 * TutorialPerfilActivity, and each finishes this screen.
 */
package com.quadanex.oldery.tutorial;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.LauncherActivity;
import com.quadanex.oldery.MainActivity;
import com.quadanex.oldery.R;

public class TutorialDefaultHomeAppActivity  extends AppCompatActivity {

    Button pulsaButton;
    ImageView okImageView;
    Button siguienteButton,anteriorButton;
    Integer REQUEST_CODE_PERMISION = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_default_home_app);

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

                // NEW_TASK is needed because the base context is not an activity, and finish()
                // keeps this screen from stacking.
                Intent intent = new Intent(getBaseContext(), TutorialPerfilActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);

                finish();

            }
        });

        siguienteButton =  findViewById(R.id.siguienteButton);
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the walkthrough for MainActivity. This is only enabled once this app is
                // the default home.
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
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
     * Switches between the warning state with forward disabled and the check state with forward
     * enabled.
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
            // With MATCH_DEFAULT_ONLY this resolves to the chosen default home. With no default
            // set it resolves to the system chooser, whose package is not this app's, so access is
            // false.
            Intent selectorIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(selectorIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // If resolveActivity returns null, this dereference throws inside the try and access
            // stays false.
            access = resolveInfo.activityInfo.packageName.equals(getPackageName());


        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return access;
    }

    private void pedirPermiso() {

        try {


            Intent selectorIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

            PackageManager pm = getPackageManager();
            pm.resolveActivity(selectorIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // The enabled-state changes below apply to LauncherActivity in this package.
            // DONT_KILL_APP keeps the process running while the setting flips.
            ComponentName componentName = new ComponentName(getBaseContext(),
                LauncherActivity.class);

            // Disabling and re-enabling the launcher component makes the system ask for the home app again
            pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
            pm.resolveActivity(selectorIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Turned back on before launching, so LauncherActivity is again a home candidate when
            // the chooser shows.
            pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);

            // Starts the HOME intent so the user can choose. On return, onResume or
            // onActivityResult runs comprobarPermiso again.
            startActivityForResult(selectorIntent,REQUEST_CODE_PERMISION);

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks again whenever the screen comes back, because choosing a home app happens outside
        // this activity.
        updateUI();

    }

}
