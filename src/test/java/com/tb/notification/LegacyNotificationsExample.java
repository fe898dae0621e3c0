/*
 * Plays through the com.tb.notification plugin as a game would and prints each posted
 * notification. It calls _init with stacking taken from the stack property and sets default
 * strings. It schedules one notification per item plus one that uses the defaults, fires each
 * alarm in turn and clears everything. It then opens the NotificationScheduler activity and fires
 * what that activity scheduled. The alarm and notification helpers come from the com.alderix
 * notification test.
 */
package com.tb.notification;

import static com.alderix.notifications.NotificationUnityPluginTest.alarms;
import static com.alderix.notifications.NotificationUnityPluginTest.idle;
import static com.alderix.notifications.NotificationUnityPluginTest.notifications;
import static com.alderix.notifications.NotificationUnityPluginTest.shownIds;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

/**
 * The game's part: run alone with
 * mvn -q test -Dtest=LegacyNotificationsExample -Dnotifications="Chest ready|Open it now;Energy full|Play again" -Dstack=true
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyNotificationsExample {

    @Test
    public void run() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        NotificationUnityPlugin._init(Boolean.parseBoolean(System.getProperty("stack", "false")));
        // Status, title and text, in that order, fill any notification scheduled without its own
        // strings.
        NotificationUnityPlugin._setDefaultStrings("Come back", "We miss you", "Your village is waiting");
        String[] items = System.getProperty("notifications", "Chest ready|Open it now;Energy full|Play again").split(";");
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].split("\\|", 2);
            // Items take ids from 0 up, so items.length is the next free id, used for the
            // defaults-only notification.
            NotificationUnityPlugin._scheduleNotification(i, now, "status " + i, parts[0], parts.length > 1 ? parts[1] : "");
        }
        NotificationUnityPlugin._scheduleNotification(items.length, now);
        idle();
        fireEach();
        NotificationUnityPlugin._clearAll(true);
        idle();
        System.out.println("after _clearAll(true): alarms left " + shadowOf(alarms()).getScheduledAlarms().size()
                + ", shown " + shownIds());

        System.out.println("opening the NotificationScheduler activity");
        Robolectric.buildActivity(NotificationScheduler.class).setup();
        fireEach();
    }

    /** Lets each scheduled alarm go off in turn and prints the notification it posts. */
    static void fireEach() {
        ShadowAlarmManager shadow = shadowOf(alarms());
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadow.getScheduledAlarms())) {
            // Firing one alarm at a time lets each posted notification be read before the next.
            // Without stack set, each new notification cancels the one before, as the printed
            // shownIds show.
            shadow.fireAlarm(alarm);
            idle();
            // _getCurrNum holds the id of the alarm just fired, so 4000 plus it is the
            // notification that alarm posted; item 0 shows as 4000.
            int id = NotificationUnityPlugin._getCurrNum() + 4000;
            Notification n = shadowOf(notifications()).getNotification(id);
            System.out.println("posted " + id + ": title=" + n.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getString(Notification.EXTRA_TEXT)
                    + "; _getCurrNum " + NotificationUnityPlugin._getCurrNum() + ", shown " + shownIds());
        }
    }
}
