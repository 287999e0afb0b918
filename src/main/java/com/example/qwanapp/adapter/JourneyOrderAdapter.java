/*
 * Shows a user's journey orders as list rows and routes each row's taps to the matching screen or
 * confirmation dialog. getView recycles row views through an ItemViewTag holder, then fills them
 * from one ORDERDETAIL. userOrderStatus picks the status label and the caption and visibility of a
 * gray and a red action button, while serviceType picks how duration and unit price are written.
 * The row's click listeners open guide, detail, refund, booking or review activities, casting the
 * context to Activity for transitions and results. Close and complete actions go through
 * orderCloseDialog and orderFinishDialog, whose confirm buttons call the shared OrderDetailModel.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.activity.reserve.ReserveActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveTeseActivity;
import com.example.qwanapp.activity.userorder.OrderDetailActivity;
import com.example.qwanapp.activity.userorder.OrderRefundDetailActivity;
import com.example.qwanapp.activity.userorder.PublishEstimateActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The context passed in must be an Activity, because the listeners cast it to call
 * overridePendingTransition and startActivityForResult; any other context throws
 * ClassCastException on the first tap.
 */
public class JourneyOrderAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The empty initial list is always replaced by the constructor argument, which is kept by
     * reference, so items the caller later adds to or removes from its own list show up here after
     * notifyDataSetChanged.
     */
    public ArrayList<ORDERDETAIL> datasource = new ArrayList<ORDERDETAIL>();
    /**
     * Receives the closeOrder and completeOrder calls from the two dialogs; the adapter never
     * reads anything back from it.
     */
    private OrderDetailModel model;

    public JourneyOrderAdapter(Context context,
                               ArrayList<ORDERDETAIL> data, OrderDetailModel model) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        datasource = data;
        this.model = model;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the shared list, so a null list given to the
        // constructor fails here with NullPointerException.
        return datasource.size();
    }

    @Override
    public Object getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag tag;
        // Only fresh rows are inflated and searched with findViewById; recycled rows reuse the
        // holder kept in their tag. Every view field below must therefore be set on each bind, or
        // values from the order shown before in that row remain.
        if (convertView == null) {
            tag = new ItemViewTag();
            // Inflated with a null parent, so the row is not attached here and ListView attaches
            // it after getView returns.
            convertView = mInflater.inflate(R.layout.activity_jorder_item,
                    null);
            tag.jorder_item_intouser = (LinearLayout) convertView
                    .findViewById(R.id.jorder_item_intouser);
            tag.jorder_item_img = (RoundImageView) convertView
                    .findViewById(R.id.jorder_item_img);
            tag.jorder_item_username = (TextView) convertView
                    .findViewById(R.id.jorder_item_username);
            tag.jorder_item_state = (TextView) convertView
                    .findViewById(R.id.jorder_item_state);
            tag.jorder_item_title = (TextView) convertView
                    .findViewById(R.id.jorder_item_title);
            tag.jorder_item_num = (TextView) convertView
                    .findViewById(R.id.jorder_item_num);
            tag.jorder_item_data = (TextView) convertView
                    .findViewById(R.id.jorder_item_data);
            tag.jorder_item_longtime = (TextView) convertView
                    .findViewById(R.id.jorder_item_longtime);
            tag.jorder_item_intdetail = (LinearLayout) convertView
                    .findViewById(R.id.jorder_item_intdetail);

            tag.jorder_item_money = (TextView) convertView
                    .findViewById(R.id.jorder_item_money);
            tag.jorder_item_allmoney = (TextView) convertView
                    .findViewById(R.id.jorder_item_allmoney);

            tag.jorder_item_gray = (TextView) convertView
                    .findViewById(R.id.jorder_item_gray);
            tag.jorder_item_red = (TextView) convertView
                    .findViewById(R.id.jorder_item_red);

            convertView.setTag(tag);
        } else {
            tag = (ItemViewTag) convertView.getTag();
        }


        // Final so the anonymous listeners below capture this row's order; each bind installs new
        // listeners, so a recycled row never acts on the order it showed before.
        final ORDERDETAIL order = datasource.get(position);

        /**
         * 本地向导信息
         */
        tag.jorder_item_intouser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the guide's profile keyed by localInfo.userId. order.localInfo must be
                // non-null here and for the avatar and nickname lines below.
                Intent intent = new Intent(mContext, IndigeneDetailActivity.class);
                intent.putExtra("localId", order.localInfo.userId);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.change_in, R.anim.change_out);
            }
        });
        // Avatar is cached on disk in all forms, cropped to a circle and shows the default head
        // until the image loads.
        Glide.with(mContext).load(order.localInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(mContext)).placeholder(R.drawable.default_head2).into(tag.jorder_item_img);
        tag.jorder_item_username.setText(order.localInfo.nickName);
        /**
         *   0	未付款
         *   1	已付款
         *   2	未接受
         *   3	进行中
         *   4	待评价
         *   5	订单完成
         *   6	已关闭
         *   7	退款中
         *   8	退款成功
         */
        if ("0".equals(order.userOrderStatus)) {
            // Status chain: gray is shown only for "0", as close order, and red shows pay for "0",
            // confirm completion for "3" and review for "4". For "3" and "4" gray is GONE, so red
            // takes its space; other hidden buttons are INVISIBLE and keep their width. A null
            // status or one outside "0" to "8" matches no branch and leaves the recycled row's
            // label and buttons as they were.
            tag.jorder_item_state.setText("待付款");
            tag.jorder_item_gray.setVisibility(View.VISIBLE);
            tag.jorder_item_gray.setText("关闭订单");
            tag.jorder_item_red.setVisibility(View.VISIBLE);
            tag.jorder_item_red.setText("付款");
        } else if ("1".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("待接单");
            tag.jorder_item_gray.setVisibility(View.INVISIBLE);
            tag.jorder_item_red.setVisibility(View.INVISIBLE);
        } else if ("2".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("未接受");
            tag.jorder_item_gray.setVisibility(View.INVISIBLE);
            tag.jorder_item_red.setVisibility(View.INVISIBLE);
        } else if ("3".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("进行中");
            tag.jorder_item_gray.setVisibility(View.GONE);
            tag.jorder_item_red.setVisibility(View.VISIBLE);
            tag.jorder_item_red.setText("确认完成");
        } else if ("4".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("待评价");
            tag.jorder_item_gray.setVisibility(View.GONE);
            tag.jorder_item_red.setVisibility(View.VISIBLE);
            tag.jorder_item_red.setText("评价");
        } else if ("5".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("已完成");
            tag.jorder_item_gray.setVisibility(View.INVISIBLE);
            tag.jorder_item_red.setVisibility(View.INVISIBLE);
        } else if ("6".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("已关闭");
            tag.jorder_item_gray.setVisibility(View.INVISIBLE);
            tag.jorder_item_red.setVisibility(View.INVISIBLE);
        } else if ("7".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("退款中");
            tag.jorder_item_gray.setVisibility(View.INVISIBLE);
            tag.jorder_item_red.setVisibility(View.INVISIBLE);
        } else if ("8".equals(order.userOrderStatus)) {
            tag.jorder_item_state.setText("退款成功");
            tag.jorder_item_gray.setVisibility(View.INVISIBLE);
            tag.jorder_item_red.setVisibility(View.INVISIBLE);
        }

        // The title is set on every bind, while the lines below hide or show their views depending
        // on whether their text is present.
        tag.jorder_item_title.setText(order.serviceContent);
        if (TextUtils.isEmpty(order.serviceTarget)) {
            // The tourist count line collapses when serviceTarget is null or empty.
            tag.jorder_item_num.setVisibility(View.GONE);
        } else {
            tag.jorder_item_num.setVisibility(View.VISIBLE);
            tag.jorder_item_num.setText("游客人数：" + order.serviceTarget);
        }
        if (TextUtils.isEmpty(order.bookingDate)) {
            tag.jorder_item_data.setVisibility(View.GONE);
        } else {
            tag.jorder_item_data.setVisibility(View.VISIBLE);
            // Booking dates longer than 21 characters are cut to their first 21 plus "...". A
            // 30-character string shows characters 0 to 20 and the ellipsis; a string of 21 or
            // fewer characters is shown whole.
            if (order.bookingDate.length() > 21) {
                tag.jorder_item_data.setText("服务时间：" + order.bookingDate.substring(0, 21) + "...");
            } else {
                tag.jorder_item_data.setText("服务时间：" + order.bookingDate);
            }
        }

        //服务单位  1	按小时
        if ("1".equals(order.serviceType)) {
            // Duration text depends on serviceType: "1" appends hours to duration, "2" counts days
            // from bookingDate and "4" converts duration through VerifyUtil.durationToDay. A
            // single space is written when the source is empty, and any other type leaves the
            // recycled text unchanged.
            if (!TextUtils.isEmpty(order.duration)) {
                tag.jorder_item_longtime.setText(order.duration + "小时");
            } else {
                tag.jorder_item_longtime.setText(" ");
            }
        } else if ("2".equals(order.serviceType)) {
            if (!TextUtils.isEmpty(order.bookingDate)) {
                // Days are the comma count plus one, with bookingDate read as comma-separated
                // dates. For example, "a,b,c" has two commas, so the row shows 3天.
                int j = 1;
                Pattern p = Pattern.compile(",");
                Matcher m = p.matcher(order.bookingDate);
                while (m.find()) {
                    j++;
                }

                tag.jorder_item_longtime.setText(j + "天");
            } else {
                tag.jorder_item_longtime.setText(" ");
            }
        } else if ("4".equals(order.serviceType)) {
            //时常需要转化（1.0天）
            if (!TextUtils.isEmpty(order.duration)) {
                tag.jorder_item_longtime.setText(VerifyUtil.durationToDay(order.duration) + "天");
            } else {
                tag.jorder_item_longtime.setText(" ");
            }

        }

        /**
         * 跳转 订单详情
         */
        tag.jorder_item_intdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detail tap routes by status. "7" opens the refund detail with request code 100,
                // so the host activity's onActivityResult receives the outcome. "8" opens the
                // refund detail marked as from "user", and "0" through "6" open the plain order
                // detail. Any other status does nothing.
                if ("7".equals(order.userOrderStatus)) {
                    Intent intent = new Intent(mContext, OrderRefundDetailActivity.class);
                    intent.putExtra("orderStatus", order.userOrderStatus);
                    intent.putExtra("orderId", order.orderId);
                    ((Activity) mContext).startActivityForResult(intent, 100);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.change_in, R.anim.change_out);
                } else if ("8".equals(order.userOrderStatus)) {
                    Intent intent = new Intent(mContext, InRefundDetailActivity.class);
                    intent.putExtra("orderStatus", order.userOrderStatus);
                    intent.putExtra("from", "user");
                    intent.putExtra("orderId", order.orderId);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.change_in, R.anim.change_out);
                } else if ("0".equals(order.userOrderStatus) || "1".equals(order.userOrderStatus) || "2".equals(order.userOrderStatus) || "3".equals(order.userOrderStatus) || "4".equals(order.userOrderStatus) || "5".equals(order.userOrderStatus) || "6".equals(order.userOrderStatus)) {
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("orderId", order.orderId);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.change_in, R.anim.change_out);
                }
            }
        });

        //服务单位  1	按小时  2	按人 4	按天
        if ("1".equals(order.serviceType)) {
            // The price suffix is the fixed "元/小时" for hourly type "1", while types "2" and "4"
            // append order.unit; any other type keeps the recycled text.
            tag.jorder_item_money.setText("¥" + order.currentUnitPrice + "元/小时");
        } else if ("2".equals(order.serviceType)) {
            tag.jorder_item_money.setText("¥" + order.currentUnitPrice + order.unit);
        } else if ("4".equals(order.serviceType)) {
            tag.jorder_item_money.setText("¥" + order.currentUnitPrice + order.unit);
        }

        // The total is shown as sent, with no formatting or rounding.
        tag.jorder_item_allmoney.setText("合计：¥" + order.totalPrice + "元");

        // Captions are read after the status chain, so they hold this bind's captions. The
        // listeners compare these captured strings, not the live text, to choose their action.
        final String gray = tag.jorder_item_gray.getText().toString();
        final String red = tag.jorder_item_red.getText().toString();
        /**
         * 订单操作（关闭，付款，确认完成，评价）
         */
        tag.jorder_item_gray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the close caption gives the gray button an action, and it asks for
                // confirmation before anything is sent to the model.
                if ("关闭订单".equals(gray)) {
                    orderCloseDialog(order.orderId);
                }
            }
        });

        tag.jorder_item_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The red action is chosen by caption. Pay reopens the booking screen that fits
                // the order's serviceType, review opens PublishEstimateActivity with request code
                // 200 and confirm completion opens the finish dialog.
                if ("付款".equals(red)) {
                    if ("1".equals(order.serviceType)) {
                        // For hourly bookings, currentUnitPrice is also parsed as a double. It
                        // must be numeric or parseDouble throws NumberFormatException, and a null
                        // value throws NullPointerException.
                        Intent intent = new Intent(
                                mContext,
                                ReserveActivity.class);
                        intent.putExtra("from", "OrderDetailActivity");
                        intent.putExtra("orderId", order.orderId);
                        intent.putExtra("localId", order.localInfo.userId);
                        intent.putExtra("localName", order.localInfo.nickName);
                        intent.putExtra("id", order.serviceId);
                        intent.putExtra("name", order.serviceContent);
                        intent.putExtra("money", "(¥" + order.currentUnitPrice + "元/小时)");
                        intent.putExtra("danjia", Double.parseDouble(order.currentUnitPrice));
                        intent.putExtra("serviceSchedule", order.serviceSchedule);
                        //附加条款
                        intent.putExtra("ruleName", order.unSubRuleName);
                        intent.putExtra("ruleContent", order.unSubRuleContent);
                        intent.putExtra("ruleDescription", order.unSubRuleDesc);

                        intent.putExtra("serviceTarget", order.serviceTarget);
                        intent.putExtra("strDate", order.bookingDate);
                        intent.putExtra("areaId", order.bookingAreaId);
                        intent.putExtra("bookingAreaName", order.bookingAreaName);
                        intent.putExtra("address", order.address);
                        intent.putExtra("mobile", order.mobile);
                        if (!TextUtils.isEmpty(order.duration)) {
                            // A non-empty duration is parsed as double hours. An empty one stores
                            // the int literal 0, so in that case the extra holds an Integer rather
                            // than a Double.
                            intent.putExtra("hour", Double.parseDouble(order.duration));
                        } else {
                            intent.putExtra("hour", 0);
                        }

                        intent.putExtra("startTime", order.startTime);
                        intent.putExtra("sayContent", order.sayContent);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.change_in, R.anim.change_out);
                    } else if ("2".equals(order.serviceType)) {
                        // Type "2" passes the price as its original string and recievePerson as
                        // maxNum, unlike the hourly path, which sends a parsed double.
                        Intent intent = new Intent(
                                mContext,
                                ReserveTeseActivity.class);
                        intent.putExtra("orderId", order.orderId);
                        //本地向导信息
                        intent.putExtra("localUserId", order.localInfo.userId);
                        intent.putExtra("nickname", order.localInfo.nickName);
                        intent.putExtra("serviceId", order.serviceId);
                        intent.putExtra("serviceContent", order.serviceContent);
                        intent.putExtra("price", order.currentUnitPrice);
                        intent.putExtra("unSubRuleName", order.unSubRuleName);
                        intent.putExtra("unSubRuleContent", order.unSubRuleContent);
                        intent.putExtra("maxNum", order.recievePerson);
                        intent.putExtra("serviceTarget", order.serviceTarget);
                        intent.putExtra("strDate", order.bookingDate);
                        intent.putExtra("mobile", order.mobile);
                        intent.putExtra("chargeLogo", order.chargeLogo);
                        intent.putExtra("sayContent", order.sayContent);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.change_in, R.anim.change_out);
                    } else if ("4".equals(order.serviceType)) {
                        //解析人数：前两个字符之后到“儿”为成人数，“童”之后为儿童数
                        int crNum = Integer.parseInt(order.serviceTarget.substring(2, order.serviceTarget.indexOf("儿")).trim());
                        // Adult and child counts come from serviceTarget. Adults are the text from
                        // index 2 up to the first "儿", children the text after the first "童" to
                        // the end, both trimmed. "成人2 儿童1" gives substring(2,4) "2 ", so 2 adults,
                        // and "1", so 1 child. A missing "儿" makes indexOf return -1 and substring
                        // throw; non-numeric pieces throw NumberFormatException.
                        int etNum = Integer.parseInt(order.serviceTarget.substring(order.serviceTarget.indexOf("童") + 1, order.serviceTarget.length()).trim());
                        Intent intent = new Intent(
                                mContext,
                                ReserveSelectionCActivity.class);
                        intent.putExtra("orderId", order.orderId);
                        intent.putExtra("from", "OrderDetailActivity");
                        intent.putExtra("cr", crNum);
                        intent.putExtra("et", etNum);
                        // The whole order object travels as an extra, which the putExtra overloads
                        // allow only because ORDERDETAIL is Serializable or Parcelable.
                        intent.putExtra("orderdetail", order);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.change_in, R.anim.change_out);
                    }
                } else if ("评价".equals(red)) {
                    Intent intent = new Intent(mContext, PublishEstimateActivity.class);
                    intent.putExtra("orderId", order.orderId);
                    ((Activity) mContext).startActivityForResult(intent, 200);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.change_in, R.anim.change_out);
                } else if ("确认完成".equals(red)) {
                    orderFinishDialog(order.orderId);
                }

            }
        });
        return convertView;
    }

    /**
     * A view holder stored in each row's tag, so findViewById runs once per inflated row rather
     * than on every bind.
     */
    class ItemViewTag {
        private LinearLayout jorder_item_intouser;
        private RoundImageView jorder_item_img;
        private TextView jorder_item_username, jorder_item_state,
                jorder_item_title, jorder_item_num, jorder_item_data,
                jorder_item_longtime;
        private LinearLayout jorder_item_intdetail;

        private TextView jorder_item_money, jorder_item_allmoney;
        private TextView jorder_item_gray, jorder_item_red;

    }

    /**
     * These hold the most recently created dialogs. Their button listeners dismiss through the
     * fields, so each call replaces the reference that later taps act on.
     */
    AlertDialog myDialog, closeDialog;

    /**
     * Completion confirmation: the "yes" view is labeled cancel and only dismisses, and the "no"
     * view is labeled confirm, dismisses and then calls model.completeOrder. The dialog is shown
     * before its content is set because AlertDialog installs its own content while showing, which
     * would otherwise replace this view.
     */
    public void orderFinishDialog(final String orderId) {

        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        Window window = myDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, fully opaque, with the background behind it dimmed to
        // 0.8, centred by the gravity set below.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_layout, null);
        window.setContentView(view);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView) view
                .findViewById(R.id.dialog_message);
        TextView left = (TextView) view.findViewById(R.id.yes);
        TextView right = (TextView) view.findViewById(R.id.no);
        dialog_title.setText("确认提醒");
        dialog_message.setText("请确认是否已完成服务，确认后订单状态将更变，预付款也将进入对方账户中。");
        left.setText("取消");
        right.setText("确认");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Dismissed before the model call, so the dialog is gone whether or not the
                // request succeeds.
                model.completeOrder(orderId);
            }
        });
        // Outside taps do not dismiss it, but the back key still can, since cancelability is left
        // at its default.
        myDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the same layout as the finish dialog with the button roles swapped: "yes" is labeled
     * confirm, dismisses and calls model.closeOrder, while "no" is labeled cancel and only
     * dismisses. It is also shown before its content view is set, for the same reason.
     */
    public void orderCloseDialog(final String orderId) {
        closeDialog = new AlertDialog.Builder(mContext).create();
        closeDialog.show();
        Window window = closeDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_layout, null);
        window.setContentView(view);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView) view
                .findViewById(R.id.dialog_message);
        TextView left = (TextView) view.findViewById(R.id.yes);
        TextView right = (TextView) view.findViewById(R.id.no);
        dialog_title.setText("提示");
        dialog_message.setText("是否关闭订单");
        left.setText("确认");
        right.setText("取消");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                // The model is asked to close only this order's id, captured when the dialog was
                // opened.
                model.closeOrder(orderId);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
            }
        });
        closeDialog.setCanceledOnTouchOutside(false);
    }
}
