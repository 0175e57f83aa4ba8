package com.quadanex.oldery.dial;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;

import com.quadanex.oldery.R;

/**
 * Implementación del aplicativo que residirá en el panel de inicio
 */
public class WidgetDialAppWidgetProvider extends AppWidgetProvider {

    /**
     * Identificador de Mensaje para ejecutar la acción
     */
    public static final String REQUEST_OPEN_DIAL = "REQUEST_OPEN_DIAL";

    /**
     * Asigna a cada widget la acción de abrir el marcador al pulsarlo
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every widget gets the same click intent. Request code 0 with FLAG_UPDATE_CURRENT means a
        // single shared PendingIntent, and the last widget id written wins.
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appId = appWidgetIds[i];
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.activity_widgetdial);
            // Setup Pendingintent for the full widget panel
            //pendingIntent creation
            Intent intent = new Intent(context, WidgetDialAppWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
            //pendingIntent formation linking intent
            intent.setAction(REQUEST_OPEN_DIAL);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.rootLinearLayout, pendingIntent);
            appWidgetManager.updateAppWidget(appId,remoteView);
        }
    }

    /**
     * Handler message when interaction occurs; opens the Dial Phone on REQUEST_OPEN_DIAL
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context,intent);
        final String action = intent.getAction();
        // Switching on a null action would throw, and broadcasts from outside this class can carry
        // no action.
        switch (action) {
            case REQUEST_OPEN_DIAL:
                showDialPhone(context);
                break;
        }
    }

    /**
     * Launch the Dial Phone, or the app itself when the call permission has not been granted
     */
    private void showDialPhone(Context context){
        try {
            //Create Intent from any Global context
            Intent intent;
            // Runtime permissions exist only above API 22. Without CALL_PHONE, the app's launch
            // intent opens instead of the dialer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                //Check permission CALL_PHONE
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(context, DialPhoneActivity.class);
                } else {
                    intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(intent);
                    return;
                }
            } else {
                intent = new Intent(context, DialPhoneActivity.class);
            }
            // Starting an activity from a receiver context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
