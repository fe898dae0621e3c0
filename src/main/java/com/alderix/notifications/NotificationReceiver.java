/*
 * Builds and posts a notification when a scheduled alarm broadcast arrives. onReceive rebuilds
 * NotifData from the intent extras and uses the channel-based builder on Android O and later, or
 * the legacy builder before it. It then records the id in NotificationUnityPlugin.currNum, posts
 * the notification under id plus BASE_ID and removes a one-shot alarm's id from NotificationPrefs.
 * Tapping the notification opens the package's launch activity with "alarm_id" attached, which
 * NotificationScheduler reads back. Any exception in onReceive is caught and logged.
 */
package com.alderix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Must equal NotificationScheduler's BASE_ID, because its clear method cancels a shown
     * notification by the same offset id. Example: id 5 is posted as 4005.
     */
    private static final int BASE_ID = 4000;
    private static final String TAG  = "NotifReceiver";

    public static boolean logsEnabled = false;

    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(logsEnabled)
                Log.d(TAG, "onReceive");
            Bundle bundle = intent.getExtras();
            // Package name that NotificationScheduler.createIntent places in the extras; it
            // selects the launch activity and the package whose drawables are looked up.
            String packageToLaunch = bundle.getString("alarm_launch");

            NotifData data = NotifData.FromExtras(bundle);

            if(logsEnabled) Log.d(TAG, "Trying to create a notif with data=" + data);

            Notification notif;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                notif = createNotification(context, packageToLaunch, data);
            }
            else
            {
                notif = createNotificationLegacy(context, packageToLaunch, data);
            }

            if(notif == null)
            {
                Log.w(TAG, "Notif is null");
            }

            NotificationUnityPlugin.currNum = data.id;

            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (data.clearPreviousNotifications) {
                // cancelAll removes every notification this app has shown before the new one is
                // posted.
                nm.cancelAll();
            }

            nm.notify(data.id + BASE_ID, notif);

            // Set before NotificationPrefs is used, because this alarm may have started the app
            // process with no Unity activity.
            NotificationPrefs.appContext = context.getApplicationContext();
            if(!data.isRepeatable())
                NotificationPrefs.clearSavedAlarmId(data.id);
        }
        catch (Exception e)
        {
            Log.e(TAG+" Error: ", "Try-Catch: " + e.getMessage());
        }
    }

    Notification createNotification(Context context, String packageToLaunch, NotifData notifData)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        // On O and later, vibration and sound come from the channel named by channelId, so the
        // vibration and sound flags in notifData are not applied here.
        Notification.Builder builder = new Notification.Builder(context, notifData.channelId)
                .setAutoCancel(true)
                .setTicker(notifData.status)
                .setContentTitle(notifData.title)
                .setContentText(notifData.content)
                .setContentIntent(createContentIntent(notifData.id, context, packageToLaunch))
                .setSmallIcon(getSmallIconId(context, packageToLaunch, notifData.iconName))
                .setLargeIcon(getLargeIcon(context, packageToLaunch));

        return builder.build();
    }

    Notification createNotificationLegacy(Context context, String packageToLaunch, NotifData notifData)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return null;
        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setTicker(notifData.status)
                .setContentTitle(notifData.title)
                .setContentText(notifData.content)
                .setContentIntent(createContentIntent(notifData.id, context, packageToLaunch))
                .setSmallIcon(getSmallIconId(context, packageToLaunch, notifData.iconName))
                .setLargeIcon(getLargeIcon(context, packageToLaunch));
        if (notifData.vibration) {
            // Timings in ms, starting with a pause: wait 500, vibrate 200, wait 200, vibrate 500.
            builder.setVibrate(new long[]{500, 200, 200, 500});
        }
        if(notifData.soundEnabled)
        {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
                audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                builder.setSound(getSoundUri(context, notifData.customSoundName), audioAttributesBuilder.build());
            }
            else
            {
                builder.setSound(getSoundUri(context, notifData.customSoundName));
            }
        }
        return builder.build();
    }

    PendingIntent createContentIntent(int id, Context context, String packageToLaunch)
    {
        Intent packageIntent = createLaunchIntent(id, context, packageToLaunch);
        // PendingIntent matching ignores extras, so the request code of id plus BASE_ID keeps
        // notifications with different ids from sharing one PendingIntent and one "alarm_id".
        return PendingIntent.getActivity(context,
                id + BASE_ID, packageIntent, 0);
    }

    Intent createLaunchIntent(int id, Context context, String packageToLaunch)
    {
        Intent packageIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageToLaunch);

        packageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        packageIntent.putExtra("alarm_id", id);
        return packageIntent;
    }

    int getSmallIconId(Context context, String packageToLaunch, String notifIconName)
    {
        // Falls back to the "ic_notif" drawable unless a non-empty custom name exists among the
        // app's own drawables.
        String iconName = "ic_notif";
        if (notifIconName != null && !notifIconName.isEmpty() && checkIfResourceExists(context, notifIconName))
            iconName = notifIconName;
        if(logsEnabled)
            Log.d(TAG, "Icon: "+iconName+" exists="+ checkIfResourceExists(context, iconName));
        // getIdentifier returns 0 when packageToLaunch has no drawable of that name.
        return context.getResources().getIdentifier(iconName,
                "drawable", packageToLaunch);
    }

    Bitmap getLargeIcon(Context context, String packageToLaunch)
    {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res,
                res.getIdentifier("ic_notif_large", "drawable", packageToLaunch));
    }

    Uri getSoundUri(Context context, String soundName)
    {
        if (soundName != null && !soundName.isEmpty()) {
            return Uri.parse("android.resource://" + context.getPackageName() + "//raw/" + soundName);
        }
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    boolean checkIfResourceExists(Context context, String resourceName)
    {
        try {
            int res = context.getResources().getIdentifier(resourceName,
                    "drawable", context.getPackageName());
            return res != 0;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }
}
