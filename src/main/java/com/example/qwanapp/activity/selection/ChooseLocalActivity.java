/*
 * Lists the intent extras under the title 评价 through PlainActivity.
 */
package com.example.qwanapp.activity.selection;

import com.example.qwanapp.activity.PlainActivity;

/**
 * 评价
 */
public class ChooseLocalActivity extends PlainActivity {
    @Override
    protected String title() {
        return "评价";
    }
}
