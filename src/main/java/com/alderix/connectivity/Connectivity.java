/*
 * Answers whether the device is online, and over what kind of link, by asking the system
 * ConnectivityManager for the active NetworkInfo afresh on every query, so the answers follow the
 * network as it changes. The four public checks share getNetworkInfo and treat a null NetworkInfo
 * as offline. They narrow the answer by network type and, for speed, by mobile subtype. The one
 * piece of state, lastConnectionState, is declared here but never written by this class.
 */
package com.alderix.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the active network; lastConnectionState is the state last reported to Unity.
 */
public class Connectivity {

    /**
     * Starts false, so until something writes it the last reported state reads as offline.
     */
    public static boolean lastConnectionState = false;

    static NetworkInfo getNetworkInfo(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which is why every caller checks for null
        // before reading the result.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Wi-Fi, or a mobile network of 3G or better.
     */
    public static boolean isConnectedFast(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        // Connectedness is checked before speed, so a Wi-Fi NetworkInfo that is not connected,
        // which isConnectionFast alone would call fast, counts as not fast.
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    /**
     * Takes the raw type and subtype, so the rule can be checked without a NetworkInfo. Wi-Fi wins
     * before the subtype is looked at, and any type other than Wi-Fi or mobile is slow. For
     * mobile, only the listed 2G subtypes and NETWORK_TYPE_UNKNOWN are slow, and every other
     * subtype is fast. For example, TYPE_MOBILE with NETWORK_TYPE_EDGE returns false, while
     * NETWORK_TYPE_UMTS falls to the default and returns true.
     */
    static boolean isConnectionFast(int type, int subType)
    {
        if (type == ConnectivityManager.TYPE_WIFI)
            return true;
        if (type != ConnectivityManager.TYPE_MOBILE)
            return false;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return false;
            default:
                return true;
        }
    }
}
