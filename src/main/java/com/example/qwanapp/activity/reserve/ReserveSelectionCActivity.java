/*
 * Lists the extras, then the service content, booking date, target and total price of the
 * ORDERDETAIL passed as orderdetail.
 */
package com.example.qwanapp.activity.reserve;

import android.os.Bundle;

import com.example.qwanapp.activity.PlainActivity;
import com.example.qwanapp.protocol.ORDERDETAIL;

/**
 * 预约路线
 */
public class ReserveSelectionCActivity extends PlainActivity {
    @Override
    protected String title() {
        return "预约路线";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, and then only the extras are listed.
        ORDERDETAIL order = (ORDERDETAIL) getIntent().getSerializableExtra("orderdetail");
        if (order != null) {
            content.append(order.serviceContent + "\n" + order.bookingDate + "\n" + order.serviceTarget
                    + "\n¥" + order.totalPrice);
        }
    }
}
