/*
 * Holds the image string of one carousel entry read from JSON; a null object changes nothing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图
 */
public class BANNER {
    public String image;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        image = jsonObject.optString("image");
    }
}
