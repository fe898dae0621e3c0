/*
 * Reacts to connectivity-change broadcasts by debouncing them. The first broadcast starts a
 * background thread that waits three seconds and then compares Connectivity.isConnected with the
 * shared Connectivity.lastConnectionState. Only when they differ does it store the new value and
 * forward it to Unity. Broadcasts that arrive while that thread waits are only logged, so a burst
 * of changes yields one check. The static debugMode flag, set from UnityPlugin.init, gates all
 * logging here.
 */
package com.alderix.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkStateReceiver extends BroadcastReceiver {

    static String logTag = "NSR";
    /**
     * Stops a second waiting thread from starting; it is set before the thread starts and cleared
     * once the sleep ends.
     */
    static boolean threadIsRunning = false;
    public static boolean debugMode = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logMessage("Network connectivity change, lastConnectionState: " + Connectivity.lastConnectionState);
        if(debugMode)
            logIntent(intent, logTag);

        if(!threadIsRunning)
        {
            threadIsRunning = true;
            new Thread( new Runnable() {
                public void run() {
                    long waitTime = 3000;
                    try {
                        logMessage("Starting thread, waiting " + (waitTime / 1000 )+ "s");
                        Thread.sleep(waitTime);
                        logMessage("Thread waiting finished");

                        // Cleared before the state check, so a broadcast that arrives during the
                        // check starts a fresh wait.
                        threadIsRunning  = false;
                        boolean isConnected = Connectivity.isConnected(context);

                        logMessage("Checking current connection state: " + isConnected);
                        // Example: lastConnectionState is true and the network drops, then returns
                        // within the 3 s wait; isConnected is true again, so nothing is sent.
                        if(isConnected == Connectivity.lastConnectionState)
                        {
                            logMessage("Current state is the same as last one. Ignoring state change");
                        }
                        else
                        {
                            Connectivity.lastConnectionState = isConnected;
                            logMessage("Current state has changed to: " + Connectivity.lastConnectionState);
                            sendMessageToUnity(isConnected);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } ).start();
        }
        else
            logMessage("Thread curently is running");
    }

    public static void sendMessageToUnity(boolean isConnected)
    {
        // Unity receives "1" for connected and "0" otherwise, delivered to the NetworkStateChange
        // method of the GameObject named NetworkStateReceiver.
        String isConnectedString = "0";
        if(isConnected)
            isConnectedString = "1";
        UnityPlayer.UnitySendMessage("NetworkStateReceiver", "NetworkStateChange", isConnectedString);
        logMessage("Send state to Unity finished");
    }

    public static void logMessage(String message)
    {
        if(debugMode)
            Log.i(logTag,message);
    }
    private void logIntent(Intent intent, String tag)
    {
        logMessage("action: " + intent.getAction());
        logMessage("component: " + intent.getComponent());

        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key: extras.keySet()) {
                logMessage("key [" + key + "]: " + extras.get(key));
            }
        } else {
            logMessage("no extras");
        }
    }
}
