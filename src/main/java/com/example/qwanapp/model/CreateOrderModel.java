/*
 * Client for order creation and payment. Each request method builds a form map and posts it to one
 * path. The reply comes back through OnMessageResponse, which parses the common status first and,
 * only when res_code is "1", fills the field for the path the url ends with. Callers read
 * orderdetail, wechatDetail or payStatus after the reply arrives; the fields keep their old values
 * after a failed call.
 */
package com.example.qwanapp.model;

import android.content.Context;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.PAYSTATUS;
import com.example.qwanapp.protocol.STATUS;
import com.example.qwanapp.protocol.WECHATDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 下单和支付：orderId为空时新建订单，否则修改这笔未付款的订单；余额支付、微信支付和支付状态查询
 */
public class CreateOrderModel extends BaseModel {
    /**
     * Holds the status of the latest reply from any of the four requests, successful or not.
     */
    public STATUS responsePublic = new STATUS();
    public ORDERDETAIL orderdetail = new ORDERDETAIL();
    public WECHATDETAIL wechatDetail = new WECHATDETAIL();
    public PAYSTATUS payStatus = new PAYSTATUS();

    public CreateOrderModel(Context context) {
        super(context);
    }

    /**
     * Every argument becomes a form field under its parameter name, including the spelling
     * "ammount".
     */
    public void createOrder(String orderId, String localId, String serviceId, String mobile,
                            String bookingDate, String startTime, String duration, String serviceTarget,
                            String areaId, String sayContent, String ammount, String address) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("localId", localId);
        params.put("serviceId", serviceId);
        params.put("mobile", mobile);
        params.put("bookingDate", bookingDate);
        params.put("startTime", startTime);
        params.put("duration", duration);
        params.put("serviceTarget", serviceTarget);
        params.put("areaId", areaId);
        params.put("sayContent", sayContent);
        params.put("ammount", ammount);
        params.put("address", address);
        post(ProtocolConst.CREATEORDER, params);
    }

    public void balancePay(String orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        post(ProtocolConst.DOACCOUNTPAY, params);
    }

    public void wechatPay(String orderId, String orderNo, String attach) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("orderNo", orderNo);
        params.put("attach", attach);
        post(ProtocolConst.DOWECHATPAY, params);
    }

    /**
     * Pass the out-trade number of the payment to check; the reply is parsed into payStatus.
     */
    public void payStatus(String payType, String outTradeNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("payType", payType);
        params.put("outTradeNo", outTradeNo);
        post(ProtocolConst.PAYSTATUS, params);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        responsePublic.fromJson(jo);
        if ("1".equals(responsePublic.res_code)) {
            JSONObject data = jo.optJSONObject("data");
            if (url.endsWith(ProtocolConst.CREATEORDER)) {
                // A fresh object is created for each created order, so a reference taken before
                // this reply keeps the previous order; wechatDetail and payStatus are instead
                // refilled in place.
                orderdetail = new ORDERDETAIL();
                orderdetail.fromJson(data);
            }
            if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
                wechatDetail.fromJson(data);
            }
            if (url.endsWith(ProtocolConst.PAYSTATUS)) {
                payStatus.fromJson(data);
            }
        }
        // Called on success and failure alike, after the fields for this reply are filled.
        super.OnMessageResponse(url, jo, status);
    }
}
