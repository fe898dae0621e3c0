/*
 * Plays through the notification plugin as a game would and prints each step. It opens the
 * activity, optionally as if launched from a notification, creates a channel, and schedules one
 * daily repeating notification per item. It then fires every alarm, clears one notification and
 * finally clears all. It reuses the helpers of NotificationUnityPluginTest. Unlike that test, it
 * does not reset the plugin's static fields before _init.
 */
package com.alderix.notifications;

import static com.alderix.notifications.NotificationUnityPluginTest.alarms;
import static com.alderix.notifications.NotificationUnityPluginTest.fireAll;
import static com.alderix.notifications.NotificationUnityPluginTest.idle;
import static com.alderix.notifications.NotificationUnityPluginTest.notifications;
import static com.alderix.notifications.NotificationUnityPluginTest.shownIds;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part: run alone with
 * mvn -q test -Dtest=NotificationsExample -Dnotifications="Chest ready|Open it now;Energy full|Play again" -DopenedFrom=2
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsExample {

    @Test
    public void run() {
        Intent launch = new Intent();
        // openedFrom imitates a tap on notification n: its value becomes the alarm_id extra that
        // _getCurrNum reports. A non-numeric value makes parseInt throw, and without the property
        // no extra is set.
        if (System.getProperty("openedFrom") != null)
            launch.putExtra("alarm_id", Integer.parseInt(System.getProperty("openedFrom")));
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        NotificationUnityPlugin._init(true);
        System.out.println("opened from: " + NotificationUnityPlugin._getCurrNum());

        NotifChannelData channel = new NotifChannelData();
        channel.id = "game";
        channel.displayName = "Game";
        channel.description = "Game events";
        channel.importance = 4;
        channel.vibrating = true;
        NotificationUnityPlugin._createChannel(channel);

        // Items are separated by semicolons and each is title|text, split at the first bar only.
        // The text may therefore itself contain bars, and an item without a bar gets empty text.
        String[] items = System.getProperty("notifications", "Chest ready|Open it now;Energy full|Play again").split(";");
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].split("\\|", 2);
            // Item i gets id i + 1, posted as notification 4000 + i + 1, and repeats every
            // 86400000 ms, one day. Being repeating, it keeps its alarm and saved id after firing,
            // which the prints below show.
            NotifData data = NotificationUnityPluginTest.notif(i + 1, parts[0], 86400000);
            data.content = parts.length > 1 ? parts[1] : "";
            NotificationUnityPlugin._scheduleNotification(data);
        }
        idle();
        fireAll();
        for (StatusBarNotification shown : notifications().getActiveNotifications()) {
            Notification n = shown.getNotification();
            System.out.println("posted " + shown.getId() + ": title=" + n.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getString(Notification.EXTRA_TEXT) + " channel=" + n.getChannelId());
        }
        System.out.println("_getCurrNum: " + NotificationUnityPlugin._getCurrNum());
        System.out.println("saved ids: " + NotificationPrefs.getSavedAlarmIds());

        // Clearing id 1 leaves item 2's alarm, shown notification and saved id, and _clearAll then
        // empties all three.
        NotificationUnityPlugin._clear(1, true);
        idle();
        printLeft("after _clear(1, true)");
        NotificationUnityPlugin._clearAll(true);
        idle();
        printLeft("after _clearAll(true)");
    }

    static void printLeft(String when) {
        System.out.println(when + ": alarms left " + shadowOf(alarms()).getScheduledAlarms().size()
                + ", shown " + shownIds() + ", saved ids " + NotificationPrefs.getSavedAlarmIds());
    }
}
