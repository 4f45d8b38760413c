/*
 * Posts one ongoing welcome notification and shows Crouton messages inside activities. The
 * notification is built from a beacon message, action and parameter that the setters store
 * beforehand, and it carries an extra wearable page showing a QR code. If no update alarm is
 * running, showWelcomeNoti vibrates, registers a receiver for the delete broadcast and starts a
 * repeating alarm that runs QRCodeUpdateService. Later calls only repost the notification
 * silently. When the user dismisses it, the receiver cancels the alarm, clears alarmIntent, flags
 * SlitteApp and unregisters itself, so the next call starts a fresh cycle.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.widget.WidgetProvider;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class NotificationManager {

    private static NotificationManager INSTANCE = null;
    private String m_beaconNotiMessage;
    private int m_beaconNotiAction;
    private String m_beaconNotiParam;
    private static final String NOTI_DELETED_ACTION = "WELCOME_DELETED_INTENT";
    /**
     * Derived from the locationid resource plus a fixed offset. Every post uses this id, so a
     * repost replaces the shown notification instead of adding another. It is computed when the
     * class initializes, so SlitteApp's context must already exist by then.
     */
    public static final int NOTI_WELCOME = SlitteApp.getAppContext().getResources().getInteger(
            R.integer.locationid) + 5243;
    private AlarmManager alarmMgr;
    /**
     * Also serves as state: null means no repeating update is scheduled, which makes the next
     * showWelcomeNoti alert and start the alarm.
     */
    private PendingIntent alarmIntent;
    private PendingIntent notiDeleteIntent;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //Got NOTI_DELETED_ACTION -> user deleted the Noti -> cancel repeating alarm
            alarmMgr.cancel(alarmIntent);
            // Resetting to null is what lets the next showWelcomeNoti vibrate again and schedule a
            // new alarm.
            alarmIntent = null;
            SlitteApp.setDeleteBeaconNoti(true);

            // The receiver is registered again each time a new alarm starts, so it stays
            // registered for exactly one notification cycle.
            SlitteApp.getAppContext().unregisterReceiver(this);
        }
    };

    private NotificationManager() {
        Logger.enter();
        // get alarm manager for later starting/stopping of repeating update
        alarmMgr = (AlarmManager) SlitteApp.getAppContext().getSystemService(Context.ALARM_SERVICE);

        // preparing intent indicating user deleted Noti
        // will be used to stop updating alarm
        Intent intent = new Intent(NOTI_DELETED_ACTION);
        // Built once with request code 0 and no flags, then attached as the delete intent of every
        // posted notification.
        notiDeleteIntent = PendingIntent.getBroadcast(SlitteApp.getAppContext(), 0, intent, 0);
    }

    /**
     * Creates the instance lazily on first call; the constructor looks up the alarm service
     * through SlitteApp's context.
     */
    public static NotificationManager getInstace() {
        if (INSTANCE == null)
            INSTANCE = new NotificationManager();
        return INSTANCE;
    }

    public void showCrouton( Activity _activity, String _strMessage) {
        showCrouton(_activity, _strMessage, Style.INFO);
    }

    public void showCrouton( Activity _activity, String _strMessage, Style _style) {
        Logger.enter();
        Crouton.showText(_activity, _strMessage, _style);
    }

    public void setBeaconNotiMessage(String _message) {
        m_beaconNotiMessage = _message;
    }

    public void setBeaconNotiAction(int _action) {
        m_beaconNotiAction = _action;
    }

    public void setBeaconNotiParam(String _param) {
        m_beaconNotiParam = _param;
    }

    /**
     * Reads the current beacon message, action and parameter, so the setters must be called first.
     * _qrCode becomes the background of a second wearable page.
     */
    @SuppressWarnings("deprecation")
    public void showWelcomeNoti(Bitmap _qrCode) {
        Logger.enter();

        Intent intentBroadcast = new Intent(SlitteApp.getAppContext(),
                BeaconNotiBroadcastReceiver.class);
        intentBroadcast
                .setAction("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI");
        intentBroadcast.putExtra(
                "INTENT_EXTRA_BEACON_NOTI_ACTION",
                m_beaconNotiAction);
        intentBroadcast.putExtra(
                "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM",
                m_beaconNotiParam);

        // FLAG_UPDATE_CURRENT makes a repost refresh the extras of the matching PendingIntent;
        // without it, the action and parameter from the first post would stay in effect.
        PendingIntent pi = PendingIntent.getBroadcast(SlitteApp.getAppContext(), 0, intentBroadcast,
                PendingIntent.FLAG_UPDATE_CURRENT);

        android.support.v4.app.NotificationCompat.WearableExtender qrCodeExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(true)
                .setHintShowBackgroundOnly(true)
                .setBackground(_qrCode);

        // This notification is never posted on its own; it exists only as an added page that shows
        // the QR bitmap as background without an icon.
        Notification qrPageNotification = new NotificationCompat.Builder(
                SlitteApp.getAppContext()).extend(qrCodeExtender).build();

        // Create a WearableExtender to add functionality for wearables
        android.support.v4.app.NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(true)
                .setBackground(
                        BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(),
                                R.drawable.push)).addPage(qrPageNotification);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                SlitteApp.getAppContext());

        notiBuilder.setContentTitle(SlitteApp.getAppContext().getResources()
                .getString(R.string.location_name));
        notiBuilder.setTicker(m_beaconNotiMessage);
        notiBuilder.setContentText(m_beaconNotiMessage);
        notiBuilder.setWhen(System.currentTimeMillis());

        // Only alert on first show if a new beacon was in range
        // all later updates are silent
        if (alarmIntent == null) {
            notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // Build Icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // check if location id has transparency activated
            if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1) {
                notiBuilder.setSmallIcon(R.drawable.push);
            } else {
                notiBuilder.setSmallIcon(R.drawable.push_chayns);
            }
            // The large icon is set only on Lollipop and later; older versions get just the push
            // small icon.
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext()
                    .getResources(), R.drawable.icon_96x96));
        } else {
            notiBuilder.setSmallIcon(R.drawable.push);
        }

        // Tapping does not remove the notification, so only the user dismissing it fires the
        // delete intent and stops the updates.
        notiBuilder.setAutoCancel(false);
        notiBuilder.setContentIntent(pi);

        notiBuilder.extend(wearableExtender);

        // Intent to indicate that user deleted Noti
        // will be used to stop updating alarm
        notiBuilder.setDeleteIntent(notiDeleteIntent);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) SlitteApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTI_WELCOME, notiBuilder.build());

        // Only start timer for updating Noti when a new beacon was in range
        if (alarmIntent == null) {
            // Intent for Update Service -> updates UI
            Intent serviceIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
            // Request code 0 and flags 0 mean an equal PendingIntent that still exists is returned
            // rather than a new one. The alarm started below fires immediately and then every
            // QR_CODE_UPDATE_INTERVAL.
            alarmIntent = PendingIntent.getService(SlitteApp.getAppContext(), 0, serviceIntent, 0);

            // Register broadcast receiver for user deleting Noti
            SlitteApp.getAppContext().registerReceiver(
                    receiver,
                    new IntentFilter(NOTI_DELETED_ACTION));

            // Start Alarm to repeating Update the UI
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    WidgetProvider.QR_CODE_UPDATE_INTERVAL, alarmIntent);
        }
    }
}
