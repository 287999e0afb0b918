/*
 * Lists the intent extras under the title 当地人详情 through PlainActivity.
 */
package com.example.qwanapp.activity.local;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 当地人详情
 */
public class IndigeneDetailActivity extends PlainActivity {
    @Override
    protected String title() {
        return "当地人详情";
    }
}
