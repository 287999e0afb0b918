/*
 * Client for the order screens: listing, detail, accepting, rejecting, closing and completing
 * orders, evaluations and refunds. Each public method sends one path with its fields through
 * send(). OnMessageResponse parses the shared status and, on res_code "1", fills the field for the
 * path the url ends with. Accept, complete, evaluate and refund-apply replies update only
 * responsePublic.
 */
package com.example.qwanapp.model;

import android.content.Context;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.EVALUATION;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.REFUNDAMOUNT;
import com.example.qwanapp.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单：列表、详情、接单拒单、关闭、完成、评价和退款
 */
public class OrderDetailModel extends BaseModel {
    public STATUS responsePublic = new STATUS();
    public ArrayList<ORDERDETAIL> orderList = new ArrayList<ORDERDETAIL>();
    /** 订单详情 */
    public ORDERDETAIL jorder = new ORDERDETAIL();
    /** 关闭后的订单 */
    public ORDERDETAIL orderdetail = new ORDERDETAIL();
    /** 拒绝后的订单 */
    public ORDERDETAIL reject = new ORDERDETAIL();
    /**
     * Filled by the evaluation detail reply; a new object is made each time.
     */
    public EVALUATION estimate = new EVALUATION();
    /**
     * Refilled in place by each refund amount reply instead of being replaced.
     */
    public REFUNDAMOUNT userRefundAmount = new REFUNDAMOUNT();

    public OrderDetailModel(Context context) {
        super(context);
    }

    /**
     * Arguments alternate key, value: ("orderId", "7") gives {orderId=7}. An unpaired last key is
     * dropped because the loop needs i + 1 in range, and no arguments give an empty map.
     */
    private void send(String path, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        post(path, params);
    }

    public void getOrderList() {
        send(ProtocolConst.ORDERLIST);
    }

    public void getUserOrderData(String orderId) {
        send(ProtocolConst.JORDERDETAIL, "orderId", orderId);
    }

    public void rejectOrder(String orderId, String reason) {
        send(ProtocolConst.REJECTORDER, "orderId", orderId, "reason", reason);
    }

    public void acceptOrder(String orderId) {
        send(ProtocolConst.ACCEPTORDER, "orderId", orderId);
    }

    public void closeOrder(String orderId) {
        send(ProtocolConst.CLOSEORDER, "orderId", orderId);
    }

    public void completeOrder(String orderId) {
        send(ProtocolConst.COMPLETEORDER, "orderId", orderId);
    }

    /** 游客对本单的评价 */
    public void getEstimateDetail(String userId, String orderId) {
        send(ProtocolConst.EVALUATIONDETAIL, "userId", userId, "orderId", orderId);
    }

    /** 游客评价当地人 */
    public void userEvaluate(String orderId, String level, String content) {
        send(ProtocolConst.USEREVALUATE, "orderId", orderId, "level", level, "content", content);
    }

    /** 当地人评价游客 */
    public void localEvaluate(String orderId, String level, String content) {
        send(ProtocolConst.LOCALEVALUATE, "orderId", orderId, "level", level, "content", content);
    }

    public void getRefundAmount(String orderId) {
        send(ProtocolConst.REFUNDAMOUNT, "orderId", orderId);
    }

    public void applyRefund(String orderId, String cause, String description) {
        send(ProtocolConst.REFUNDAPPLY, "orderId", orderId, "cause", cause, "description", description);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        responsePublic.fromJson(jo);
        if ("1".equals(responsePublic.res_code)) {
            // For the order list "data" is an array; a missing one leaves the list empty after the
            // clear.
            if (url.endsWith(ProtocolConst.ORDERLIST)) {
                orderList.clear();
                JSONArray list = jo.optJSONArray("data");
                for (int i = 0; null != list && i < list.length(); i++) {
                    ORDERDETAIL order = new ORDERDETAIL();
                    order.fromJson(list.getJSONObject(i));
                    orderList.add(order);
                }
            }
            // For the list reply this is null, and no branch below matches that path, so nothing
            // reads it then.
            JSONObject data = jo.optJSONObject("data");
            if (url.endsWith(ProtocolConst.JORDERDETAIL)) {
                // A new object per reply, so screens holding the previous detail keep it
                // unchanged.
                jorder = new ORDERDETAIL();
                jorder.fromJson(data);
            }
            if (url.endsWith(ProtocolConst.CLOSEORDER)) {
                orderdetail = new ORDERDETAIL();
                orderdetail.fromJson(data);
            }
            if (url.endsWith(ProtocolConst.REJECTORDER)) {
                reject = new ORDERDETAIL();
                reject.fromJson(data);
            }
            if (url.endsWith(ProtocolConst.EVALUATIONDETAIL)) {
                estimate = new EVALUATION();
                estimate.fromJson(data);
            }
            if (url.endsWith(ProtocolConst.REFUNDAMOUNT)) {
                userRefundAmount.fromJson(data);
            }
        }
        // Called after parsing for every reply, including failed ones.
        super.OnMessageResponse(url, jo, status);
    }
}
