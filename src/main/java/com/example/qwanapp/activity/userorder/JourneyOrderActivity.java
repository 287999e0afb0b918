/*
 * Trip list for the tourist: a JourneyOrderAdapter shows the OrderDetailModel's order list, and
 * the list is requested on every onResume. OnMessageResponse refreshes the rows after a successful
 * list answer and requests the list again after a successful close or complete.
 */
package com.example.qwanapp.activity.userorder;

import android.os.Bundle;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.JourneyOrderAdapter;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的行程：游客的订单列表，关闭、确认完成后或回到本页时重新加载
 */
public class JourneyOrderActivity extends BaseActivity implements BusinessResponse {
    private OrderDetailModel model;
    private JourneyOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Utility.setTopView(this, "我的行程");
        model = new OrderDetailModel(this);
        model.addResponseListener(this);
        // The list object is passed here, not a copy, so adapter and model refer to the same
        // orderList.
        adapter = new JourneyOrderAdapter(this, model.orderList, model);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume loads on first show and again on each return from a page opened from
        // here.
        model.getOrderList();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.ORDERLIST)) {
                adapter.notifyDataSetChanged();
            }
            // Close and complete answers only trigger a reload; the rows change when the following
            // list answer arrives.
            if (url.endsWith(ProtocolConst.CLOSEORDER) || url.endsWith(ProtocolConst.COMPLETEORDER)) {
                model.getOrderList();
            }
        }
    }
}
