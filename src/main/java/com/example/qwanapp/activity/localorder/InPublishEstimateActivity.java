/*
 * Form where the local rates the tourist: the star rating and the required text go to
 * localEvaluate.
 */
package com.example.qwanapp.activity.localorder;

import com.example.qwanapp.activity.FormActivity;

/**
 * 当地人评价游客，上方是游客对本单的评价
 */
public class InPublishEstimateActivity extends FormActivity {
    @Override
    protected String title() {
        return "评价游客";
    }

    @Override
    protected void submit() {
        if (filled(text, "请填写评价内容")) {
            // The cast drops fractions, so a rating of 3.5 is sent as "3".
            model.localEvaluate(orderId, String.valueOf((int) level.getRating()), text.getText().toString().trim());
        }
    }
}
