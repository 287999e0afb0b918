/*
 * Parses a region and, through recursive calls on each child, the whole tree below it, so one call
 * on the root fills every level.
 */
package com.example.qwanapp.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 地区，children为下一级
 */
public class AREA {
    public String areaId;
    public String areaName;
    public ArrayList<AREA> children = new ArrayList<AREA>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        areaId = jsonObject.optString("areaId");
        areaName = jsonObject.optString("areaName");
        // Clearing first makes a second parse replace the children instead of appending to the old
        // ones.
        children.clear();
        JSONArray childrenArray = jsonObject.optJSONArray("children");
        for (int i = 0; null != childrenArray && i < childrenArray.length(); i++) {
            AREA item = new AREA();
            item.fromJson(childrenArray.getJSONObject(i));
            children.add(item);
        }
    }
}
