/*
 * Lists the intent extras under the title 支付成功 through PlainActivity.
 */
package com.example.qwanapp.activity.message;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 支付成功
 */
public class PaySuccessActivity extends PlainActivity {
    @Override
    protected String title() {
        return "支付成功";
    }
}
