/*
 * Serializable holder for one hourly service item; it has no parser, so its fields are set
 * directly.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

/**
 * 当地人按小时的服务项目
 */
public class SERVICELIST implements Serializable {
    public String serviceId;
    public String serviceContent;
    public String price;
    public String serviceSchedule;
    public String unSubRuleName;
    public String unSubRuleContent;
}
