/*
 * Checks which callback a c subclass receives for JSON responses and error codes by recording each
 * call as a string in Recorder. respond builds a fresh Recorder for each input, so each list holds
 * only the calls for that one response. The expected lists show a success only for status 1 with a
 * non-empty data.ads array. Every other case records the status or code followed by the message.
 */
package com.mintegral.msdk.videofeeds.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mintegral.msdk.base.entity.CampaignUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    /** A request's handler, as the ad SDK subclasses c: it records the callbacks it gets. */
    static class Recorder extends c {
        final List<String> calls = new ArrayList<>();

        @Override
        public void b(int i, String str) {
            // A failure is recorded as the code and the message joined by a space, such as "0 no
            // fill".
            calls.add(i + " " + str);
        }

        @Override
        public void b(CampaignUnit campaignUnit) {
            calls.add("ads " + campaignUnit.getAds());
        }
    }

    static List<String> respond(String json) throws JSONException {
        Recorder handler = new Recorder();
        handler.a(new JSONObject(json));
        return handler.calls;
    }

    @Test
    public void adsReachTheSuccessCallback() throws JSONException {
        Recorder handler = new Recorder();
        long before = System.currentTimeMillis();
        handler.a();
        // The field is read by reflection and must be no earlier than the time taken just before
        // handler.a() was called.
        assertTrue((long) ReflectionHelpers.getField(handler, "requestStartTime") >= before);
        handler.a(new JSONObject("{\"status\":1,\"data\":{\"ads\":[{\"id\":\"ad1\"}]}}"));
        assertEquals(List.of("ads [{\"id\":\"ad1\"}]"), handler.calls);
    }

    @Test
    public void anotherStatusReachesTheFailureCallback() throws JSONException {
        assertEquals(List.of("0 no fill"), respond("{\"status\":0,\"msg\":\"no fill\",\"data\":{\"ads\":[{}]}}"));
    }

    @Test
    public void status1WithoutAdsReachesTheFailureCallback() throws JSONException {
        assertEquals(List.of("1 no data"), respond("{\"status\":1,\"msg\":\"no data\"}"));
        assertEquals(List.of("1 empty"), respond("{\"status\":1,\"msg\":\"empty\",\"data\":{\"ads\":[]}}"));
        // data holding frames but no ads array also ends in the failure callback.
        assertEquals(List.of("1 frames only"), respond("{\"status\":1,\"msg\":\"frames only\",\"data\":{\"frames\":[{}]}}"));
    }

    @Test
    public void aNetworkErrorReachesTheFailureCallbackWithItsMessage() {
        Recorder handler = new Recorder();
        handler.a(404);
        // The expected message is whatever c(404) returns for that code, so the test does not pin
        // the text.
        assertEquals(List.of("404 " + handler.c(404)), handler.calls);
    }
}
