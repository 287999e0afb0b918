/*
 * Holds one order as the server returns it: ids and statuses, service and booking details, prices,
 * car details, cancellation rule texts, the time of each stage, and two nested USERINFO records.
 * Every scalar is kept as the raw JSON string, including prices, durations and times, so any
 * arithmetic or formatting is left to callers. The class is Serializable, and USERINFO is as well,
 * which the two nested fields need for the object to serialize.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 订单详情
 */
public class ORDERDETAIL implements Serializable {
    public String orderId;
    public String orderNo;
    public String orderStatus;
    public String userOrderStatus;
    public String serviceType;
    public String serviceId;
    public String serviceContent;
    public String serviceTarget;
    public String bookingDate;
    public String startTime;
    public String duration;
    public String mobile;
    public String address;
    public String bookingAreaId;
    public String bookingAreaName;
    public String sayContent;
    public String totalPrice;
    public String currentUnitPrice;
    public String unit;
    public String recievePerson;
    public String chargeLogo;
    public String cover;
    public String carModel;
    public String carLevel;
    public String carLoad;
    public String luggageSpace;
    public String linkMan;
    public String otherPrice;
    public String otherPriceDesc;
    public String unSubRuleName;
    public String unSubRuleContent;
    public String unSubRuleDesc;
    public String serviceSchedule;
    public String createTime;
    public String paymentTime;
    public String acceptTime;
    public String refuseTime;
    public String closeTime;
    public String confirmTime;
    public String countDownTime;
    public String refuseReason;
    /**
     * Both nested records are created up front and never replaced, so callers need no null check
     * on the records themselves; their fields stay null until a parse fills them.
     */
    public USERINFO localInfo = new USERINFO();
    public USERINFO userInfo = new USERINFO();

    /**
     * Fills every field from its matching key. A key missing from the object sets that field to an
     * empty string, overwriting any earlier value. A null object returns at once and keeps all
     * earlier values.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        orderId = jsonObject.optString("orderId");
        orderNo = jsonObject.optString("orderNo");
        orderStatus = jsonObject.optString("orderStatus");
        userOrderStatus = jsonObject.optString("userOrderStatus");
        serviceType = jsonObject.optString("serviceType");
        serviceId = jsonObject.optString("serviceId");
        serviceContent = jsonObject.optString("serviceContent");
        serviceTarget = jsonObject.optString("serviceTarget");
        bookingDate = jsonObject.optString("bookingDate");
        startTime = jsonObject.optString("startTime");
        duration = jsonObject.optString("duration");
        mobile = jsonObject.optString("mobile");
        address = jsonObject.optString("address");
        bookingAreaId = jsonObject.optString("bookingAreaId");
        bookingAreaName = jsonObject.optString("bookingAreaName");
        sayContent = jsonObject.optString("sayContent");
        // Money stays text: a totalPrice of "2190.00" is stored as that exact string, with no
        // rounding or number parsing here.
        totalPrice = jsonObject.optString("totalPrice");
        currentUnitPrice = jsonObject.optString("currentUnitPrice");
        unit = jsonObject.optString("unit");
        recievePerson = jsonObject.optString("recievePerson");
        chargeLogo = jsonObject.optString("chargeLogo");
        cover = jsonObject.optString("cover");
        carModel = jsonObject.optString("carModel");
        carLevel = jsonObject.optString("carLevel");
        carLoad = jsonObject.optString("carLoad");
        luggageSpace = jsonObject.optString("luggageSpace");
        linkMan = jsonObject.optString("linkMan");
        otherPrice = jsonObject.optString("otherPrice");
        otherPriceDesc = jsonObject.optString("otherPriceDesc");
        unSubRuleName = jsonObject.optString("unSubRuleName");
        unSubRuleContent = jsonObject.optString("unSubRuleContent");
        unSubRuleDesc = jsonObject.optString("unSubRuleDesc");
        serviceSchedule = jsonObject.optString("serviceSchedule");
        createTime = jsonObject.optString("createTime");
        paymentTime = jsonObject.optString("paymentTime");
        acceptTime = jsonObject.optString("acceptTime");
        refuseTime = jsonObject.optString("refuseTime");
        closeTime = jsonObject.optString("closeTime");
        confirmTime = jsonObject.optString("confirmTime");
        countDownTime = jsonObject.optString("countDownTime");
        refuseReason = jsonObject.optString("refuseReason");
        // An absent or non-object localInfo or userInfo makes optJSONObject return null, which
        // USERINFO.fromJson ignores, so that record keeps whatever it held before.
        localInfo.fromJson(jsonObject.optJSONObject("localInfo"));
        userInfo.fromJson(jsonObject.optJSONObject("userInfo"));
    }
}
