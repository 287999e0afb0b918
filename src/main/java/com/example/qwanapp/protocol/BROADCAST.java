/*
 * Holds the icon and text of one broadcast item; a missing key becomes an empty string, and a null
 * object changes nothing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广播
 */
public class BROADCAST {
    public String icon;
    public String content;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        icon = jsonObject.optString("icon");
        content = jsonObject.optString("content");
    }
}
