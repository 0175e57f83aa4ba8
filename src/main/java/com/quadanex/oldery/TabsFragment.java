/*
 * Hosts four panels: notifications, apps, phone and widgets. The tab buttons show one panel, hide
 * the other three and mark which button is selected. It also carries a vertical bar that writes
 * the system font scale, a reset button and a lock that enables or disables both. A broadcast
 * receiver, registered with each view and unregistered when the view is destroyed, makes the
 * notifications button blink while notifications are pending. Config row 1 is applied at the end
 * of `onViewCreated` and again on every `onResume`.
 */
package com.quadanex.oldery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.lang.reflect.Method;

public class TabsFragment extends Fragment {


    public OlderyLinearLayout buttonAppsLinearLayout;
    OlderyLinearLayout buttonNotificationLinearLayout;
    OlderyLinearLayout buttonPhoneLinearLayout;
    OlderyLinearLayout buttonWidgetsLinearLayout;
    LinearLayout appsFramelayout;
    LinearLayout notificatonsFramelayout;
    LinearLayout widgetsFramelayout;
    LinearLayout phoneFramelayout;

    private VerticalSeekBar accessibilitySeekBar;
    private ImageView bottomImageView;
    private ImageView blockImageView;
    private LinearLayout rootLinearLayout;
    LinearLayout buttonsTabsLinearLayout;
    Handler handler;
    /**
     * Created anew in each `onCreateView` and unregistered in `onDestroyView`, so each view
     * lifetime has one registration.
     */
    BroadcastReceiver mNotifReceiver;

    /**
     * Read by the notifications button at tap time, so the value from the most recent `loadConfig`
     * decides how a tap behaves.
     */
    ConfigDomain configDomain;


    /**
     * Applies config row 1: shows or hides the font-scale panel, sets the tab bar height in pixels
     * from dp, and toggles the "LabelAccion" labels. It also hides the notifications panel when
     * notifications are off; when they are on, it leaves that panel's visibility as the tab
     * buttons last set it.
     */
    private void loadConfig()
    {
        ConfigDataAccess configDataAccess = new ConfigDataAccess(this.getContext());
        configDomain = new ConfigDomain();
        configDomain.id =1;
        configDomain = configDataAccess.getItem(configDomain);

        if (configDomain.accessibilityFontSizeEnabled)
            rootLinearLayout.setVisibility(View.VISIBLE);
        else
            rootLinearLayout.setVisibility(View.GONE);


        //tamaño botones
        ViewGroup.LayoutParams params_bot_inferior=buttonsTabsLinearLayout.getLayoutParams();
        // dp to pixels, truncated. For example, 50 at density 3.0 gives 150 px.
        params_bot_inferior.height = (int) (configDomain.sizeButtons * getContext().getResources().getDisplayMetrics().density);
        buttonsTabsLinearLayout.setLayoutParams(params_bot_inferior);
        for (View button : Utilities.getViewsByTag(buttonsTabsLinearLayout, "LabelAccion")) {
            if (configDomain.buttonsLabelsVisible)
                button.setVisibility(View.VISIBLE);
            else
                button.setVisibility(View.GONE);
        }

        if (!configDomain.notificationsEnabled)
            notificatonsFramelayout.setVisibility(View.GONE);
    }


    /**
     * Listens for the launcher's "posted" and "removed" notification actions. It starts blinking
     * the notifications tab on a post, and stops blinking on a removal that leaves no
     * notifications.
     */
    private  void registerNotificationReciver(){

        mNotifReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent!=null) {
                    if(LauncherActivity.INTENT_ACTION_NOTIFICATION_POSTED.equals(intent.getAction())) {
                        // Blinking is skipped while the notifications panel is already on screen,
                        // since the user can see the new entry there.
                        if (notificatonsFramelayout.getVisibility() != View.VISIBLE)
                            buttonNotificationLinearLayout.starBlink();
                    }
                    else if(LauncherActivity.INTENT_ACTION_NOTIFICATION_REMOVED.equals(intent.getAction()))
                    {
                        // Blinking stops only when `LauncherActivity.listNotifications` is empty.
                        // For example, removing one of three notifications leaves it blinking.
                        if (LauncherActivity.listNotifications.size()==0)
                         buttonNotificationLinearLayout.stopBlink();
                    }
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(LauncherActivity.INTENT_ACTION_NOTIFICATION_POSTED);
        filter.addAction(LauncherActivity.INTENT_ACTION_NOTIFICATION_REMOVED);
        try {
            // The receiver is registered every time the view is created and unregistered when it
            // is destroyed; failures are only printed.
            getContext().registerReceiver(mNotifReceiver, new IntentFilter(filter));
        } catch (Exception e) { e.printStackTrace(); }

    }

     /**
      * Publishes this instance through `Utilities.mTabsFragment` and registers the notification
      * receiver before the layout is inflated.
      */
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Utilities.mTabsFragment = this;

        registerNotificationReciver();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    /**
     * Unregisters the receiver registered in `onCreateView`, pairing each registration with one
     * removal.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(mNotifReceiver);
    }



    @Override
    public void onResume() {
        super.onResume();

        loadConfig();

    }

    /**
     * Expands the system notification shade by calling `StatusBarManager` through reflection on
     * the "statusbar" service. Any failure, such as a missing method or a refused call, is caught
     * and printed, and the shade stays closed.
     */
    private void openStatusBar() {
        try {
            Object service = getContext().getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

            Method expand;
            // From API 17 (`JELLY_BEAN_MR1`) the method is `expandNotificationsPanel`; earlier
            // releases expose `expand`.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                expand = statusbarManager.getMethod("expandNotificationsPanel");
            } else {
                expand = statusbarManager.getMethod("expand");
            }

            expand.invoke(service);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds views and wires listeners. `loadConfig` must come last because it touches the tab bar,
     * the font-scale panel and the notifications panel, all bound here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        buttonsTabsLinearLayout = view.findViewById(R.id.buttonsTabsLinearLayout);

        rootLinearLayout = view.findViewById(R.id.rootLinearLayout);


        accessibilitySeekBar = view.findViewById(R.id.accessibilitySeekBar);
        accessibilitySeekBar.setOnSeekBarChangeListener ( new SeekBar.OnSeekBarChangeListener() {
            /* Cuando el usuario empieza a mover el SeekBar */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try
                {
                    handler.removeCallbacksAndMessages(null);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }

            /* Cuando el usuario para de arrastrar el SeekBar */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                try {
                    // Applied only when the drag ends. Progress maps to scale as (progress + 100)
                    // / 100, so 0 gives 1.0, 30 gives 1.3 and 50 gives 1.5.
                    float fontSize = ((float) (seekBar.getProgress() + 100)) / 100;
                    Settings.System.putFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE, fontSize);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            /* Mientras el usuario mueve el SeekBar */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_value, boolean from_user) {


            }

        });

        bottomImageView = view.findViewById(R.id.bottomImageView);
        bottomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets both the bar and the system scale to 1.0; as with the bar, a refusal to
                // write system settings is caught and only printed.
                accessibilitySeekBar.setProgress(0);
                // `setProgress` does not fire `onStopTrackingTouch`, so the scale has to be
                // written here explicitly.
                try {
                    Settings.System.putFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        blockImageView = view.findViewById(R.id.blockImageView);
        blockImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the bar's enabled state. The reset button follows it, and the icon shows
                // whether the controls are currently locked or unlocked.
                accessibilitySeekBar.setEnabled(!accessibilitySeekBar.isEnabled());
                bottomImageView.setEnabled(accessibilitySeekBar.isEnabled());
                if (accessibilitySeekBar.isEnabled())
                    blockImageView.setImageResource(R.drawable.ic_action_unblock);
                else
                    blockImageView.setImageResource(R.drawable.ic_action_block);

            }
        });


        //Panel Tabs
        notificatonsFramelayout = view.findViewById(R.id.notificatonsFramelayout);
        appsFramelayout = view.findViewById(R.id.appsFramelayout);
        phoneFramelayout = view.findViewById(R.id.phoneFramelayout);
        widgetsFramelayout = view.findViewById(R.id.widgetsFramelayout);

        //Botón Notificaciones
        buttonNotificationLinearLayout = view.findViewById(R.id.buttonNotificationLinearLayout);
        // With notifications disabled in config, a tap only opens the system shade. Otherwise it
        // switches to the notifications panel. `selected` is checked before `selectedMode(true)`,
        // so the first tap only switches panels and a second tap on the already selected tab opens
        // the shade.
        buttonNotificationLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!configDomain.notificationsEnabled)
                {
                    openStatusBar();
                }
                else
                {
                    if (buttonNotificationLinearLayout.selected)
                        openStatusBar();

                    notificatonsFramelayout.setVisibility(View.VISIBLE);
                    appsFramelayout.setVisibility(View.GONE);
                    phoneFramelayout.setVisibility(View.GONE);
                    widgetsFramelayout.setVisibility(View.GONE);

                    buttonNotificationLinearLayout.selectedMode(true);
                    buttonAppsLinearLayout.selectedMode(false);
                    buttonPhoneLinearLayout.selectedMode(false);
                    buttonWidgetsLinearLayout.selectedMode(false);
                }
            }
        });

        //Botón Widgets
        buttonWidgetsLinearLayout = view.findViewById(R.id.buttonWidgetsLinearLayout);
        // Shows only the widgets panel and marks only the widgets button as selected.
        buttonWidgetsLinearLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                notificatonsFramelayout.setVisibility(View.GONE);
                appsFramelayout.setVisibility(View.GONE);
                phoneFramelayout.setVisibility(View.GONE);
                widgetsFramelayout.setVisibility(View.VISIBLE);

                buttonWidgetsLinearLayout.selectedMode(true);
                buttonNotificationLinearLayout.selectedMode(false);
                buttonAppsLinearLayout.selectedMode(false);
                buttonPhoneLinearLayout.selectedMode(false);

            }
        });

        //Botón Apps
        buttonAppsLinearLayout = view.findViewById(R.id.buttonAppsLinearLayout);
        // Shows only the apps panel and marks only the apps button as selected.
        buttonAppsLinearLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                appsFramelayout.setVisibility(View.VISIBLE);
                notificatonsFramelayout.setVisibility(View.GONE);
                phoneFramelayout.setVisibility(View.GONE);
                widgetsFramelayout.setVisibility(View.GONE);

                buttonNotificationLinearLayout.selectedMode(false);
                buttonAppsLinearLayout.selectedMode(true);
                buttonPhoneLinearLayout.selectedMode(false);
                buttonWidgetsLinearLayout.selectedMode(false);

            }
        });

        //Botón Phone
        buttonPhoneLinearLayout = view.findViewById(R.id.buttonPhoneLinearLayout);
        // Shows only the phone panel and marks only the phone button as selected.
        buttonPhoneLinearLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                phoneFramelayout.setVisibility(View.VISIBLE);
                notificatonsFramelayout.setVisibility(View.GONE);
                appsFramelayout.setVisibility(View.GONE);
                widgetsFramelayout.setVisibility(View.GONE);

                buttonNotificationLinearLayout.selectedMode(false);
                buttonAppsLinearLayout.selectedMode(false);
                buttonPhoneLinearLayout.selectedMode(true);
                buttonWidgetsLinearLayout.selectedMode(false);
              }
        });


        loadConfig();

    }

    /**
     * Runs the widgets tab listener as if the user tapped it, so it only works after
     * `onViewCreated` has bound and wired that button.
     */
    public void performClickWidgets() {
      buttonWidgetsLinearLayout.performClick();
    }
}
