/*
 * Redraws every home-screen widget of WidgetProvider with a freshly generated QR code, then stops
 * itself. Widget ids are read on the calling thread, and the UTC time is fetched in a background
 * task. onPostExecute builds the code on the main thread. By default the code encodes a fixed site
 * link built from two string resources. When the "facebook_id" preference is set, it encodes an
 * account code made from the location, the person id and that timestamp. The bitmap is drawn into
 * each widget, packed as PNG bytes into the splash-screen intent behind a tap, and passed to the
 * welcome notification when beacon-notification state allows it.
 */
package com.Renrivo.android.slitte.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widget.WidgetProvider;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.ByteArrayOutputStream;

public class QRCodeUpdateService extends Service
{

    public static String              INTENT_BEACON_MESSAGE = "INTENT_BEACON_MESSAGE";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.enter();

        // Below SDK 9 no widget is updated, and the service only stops.
        if (Build.VERSION.SDK_INT >= 9)
        {
            final AppWidgetManager appwidgetManager = AppWidgetManager.getInstance(QRCodeUpdateService.this);
            ComponentName thisWidget = new ComponentName(QRCodeUpdateService.this, WidgetProvider.class);
            // These ids are captured before the task starts. With no widgets placed, the loop
            // below does nothing, but the code is still built and the notification may still be
            // shown.
            final int[] allWidgetsIds = appwidgetManager.getAppWidgetIds(thisWidget);

            TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>()
            {
                @Override
                protected Long doInBackground(String... params)
                {
                    // Runs off the main thread. The returned time becomes the QR timestamp.
                    return TimeManager.getInstance().getUTCTime();
                }

                @Override
                protected void onPostExecute(Long _value)
                {
                    QRCodeValueGenerator qrgenerator = new QRCodeValueGenerator();
                    qrgenerator.LocationID = getResources().getInteger(R.integer.locationid);
                    // Left null when no person id is stored.
                    qrgenerator.PersonID = Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null);                    
                    qrgenerator.Timestamp = _value;
                   
                    String qrCodeValue = "http://company.example/qr/?q=" + getResources().getString(R.string.site_id1) + "-"
                                                  + getResources().getString(R.string.site_id2);
                    
                    Intent activityIntent = new Intent(QRCodeUpdateService.this, SlitteSplashScreenActivity.class);
                    String userName = "";
                    // Only the account branch sets the splash action and the user-name extra.
                    // Otherwise userName stays empty, and the widget's name text is blanked.
                    if (Preferences.getPreference(QRCodeUpdateService.this, "facebook_id", null) != null)
                    {                    
                        qrCodeValue = qrgenerator.encodeForAccount();              
                        activityIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE");                                                
                        userName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "") + " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "");
                        
                        activityIntent.putExtra("INTENT_USERNAME_DATA", userName);
                    }
                    
                    // Square 256 by 256 bitmap, reused for every widget and the notification.
                    Bitmap qrCode = BarcodeUtils.createQRCode(qrCodeValue, 256, 256);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Compressed as PNG bytes so the image can travel as an intent extra to the
                    // splash screen.
                    qrCode.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();                    

                    activityIntent.putExtra("INTENT_QR_CODE_DATA", byteArray);
                    
                    // FLAG_UPDATE_CURRENT replaces the extras of any existing matching pending
                    // intent, so widget taps carry the newest code and name.
                    PendingIntent activityPendingIntent = PendingIntent.getActivity(QRCodeUpdateService.this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                    for (int widgetID : allWidgetsIds)
                    {
                        // Each widget gets its own RemoteViews carrying the image, the click
                        // intent and the name.
                        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
                        remoteViews.setImageViewBitmap(R.id.ivQRCodeWidget, qrCode);
                        remoteViews.setOnClickPendingIntent(R.id.llWidgetContainer, activityPendingIntent);
                        remoteViews.setTextViewText(R.id.tvQRCodeUserName, userName);
                        appwidgetManager.updateAppWidget(widgetID, remoteViews);
                    }
                    
                    // The welcome notification is shown only while the beacon notification is
                    // flagged as shown and not marked deleted.
                    if(SlitteApp.isShownBeaconNoti() && !SlitteApp.isDeleteBeaconNoti())
                        NotificationManager.getInstace().showWelcomeNoti(qrCode);
                }
            }, "");            
        }

        // stopSelf is requested right after scheduling, and the pending AsyncTask is not cancelled
        // by it. START_NOT_STICKY means the system does not restart the service after it is
        // killed.
        super.onStartCommand(intent, flags, startId);
        this.stopSelf();
        return Service.START_NOT_STICKY;
    }
}
