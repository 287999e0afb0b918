/*
 * Lists the intent extras under the title 必游景点 through PlainActivity.
 */
package com.example.qwanapp.activity.scenicspot;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 必游景点
 */
public class ScenicSpotActivity extends PlainActivity {
    @Override
    protected String title() {
        return "必游景点";
    }
}
