/*
 * Lists the intent extras under the title 精选 through PlainActivity.
 */
package com.example.qwanapp.activity.selection;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 精选
 */
public class SelectionActivity extends PlainActivity {
    @Override
    protected String title() {
        return "精选";
    }
}
