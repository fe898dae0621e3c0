/*
 * Checks the game's notification plugin under Robolectric, from the game's side. It covers
 * launching from a notification, creating and deleting channels, and alarms that post
 * notifications when fired. It also covers clearing those notifications and the saved list of
 * pending alarm ids. openGame resets the plugin's static flags before calling _init, because they
 * survive between tests. The static helpers idle, alarms, notifications, fireAll, shownIds and
 * notif are shared with the other notification tests and examples. A notification scheduled with
 * id n is posted under notification id 4000 + n, so notif(1, ...) shows as 4001.
 */
package com.alderix.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.facebook.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUnityPluginTest {

    @Before
    public void openGame() {
        openGame(new Intent());
    }

    /** Opens the game's activity with the given intent and calls _init as the game does. */
    static void openGame(Intent intent) {
        Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        // initialized and currNum are static and outlive a test, so they are reset for _init to
        // read the new launch intent afresh.
        NotificationUnityPlugin.initialized = false;
        NotificationUnityPlugin.currNum = -1;
        NotificationUnityPlugin._init(false);
        idle();
    }

    public static void idle() {
        // Runs every task queued on the main looper; the tests call it after each plugin call
        // whose effects they check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlarmManager alarms() {
        return (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
    }

    public static NotificationManager notifications() {
        return (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static NotifData notif(int id, String title, long millisToRepeat) {
        NotifData data = new NotifData();
        data.id = id;
        data.channelId = "game";
        data.millisToFire = System.currentTimeMillis();
        // A millisToRepeat of 0 gives a one-shot notification whose saved id is dropped once it
        // fires. A positive value keeps both the alarm and the saved id after firing.
        data.millisToRepeat = millisToRepeat;
        data.status = "status " + id;
        data.title = title;
        data.content = "text " + id;
        return data;
    }

    /** Lets every scheduled alarm go off. */
    public static void fireAll() {
        ShadowAlarmManager shadow = shadowOf(alarms());
        // Iterates over a copy, so the loop is unaffected if firing an alarm adds to or removes
        // from the scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadow.getScheduledAlarms()))
            shadow.fireAlarm(alarm);
        idle();
    }

    public static List<Integer> shownIds() {
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification shown : notifications().getActiveNotifications())
            ids.add(shown.getId());
        // Sorting in natural order makes the list comparable with List.of whatever order the
        // notifications were posted in.
        ids.sort(null);
        return ids;
    }

    static void schedule(NotifData... all) {
        for (NotifData data : all)
            NotificationUnityPlugin._scheduleNotification(data);
        idle();
    }

    @Test
    public void initReadsTheLaunchIdOnce() {
        assertEquals(-1, NotificationUnityPlugin._getCurrNum());
        // An alarm_id extra in the launch intent is how a launch from a tapped notification looks,
        // and _getCurrNum then returns that id instead of -1.
        openGame(new Intent().putExtra("alarm_id", 7));
        assertEquals(7, NotificationUnityPlugin._getCurrNum());
        NotificationScheduler first = NotificationUnityPlugin.schedulerInstance;
        // A second _init, with initialized now true, is expected to keep the same scheduler
        // instance.
        NotificationUnityPlugin._init(true);
        idle();
        assertSame(first, NotificationUnityPlugin.schedulerInstance);
    }

    @Test
    public void channelsAreCreatedAndDeleted() {
        NotifChannelData loud = new NotifChannelData();
        loud.id = "loud";
        loud.displayName = "Loud";
        loud.description = "Rewards";
        // 4 is NotificationManager.IMPORTANCE_HIGH and 3 is IMPORTANCE_DEFAULT.
        loud.importance = 4;
        loud.vibrating = true;
        loud.customSound = "bell";
        NotifChannelData quiet = new NotifChannelData();
        quiet.id = "quiet";
        quiet.displayName = "Quiet";
        quiet.importance = 3;
        quiet.customSound = "bell";
        NotificationUnityPlugin._createChannel(loud);
        NotificationUnityPlugin._createChannel(quiet);
        idle();

        NotificationChannel channel = notifications().getNotificationChannel("loud");
        assertEquals("Loud", channel.getName());
        assertEquals("Rewards", channel.getDescription());
        assertEquals(4, channel.getImportance());
        // A vibrating channel gets the fixed pattern of 500, 200, 200 and 500 ms.
        assertArrayEquals(new long[]{500, 200, 200, 500}, channel.getVibrationPattern());
        // customSound names a raw resource in the app package. The quiet channel sets the same
        // name but is expected not to get that sound, so customSound alone does not decide the
        // channel's sound.
        assertEquals("android.resource://com.alderix.game//raw/bell", channel.getSound().toString());
        assertNotEquals("android.resource://com.alderix.game//raw/bell",
                String.valueOf(notifications().getNotificationChannel("quiet").getSound()));

        // The overload that takes only an id string is expected to delete that channel.
        NotificationUnityPlugin._createChannel("loud");
        idle();
        assertNull(notifications().getNotificationChannel("loud"));
    }

    @Test
    public void aScheduledNotificationIsShownWhenItsAlarmGoesOff() {
        schedule(notif(1, "Chest ready", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getScheduledAlarms().get(0);
        // RTC_WAKEUP means the alarm is set against wall-clock time and may wake the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(List.of(1), NotificationPrefs.getSavedAlarmIds());

        fireAll();
        Notification shown = shadowOf(notifications()).getNotification(4001);
        assertEquals("Chest ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text 1", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("status 1", shown.tickerText);
        assertEquals("game", shown.getChannelId());
        // With no iconName, the default small icon ic_notif is used.
        assertEquals(R.drawable.ic_notif, shown.getSmallIcon().getResId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // A tap reopens UnityPlayerActivity with alarm_id set, which is what openGame's intent
        // imitates and what _getCurrNum reports.
        assertEquals(1, tap.getIntExtra("alarm_id", -1));
        assertEquals("com.unity3d.player.UnityPlayerActivity", tap.getComponent().getClassName());
        // Posting is expected to set the current number to the fired id even though the game was
        // not launched from it.
        assertEquals(1, NotificationUnityPlugin._getCurrNum());
        // A one-shot notification's id leaves the saved list once it fires.
        assertEquals(List.of(), NotificationPrefs.getSavedAlarmIds());
    }

    @Test
    public void clearCancelsAlarmsAndShownNotifications() {
        schedule(notif(1, "One", 60000), notif(2, "Two", 60000));
        fireAll();
        assertEquals(List.of(4001, 4002), shownIds());
        assertEquals(List.of(1, 2), NotificationPrefs.getSavedAlarmIds()); // repeating ids stay

        // _clear(1, true) is expected to remove alarm 1, notification 4001 and saved id 1, and to
        // leave id 2 untouched.
        NotificationUnityPlugin._clear(1, true);
        idle();
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(List.of(4002), shownIds());
        assertEquals(List.of(2), NotificationPrefs.getSavedAlarmIds());

        // After _clearAll no alarm, shown notification or saved id is expected to remain.
        NotificationUnityPlugin._clearAll(true);
        idle();
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(List.of(), shownIds());
        assertEquals(List.of(), NotificationPrefs.getSavedAlarmIds());
    }

    @Test
    public void savedIdsAreUniqueAndRemovedByValue() {
        NotificationPrefs.saveAlarmId(3);
        NotificationPrefs.saveAlarmId(0);
        // Saving 3 a second time adds nothing and keeps insertion order, so the list is 3, 0.
        NotificationPrefs.saveAlarmId(3);
        assertEquals(List.of(3, 0), NotificationPrefs.getSavedAlarmIds());
        // Removal is by value: clearing 0 removes the entry 0, not the entry at index 0, which
        // would have been 3.
        NotificationPrefs.clearSavedAlarmId(0);
        assertEquals(List.of(3), NotificationPrefs.getSavedAlarmIds());
    }

    @Test
    public void clearPreviousNotificationsCancelsTheShownOnes() {
        NotifData stacked = notif(2, "Two", 0);
        NotifData clearing = notif(3, "Three", 0);
        // Only the notification with clearPreviousNotifications set removes the ones already
        // shown; the second one stacks beside the first.
        clearing.clearPreviousNotifications = true;
        schedule(notif(1, "One", 0), stacked);
        fireAll();
        assertEquals(List.of(4001, 4002), shownIds());
        schedule(clearing);
        fireAll();
        // 4001 and 4002 are gone once 4003 is posted.
        assertEquals(List.of(4003), shownIds());
    }

    @Test
    public void theNamedSmallIconIsUsedWhenItExists() {
        NotifData named = notif(1, "Named", 0);
        named.iconName = "ic_notif_large";
        NotifData missing = notif(2, "Missing", 0);
        // A name with no matching drawable falls back to ic_notif instead of failing.
        missing.iconName = "no_such_icon";
        schedule(named, missing);
        fireAll();
        assertEquals(R.drawable.ic_notif_large, shadowOf(notifications()).getNotification(4001).getSmallIcon().getResId());
        assertEquals(R.drawable.ic_notif, shadowOf(notifications()).getNotification(4002).getSmallIcon().getResId());
    }

    @Test
    public void extrasCarryEverythingButMillisToFire() {
        NotifData data = notif(5, "Title", 1000);
        data.iconName = "icon";
        data.vibration = true;
        data.soundEnabled = true;
        data.customSoundName = "bell";
        data.clearPreviousNotifications = true;
        Bundle bundle = new Bundle();
        data.WriteIntoExtras(bundle);
        NotifData read = NotifData.FromExtras(bundle);
        // The original's millisToFire is zeroed after the round trip so that the two toString
        // forms can match, since the comparison goes through toString.
        data.millisToFire = 0;
        assertEquals(data.toString(), read.toString());
        // A bundle without the fields gives null rather than an empty NotifData.
        assertNull(NotifData.FromExtras(new Bundle()));
    }

    @Test
    public void belowAndroid8TheBuilderAddsVibrationAndSound() {
        // SDK_INT 25 is below Android 8's 26, where notification channels do not exist. The test
        // expects vibration and sound to be set on each notification itself instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        NotifData custom = notif(1, "Custom", 0);
        custom.vibration = true;
        custom.soundEnabled = true;
        custom.customSoundName = "bell";
        NotifData plain = notif(2, "Default", 0);
        plain.soundEnabled = true;
        schedule(custom, plain);
        fireAll();
        Notification first = shadowOf(notifications()).getNotification(4001);
        assertArrayEquals(new long[]{500, 200, 200, 500}, first.vibrate);
        assertEquals("android.resource://com.alderix.game//raw/bell", first.sound.toString());
        Notification second = shadowOf(notifications()).getNotification(4002);
        assertNull(second.vibrate);
        // With sound on and no custom name, the system default notification sound is used, and
        // without vibration no pattern is set.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, second.sound);
    }

    @Test
    public void anIntentWithoutAlarmIdPostsNothing() {
        // The receiver is called directly with the activity as context; with alarm_launch but no
        // alarm_id it is expected to post nothing.
        new NotificationReceiver().onReceive(UnityPlayer.currentActivity, new Intent().putExtra("alarm_launch", "com.alderix.game"));
        assertEquals(0, shadowOf(notifications()).size());
    }
}
