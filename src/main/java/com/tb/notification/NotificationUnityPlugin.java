/*
 * Static entry points that forward notification scheduling and clearing to one shared
 * NotificationScheduler. _init must be called first, because every other method dereferences
 * unityActivity, which only _init sets. The scheduler is created and initialised inside a runnable
 * passed to runOnUiThread. When the methods are called off the UI thread, each call is queued in
 * order behind the scheduler creation. currNum carries the id of the notification that fired or
 * launched the app back to the caller through _getCurrNum.
 */
package com.tb.notification;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NotificationUnityPlugin extends UnityPlayerActivity {
	
	static NotificationScheduler schedulerInstance;
	static Activity unityActivity;
	static final String version = "1.3";
	/**
	 * Read by NotificationReceiver: false cancels this app's notifications before each new one is
	 * posted.
	 */
	public static boolean allowStackNotifs = false;
	/**
	 * Makes later _init calls no-ops, including ones passing a different allowStackNot value.
	 */
	static boolean initialized = false;
	/**
	 * Volatile because it is written on the UI thread, by the receiver and by init, while the
	 * caller may read it from another thread.
	 */
	public static volatile int currNum = 999;
	
  public NotificationUnityPlugin(){
  	
  }
  
  public static void _init(boolean allowStackNot){
	  if(!initialized){
		initialized=true;
		allowStackNotifs = allowStackNot;
	    unityActivity = UnityPlayer.currentActivity;
	  unityActivity.runOnUiThread(new Runnable(){
	    public void run(){
	    	// Created with new rather than launched, so its onCreate, which would fire
	    	// notification 0 at once, never runs. init then uses Unity's activity as the context.
	    	schedulerInstance = new NotificationScheduler(); // Initializes basic variables
	      schedulerInstance.init();
	    }
	  });
	  }
  }
  /**
   * Returns 999 until a notification id has been recorded.
   */
  public static int _getCurrNum(){
  	return currNum;
  }
  
  
  
  public static void _setDefaultStrings(final String status, final String title, final String content){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.setDefaultStrings(status, title, content);
      }
    });
  }
  
  public static void _scheduleRepeatingNotification(final int num, final long millisToFire, final long millisToRepeat){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.createRepeatingNotification(num, millisToFire, millisToRepeat);
      }
    });
  }
  
  public static void _scheduleRepeatingNotification(final int num, final long millisToFire, final long millisToRepeat, final String status, final String title, final String content){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.createRepeatingNotification(num, millisToFire, millisToRepeat, status, title, content);
      }
    });
  }
  
  public static void _scheduleNotification(final int num, final long millisToFire){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.createNotification(num, millisToFire);
      }
    });
  }
  
  
  public static void _scheduleNotification(final int num, final long millisToFire, final String status, final String title, final String content){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.createNotification(num, millisToFire, status, title, content);
      }
    });
  }
  
  /**
   * Uses the string's hashCode, made positive, as the notification number.
   */
  public static void _scheduleNotification(final String num, final long millisToFire, final String status, final String title, final String content){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.createNotification(num, millisToFire, status, title, content);
      }
    });
  }
  
  /**
   * A num of -1 switches to the hash of idString. millisToRepeat ≤ 0 gives a one-shot alarm.
   */
  public static void _scheduleNotification(final int num, final String idString, final long millisToFire, final long millisToRepeat, final String status, final String title, final String content, final boolean vibrate, final String customSoundId, final boolean disableSound){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.createNotification(num, idString, millisToFire, millisToRepeat, status, title, content, vibrate, customSoundId, disableSound);
      }
    });
  }
  
  /**
   * Cancels only the pending alarm for this number, not a notification already shown.
   */
  public static void _clear(final int notificationNum){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.clear(notificationNum);
      }
    });
  }
  
  public static void _clearAll(final int notificationCount, final boolean clearExistingNotifications){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.clearAll(notificationCount, clearExistingNotifications);
      }
    });
  }
  
  /**
   * Clears alarms 0 to 2 only.
   */
  public static void _clearAll(final boolean clearExistingNotifications){
    unityActivity.runOnUiThread(new Runnable() {
      public void run(){
        schedulerInstance.clearAll(clearExistingNotifications);
      }
    });
  }
}
