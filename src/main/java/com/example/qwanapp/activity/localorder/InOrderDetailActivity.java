/*
 * Shows one order from the side of the user who received it and lets that user accept or refuse
 * it, chat with or call the other party, open the linked service or profile, and start an
 * evaluation. init binds every view and asks OrderDetailModel for the order, and each server reply
 * comes back through OnMessageResponse. A detail reply either hands refund orders to
 * InRefundDetailActivity or runs getStatus and then bindingData, which lay out and fill the screen
 * from model.jorder. Accepting, refusing and returning from the evaluation screen each request the
 * detail again, so the screen is rebuilt in place from fresh data. The state shared across these
 * steps is model, orderId and orderStatus.
 */
package com.example.qwanapp.activity.localorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.insthub.BeeFramework.view.WebImageView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单详情界面
 *
 */
public class InOrderDetailActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	private TextView top_view_title;
	private ImageView top_view_back;
	
	private TextView state;//当前状态
	private TextView statetext;//状态描述

	/**
	 * getStatus recolors only steps 2 to 4 as the status advances; img1 and text1 keep their
	 * layout look in every status.
	 */
	private ImageView img1,img2,img3,img4;//状态图标
	private View line1,line2,line3;//状态线
	private TextView text1,text2,text3,text4;//状态名
	
	private LinearLayout intoddr;
	private RoundImageView ddrimg;//当地人头像
	private TextView nameandsex;//姓名和性别
	private TextView age;//年龄
	
	/**
	 * The countdown text is always filled by bindingData, but getStatus shows it only for status 1
	 * and hides it for statuses 2 to 5.
	 */
	private TextView canceldata;//自动取消支付的时间
	
	private TextView item;//当地人服务的项目名称
	private TextView number;//订单编号
	private TextView phone;//联系电话
	private TextView time;//游玩时间
	private TextView site;//服务地点
	private LinearLayout inorder_address_layout, inorder_longtime_layout;
	private TextView address;//游玩地点
	private TextView longtime;//游玩时长
	private TextView people;//游玩人数
	private TextView money;//服务价格
	private TextView urule;//取消规则
	
	private LinearLayout btlayout;//明细和取消规则的布局
	private TextView number2;//订单编号
	private TextView cjdata;//创建日期
	private LinearLayout fkdata_layout;
	private TextView fkdata;//付款日期
	private LinearLayout qrdata_layout;
	private TextView qrdata;//接单或拒单日期
	private LinearLayout finishdata_layout;//完成日期整个布局
	private TextView finishdata;//完成日期
	
	/**
	 * For statuses 1 to 4 getStatus shows exactly one bar: 1 shows bottom_state1, 2 shows
	 * bottom_state4, 3 shows bottom_state2 and 4 shows bottom_state3; status 5 shows none.
	 */
	private LinearLayout bottom_state1,bottom_send2,bottom_state2,bottom_state3,bottom_state4;
	private TextView bottom_send1,bottom_cancelorder,bottom_acceptorder;
	
	/**
	 * Created once in init; it holds the latest parsed replies (jorder, reject, estimate) that
	 * every handler below reads.
	 */
	private OrderDetailModel model;
	/**
	 * Copied from model.jorder on each detail reply before getStatus runs, so getStatus and
	 * bindingData see the same status value.
	 */
	private String orderStatus = "";
	private String orderId = "";
	AlertDialog refuseDialog;
	AlertDialog acceptDialog;
	/**
	 * Holds the last trimmed, non-empty refusal text that was sent with rejectOrder.
	 */
	String reason;
	/**
	 * Formats with two fixed decimals and no grouping, e.g. 450 gives "450.00" and 1234.5 gives
	 * "1234.50".
	 */
	DecimalFormat decimalFormat;
	/** 类型4的字段 */
	private LinearLayout detail1_layout, detail2_layout;
	private LinearLayout selection_layout;
	private WebImageView selection_img;
	private TextView selection_title;
	private TextView selection_date;
	private TextView selection_people;
	private TextView selection_car;
	private LinearLayout selection_car_layout;
	private TextView selection_linkman;
	private TextView selection_phone;
	private TextView selection_meettime;
	private TextView selection_place;
	private TextView selection_remark;
	private TextView selection_servicetime;
	private TextView selection_servicemoney;
	private LinearLayout selection_other_layout;
	private TextView selection_other;
	private TextView selection_otherdetail;
	private TextView selection_othermoney;
	private TextView selection_paymoney;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inorderdetail);
		init();

	}
	private void init(){

		decimalFormat = new DecimalFormat("###0.00"); // 保留两位小数
		// The id every request here uses and every child screen receives; it comes only from the
		// launching intent's "orderId" extra.
		orderId = getIntent().getStringExtra("orderId");
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("订单详情");
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		img1 = (ImageView)findViewById(R.id.img1);
		img2 = (ImageView)findViewById(R.id.img2);
		img3 = (ImageView)findViewById(R.id.img3);
		img4 = (ImageView)findViewById(R.id.img4);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		text1 = (TextView)findViewById(R.id.text1);
		text2 = (TextView)findViewById(R.id.text2);
		text3 = (TextView)findViewById(R.id.text3);
		text4 = (TextView)findViewById(R.id.text4);

		state = (TextView)findViewById(R.id.inorder_state);
		statetext = (TextView)findViewById(R.id.inorder_statetext);

		intoddr = (LinearLayout)findViewById(R.id.inorder_intoddr);
		ddrimg = (RoundImageView)findViewById(R.id.inorder_ddrimg);
		nameandsex = (TextView)findViewById(R.id.inorder_nameandsex);
		age = (TextView)findViewById(R.id.inorder_age);
		// Opens the other party's profile page; see the inorder_intoddr case in onClick.
		intoddr.setOnClickListener(this);
		
		canceldata = (TextView)findViewById(R.id.inorder_canceldata);

		item = (TextView)findViewById(R.id.inorder_item);
		number = (TextView)findViewById(R.id.inorder_number);
		phone = (TextView)findViewById(R.id.inorder_phone);
		time = (TextView)findViewById(R.id.inorder_time);
		site = (TextView)findViewById(R.id.inorder_site);
		address = (TextView)findViewById(R.id.inorder_address);
		longtime = (TextView)findViewById(R.id.inorder_longtime);
		people = (TextView)findViewById(R.id.inorder_people);
		money = (TextView)findViewById(R.id.inorder_money);
		urule = (TextView)findViewById(R.id.inorder_urule);
		
		btlayout = (LinearLayout)findViewById(R.id.inorder_btlayout);
		number2 = (TextView)findViewById(R.id.inorder_number2);
		cjdata = (TextView)findViewById(R.id.inorder_cjdata);
		fkdata = (TextView)findViewById(R.id.inorder_fkdata);
		qrdata = (TextView)findViewById(R.id.inorder_qrdata);
		fkdata_layout = (LinearLayout)findViewById(R.id.inorder_fkdata_layout);
		qrdata_layout = (LinearLayout)findViewById(R.id.inorder_qrdata_layout);
		finishdata_layout = (LinearLayout)findViewById(R.id.inorder_finishdata_layout);
		finishdata = (TextView)findViewById(R.id.inorder_finishdata);
		
		bottom_state1 = (LinearLayout)findViewById(R.id.bottom_state1);
		bottom_send1 = (TextView)findViewById(R.id.bottom_send1);
		bottom_cancelorder = (TextView)findViewById(R.id.bottom_cancelorder);
		bottom_acceptorder = (TextView)findViewById(R.id.bottom_acceptorder);
		bottom_state2 = (LinearLayout)findViewById(R.id.bottom_state2);
		bottom_send2 = (LinearLayout)findViewById(R.id.bottom_send2);
		bottom_callphone_l = (LinearLayout) findViewById(R.id.bottom_callphone_l);
		bottom_state3 = (LinearLayout)findViewById(R.id.bottom_state3);
		bottom_state4 = (LinearLayout)findViewById(R.id.bottom_state4);
		bottom_send1.setOnClickListener(this);
		bottom_cancelorder.setOnClickListener(this);
		bottom_acceptorder.setOnClickListener(this);
		bottom_send2.setOnClickListener(this);
		bottom_callphone_l.setOnClickListener(this);
		bottom_state3.setOnClickListener(this);
		bottom_state4.setOnClickListener(this);

		inorder_address_layout = (LinearLayout) findViewById(R.id.inorder_address_layout);
		inorder_longtime_layout = (LinearLayout) findViewById(R.id.inorder_longtime_layout);
		// ============================新增类型4===========================
		detail1_layout = (LinearLayout) findViewById(R.id.inorder_detail1_layout);
		detail2_layout = (LinearLayout) findViewById(R.id.inorder_detail2_layout);
		selection_layout = (LinearLayout) findViewById(R.id.inorder_selection_layout);
		selection_img = (WebImageView) findViewById(R.id.inorder_selection_img);
		selection_title = (TextView) findViewById(R.id.inorder_selection_title);
		selection_date = (TextView) findViewById(R.id.inorder_selection_date);
		selection_people = (TextView) findViewById(R.id.inorder_selection_people);
		selection_car_layout = (LinearLayout) findViewById(R.id.inorder_selection_car_layout);
		selection_car = (TextView) findViewById(R.id.inorder_selection_car);
		selection_linkman = (TextView) findViewById(R.id.inorder_selection_linkman);
		selection_phone = (TextView) findViewById(R.id.inorder_selection_phone);
		selection_meettime = (TextView) findViewById(R.id.inorder_selection_meettime);
		selection_place = (TextView) findViewById(R.id.inorder_selection_place);
		selection_remark = (TextView) findViewById(R.id.inorder_selection_remark);
		selection_servicetime = (TextView) findViewById(R.id.inorder_selection_servicetime);
		selection_servicemoney = (TextView) findViewById(R.id.inorder_selection_servicemoney);
		selection_other_layout = (LinearLayout) findViewById(R.id.inorder_selection_other_layout);
		selection_other = (TextView) findViewById(R.id.inorder_selection_other);
		selection_otherdetail = (TextView) findViewById(R.id.inorder_selection_otherdetail);
		selection_othermoney = (TextView) findViewById(R.id.inorder_selection_othermoney);
		selection_paymoney = (TextView) findViewById(R.id.inorder_selection_paymoney);
		selection_layout.setOnClickListener(this);

		// The listener is registered before the first request, so the detail reply is delivered to
		// OnMessageResponse; all view fields above are bound by then and can be filled.
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
		model.getUserOrderData(orderId);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)	throws JSONException {

		// Replies whose res_code is not "1" fall through every branch, so the screen keeps its
		// current content.
		if (model.responsePublic.res_code.equals("1")){
			if (url.endsWith(ProtocolConst.JORDERDETAIL)) {
				orderStatus = model.jorder.orderStatus;
				//判断是否退款订单
				if("7".equals(orderStatus) || "8".equals(orderStatus)){
					// Statuses 7 and 8 belong to the refund screen: the same orderId is passed on
					// and this activity finishes, so back does not return to a half-built page.
					Intent intent = new Intent(this,InRefundDetailActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
					finish();
				}else {
					// getStatus must run before bindingData: for status 2 bindingData overwrites
					// statetext with the refuse time after getStatus has set the heading.
					getStatus();
					bindingData();
				}
			}
			if(url.endsWith(ProtocolConst.REJECTORDER)){
				// Reloads the order so the refused layout appears, then sends the refusal reason
				// as a text chat message to the order's user through EMClient, with headimgurl and
				// nickname attributes taken from the reject reply.
				model.getUserOrderData(orderId);
				//环信
				EMMessage message = EMMessage.createTxtSendMessage(model.reject.refuseReason, model.reject.userInfo.userId);
				message.setAttribute("headimgurl", model.reject.userInfo.icon);
				message.setAttribute("nickname", model.reject.userInfo.nickName);
				EMClient.getInstance().chatManager().sendMessage(message);
			}
			if(url.endsWith(ProtocolConst.ACCEPTORDER)){
				// Reloading brings back status 3, and getStatus then switches to the accepted
				// layout.
				model.getUserOrderData(orderId);
			}
			if(url.endsWith(ProtocolConst.EVALUATIONDETAIL)){
				// Reached after the bottom_state3 click calls getEstimateDetail; every evaluation
				// field is passed as an extra, and request code 100 is matched in
				// onActivityResult.
				Intent intent = new Intent(InOrderDetailActivity.this,InPublishEstimateActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("userId", model.estimate.userInfo.userId);
				intent.putExtra("nickname", model.estimate.userInfo.nickName);
				intent.putExtra("sex", model.estimate.userInfo.sex);
				intent.putExtra("birthday", model.estimate.userInfo.birthday);
				intent.putExtra("icon", model.estimate.userInfo.icon);
				intent.putExtra("userImages", model.estimate.userImages);
				intent.putExtra("userEvaluationTime", model.estimate.userEvaluationTime);
				intent.putExtra("isUserEvaluation", model.estimate.isUserEvaluation);
				intent.putExtra("userContent", model.estimate.userContent);
				intent.putExtra("userOrderLevel", model.estimate.userOrderLevel);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * 通过status不同判断状态并进行布局的改动
	 */
	private void getStatus(){

		if ("2".equals(model.jorder.serviceType)) {
			// Service type 2 has no address or duration rows, so both are hidden.
			inorder_address_layout.setVisibility(View.GONE);
			inorder_longtime_layout.setVisibility(View.GONE);
		}
		//类型4的布局
		if ("4".equals(model.jorder.serviceType)) {
			// Type 4 swaps the ordinary detail block for the selection block that bindingData
			// fills.
			detail1_layout.setVisibility(View.GONE);
			detail2_layout.setVisibility(View.VISIBLE);
		}

		// The status-1 branch hides the heading, its line and the order block; an in-place reload
		// in another status shows them again.
		state.setVisibility(View.VISIBLE);
		statetext.setVisibility(View.VISIBLE);
		btlayout.setVisibility(View.VISIBLE);
		// Statuses 1 to 5 each have a branch; 6 or any other value matches none, so icons, texts
		// and bottom bars keep whatever they showed before.
		if ("1".equals(orderStatus)) {//1.待接单
			// A pending order has no status heading or order-date block; only the countdown and
			// the chat/refuse/accept bar stay visible.
			state.setVisibility(View.GONE);
			statetext.setVisibility(View.GONE);
			canceldata.setVisibility(View.VISIBLE);
			
			btlayout.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.VISIBLE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			bottom_state4.setVisibility(View.GONE);
		}else if("2".equals(orderStatus)){//2.已拒单
			// Refused orders mark step 2 with the refuse icon; statetext is filled later by
			// bindingData with the refuse time.
			img2.setBackgroundResource(R.drawable.refuse);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已拒绝");
			
			finishdata_layout.setVisibility(View.GONE);
			canceldata.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			bottom_state4.setVisibility(View.VISIBLE);
		}else if("3".equals(orderStatus)){//3.已接单,带出行
			img2.setBackgroundResource(R.drawable.jxz_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已接受");
			statetext.setText("已接受订单，请按订单要求的时间地点进行服务事项");
			
			// The finish-date row is shown only in status 5; in every other branch it is hidden.
			finishdata_layout.setVisibility(View.GONE);
			canceldata.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			bottom_state4.setVisibility(View.GONE);
		}else if("4".equals(orderStatus)){//4.订单完成,待评价
			img2.setBackgroundResource(R.drawable.jxz_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			// Status 4 lights steps 2 and 3, and its bar bottom_state3 opens the evaluation flow.
			img3.setBackgroundResource(R.drawable.dpj_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("待评价");
			statetext.setText("对方已确认服务完成，待评价过后可领取佣金");
			
			finishdata_layout.setVisibility(View.GONE);
			canceldata.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.VISIBLE);
			bottom_state4.setVisibility(View.GONE);
		}else if("5".equals(orderStatus)){//5.服务完成,已评价
			img2.setBackgroundResource(R.drawable.jxz_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			img3.setBackgroundResource(R.drawable.dpj_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			// Status 5 lights steps 2, 3 and 4 and shows no bottom bar.
			img4.setBackgroundResource(R.drawable.ywc_yellow);
			text4.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已完成");
			statetext.setText("服务佣金将在24小时内到达您的钱包，请注意查收");
			
			finishdata_layout.setVisibility(View.VISIBLE);
			canceldata.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			bottom_state4.setVisibility(View.GONE);
		} 
		//6.系统关闭
	}
	/**
	 * Fills every text from model.jorder; the type-4 selection block is filled first, then the
	 * shared fields that all types use.
	 */
	private void bindingData() {
		// 类型4的数据
		if ("4".equals(model.jorder.serviceType)) {
			// Loads the service cover into the selection image, with the default picture shown
			// while it loads.
			Glide.with(this).load(model.jorder.cover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(selection_img);
			selection_title.setText(model.jorder.serviceContent);
			selection_date.setText(model.jorder.bookingDate);
			selection_people.setText(model.jorder.serviceTarget);
			if (!TextUtils.isEmpty(model.jorder.carModel)) {
				selection_car_layout.setVisibility(View.VISIBLE);
				// Joins the car fields with commas into one line, e.g. model, level, "可载" plus
				// load, then luggage space; the row is hidden when carModel is empty.
				selection_car.setText(model.jorder.carModel + "," + model.jorder.carLevel + ",可载" + model.jorder.carLoad + "," + model.jorder.luggageSpace);
			}else{
				selection_car_layout.setVisibility(View.GONE);
			}
			selection_linkman.setText(model.jorder.linkMan);
			selection_phone.setText(model.jorder.mobile);
			selection_meettime.setText(model.jorder.startTime);
			selection_place.setText(model.jorder.address);
			selection_remark.setText(model.jorder.sayContent);
			// Reads two counts out of serviceTarget: the first skips two characters and reads up
			// to "儿", the second reads everything after "童". For "成人2儿童1" this gives crNum 2 and
			// etNum 1. A string without these markers or digits makes substring or parseInt throw.
			int crNum = Integer.parseInt(model.jorder.serviceTarget.substring(2, model.jorder.serviceTarget.indexOf("儿")).trim());
			int etNum = Integer.parseInt(model.jorder.serviceTarget.substring(model.jorder.serviceTarget.indexOf("童")+1, model.jorder.serviceTarget.length()).trim());
	
			if ("p".equals(model.jorder.chargeLogo)) {//按人
				// Per-person pricing multiplies the unit price by all people, e.g. "150" with 2
				// plus 1 people gives "¥450.00".
				String totalMoney = decimalFormat.format(Double.valueOf(model.jorder.currentUnitPrice) * (crNum + etNum));
				selection_servicemoney.setText("¥" + totalMoney);
				selection_servicetime.setText("服务费用(" + (crNum + etNum) + "人)");
			} else if ("t".equals(model.jorder.chargeLogo)) {//按天
				// Per-day pricing shows the unit price string unchanged, with the day count from
				// VerifyUtil.durationToDay; if chargeLogo is neither "p" nor "t", both texts keep
				// their previous values.
				selection_servicemoney.setText("¥" + model.jorder.currentUnitPrice);
				selection_servicetime.setText("服务费用(" + VerifyUtil.durationToDay(model.jorder.duration) + "天)");
			}
	
			//存在其他费用
			if (TextUtils.isEmpty(model.jorder.otherPriceDesc)) {
				selection_other_layout.setVisibility(View.GONE);
			}else {
				selection_other_layout.setVisibility(View.VISIBLE);
				selection_other.setText("其他费用(" + (crNum + etNum) + "人)");
				selection_otherdetail.setText(model.jorder.otherPriceDesc);
				// Extra cost is also per person, e.g. otherPrice "20" with 3 people gives
				// "¥60.00".
				selection_othermoney.setText("¥" +decimalFormat.format(Double.valueOf(model.jorder.otherPrice)*(crNum+etNum)));
			}
			// The paid total is the server's string and is not derived from the amounts shown
			// above.
			selection_paymoney.setText("¥" + model.jorder.totalPrice);
		}
		if ("2".equals(model.jorder.orderStatus)) {
			// For refused orders the status description line shows the refuse time, which replaces
			// anything getStatus wrote there.
			statetext.setText(model.jorder.refuseTime);
		}
		// The avatar is cropped to a circle by GlideCircleTransform, with a default head shown
		// while it loads.
		Glide.with(this).load(model.jorder.userInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(ddrimg);
		nameandsex.setText(model.jorder.userInfo.nickName);
		if ("M".equals(model.jorder.userInfo.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);  
			// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
			// gender icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		}else if ("F".equals(model.jorder.userInfo.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		}
		if (!TextUtils.isEmpty(model.jorder.userInfo.birthday)) {
			// The birthday is read as year in characters 0 to 3 and month in 4 to 5, e.g.
			// "19900512" passes "1990" and "05"; it needs at least six characters.
			int userage = VerifyUtil.getAge(model.jorder.userInfo.birthday.substring(0, 4),
					model.jorder.userInfo.birthday.substring(4, 6));
			age.setText(userage+"岁");
		} else {
			age.setVisibility(View.GONE);
		}
		
		item.setText(model.jorder.serviceContent);
		number.setText(model.jorder.orderNo);
		phone.setText(model.jorder.mobile);
		time.setText(model.jorder.bookingDate);
		site.setText(model.jorder.bookingAreaName);
		address.setText(model.jorder.address);
		// For example startTime "09:00" and duration "4" give "09:00开始(4小时)".
		longtime.setText(model.jorder.startTime+"开始"+"("+model.jorder.duration+"小时)");
		people.setText(model.jorder.serviceTarget);
		money.setText("¥"+model.jorder.totalPrice+"元");
		urule.setText(model.jorder.unSubRuleName);
		
		number2.setText(model.jorder.orderNo);
		cjdata.setText(model.jorder.createTime);
		fkdata.setText(model.jorder.paymentTime);

		//1.待接单   2.已拒绝   3.待出行   4.待评价  5.已完成   
		if ("2".equals(model.jorder.orderStatus)) {
			// The accept-or-refuse date row shows refuseTime for refused orders and acceptTime
			// otherwise; status 6 then replaces it with closeTime below.
			qrdata.setText(model.jorder.refuseTime);
		}else{
			qrdata.setText(model.jorder.acceptTime);
		}
		// 当订单状态为系统关闭时，直接取closetime
		if ("6".equals(model.jorder.orderStatus)) {
			qrdata.setText(model.jorder.closeTime);
		}

		canceldata.setText(model.jorder.countDownTime+" 后自动取消订单");
		finishdata.setText(model.jorder.confirmTime);
	}
	@Override
	public void onClick(View view) {

		// Every clickable view registered in init is handled here by its id.
		switch (view.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inorder_intoddr://进入当地人主页
			Intent intent1 = new Intent(this,AboutMeActivity.class);
			// The profile screen receives the order's user id under the "localId" key.
			intent1.putExtra("localId", model.jorder.userInfo.userId);
			startActivity(intent1);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inorder_selection_layout:
			// Opens the service behind a type-4 order by its serviceId.
			Intent intent = new Intent(this, SelectionInDetailActivity.class);
			intent.putExtra("serviceId", model.jorder.serviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.bottom_state3:
			// Only requests the evaluation; the next screen opens when the EVALUATIONDETAIL reply
			// reaches OnMessageResponse.
			model.getEstimateDetail(model.jorder.userInfo.userId,orderId);
			break;
		case R.id.bottom_send1:
		case R.id.bottom_state4:
		case R.id.bottom_send2:
			// The three chat buttons sit on different status bars but open the same chat with the
			// order's user, passing id, avatar and nickname.
			Intent intent2 = new Intent(this, ChatActivity.class);
			intent2.putExtra("userId",model.jorder.userInfo.userId);
			intent2.putExtra("headimgurl",model.jorder.userInfo.icon);
			intent2.putExtra("nickname",model.jorder.userInfo.nickName);
			startActivity(intent2);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.bottom_cancelorder:
			showCancelDialog();
			break;
		case R.id.bottom_acceptorder:
			showAcceptDialog();
			break;
		case R.id.bottom_callphone_l:
			// The call is placed only when CALL_PHONE is already granted; otherwise this click
			// either sends the user to settings or asks for the permission, and does not dial.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				//没有授权，编写申请权限代码
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
					//弹窗需要解释为何需要该权限，再次请求授权
					ToastView toast = new ToastView(this, "请授权");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// When a rationale is expected, the app's system settings page is opened so
					// the permission can be granted there.
					Intent intentpermission = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intentpermission.setData(uri);
					startActivity(intentpermission);
				} else {
					//不需要解释为何需要该权限，直接请求授权
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
				}
			}else{
				//已经授权，执行操作代码
				CallPhone();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Request code used when asking for CALL_PHONE.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	private LinearLayout bottom_callphone_l;
	/**
	 * ACTION_CALL dials straight away instead of opening the dialer, which is why the caller
	 * checks CALL_PHONE first.
	 */
	private void CallPhone() {
		//调用系统拨号ACTION_CALL
		String number = model.jorder.mobile;
		// An empty or null mobile number only shows a toast, and no intent is started.
		if (TextUtils.isEmpty(number)) {
			ToastView toast = new ToastView(this, "号码不能为空");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + number);
		intent.setData(data);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from the evaluation launch; result code 2 means the order was
		// evaluated, so the order is loaded again to show status 5. Other results change nothing.
		if (resultCode == 2 && requestCode == 100) {//订单已评价
			model.getUserOrderData(orderId);
		}
	}

	/**
	 * 拒绝单弹框
	 */
	private void showCancelDialog() {
		// Each tap builds a new dialog, and the field keeps the current one so the inner listeners
		// can dismiss it.
		refuseDialog = new AlertDialog.Builder(this).create();
		// The custom view is set after show(): AlertDialog installs its own content when first
		// shown, which would replace a view set earlier.
		refuseDialog.show();
		Window window = refuseDialog.getWindow();
		//不加可能弹不出键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_refuse,null);
		window.setContentView(view);
		final EditText refuse_reason = (EditText)view.findViewById(R.id.refuse_reason);
		TextView refuse_cancel = (TextView)view.findViewById(R.id.refuse_cancel);
		TextView refuse_submit = (TextView)view.findViewById(R.id.refuse_submit);
		refuse_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refuseDialog.dismiss();
			}
		});
		refuse_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reason = refuse_reason.getText().toString().trim();

				// An empty or whitespace-only reason keeps the dialog open and sends nothing.
				if (TextUtils.isEmpty(reason)) {
					ToastView toast = new ToastView(InOrderDetailActivity.this , "请填写拒绝理由");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else {
					refuseDialog.dismiss();
					// The reply arrives in the REJECTORDER branch of OnMessageResponse, which
					// reloads the order and sends the chat message.
					model.rejectOrder(orderId, reason);
				}
			}
		});

		// Touching outside does not close the dialog; only its buttons or back do.
		refuseDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 接单弹框
	 */
	private void showAcceptDialog(){
		acceptDialog = new AlertDialog.Builder(this).create();
		acceptDialog.show();

		Window window = acceptDialog.getWindow();
		//不加可能弹不出键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout,null);
		window.setContentView(view);

		final TextView dialog_title =(TextView)view.findViewById(R.id.dialog_title);
		final TextView dialog_message =(TextView)view.findViewById(R.id.dialog_message);
		// The left view is labelled as cancel and the right one as confirm, whatever their ids
		// say.
		TextView left = (TextView)view.findViewById(R.id.yes);
		TextView right = (TextView)view.findViewById(R.id.no);

		dialog_title.setText("确认提醒");
		dialog_message.setText("是否确认接单？");
		left.setText("取消");
		right.setText("确认");

		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				acceptDialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				acceptDialog.dismiss();
				// The reply arrives in the ACCEPTORDER branch of OnMessageResponse, which reloads
				// the order.
				model.acceptOrder(orderId);
			}
		});

		acceptDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}

		// Back stops here and finishes with the same transition as the top back button; every
		// other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
