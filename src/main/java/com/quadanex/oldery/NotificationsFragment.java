/*
 * Shows the notifications held in LauncherActivity.listNotifications, grouped by app: a strip of
 * app icons with per-app counts, and below it a list of the chosen app's notifications.
 * loadNotificationApps rebuilds the per-package counts and the icon strip, then calls
 * loadNotifications to fill the list. Both are rerun when a notification is posted or removed
 * (through the broadcast receiver), on resume, when the font-size seek bar is released, and after
 * a notification is dismissed. Text sizes and the top bar's height come from config row 1 through
 * ConfigDataAccess. The view fields must be bound in onViewCreated before loadConfig or
 * loadNotificationApps run.
 */
package com.quadanex.oldery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NotificationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Config row with id 1, reloaded by loadConfig and by the seek bar listener; the list adapter
     * adds its sizeFont to title and body text sizes.
     */
    ConfigDomain configDomain;
    SeekBar fontSizeNotifSeekBar;
    /**
     * Package name to notification count, rebuilt from scratch on every loadNotificationApps call.
     */
    public Map<String, AppsInfoNotif> mapPackages;

    ListView notificationListView;
    LinearLayout appsContainerLinearLayout;
    LinearLayout buttonsLinearLayout;
    /**
     * Non-null only while a receiver is held; registerNotificationReciver uses it to avoid
     * registering twice, and onPause clears it.
     */
    BroadcastReceiver mNotifReceiver =  null;

    /**
     * Reads config row 1 and applies it to the top button bar: its height, the seek bar position
     * and whether the action labels show. It dereferences buttonsLinearLayout and
     * fontSizeNotifSeekBar, so it may only run after onViewCreated has bound them.
     */
    private void loadConfig() {
        //Recuperamos la configuración del usuario
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getContext());
        configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);

        //Fijamos el tamaño de los botones en la parte superior
        ViewGroup.LayoutParams params =buttonsLinearLayout.getLayoutParams();
        // sizeButtons is in dp and is turned into pixels, e.g. 80 at density 2.0 gives a 160 px
        // bar.
        params.height = (int)(configDomain.sizeButtons * getContext().getResources().getDisplayMetrics().density);
        buttonsLinearLayout.setLayoutParams(params);

        //Fijamos el textSize
        fontSizeNotifSeekBar.setProgress(configDomain.sizeFont);

        // Every view tagged LabelAccion inside the button bar is shown or hidden together
        // according to buttonsLabelsVisible.
        List<View> listButtonsView = Utilities.getViewsByTag(buttonsLinearLayout,"LabelAccion");

        for(View v : listButtonsView) {
            if (configDomain.buttonsLabelsVisible )
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }

    }

    public NotificationsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     * The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotificationsFragment.
     */
    public static NotificationsFragment newInstance(String param1, String param2) {
        // The arguments bundle stays empty; param1 and param2 are not stored.
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance through a static field in Utilities.
        Utilities.notificationsFragment = this;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered here or in onResume, whichever comes first, and unregistered
        // in onPause.
        registerNotificationReciver();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before loadConfig, which reads the button bar and the seek bar.
        buttonsLinearLayout = view.findViewById(R.id.buttonsLinearLayout);
        appsContainerLinearLayout = view.findViewById(R.id.appsContainerLinearLayout);
        notificationListView = view.findViewById(R.id.notificationListView);
        View empty = view.findViewById(R.id.emptyTextView);
        // When the adapter has no rows, the ListView shows emptyTextView instead.
        notificationListView.setEmptyView(empty);
        fontSizeNotifSeekBar = view.findViewById(R.id.fontSizeNotifSeekBar);
        loadConfig();

        fontSizeNotifSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is saved only when the user lets go of the seek bar, not on each step.
                // The row is re-read first so the other settings stored in it are kept. The
                // rebuild then installs a fresh adapter, whose newly inflated rows pick up the new
                // size.
                ConfigDataAccess configDataAccess = new ConfigDataAccess(getContext());
                configDomain = new ConfigDomain();
                configDomain.id = 1;
                configDomain = configDataAccess.getItem(configDomain);
                configDomain.sizeFont = seekBar.getProgress();
                configDataAccess.setItem(configDomain);
                loadNotificationApps("");
            }
        });

        fontSizeNotifSeekBar.setProgress(configDomain.sizeFont);
    }

    /**
     * Creates and registers a receiver for the launcher's posted and removed notification actions;
     * each broadcast triggers a full rebuild with no filter. It returns at once if a receiver is
     * already held.
     */
    private  void registerNotificationReciver() {
        if (mNotifReceiver != null)
            return;
        mNotifReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent!=null) {
                    loadNotificationApps("");
                }
            }
        };

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(LauncherActivity.INTENT_ACTION_NOTIFICATION_POSTED);
        mIntentFilter.addAction(LauncherActivity.INTENT_ACTION_NOTIFICATION_REMOVED);
        try {
            // A registration failure is only printed; mNotifReceiver is already set, so later
            // calls return early without retrying.
            getContext().registerReceiver(mNotifReceiver, new IntentFilter(mIntentFilter));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Notification count for one package, used to build the icon strip.
     */
    public class AppsInfoNotif {
        String packageName = "";
        Integer numNotif = 0;
    }

    /**
     * Counts notifications per package and rebuilds the icon strip from those counts. It then
     * loads the list for filterPackageName, or for one chosen app when the filter is empty. All
     * app blinking in the apps fragment is switched off first, and each resolvable app with
     * notifications is set blinking again.
     */
    private void loadNotificationApps(String filterPackageName) {

        mapPackages = new HashMap<String, AppsInfoNotif>();
        for (int i = 0; i < LauncherActivity.listNotifications.size(); i++) {
            AppsInfoNotif appNotif = new AppsInfoNotif();

            // The first notification of a package starts its entry at 1, and later ones increment
            // the stored entry. For example, packages A, B, A give A=2 and B=1.
            if (!mapPackages.containsKey(LauncherActivity.listNotifications.get(i).getPackageName())) {
                appNotif.packageName = LauncherActivity.listNotifications.get(i).getPackageName();
                appNotif.numNotif = 1;
            } else {
                appNotif = mapPackages.get(LauncherActivity.listNotifications.get(i).getPackageName());
                appNotif.numNotif += 1;
                mapPackages.remove(appNotif.packageName);
            }
            mapPackages.put(appNotif.packageName, appNotif);
        }

        // The strip is rebuilt from nothing on each call, so stale apps disappear.
        appsContainerLinearLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        final PackageManager pm = getContext().getPackageManager();
        if (Utilities.mAppsFragment!=null)
            Utilities.mAppsFragment.blinkAppOFF();

        // Iteration follows HashMap order, not the order of listNotifications.
        Iterator<AppsInfoNotif> iterator = mapPackages.values().iterator();
        while (iterator.hasNext()) {
            AppsInfoNotif appNotif = iterator.next();

            ApplicationInfo applicationInfo =null;
            View vLayout = inflater.inflate(R.layout.notifiapp_item,null);
            try {
                // A package that cannot be resolved leaves applicationInfo null and gets no tile,
                // though it stays counted in mapPackages.
                applicationInfo = pm.getApplicationInfo(appNotif.packageName, 0);
            } catch (Exception ex) {
            }
            if (applicationInfo!=null) {
                if (Utilities.mAppsFragment!=null)
                    Utilities.mAppsFragment.blinkApp(appNotif.packageName);

                ImageView applicationIcon = vLayout.findViewById(R.id.appImageView);
                applicationIcon.setImageDrawable(pm.getApplicationIcon(applicationInfo));

                LinearLayout appLinearLayout = vLayout.findViewById(R.id.appLinearLayout);
                // The package name is kept on the view tag so the click handlers can read it back.
                appLinearLayout.setTag(appNotif.packageName);
                // A tap shows only that app's notifications in the list, without rebuilding the
                // strip.
                appLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String packageNameSelected = "";
                        try {
                            packageNameSelected = v.getTag().toString();
                            loadNotifications(packageNameSelected);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // A long press opens the app itself instead of filtering.
                appLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String packageName = v.getTag().toString();
                        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                        // Some packages have no launchable activity
                        if (launchIntent != null)
                            startActivity(launchIntent);
                        return true;
                    }
                });

                TextView numTextView = vLayout.findViewById(R.id.numTextView);
                // numNotif is an Integer, so toString gives the plain count text, e.g. "3".
                numTextView.setText(appNotif.numNotif.toString());

                appsContainerLinearLayout.addView(vLayout);
            }
        }

        // Without a filter, show the notifications of the first app
        String packageName = filterPackageName;
        // With an empty filter and at least one package, the first entry in HashMap order is
        // chosen, which may be a package left out of the strip. With no notifications at all, the
        // empty string goes through and the list is empty.
        if (filterPackageName.isEmpty() && mapPackages.size()>0)
            packageName = ((AppsInfoNotif)mapPackages.values().toArray()[0]).packageName;

        loadNotifications(packageName);

    }


    /**
     * Copies the notifications whose package matches filterPackageName, ignoring case, into
     * filterList; an empty filter copies all of them. It then installs a new ArrayAdapter over
     * that copy. Each row resolves the app's label and icon, builds its text, and wires the
     * dismiss and open actions.
     */
    private void loadNotifications(String filterPackageName) {

        ArrayList<StatusBarNotification> filterList = new ArrayList<>();

        if (!filterPackageName.isEmpty()) {
            for (int i= 0; i < LauncherActivity.listNotifications.size(); i++) {
                StatusBarNotification sbn = LauncherActivity.listNotifications.get(i);
                if (sbn.getPackageName().compareToIgnoreCase(filterPackageName) == 0 ) {
                    filterList.add(sbn);
                }
            }
        } else {
            for (int i= 0; i < LauncherActivity.listNotifications.size(); i++) {
                StatusBarNotification sbn = LauncherActivity.listNotifications.get(i);
                filterList.add(sbn);
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<StatusBarNotification>(getContext(),R.layout.notifi_list_item,filterList) {
            // Rows are recycled through convertView; each call rebinds every field and replaces
            // both click listeners for the row's notification.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v= convertView;
                if (null== v)
                    v= getLayoutInflater().inflate(R.layout.notifi_list_item,null);
                final TextView yourAppName = v.findViewById(R.id.packageNotifTextView);
                final TextView titleTextView = v.findViewById(R.id.titleNotifTextView);
                final TextView bodyTextView = v.findViewById(R.id.bodyNotifTextView);
                final ImageView iconAppImageView = v.findViewById(R.id.iconAppNotifImageView);
                final LinearLayout notifLinearLayout = v.findViewById(R.id.notifLinearLayout);
                final ImageView deleteImageView = v.findViewById(R.id.deleteImageView);
                final TextView timeTextView = v.findViewById(R.id.timeTextView);

                final ImageView iconImageView =v.findViewById(R.id.iconImageView);
                final StatusBarNotification sbn = filterList.get(position);

                // Any failure inside, such as a package that no longer resolves, is printed and
                // the row is returned only partly bound.
                try {

                    final PackageManager pm = getContext().getPackageManager();
                    ApplicationInfo ai =
                            pm.getApplicationInfo(sbn.getPackageName(), 0);

                    yourAppName.setText(pm.getApplicationLabel(ai));

                    // With a large icon, that icon fills the main image and the app icon moves to
                    // the small badge. Otherwise the app icon is the main image and the badge is
                    // hidden.
                    if (sbn.getNotification().getLargeIcon()!=null) {
                        iconImageView.setVisibility(View.VISIBLE);
                        iconImageView.setImageDrawable(pm.getApplicationIcon(ai));
                        iconAppImageView.setImageIcon(sbn.getNotification().getLargeIcon());
                    }
                    else {
                        iconImageView.setVisibility(View.GONE);
                        iconAppImageView.setImageDrawable(pm.getApplicationIcon(ai));
                    }

                    titleTextView.setText(sbn.getNotification().extras.getString("android.title", ""));
                    // getTextSize returns pixels, so dividing by scaledDensity gives sp, and
                    // sizeFont is added on top; with 14 sp and sizeFont 4 the title becomes 18 sp.
                    // Recycled rows of this adapter already carry the enlarged size.
                    if (convertView == null)
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (titleTextView.getTextSize () /
                                getResources().getDisplayMetrics ().scaledDensity  + configDomain.sizeFont));

                    CharSequence[] mLines = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                    if (mLines!=null  && mLines.length>0) {
                        final StringBuilder sb = new StringBuilder();
                        for(CharSequence msg: mLines)
                            if (! TextUtils.isEmpty(msg)) sb.append(msg.toString()).append('\n');
                        String big = sb.toString().trim();
                    }

                    // The body is the big title plus the big text. A missing extra makes toString
                    // throw, and the catch leaves that part empty.
                    String body = "";
                    try {body = sbn.getNotification().extras.get("android.title.big").toString().trim();} catch (Exception ex) {ex.printStackTrace();}
                    String bigText = "";
                    try {bigText = sbn.getNotification().extras.get("android.bigText").toString().trim();} catch (Exception ex) {ex.printStackTrace();}
                    body += "\n" + bigText;

                    String text = "";
                    try {text = sbn.getNotification().extras.get("android.text").toString().trim();} catch (Exception ex) {ex.printStackTrace();}

                    String subText = "";
                    try {subText = sbn.getNotification().extras.get("android.subText").toString().trim();} catch (Exception ex) {ex.printStackTrace();}
                    // An empty text gives indexOf 0, so the body is then kept whole.
                    try {
                        // indexOf must be greater than zero, so a body that starts with the text
                        // is left untouched; text found further in is cut out of the body.
                        if (body.indexOf(text)>0)   //Intentamos borrar el Text
                            body = (body.substring(0, body.indexOf(text)) + body.substring(body.indexOf(text) + text.length())).trim();
                        // Bodies over 200 characters are cut to their first 200 plus a marker,
                        // e.g. 350 characters become 200 followed by " (...)".
                        if ( body.length()>200)
                            body = (body.trim().substring(0,200)) + " (...)";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Sub text, text and body go on separate lines; trim drops the blank lines at
                    // the ends when the outer parts are empty.
                    bodyTextView.setText((subText + "\n" + text + "\n" + body).trim());
                    if (convertView == null)
                        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (bodyTextView.getTextSize () /
                                getResources().getDisplayMetrics ().scaledDensity + configDomain.sizeFont));

                    // The post time is formatted in the default time zone as month/day/year with a
                    // 24-hour clock.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    timeTextView.setText(format.format(new Date(sbn.getPostTime())));

                    // Dismissing cancels the id through NotificationManager and removes the key
                    // from the service's map. It then rebuilds listNotifications from that map,
                    // newest first, and rebuilds the strip filtered to the same package.
                    deleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Eliminar la notificación

                            try {
                                NotificationManager notificationManager = (NotificationManager) getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(sbn.getId());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            LauncherActivity.NotificationService.mapNotifications.remove(sbn.getKey());

                            LauncherActivity.listNotifications.clear();
                            LauncherActivity.listNotifications.addAll(LauncherActivity.NotificationService.mapNotifications.values());

                            Collections.sort(LauncherActivity.listNotifications, new Comparator<StatusBarNotification>() {
                                @Override
                                public int compare(StatusBarNotification a, StatusBarNotification b) {
                                    // Comparing b with a sorts by descending post time, so the
                                    // newest notification comes first.
                                    return ((Long)b.getPostTime()).compareTo(a.getPostTime());
                                }
                            });

                            //Actualizo vista
                            loadNotificationApps(sbn.getPackageName());
                            notifyDataSetChanged();

                        }
                    });

                    // Tapping the row sends the notification's content intent if it has one;
                    // failures such as a cancelled PendingIntent are printed.
                    notifLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Notification notif = sbn.getNotification();
                                if (notif.contentIntent!=null) {
                                    PendingIntent pi = notif.contentIntent;
                                    if(pi!= null) pi.send();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return v;
            }
        };

        notificationListView.setAdapter(adapter);
    }

    /**
     * Registers the receiver if onCreateView did not, reloads the config and rebuilds everything,
     * so changes made while paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerNotificationReciver();
        loadConfig();
        loadNotificationApps("");
    }

    /**
     * Unregisters and clears the receiver, so the next onResume registers a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mNotifReceiver);
        mNotifReceiver = null;
    }

}
