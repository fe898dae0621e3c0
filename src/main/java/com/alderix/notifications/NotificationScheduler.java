/*
 * Schedules, cancels and configures notifications through AlarmManager and NotificationManager.
 * init must run before any other method, since it fills in the managers, the activity used as
 * context and packageToLaunch; NotificationUnityPlugin runs it on the UI thread.
 * createNotification builds a broadcast PendingIntent to NotificationReceiver that carries the
 * NotifData extras, records the id in NotificationPrefs and sets a one-shot or repeating
 * RTC_WAKEUP alarm. clear and clearAll cancel alarms by rebuilding a matching PendingIntent and
 * drop their ids from NotificationPrefs.
 */
package com.alderix.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NotificationScheduler extends Activity {

    private static final String TAG = "Notif";
    /**
     * Offset added to every notification id, both for request codes and for posted ids; it must
     * equal NotificationReceiver's BASE_ID.
     */
    private final int BASE_ID = 4000;

    public static boolean logsEnabled = false;

    private AlarmManager am;
    private NotificationManager nm;
    private Activity mainActivity;
    private String packageToLaunch;

    public NotificationScheduler() {

    }

    public void init() {
        try {
            // Uses this instance as the context when Unity has no current activity or reading it
            // throws.
            if (UnityPlayer.currentActivity != null) {
                mainActivity = UnityPlayer.currentActivity;
            } else {
                mainActivity = this;
            }
        } catch (Exception e) {
            mainActivity = this;
        }
        packageToLaunch = mainActivity.getApplicationContext().getPackageName();
        am = (AlarmManager) mainActivity.getSystemService(Activity.ALARM_SERVICE);
        nm = (NotificationManager) mainActivity.getSystemService(Activity.NOTIFICATION_SERVICE);

        // If the activity was opened by tapping a notification, its intent carries "alarm_id",
        // which becomes NotificationUnityPlugin.currNum.
        refreshLaunchNotificationId(mainActivity.getIntent());
    }

    void refreshLaunchNotificationId(Intent myintent)
    {
        if(myintent != null && myintent.hasExtra("alarm_id"))
        {
            int notifId = myintent.getIntExtra("alarm_id", 999);
            if(logsEnabled)Log.d(TAG, "alarm_id is set: " + notifId);
            NotificationUnityPlugin.currNum = notifId;
        }
    }
    public void createChannel(NotifChannelData channelData)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(logsEnabled)Log.d(TAG, "Creating channel: "+channelData.id);

            NotificationChannel chan = new NotificationChannel(channelData.id, channelData.displayName, channelData.importance);
            chan.setDescription(channelData.description);
            if(channelData.vibrating)
            {
                chan.enableVibration(true);
                chan.setVibrationPattern(new long[]{500, 200, 200, 500});
            }
            // A custom sound is set only when importance is above IMPORTANCE_DEFAULT and the name
            // is non-empty; otherwise the channel keeps the default sound. Example:
            // IMPORTANCE_HIGH with "chime" uses the raw resource chime.
            if(channelData.importance > NotificationManager.IMPORTANCE_DEFAULT && channelData.customSound != null && !channelData.customSound.isEmpty())
            {
                AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
                audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                audioAttributesBuilder.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
                chan.setSound(getSoundUri(mainActivity.getApplicationContext(), channelData.customSound), audioAttributesBuilder.build());
            }
            nm.createNotificationChannel(chan);
        }
    }

    public void removeChannel(String channelId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.deleteNotificationChannel(channelId);
        }
    }

    public void clear(int num, boolean clearPreviousNotifications) {

        if(logsEnabled)
            Log.i(TAG,"Clearing notification: "+num);

        if (clearPreviousNotifications) {
            // Shown notifications are posted with the BASE_ID offset
            nm.cancel(num + BASE_ID);
        }

        // The rebuilt intent has the same component and request code as the scheduled one, and
        // matching ignores extras, so this cancels that alarm.
        am.cancel(createCleanIntent(num));
        NotificationPrefs.clearSavedAlarmId(num);
    }

    public void clearAll(boolean clearPreviousNotifications) {

        if(logsEnabled)
            Log.i(TAG,"Clearing all notifications");

        if (clearPreviousNotifications) {
            nm.cancelAll();
        }

        // Only ids recorded in NotificationPrefs are cancelled, and the list is emptied
        // afterwards.
        List<Integer> ids = NotificationPrefs.getSavedAlarmIds();
        for(int i=0;i<ids.size();i++)
        {
            am.cancel(createCleanIntent(ids.get(i)));
        }

        NotificationPrefs.clearSavedAlarmIds();
    }

    public void createNotification(NotifData notifData)
    {
        if(logsEnabled)
            Log.i(TAG,"createNotification, num: "+ notifData.id+", millisToFire: "+ notifData.millisToFire);
        PendingIntent pendingIntent = createIntent(notifData);

        // A positive millisToRepeat sets a repeating alarm whose id stays saved after each firing;
        // otherwise a single alarm fires at millisToFire.
        if (notifData.millisToRepeat > 0) {
            am.setRepeating(AlarmManager.RTC_WAKEUP,
                    notifData.millisToFire, notifData.millisToRepeat, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP,
                    notifData.millisToFire, pendingIntent);
        }
    }

    PendingIntent createIntent(NotifData notifData)
    {
        int num = notifData.id;

        Intent notificationIntent = new Intent(mainActivity, NotificationReceiver.class);
        Bundle extras = notificationIntent.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        notifData.WriteIntoExtras(extras);
        notificationIntent.putExtras(extras);

        notificationIntent.putExtra("alarm_launch", packageToLaunch);

        if(logsEnabled)
            Log.i(TAG,"Setting notif with id: " + (num + BASE_ID));

        // Saved here so clearAll can find the alarm later; the receiver removes the id again after
        // a one-shot alarm fires.
        NotificationPrefs.saveAlarmId(num);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. Scheduling the same id again therefore overwrites its earlier data, and
        // AlarmManager replaces the earlier alarm.
        return PendingIntent.getBroadcast(mainActivity, (num + BASE_ID),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    PendingIntent createCleanIntent(int num)
    {
        Intent i = new Intent(mainActivity, NotificationReceiver.class);
        return PendingIntent.getBroadcast(mainActivity, (num + BASE_ID),
                i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    Uri getSoundUri(Context context, String soundName)
    {
        if (soundName != null && !soundName.isEmpty()) {
            return Uri.parse("android.resource://" + context.getPackageName() + "//raw/" + soundName);
        }
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }
}
