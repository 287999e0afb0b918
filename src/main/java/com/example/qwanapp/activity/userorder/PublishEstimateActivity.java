/*
 * Form where the tourist rates the local; sends orderId, star count and required text to
 * userEvaluate.
 */
package com.example.qwanapp.activity.userorder;

import com.example.qwanapp.activity.FormActivity;

/**
 * 游客评价当地人
 */
public class PublishEstimateActivity extends FormActivity {
    @Override
    protected String title() {
        return "评价当地人";
    }

    @Override
    protected void submit() {
        if (filled(text, "请填写评价内容")) {
            model.userEvaluate(orderId, String.valueOf((int) level.getRating()), text.getText().toString().trim());
        }
    }
}
