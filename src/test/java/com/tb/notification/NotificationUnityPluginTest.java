/*
 * Checks the com.tb.notification plugin, which schedules by numeric or string id through several
 * overloads and posts notification 4000 + id when an alarm fires. openGame resets the static
 * initialized flag and calls _init with or without stacking. Without stacking, a newly posted
 * notification cancels the earlier one. The tests cover default strings, repeating alarms,
 * clearing by id and by count, string and negative ids, sound, vibration and the small icon. They
 * use the shared helpers of the com.alderix test.
 */
package com.tb.notification;

import static com.alderix.notifications.NotificationUnityPluginTest.alarms;
import static com.alderix.notifications.NotificationUnityPluginTest.fireAll;
import static com.alderix.notifications.NotificationUnityPluginTest.idle;
import static com.alderix.notifications.NotificationUnityPluginTest.notifications;
import static com.alderix.notifications.NotificationUnityPluginTest.shownIds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUnityPluginTest {

    @Before
    public void openGame() {
        openGame(new Intent(), false);
    }

    /** Opens the game's activity with the given intent and calls _init as the game does. */
    static void openGame(Intent intent, boolean allowStack) {
        Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        // initialized is static and survives between tests, so it is reset for _init to run again
        // with the new intent and stacking choice.
        NotificationUnityPlugin.initialized = false;
        NotificationUnityPlugin._init(allowStack);
        idle();
    }

    static Notification shown(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    static String title(int id) {
        return shown(id).extras.getString(Notification.EXTRA_TITLE);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    @Test
    public void initReadsTheLaunchId() {
        // With no alarm_id in the launch intent, the current number is 999.
        assertEquals(999, NotificationUnityPlugin._getCurrNum());
        openGame(new Intent().putExtra("alarm_id", 3), false);
        assertEquals(3, NotificationUnityPlugin._getCurrNum());
    }

    @Test
    public void everyOverloadSchedulesANotificationThatIsShown() {
        openGame(new Intent(), true);
        NotificationUnityPlugin._setDefaultStrings("Default status", "Default title", "Default text");
        NotificationUnityPlugin._scheduleNotification(0, now());
        NotificationUnityPlugin._scheduleNotification(1, now(), "Status", "Title", "Text");
        NotificationUnityPlugin._scheduleRepeatingNotification(2, now(), 60000);
        NotificationUnityPlugin._scheduleRepeatingNotification(3, now(), 60000, "Status", "Repeat", "Text");
        // The full overload takes id, icon string, fire time, repeat interval, status, title,
        // text, a vibration flag, a sound name and a flag that mutes sound, as the later tests
        // show.
        NotificationUnityPlugin._scheduleNotification(4, "", now(), 60000, "Status", "Full", "Text", false, null, false);
        idle();
        // Three of the five use a 60000 ms interval: the two repeating overloads and the full one.
        assertEquals(3, shadowOf(alarms()).getScheduledAlarms().stream().filter(a -> a.interval == 60000).count());

        fireAll();
        assertEquals(List.of(4000, 4001, 4002, 4003, 4004), shownIds());
        assertEquals("Default title", title(4000));
        assertEquals("Default text", shown(4000).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Default status", shown(4000).tickerText);
        assertEquals("Title", title(4001));
        assertEquals("Default title", title(4002));
        assertEquals("Repeat", title(4003));
        assertEquals("Full", title(4004));
        assertEquals(1, shadowOf(shown(4001).contentIntent).getSavedIntent().getIntExtra("alarm_id", -1));
        // After every alarm has fired, the current number is the id of the last one fired, 4.
        assertEquals(4, NotificationUnityPlugin._getCurrNum());
    }

    @Test
    public void clearCancelsAlarms() {
        openGame(new Intent(), true);
        for (int num : new int[]{0, 1, 4})
            NotificationUnityPlugin._scheduleRepeatingNotification(num, now(), 60000);
        idle();
        fireAll();
        // _clear(1) removes alarm 1 only, and its posted notification 4001 stays.
        NotificationUnityPlugin._clear(1);
        idle();
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(List.of(4000, 4001, 4004), shownIds());

        // With a count of 5 it reaches ids 0 to 4, so the two remaining alarms and all three shown
        // notifications are expected to go.
        NotificationUnityPlugin._clearAll(5, true);
        idle();
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(List.of(), shownIds());
    }

    @Test
    public void clearAllWithoutACountReachesIds0To2Only() {
        openGame(new Intent(), true);
        for (int num = 0; num < 4; num++)
            NotificationUnityPlugin._scheduleRepeatingNotification(num, now(), 60000);
        idle();
        fireAll();
        NotificationUnityPlugin._clearAll(false);
        idle();
        // Without a count only alarms 0 to 2 are cancelled, so alarm 3 stays; with false, all four
        // shown notifications stay too.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(4, shownIds().size());
    }

    @Test
    public void theTestActivitySchedulesNotification0Now() {
        // Opening NotificationScheduler schedules notification 0 for now, with "title" and
        // "content" as its texts.
        Robolectric.buildActivity(NotificationScheduler.class).setup();
        fireAll();
        assertEquals("title", title(4000));
        assertEquals("content", shown(4000).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void stringIdsTakeTheirHashAndNegativeIdsArePositive() {
        openGame(new Intent(), true);
        NotificationUnityPlugin._scheduleNotification("daily", now(), "Status", "Hashed", "Text");
        NotificationUnityPlugin._scheduleNotification(-1, "weekly", now(), 0, "Status", "Full hashed", "Text", false, null, false);
        NotificationUnityPlugin._scheduleNotification(-7, now(), "Status", "Negative", "Text");
        idle();
        fireAll();
        // A string id is replaced by the absolute value of its hashCode. With -1 as the number,
        // the full overload takes its id from the string the same way. -7 becomes 7 and is posted
        // as 4007.
        assertEquals("Hashed", title(Math.abs("daily".hashCode()) + 4000));
        assertEquals("Full hashed", title(Math.abs("weekly".hashCode()) + 4000));
        assertEquals("Negative", title(4007));
    }

    @Test
    public void withoutStackingAnEarlierNotificationIsCancelled() {
        // The @Before openGame passed false, so stacking is off here.
        NotificationUnityPlugin._scheduleNotification(1, now());
        idle();
        fireAll();
        NotificationUnityPlugin._scheduleNotification(2, now());
        idle();
        fireAll();
        // Posting notification 2 cancelled 4001.
        assertEquals(List.of(4002), shownIds());

        openGame(new Intent(), true);
        NotificationUnityPlugin._scheduleNotification(3, now());
        idle();
        fireAll();
        // After reopening with stacking on, 4003 joins 4002 instead of replacing it.
        assertEquals(List.of(4002, 4003), shownIds());
    }

    @Test
    public void theFullOverloadSetsVibrationAndSound() {
        openGame(new Intent(), true);
        NotificationUnityPlugin._scheduleNotification(1, "", now(), 0, "S", "Custom", "T", true, "bell", false);
        NotificationUnityPlugin._scheduleNotification(2, "", now(), 0, "S", "Silent", "T", false, "bell", true);
        NotificationUnityPlugin._scheduleNotification(3, "", now(), 0, "S", "Default", "T", false, null, false);
        idle();
        fireAll();
        assertArrayEquals(new long[]{500, 200, 200, 500}, shown(4001).vibrate);
        assertEquals("android.resource://com.alderix.game//raw/bell", shown(4001).sound.toString());
        // The final true mutes sound even though a sound name is given.
        assertNull(shown(4002).sound);
        assertNull(shown(4003).vibrate);
        // No sound name and no mute gives the default notification sound, and vibration false
        // gives no pattern.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown(4003).sound);
    }

    @Test
    public void theIconNamedInIdStringIsUsedWhenItExists() {
        openGame(new Intent(), true);
        // Only the part before the bar names the icon, here ic_notif_large.
        NotificationUnityPlugin._scheduleNotification(1, "ic_notif_large|x", now(), 0, "S", "Named", "T", false, null, false);
        // An unknown icon name falls back to ic_notif.
        NotificationUnityPlugin._scheduleNotification(2, "no_such_icon", now(), 0, "S", "Missing", "T", false, null, false);
        idle();
        fireAll();
        assertEquals(R.drawable.ic_notif_large, shown(4001).getSmallIcon().getResId());
        assertEquals(R.drawable.ic_notif, shown(4002).getSmallIcon().getResId());
    }
}
