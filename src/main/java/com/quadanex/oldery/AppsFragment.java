/*
 * Shows a grid of launcher apps, limited to those stored in the app database, beside a bar of
 * shortcut buttons for camera, gallery, widgets and app selection. Display settings come from the
 * configuration row with id 1. onCreateView loads that row so onViewCreated can size the grid, and
 * loadConfig applies button height and the visibility of labels and sections once the views exist.
 * The column count changes through the seek bar or a pinch gesture; both save the count back to
 * that row and rebuild the grid through loadApps. Other classes reach this instance through
 * Utilities.mAppsFragment to make an app's tile blink.
 */
package com.quadanex.oldery;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadanex.oldery.apps.AppsActivity;
import com.quadanex.oldery.apps.AppsInfo;
import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsFragment extends Fragment {

    /**
     * Cached copy of config row 1. Several methods reload and replace it before use.
     */
    ConfigDomain configDomain;
    ConfigDataAccess configDataAccess;
    ArrayList<AppsInfo> apps;
    public OlderyLinearLayout widgetLinearLayout;
    LinearLayout cameraLinearLayout;
    LinearLayout galleryLinearLayout;
    RecyclerView appsRecyclerView;
    TextView emptyTextView;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Cumulative pinch scale, kept between 1 and 12 across gestures and mapped to a column count
     * in ScaleListener.
     */
    private float mScaleFactor = 1.0f;
    SeekBar columnsAppsSeekBar;
    LinearLayout buttonsLinearLayout;
    LinearLayout appsLinearLayout;
    //Cargar la configuración de la APP
    private void loadConfig(){

        // Re-reads the row each call so changes saved since the last call take effect.
        // buttonsLinearLayout, appsLinearLayout and widgetLinearLayout must already be found,
        // which is why onViewCreated calls this last.
        configDataAccess=new ConfigDataAccess(getContext());
        configDomain=new ConfigDomain();
        configDomain.id=1;
        configDomain=configDataAccess.getItem(configDomain);

        ViewGroup.LayoutParams layoutParams=buttonsLinearLayout.getLayoutParams();
        // sizeButtons is in dp, and multiplying by display density gives pixels. For example, 60
        // dp at density 2.0 gives 120 px, truncated by the int cast.
        layoutParams.height =(int)(configDomain.sizeButtons*getContext().getResources().getDisplayMetrics().density);
        buttonsLinearLayout.setLayoutParams(layoutParams);

        // Only children tagged "LabelAccion" are shown or hidden by the label setting.
        ArrayList<View> views=Utilities.getViewsByTag(buttonsLinearLayout, "LabelAccion");

        for(View view:views){
            if(configDomain.buttonsLabelsVisible) {
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
        }

        if(configDomain.appsSelectEnabled) {
            appsLinearLayout.setVisibility(View.VISIBLE);
        }else{
            appsLinearLayout.setVisibility(View.GONE);
        }

        if(configDomain.widgetsEnabled) {
            widgetLinearLayout.setVisibility(View.VISIBLE);
        }else{
            widgetLinearLayout.setVisibility(View.GONE);
        }

    }

    public AppsFragment() {
        // Required empty public constructor
    }

    
    public static AppsFragment newInstance(String param1, String param2) {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        configDataAccess=new ConfigDataAccess(getContext());
        configDomain=new ConfigDomain();
        configDomain.id=1;
        configDomain=configDataAccess.getItem(configDomain);
        // Loaded here because onViewCreated reads columnsApps for the seek bar before loadConfig
        // runs. This also publishes the instance for other classes.
        Utilities.mAppsFragment=this;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    /**
     * Searches only the rows currently attached to the RecyclerView, so apps scrolled out of view
     * are not reached. Each row's tag is compared with the package name, and the first match
     * starts blinking. packageName must not be null.
     */
    public void blinkApp(String packageName) {

        if(appsRecyclerView!=null) {
            for (int i = 0; i < appsRecyclerView.getChildCount(); i++) {
                OlderyLinearLayout linearLayout = appsRecyclerView.getChildAt(i).findViewById(R.id.rootLinearLayout);

                if(packageName.equals(linearLayout.getTag())) {
                    linearLayout.starBlink();
                    break;
                }
            }
        }

    }

    /**
     * Stops blinking on every row currently attached to the RecyclerView.
     */
    public void blinkAppOFF() {

        if(appsRecyclerView!=null) {

            for (int i = 0; i < appsRecyclerView.getChildCount(); i++) {

                OlderyLinearLayout olderyLinearLayout = appsRecyclerView.getChildAt(i).findViewById(R.id.rootLinearLayout);

                    olderyLinearLayout.stopBlink();


            }
        }

    }

    /**
     * Rebuilds the grid from scratch: a new GridLayoutManager, a fresh query of launcher
     * activities, filtering and sorting, then a new adapter. appsRecyclerView and emptyTextView
     * must already be found.
     */
    public void loadApps(int columnsApps) {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnsApps);
        appsRecyclerView.setLayoutManager(gridLayoutManager);

        AppDataAccess appDataAccess = new AppDataAccess(getContext());
        AppDomain appDomain;
        apps = new ArrayList<AppsInfo>();

        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity that declares the MAIN action with the LAUNCHER category, which is what a
        // home screen lists.
        List<ResolveInfo> availableActivities = getContext().getPackageManager().queryIntentActivities(launchIntent, 0);

        for (ResolveInfo ri : availableActivities) {
            AppsInfo appsInfo = new AppsInfo();
            appDomain = new AppDomain();
            appDomain.packageName = ri.activityInfo.packageName;
            // getItem gives null for packages with no stored record, and the check below relies on
            // that to skip them.
            appDomain = appDataAccess.getItem(appDomain);

            // Only apps stored in the database are shown
            if (appDomain != null) {
                appsInfo.label = ri.loadLabel(getContext().getPackageManager());
                appsInfo.name = ri.activityInfo.packageName;
                appsInfo.icon = ri.activityInfo.loadIcon(getContext().getPackageManager());
                // Every listed app is marked favorite, so the first sort key never separates
                // entries here.
                appsInfo.favorite = true;
                appsInfo.order = appDomain.order;
                // Blink state comes from the notifications fragment's package map when that map
                // exists; otherwise no app blinks.
                if (Utilities.notificationsFragment != null && Utilities.notificationsFragment.mapPackages != null) {
                    appsInfo.blink = Utilities.notificationsFragment.mapPackages.containsKey(ri.activityInfo.packageName);
                }else{
                    appsInfo.blink = false;
                }
                    apps.add(appsInfo);

            }
        }

        // Favorites come first, then stored order ascending, then label text ascending. For
        // example, two apps with order 2 are sorted by label, and both follow any app with order
        // 1.
        Collections.sort(apps, new Comparator<AppsInfo>() {
            @Override public int compare(AppsInfo p1, AppsInfo p2) {
                int i= p2.favorite.compareTo(p1.favorite);
                if(i==0) {
                    i= p1.order.compareTo(p2.order);
                }
                if(i==0) {
                    i= p1.label.toString().compareTo(p2.label.toString()); // Ascending
                }
                return i;
            }

        });

        AppsRecycleAdapter mAppsRecycleAdapter = new AppsRecycleAdapter(getContext(), apps, columnsApps);
        appsRecyclerView.setAdapter(mAppsRecycleAdapter);

        // With no stored apps, the grid is hidden and the empty message is shown instead.
        if(appsRecyclerView.getAdapter().getItemCount()==0){
            appsRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }else{
            appsRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonsLinearLayout=view.findViewById(R.id.buttonsLinearLayout);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());


        columnsAppsSeekBar=view.findViewById(R.id.columnsAppsSeekBar);
        columnsAppsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                ConfigDataAccess configDataAccess=new ConfigDataAccess(getContext());
                configDomain=new ConfigDomain();
                configDomain.id=1;
                configDomain=configDataAccess.getItem(configDomain);
                // Seek bar progress is zero-based, so progress 2 stores 3 columns.
                configDomain.columnsApps=seekBar.getProgress()+1;
                configDataAccess.setItem(configDomain);
                loadApps(configDomain.columnsApps);

            }
        });
        // Reverses that mapping to show the saved count, using configDomain loaded in
        // onCreateView.
        columnsAppsSeekBar.setProgress(configDomain.columnsApps-1);

        appsRecyclerView=view.findViewById(R.id.appsRecyclerView);
        appsRecyclerView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after feeding the detector leaves the event to the RecyclerView,
                // so scrolling and taps keep working alongside the pinch.
                mScaleDetector.onTouchEvent(event);
                return false;
            }
        });

        emptyTextView=view.findViewById(R.id.emptyTextView);

        // appsRecyclerView and emptyTextView are found above, which loadApps needs.
        loadApps(configDomain.columnsApps);


        widgetLinearLayout=view.findViewById(R.id.widgetLinearLayout);
        widgetLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching to widgets is delegated to the tabs fragment held in Utilities.
                Utilities.mTabsFragment.performClickWidgets();

            }
        });

        appsLinearLayout=view.findViewById(R.id.appsLinearLayout);
        appsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), AppsActivity.class);
                getContext().startActivity(intent);
            }
        });

        cameraLinearLayout=view.findViewById(R.id.cameraLinearLayout);
        cameraLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts whichever app handles the still-image camera action, in a new task.
                Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        galleryLinearLayout=view.findViewById(R.id.galleryLinearLayout);
        galleryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        // Runs last so every view it shows or hides has been found.
        loadConfig();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the config and rebuilds the grid on every resume, so settings or app choices
        // saved while the fragment was hidden take effect.
        loadConfig();
        loadApps(configDomain.columnsApps);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply across events and gestures, and the clamp below keeps the
            // running total between 1 and 12.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 12.0f));
            ConfigDataAccess configDataAccess = new ConfigDataAccess(getContext());
            configDomain = new ConfigDomain();
            configDomain.id = 1;
            configDomain = configDataAccess.getItem(configDomain);
            // Maps the scale to between 6 and 1 columns: 1.0 gives 7-round(0.5)=6, 4.0 gives
            // 7-2=5, and 12.0 gives 7-6=1, so spreading the fingers makes tiles larger. Every
            // scale event saves the row and rebuilds the grid.
            configDomain.columnsApps = 7-Math.round((mScaleFactor / 2));
            configDataAccess.setItem(configDomain);
            loadApps(configDomain.columnsApps);

            return true;
        }
    }
}
