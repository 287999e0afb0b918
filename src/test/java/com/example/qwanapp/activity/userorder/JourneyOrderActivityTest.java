/*
 * Checks the traveller's order list: each row's status label, its button visibility and printed
 * fields, and where each button leads or what server change it makes. Helpers find rows through
 * the list adapter by order id, render a row as one string for comparison and read statuses from
 * QwanServer's state. open must run first, because the other helpers use the activity and list it
 * stores. started also keeps the last intent for later checks on its extras.
 */
package com.example.qwanapp.activity.userorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.ServerTest;
import com.example.qwanapp.activity.reserve.ReserveActivity;
import com.example.qwanapp.protocol.ORDERDETAIL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.QwanServer;

public class JourneyOrderActivityTest extends ServerTest {
    private ActivityController<JourneyOrderActivity> ctl;
    private JourneyOrderActivity a;
    private ListView list;
    /**
     * Intent last read by started, kept so a test can pull extras that are not strings, such as
     * the serialized order.
     */
    private Intent last;

    private void open() {
        ctl = Robolectric.buildActivity(JourneyOrderActivity.class, new Intent()).setup();
        a = ctl.get();
        awaitReplies();
        list = a.findViewById(R.id.list);
    }

    /**
     * Linear search of the adapter for an order id's position; an id not in the list fails the
     * test with that id.
     */
    private int pos(String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ORDERDETAIL) list.getAdapter().getItem(i)).orderId.equals(orderId)) return i;
        }
        throw new AssertionError(orderId);
    }

    /**
     * Builds the row view with no convert view, so each call reflects the adapter's current data.
     */
    private View row(String orderId) {
        return list.getAdapter().getView(pos(orderId), null, list);
    }

    /**
     * Joins the texts of the given views with "|", e.g. "¥300.00元/天|1天" for a price and duration
     * pair.
     */
    private static String text(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Renders the status label, the visibility constants of the gray and red buttons (0 visible, 4
     * invisible, 8 gone), then each visible button's text. For example, "待付款 0 0 关闭订单 付款" has both
     * buttons shown.
     */
    private static String state(View row) {
        View g = row.findViewById(R.id.jorder_item_gray), r = row.findViewById(R.id.jorder_item_red);
        return text(row, R.id.jorder_item_state) + " " + g.getVisibility() + " " + r.getVisibility()
                + (g.getVisibility() == 0 ? " " + text(row, R.id.jorder_item_gray) : "")
                + (r.getVisibility() == 0 ? " " + text(row, R.id.jorder_item_red) : "");
    }

    private static String fields(View row) {
        return text(row, R.id.jorder_item_username, R.id.jorder_item_title, R.id.jorder_item_num,
                R.id.jorder_item_data, R.id.jorder_item_money, R.id.jorder_item_longtime, R.id.jorder_item_allmoney);
    }

    /**
     * Returns the started screen's simple class name, since the regex drops everything up to the
     * last dot, followed by the requested extras; reading the intent also removes it from the
     * queue.
     */
    private String started(String... keys) {
        last = shadowOf(a).getNextStartedActivity();
        String s = last.getComponent().getClassName().replaceAll(".*\\.", "");
        for (String k : keys) s += " " + last.getExtras().get(k);
        return s;
    }

    /**
     * Checks the dialog title, clicks whichever of yes and no carries the given label and asserts
     * the dialog closed before waiting for replies.
     */
    private static void dialog(String message, String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), R.id.dialog_title));
        for (int id : new int[]{R.id.yes, R.id.no}) {
            if (text(d.getWindow().getDecorView(), id).equals(button)) d.findViewById(id).performClick();
        }
        assertFalse(d.isShowing());
        awaitReplies();
    }

    /**
     * Maps an id such as "o6" to index 5 of the orders array, so it relies on orders being stored
     * in id order.
     */
    private static String status(String orderId) throws Exception {
        return QwanServer.state().getJSONArray("orders").getJSONObject(Integer.parseInt(orderId.substring(1)) - 1)
                .getString("userOrderStatus");
    }

    private void click(String orderId, int id) {
        row(orderId).findViewById(id).performClick();
    }

    @Test // job 1
    public void rowsShowOrders() throws Exception {
        // o2 gets three booking dates, so its row shows the first two followed by an ellipsis.
        QwanServer.state().getJSONArray("orders").getJSONObject(1).put("bookingDate", "2027-03-10,2027-03-11,2027-03-12");
        open();
        assertEquals(14, list.getAdapter().getCount());
        String[] rows = {"o1 待付款 0 0 关闭订单 付款", "o4 待接单 4 4", "o5 未接受 4 4", "o14 进行中 8 0 确认完成",
                "o7 待评价 8 0 评价", "o9 已完成 4 4", "o10 已关闭 4 4", "o11 退款中 4 4", "o12 退款成功 4 4"};
        for (String r : rows) assertEquals(r, r.split(" ")[0] + " " + state(row(r.split(" ")[0])));
        assertEquals("小林|城市漫步向导|游客人数：成人2儿童1|服务时间：2027-05-01|¥80.00元/小时|3小时|合计：¥240.00元", fields(row("o1")));
        assertEquals("阿杰|石林一日包车游|游客人数：成人2 儿童0|服务时间：2027-03-10,2027-03-11...|¥600.00元/天|3天|合计：¥1200.00元", fields(row("o2")));
        // The o3 total of ¥2190.00 is 680.00 × 3 people (2 adults, 1 child) plus 150.00 in other
        // charges.
        assertEquals("阿杰|滇池西山全景三日游|游客人数：成人2儿童1|服务时间：2027-04-05|¥680.00元/人|2天|合计：¥2190.00元", fields(row("o3")));
    }

    @Test // job 2
    public void rowActions() throws Exception {
        open();
        click("o1", R.id.jorder_item_intouser);
        assertEquals("IndigeneDetailActivity l1", started("localId"));
        click("o1", R.id.jorder_item_intdetail);
        assertEquals("OrderDetailActivity o1", started("orderId"));
        click("o11", R.id.jorder_item_intdetail);
        // The refunding row opens its detail screen for a result with request code 100.
        assertEquals(100, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        assertEquals("OrderRefundDetailActivity o11 7", started("orderId", "orderStatus"));
        click("o12", R.id.jorder_item_intdetail);
        assertEquals("InRefundDetailActivity o12 8 user", started("orderId", "orderStatus", "from"));
        click("o1", R.id.jorder_item_red);
        // Pay opens a different booking screen per type: on an hourly order the hourly screen with
        // unit price, hours and date, and on a special order the special screen. On a route order
        // it opens the route screen with adult and child counts and the whole order detail.
        assertEquals("ReserveActivity o1 l1 s1 80.0 3.0 2027-05-01", started("orderId", "localId", "id", "danjia", "hour", "strDate"));
        click("o2", R.id.jorder_item_red);
        assertEquals("ReserveTeseActivity o2 t1 600.00 2027-03-10,2027-03-11", started("orderId", "serviceId", "price", "strDate"));
        click("o3", R.id.jorder_item_red);
        assertEquals("ReserveSelectionCActivity o3 2 1 o3", started("orderId", "cr", "et") + " " + ((ORDERDETAIL) last.getSerializableExtra("orderdetail")).orderId);

        // Confirming o3's gray button sets it to "6" and the row re-renders as closed; confirming
        // o6's red button sets "4", and the row then offers review.
        click("o3", R.id.jorder_item_gray);
        dialog("提示", "确认");
        assertEquals("6", status("o3"));
        assertEquals("已关闭 4 4", state(row("o3")));
        click("o6", R.id.jorder_item_red);
        dialog("确认提醒", "确认");
        assertEquals("4", status("o6"));
        assertEquals("待评价 8 0 评价", state(row("o6")));

        // The review result does not update the row by itself; only after the list is paused and
        // resumed does the reload show o7 completed.
        click("o7", R.id.jorder_item_red);
        assertEquals(200, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        assertEquals("PublishEstimateActivity o7", started("orderId"));
        Intent review = last;
        PublishEstimateActivity p = Robolectric.buildActivity(PublishEstimateActivity.class, review).setup().get();
        ((EditText) p.findViewById(R.id.form_content)).setText("很好");
        p.findViewById(R.id.form_submit).performClick();
        awaitReplies();
        assertTrue(p.isFinishing());
        assertEquals("待评价 8 0 评价", state(row("o7")));
        ctl.pause().resume();
        awaitReplies();
        assertEquals("已完成 4 4", state(row("o7")));

        // The list is paused while o1 is paid by balance in a separately built booking screen;
        // resuming reloads it and shows the new state.
        click("o1", R.id.jorder_item_red);
        ReserveActivity pay = Robolectric.buildActivity(ReserveActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ctl.pause();
        pay.findViewById(R.id.reserve_buy).performClick();
        awaitReplies();
        ShadowDialog.getLatestDialog().findViewById(R.id.zhifu_balance).performClick();
        awaitReplies();
        ctl.resume();
        awaitReplies();
        assertEquals("待接单 4 4", state(row("o1")));
    }

    @Test // job 2: cancelling either dialog changes nothing; a reused row acts for its new order
    public void cancelAndReusedRows() throws Exception {
        open();
        // Declining the close dialog leaves o1 at "0".
        click("o1", R.id.jorder_item_gray);
        dialog("提示", "取消");
        View v = row("o1");
        // Rebinds o1's row view to o6 and checks that every field and the red button's action now
        // belong to o6; declining its confirm leaves o6 at "3".
        list.getAdapter().getView(pos("o6"), v, list);
        assertEquals("进行中 8 0 确认完成", state(v));
        assertEquals("¥300.00元/天|1天", text(v, R.id.jorder_item_money, R.id.jorder_item_longtime));
        v.findViewById(R.id.jorder_item_red).performClick();
        dialog("确认提醒", "取消");
        assertEquals("0 3", status("o1") + " " + status("o6"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Bound again to o9, the same view's detail link opens o9 rather than either earlier
        // order.
        list.getAdapter().getView(pos("o9"), v, list);
        assertEquals("已完成 4 4", state(v));
        v.findViewById(R.id.jorder_item_intdetail).performClick();
        assertEquals("OrderDetailActivity o9", started("orderId"));
    }
}
