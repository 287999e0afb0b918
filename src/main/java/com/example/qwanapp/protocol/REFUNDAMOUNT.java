/*
 * Holds the refund fee read from userRefundFee, kept as a string rather than parsed as a number.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款金额
 */
public class REFUNDAMOUNT {
    public String userRefundFee;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        userRefundFee = jsonObject.optString("userRefundFee");
    }
}
