/*
 * Turns a JSON server response into one of two subclass callbacks. a() calls the base class and
 * then stores the start time. a(Object) reads "status" and the parsed CampaignUnit and calls
 * b(int, String) on failure. a(int) sends transport error codes through that same failure
 * callback.
 */
package com.mintegral.msdk.videofeeds.d;

import com.mintegral.msdk.base.common.net.a.b_2;
import com.mintegral.msdk.base.entity.CampaignUnit;
import com.mintegral.msdk.base.utils.h;

import org.json.JSONObject;

/**
 * Response handler that picks which parsed collection must be non-empty before reporting success,
 * depending on responseKind.
 */
public abstract class c extends b_2 {
    // 0 = ads, 1 = list frames
    private int responseKind;
    private long requestStartTime;

    public abstract void b(int code, String msg);

    public abstract void b(CampaignUnit campaignUnit);

    @Override
    public final void a() {
        super.a();
        this.requestStartTime = System.currentTimeMillis();
    }

    @Override
    public final void a(Object obj) {
        JSONObject response = (JSONObject) obj;
        // A responseKind other than 0 or 1 matches neither branch, so no callback fires.
        if (this.responseKind == 0) {
            h.d("", "content = " + response);
            // optInt returns 0 when "status" is missing, so a response without it is treated as a
            // failure.
            int status = response.optInt("status");
            if (1 == status) {
                CampaignUnit campaignUnit = CampaignUnit.parseCampaignUnit(response.optJSONObject("data"));
                // Even with status 1, a null unit, a null ad list or an empty ad list goes to the
                // failure callback with status 1 and the server's "msg".
                if (campaignUnit == null || campaignUnit.getAds() == null || campaignUnit.getAds().size() <= 0) {
                    b(status, response.optString("msg"));
                    return;
                }
                b(campaignUnit);
                return;
            }
            b(status, response.optString("msg"));
        } else if (this.responseKind == 1) {
            h.d("", "content frames = " + response);
            int status = response.optInt("status");
            if (1 == status) {
                CampaignUnit campaignUnit = CampaignUnit.parseCampaignUnit(response.optJSONObject("data"));
                if (campaignUnit == null || campaignUnit.getListFrames() == null || campaignUnit.getListFrames().size() <= 0) {
                    b(status, response.optString("msg"));
                    return;
                } else {
                    // The frames list is read here, but no callback is invoked on this path.
                    campaignUnit.getListFrames();
                    return;
                }
            }
            b(status, response.optString("msg"));
        }
    }

    @Override
    public final void a(int errorCode) {
        h.d("", "errorCode = " + errorCode);
        // The message text comes from the inherited c(int).
        b(errorCode, c(errorCode));
    }
}
