/*
 * Drives the local-side order detail screen against the in-process test server, checking what it
 * shows and does for each order status. Each test opens the screen through open, then reads views,
 * dialogs, toasts and started intents through Robolectric shadows. Server-side effects are read
 * back with order, so any step that sends a request must be followed by awaitReplies before
 * asserting. ServerTest reseeds the server before every test.
 */
package com.example.qwanapp.activity.localorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.ServerTest;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.QwanServer;

public class InOrderDetailActivityTest extends ServerTest {
    /**
     * The four mutually exclusive bottom bars. assertBar expects exactly the named one visible,
     * and passing 0 expects all four hidden because no resource id equals 0.
     */
    private static final int[] BARS = {R.id.bottom_state1, R.id.bottom_state2, R.id.bottom_state3, R.id.bottom_state4};

    /**
     * setup runs create, start and resume, where the screen is expected to request the order;
     * awaitReplies then drains the looper until that reply and any follow-up requests are handled.
     */
    private static InOrderDetailActivity open(String orderId) {
        InOrderDetailActivity a = Robolectric.buildActivity(InOrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        awaitReplies();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the drawable resource id the background was created from, so status icons can be
     * told apart without comparing bitmaps.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    private static void assertBar(Activity a, int bar) {
        for (int id : BARS) assertEquals(id == bar, shown(a, id));
    }

    private static void assertHeadShown(Activity a) {
        for (int id : new int[]{R.id.inorder_state, R.id.inorder_statetext, R.id.inorder_btlayout}) assertTrue(shown(a, id));
    }

    /**
     * Returns the order object held in the server state; callChatAndPagesOpen relies on a put on
     * it reaching the server's next reply.
     */
    private static JSONObject order(String orderId) throws Exception {
        JSONArray orders = QwanServer.state().getJSONArray("orders");
        // There is no end condition: an unknown orderId runs i past the array's end, where
        // getJSONObject throws JSONException and fails the test.
        for (int i = 0; ; i++) {
            if (orderId.equals(orders.getJSONObject(i).getString("orderId"))) return orders.getJSONObject(i);
        }
    }

    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    // job 1: statuses 1-5, type 2 rows
    @Test
    public void showsOrderByStatus() {
        // o4 shows the auto-cancel countdown in place of the status head and its buttons layout,
        // and only the first bar.
        InOrderDetailActivity a = open("o4");
        assertFalse(shown(a, R.id.inorder_state));
        assertTrue(shown(a, R.id.inorder_canceldata));
        assertTrue(text(a, R.id.inorder_canceldata).endsWith(" 后自动取消订单"));
        assertFalse(shown(a, R.id.inorder_btlayout));
        assertBar(a, R.id.bottom_state1);
        assertEquals("海埂公园", text(a, R.id.inorder_address));
        assertEquals("09:00开始(4小时)", text(a, R.id.inorder_longtime));

        // For o5 the head shows the refuse time, and the second step icon switches to the refuse
        // drawable.
        a = open("o5");
        assertEquals("已拒绝", text(a, R.id.inorder_state));
        assertEquals("2025-05-20 12:40", text(a, R.id.inorder_statetext));
        assertEquals(R.drawable.refuse, icon(a, R.id.img2));
        assertBar(a, R.id.bottom_state4);

        a = open("o14");
        assertEquals("已接受", text(a, R.id.inorder_state));
        assertEquals(R.drawable.jxz_yellow, icon(a, R.id.img2));
        assertBar(a, R.id.bottom_state2);
        assertFalse(shown(a, R.id.inorder_address_layout));
        assertFalse(shown(a, R.id.inorder_longtime_layout));

        a = open("o7");
        assertEquals("待评价", text(a, R.id.inorder_state));
        assertEquals(R.drawable.dpj_yellow, icon(a, R.id.img3));
        assertBar(a, R.id.bottom_state3);

        // o9 marks the fourth step with its icon and a gray label, shows the finish time row, and
        // leaves no bottom bar.
        a = open("o9");
        assertEquals("已完成", text(a, R.id.inorder_state));
        assertEquals(R.drawable.ywc_yellow, icon(a, R.id.img4));
        assertEquals(a.getResources().getColor(R.color.color_gray_3), ((TextView) a.findViewById(R.id.text4)).getCurrentTextColor());
        assertTrue(shown(a, R.id.inorder_finishdata_layout));
        assertEquals("2025-03-05 14:00", text(a, R.id.inorder_finishdata));
        assertBar(a, 0);
    }

    // job 1: type 4 route block, per person with other fees and per day without
    @Test
    public void routeOrderShowsFees() {
        // o3 is a route order, so the hourly block hides and the route block shows the car fields
        // joined by commas.
        InOrderDetailActivity a = open("o3");
        assertFalse(shown(a, R.id.inorder_detail1_layout));
        assertTrue(shown(a, R.id.inorder_detail2_layout));
        assertEquals("别克GL8,商务型,可载6人,4件行李", text(a, R.id.inorder_selection_car));
        assertEquals("服务费用(3人)", text(a, R.id.inorder_selection_servicetime));
        assertEquals("¥2040.00", text(a, R.id.inorder_selection_servicemoney));
        assertEquals("其他费用(3人)", text(a, R.id.inorder_selection_other));
        assertEquals("¥150.00", text(a, R.id.inorder_selection_othermoney));
        // The paid total is the service fee plus the other fees for 3 people: 2040.00 + 150.00 =
        // 2190.00.
        assertEquals("¥2190.00", text(a, R.id.inorder_selection_paymoney));

        // o6 is charged per day with no other fees, so the other-fee and car rows hide and the
        // total equals the service fee of 300.00.
        a = open("o6");
        assertEquals("服务费用(1天)", text(a, R.id.inorder_selection_servicetime));
        assertEquals("¥300.00", text(a, R.id.inorder_selection_servicemoney));
        assertFalse(shown(a, R.id.inorder_selection_other_layout));
        assertFalse(shown(a, R.id.inorder_selection_car_layout));
        assertEquals("¥300.00", text(a, R.id.inorder_selection_paymoney));
    }

    // job 2: refunding and refunded orders open the refund detail
    @Test
    public void refundOrderOpensRefundDetail() {
        // Both orders are expected to pass the same orderId on to the refund detail screen and to
        // finish this one right after loading.
        for (String id : new String[]{"o11", "o12"}) {
            InOrderDetailActivity a = open(id);
            assertEquals(id, next(a, InRefundDetailActivity.class).getStringExtra("orderId"));
            assertTrue(a.isFinishing());
        }
    }

    // job 3: reject with a reason
    @Test
    public void rejectNeedsReasonAndTellsTraveller() throws Exception {
        InOrderDetailActivity a = open("o4");
        // The count is taken before the click, so only the one message the rejection is expected
        // to add is checked.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getMessages("u1");
        int before = sent.size();
        a.findViewById(R.id.bottom_cancelorder).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.refuse_reason)).setText("  ");
        // A reason of only spaces counts as empty, so the toast shows and the dialog stays open.
        d.findViewById(R.id.refuse_submit).performClick();
        assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.refuse_reason)).setText("那天有事");
        // A real reason closes the dialog at once, but the server update and the redraw arrive
        // only after awaitReplies; the status text is expected to reuse the server's refuseTime.
        d.findViewById(R.id.refuse_submit).performClick();
        assertFalse(d.isShowing());
        awaitReplies();
        assertEquals("2", order("o4").getString("orderStatus"));
        assertEquals("那天有事", order("o4").getString("refuseReason"));
        assertEquals("已拒绝", text(a, R.id.inorder_state));
        assertEquals(order("o4").getString("refuseTime"), text(a, R.id.inorder_statetext));
        assertHeadShown(a);
        assertBar(a, R.id.bottom_state4);
        assertEquals(before + 1, sent.size());
        // The message carries the reason as text plus avatar and nickname attributes, the avatar
        // being server_url with a relative image path appended.
        EMMessage m = sent.get(before);
        assertEquals("那天有事", m.getText());
        assertEquals(a.getString(R.string.server_url) + "img/user1.png", m.getStringAttribute("headimgurl", null));
        assertEquals("旅行者小王", m.getStringAttribute("nickname", null));
    }

    // job 4: accept after the confirm dialog
    @Test
    public void acceptAfterConfirm() throws Exception {
        InOrderDetailActivity a = open("o4");
        a.findViewById(R.id.bottom_acceptorder).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否确认接单？", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        // After yes the stored status is expected to read 1; after no it is expected to read 3,
        // with the screen redrawn as accepted with the second bar.
        d.findViewById(R.id.yes).performClick();
        awaitReplies();
        assertEquals("1", order("o4").getString("orderStatus"));
        a.findViewById(R.id.bottom_acceptorder).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.no).performClick();
        assertFalse(d.isShowing());
        awaitReplies();
        assertEquals("3", order("o4").getString("orderStatus"));
        assertEquals("已接受", text(a, R.id.inorder_state));
        assertHeadShown(a);
        assertBar(a, R.id.bottom_state2);
    }

    // job 5: evaluate the traveller
    @Test
    public void evaluateReloadsAsDone() throws Exception {
        InOrderDetailActivity a = open("o15");
        a.findViewById(R.id.bottom_state3).performClick();
        awaitReplies();
        // The evaluation screen is started for a result, with the order, the user and that user's
        // existing evaluation of this order as extras.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(InPublishEstimateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("o15", i.getStringExtra("orderId"));
        assertEquals("u2", i.getStringExtra("userId"));
        assertEquals("背包客阿美", i.getStringExtra("nickname"));
        assertEquals("1", i.getStringExtra("isUserEvaluation"));
        assertEquals("小林超级热情，带我吃遍了老街！", i.getStringExtra("userContent"));
        assertEquals("5", i.getStringExtra("userOrderLevel"));

        // The evaluation screen is built from the intent the detail screen sent; submitting is
        // expected to finish it with result code 2 and to set the order to 5 on the server.
        InPublishEstimateActivity e = Robolectric.buildActivity(InPublishEstimateActivity.class, i).setup().get();
        ((EditText) e.findViewById(R.id.form_content)).setText("很有礼貌");
        e.findViewById(R.id.form_submit).performClick();
        awaitReplies();
        assertTrue(e.isFinishing());
        assertEquals(2, shadowOf(e).getResultCode());
        assertEquals("5", order("o15").getString("orderStatus"));

        // Passing result code 2 back is expected to make the detail screen reload, now showing the
        // order as finished with no bar.
        shadowOf(a).receiveResult(i, 2, null);
        awaitReplies();
        assertEquals("已完成", text(a, R.id.inorder_state));
        assertBar(a, 0);
    }

    // job 6: call, chat, traveller's page and route
    @Test
    public void callChatAndPagesOpen() throws Exception {
        InOrderDetailActivity a = open("o6");
        a.findViewById(R.id.bottom_callphone_l).performClick();
        // Without the CALL_PHONE grant the tap only requests the permission; after the grant, the
        // same tap dials the order's mobile through a tel: URI.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.bottom_callphone_l).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());

        // The chat intent carries the user's id, avatar URL and nickname; the user block and the
        // route block open that user's page and route line1.
        a.findViewById(R.id.bottom_send2).performClick();
        Intent chat = next(a, ChatActivity.class);
        assertEquals("u1", chat.getStringExtra("userId"));
        assertEquals(a.getString(R.string.server_url) + "img/user1.png", chat.getStringExtra("headimgurl"));
        assertEquals("旅行者小王", chat.getStringExtra("nickname"));
        a.findViewById(R.id.inorder_intoddr).performClick();
        assertEquals("u1", next(a, AboutMeActivity.class).getStringExtra("localId"));
        a.findViewById(R.id.inorder_selection_layout).performClick();
        assertEquals("line1", next(a, SelectionInDetailActivity.class).getStringExtra("serviceId"));

        // In these other states chat opens from different buttons; the ids are kept as strings and
        // parsed back to ints.
        String[][] bars = {{"o4", "" + R.id.bottom_send1}, {"o5", "" + R.id.bottom_state4}};
        for (String[] bar : bars) {
            a = open(bar[0]);
            a.findViewById(Integer.parseInt(bar[1])).performClick();
            assertEquals("u1", next(a, ChatActivity.class).getStringExtra("userId"));
        }

        // With o14's mobile blanked in server state before opening, the call button is expected to
        // show a toast and start no activity.
        order("o14").put("mobile", "");
        a = open("o14");
        a.findViewById(R.id.bottom_callphone_l).performClick();
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
