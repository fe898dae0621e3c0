// Stand-in for the ad SDK's log helper.
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class h {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
