/*
 * Shows one Android home-screen widget at a time inside a fragment, chosen from widget ids stored
 * through WidgetDataAccess and listed in "WG_ID" order. The seek bar's progress is the index into
 * that list, and the left and right buttons step it with wrap-around. Adding runs selectWidget,
 * then the system picker, then onActivityResult and configureWidget, and the widget's own
 * configuration activity if it has one, before createWidget(Intent) stores the id and
 * createWidget(int) displays it. Removal frees the id in the host and in storage, then reloads.
 * The AppWidgetHost listens for updates between onStart and onStop.
 */
package com.quadanex.oldery;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.WidgetDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;
import com.quadanex.oldery.bbdd.domain.WidgetDomain;

import java.util.ArrayList;
import java.util.List;

public class WidgetsFragment extends Fragment {

    LinearLayout buttonsLinearLayout;

    AppWidgetManager mAppWidgetManager;
    AppWidgetHost mAppWidgetHost;
    /**
     * The host view now on screen. It stays null until createWidget(int) first succeeds, and the
     * delete dialog acts on it.
     */
    AppWidgetHostView mHostView;

    LinearLayout widgetContentLinearLayout;
    TextView emptyTextView;
    SeekBar widgetSeekBar;
    OlderyLinearLayout leftWidgetLinearLayout;
    OlderyLinearLayout rightWidgetLinearLayout;
    LinearLayout deleteWidgetLinearLayout;
    OlderyLinearLayout addWidgetLinearLayout;

    ConfigDataAccess configDataAccess;
    ConfigDomain configDomain;
    boolean mFlagNoCargar = false;

    /**
     * The two request codes tell picker results from configuration results in onActivityResult.
     * The host id ties the widget ids allocated here to this host across runs.
     */
    int REQUEST_PICK_APPWIDGET = 11110;
    int APPWIDGET_HOST_ID = 6669;
    int REQUEST_CREATE_APPWIDGET = 11112;

    /**
     * Reads config row 1 and sizes the button bar in pixels from sizeButtons in dp; for example 60
     * at density 2.0 gives 120 px. It then shows or hides every view tagged "LabelAccion".
     * buttonsLinearLayout must already be found.
     */
    private void loadConfig() {

        configDataAccess = new ConfigDataAccess(getContext());
        configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);

        ViewGroup.LayoutParams layoutParams = buttonsLinearLayout.getLayoutParams();
        layoutParams.height = (int) (configDomain.sizeButtons.intValue()
                * getContext().getResources().getDisplayMetrics().density);
        buttonsLinearLayout.setLayoutParams(layoutParams);

        List<View> lView = Utilities.getViewsByTag(buttonsLinearLayout, "LabelAccion");

        for (View view : lView)
        {
            if (configDomain.buttonsLabelsVisible)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        try
        {
            loadConfig();
            mAppWidgetHost.startListening();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again on each return so config changes made elsewhere show up.
        loadConfig();
    }

    @Override
    public void onStop() {
        super.onStop();

        try
        {
            mAppWidgetHost.stopListening();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try
        {
            mAppWidgetManager = AppWidgetManager.getInstance(getContext().getApplicationContext());
            mAppWidgetHost = new AppWidgetHost(getContext().getApplicationContext(), APPWIDGET_HOST_ID);
            mAppWidgetHost.startListening();

            return inflater.inflate(R.layout.fragment_widgets, container, false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // Must be found before loadConfig, which resizes this layout.
            buttonsLinearLayout = view.findViewById(R.id.buttonsLinearLayout);
            loadConfig();

            leftWidgetLinearLayout = view.findViewById(R.id.leftWidgetLinearLayout);
            // Steps back one widget, wrapping from the first to the last; with max 3, progress 0
            // becomes 3.
            leftWidgetLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        if (widgetSeekBar.getProgress() > 0)
                            widgetSeekBar.setProgress(widgetSeekBar.getProgress() - 1);
                        else
                            widgetSeekBar.setProgress(widgetSeekBar.getMax());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            rightWidgetLinearLayout = view.findViewById(R.id.rightWidgetLinearLayout);
            // Steps forward one widget, wrapping from the last back to 0.
            rightWidgetLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try
                    {
                        if (widgetSeekBar.getProgress() < widgetSeekBar.getMax())
                            widgetSeekBar.setProgress(widgetSeekBar.getProgress() + 1);
                        else
                            widgetSeekBar.setProgress(0);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            deleteWidgetLinearLayout = view.findViewById(R.id.deleteWidgetLinearLayout);
            deleteWidgetLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks for confirmation before removing. Confirming when nothing is shown does
                    // nothing, because removeWidget checks for null.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.widget)
                            .setMessage(R.string.quitar_widget)
                            .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    removeWidget(mHostView);
                                }})
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }
            });


            addWidgetLinearLayout = view.findViewById(R.id.addWidgetLinearLayout);
            addWidgetLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectWidget();
                }
            });

            widgetContentLinearLayout = view.findViewById(R.id.widgetContentLinearLayout);
            emptyTextView = view.findViewById(R.id.emptyTextView);

            widgetSeekBar = view.findViewById(R.id.widgetSeekBar);
            // Each change reloads the stored list and rebuilds the widget at the new index, so the
            // view always matches the progress.
            widgetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // The first three widgets are always available; the rest go through the subscription check
                    if (seekBar.getProgress() < 3)
                    {
                        WidgetDataAccess widgetDataAccess = new WidgetDataAccess(getContext());
                        ArrayList<WidgetDomain> lWidgets = widgetDataAccess.getListItems("WG_ID");

                        // With 5 stored widgets the max is 4, so the progress stays a valid list
                        // index (0 to 4).
                        widgetSeekBar.setMax(lWidgets.size() - 1);

                        if (lWidgets.size() > 0)
                        {
                            WidgetDomain widgetDomain = lWidgets.get(seekBar.getProgress());
                            createWidget(widgetDomain.idWidget);
                            emptyTextView.setVisibility(View.GONE);
                        }
                        else
                        {
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (!Utilities.mostrarPantallaSuscripcion(getContext()))
                        {
                            WidgetDataAccess widgetDataAccess = new WidgetDataAccess(getContext());
                            ArrayList<WidgetDomain> lWidgets = widgetDataAccess.getListItems("WG_ID");

                            widgetSeekBar.setMax(lWidgets.size() - 1);

                            if (lWidgets.size() > 0) {
                                WidgetDomain widgetDomain = lWidgets.get(seekBar.getProgress());
                                createWidget(widgetDomain.idWidget);
                                emptyTextView.setVisibility(View.GONE);
                            }
                            else
                            {
                                emptyTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // Going back to 0 fires this listener again, which then shows the
                            // first widget.
                            seekBar.setProgress(0);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Called last because it uses the seek bar and empty label found above.
            loadWidgets();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the view to the first stored widget, or shows the empty label when none are stored.
     */
    private void loadWidgets()
    {
        try
        {
            WidgetDataAccess widgetDataAccess = new WidgetDataAccess(getContext());
            ArrayList<WidgetDomain> lWidgets = widgetDataAccess.getListItems("WG_ID");

            // Keeps the seek bar range equal to the stored count, which can change after a
            // removal.
            widgetSeekBar.setMax(lWidgets.size() - 1);

            if (lWidgets.size() > 0)
            {
                // The progress may already be 0, and then this call does not fire
                // onProgressChanged, so the first widget is also built here.
                widgetSeekBar.setProgress(0);
                createWidget(lWidgets.get(0).idWidget);
                emptyTextView.setVisibility(View.GONE);
            }
            else
            {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try
        {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_PICK_APPWIDGET) {
                    configureWidget(data);
                } else if (requestCode == REQUEST_CREATE_APPWIDGET) {
                    createWidget(data);
                }

                WidgetDataAccess widgetDataAccess = new WidgetDataAccess(getContext());
                ArrayList<WidgetDomain> lWidgets = widgetDataAccess.getListItems("WG_ID");

                widgetSeekBar.setMax(lWidgets.size() - 1);
                // The progress passed here is one past the max, and SeekBar clamps it to the max.
                // With 4 widgets, max 3 and setProgress(4) ends at 3, the last entry. If the
                // progress changes, this fires onProgressChanged, which displays that entry.
                widgetSeekBar.setProgress(lWidgets.size());
            }
            else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if (appWidgetId != -1) {
                    mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the picked provider. If it declares a configuration activity, that activity is
     * launched with the same id, and its result comes back as REQUEST_CREATE_APPWIDGET. Otherwise
     * the widget is created at once.
     */
    private void configureWidget(Intent data) {

        try
        {
            Bundle extras = data.getExtras();
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            if (appWidgetInfo.configure != null) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(appWidgetInfo.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
            } else {
                createWidget(data);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The id is allocated before the picker opens because the picker binds the chosen provider to
     * it. The id comes back in the result extras.
     */
    void selectWidget() {

        try
        {
            int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
            Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            addEmptyData(pickIntent);
            startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Passes empty custom info and extras lists, so the picker offers only the installed
     * providers.
     */
    void addEmptyData(Intent pickIntent) {

        try
        {
            ArrayList customInfo = new ArrayList();
            pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
            ArrayList customExtras = new ArrayList();
            pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the returned id first, then displays it. A missing extra falls back to -1.
     */
    public void createWidget(Intent data) {
        try
        {
            Bundle extras = data.getExtras();
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

            WidgetDataAccess widgetDataAccess = new WidgetDataAccess(getContext());

            WidgetDomain widgetDomain = new WidgetDomain();
            widgetDomain.idWidget = appWidgetId;

            widgetDataAccess.insertItem(widgetDomain);

            createWidget(appWidgetId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the host view for the id and replaces whatever was shown, so only one widget is on
     * screen and mHostView tracks it.
     */
    public void createWidget(int appWidgetId)
    {
        try
        {
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            mHostView = mAppWidgetHost.createView(getContext().getApplicationContext(), appWidgetId, appWidgetInfo);
            mHostView.setAppWidget(appWidgetId, appWidgetInfo);
            emptyTextView.setVisibility(View.GONE);
            widgetContentLinearLayout.removeAllViews();
            widgetContentLinearLayout.addView(mHostView);

            // Read after addView, because LinearLayout gives the child default params there. That
            // lets the widget fill the content area.
            ViewGroup.LayoutParams layoutParams = mHostView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mHostView.setLayoutParams(layoutParams);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing for a null view. Otherwise it frees the id in the host, removes the view, and
     * deletes the row matching WG_WIDGETID, then reloads so the first remaining widget or the
     * empty label appears.
     */
    public void removeWidget(AppWidgetHostView hostView) {

        if (hostView != null)
        {
            try
            {
                mAppWidgetHost.deleteAppWidgetId(hostView.getAppWidgetId());

                widgetContentLinearLayout.removeView(hostView);
                emptyTextView.setVisibility(View.VISIBLE);

                WidgetDataAccess widgetDataAccess = new WidgetDataAccess(getContext());
                widgetDataAccess.deleteItem("WG_WIDGETID = " + hostView.getAppWidgetId());

                loadWidgets();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
