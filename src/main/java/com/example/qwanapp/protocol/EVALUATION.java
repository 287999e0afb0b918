/*
 * Parses one evaluation's images, time, flag, content and level strings, then hands the nested
 * userInfo object to USERINFO.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 */
public class EVALUATION {
    public String userImages;
    public String userEvaluationTime;
    public String isUserEvaluation;
    public String userContent;
    public String userOrderLevel;
    public USERINFO userInfo = new USERINFO();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        userImages = jsonObject.optString("userImages");
        userEvaluationTime = jsonObject.optString("userEvaluationTime");
        isUserEvaluation = jsonObject.optString("isUserEvaluation");
        userContent = jsonObject.optString("userContent");
        userOrderLevel = jsonObject.optString("userOrderLevel");
        // optJSONObject gives null when userInfo is absent or not an object, and USERINFO.fromJson
        // then returns at once, so the preset USERINFO stays in place and is never null.
        userInfo.fromJson(jsonObject.optJSONObject("userInfo"));
    }
}
