/*
 * Feeds a c handler either a JSON response or an error code taken from the command line, and
 * prints whatever reaches its two overridden b callbacks. The input comes from the response and
 * errorCode system properties. errorCode takes precedence when both are set, and a built-in
 * response with one ad is used when neither is.
 */
package com.mintegral.msdk.videofeeds.d;

import com.mintegral.msdk.base.entity.CampaignUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad SDK's part: run alone with
 * mvn -q test -Dtest=AdResponseExample '-Dresponse={"status":1,"data":{"ads":[{"id":"ad1"}]}}'
 * mvn -q test -Dtest=AdResponseExample -DerrorCode=404
 */
@RunWith(RobolectricTestRunner.class)
public class AdResponseExample {

    @Test
    public void run() throws JSONException {
        c handler = new c() {
            @Override
            public void b(int i, String str) {
                System.out.println("failure: status/code " + i + ", message \"" + str + "\"");
            }

            @Override
            public void b(CampaignUnit campaignUnit) {
                System.out.println("success: " + campaignUnit.getAds().size() + " ads " + campaignUnit.getAds());
            }
        };
        handler.a();
        String errorCode = System.getProperty("errorCode");
        if (errorCode != null) {
            System.out.println("network error " + errorCode);
            // parseInt throws NumberFormatException on a non-numeric errorCode, which ends the run
            // before the handler sees any input.
            handler.a(Integer.parseInt(errorCode));
        } else {
            String response = System.getProperty("response", "{\"status\":1,\"msg\":\"ok\",\"data\":{\"ads\":[{\"id\":\"ad1\",\"title\":\"Play now\"}]}}");
            System.out.println("response " + response);
            handler.a(new JSONObject(response));
        }
    }
}
