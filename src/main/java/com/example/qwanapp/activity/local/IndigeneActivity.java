/*
 * Lists the intent extras under the title 当地人 through PlainActivity.
 */
package com.example.qwanapp.activity.local;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 当地人
 */
public class IndigeneActivity extends PlainActivity {
    @Override
    protected String title() {
        return "当地人";
    }
}
