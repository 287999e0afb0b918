/*
 * Shows one order and drives the actions the user can take on it next. init binds every view and
 * registers the activity as the listener of an OrderDetailModel, and onResume then asks the model
 * for the order named by the "orderId" extra. OnMessageResponse handles each successful reply by
 * its URL suffix: a detail reply copies the order status into orderStatus, then getStatus chooses
 * which panels, step icons and bottom buttons show, and bindingData fills in text and images.
 * Clicks open chat, service, profile, review, refund and payment screens, or ask the model to
 * close or complete the order. Results that come back with code 2 either reload the order or move
 * on to the refund detail screen.
 */
package com.example.qwanapp.activity.userorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.reserve.ReserveActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveTeseActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.WebImageView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view it binds and as the model's response
 * listener, so both callbacks below dispatch on a view id or a request URL.
 */
public class OrderDetailActivity extends BaseActivity implements
		OnClickListener, BusinessResponse {
	/**
	 * Container views whose visibility getStatus and bindingData switch by service type, order
	 * status and which optional fields the reply carries.
	 */
	private LinearLayout selection_information, selection_layout,
			selection_other_layout, bottom_send2, intoddr, send,
			finishdata_layout, fkdata_layout, qrdata_layout, detail1_layout,
			detail2_layout, closebg, bottom_state1, bottom_state2,
			bottom_state3, order_status, selection_car_layout, address_layout,
			longtime_layout, bottom_finishorclose_l;
	/**
	 * Text views mostly filled by bindingData; state, statetext, text2 to text4, qrdata_text and
	 * bottom_finishorclose get their text from getStatus instead.
	 */
	private TextView top_view_title, state, statetext, data, number1, phone,
			number2, cjdata, fkdata, qrdata, finishdata, time,
			longtime, site, people, address, item, money, urule,
			bottom_send1, bottom_payment, bottom_closeorder, refund,
			age, text1, text2, text3, text4, bottom_finishorclose, qrdata_text;
	/**
	 * getStatus changes only the backgrounds of img2 to img4, one more for each later status, to
	 * light up the progress steps.
	 */
	private ImageView top_view_back, img1, img2, img3, img4;
	private RoundImageView ddrimg;
	private TextView nameandsex;
	/**
	 * Status code of the loaded order, copied from model.jorder.orderStatus just before each
	 * getStatus call. It stays empty until the first detail reply, and the empty value matches no
	 * branch in getStatus.
	 */
	private String orderStatus = "";
	/**
	 * Read once from the launching intent; every model request and most screens started from here
	 * receive it.
	 */
	private String orderId = "";
	/**
	 * Sends the requests and keeps the parsed replies (responsePublic, jorder, orderdetail,
	 * userRefundAmount) that the callbacks read after each response.
	 */
	private OrderDetailModel model;
	DecimalFormat decimalFormat;// 格式化小数
	/**
	 * Shows the cancellation rule popup when the underlined rule name is tapped.
	 */
	private ShareDialog dialog;

	private View line1, line2, line3;
	private TextView selection_title, selection_date, selection_people,
			selection_car, selection_linkman, selection_phone,
			selection_meettime, selection_place, selection_remark,
			selection_servicetime, selection_servicemoney, selection_other,
			selection_otherdetail, selection_othermoney, selection_paymoney,
			selection_refund, tese_price, tese_title;
	private WebImageView selection_img, tese_img;
	/**
	 * Adult and child counts parsed from serviceTarget in bindingData, only for service type "4".
	 * The payment click for that type forwards them as "cr" and "et", so they hold the order's
	 * values only after a detail reply for such an order.
	 */
	int crNum, etNum;
	private LinearLayout tese_layout;

	AlertDialog refundDialog;// 退款对话框
	AlertDialog myDialog;// 完成订单对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);

		// init has to run after setContentView, because every findViewById in it searches that
		// layout.
		init();
	}

	private void init() {
		// Always prints two decimals and at least one integer digit: 450 gives "450.00" and 0.5
		// gives "0.50".
		decimalFormat = new DecimalFormat("###0.00");
		orderId = getIntent().getStringExtra("orderId");
		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("订单详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		order_status = (LinearLayout) findViewById(R.id.order_status);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);

		state = (TextView) findViewById(R.id.order_state);

		statetext = (TextView) findViewById(R.id.order_statetext);

		closebg = (LinearLayout) findViewById(R.id.order_closebg);

		data = (TextView) findViewById(R.id.order_closedata);

		number1 = (TextView) findViewById(R.id.order_number1);
		phone = (TextView) findViewById(R.id.order_phone);
		time = (TextView) findViewById(R.id.order_time);
		longtime = (TextView) findViewById(R.id.order_longtime);
		site = (TextView) findViewById(R.id.order_site);
		address = (TextView) findViewById(R.id.order_address);
		item = (TextView) findViewById(R.id.order_item);
		people = (TextView) findViewById(R.id.order_people);
		urule = (TextView) findViewById(R.id.order_urule);
		money = (TextView) findViewById(R.id.order_money);
		refund = (TextView) findViewById(R.id.order_refund);

		intoddr = (LinearLayout) findViewById(R.id.order_intoddr);
		ddrimg = (RoundImageView) findViewById(R.id.order_ddrimg);
		nameandsex = (TextView) findViewById(R.id.order_nameandsex);
		age = (TextView) findViewById(R.id.order_age);
		send = (LinearLayout) findViewById(R.id.order_send);

		number2 = (TextView) findViewById(R.id.order_number2);
		cjdata = (TextView) findViewById(R.id.order_cjdata);
		fkdata = (TextView) findViewById(R.id.order_fkdata);
		qrdata = (TextView) findViewById(R.id.order_qrdata);
		qrdata_text = (TextView) findViewById(R.id.order_qrdata_text);
		finishdata = (TextView) findViewById(R.id.order_finishdata);

		fkdata_layout = (LinearLayout) findViewById(R.id.order_fkdata_layout);
		qrdata_layout = (LinearLayout) findViewById(R.id.order_qrdata_layout);
		finishdata_layout = (LinearLayout) findViewById(R.id.order_finishdata_layout);

		// Underlining the rule name marks it as tappable; its click opens the rule dialog.
		urule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		refund.setOnClickListener(this);
		urule.setOnClickListener(this);
		intoddr.setOnClickListener(this);
		send.setOnClickListener(this);

		tese_layout = (LinearLayout) findViewById(R.id.order_tese_layout);

		tese_img = (WebImageView) findViewById(R.id.order_tese_img);
		tese_title = (TextView) findViewById(R.id.order_tese_title);
		tese_price = (TextView) findViewById(R.id.order_tese_price);
		address_layout = (LinearLayout) findViewById(R.id.order_address_layout);
		longtime_layout = (LinearLayout) findViewById(R.id.order_longtime_layout);

		// The service card, shown only for type "2" orders, opens the service detail screen.
		tese_layout.setOnClickListener(this);

		detail1_layout = (LinearLayout) findViewById(R.id.order_detail1_layout);
		detail2_layout = (LinearLayout) findViewById(R.id.order_detail2_layout);
		selection_information = (LinearLayout) findViewById(R.id.order_selection_information);
		selection_layout = (LinearLayout) findViewById(R.id.order_selection_layout);
		selection_img = (WebImageView) findViewById(R.id.order_selection_img);
		selection_title = (TextView) findViewById(R.id.order_selection_title);
		selection_date = (TextView) findViewById(R.id.order_selection_date);
		selection_people = (TextView) findViewById(R.id.order_selection_people);
		selection_car_layout = (LinearLayout) findViewById(R.id.order_selection_car_layout);
		selection_car = (TextView) findViewById(R.id.order_selection_car);
		selection_linkman = (TextView) findViewById(R.id.order_selection_linkman);
		selection_phone = (TextView) findViewById(R.id.order_selection_phone);
		selection_meettime = (TextView) findViewById(R.id.order_selection_meettime);
		selection_place = (TextView) findViewById(R.id.order_selection_place);
		selection_remark = (TextView) findViewById(R.id.order_selection_remark);
		selection_servicetime = (TextView) findViewById(R.id.order_selection_servicetime);
		selection_servicemoney = (TextView) findViewById(R.id.order_selection_servicemoney);
		selection_other_layout = (LinearLayout) findViewById(R.id.order_selection_other_layout);
		selection_other = (TextView) findViewById(R.id.order_selection_other);
		selection_otherdetail = (TextView) findViewById(R.id.order_selection_otherdetail);
		selection_othermoney = (TextView) findViewById(R.id.order_selection_othermoney);
		selection_paymoney = (TextView) findViewById(R.id.order_selection_paymoney);
		selection_refund = (TextView) findViewById(R.id.order_selection_refund);
		// The selection card opens the selection detail screen; its refund link uses the same
		// confirmation as the other refund link.
		selection_layout.setOnClickListener(this);
		selection_refund.setOnClickListener(this);

		bottom_state1 = (LinearLayout) findViewById(R.id.bottom_state1);
		bottom_state2 = (LinearLayout) findViewById(R.id.bottom_state2);
		bottom_state3 = (LinearLayout) findViewById(R.id.bottom_state3);
		bottom_send1 = (TextView) findViewById(R.id.bottom_send1);
		bottom_closeorder = (TextView) findViewById(R.id.bottom_closeorder);
		bottom_payment = (TextView) findViewById(R.id.bottom_payment);
		bottom_send2 = (LinearLayout) findViewById(R.id.bottom_send2);
		bottom_finishorclose_l = (LinearLayout) findViewById(R.id.bottom_finishorclose_l);
		bottom_finishorclose = (TextView) findViewById(R.id.bottom_finishorclose);
		// The bottom buttons are wired here but shown or hidden only by getStatus once the order
		// is loaded.
		bottom_send2.setOnClickListener(this);
		bottom_finishorclose_l.setOnClickListener(this);
		bottom_state3.setOnClickListener(this);
		bottom_send1.setOnClickListener(this);
		bottom_closeorder.setOnClickListener(this);
		bottom_payment.setOnClickListener(this);

		// The model is created and the listener added in onCreate, before onResume sends the first
		// request, so the first reply already reaches OnMessageResponse.
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the order is fetched again after any screen
		// started from here closes, not only on first launch.
		model.getUserOrderData(orderId);
	}

	/**
	 * Sets panel visibility from the service type and from orderStatus. It must run after
	 * orderStatus is updated and before bindingData, which then decides fkdata_layout again from
	 * paymentTime. Views that a branch does not touch keep what the layout or an earlier call gave
	 * them.
	 */
	private void getStatus() {
		// Type "2" shows the service card with its cover and price line and hides the address and
		// duration rows; e.g. price "99", unit "/次", recievePerson "4" reads "¥99/次 可接待4人".
		if ("2".equals(model.jorder.serviceType)) {
			tese_layout.setVisibility(View.VISIBLE);
			Glide.with(this).load(model.jorder.cover)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c).into(tese_img);
			tese_title.setText(model.jorder.serviceContent);
			tese_price.setText("¥" + model.jorder.currentUnitPrice
					+ model.jorder.unit + " 可接待" + model.jorder.recievePerson
					+ "人");
			address_layout.setVisibility(View.GONE);
			longtime_layout.setVisibility(View.GONE);
		} else {
			tese_layout.setVisibility(View.GONE);
		}
		// Type "4" swaps the first detail block for the second one plus the selection information
		// panel; other types leave the layout's choice in place.
		if ("4".equals(model.jorder.serviceType)) {
			detail1_layout.setVisibility(View.GONE);
			detail2_layout.setVisibility(View.VISIBLE);
			selection_information.setVisibility(View.VISIBLE);
		}
		// Status "0" (awaiting payment): no closed banner, refund links, payment time or finish
		// time, and only bottom_state1 among the bottom bars.
		if ("0".equals(orderStatus)) {
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			state.setText("待支付");
			statetext.setText("旅行的想法已经有了，您还需要再踏出一步");
			refund.setVisibility(View.GONE);
			selection_refund.setVisibility(View.GONE);
			fkdata_layout.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
		} else if ("1".equals(orderStatus)) {
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已支付");
			statetext.setText("当地人将在24小时内给出答复，如未接单，订金将全额返回");
			refund.setVisibility(View.VISIBLE);
			selection_refund.setVisibility(View.VISIBLE);
			fkdata_layout.setVisibility(View.VISIBLE);
			bottom_state1.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		} else if ("2".equals(orderStatus)) {
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			img3.setBackgroundResource(R.drawable.noreceive);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			text3.setText("未接受");
			state.setText("未接受");
			statetext.setText("当地人未接受你的订单，预付款将在48小时内返回你的钱包");
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_layout.setVisibility(View.VISIBLE);
			bottom_state2.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			bottom_finishorclose.setText("关闭订单");
			// setCompoundDrawables draws a drawable only within bounds already set, so the
			// intrinsic size is applied first; the same pattern recurs below.
			Drawable drawable = getResources().getDrawable(
					R.drawable.close_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bottom_finishorclose.setCompoundDrawables(drawable, null, null,
					null);
			bottom_state1.setVisibility(View.GONE);
			refund.setVisibility(View.GONE);
			selection_refund.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		} else if ("3".equals(orderStatus)) {
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			img3.setBackgroundResource(R.drawable.yjs_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已接受");
			statetext.setText("当地人已确认接单，后续会为你做旅行安排，请保持联系电话畅通");
			refund.setVisibility(View.VISIBLE);
			selection_refund.setVisibility(View.VISIBLE);
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_layout.setVisibility(View.VISIBLE);
			bottom_state2.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			bottom_finishorclose.setText("确认订单");
			Drawable drawable = getResources().getDrawable(
					R.drawable.affirm_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bottom_finishorclose.setCompoundDrawables(drawable, null, null,
					null);
			bottom_state1.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		} else if ("4".equals(orderStatus)) {
			if ("4".equals(model.jorder.userOrderStatus)) {
				closebg.setVisibility(View.GONE);
				order_status.setVisibility(View.VISIBLE);
				img2.setBackgroundResource(R.drawable.yzf_yellow);
				text2.setTextColor(getResources().getColor(R.color.color_gray_3));
				img3.setBackgroundResource(R.drawable.yjs_yellow);
				text3.setTextColor(getResources().getColor(R.color.color_gray_3));
				img4.setBackgroundResource(R.drawable.ywc_yellow);
				text4.setTextColor(getResources().getColor(R.color.color_gray_3));
				state.setText("已完成");
				statetext.setText("看过不一样的风景，体验不一样的人生，现在旅行结束，愿美好记忆能伴你前行。");
				fkdata_layout.setVisibility(View.VISIBLE);
				qrdata_layout.setVisibility(View.VISIBLE);
				finishdata_layout.setVisibility(View.VISIBLE);
				bottom_state3.setVisibility(View.VISIBLE);
				bottom_state1.setVisibility(View.GONE);
				refund.setVisibility(View.GONE);
				selection_refund.setVisibility(View.GONE);
				bottom_state2.setVisibility(View.GONE);
			} else if ("5".equals(model.jorder.userOrderStatus)) {
				closebg.setVisibility(View.GONE);
				order_status.setVisibility(View.VISIBLE);
				img2.setBackgroundResource(R.drawable.yzf_yellow);
				text2.setTextColor(getResources().getColor(R.color.color_gray_3));
				img3.setBackgroundResource(R.drawable.yjs_yellow);
				text3.setTextColor(getResources().getColor(R.color.color_gray_3));
				img4.setBackgroundResource(R.drawable.ywc_yellow);
				text4.setTextColor(getResources().getColor(R.color.color_gray_3));
				state.setText("已完成");
				statetext.setText("看过不一样的风景，体验不一样的人生，现在旅行结束，愿美好记忆能伴你前行。");
				fkdata_layout.setVisibility(View.VISIBLE);
				qrdata_layout.setVisibility(View.VISIBLE);
				finishdata_layout.setVisibility(View.VISIBLE);
				bottom_state3.setVisibility(View.GONE);
				bottom_state1.setVisibility(View.GONE);
				refund.setVisibility(View.GONE);
				selection_refund.setVisibility(View.GONE);
				bottom_state2.setVisibility(View.GONE);
			}
		} else if ("5".equals(orderStatus)) {
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			img3.setBackgroundResource(R.drawable.yjs_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			img4.setBackgroundResource(R.drawable.ywc_yellow);
			text4.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已完成");
			statetext.setText("看过不一样的风景，体验不一样的人生，现在旅行结束，愿美好记忆能伴你前行。");
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_layout.setVisibility(View.VISIBLE);
			finishdata_layout.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.GONE);
			refund.setVisibility(View.GONE);
			selection_refund.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
		} else if ("6".equals(orderStatus)) {
			closebg.setVisibility(View.VISIBLE);
			order_status.setVisibility(View.GONE);
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_text.setText("关闭时间：");
			qrdata_layout.setVisibility(View.VISIBLE);
			bottom_state1.setVisibility(View.GONE);
			refund.setVisibility(View.GONE);
			selection_refund.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only replies whose res_code is "1" are handled; any other code leaves the screen as it was.
	 * Each branch is picked by the suffix of the request URL.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.JORDERDETAIL)) {
				// The field is set first because getStatus reads orderStatus, not the model.
				orderStatus = model.jorder.orderStatus;
				getStatus();
				bindingData();
			}
			// finish runs before the close screen starts, so going back from there does not return
			// to this closed order; the close time comes from model.orderdetail, not from jorder.
			if (url.endsWith(ProtocolConst.CLOSEORDER)) {
				finish();
				Intent intent = new Intent(OrderDetailActivity.this,
						CloseOrderAActivity.class);
				intent.putExtra("closeTime", model.orderdetail.closeTime);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			// A completed order is fetched again, and that detail reply redraws the screen with
			// its new status.
			if (url.endsWith(ProtocolConst.COMPLETEORDER)) {
				model.getUserOrderData(orderId);
			}
			// The refund amount reply opens the refund form with request code 100; result code 2
			// from it leads on to the refund detail screen in onActivityResult.
			if (url.endsWith(ProtocolConst.REFUNDAMOUNT)) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderRefundActivity.class);
				intent.putExtra("from", "OrderDetailActivity");
				intent.putExtra("orderId", orderId);
				intent.putExtra("orderStatus", model.jorder.orderStatus);
				intent.putExtra("refundAmount", model.userRefundAmount.userRefundFee);// 自己退款金额
				intent.putExtra("orderAmount", model.jorder.totalPrice);// 支付金额
				intent.putExtra("serviceContent", model.jorder.serviceContent);// 服务名称
				// The form opens with an empty reason and description for the user to fill in.
				intent.putExtra("cause", "");// 退款原因
				intent.putExtra("description", "");// 详细描述
				intent.putExtra("icon", model.jorder.localInfo.icon);// 当地人头像
				intent.putExtra("nickname", model.jorder.localInfo.nickName);// 当地人昵称
				intent.putExtra("sex", model.jorder.localInfo.sex);// 当地人性别
				intent.putExtra("birthday", model.jorder.localInfo.birthday);// 当地人生日
				intent.putExtra("localId", model.jorder.localInfo.userId);// 当地人信息
				intent.putExtra("unSubRuleName", model.jorder.unSubRuleName);// 退订规则名称
				intent.putExtra("unSubRuleContent", model.jorder.unSubRuleContent);// 退订规则内容
				intent.putExtra("unSubRuleDesc", model.jorder.unSubRuleDesc);// 退订规则描述
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * Only result code 2 is acted on. Code 100 (refund form) closes this screen and opens the
	 * refund detail; 200 (review) and 300 (payment) fetch the order again, in addition to the
	 * fetch in onResume that follows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			if (requestCode == 100) {
				finish();
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderRefundDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			if (requestCode == 200) {
				model.getUserOrderData(orderId);
			}
			if (requestCode == 300) {
				model.getUserOrderData(orderId);
			}
		}
	}

	/**
	 * Fills the views from model.jorder. The type "4" part fills the selection block and works out
	 * the fees; everything after it runs for every service type.
	 */
	private void bindingData() {
		if ("4".equals(model.jorder.serviceType)) {
			Glide.with(this).load(model.jorder.cover)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c)
					.into(selection_img);
			selection_title.setText(model.jorder.serviceContent);
			selection_date.setText(model.jorder.bookingDate);
			selection_people.setText(model.jorder.serviceTarget);
			if (!TextUtils.isEmpty(model.jorder.carModel)) {
				selection_car_layout.setVisibility(View.VISIBLE);
				selection_car.setText(model.jorder.carModel + ","
						+ model.jorder.carLevel + ",可载" + model.jorder.carLoad
						+ "," + model.jorder.luggageSpace);
			} else {
				selection_car_layout.setVisibility(View.GONE);
			}
			selection_linkman.setText(model.jorder.linkMan);
			selection_phone.setText(model.jorder.mobile);
			selection_meettime.setText(model.jorder.startTime);
			selection_place.setText(model.jorder.address);
			selection_remark.setText(model.jorder.sayContent);

			// 从出行人描述中解析成人数和儿童数
			crNum = Integer.parseInt(model.jorder.serviceTarget.substring(2,
					model.jorder.serviceTarget.indexOf("儿")).trim());
			// With the line above, this expects the adult count between index 2 and "儿" and the
			// child count after "童": e.g. "成人2儿童1" gives crNum 2 and etNum 1. A missing "儿" or a
			// non-numeric piece throws instead.
			etNum = Integer.parseInt(model.jorder.serviceTarget.substring(
					model.jorder.serviceTarget.indexOf("童") + 1,
					model.jorder.serviceTarget.length()).trim());

			// "p" charges the unit price per traveller: unit price "150" with 2 adults and 1 child
			// shows "¥450.00" and "服务费用(3人)". "t" shows the unit price unformatted with the day
			// count from VerifyUtil.durationToDay; any other value leaves both fields untouched.
			if ("p".equals(model.jorder.chargeLogo)) {
				String totalMoney = decimalFormat.format(Double
						.valueOf(model.jorder.currentUnitPrice)
						* (crNum + etNum));
				selection_servicemoney.setText("¥" + totalMoney);
				selection_servicetime.setText("服务费用(" + (crNum + etNum) + "人)");
			} else if ("t".equals(model.jorder.chargeLogo)) {
				selection_servicemoney.setText("¥"
						+ model.jorder.currentUnitPrice);
				selection_servicetime.setText("服务费用("
						+ VerifyUtil.durationToDay(model.jorder.duration)
						+ "天)");
			}

			// The other fee row appears only when a description exists, and is multiplied per
			// traveller the same way: otherPrice "20" for 3 people shows "¥60.00".
			if (TextUtils.isEmpty(model.jorder.otherPriceDesc)) {
				selection_other_layout.setVisibility(View.GONE);
			} else {
				selection_other_layout.setVisibility(View.VISIBLE);
				selection_other.setText("其他费用(" + (crNum + etNum) + "人)");
				selection_otherdetail.setText(model.jorder.otherPriceDesc);
				selection_othermoney.setText("¥"
						+ decimalFormat.format(Double
								.valueOf(model.jorder.otherPrice)
								* (crNum + etNum)));
			}
			// The total is shown as sent, without formatting.
			selection_paymoney.setText("¥" + model.jorder.totalPrice);
		}

		// Fields from here on are filled for every service type.
		data.setText(model.jorder.closeTime);
		number1.setText(model.jorder.orderNo);
		phone.setText(model.jorder.mobile);
		time.setText(model.jorder.bookingDate);
		// E.g. startTime "09:00" with duration "4" reads "09:00开始(4小时)".
		longtime.setText(model.jorder.startTime + "开始" + "("
				+ model.jorder.duration + "小时)");

		site.setText(model.jorder.bookingAreaName);
		address.setText(model.jorder.address);
		item.setText(model.jorder.serviceContent);
		people.setText(model.jorder.serviceTarget);
		urule.setText(model.jorder.unSubRuleName);
		money.setText("¥" + model.jorder.totalPrice + "元");
		// The guide's avatar is cropped to a circle and cached on disk, with a placeholder shown
		// until it loads.
		Glide.with(this)
				.load(model.jorder.localInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(OrderDetailActivity.this))
				.placeholder(R.drawable.default_head2).into(ddrimg);
		nameandsex.setText(model.jorder.localInfo.nickName);
		// Sex "M" or "F" puts the matching icon to the right of the nickname; any other value adds
		// none.
		if ("M".equals(model.jorder.localInfo.sex)) {
			Drawable drawable = getResources()
					.getDrawable(R.drawable.mine_boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		} else if ("F".equals(model.jorder.localInfo.sex)) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.mine_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		}
		if (!TextUtils.isEmpty(model.jorder.localInfo.birthday)) {
			// The birthday is read as four year digits then two month digits, so it needs at least
			// six characters: "19900512" passes "1990" and "05" to VerifyUtil.getAge.
			int userage = VerifyUtil.getAge(
					model.jorder.localInfo.birthday.substring(0, 4),
					model.jorder.localInfo.birthday.substring(4, 6));
			age.setText(userage + "岁");
		} else {
			age.setVisibility(View.GONE);
		}
		number2.setText(model.jorder.orderNo);
		cjdata.setText(model.jorder.createTime);
		// This check runs after getStatus, so paymentTime alone decides whether the payment time
		// row shows.
		if (TextUtils.isEmpty(model.jorder.paymentTime)) {
			fkdata_layout.setVisibility(View.GONE);
		} else {
			fkdata_layout.setVisibility(View.VISIBLE);
			fkdata.setText(model.jorder.paymentTime);
		}
		// The third time row shows the refusal time for status "2", the closing time for "6" and
		// the acceptance time otherwise.
		if ("2".equals(model.jorder.orderStatus)) {
			qrdata.setText(model.jorder.refuseTime);
		} else if ("6".equals(model.jorder.orderStatus)) {
			qrdata.setText(model.jorder.closeTime);
		} else {
			qrdata.setText(model.jorder.acceptTime);
		}
		finishdata.setText(model.jorder.confirmTime);
	}

	/**
	 * Every clickable view shares this listener; the view id chooses the action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// The review screen returns with request code 200, which triggers a reload on result code
		// 2.
		case R.id.bottom_state3:
			Intent intent2 = new Intent(OrderDetailActivity.this,
					PublishEstimateActivity.class);
			intent2.putExtra("orderId", orderId);
			startActivityForResult(intent2, 200);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// All three chat buttons open a chat with the order's guide.
		case R.id.bottom_send1:
		case R.id.bottom_send2:
		case R.id.order_send:
			Intent intent = new Intent(OrderDetailActivity.this,
					ChatActivity.class);
			intent.putExtra("userId", model.jorder.localInfo.userId);
			intent.putExtra("headimgurl", model.jorder.localInfo.icon);
			intent.putExtra("nickname", model.jorder.localInfo.nickName);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.order_tese_layout:
			Intent teseIntent = new Intent(OrderDetailActivity.this,
					TeseDetailActivity.class);
			teseIntent.putExtra("serviceId", model.jorder.serviceId);
			teseIntent.putExtra("localUserId", model.jorder.localInfo.userId);
			startActivity(teseIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// Shows the cancellation rule name and content from the loaded order.
		case R.id.order_urule:
			dialog.tuidingDialog(model.jorder.unSubRuleName,
					model.jorder.unSubRuleContent);
			break;
		// Both refund links first ask for confirmation; no request is sent until the user
		// confirms.
		case R.id.order_refund:
		case R.id.order_selection_refund:
			showRefundDialog();
			break;
		case R.id.order_selection_layout:
			Intent selectionIntent = new Intent(OrderDetailActivity.this,
					SelectionInDetailActivity.class);
			selectionIntent.putExtra("serviceId", model.jorder.serviceId);
			startActivity(selectionIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.order_intoddr:
			Intent intent1 = new Intent(OrderDetailActivity.this,
					IndigeneDetailActivity.class);
			intent1.putExtra("localId", model.jorder.localInfo.userId);
			startActivity(intent1);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// A close request whose success reply finishes this screen and opens the close result
		// screen.
		case R.id.bottom_closeorder:
			model.closeOrder(orderId);
			break;
		// Reopens the booking screen that matches the service type, prefilled from the saved
		// order, with request code 300; types other than "1", "2" and "4" do nothing.
		case R.id.bottom_payment:
			if ("1".equals(model.jorder.serviceType)) {
				Intent intent3 = new Intent(OrderDetailActivity.this,
						ReserveActivity.class);
				intent3.putExtra("from", "OrderDetailActivity");
				intent3.putExtra("orderId", orderId);
				intent3.putExtra("localId", model.jorder.localInfo.userId);
				intent3.putExtra("localName", model.jorder.localInfo.nickName);
				intent3.putExtra("id", model.jorder.serviceId);
				intent3.putExtra("name", model.jorder.serviceContent);
				intent3.putExtra("money", "(¥" + model.jorder.currentUnitPrice
						+ "元/小时)");
				// parseDouble throws if currentUnitPrice is empty or not a number.
				intent3.putExtra("danjia",
						Double.parseDouble(model.jorder.currentUnitPrice));
				intent3.putExtra("serviceSchedule",
						model.jorder.serviceSchedule);
				intent3.putExtra("ruleName", model.jorder.unSubRuleName);
				intent3.putExtra("ruleContent", model.jorder.unSubRuleContent);
				intent3.putExtra("ruleDescription", model.jorder.unSubRuleDesc);
				intent3.putExtra("serviceTarget", model.jorder.serviceTarget);
				intent3.putExtra("strDate", model.jorder.bookingDate);
				intent3.putExtra("areaId", model.jorder.bookingAreaId);
				intent3.putExtra("bookingAreaName",
						model.jorder.bookingAreaName);
				intent3.putExtra("address", model.jorder.address);
				intent3.putExtra("mobile", model.jorder.mobile);
				// An empty duration sends 0, so parseDouble is never called with empty text.
				if (!TextUtils.isEmpty(model.jorder.duration)) {
					intent3.putExtra("hour",
							Double.parseDouble(model.jorder.duration));
				} else {
					intent3.putExtra("hour", 0);
				}
				intent3.putExtra("startTime", model.jorder.startTime);
				intent3.putExtra("sayContent", model.jorder.sayContent);
				startActivityForResult(intent3, 300);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else if ("2".equals(model.jorder.serviceType)) {
				Intent intent3 = new Intent(OrderDetailActivity.this,
						ReserveTeseActivity.class);
				intent3.putExtra("orderId", orderId);
				intent3.putExtra("localUserId", model.jorder.localInfo.userId);
				intent3.putExtra("nickname", model.jorder.localInfo.nickName);
				intent3.putExtra("serviceId", model.jorder.serviceId);
				intent3.putExtra("serviceContent", model.jorder.serviceContent);
				intent3.putExtra("price", model.jorder.currentUnitPrice);
				intent3.putExtra("unSubRuleName", model.jorder.unSubRuleName);
				intent3.putExtra("unSubRuleContent",
						model.jorder.unSubRuleContent);
				intent3.putExtra("maxNum", model.jorder.recievePerson);
				intent3.putExtra("serviceTarget", model.jorder.serviceTarget);
				intent3.putExtra("strDate", model.jorder.bookingDate);
				intent3.putExtra("mobile", model.jorder.mobile);
				intent3.putExtra("chargeLogo", model.jorder.chargeLogo);
				intent3.putExtra("sayContent", model.jorder.sayContent);
				startActivityForResult(intent3, 300);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else if ("4".equals(model.jorder.serviceType)) {
				Intent Sintent = new Intent(OrderDetailActivity.this,
						ReserveSelectionCActivity.class);
				Sintent.putExtra("orderId", orderId);
				Sintent.putExtra("from", "OrderDetailActivity");
				// These counts come from bindingData, which parses them only for type "4" orders.
				Sintent.putExtra("cr", crNum);
				Sintent.putExtra("et", etNum);
				// Passing the whole jorder as an extra requires its class to be Serializable or
				// Parcelable.
				Sintent.putExtra("orderdetail", model.jorder);
				startActivityForResult(Sintent, 300);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		// The action follows the label getStatus set: "关闭订单" (status "2") sends a close request,
		// "确认订单" (status "3") opens the completion dialog, and any other text does nothing.
		case R.id.bottom_finishorclose_l:
			String statusText = bottom_finishorclose.getText().toString();
			if ("关闭订单".equals(statusText)) {
				model.closeOrder(orderId);
			} else if ("确认订单".equals(statusText)) {
				orderFinishDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the refund confirmation dialog; only its confirm button starts the refund flow.
	 */
	private void showRefundDialog() {
		refundDialog = new AlertDialog.Builder(this).create();
		// show() comes before the window is changed and setContentView is called, so the custom
		// view replaces the layout the dialog sets up when first shown.
		refundDialog.show();
		Window window = refundDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		// The screen behind the full-width dialog is darkened to 80 percent.
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout,
				null);
		window.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		// The view with id yes is labelled cancel and only dismisses; the view with id no is
		// labelled confirm and also asks for the refund amount, whose reply opens the refund form.
		TextView left = (TextView) view.findViewById(R.id.yes);
		TextView right = (TextView) view.findViewById(R.id.no);
		dialog_title.setText("确认提醒");
		dialog_message.setText("退款后订单将会被取消，请问是否确认退款。");
		left.setText("取消");
		right.setText("确认");
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refundDialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refundDialog.dismiss();
				model.getRefundAmount(orderId);
			}
		});
		// Taps outside the dialog do not dismiss it; only its two buttons do.
		refundDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same transition as the back arrow in the top bar.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// Back is handled here; every other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the completion confirmation from the same layout; confirm sends completeOrder, and
	 * its success reply reloads the order so the completed view appears.
	 */
	public void orderFinishDialog() {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout,
				null);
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
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				model.completeOrder(orderId);
			}
		});
		myDialog.setCanceledOnTouchOutside(false);
	}
}
