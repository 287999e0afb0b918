/*
 * Checks the order detail screen against QwanServer orders: which blocks, labels and bottom
 * buttons show for each status and service type. It also covers which booking screen pay opens,
 * closing, confirming completion, refunding, reviewing, the links to chat and other screens, and
 * refused requests. Every helper that loads a screen or clicks waits for server replies, so
 * assertions see the state after requests complete. order(id) edits server state directly, which
 * lets a test change an order after the screen loaded it.
 */
package com.example.qwanapp.activity.userorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.ServerTest;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.reserve.ReserveActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveTeseActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.protocol.ORDERDETAIL;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.QwanServer;

public class OrderDetailActivityTest extends ServerTest {

    /**
     * Builds and resumes the screen, then waits for its load requests so views are filled before
     * the test reads them.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        awaitReplies();
        return a;
    }

    private static OrderDetailActivity open(String orderId) {
        return open(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Asserts that a click listener handled the click, then waits for any request it sent.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        awaitReplies();
    }

    private static Intent next(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Checks that the message starts with the expected text and presses no; in these dialogs that
     * button carries out the action, since completion and refund both proceed after it.
     */
    private static void confirmDialog(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) d.findViewById(R.id.dialog_message)).getText().toString().startsWith(message));
        d.findViewById(R.id.no).performClick();
        awaitReplies();
        assertFalse(d.isShowing());
    }

    /**
     * Finds an order by its orderId field rather than by position; an unknown id fails the test.
     */
    private static JSONObject order(String id) throws Exception {
        JSONArray orders = QwanServer.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (id.equals(orders.getJSONObject(i).getString("orderId"))) return orders.getJSONObject(i);
        }
        throw new AssertionError(id);
    }

    // Job 1: status 0-6, the special and route blocks, the closed banner, the review button.
    @Test
    public void showsOrderByStatus() {
        OrderDetailActivity a = open("o1");
        assertEquals("待支付", text(a, R.id.order_state));
        assertTrue(shown(a, R.id.bottom_state1));
        assertFalse(shown(a, R.id.order_refund) || shown(a, R.id.order_fkdata_layout) || shown(a, R.id.order_tese_layout));
        // An hourly order shows its start time and length together, e.g. 14:30 for 3 hours.
        assertEquals("14:30开始(3小时)", text(a, R.id.order_longtime));
        LocalDate now = LocalDate.now();
        // The expected age is years since 1995, one less before March; on a February 2026 day it
        // is 30, and from March 31.
        assertEquals((now.getYear() - 1995 - (now.getMonthValue() < 3 ? 1 : 0)) + "岁", text(a, R.id.order_age));

        a = open("o4");
        assertEquals("已支付", text(a, R.id.order_state));
        // The paid state brings the refund button and the payment time into view.
        assertTrue(shown(a, R.id.order_refund) && shown(a, R.id.order_fkdata_layout));
        assertEquals("2025-06-04 11:05", text(a, R.id.order_fkdata));

        a = open("o5");
        assertEquals("未接受", text(a, R.id.order_state));
        assertEquals("关闭订单", text(a, R.id.bottom_finishorclose));
        assertEquals("2025-05-20 12:40", text(a, R.id.order_qrdata));
        assertTrue(shown(a, R.id.bottom_state2) && shown(a, R.id.order_qrdata_layout));
        assertFalse(shown(a, R.id.order_refund));

        // o3 is a route order: its second detail block replaces the first, and 3 people give a
        // service fee of ¥2040.00 plus ¥150.00 in other charges.
        a = open("o3");
        assertTrue(shown(a, R.id.order_detail2_layout) && shown(a, R.id.order_selection_information));
        assertFalse(shown(a, R.id.order_detail1_layout));
        assertEquals("别克GL8,商务型,可载6人,4件行李", text(a, R.id.order_selection_car));
        assertEquals("服务费用(3人)", text(a, R.id.order_selection_servicetime));
        assertEquals("¥2040.00", text(a, R.id.order_selection_servicemoney));
        assertEquals("¥150.00", text(a, R.id.order_selection_othermoney));

        a = open("o6");
        assertEquals("已接受", text(a, R.id.order_state));
        assertEquals("确认订单", text(a, R.id.bottom_finishorclose));
        assertTrue(shown(a, R.id.order_selection_refund) && shown(a, R.id.bottom_state2));
        assertEquals("服务费用(1天)", text(a, R.id.order_selection_servicetime));
        assertEquals("¥300.00", text(a, R.id.order_selection_servicemoney));
        assertEquals("2025-05-15 18:20", text(a, R.id.order_qrdata));

        a = open("o7");
        assertEquals("已完成", text(a, R.id.order_state));
        assertTrue(shown(a, R.id.bottom_state3) && shown(a, R.id.order_finishdata_layout));
        assertEquals("2025-04-12 15:00", text(a, R.id.order_finishdata));
        assertFalse(shown(a, R.id.order_refund) || shown(a, R.id.bottom_state2));
        // These orders also read as completed but offer no review button, unlike o7.
        for (String id : new String[]{"o15", "o9", "o13"}) {
            a = open(id);
            assertEquals("已完成", text(a, R.id.order_state));
            assertFalse(id, shown(a, R.id.bottom_state3));
        }

        // A closed special order shows the closed banner and the special block, hides the status
        // and duration, and relabels the time row as close time.
        a = open("o10");
        assertTrue(shown(a, R.id.order_closebg) && shown(a, R.id.order_tese_layout));
        assertFalse(shown(a, R.id.order_status) || shown(a, R.id.order_longtime_layout));
        assertEquals("2025-04-23 16:00", text(a, R.id.order_closedata));
        assertEquals("关闭时间：", text(a, R.id.order_qrdata_text));
        assertEquals("白族扎染体验", text(a, R.id.order_tese_title));
        assertEquals("¥120.00元/人/天 可接待8人", text(a, R.id.order_tese_price));
    }

    // Job 2: pay by service type; a result 2 reloads the order.
    @Test
    public void payOpensTheBookingScreenOfItsType() throws Exception {
        OrderDetailActivity a = open("o1");
        click(a, R.id.bottom_payment);
        Intent i = next(a, ReserveActivity.class);
        assertEquals("o1", i.getStringExtra("orderId"));
        assertEquals("城市漫步向导", i.getStringExtra("name"));
        assertEquals(80.0, i.getDoubleExtra("danjia", 0), 0);
        assertEquals(3.0, i.getDoubleExtra("hour", 0), 0);
        assertEquals("2027-05-01", i.getStringExtra("strDate"));
        // The order is marked paid directly in server state, so the paid label after the result
        // can only come from a fresh load.
        order("o1").put("orderStatus", "1").put("userOrderStatus", "1").put("paymentTime", "2025-06-01 10:30");
        shadowOf(a).receiveResult(i, 2, null);
        awaitReplies();
        assertEquals("已支付", text(a, R.id.order_state));

        a = open("o2");
        click(a, R.id.bottom_payment);
        i = next(a, ReserveTeseActivity.class);
        assertEquals("t1", i.getStringExtra("serviceId"));
        assertEquals("600.00", i.getStringExtra("price"));
        assertEquals("2027-03-10,2027-03-11", i.getStringExtra("strDate"));
        assertEquals("t", i.getStringExtra("chargeLogo"));

        a = open("o3");
        click(a, R.id.bottom_payment);
        i = next(a, ReserveSelectionCActivity.class);
        assertEquals(2, i.getIntExtra("cr", 0));
        assertEquals(1, i.getIntExtra("et", 0));
        assertEquals("o3", ((ORDERDETAIL) i.getSerializableExtra("orderdetail")).orderId);
        // Opening the route booking screen with that intent shows the route title in its content.
        assertTrue(text(open(ReserveSelectionCActivity.class, i), R.id.plain_content).contains("滇池西山全景三日游"));
    }

    // Job 3: close at status 0 and at status 2.
    @Test
    public void closeOpensTheClosedScreen() throws Exception {
        String[] ids = {"o1", "o5"};
        int[] buttons = {R.id.bottom_closeorder, R.id.bottom_finishorclose_l};
        // Each id is paired with its button by index. Both end with orderStatus "6", a finishing
        // screen and the closed screen receiving the server's closeTime.
        for (int k = 0; k < 2; k++) {
            OrderDetailActivity a = open(ids[k]);
            click(a, buttons[k]);
            assertEquals("6", order(ids[k]).getString("orderStatus"));
            assertTrue(a.isFinishing());
            Intent i = next(a, CloseOrderAActivity.class);
            String closeTime = order(ids[k]).getString("closeTime");
            assertEquals(closeTime, i.getStringExtra("closeTime"));
            assertTrue(text(open(CloseOrderAActivity.class, i), R.id.plain_content).contains(closeTime));
        }
    }

    // Job 4: confirm completion at status 3.
    @Test
    public void confirmCompletesTheOrder() throws Exception {
        // After the dialog, the screen switches to the completed layout, and its finish time
        // equals the server's confirmTime.
        OrderDetailActivity a = open("o14");
        click(a, R.id.bottom_finishorclose_l);
        confirmDialog("请确认是否已完成服务");
        assertEquals("4", order("o14").getString("orderStatus"));
        assertEquals("已完成", text(a, R.id.order_state));
        assertTrue(shown(a, R.id.bottom_state3) && shown(a, R.id.order_finishdata_layout));
        assertFalse(shown(a, R.id.bottom_state2) || shown(a, R.id.order_refund));
        assertEquals(order("o14").getString("confirmTime"), text(a, R.id.order_finishdata));
    }

    // Job 5: refund at status 1 and 3; submitting opens the refund detail.
    @Test
    public void refundAsksTheAmountThenOpensTheRefundScreens() throws Exception {
        // Refunding from o6's route block passes refund amount 240.00 and order amount 300.00 to
        // the refund form.
        OrderDetailActivity a = open("o6");
        click(a, R.id.order_selection_refund);
        confirmDialog("退款后订单将会被取消");
        Intent i = next(a, OrderRefundActivity.class);
        assertEquals("240.00", i.getStringExtra("refundAmount"));
        assertEquals("300.00", i.getStringExtra("orderAmount"));

        a = open("o4");
        click(a, R.id.order_refund);
        // Pressing yes in the refund dialog starts nothing; the next attempt goes through with no.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.order_refund);
        confirmDialog("退款后订单将会被取消");
        i = next(a, OrderRefundActivity.class);
        assertEquals("480.00", i.getStringExtra("refundAmount"));
        assertEquals("o4", i.getStringExtra("orderId"));
        OrderRefundActivity r = open(OrderRefundActivity.class, i);
        ((TextView) r.findViewById(R.id.form_reason)).setText("行程变更");
        // Submitting a reason sets the order to "7" and returns result 2; fed back to the detail
        // screen, that result finishes it and opens the refund detail for o4.
        click(r, R.id.form_submit);
        assertEquals(2, shadowOf(r).getResultCode());
        assertEquals("7", order("o4").getString("orderStatus"));
        shadowOf(a).receiveResult(i, 2, null);
        assertTrue(a.isFinishing());
        assertEquals("o4", next(a, OrderRefundDetailActivity.class).getStringExtra("orderId"));
    }

    // Job 6: review at status 4; its result reloads the order.
    @Test
    public void reviewReloadsTheOrder() throws Exception {
        OrderDetailActivity a = open("o7");
        // Submitting the review sets userOrderStatus to "5"; after the result is delivered the
        // review button is gone, though the label still reads completed.
        click(a, R.id.bottom_state3);
        Intent i = next(a, PublishEstimateActivity.class);
        PublishEstimateActivity p = open(PublishEstimateActivity.class, i);
        ((TextView) p.findViewById(R.id.form_content)).setText("很好");
        click(p, R.id.form_submit);
        assertEquals(2, shadowOf(p).getResultCode());
        assertEquals("5", order("o7").getString("userOrderStatus"));
        shadowOf(a).receiveResult(i, 2, null);
        awaitReplies();
        assertEquals("已完成", text(a, R.id.order_state));
        assertFalse(shown(a, R.id.bottom_state3));
    }

    // Job 7: chat, the local, the special, the route and the rule dialog.
    @Test
    public void linksOpenWithTheirData() {
        OrderDetailActivity a = open("o2");
        // Both chat buttons pass the local's id, nickname and avatar URL.
        for (int id : new int[]{R.id.bottom_send1, R.id.order_send}) {
            click(a, id);
            Intent i = next(a, ChatActivity.class);
            assertEquals("l2", i.getStringExtra("userId"));
            assertEquals("阿杰", i.getStringExtra("nickname"));
            assertTrue(i.getStringExtra("headimgurl").endsWith("local2.png"));
        }
        click(a, R.id.order_intoddr);
        assertEquals("l2", next(a, IndigeneDetailActivity.class).getStringExtra("localId"));
        click(a, R.id.order_tese_layout);
        Intent i = next(a, TeseDetailActivity.class);
        assertEquals("t1", i.getStringExtra("serviceId"));
        assertEquals("l2", i.getStringExtra("localUserId"));
        // The rule link shows the order's rule name as the title and its content as the message.
        click(a, R.id.order_urule);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("严格退订", shadowOf(d).getTitle().toString());
        assertEquals("付款后、接单前可全额退款", shadowOf(d).getMessage().toString());

        a = open("o6");
        click(a, R.id.bottom_send2);
        assertEquals("l1", next(a, ChatActivity.class).getStringExtra("userId"));
        click(a, R.id.order_selection_layout);
        assertEquals("line1", next(a, SelectionInDetailActivity.class).getStringExtra("serviceId"));
    }

    // Requests the server refuses leave the screen as it was.
    @Test
    public void refusedRequestsChangeNothing() throws Exception {
        OrderDetailActivity a = open("o1");
        // The server order changes after the screen loaded it, so the close request is refused and
        // the screen neither finishes nor starts anything.
        order("o1").put("userOrderStatus", "1");
        click(a, R.id.bottom_closeorder);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        a = open("o6");
        // With o6 moved to "7" on the server, both completion and refund are refused; no screen
        // opens and the label keeps the accepted state.
        order("o6").put("orderStatus", "7").put("userOrderStatus", "7");
        click(a, R.id.bottom_finishorclose_l);
        confirmDialog("请确认是否已完成服务");
        click(a, R.id.order_selection_refund);
        confirmDialog("退款后订单将会被取消");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("已接受", text(a, R.id.order_state));
    }
}
