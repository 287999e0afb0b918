/*
 * Static helpers for input checks and value conversion: location service state, splitting image
 * lists, phone number format, hours to days, and age from birth year and month.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.location.LocationManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 校验和转换工具
 */
public class VerifyUtil {

    /** 系统定位服务(GPS或网络)是否开启 */
    public static boolean isLocServiceEnable(Context context) {
        // Returns true if either provider is on; it does not check location permission.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** 逗号分隔的图片地址转为列表 */
    public static List<String> stringToList(String str) {
        if (str == null || str.length() == 0) {
            return new ArrayList<String>();
        }
        // split drops trailing empty parts, so "a,b," gives [a, b]; the result is a modifiable
        // ArrayList.
        return new ArrayList<String>(Arrays.asList(str.split(",")));
    }

    /** 11位手机号，1开头，第二位3-9 */
    public static boolean isMobileNO(String mobile) {
        // matches requires the whole string to fit, so "13800000000" passes and the same digits
        // with a space or +86 do not.
        return mobile != null && Pattern.matches("1[3-9]\\d{9}", mobile);
    }

    /** 小时数转为天数，如"24"为"1"，"36"为"1.5" */
    public static String durationToDay(String hours) {
        // "0.##" keeps at most two decimals: "30" gives 1.25 and "1" gives "0.04". Non-numeric
        // text throws NumberFormatException.
        return new DecimalFormat("0.##").format(Double.parseDouble(hours) / 24);
    }

    /** 按出生年月算到现在的整岁数 */
    public static int getAge(String year, String month) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(year);
        // Calendar.MONTH counts from 0, hence the +1. Born in month 5 exactly 30 years ago, in
        // month 3 gives 29. The day is ignored, so in the birth month the full year already
        // counts.
        if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(month)) {
            age--;
        }
        return age;
    }
}
