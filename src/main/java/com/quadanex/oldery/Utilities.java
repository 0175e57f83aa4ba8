/*
 * Static helpers for the launcher: permission and special-access checks, device status readings,
 * display and view-tree utilities, the subscription prompt, and starting or stopping
 * AccessibilityService. verifyPermission combines many runtime-permission results with
 * canDrawOverlays and isPermissionRequired_NOTIFICATION, and opens the configuration tutorial when
 * anything is missing. startAccessibilityService runs only when the stored configuration enables
 * it, and takes one step per call: it asks for overlay access, then write-settings access, then
 * starts the service. The static activity and fragment fields are shared state set by other
 * classes, and mostrarPantallaSuscripcion needs launcherActivity set before it runs.
 */
package com.quadanex.oldery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;
import com.quadanex.oldery.tutorial.TutorialConfigSystemaActivity;

import java.util.ArrayList;

/**
 * Holds no instance state; every field and method is static, so the fields act as process-wide
 * globals.
 */
public class Utilities {

    /**
     * Log tag string, kept as a public static field.
     */
    public static String TAG_LOG = "LOG_OLDERY";
    static public AppsFragment mAppsFragment;
    static public TabsFragment mTabsFragment;

    public static NotificationsFragment notificationsFragment;
    public static Activity mainActivity;

    /**
     * Activity the subscription dialog is built on and whose strings it reads; it must be assigned
     * before mostrarPantallaSuscripcion is called.
     */
    public static Activity launcherActivity;


    /**
     * Returns true when this app's notification listener is not enabled, including when the secure
     * setting is absent (null).
     */
    public static boolean isPermissionRequired_NOTIFICATION(Activity context) {
        ComponentName cn = new ComponentName(context, LauncherActivity.NotificationService.class);
        // The setting is one string of enabled listener components, so a substring search for the
        // flattened "package/class" form of the service decides the result.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return !(flat != null && flat.contains(cn.flattenToString()));
    }

    /**
     * Opens the system screen where the user enables notification listeners; request code 101 is
     * also used by startAccessibilityService, so a result handler cannot tell the two apart by
     * code alone.
     */
    public static void requestNotificationPermission_NOTIFICATION(Activity context) {
        context.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 101);
    }


    /**
     * Returns true only if every checked permission and special access is granted; otherwise it
     * starts the configuration tutorial and returns false, and any exception also yields false.
     */
    public static boolean verifyPermission(Activity activity) {
        try {
            // Starts as true, so the result only turns false inside the version-gated block below.
            Boolean permisoCompletos = true;

            // Every value defaults to granted, so any check that is not run counts as passed.
            int permisoCall = PackageManager.PERMISSION_GRANTED;
            int permisoRContact = PackageManager.PERMISSION_GRANTED;
            int permisoWContact = PackageManager.PERMISSION_GRANTED;
            int permisoExpandBar = PackageManager.PERMISSION_GRANTED;
            int permisoReordTasks = PackageManager.PERMISSION_GRANTED;
            int permisoAccessWifiState = PackageManager.PERMISSION_GRANTED;
            int permisoAccessNetworkState = PackageManager.PERMISSION_GRANTED;
            int permisoAccessFineLoc = PackageManager.PERMISSION_GRANTED;
            int permisoSuperpuestas = PackageManager.PERMISSION_GRANTED;
            int permisoReadPhoneState = PackageManager.PERMISSION_GRANTED;
            int permisoAccessCoarseLoc = PackageManager.PERMISSION_GRANTED;
            int permisoEscritura = PackageManager.PERMISSION_GRANTED;
            int permisoNotificaciones = PackageManager.PERMISSION_GRANTED;
            int permisoAccessNP = PackageManager.PERMISSION_GRANTED;
            int permisoSetAlarm = PackageManager.PERMISSION_GRANTED;
            int permisoRequestDelPack = PackageManager.PERMISSION_GRANTED;




            // Overlay and notification-listener access are special settings rather than runtime
            // permissions, so they are turned into DENIED codes to fit the common comparison.
            if (!canDrawOverlays(activity.getBaseContext())){
                permisoSuperpuestas = PackageManager.PERMISSION_DENIED;

            }

            if (isPermissionRequired_NOTIFICATION(activity)) {
                permisoNotificaciones = PackageManager.PERMISSION_DENIED;

            }

            // The runtime checks and the combined test run only above LOLLIPOP_MR1 (API 22), where
            // checkSelfPermission exists on Activity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                permisoCall = activity.checkSelfPermission("android.permission.CALL_PHONE");
                // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and every
                // value is compared with PERMISSION_GRANTED below.
                permisoRContact = activity.checkSelfPermission("android.permission.READ_CONTACTS");
                permisoWContact = activity.checkSelfPermission("android.permission.WRITE_CONTACTS");
                permisoReordTasks = activity.checkSelfPermission("android.permission.REORDER_TASKS");
                permisoAccessWifiState = activity.checkSelfPermission("android.permission.ACCESS_WIFI_STATE");
                permisoAccessNetworkState = activity.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE");
                permisoAccessFineLoc = activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                permisoReadPhoneState = activity.checkSelfPermission("android.permission.READ_PHONE_STATE");
                permisoAccessCoarseLoc = activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
                permisoAccessNP = activity.checkSelfPermission("android.permission.ACCESS_NOTIFICATION_POLICY");
                permisoSetAlarm = activity.checkSelfPermission("com.android.alarm.permission.SET_ALARM");
                permisoRequestDelPack = activity.checkSelfPermission("android.permission.REQUEST_DELETE_PACKAGES");
                permisoExpandBar = activity.checkSelfPermission("android.permission.EXPAND_STATUS_BAR");

                // WRITE_SETTINGS is granted through a settings screen from M on, so
                // Settings.System.canWrite is used instead of a permission check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(activity.getBaseContext())) {
                            permisoEscritura = PackageManager.PERMISSION_DENIED;
                        }
                }else{
                    if (ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED){
                        permisoEscritura = PackageManager.PERMISSION_DENIED;
                    }
                }




                // All listed values must be PERMISSION_GRANTED to count as complete;
                // permisoSuperpuestas and permisoNotificaciones carry the overlay and notification
                // results from above.
                if (permisoCall == PackageManager.PERMISSION_GRANTED &&
                        permisoRContact == PackageManager.PERMISSION_GRANTED &&
                        permisoWContact == PackageManager.PERMISSION_GRANTED &&
                        permisoReordTasks == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessWifiState == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessNetworkState == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessFineLoc == PackageManager.PERMISSION_GRANTED &&
                        permisoReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessCoarseLoc == PackageManager.PERMISSION_GRANTED &&
                        permisoNotificaciones == PackageManager.PERMISSION_GRANTED &&
                        permisoAccessNP == PackageManager.PERMISSION_GRANTED &&
                        permisoSetAlarm == PackageManager.PERMISSION_GRANTED &&
                        permisoEscritura == PackageManager.PERMISSION_GRANTED &&
                        permisoSuperpuestas == PackageManager.PERMISSION_GRANTED &&
                        permisoRequestDelPack == PackageManager.PERMISSION_GRANTED &&
                        permisoExpandBar == PackageManager.PERMISSION_GRANTED) {

                    permisoCompletos = true;

                } else {
                    permisoCompletos = false;
                }


            }

            // Launches the tutorial here, so callers get both the result and the prompt for the
            // user to grant what is missing.
            if (!permisoCompletos) {
                // Passes the base context, which is why lanzarTutorialConfiguracion adds
                // FLAG_ACTIVITY_NEW_TASK.
                lanzarTutorialConfiguracion(activity.getBaseContext());
            }
            return permisoCompletos;

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Opens the configuration tutorial screen from any context.
     */
    public static void lanzarTutorialConfiguracion(Context context) {
        Intent intent = new Intent(context, TutorialConfigSystemaActivity.class);
        // NEW_TASK is needed because the context may not be an Activity; starting an activity from
        // a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Converts dp to pixels with the display density, rounding half up for positive input; for
     * example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8, and 16 dp at 2.625 gives 42.0 +
     * 0.5, truncated to 42.
     */
    public static int dpToPixels(Context context, int dpValue) {
        float d = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * d + 0.5f);
    }




    /**
     * Returns the battery level as a percentage, from BatteryManager on Lollipop and later, or
     * from the last battery broadcast before that.
     */
    static public int getBatteryPercentage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and only returns the sticky ACTION_BATTERY_CHANGED
            // intent, which holds the most recent level and scale.
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;

            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            // The level is divided by the scale and the result is truncated; for example, level 1
            // on scale 3 gives 0.333…, so 33.
            double batteryPct = level / (double) scale;
            return (int) (batteryPct * 100);
        }
    }



    /**
     * Returns "WIFI", a mobile generation label ("2G", "3G", "4G" or "Unknown"), or an empty
     * string when there is no active network or it is neither Wi-Fi nor mobile.
     */
    static public String getConnectivityStatusString(Context context) {

        // Stays empty for active networks of any other type, such as Ethernet, because neither
        // branch below assigns it.
        String tipo_conexion = "";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)

                tipo_conexion = "WIFI";

            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                TelephonyManager mTelephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);


                // Maps each radio technology to a generation label; LTE is the only case that
                // yields "4G", and any type not listed falls to "Unknown".
                switch (mTelephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        tipo_conexion = "Unknown";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        tipo_conexion = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        tipo_conexion = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        tipo_conexion = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        tipo_conexion = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        tipo_conexion = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        tipo_conexion = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        tipo_conexion = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        tipo_conexion = "3G";
                        break;
                    default:
                        tipo_conexion = "Unknown";
                }
            }

        } else {
            tipo_conexion = "";
        }

        return tipo_conexion;
    }



    // adjust the font scale if needed
    public static void adjustFontScale(Context context) {
        // Defaults to 1 when the setting cannot be read, which keeps text at its normal size.
        float scale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Refreshes the metrics from the default display before scaledDensity is derived, so the
        // density used below is current.
        wm.getDefaultDisplay().getMetrics(metrics);
        // Text scaling is derived here; for example, a font scale of 1.3 at density 2.0 gives a
        // scaledDensity of 2.6.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Writes the changed configuration and metrics back into this context's Resources, so only
        // lookups through it are affected.
        context.getResources().updateConfiguration(configuration, metrics);
    }



    /**
     * Collects a view and its descendants depth first. A view that is not a ViewGroup comes back
     * as a single-element list. A group is added once, before the subtrees of its children.
     */
    public static ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();
        result.add(v);

        ViewGroup vg = (ViewGroup) v;
        // Children are visited in index order, so the list follows the order the group draws them
        // in.
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;


    }


    /**
     * Recursively collects descendants of root whose tag equals the given string; root itself is
     * never tested, and a null tag never matches, giving an empty list.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();


        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);


            if (child instanceof ViewGroup) {
                // A child's matching descendants are added before the child itself, so each
                // subtree appears in post-order.
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            // Uses equals on the tag object, so only tags equal to the string match, not other
            // objects whose text looks the same.
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }

        return views;

    }



    /**
     * When Billing.isPremiumLicenseVersion is false, shows a non-cancelable dialog offering a
     * subscription; the positive button opens SubscriptionsActivity and the negative button only
     * closes the dialog.
     */
    public static Boolean mostrarPantallaSuscripcion(Context context){

        // A one-element array so the anonymous listeners could write to it; the shown code only
        // ever stores false in it.
        final Boolean[] accion_positiva = {false};

        if (!Billing.isPremiumLicenseVersion){
            accion_positiva[0] = false;

            new AlertDialog.Builder(launcherActivity)
                    .setCancelable(false)
                    .setTitle(R.string.version_gratuita)
                    .setMessage(launcherActivity.getString(R.string.disculpe) + launcherActivity.getString(R.string.la_version_gratuita))
                    .setPositiveButton(R.string.suscribirse, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent intent = new Intent(launcherActivity, SubscriptionsActivity.class);
                            // NEW_TASK is added to the intent even though it is started from
                            // launcherActivity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launcherActivity.startActivity(intent);

                        }})
                    .setNegativeButton(R.string.ahora_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // the user declines, nothing to do
                        }
                    })


                    .show();
        }


        // AlertDialog.show() does not wait for a button press, so this value is read while the
        // dialog is still open.
        return accion_positiva[0];
    }


    /**
     * Decides overlay permission in up to three stages: Settings.canDrawOverlays above M, then the
     * app-op mode from M on, then a trial window as the fallback.
     */
    public static boolean canDrawOverlays(Context context) {
        // A true answer here is final, while a false answer moves on to the app-op check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) return true;
        // If checkOp succeeds, its answer is returned and the trial window is skipped; a null
        // manager or an exception falls through to the trial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager != null) {
                try {
                    // Definir el modo actual
                    int modo = manager.checkOp("android:system_alert_window",
                            Binder.getCallingUid(),
                                context.getPackageName());

                    // Compruebe si se permite
                    return modo == AppOpsManager.MODE_ALLOWED;

                } catch (Exception ignore) {}
            }
        }
        // Probes the permission by adding and removing an invisible 0x0 window that takes no focus
        // or touch; any exception means no permission.
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null) return false; //getSystemService podría devolver null, considerar que no tiene permiso

            WindowManager.LayoutParams params;
            View viewToAdd = new View(context);

            // TYPE_APPLICATION_OVERLAY is the overlay window type from O on; TYPE_SYSTEM_ALERT is
            // used on earlier releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }

            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            // The view is removed right after being added, so a successful probe leaves no window
            // on screen.
            mgr.removeView(viewToAdd);
            return true;
        }catch (Exception e){
            return false;
        }

    }

    /**
     * Each call does at most one step: it requests overlay access, or else requests write-settings
     * access, or else starts AccessibilityService, so it must be called again after the user
     * grants access.
     */
    public static void startAccessibilityService(Activity activity){
        ConfigDataAccess configDataAccess = new ConfigDataAccess(activity.getBaseContext());
        ConfigDomain configDomain = new ConfigDomain();
        // The system configuration is the row with id 1; if it is missing or the font-size option
        // is off, nothing happens.
        configDomain.id = 1;

        ConfigDomain configSistema = configDataAccess.getItem(configDomain);

        if (configSistema != null && configSistema.accessibilityFontSizeEnabled) {


            if (!Utilities.canDrawOverlays(activity.getBaseContext())) {
                // Started from the Activity, since the base context is no activity context and
                // would need a new task.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getBaseContext().getPackageName()));
                activity.startActivity(intent);

            }else {

                boolean canWrite = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    canWrite = Settings.System.canWrite(activity.getBaseContext());
                }else{
                    if (ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED){
                        canWrite = false;
                    }
                }


                if (!canWrite) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getBaseContext().getPackageName()));
                        // Request code 101 is the same one used for the notification listener
                        // settings screen.
                        activity.startActivityForResult(intent, 101);
                    } else {
                        String[] permission = {Manifest.permission.WRITE_SETTINGS};
                        ActivityCompat.requestPermissions(activity, permission, 101);
                    }



                } else {
                    try {
                        // Any failure to start the service is only printed, and the caller gets no
                        // signal.
                        activity.getBaseContext().startService(new Intent(activity.getBaseContext(), AccessibilityService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Stops AccessibilityService; an exception is printed and swallowed, and nothing is returned.
     */
    public static void stopAccessibilityService(Activity activity){
        try {
            activity.getBaseContext().stopService(new Intent(activity.getBaseContext(), AccessibilityService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId) throws Resources.NotFoundException {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        // android.resource://<package>/<type>/<entry>
        Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId)
                + '/' + res.getResourceEntryName(resId) );
        return resUri;
    }





}
