/*
 * Drives the hourly booking screen in Robolectric against QwanServer, checking the form's
 * validation order, price totals, balance and WeChat payment, and the save-or-leave prompt on
 * back. The static helpers are also imported by ReserveTeseActivityTest. They open a picker screen
 * from a click and hand its result back to the opener, or they skip the picker and feed a
 * result-code-2 intent straight to the screen. Any action that reaches the server is followed by
 * awaitReplies before server state or later screens are checked. Orders and balances are read
 * straight from QwanServer.state().
 */
package com.example.qwanapp.activity.reserve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.example.qwanapp.R;
import com.example.qwanapp.ServerTest;
import com.example.qwanapp.activity.message.*;
import com.example.qwanapp.activity.userorder.OrderDetailActivity;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.protocol.SERVICELIST;
import com.example.qwanapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import server.QwanServer;

public class ReserveActivityTest extends ServerTest {
    /**
     * Controller of the screen last opened by open; check reads the activity from it, and the
     * WeChat test pauses and resumes it.
     */
    private ActivityController<ReserveActivity> ctl;

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void set(Activity a, int id, int v) {
        ((NumberPicker) a.findViewById(id)).setValue(v);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Looks up a view in the most recent dialog, which is how the payment sheet and the
     * back-prompt buttons are reached.
     */
    static View dlg(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Clicks a submit button and asserts the latest toast, so each refused submit is identified by
     * its message alone.
     */
    static void buy(Activity a, int id, String toast) {
        click(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Formats today plus n days with the app's DateUtils, so expected dates match how the screens
     * print them; day(1) is tomorrow.
     */
    static String day(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return DateUtils.dateToString(c.getTime());
    }

    /**
     * A negative index picks the last entry of the server's orders array, the order most recently
     * created by a buy.
     */
    static JSONObject order(int i) throws Exception {
        JSONArray a = QwanServer.state().getJSONArray("orders");
        return a.getJSONObject(i < 0 ? a.length() - 1 : i);
    }

    /**
     * Reads the first user's balance as the stored string, e.g. "760.00" after a 240.00 payment
     * from 1000.00.
     */
    static String balance() throws Exception {
        return QwanServer.state().getJSONArray("users").getJSONObject(0).getString("balance");
    }

    static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Opens the order detail screen, waits for its load, presses pay and returns the intent it
     * would start, so a booking screen can be reopened with the extras of an existing order.
     */
    static Intent fromOrder(String id) {
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, data("orderId", id)).setup().get();
        awaitReplies();
        click(d, R.id.bottom_payment);
        return shadowOf(d).getNextStartedActivity();
    }

    /**
     * Clicks the opener's field, asserts the started screen is of cls, then builds that screen
     * from the same intent so it sees the opener's extras.
     */
    static <T extends Activity> T picker(Activity from, int id, Class<T> cls) {
        click(from, id);
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /**
     * Asserts the picker finished, then delivers its result code and result intent to the opener
     * as a real return would.
     */
    static void back(Activity from, Activity p) {
        assertTrue(p.isFinishing());
        shadowOf(from).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /**
     * Builds an intent from alternating key and value arguments; each value must be Serializable,
     * and an odd argument count fails with an index error on the last key.
     */
    static Intent data(Object... kv) {
        Intent i = new Intent();
        for (int k = 0; k < kv.length; k += 2) {
            i.putExtra((String) kv[k], (Serializable) kv[k + 1]);
        }
        return i;
    }

    /**
     * Skips the real picker: clicks the field, takes the intent it started and returns result code
     * 2 with the given data straight to the screen.
     */
    static void result(Activity a, int id, Intent data) {
        click(a, id);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 2, data);
    }

    /**
     * Sets only the first picker, the adult count, so children stay at the picker's default, which
     * the assertions show as 0.
     */
    static void people(Activity from, int id, int adults) {
        ServeNumberActivity n = picker(from, id, ServeNumberActivity.class);
        ((NumberPicker) n.findViewById(R.id.picker_one)).setValue(adults);
        click(n, R.id.picker_submit);
        back(from, n);
    }

    private ReserveActivity open(Intent i) {
        ctl = Robolectric.buildActivity(ReserveActivity.class, i).setup();
        return ctl.get();
    }

    private void check(String toast) {
        buy(ctl.get(), R.id.reserve_buy, toast);
    }

    /**
     * Opens the screen for local l1 with two services at 80.00 and 100.00 per hour, both on the
     * 09:00-18:00 schedule, and picks the first from the service dialog.
     */
    private ReserveActivity newBooking() {
        ArrayList<SERVICELIST> xmfws = new ArrayList<SERVICELIST>();
        for (String[] s : new String[][]{{"s1", "城市漫步向导", "80.00"}, {"s2", "老昆明美食之旅", "100.00"}}) {
            SERVICELIST v = new SERVICELIST();
            v.serviceId = s[0];
            v.serviceContent = s[1];
            v.price = s[2];
            v.serviceSchedule = "09:00-18:00";
            v.unSubRuleName = "宽松退订";
            v.unSubRuleContent = "接单前全额退款";
            xmfws.add(v);
        }
        ReserveActivity a = open(data("localId", "l1", "localName", "小林", "xmfws", xmfws));
        pickService(a, 0);
        return a;
    }

    private void pickService(ReserveActivity a, int which) {
        click(a, R.id.reserve_yuyueshixiang_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /**
     * Fills the form one field per submit and asserts the toast for the next missing field each
     * time. This fixes the check order: phone, date, detailed address, start time, duration,
     * people, area id, then greeting. The final buy, with every field valid, places the order and
     * leaves the payment dialog open.
     */
    private ReserveActivity ordered() throws Exception {
        ReserveActivity a = newBooking();
        type(a, R.id.reserve_phone, "");
        check("请输入手机号码");
        type(a, R.id.reserve_phone, "12345");
        check("请输入正确的手机号码");
        type(a, R.id.reserve_phone, "13812345678");
        check("请选择预约日期");
        result(a, R.id.reserve_day_layout, data("date", DateUtils.ConverToDate(day(1))));
        check("请填写详细地址");
        result(a, R.id.reserve_address_layout1, data("detailString", "翠湖南门"));
        check("请选择开始时间");
        // A start time without hours passes the start-time check but not the duration check; the
        // next result carries both.
        result(a, R.id.reserve_money_time_layout, data("mData", "14:30"));
        check("请选择租期时长");
        result(a, R.id.reserve_money_time_layout, data("mData", "14:30", "hour", 3.0));
        check("请选择服务人数");
        result(a, R.id.reserve_num_layout, data("crNum", 2));
        check("请填写地址");
        // The earlier address result had only the detail line, which passed the detail check but
        // not this later check, which needs an area id.
        result(a, R.id.reserve_address_layout1, data("aId", "530102", "detailString", "翠湖南门"));
        check("跟TA打声招呼吧");
        type(a, R.id.reserve_edit, "你好");
        click(a, R.id.reserve_buy);
        awaitReplies();
        return a;
    }

    @Test // job 1
    public void hourlyFormFollowsPickers() {
        ReserveActivity a = newBooking();
        assertEquals("城市漫步向导", text(a, R.id.reserve_yuyueshixiang));
        assertEquals("(¥80.00元/小时)", text(a, R.id.reserve_money_time));
        assertEquals("宽松退订", text(a, R.id.reserve_ask));
        // Row 1 of the calendar list is tomorrow, as the assertion on day(1) shows.
        CalendarActivity cal = picker(a, R.id.reserve_day_layout, CalendarActivity.class);
        ((ListView) cal.findViewById(R.id.list)).performItemClick(null, 1, 1);
        back(a, cal);
        assertEquals(day(1), text(a, R.id.reserve_day));
        AddressActivity ad = picker(a, R.id.reserve_address_layout1, AddressActivity.class);
        // The area list must load before row 0 is clicked; that row's area reads as three
        // comma-separated levels below.
        awaitReplies();
        ((ListView) ad.findViewById(R.id.list)).performItemClick(null, 0, 0);
        type(ad, R.id.list_detail, "翠湖南门");
        click(ad, R.id.list_submit);
        back(a, ad);
        assertEquals("云南省,昆明市,五华区", text(a, R.id.reserve_address));
        assertEquals("翠湖南门", text(a, R.id.reserve_address_detail));
        LongTimeActivity lt = picker(a, R.id.reserve_money_time_layout, LongTimeActivity.class);
        set(lt, R.id.picker_one, 17);
        set(lt, R.id.picker_three, 6);
        // Start hour 17 plus the duration set by picker_three 6 runs past the 18:00 end of the
        // schedule, so submit is refused; start hour 14 is accepted and gives 3.0 hours.
        buy(lt, R.id.picker_submit, "服务时间为09:00-18:00");
        set(lt, R.id.picker_one, 14);
        click(lt, R.id.picker_submit);
        back(a, lt);
        assertEquals("3.0小时", text(a, R.id.reserve_time));
        // 3.0 hours at 80.00 gives ¥240.00; switching to the 100.00 service below recomputes it to
        // ¥300.00 with the same hours.
        assertEquals("¥240.00", text(a, R.id.reserve_allmoney));
        people(a, R.id.reserve_num_layout, 2);
        assertEquals("成人2儿童0", text(a, R.id.reserve_num));
        pickService(a, 1);
        assertEquals("¥300.00", text(a, R.id.reserve_allmoney));
        // The rule label opens a dialog titled with the chosen service's rule name and showing
        // that rule's content.
        click(a, R.id.reserve_ask);
        ShadowAlertDialog rule = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("宽松退订", rule.getTitle().toString());
        assertEquals("接单前全额退款", rule.getMessage().toString());
    }

    @Test // job 2
    public void buyChecksThenBalancePay() throws Exception {
        ReserveActivity a = ordered();
        assertEquals("¥240.00", ((TextView) dlg(R.id.zhifu_money)).getText().toString());
        assertEquals("(余额1000.00元)", ((TextView) dlg(R.id.zhifu_usermoney)).getText().toString());
        // Paying by balance takes 240.00 off 1000.00 and moves the newest order's userOrderStatus
        // to "1". It then opens the success screen with that order's id, and the booking screen
        // finishes.
        dlg(R.id.zhifu_balance).performClick();
        awaitReplies();
        assertEquals("760.00", balance());
        assertEquals("1", order(-1).getString("userOrderStatus"));
        assertEquals(order(-1).getString("orderId"), next(a, PaySuccessActivity.class).getStringExtra("orderId"));
        assertTrue(a.isFinishing());
    }

    @Test // job 2: cancel, and a balance too short
    public void payCancelledOrShort() throws Exception {
        ReserveActivity a = ordered();
        // Cancelling the payment dialog leads to the failure screen.
        dlg(R.id.zhifu_cancel).performClick();
        awaitReplies();
        next(a, PayFailureActivity.class);
        // The second order is placed with the balance cut to 100.00, below the 240.00 total.
        // Balance payment then leaves the balance and the status unchanged, starts nothing and
        // keeps the screen open.
        QwanServer.state().getJSONArray("users").getJSONObject(0).put("balance", "100.00");
        a = ordered();
        dlg(R.id.zhifu_balance).performClick();
        awaitReplies();
        assertEquals("100.00", balance());
        assertEquals("0", order(-1).getString("userOrderStatus"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test // job 3
    public void wechatPayAsksServer() throws Exception {
        // Runs twice, once with the server marking the trade paid and once without. errCode is 0
        // both times, so the screen chosen and the order status follow the server's record of the
        // trade, not the SDK response.
        for (boolean paid : new boolean[]{true, false}) {
            ReserveActivity a = ordered();
            dlg(R.id.zhifu_weixin).performClick();
            awaitReplies();
            if (paid) {
                QwanServer.markTradePaid(QwanServer.state().getJSONArray("trades").getJSONObject(0).getString("outTradeNo"));
            }
            PayResp resp = new PayResp();
            resp.errCode = 0;
            // The response reaches the app through WXPayEntryActivity; the booking screen is then
            // paused and resumed, and awaitReplies lets any reply this triggers arrive.
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
            ctl.pause().resume();
            awaitReplies();
            next(a, paid ? PaySuccessActivity.class : PayFailureActivity.class);
            assertEquals(paid ? "1" : "0", order(-1).getString("userOrderStatus"));
        }
    }

    @Test // job 4
    public void backSavesOrLeaves() throws Exception {
        // A past booking date is written into o1, so the reopened screen shows the date as
        // unselected and buy asks for a date, while price and hours are kept.
        order(0).put("bookingDate", "2020-01-01");
        ReserveActivity a = open(fromOrder("o1"));
        assertEquals("请选择日期", text(a, R.id.reserve_day));
        assertEquals("¥240.00", text(a, R.id.reserve_allmoney));
        check("请选择预约日期");
        LongTimeActivity lt = picker(a, R.id.reserve_money_time_layout, LongTimeActivity.class);
        // The stored start time reaches the duration picker as a 12-hour string, and its three
        // pickers come preset from the stored 14:30 start and 3 hours.
        assertEquals("下午 2:30", lt.getIntent().getStringExtra("time_one_set"));
        NumberPicker[] p = {lt.findViewById(R.id.picker_one), lt.findViewById(R.id.picker_two), lt.findViewById(R.id.picker_three)};
        assertEquals("14 1 6", p[0].getValue() + " " + p[1].getValue() + " " + p[2].getValue());
        type(a, R.id.reserve_edit, "改到下午");
        // On the back prompt, the no button saves the edited greeting to the order and finishes
        // the screen.
        click(a, R.id.top_view_back);
        dlg(R.id.no).performClick();
        awaitReplies();
        assertTrue(a.isFinishing());
        assertEquals("改到下午", order(0).getString("sayContent"));
        a = open(fromOrder("o1"));
        type(a, R.id.reserve_edit, "不保存");
        // The hardware back key raises the same prompt; yes finishes without saving, so sayContent
        // keeps the earlier text.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dlg(R.id.yes).performClick();
        awaitReplies();
        assertTrue(a.isFinishing());
        assertEquals("改到下午", order(0).getString("sayContent"));
    }
}
