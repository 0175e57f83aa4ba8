/*
 * Shows a status strip with connection signal, battery level and a clock, and hides or shows the
 * strip from a stored setting. onViewCreated wires everything together: it registers a phone
 * signal listener, three broadcast receivers (battery, minute tick, wifi changes) and reads the
 * config. The wifi receiver and the phone listener share mPintarPhoneState, which decides whether
 * the connection indicator paints the phone signal or the wifi RSSI. The receivers are
 * unregistered in onPause and registered again in onResume. onResume also re-reads the config and
 * refreshes the clock.
 */
package com.quadanex.oldery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Use the {@link IndicatorsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IndicatorsFragment extends Fragment {

    ProgressBar wifiProgressBar;
    TextView wifiTextView;
    ImageView wifiImageView;
    ProgressBar batteryProgressBar;
    TextView batteryLevelTextView;
    ImageView batteryImageView;
    private TextView timeTextView;
    private TextView dateTextView;
    FrameLayout rootFrameLayout;

    NetMonSignalStrength netMonSignalStrength;

    BroadcastReceiver mWifiInfoReceiver;
    myPhoneStateListener psListener;
    BroadcastReceiver mBatInfoReceiver;
    BroadcastReceiver clockBroadcastReceiver;
    TelephonyManager telephonyManager;

    /**
     * Shared between the wifi receiver, which sets it, and the phone listener, which reads it. It
     * starts true so phone signal updates paint the indicator until a wifi connection is reported.
     */
    Boolean mPintarPhoneState=true;

    /**
     * Both formats use the default locale. The time is 24-hour, so 14:05 rather than 2:05 PM. The
     * date spells out the weekday, for example "Monday, 3 Jun 2024" in English.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat _sdfWatchDate = new SimpleDateFormat("EEEE, d MMM yyyy");

    public IndicatorsFragment() {
    }

    public static IndicatorsFragment newInstance(String param1, String param2) {
        IndicatorsFragment fragment = new IndicatorsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_indicators, container, false);
    }

    /**
     * Reads the single config row with id 1. rootFrameLayout must already be assigned, so the
     * first call comes at the end of onViewCreated. When getItem returns null, visibility and
     * window flags are left as they were.
     */
    private void loadConfig() {
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getContext());
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
        if (configDomain != null) {
            // FLAG_FULLSCREEN hides the system status bar while this strip is visible, and
            // clearing it brings the bar back when the strip is hidden.
            if (configDomain.indicatorsEnabled) {
                rootFrameLayout.setVisibility(View.VISIBLE);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                rootFrameLayout.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootFrameLayout=view.findViewById(R.id.rootFrameLayout);

        //region Wifi
        psListener=new myPhoneStateListener(getContext());
        // The listener's callback reads netMonSignalStrength and the wifi views assigned below, so
        // these must be set before its first signal update is handled.
        telephonyManager=(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(psListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        netMonSignalStrength=new NetMonSignalStrength(getContext());

        wifiProgressBar = view.findViewById(R.id.wifiProgressBar);
        wifiTextView = view.findViewById(R.id.wifiTextView);
        wifiImageView = view.findViewById(R.id.wifiImageView);
        //endregion

        //region Battery
        batteryProgressBar = view.findViewById(R.id.batteryProgressBar);
        batteryLevelTextView = view.findViewById(R.id.batteryLevelTextView);
        batteryImageView = view.findViewById(R.id.batteryImageView);

        // Runs on every ACTION_BATTERY_CHANGED. The percentage comes from Utilities, not from the
        // intent, and the intent only supplies the charging status.
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                int level = Utilities.getBatteryPercentage(getContext());
                batteryProgressBar.setProgress(level);
                batteryLevelTextView.setText(level + "%");
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A FULL status counts as charging, so a plugged-in phone at 100% keeps the
                // charging icon. A missing extra yields -1, which shows the plain battery icon.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

                if (isCharging) {
                    batteryImageView.setImageResource(R.drawable.ic_action_batterycharging);
                } else {
                    batteryImageView.setImageResource(R.drawable.ic_action_battery);
                }
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last battery
        // intent at once and the indicator fills in without waiting for a change.
        getContext().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        //endregion

        //region Clock
        timeTextView = view.findViewById(R.id.timeTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        // TIME_TICK only arrives at each minute change, so the clock is filled here first.
        // Otherwise it would stay blank for up to a minute.
        timeTextView.setText(_sdfWatchTime.format(new Date()));
        dateTextView.setText(_sdfWatchDate.format(new Date()));
        clockBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    timeTextView.setText(_sdfWatchTime.format(new Date()));
                    // The date is rewritten on every tick as well, so it rolls over at midnight
                    // without a separate date receiver.
                    dateTextView.setText(_sdfWatchDate.format(new Date()));
                }
            }
        };
        // TIME_TICK is delivered only to receivers registered in code, which is why the clock
        // depends on this registration and the one in onResume.
        getContext().registerReceiver(clockBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        //endregion

        // Updates the connectivity indicator whenever the wifi state changes
        mWifiInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {

                // Utilities supplies the connection label. Three cases follow: no connection,
                // wifi, and any other label, which is handled as a phone network.
                String connectivityStatus = Utilities.getConnectivityStatusString(ctx);
                if (connectivityStatus=="") {
                    // No-connection display: the bar and the text show 0%. mPintarPhoneState is
                    // set back to true so later phone signal callbacks repaint the indicator.
                    wifiProgressBar.setProgress(0);
                    wifiTextView.setText(connectivityStatus + " 0%");
                    wifiImageView.setImageResource(R.drawable.ic_action_nowifi);
                    mPintarPhoneState = true;
                } else {
                    if (connectivityStatus=="WIFI") {
                        mPintarPhoneState=false;
                        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int rssi = wifiInfo.getRssi();
                        // calculateSignalLevel maps the RSSI onto 100 buckets numbered 0 to 99,
                        // and that number is shown as the percentage. Setting the flag to false
                        // above stops the phone listener from overwriting this with phone signal.
                        int level = WifiManager.calculateSignalLevel(rssi, 100);
                        wifiProgressBar.setProgress(level);
                        wifiTextView.setText(connectivityStatus + " " + level + "%");
                        wifiImageView.setImageResource(R.drawable.ic_action_wifi2);
                    } else { //Phone
                            mPintarPhoneState=true;
                            // Uses the last value the phone listener cached. That value stays 0
                            // until its first signal callback.
                            int level=psListener.signalStrengthValue;
                            wifiProgressBar.setProgress(level);
                            wifiTextView.setText(connectivityStatus + " " + level + "%");
                            wifiImageView.setImageResource(R.drawable.ic_action_signal);
                    }
                }
            }
        };
        // The same receiver is registered under five wifi-related actions. Any of them triggers a
        // full recompute of the indicator, and one unregisterReceiver call in onPause removes them
        // all.
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.supplicant.CONNECTION_CHANGE"));

        loadConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the config so a change made in another screen takes effect when the fragment
        // returns.
        loadConfig();
        getContext().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        getContext().registerReceiver(mWifiInfoReceiver, new IntentFilter("android.net.wifi.supplicant.CONNECTION_CHANGE"));
        getContext().registerReceiver(clockBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Ticks are not received while paused, so the clock is refreshed at once instead of
        // waiting for the next minute change.
        timeTextView.setText(_sdfWatchTime.format(new Date()));
        dateTextView.setText(_sdfWatchDate.format(new Date()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the broadcast receivers are removed here; the phone listener registered through
        // telephonyManager stays until onDestroyView.
        getContext().unregisterReceiver(mBatInfoReceiver);
        getContext().unregisterReceiver(mWifiInfoReceiver);
        getContext().unregisterReceiver(clockBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        telephonyManager.listen(psListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Inner, non-static class, so it reads the fragment's views, netMonSignalStrength and
     * mPintarPhoneState directly. signalStrengthValue caches the last computed phone value for the
     * wifi receiver.
     */
    public class myPhoneStateListener extends PhoneStateListener {
        public int signalStrengthValue;
        private Context context;

        public myPhoneStateListener(Context context) {
            super();
            this.context=context;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            String connectivityStatus;
            // Any exception while reading the label falls back to an empty label, so the indicator
            // is still updated.
            try {
                connectivityStatus = Utilities.getConnectivityStatusString(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                connectivityStatus="";
            }
            int level=netMonSignalStrength.getLevel(signalStrength);
            // 99 is the default and is overwritten in both branches below.
            signalStrengthValue=99;
            if (connectivityStatus=="4G"){
                if (signalStrength.isGsm()) {
                    if (signalStrength.getGsmSignalStrength() != 99) {
                        // GSM ASU to dBm: ASU 20 gives 20 * 2 - 113 = -73. An ASU of 99 means
                        // unknown and is copied unchanged. Non-GSM signals take the CDMA dBm
                        // instead.
                        signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
                    }
                    else
                    {
                        signalStrengthValue = signalStrength.getGsmSignalStrength();
                    }
                }else {
                    signalStrengthValue = signalStrength.getCdmaDbm();
                }
                // The dBm is shown on the same 0 to 99 scale as the wifi RSSI.
                signalStrengthValue = WifiManager.calculateSignalLevel(signalStrengthValue, 100);
            }else{
                // The 0 to 4 level from netMonSignalStrength is spread onto a percentage: 0→0,
                // 1→20, 2→60, 3→80, 4→99. For example, level 2 shows 60%. Any other value shows 0.
                if(level==0) signalStrengthValue=0;
                else if(level==1) signalStrengthValue=20;
                else if(level==2) signalStrengthValue=60;
                else if(level==3) signalStrengthValue=80;
                else if(level==4) signalStrengthValue=99;
                else signalStrengthValue=0;
            }

            if(mPintarPhoneState) {
                wifiProgressBar.setProgress(signalStrengthValue);
                wifiTextView.setText(connectivityStatus + " " + signalStrengthValue + "%");
                wifiImageView.setImageResource(R.drawable.ic_action_signal);
            }
            else
            {
                // When wifi is the active display, a phone signal change still refreshes the wifi
                // reading from the current RSSI, using the same 0 to 99 scale as the wifi
                // receiver.
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                int wLevel = WifiManager.calculateSignalLevel(rssi, 100);

                wifiProgressBar.setProgress(wLevel);
                wifiTextView.setText(connectivityStatus + " " + wLevel + "%");
                wifiImageView.setImageResource(R.drawable.ic_action_wifi2);
            }

        }
    }
}
