/*
 * Holds the trade_state string of a payment status reply; a missing key gives an empty string, and
 * a null object changes nothing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付状态
 */
public class PAYSTATUS {
    public String trade_state;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        trade_state = jsonObject.optString("trade_state");
    }
}
