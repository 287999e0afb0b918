/*
 * Lists the intent extras under the title 精选路线 through PlainActivity.
 */
package com.example.qwanapp.activity.selection;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 精选路线
 */
public class SelectionDetailActivity extends PlainActivity {
    @Override
    protected String title() {
        return "精选路线";
    }
}
