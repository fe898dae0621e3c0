/*
 * Static bridge that Unity calls to query connectivity and to start or stop NetworkStateReceiver
 * on connectivity-change broadcasts. init seeds Connectivity.lastConnectionState and the debug
 * flag. register reports any change missed while unregistered, then registers the receiver.
 * deregister records the current state and unregisters, so the next register compares against that
 * state.
 */
package com.alderix.connectivity;

import android.content.Context;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlugin extends UnityPlayerActivity {
    /**
     * Captured once when the class is initialized, so it keeps whatever
     * UnityPlayer.currentActivity was at that moment.
     */
    static Context context = UnityPlayer.currentActivity;
    private static IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    private static NetworkStateReceiver broadcast = new NetworkStateReceiver();
    static String logTag = "NSR";

    public static void init(boolean debugMode)
    {
        Connectivity.lastConnectionState = isConnected();
        NetworkStateReceiver.debugMode = debugMode;
    }

    public static boolean isConnected()
    {
        return Connectivity.isConnected(context);
    }

    public static boolean isConnectedWifi()
    {
        return Connectivity.isConnectedWifi(context);
    }

    public static boolean isConnectedMobile()
    {
        return Connectivity.isConnectedMobile(context);
    }

    public static boolean isConnectedFast()
    {
        return Connectivity.isConnectedFast(context);
    }

    public static void register()
    {
        // Reports a change that happened while the receiver was off before registering, so the
        // receiver's later checks start from the updated state.
        if(Connectivity.lastConnectionState != isConnected())
        {
            Connectivity.lastConnectionState = isConnected();
            NetworkStateReceiver.logMessage("Current state has changed to: " + Connectivity.lastConnectionState);
            NetworkStateReceiver.sendMessageToUnity(isConnected());
        }
        else
        {
            NetworkStateReceiver.logMessage("Current state is the same as last one. Ignoring state change");
        }

        UnityPlayer.currentActivity.registerReceiver(broadcast, filter);
    }
    public static void deregister()
    {
        Connectivity.lastConnectionState = isConnected();
        UnityPlayer.currentActivity.unregisterReceiver(broadcast);
    }
}
