// Stand-in for the ad SDK's parsed ad response: the "ads" and "frames" arrays of its data.
package com.mintegral.msdk.base.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CampaignUnit {
    private List<JSONObject> ads;
    private List<JSONObject> listFrames;

    public static CampaignUnit parseCampaignUnit(JSONObject data) {
        if (data == null) {
            return null;
        }
        CampaignUnit unit = new CampaignUnit();
        unit.ads = list(data.optJSONArray("ads"));
        unit.listFrames = list(data.optJSONArray("frames"));
        return unit;
    }

    private static List<JSONObject> list(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    public List<JSONObject> getAds() {
        return ads;
    }

    public List<JSONObject> getListFrames() {
        return listFrames;
    }
}
