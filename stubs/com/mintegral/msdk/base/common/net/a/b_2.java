// Stand-in for the ad SDK's network response handler base, with only the members that
// com.mintegral.msdk.videofeeds.d.c calls; no request is made here.
package com.mintegral.msdk.base.common.net.a;

public abstract class b_2 {
    /** Called when the request starts. */
    public void a() {
    }

    /** Called with the parsed response (a JSONObject). */
    public abstract void a(Object obj);

    /** Called with the code of a network error. */
    public abstract void a(int errorCode);

    /** The message for a network error code. */
    public String c(int errorCode) {
        return "network error " + errorCode;
    }
}
