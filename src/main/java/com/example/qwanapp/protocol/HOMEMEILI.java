/*
 * Parses one local person's card (id, nickname, icon, service city description and description)
 * from JSON; a missing key becomes an empty string, and a null object leaves every field
 * unchanged.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页当地人，也是当地人列表的一行
 */
public class HOMEMEILI {
    public String localId;
    public String nickname;
    public String icon;
    public String serviceCityDesc;
    public String localDescription;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        localId = jsonObject.optString("localId");
        nickname = jsonObject.optString("nickname");
        icon = jsonObject.optString("icon");
        serviceCityDesc = jsonObject.optString("serviceCityDesc");
        localDescription = jsonObject.optString("localDescription");
    }
}
