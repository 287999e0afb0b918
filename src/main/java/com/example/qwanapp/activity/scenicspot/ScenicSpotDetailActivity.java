/*
 * Lists the intent extras under the title 景点详情 through PlainActivity.
 */
package com.example.qwanapp.activity.scenicspot;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 景点详情
 */
public class ScenicSpotDetailActivity extends PlainActivity {
    @Override
    protected String title() {
        return "景点详情";
    }
}
