/*
 * Lists the intent extras under the title 支付失败 through PlainActivity.
 */
package com.example.qwanapp.activity.message;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 支付失败
 */
public class PayFailureActivity extends PlainActivity {
    @Override
    protected String title() {
        return "支付失败";
    }
}
