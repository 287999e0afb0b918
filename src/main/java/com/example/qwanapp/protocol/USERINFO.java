/*
 * Holds one user's profile as strings, including the numeric-looking balance, grade and age, read
 * key by key from JSON. It is the nested user type in EVALUATION, ORDERDETAIL and SELECTION, and
 * it is Serializable so ORDERDETAIL, which embeds two of them, can be serialized.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息
 */
public class USERINFO implements Serializable {
    public String userId;
    public String icon;
    public String nickName;
    public String sex;
    public String birthday;
    public String balance;
    public String grade;
    public String age;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        userId = jsonObject.optString("userId");
        icon = jsonObject.optString("icon");
        nickName = jsonObject.optString("nickName");
        sex = jsonObject.optString("sex");
        birthday = jsonObject.optString("birthday");
        balance = jsonObject.optString("balance");
        grade = jsonObject.optString("grade");
        age = jsonObject.optString("age");
    }
}
