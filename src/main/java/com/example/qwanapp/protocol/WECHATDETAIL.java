/*
 * Holds the prepay fields of a WeChat payment, each copied from JSON as a string, timestamp
 * included. The package value is read from the key packageValue. A missing key becomes an empty
 * string, and a null object changes nothing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付预支付信息
 */
public class WECHATDETAIL {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String nonceStr;
    public String timestamp;
    public String packageValue;
    public String sign;
    public String outTradeNo;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        appid = jsonObject.optString("appid");
        partnerid = jsonObject.optString("partnerid");
        prepayid = jsonObject.optString("prepayid");
        nonceStr = jsonObject.optString("nonceStr");
        timestamp = jsonObject.optString("timestamp");
        packageValue = jsonObject.optString("packageValue");
        sign = jsonObject.optString("sign");
        outTradeNo = jsonObject.optString("outTradeNo");
    }
}
