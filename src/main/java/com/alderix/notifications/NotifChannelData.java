/*
 * Plain holder for the settings that NotificationScheduler.createChannel turns into a notification
 * channel.
 */
package com.alderix.notifications;

public class NotifChannelData {
    public String id;
    public String displayName;
    public String description;
    public int importance;
    public boolean vibrating;

    public String customSound;
}
