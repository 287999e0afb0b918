/*
 * Refund form: hides the rating, shows the reason field, and sends orderId, reason and description
 * to applyRefund.
 */
package com.example.qwanapp.activity.userorder;

import android.os.Bundle;
import android.view.View;

import com.example.qwanapp.activity.FormActivity;

/**
 * 申请退款：退款原因和详细描述
 */
public class OrderRefundActivity extends FormActivity {
    @Override
    protected String title() {
        return "申请退款";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level.setVisibility(View.GONE);
        reason.setVisibility(View.VISIBLE);
    }

    @Override
    protected void submit() {
        if (filled(reason, "请填写退款原因")) {
            // Only the reason is required; an empty description is sent as an empty string.
            model.applyRefund(orderId, reason.getText().toString().trim(), text.getText().toString().trim());
        }
    }
}
