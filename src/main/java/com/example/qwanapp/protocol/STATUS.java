/*
 * Holds a request's result code and message.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果：res_code为"1"时成功，请求失败时为"0"
 */
public class STATUS {
    public String res_code = "";
    public String res_msg = "";

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            // A null object counts as failure: res_code becomes "0" and the message empty, whereas
            // the other parsers keep their old values on null.
            res_code = "0";
            res_msg = "";
            return;
        }
        res_code = jsonObject.optString("res_code");
        res_msg = jsonObject.optString("res_msg");
    }
}
