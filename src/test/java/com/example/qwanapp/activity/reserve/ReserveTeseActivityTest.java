/*
 * Drives the special-service booking screen with ReserveActivityTest's static helpers. It covers
 * picking several dates in the calendar, the maxNum people limit and the price × days × people
 * total. It also covers ordering and balance payment, the order of validation toasts, and resaving
 * a reopened order whose past dates are dropped.
 */
package com.example.qwanapp.activity.reserve;

import static com.example.qwanapp.activity.reserve.ReserveActivityTest.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.ServerTest;
import com.example.qwanapp.activity.message.PaySuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReserveTeseActivityTest extends ServerTest {

    /**
     * Opens for service t2 at 150.00 per unit with a six-person limit, for local l1.
     */
    private ReserveTeseActivity special() {
        return Robolectric.buildActivity(ReserveTeseActivity.class, data("localUserId", "l1",
                "serviceId", "t2", "nickname", "小林", "price", "150.00", "maxNum", "6", "chargeLogo", "p")).setup().get();
    }

    /**
     * Clicks each row in turn in the calendar, then submits; clicking a selected row again
     * unselects it, as specialChecks shows by picking row 3 twice.
     */
    private void dates(ReserveTeseActivity a, int... rows) {
        CalendarTeseActivity cal = picker(a, R.id.reserve_tese_day_layout, CalendarTeseActivity.class);
        for (int row : rows) {
            ((ListView) cal.findViewById(R.id.list)).performItemClick(null, row, row);
        }
        click(cal, R.id.list_submit);
        back(a, cal);
    }

    @Test // job 5
    public void specialFormBuyAndPay() throws Exception {
        ReserveTeseActivity a = special();
        dates(a, 1, 2);
        assertEquals(day(1) + "," + day(2) + "...", text(a, R.id.reserve_tese_day));
        // Until people are chosen, the total stays at ¥0.
        assertEquals("¥0", text(a, R.id.reserve_tese_allmoney));
        ServeNumberActivity n = picker(a, R.id.reserve_tese_num_layout, ServeNumberActivity.class);
        set(n, R.id.picker_one, 5);
        set(n, R.id.picker_two, 2);
        // 5 adults and 2 children make 7, over maxNum 6, so submit is refused.
        buy(n, R.id.picker_submit, "最多可接待6人");
        set(n, R.id.picker_two, 0);
        set(n, R.id.picker_one, 2);
        click(n, R.id.picker_submit);
        back(a, n);
        assertEquals("成人2 儿童0", text(a, R.id.reserve_tese_num));
        assertEquals("150.00×2天×2人", text(a, R.id.reserve_tese_jsmoney));
        // 150.00 × 2 days × 2 people = 600.00, which is also the saved totalPrice; balance payment
        // takes it from 1000.00, leaving 400.00.
        assertEquals("¥600.00", text(a, R.id.reserve_tese_allmoney));
        type(a, R.id.reserve_tese_phone, "13812345678");
        type(a, R.id.reserve_tese_edit, "你好");
        click(a, R.id.reserve_tese_buy);
        awaitReplies();
        assertEquals(day(1) + "," + day(2), order(-1).getString("bookingDate"));
        assertEquals("600.00", order(-1).getString("totalPrice"));
        dlg(R.id.zhifu_balance).performClick();
        awaitReplies();
        assertEquals("400.00", balance());
        assertEquals("1", order(-1).getString("userOrderStatus"));
        next(a, PaySuccessActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test // job 5: the checks in their order; picking no people or no dates counts as none
    public void specialChecks() throws Exception {
        ReserveTeseActivity a = special();
        type(a, R.id.reserve_tese_phone, "");
        buy(a, R.id.reserve_tese_buy, "请输入手机号码");
        type(a, R.id.reserve_tese_phone, "23812345678");
        buy(a, R.id.reserve_tese_buy, "请输入正确的手机号码");
        type(a, R.id.reserve_tese_phone, "13812345678");
        buy(a, R.id.reserve_tese_buy, "请选择预约日期");
        dates(a, 3);
        // Submitting 0 adults leaves the field at its unselected text, and buy still asks for
        // people.
        people(a, R.id.reserve_tese_num_layout, 0);
        assertEquals("请选择人数", text(a, R.id.reserve_tese_num));
        buy(a, R.id.reserve_tese_buy, "请选择服务人数");
        people(a, R.id.reserve_tese_num_layout, 1);
        buy(a, R.id.reserve_tese_buy, "跟TA打声招呼吧");
        dates(a, 3);
        assertEquals("请选择日期", text(a, R.id.reserve_tese_day));
        buy(a, R.id.reserve_tese_buy, "请选择预约日期");
    }

    @Test // job 5: a reopened order drops its past dates, then is saved
    public void reopenedOrderSaved() throws Exception {
        // A past day is put in front of o2's dates. Reopening shows only tomorrow and the day
        // after, and the total is 600.00 × 2 days = 1200.00 with no people factor.
        order(1).put("bookingDate", "2020-01-01," + day(1) + "," + day(2));
        ReserveTeseActivity a = Robolectric.buildActivity(ReserveTeseActivity.class, fromOrder("o2")).setup().get();
        assertEquals(day(1) + "," + day(2) + "...", text(a, R.id.reserve_tese_day));
        assertEquals("600.00×2天", text(a, R.id.reserve_tese_jsmoney));
        assertEquals("¥1200.00", text(a, R.id.reserve_tese_allmoney));
        type(a, R.id.reserve_tese_edit, "早点出发");
        click(a, R.id.top_view_back);
        // Choosing no on the back prompt saves both the greeting and the trimmed dates, while the
        // order stays unpaid at "0".
        dlg(R.id.no).performClick();
        awaitReplies();
        assertTrue(a.isFinishing());
        assertEquals("早点出发", order(1).getString("sayContent"));
        assertEquals(day(1) + "," + day(2), order(1).getString("bookingDate"));
        assertEquals("0", order(1).getString("userOrderStatus"));
    }
}
