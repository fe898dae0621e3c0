/*
 * Static entry points that Unity calls for notifications. _init runs once, sets the log flags of
 * three classes and builds the NotificationScheduler on the Unity activity's UI thread. Every
 * other call also posts to that thread, so it queues behind the scheduler's creation. currNum
 * holds the id of the last notification that fired or opened the app; NotificationReceiver and
 * NotificationScheduler set it, and _getCurrNum reads it.
 */
package com.alderix.notifications;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NotificationUnityPlugin extends UnityPlayerActivity {
    static final String version = "2.0.0";
    static boolean initialized = false;

    static NotificationScheduler schedulerInstance;
    static Activity unityActivity;

    /**
     * volatile makes writes from the receiver and the UI thread visible to the thread calling
     * _getCurrNum; -1 means no id has been recorded yet.
     */
    public static volatile int currNum = -1;


    static void _setLogs(boolean logsEnabled)
    {
        NotificationReceiver.logsEnabled = logsEnabled;
        NotificationScheduler.logsEnabled = logsEnabled;
        NotificationPrefs.logsEnabled = logsEnabled;
    }

    public static void _init(boolean logsEnabled) {
        // Later calls do nothing, including changing log flags; only _setLogs changes those
        // afterwards.
        if(!initialized)
        {
            initialized = true;
            _setLogs(logsEnabled);

            unityActivity = UnityPlayer.currentActivity;
            unityActivity.runOnUiThread(new Runnable() {
                public void run() {
                    schedulerInstance = new NotificationScheduler();
                    schedulerInstance.init();
                }
            });
        }
    }

    public static int _getCurrNum()
    {
        return currNum;
    }

    public static void _scheduleNotification(final NotifData notifData)
    {
        // Requires _init first, because unityActivity and schedulerInstance are null until then.
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                schedulerInstance.createNotification(notifData);
            }
        });
    }

    public static void _createChannel(final NotifChannelData channelData)
    {
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                schedulerInstance.createChannel(channelData);
            }
        });
    }

    /**
     * This overload deletes the channel with channelId through removeChannel.
     */
    public static void _createChannel(final String channelId)
    {
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                schedulerInstance.removeChannel(channelId);
            }
        });
    }

    public static void _clear(final int notificationNum, final boolean clearExistingNotification) {
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                schedulerInstance.clear(notificationNum, clearExistingNotification);
            }
        });
    }

    public static void _clearAll(final boolean clearPreviousNotifications) {
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                schedulerInstance.clearAll(clearPreviousNotifications);
            }
        });
    }


}
