/*
 * Schedules and cancels AlarmManager alarms that later broadcast to NotificationReceiver, which
 * posts the notification. Every create and clear method goes through createIntent. createIntent
 * packs the text and options into extras and wraps them in a broadcast PendingIntent whose request
 * code is the number plus 4000. AlarmManager identifies an alarm by that PendingIntent, so
 * scheduling the same number again replaces the earlier alarm, and clear(num) cancels it. init
 * must run before any other call, because it sets the managers and the activity used to build
 * intents.
 */
package com.tb.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationScheduler extends  Activity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_scheduler);        
        // When started as an activity, it initialises itself and then schedules notification 0 to
        // fire at once with the default strings.
        init(); 
        Calendar calendar = Calendar.getInstance();
        createNotification(0, calendar.getTimeInMillis());
	}
	
	private AlarmManager am;
	private NotificationManager nm;
	private Activity mainActivity;
	private String packageToLaunch;
	private final int BASE_ID=4000;
	private String defaultStatus = "status";
	private String defaultTitle = "title";
	private String defaultContent = "content";
	
	public void init(){
	  try{
			// Prefers Unity's current activity as the context. If it is null or an exception is
			// thrown, this activity is used instead.
			if (UnityPlayer.currentActivity != null) {
			  mainActivity = UnityPlayer.currentActivity;
			} else {
				mainActivity = this;
			}
		}
	  catch(Exception e){
	    mainActivity = this;
	  }
		// Sent as "alarm_launch" so that tapping the notification reopens this app.
		packageToLaunch = mainActivity.getApplicationContext().getPackageName();
        am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent intent = mainActivity.getIntent();
        // 999 means the app was not opened from a notification. It matches the initial value of
        // NotificationUnityPlugin.currNum.
        int alarm_id = 999;
		if(intent!=null)
		{
			System.out.println("Intent is NOT null");
		}
		else
		{
			System.out.println("Intent is null");
		}
        if(intent!=null && intent.hasExtra("alarm_id"))
		{
			System.out.println("alarm_id is here");
		}
		else
		{
			System.out.println("alarm_id is NOT here");
		}
        // NotificationReceiver puts "alarm_id" into the launch intent, so it is present only when
        // the user tapped a notification.
        if(intent!=null && intent.hasExtra("alarm_id"))
        {
        	alarm_id = intent.getIntExtra("alarm_id", 999);
        }
        NotificationUnityPlugin.currNum=alarm_id;
        System.out.println("alarm_id = "+alarm_id);
	}
	
	/**
	 * The new strings apply only to PendingIntents built afterwards by the overloads that take no
	 * text.
	 */
	public void setDefaultStrings(String status, String title, String content){
		defaultStatus = status;
		defaultTitle = title;
		defaultContent = content;
	}
	
	/**
	 * Rebuilds a PendingIntent with the same request code so AlarmManager finds and cancels the
	 * matching alarm. A notification already on screen stays.
	 */
	public void clear(int notificationNum){
		PendingIntent newIntent =  createStandardIntent(notificationNum);
		am.cancel(newIntent);
	}
	
	public void clearAll(boolean clearExistingNotifications){
		// Covers only numbers 0, 1 and 2.
		clearAll(3, clearExistingNotifications);
	}
	
	public void clearAll(int notificationCount, boolean clearExistingNotifications)
	{
		if(clearExistingNotifications)
		{
			nm.cancelAll();
		}
		// Cancels the alarms for numbers 0 to notificationCount-1. Alarms under higher numbers or
		// hashed string ids stay scheduled.
		for(int i=0;i<notificationCount; i++)
		{
			clear(i);
		}
	}
	
	public void createRepeatingNotification(int num, long millisToFire, long millisToRepeat){
		PendingIntent receiver = createStandardIntent(num);
        // RTC_WAKEUP takes millisToFire as wall-clock epoch milliseconds and wakes the device.
        // millisToRepeat is the interval between repeats.
        am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
	}
	
	public void createRepeatingNotification(int num, long millisToFire, long millisToRepeat, String status, String title, String content){
		PendingIntent receiver = createIntent(num, title, status, content);
        am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
	}
	
	public void createNotification(int num, long millisToFire){
		PendingIntent receiver = createStandardIntent(num);
        am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}
	
	public void createNotification(int num, long millisToFire, String status, String title, String content){
		PendingIntent receiver = createIntent(num, title, status, content);
        am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}
	
	/**
	 * The string id is turned into a number through its hashCode in createIntent(String, ...).
	 */
	public void createNotification(String num, long millisToFire, String status, String title, String content){
		PendingIntent receiver = createIntent(num, title, status, content);
        am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}
	
	public void createNotification(int num, String idString, long millisToFire, long millisToRepeat, String status, String title, String content, boolean vibrate, String customSoundId, boolean disableSound){
		PendingIntent receiver = createIntent(num, title, status, content, idString, vibrate,customSoundId,disableSound);
		// A repeat interval of zero or less schedules a one-shot alarm.
		if(millisToRepeat>0)
			am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
		else
			am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}
	
	PendingIntent createStandardIntent(int num){
		return createIntent(num, defaultTitle, defaultStatus, defaultContent);
	}
	
	PendingIntent createIntent(int num, String title, String status, String content){
		return createIntent(num, title, status, content, null, false,null, false);
	}
	
	PendingIntent createIntent(int num, String title, String status, String content, String numStr, boolean vibrate, String customSoundId, boolean disableSound){
		// A num of -1 together with a non-empty id string means the string's hashCode is used as
		// the number.
		if(num==-1 && numStr!=null && !numStr.isEmpty())
		{
			num = numStr.hashCode();
		}
		// Negative numbers are negated, so -5 becomes 5 and gives request code 4005.
		// Integer.MIN_VALUE stays negative because negation overflows.
		if(num<0)
			num=num*-1;
		Intent alarmIntent = new Intent(mainActivity, NotificationReceiver.class);
		alarmIntent.putExtra("alarm_status", status);
		alarmIntent.putExtra("alarm_title", title);
		alarmIntent.putExtra("alarm_content", content);
		alarmIntent.putExtra("alarm_launch", packageToLaunch);
		alarmIntent.putExtra("alarm_id", num);
		if(numStr!=null && numStr!="")
			alarmIntent.putExtra("alaram_id_str", numStr);
		alarmIntent.putExtra("alarm_vibrate", vibrate);
		if(customSoundId!=null && customSoundId!="")
			alarmIntent.putExtra("alarm_custom_sound", customSoundId);
		alarmIntent.putExtra("alarm_disableSound", disableSound);
		Log.i("Notif", "Setting notif with id: "+ (num+BASE_ID));
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
		// rescheduled alarm carries the new text.
		return PendingIntent.getBroadcast(mainActivity, num + BASE_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	PendingIntent createIntent(String num, String title, String status, String content){
		int stringHash = num.hashCode();
		return createIntent(stringHash, title, status, content, num, false,null, false);
	}
	
}
