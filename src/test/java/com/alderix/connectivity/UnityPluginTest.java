/*
 * Checks the connectivity plugin under Robolectric: the query methods against a faked active
 * network, and the broadcast path that forwards network changes to Unity while a receiver is
 * registered. Each test rebuilds the game activity and resets shared static state in openGame.
 * setNetwork swaps the shadow ConnectivityManager's active network, and broadcastAndWait sends the
 * system connectivity broadcast and then waits. unityMessages reads back what was sent to Unity
 * from the log under UnityPlayer.TAG. ConnectivityExample reuses these three helpers.
 */
package com.alderix.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    @Before
    public void openGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Both fields are static and outlive a single test, so they are reset here before each
        // test runs.
        UnityPlugin.context = UnityPlayer.currentActivity;
        NetworkStateReceiver.threadIsRunning = false;
    }

    static void setNetwork(Context context, int type, int subType) {
        // A negative type means no network: the active NetworkInfo becomes null, which the
        // Connectivity checks read as offline. Otherwise it is a connected NetworkInfo of the
        // given type and subtype.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Unity messages are read back from the Robolectric log under UnityPlayer.TAG, in the
        // order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg);
        return messages;
    }

    /** Sends the connectivity broadcast and waits past the receiver's 3 s. */
    static void broadcastAndWait(Context context) throws InterruptedException {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() delivers the queued broadcast on the main looper. Without it the receiver would
        // not run before the sleep starts.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(4000);
    }

    @Test
    public void queriesReportTheActiveNetwork() {
        setNetwork(UnityPlugin.context, ConnectivityManager.TYPE_WIFI, 0);
        UnityPlugin.init(false);
        // The test expects init to read the network at once, so with Wi-Fi set the flag is already
        // true before any broadcast.
        assertTrue(Connectivity.lastConnectionState);
        assertTrue(UnityPlugin.isConnected() && UnityPlugin.isConnectedWifi() && UnityPlugin.isConnectedFast());
        assertFalse(UnityPlugin.isConnectedMobile());

        setNetwork(UnityPlugin.context, -1, 0);
        assertFalse(UnityPlugin.isConnected() || UnityPlugin.isConnectedWifi() || UnityPlugin.isConnectedFast());
    }

    @Test
    public void mobileIsFastFrom3g() {
        setNetwork(UnityPlugin.context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(UnityPlugin.isConnectedMobile());
        // EDGE is one of the slow subtypes, while UMTS and LTE fall through to the fast default.
        assertFalse(UnityPlugin.isConnectedFast());
        setNetwork(UnityPlugin.context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertTrue(UnityPlugin.isConnectedFast());
        setNetwork(UnityPlugin.context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(UnityPlugin.isConnectedFast());
    }

    @Test
    public void changesReachUnityWhileRegistered() throws InterruptedException {
        Context context = UnityPlugin.context;
        setNetwork(context, ConnectivityManager.TYPE_WIFI, 0);
        UnityPlugin.init(false);
        UnityPlugin.register();
        // Registering while the network still matches the state init recorded is expected to send
        // no message.
        assertEquals(0, unityMessages().size());

        setNetwork(context, -1, 0);
        broadcastAndWait(context);
        // Going offline is reported as NetworkStateChange with 0.
        assertEquals(List.of("NetworkStateReceiver.NetworkStateChange(0)"), unityMessages());

        UnityPlugin.deregister();
        setNetwork(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        broadcastAndWait(context);
        // While deregistered, the broadcast adds nothing Unity sees, so the count stays at one.
        assertEquals(1, unityMessages().size());

        UnityPlugin.register();
        // Registering again is expected to report the change missed while deregistered, with 1 for
        // online, as the second message.
        assertEquals("NetworkStateReceiver.NetworkStateChange(1)", unityMessages().get(1));
        UnityPlugin.deregister();
    }

    @Test
    public void aBroadcastEndingInTheSameStateSendsNothing() throws InterruptedException {
        Context context = UnityPlugin.context;
        setNetwork(context, ConnectivityManager.TYPE_WIFI, 0);
        UnityPlugin.init(false);
        UnityPlugin.register();
        setNetwork(context, -1, 0);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The network goes to none and back to Wi-Fi within the receiver's wait. When the wait
        // ends, the state matches the last report and no message is expected.
        setNetwork(context, ConnectivityManager.TYPE_WIFI, 0);
        Thread.sleep(4000);
        assertEquals(0, unityMessages().size());
        UnityPlugin.deregister();
    }
}
