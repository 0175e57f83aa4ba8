/*
 * Shows every launcher activity in a searchable, scrollable list where the user can launch an app,
 * mark it favorite, reorder favorites and open its settings or uninstall screen. loadApps queries
 * the package manager, looks up each package in the app table for its favorite order, filters by
 * the search text, sorts, and installs a new adapter. Each keystroke, the search button, a return
 * from settings or uninstall, and each reorder call it again. loadConfig needs buttonsLinearLayout
 * already found, and the configDomain it fills is read by the adapter for every row. Resuming or
 * starting stops an accessibility service, and pausing starts it.
 */
package com.quadanex.oldery.apps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadanex.oldery.OlderyLinearLayout;
import com.quadanex.oldery.R;
import com.quadanex.oldery.Utilities;
import com.quadanex.oldery.bbdd.dataaccess.AppDataAccess;
import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.AppDomain;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class  AppsActivity extends AppCompatActivity {

    /**
     * Set on each loadApps and used later by row taps to build launch intents, so rows rely on
     * loadApps having run.
     */
    private PackageManager manager;
    /**
     * Replaced by each loadApps; rows and their click handlers read it by position, so a handler
     * fired after a reload reads the new list.
     */
    private List<AppsInfo> apps;

    private EditText searchEditText;
    private LinearLayout buscarLinearLayout;
    private ListView appsListView;
    private OlderyLinearLayout upLinearLayout;
    private OlderyLinearLayout downLinearLayout;
    LinearLayout buttonsLinearLayout;
    /**
     * Request code shared by the app-details and uninstall screens.
     */
    private static final int REQUESTCODE_UNINSTALL = 1001;

    ConfigDataAccess configDataAccess;
    /**
     * Config row with id 1, reloaded on every loadConfig; rows read appsUninstallEnabled from it
     * each time they are bound.
     */
    ConfigDomain configDomain;

    /**
     * Reads config row 1 and applies it to the bottom button bar: sets its height from sizeButtons
     * and shows or hides every view tagged LabelAccion.
     */
    private void loadConfig() {
        configDataAccess = new ConfigDataAccess(getBaseContext());
        configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = buttonsLinearLayout.getLayoutParams();
        // sizeButtons is in dp; multiplying by display density gives pixels, e.g. 60 at density
        // 2.0 gives 120 px, with the cast truncating any fraction.
        layoutParams.height = (int) (configDomain.sizeButtons * this.getBaseContext().getResources().getDisplayMetrics().density);
        buttonsLinearLayout.setLayoutParams(layoutParams);
        for (View view : Utilities.getViewsByTag(buttonsLinearLayout, "LabelAccion")) {
            if (configDomain.buttonsLabelsVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the app-details screen and the uninstall dialog use this code, so the list is
        // rebuilt after either, with the current search; an app removed there drops out of the
        // list.
        if (requestCode == REQUESTCODE_UNINSTALL) {
            loadApps(searchEditText.getText().toString());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);


        buttonsLinearLayout = findViewById(R.id.buttonsLinearLayout);
        // Runs before the list is built because the adapter reads configDomain while binding rows.
        loadConfig();

        upLinearLayout = findViewById(R.id.upLinearLayout);
        upLinearLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Half the visible row count: with rows 10 to 17 visible, (17 - 10 + 1) / 2 = 4,
                // so the up button scrolls toward row 6, half a page.
                int dif = (appsListView.getLastVisiblePosition() - appsListView.getFirstVisiblePosition() + 1) / 2;
                appsListView.smoothScrollToPosition(appsListView.getFirstVisiblePosition() - dif);
            }
        });

        downLinearLayout = findViewById(R.id.downLinearLayout);
        downLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int dif = (appsListView.getLastVisiblePosition() - appsListView.getFirstVisiblePosition() + 1) / 2;
                // Same half page, counted from the last visible row: with rows 10 to 17 shown it
                // targets row 21.
                appsListView.smoothScrollToPosition(appsListView.getLastVisiblePosition() + dif);
            }
        });

        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Each keystroke rebuilds the list and adapter, reloading labels and icons for every
            // launcher activity.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loadApps(searchEditText.getText().toString());
            }
        });

        buscarLinearLayout = findViewById(R.id.buscarLinearLayout);
        buscarLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reapplies the current text, the same as typing does.
                loadApps(searchEditText.getText().toString());
            }
        });

        appsListView = findViewById(R.id.appsListView);
        // An empty search keeps every launcher activity.
        loadApps("");


    }



    /**
     * Rebuilds the list from scratch. For each launcher activity it looks up the package in the
     * app table and keeps the row only if its label contains buscar, ignoring case; an empty
     * buscar keeps all. It records favorite state and order, sorts, and sets a new adapter. A
     * package with several launcher activities gets one row each, all sharing that package's
     * favorite state.
     */
    private void loadApps(String buscar) {
        manager = getBaseContext().getPackageManager();
        AppDataAccess appDataAccess = new AppDataAccess(getBaseContext());
        AppDomain appDomain;
        apps = new ArrayList<AppsInfo>();
        AppsInfo appsInfo;

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = getBaseContext().getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            appsInfo = new AppsInfo();
            appDomain = new AppDomain();
            appDomain.packageName = ri.activityInfo.packageName;
            // A non-null result is what marks the app a favorite and supplies its stored order.
            appDomain = appDataAccess.getItem(appDomain);
            if (buscar.isEmpty()) {
                appsInfo.label = ri.loadLabel(manager);
                appsInfo.name = ri.activityInfo.packageName;
                appsInfo.icon = ri.activityInfo.loadIcon(manager);
                if (appDomain != null) {
                    appsInfo.favorite = true;
                    appsInfo.order = appDomain.order;
                } else {
                    appsInfo.favorite = false;
                    // Every non-favorite gets 9999, so among them the sort falls through to the
                    // label.
                    appsInfo.order = 9999;
                }
                apps.add(appsInfo);
            } else {
                // Case-insensitive substring match on the label; e.g. searching "cal" keeps both
                // "Calculator" and "Calendar".
                if (ri.loadLabel(manager).toString().toUpperCase().contains(buscar.toUpperCase())) {
                    appsInfo.label = ri.loadLabel(manager);
                    appsInfo.name = ri.activityInfo.packageName;
                    appsInfo.icon = ri.activityInfo.loadIcon(manager);
                    if (appDomain != null) {
                        appsInfo.favorite = true;
                        appsInfo.order = appDomain.order;
                    } else {
                        appsInfo.favorite = false;
                        appsInfo.order = 9999;
                    }
                    apps.add(appsInfo);
                }
            }
        }
        // Favorites come first, because comparing b to a reverses Boolean order so true sorts
        // before false; then ascending stored order, then label text. E.g. favorites at orders 0
        // and 1 come first in that order, then non-favorites alphabetically.
        Collections.sort(apps, new Comparator<AppsInfo>() {
            public int compare(AppsInfo a, AppsInfo b){
                int c = b.favorite.compareTo(a.favorite);
                if (c == 0) {
                    c = a.order.compareTo(b.order);
                    if (c == 0) {
                        c = a.label.toString().compareTo(b.label.toString());
                    }
                }
                return c;
            }
        });

        // Binds each row straight from apps by position and attaches click handlers that capture
        // that position.
        ArrayAdapter<AppsInfo> adaptador = new ArrayAdapter<AppsInfo>(AppsActivity.this, R.layout.apps_list_item, apps) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; every image, text, listener and visibility is set
                // again below, so nothing from the row's previous item remains.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.apps_list_item, null);
                }
                ImageView iconImageView = convertView.findViewById(R.id.iconImageView);
                iconImageView.setImageDrawable(apps.get(position).icon);
                TextView nameTextView = convertView.findViewById(R.id.nameTextView);
                nameTextView.setText(apps.get(position).label);
                ImageView favoriteImageView = convertView.findViewById(R.id.favoriteImageView);
                if (apps.get(position).favorite) {
                    favoriteImageView.setImageResource(R.drawable.ic_action_favorite2);
                } else {
                    favoriteImageView.setImageResource(R.drawable.ic_action_favorite1);
                }
                favoriteImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ImageView iv = v.findViewById(R.id.favoriteImageView);
                        // Only the in-memory flag, order and icon change here; the list is not
                        // re-sorted until the next loadApps.
                        apps.get(position).favorite = !apps.get(position).favorite;
                        if (apps.get(position).favorite) {
                            iv.setImageResource(R.drawable.ic_action_favorite2);
                        } else {
                            iv.setImageResource(R.drawable.ic_action_favorite1);
                        }
                        AppDataAccess appDataAccess = new AppDataAccess(getContext());
                        AppDomain appDomain = new AppDomain();
                        appDomain.packageName = apps.get(position).name.toString();
                        // An existing row is deleted only when the flag is now off; with no stored
                        // row, a new one is inserted.
                        if (appDataAccess.existItem(appDomain)) {
                            if (!apps.get(position).favorite) {
                                appDataAccess.deleteItem(appDomain);
                            }
                        } else {
                            // A new favorite goes after the last one
                            AppDomain lastAppDomain = appDataAccess.getItem("AP_ORDER = (SELECT MAX(AP_ORDER) FROM APP)");
                            // With no favorites stored, the MAX query finds nothing and the new
                            // one gets order 0; otherwise it gets max + 1, e.g. a max of 4 gives
                            // 5.
                            if (lastAppDomain != null) {
                                appDomain.order = lastAppDomain.order + 1;
                            }
                            else {
                                appDomain.order = 0;
                            }
                            appDataAccess.setItem(appDomain);
                            // Mirrors the new order in memory so up or down taps before the next
                            // reload use it.
                            apps.get(position).order = appDomain.order;
                        }

                    }
                });
                ImageView appInfoImageView = convertView.findViewById(R.id.appInfoImageView);
                appInfoImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI names the app whose details screen opens.
                            appInfoIntent.setData(Uri.parse("package:" + apps.get(position).name.toString()));
                            startActivityForResult(appInfoIntent, REQUESTCODE_UNINSTALL);
                        }catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                ImageView appdeleteImageView = convertView.findViewById(R.id.appdeleteImageView);
                appdeleteImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Uri packageUri = Uri.parse("package:" + apps.get(position).name.toString());
                            Intent appDeleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                            // Returning from the uninstall dialog lands in onActivityResult
                            // through the shared request code.
                            startActivityForResult(appDeleteIntent, REQUESTCODE_UNINSTALL);
                        }catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                LinearLayout botonesInfoLinearLayout = convertView.findViewById(R.id.botonesInfoLinearLayout);

                // The settings and uninstall buttons appear only when config enables them, read
                // from configDomain as last loaded.
                if (configDomain.appsUninstallEnabled) {
                    botonesInfoLinearLayout.setVisibility(View.VISIBLE);
                }
                else {
                    botonesInfoLinearLayout.setVisibility(View.GONE);
                }


                ImageView upImageView = convertView.findViewById(R.id.upImageView);
                upImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only favorites move; for other rows the tap does nothing.
                        if (apps.get(position).favorite) {
                            AppDataAccess appDataAccess = new AppDataAccess(getContext());
                            int ordenActual = apps.get(position).order;
                            // Finds the favorite with the next lower order, the row just above;
                            // null when this is already the first, so nothing changes.
                            AppDomain appDomain = appDataAccess.getItem("AP_ORDER = (SELECT MAX(AP_ORDER) FROM APP WHERE AP_ORDER < " + ordenActual + " )");
                            if (appDomain != null) {
                                int ordenAnterior = appDomain.order;
                                // Swap the orders of both favorites
                                AppDomain appDomainActual = appDataAccess.getItem("AP_ORDER = " + ordenActual);
                                appDomain.order = ordenActual;
                                appDataAccess.setItem(appDomain);
                                appDomainActual.order = ordenAnterior;
                                appDataAccess.setItem(appDomainActual);
                                // Reloads with an empty search so the new order shows; this drops
                                // any filter from the list while the search box keeps its text.
                                loadApps("");
                                appsListView.setSelection(position - 2);
                            }
                        }
                    }
                });
                ImageView downImageView = convertView.findViewById(R.id.downImageView);
                downImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (apps.get(position).favorite) {
                            AppDataAccess appDataAccess = new AppDataAccess(getContext());
                            int ordenActual = apps.get(position).order;
                            // Mirror of the up button: finds the next higher order, null when this
                            // is the last favorite.
                            AppDomain appDomain = appDataAccess.getItem("AP_ORDER = (SELECT MIN(AP_ORDER) FROM APP WHERE AP_ORDER > " + ordenActual + " )");
                            if (appDomain != null) {
                                int ordenSiguiente = appDomain.order;
                                // Swap the orders of both favorites
                                AppDomain appDomainActual = appDataAccess.getItem("AP_ORDER = " + ordenActual);
                                appDomain.order = ordenActual;
                                appDataAccess.setItem(appDomain);
                                appDomainActual.order = ordenSiguiente;
                                appDataAccess.setItem(appDomainActual);
                                loadApps("");
                                appsListView.setSelection(position - 2);
                            }
                        }
                    }
                });

                OlderyLinearLayout rootLinearLayout = convertView.findViewById(R.id.rootLinearLayout);
                rootLinearLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Starts the package's launch activity, resolved by package name rather
                        // than the exact activity this row came from.
                        Intent appIntent = manager.getLaunchIntentForPackage(apps.get(position).name.toString());
                        startActivity(appIntent);
                    }
                });

                return convertView;
            }
        };
        appsListView.setAdapter(adaptador);
    }

    /**
     * Reloads config each time the screen returns, so size and label changes made elsewhere apply;
     * the accessibility service stays stopped while this screen is shown.
     */
    @Override
    protected void onResume() {
        Utilities.stopAccessibilityService(this);
        loadConfig();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Restarts the service stopped in onStart and onResume once the screen leaves the
        // foreground.
        Utilities.startAccessibilityService(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        Utilities.stopAccessibilityService(this);
        super.onStart();
    }
}
