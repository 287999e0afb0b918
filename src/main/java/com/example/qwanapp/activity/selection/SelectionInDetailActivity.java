/*
 * Lists the intent extras under the title 路线详情 through PlainActivity.
 */
package com.example.qwanapp.activity.selection;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 路线详情
 */
public class SelectionInDetailActivity extends PlainActivity {
    @Override
    protected String title() {
        return "路线详情";
    }
}
