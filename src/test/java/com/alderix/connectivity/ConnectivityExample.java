/*
 * Drives the connectivity plugin through a scripted series of network states inside a
 * Robolectric-built game activity. After each change it prints what the four query methods return
 * and which messages reached Unity since the previous step. The sequence comes from the network
 * system property, a comma list of wifi, mobile and none, which defaults to none, wifi, mobile,
 * none.
 */
package com.alderix.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The game's part: run alone with
 * mvn -q test -Dtest=ConnectivityExample -Dnetwork=wifi,none,mobile
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityExample {

    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Context context = UnityPlayer.currentActivity;
        UnityPlugin.init(true);
        UnityPlugin.register();
        print("start");
        // Counts the Unity messages already printed, because the log keeps growing across steps;
        // the subList from this count shows only what the latest broadcast added, and "nothing"
        // when it added none.
        int received = 0;
        for (String state : System.getProperty("network", "none,wifi,mobile,none").split(",")) {
            switch (state.trim()) {
                case "wifi": UnityPluginTest.setNetwork(context, ConnectivityManager.TYPE_WIFI, 0); break;
                case "mobile": UnityPluginTest.setNetwork(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE); break;
                // A negative type makes setNetwork install no active network, which is the offline
                // case.
                case "none": UnityPluginTest.setNetwork(context, -1, 0); break;
                // Any other token stops the run, including an empty one between two commas, since
                // trim leaves it empty.
                default: throw new IllegalArgumentException("network state: wifi, mobile or none, not " + state);
            }
            UnityPluginTest.broadcastAndWait(context);
            print(state);
            List<String> messages = UnityPluginTest.unityMessages();
            System.out.println("  Unity received: " + (messages.size() > received ? messages.subList(received, messages.size()) : "nothing"));
            received = messages.size();
        }
        UnityPlugin.deregister();
    }

    static void print(String state) {
        System.out.println(state + ": isConnected=" + UnityPlugin.isConnected()
                + " isConnectedWifi=" + UnityPlugin.isConnectedWifi()
                + " isConnectedMobile=" + UnityPlugin.isConnectedMobile()
                + " isConnectedFast=" + UnityPlugin.isConnectedFast());
    }
}
