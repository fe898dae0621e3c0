/*
 * Builds and posts a status-bar notification when an alarm broadcast arrives, reading the extras
 * that NotificationScheduler.createIntent writes. The posted id is the alarm id plus 4000, so a
 * later alarm with the same id replaces the earlier notification. Unless
 * NotificationUnityPlugin.allowStackNotifs is true, this app's existing notifications are
 * cancelled first. Tapping the notification launches the package named in the extras with
 * "alarm_id" attached, and NotificationScheduler.init reads that value back into
 * NotificationUnityPlugin.currNum.
 */
package com.tb.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
	
	NotificationManager nm;
	private static final String TAG="NotificationReceiver";
	private static final int BASE_ID=4000;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{

			Bundle bundle = intent.getExtras();
			String statusMessage= bundle.getString("alarm_status");
			String title= bundle.getString("alarm_title");
			String content= bundle.getString("alarm_content");
			String packageName=bundle.getString("alarm_launch");
			int id = bundle.getInt("alarm_id");
			// This key must match the one createIntent writes exactly, or the icon override below
			// is never seen.
			String idStr = bundle.getString("alaram_id_str");
			String[] idStrParams = null;
			// The first "|"-separated segment names the small icon. For example, "icon_gift|42"
			// gives ["icon_gift","42"], and only "icon_gift" is used.
			if(idStr!=null && idStr!="")
				idStrParams = idStr.split("\\|");
			// Publishes the id of the alarm that just fired so _getCurrNum can report it.
			NotificationUnityPlugin.currNum = id;
			boolean vibrate=bundle.getBoolean("alarm_vibrate");
			String customSoundId=bundle.getString("alarm_custom_sound");
			boolean disableSound = bundle.getBoolean("alarm_disableSound");

			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(!NotificationUnityPlugin.allowStackNotifs){
				nm.cancelAll();
			}
			// If the package has no launcher activity, this returns null and the next line throws.
			// The catch below then logs the error, and nothing is posted.
			Intent newintent=context.getPackageManager().getLaunchIntentForPackage(packageName);
			newintent.addCategory(Intent.CATEGORY_LAUNCHER);
			newintent.putExtra("alarm_id", id);
			
			String smallIcon = "ic_notif";
			// Falls back to "ic_notif" unless the named drawable exists in this app's resources.
			if(idStrParams!=null && idStrParams.length>0 && idStrParams[0]!=null && idStrParams[0]!="" && checkIfResourceExists(context, idStrParams[0]))
			{
				smallIcon=idStrParams[0];
			}

			// The request code uses the same id + 4000 as the notification. With flags 0, an
			// existing matching PendingIntent is reused as is.
			PendingIntent contentIntent = PendingIntent.getActivity(context, id + BASE_ID, newintent, 0);

			Resources res = context.getResources();
			Bitmap largeIcon = BitmapFactory.decodeResource(res, res.getIdentifier("ic_notif_large", "drawable", packageName));

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setAutoCancel(true)
	      .setTicker(statusMessage)
	      .setContentTitle(title)
	      .setContentText(content)
	      .setContentIntent(contentIntent)
	      .setSmallIcon(res.getIdentifier(smallIcon, "drawable", packageName))
	      .setLargeIcon(largeIcon);
			if(vibrate)
		      builder.setVibrate(new long[] { 500, 200, 200, 500 });
			// A custom raw sound wins when one is given. Otherwise the system default sound is
			// used. disableSound suppresses both.
			if(customSoundId!=null && !customSoundId.isEmpty() && !disableSound)
		      builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "/raw/"+customSoundId),AudioManager.STREAM_NOTIFICATION);
			else if(!disableSound)
				builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			Notification notif = builder.build();

			nm.notify(id + BASE_ID, notif);
		}catch(Exception e){
			// Any failure is only logged, so the alarm produces no notification.
			Log.e("NotificationReceiver Error: ", "Try-Catch: "+e.getMessage());
		}
	}
	
	boolean checkIfResourceExists(Context context, String iconName){
		boolean retVal = false;
		// getIdentifier returns 0 when no drawable of that name exists in this app's package.
		int checkExistence = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		if ( checkExistence != 0 ){
			retVal = true;
		}
		return retVal;
	}
	
}
