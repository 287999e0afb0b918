/*
 * Lists the intent extras under the title 退款详情 through PlainActivity.
 */
package com.example.qwanapp.activity.localorder;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 退款详情
 */
public class InRefundDetailActivity extends PlainActivity {
    @Override
    protected String title() {
        return "退款详情";
    }
}
