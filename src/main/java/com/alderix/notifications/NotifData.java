/*
 * Describes one scheduled notification and copies it to and from the Bundle extras of the alarm
 * intent. NotificationScheduler writes it into the broadcast intent, and NotificationReceiver
 * rebuilds it with FromExtras when the alarm fires. millisToFire is not written to the extras, so
 * a rebuilt instance holds 0 there. isRepeatable decides whether the saved id is cleared after the
 * alarm fires.
 */
package com.alderix.notifications;

import android.os.Bundle;

public class NotifData {
    public int id; //Notification id
    public String channelId;
    /**
     * Absolute wall-clock time, since NotificationScheduler passes it to AlarmManager with
     * RTC_WAKEUP.
     */
    public long millisToFire; //Time in ms to fire event
    public long millisToRepeat; //Time in ms to repeat event again. Set 0 for no repeat
    public String status;
    public String title;
    public String content;
    public String iconName;
    public boolean vibration;
    public boolean soundEnabled;
    public String customSoundName;
    public boolean clearPreviousNotifications;

    public void WriteIntoExtras(Bundle bundle)
    {
        // These key names must match the ones read in FromExtras; "alarm_id" is also the key
        // NotificationScheduler reads from a launch intent.
        bundle.putInt("alarm_id", this.id);
        bundle.putLong("alarm_repeat", this.millisToRepeat);
        bundle.putString("alarm_channel_id", this.channelId);
        bundle.putString("alarm_status", this.status);
        bundle.putString("alarm_title", this.title);
        bundle.putString("alarm_content", this.content);
        bundle.putString("alarm_icon", this.iconName);
        bundle.putBoolean("alarm_vibration", this.vibration);
        bundle.putBoolean("alarm_sound_enabled", this.soundEnabled);
        bundle.putString("alarm_sound_name", this.customSoundName);
        bundle.putBoolean("alarm_clear_prev", this.clearPreviousNotifications);
    }

    public static NotifData FromExtras(Bundle bundle)
    {
        NotifData data = null;
        // Returns null when "alarm_id" is absent; any other missing key falls back to the Bundle
        // default of 0, false or null.
        if(bundle.containsKey("alarm_id"))
        {
            data = new NotifData();
            data.id = bundle.getInt("alarm_id");
            data.millisToRepeat = bundle.getLong("alarm_repeat");
            data.channelId = bundle.getString("alarm_channel_id");
            data.status = bundle.getString("alarm_status");
            data.title = bundle.getString("alarm_title");
            data.content = bundle.getString("alarm_content");
            data.iconName = bundle.getString("alarm_icon");
            data.vibration = bundle.getBoolean("alarm_vibration");
            data.soundEnabled = bundle.getBoolean("alarm_sound_enabled");
            data.customSoundName = bundle.getString("alarm_sound_name");
            data.clearPreviousNotifications = bundle.getBoolean("alarm_clear_prev");
        }

        return data;
    }

    public boolean isRepeatable()
    {
        // A repeat of 0 or any negative value counts as a one-shot alarm.
        return this.millisToRepeat > 0;
    }

    @Override
    public String toString() {
        return "NotifData{" +
                "id=" + id +
                ", channelId='" + channelId + '\'' +
                ", millisToFire=" + millisToFire +
                ", millisToRepeat=" + millisToRepeat +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", iconName='" + iconName + '\'' +
                ", vibration=" + vibration +
                ", soundEnabled=" + soundEnabled +
                ", customSoundName='" + customSoundName + '\'' +
                ", clearPreviousNotifications=" + clearPreviousNotifications +
                '}';
    }
}
