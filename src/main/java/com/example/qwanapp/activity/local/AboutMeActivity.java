/*
 * Lists the intent extras under the title 个人主页 through PlainActivity.
 */
package com.example.qwanapp.activity.local;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 个人主页
 */
public class AboutMeActivity extends PlainActivity {
    @Override
    protected String title() {
        return "个人主页";
    }
}
