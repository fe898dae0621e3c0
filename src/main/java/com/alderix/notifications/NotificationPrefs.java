/*
 * Persists the ids of scheduled alarms as one comma-separated string in private SharedPreferences,
 * so alarms can be cancelled later by id. Every change reads the whole list, edits it and writes
 * it back with a synchronous commit. The preferences come from the current Unity activity, or from
 * appContext, which NotificationReceiver sets when an alarm fires and no activity is running.
 */
package com.alderix.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class NotificationPrefs {

    private static final String PREFS_CONTAINER = "notif_plugin";
    private static final String PREFS_KEY = "saved_ids";
    private static final String TAG = "NotifPrefs";
    public static boolean logsEnabled = false;
    /**
     * Used when no Unity activity is running, e.g. when an alarm started the app's process.
     */
    static Context appContext;

    static SharedPreferences getPreferences()
    {
        // Needs at least one of the two to be non-null; NotificationReceiver sets appContext
        // before it touches these preferences.
        Context context = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : appContext;
        return context.getApplicationContext().getSharedPreferences(PREFS_CONTAINER, Context.MODE_PRIVATE);
    }

    public static void saveAlarmId(int id)
    {
        List<Integer> ids = getSavedAlarmIds();
        // Skipping ids that are already present keeps this method from adding duplicates.
        if(!ids.contains(id))
        {
            ids.add(id);
            saveAlarmIds(ids);
        }
    }

    static void saveAlarmIds(List<Integer> ids)
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        String joinedIds = strJoin(ids, ",");
        if(logsEnabled)
                Log.i(TAG,"Saving ids: " + joinedIds);
        editor.putString(PREFS_KEY, joinedIds);
        editor.commit(); // Apply the edits!
    }

    static List<Integer> getSavedAlarmIds()
    {
        SharedPreferences settings = getPreferences();
        String savedIdsString = settings.getString(PREFS_KEY, null);
        List<Integer> savedIds;
        if(savedIdsString == null || savedIdsString.isEmpty())
            savedIds = new ArrayList<>();
        else
        {
            // Example: "3,17" becomes [3, 17]; a non-numeric entry makes parseInt throw
            // NumberFormatException.
            String[] splits = savedIdsString.split(",");
            savedIds = new ArrayList<>(splits.length);
            for(int i = 0; i < splits.length; i++) {
                savedIds.add(Integer.parseInt( splits[i]));
            }
        }
        return savedIds;
    }

    public static void clearSavedAlarmId(int id)
    {
         if(logsEnabled)
             Log.i(TAG,"Trying to remove alarm: "+id);

        List<Integer> ids = getSavedAlarmIds();
        if(!ids.contains(id))
        {
            if(logsEnabled)
                Log.i(TAG,"Trying to remove non-existing alarm: "+id);
        }
        else
        {
            // The Object cast selects remove(Object), which removes the value id rather than the
            // element at index id.
            ids.remove((Object)id);
            saveAlarmIds(ids);
        }
    }

    public static void clearSavedAlarmIds()
    {
        if(logsEnabled)
            Log.i(TAG,"Clearing all saved ids");

        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREFS_KEY);
        editor.commit(); // Apply the edits!
    }

    // Fast, efficient string join
    static String strJoin(List<Integer> list, String sSep)
    {
        // The capacity is only an initial size hint, and the builder grows as ids and separators
        // are appended. Example: [3, 17] with "," gives "3,17", and an empty list gives "".
        StringBuilder sbStr = new StringBuilder(list.size());
        for (int i = 0, il = list.size(); i < il; i++)
        {
            if (i > 0)
                sbStr.append(sSep);
            sbStr.append(list.get(i));
        }
        return sbStr.toString();
    }
}
