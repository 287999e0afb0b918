/*
 * Relative request paths shared by the models and UpdateManager. Each model posts one of these
 * and, on reply, matches the url against the same constant to decide which field to fill, so a
 * path here must stay equal to the one used when sending.
 */
package com.example.qwanapp.pb;

/**
 * 接口路径：每个路径的结尾各不相同，回调里以url.endsWith区分
 */
public class ProtocolConst {
    public static final String INDEX = "home/index";
    public static final String EVENT = "home/event";
    public static final String LOCATION = "user/location";
    public static final String LOCALLIST = "local/list";
    public static final String LOCALCLICK = "local/click";
    public static final String AREALIST = "area/list";
    public static final String VERSION = "app/version";
    public static final String ORDERLIST = "order/list";
    /**
     * Shares the word detail with EVALUATIONDETAIL; the suffix check still separates them because
     * the segment before differs.
     */
    public static final String JORDERDETAIL = "order/detail";
    public static final String REJECTORDER = "order/reject";
    public static final String ACCEPTORDER = "order/accept";
    public static final String CLOSEORDER = "order/close";
    public static final String COMPLETEORDER = "order/complete";
    public static final String CREATEORDER = "order/create";
    public static final String EVALUATIONDETAIL = "evaluation/detail";
    public static final String USEREVALUATE = "evaluation/user";
    public static final String LOCALEVALUATE = "evaluation/local";
    public static final String REFUNDAMOUNT = "refund/amount";
    public static final String REFUNDAPPLY = "refund/apply";
    /**
     * Used for paying from the account balance.
     */
    public static final String DOACCOUNTPAY = "pay/balance";
    public static final String DOWECHATPAY = "pay/wechat";
    public static final String PAYSTATUS = "pay/status";
}
