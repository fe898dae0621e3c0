package com.mintegral.msdk.videofeeds.d;

import com.mintegral.msdk.base.common.net.a.b_2;
import com.mintegral.msdk.base.entity.CampaignUnit;
import com.mintegral.msdk.base.utils.h;

import org.json.JSONObject;

/**
 * Response handler that picks which parsed collection must be non-empty before reporting success,
 * depending on the response kind in a.
 */
public abstract class c extends b_2 {
    // response kind: 0 = ads, 1 = list frames
    private int a;
    private long b;

    public abstract void b(int i, String str);

    public abstract void b(CampaignUnit campaignUnit);

    @Override
    public final void a() {
        super.a();
        // Records when the request started; a() in the base runs first.
        this.b = System.currentTimeMillis();
    }

    @Override
    public final void a(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        if (this.a == 0) {
            h.d("", "content = " + jSONObject);
            int i = jSONObject.optInt("status");
            // Only status 1 counts as success; any other status goes straight to the failure
            // callback with the server's msg.
            if (1 == i) {
                System.currentTimeMillis();
                CampaignUnit parseCampaignUnit = CampaignUnit.parseCampaignUnit(jSONObject.optJSONObject("data"));
                // A success status with no data or an empty ad list is still reported as a
                // failure, passing status 1 as the code.
                if (parseCampaignUnit == null || parseCampaignUnit.getAds() == null || parseCampaignUnit.getAds().size() <= 0) {
                    b(i, jSONObject.optString("msg"));
                    return;
                }
                b(parseCampaignUnit);
                return;
            }
            b(i, jSONObject.optString("msg"));
        } else if (this.a == 1) {
            h.d("", "content frames = " + jSONObject);
            int i = jSONObject.optInt("status");
            if (1 == i) {
                System.currentTimeMillis();
                CampaignUnit parseCampaignUnit = CampaignUnit.parseCampaignUnit(jSONObject.optJSONObject("data"));
                // Same rule for list frames: null or empty frames are reported through the failure
                // callback.
                if (parseCampaignUnit == null || parseCampaignUnit.getListFrames() == null || parseCampaignUnit.getListFrames().size() <= 0) {
                    b(i, jSONObject.optString("msg"));
                    return;
                } else {
                    parseCampaignUnit.getListFrames();
                    return;
                }
            }
            b(i, jSONObject.optString("msg"));
        }
    }

    @Override
    public final void a(int i) {
        h.d("", "errorCode = " + i);
        // Network errors reuse the same failure callback, with a message derived from the code by
        // c(int).
        b(i, c(i));
    }
}
