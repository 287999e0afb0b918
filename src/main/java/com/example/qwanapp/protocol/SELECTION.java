/*
 * Parses one route: id, name, covers and tag as strings, plus the local users attached to it, each
 * parsed as a USERINFO.
 */
package com.example.qwanapp.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 精选路线
 */
public class SELECTION {
    public String id;
    public String name;
    public String covers;
    public String lineTag;
    public ArrayList<USERINFO> localList = new ArrayList<USERINFO>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        covers = jsonObject.optString("covers");
        lineTag = jsonObject.optString("lineTag");
        // The list is cleared before refilling, so a second parse replaces it; without a localList
        // array it ends up empty.
        localList.clear();
        JSONArray localListArray = jsonObject.optJSONArray("localList");
        for (int i = 0; null != localListArray && i < localListArray.length(); i++) {
            USERINFO item = new USERINFO();
            item.fromJson(localListArray.getJSONObject(i));
            localList.add(item);
        }
    }
}
