/*
 * Lists the intent extras under the title 特色服务 through PlainActivity.
 */
package com.example.qwanapp.activity.special;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 特色服务
 */
public class TeseDetailActivity extends PlainActivity {
    @Override
    protected String title() {
        return "特色服务";
    }
}
