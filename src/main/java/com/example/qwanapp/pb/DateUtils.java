/*
 * Converts between Date and text in the yyyy-MM-dd format, using a new formatter per call with the
 * default locale and time zone.
 */
package com.example.qwanapp.pb;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期和"yyyy-MM-dd"字符串互转
 */
public class DateUtils {

    public static Date ConverToDate(String strDate) throws Exception {
        // Throws ParseException on text that does not match; the default parser is lenient, so a
        // month of 13 rolls into the next year.
        return new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
    }

    public static String dateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
