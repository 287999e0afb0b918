/*
 * Multi-day variant of CalendarActivity: the checked Dates come back as a list.
 */
package com.example.qwanapp.activity.reserve;

/**
 * 选择特色服务日期：可选多天，确定后返回"date"(日期列表)
 */
public class CalendarTeseActivity extends CalendarActivity {
    @Override
    protected boolean multiple() {
        return true;
    }
}
