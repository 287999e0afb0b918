/*
 * Lists the intent extras under the title 订单已关闭 through PlainActivity.
 */
package com.example.qwanapp.activity.userorder;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 订单已关闭
 */
public class CloseOrderAActivity extends PlainActivity {
    @Override
    protected String title() {
        return "订单已关闭";
    }
}
