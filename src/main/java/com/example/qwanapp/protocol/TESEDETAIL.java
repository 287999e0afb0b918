/*
 * Parses one special-service card (service and user ids, cover, content, price, recievePerson,
 * area description and unit), all kept as the JSON strings. A missing key becomes an empty string,
 * and a null object leaves every field as it was.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特色服务
 */
public class TESEDETAIL {
    public String serviceId;
    public String userId;
    public String cover;
    public String serviceContent;
    public String price;
    public String recievePerson;
    public String serviceAreaDesc;
    public String unit;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        serviceId = jsonObject.optString("serviceId");
        userId = jsonObject.optString("userId");
        cover = jsonObject.optString("cover");
        serviceContent = jsonObject.optString("serviceContent");
        price = jsonObject.optString("price");
        recievePerson = jsonObject.optString("recievePerson");
        serviceAreaDesc = jsonObject.optString("serviceAreaDesc");
        unit = jsonObject.optString("unit");
    }
}
