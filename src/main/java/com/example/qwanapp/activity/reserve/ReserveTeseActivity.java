/*
 * Booking screen for a service: it fills in the phone, dates and people count from the launching
 * intent, keeps the price in step as the calendar and people pickers return, and sends the order
 * through CreateOrderModel. Submitting sets isPay and calls createOrder. The reply arrives in
 * OnMessageResponse, which opens the payment sheet. The sheet leads to a balance payment or a
 * WeChat request, and then to the success or failure screen. A WeChat payment finishes in
 * onResume, which reads the result code from the "pay_token" preferences and asks the server for
 * the trade state. The fields date, dayTextService, crNum, etNum and totalMoney are shared state
 * that init and onActivityResult must keep consistent, because both submit and save read them.
 */
package com.example.qwanapp.activity.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.message.PayFailureActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every fixed view, and as the BusinessResponse listener that
 * receives each CreateOrderModel reply through OnMessageResponse.
 */
public class ReserveTeseActivity extends BaseActivity implements OnClickListener, BusinessResponse{
	private ImageView top_view_back;
	private TextView top_view_title, ask, day, num, jsmoney, allmoney, buy, yudingduixiang, yuyueshixiang;
	private LinearLayout day_layout, num_layout;
	private ContainsEmojiEditText edit;
	private EditText phone;
	private SharedPreferences shared, shared1;
	private CreateOrderModel model;
	private ShareDialog dialog;
	private String mobile,account, orderId, localUserId, serviceId, errCode, nickname, serviceContent, sayContent, unSubRuleName;
	private String  chargeLogo, maxNum, price, unSubRuleContent, strDate, serviceTargets, totalMoney;
	/**
	 * Adult and child counts. Both are 0 until they are parsed from serviceTarget in init or
	 * returned by ServeNumberActivity, and 0 and 0 together mean no people have been chosen.
	 */
	private int crNum, etNum;
	/**
	 * Holds the chosen booking dates that are today or later. It is sent to the calendar and
	 * replaced by its result, and that result may be null.
	 */
	private ArrayList<Date> date = new ArrayList<Date>();
	/**
	 * Holds the raw date strings split from the strDate extra; only the parsed dates go into date.
	 */
	private List<String> serviceDate = new ArrayList<String>();
	// 微信支付
	AlertDialog pubDialog,zfDialog;
	IWXAPI msgApi;
	Resources resource;
	/**
	 * Holds all chosen dates joined with commas and is sent as bookingDate. An empty string means
	 * no date has been chosen.
	 */
	private String dayTextService = "";
	/**
	 * Set to true by submit and to false by save. After a CREATEORDER reply, true opens the
	 * payment sheet and false closes the screen.
	 */
	private boolean isPay = false;
	/**
	 * Stays true when the payment sheet closes without a payment method chosen; the dismiss
	 * listener then opens the failure screen.
	 */
	private boolean isDismiss = true;
	// 微信支付
	private boolean isWechatPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_tese);
		init();
	}
	
	private void init(){
		
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//微信支付第一步
		resource = this.getBaseContext().getResources();
		dialog = new ShareDialog(this);
		//获取当前用户登陆信息
		shared=getSharedPreferences("oauth_token", Activity.MODE_PRIVATE);
		// Holds the logged-in account, or "" when none is stored. It is the phone fallback when no
		// mobile extra was passed.
		account =shared.getString("account", "");
		
		//微信支付结果
		shared1=getSharedPreferences("pay_token", Activity.MODE_PRIVATE);
		
		//获取上一个页面传递过来的值
		Intent intent = getIntent();
		strDate = intent.getStringExtra("strDate");
		mobile = intent.getStringExtra("mobile");
		orderId = intent.getStringExtra("orderId");
		localUserId = intent.getStringExtra("localUserId");
		serviceId = intent.getStringExtra("serviceId");
		nickname = intent.getStringExtra("nickname");
		serviceContent = intent.getStringExtra("serviceContent");
		maxNum = intent.getStringExtra("maxNum");
		unSubRuleName = intent.getStringExtra("unSubRuleName");
		unSubRuleContent = intent.getStringExtra("unSubRuleContent");
		chargeLogo = intent.getStringExtra("chargeLogo");
		price = intent.getStringExtra("price");
		sayContent = intent.getStringExtra("sayContent");
		serviceTargets = intent.getStringExtra("serviceTarget");
		
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("预约服务");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		//预订对象
		yudingduixiang=(TextView) findViewById(R.id.reserve_tese_yudingduixiang);
		yudingduixiang.setText(nickname);
		//预约事项
		yuyueshixiang=(TextView) findViewById(R.id.reserve_tese_yuyueshixiang);
		yuyueshixiang.setText(serviceContent);
		//退订规则
		ask = (TextView) findViewById(R.id.reserve_tese_ask);
		ask.setText(unSubRuleName);
		ask.setOnClickListener(this);
		//电话
		phone = (EditText) findViewById(R.id.reserve_tese_phone);
		// The phone field prefers the mobile extra, then the account. When both are empty, the
		// prompt text is set as real text and not as a hint, which is why finishActivity turns it
		// back into "".
		if(TextUtils.isEmpty(account) && TextUtils.isEmpty(mobile)){
			phone.setText("请输入手机号");
		}else{
			if(!TextUtils.isEmpty(mobile)){
				phone.setText(mobile);
			}else{
				phone.setText(account);
			}
		}
		
		//日期
		day_layout = (LinearLayout) findViewById(R.id.reserve_tese_day_layout);
		day_layout.setOnClickListener(this);
		day = (TextView) findViewById(R.id.reserve_tese_day);
		//人数
		num_layout = (LinearLayout) findViewById(R.id.reserve_tese_num_layout);
		num_layout.setOnClickListener(this);
		num = (TextView) findViewById(R.id.reserve_tese_num);
		//说点什么
		edit = (ContainsEmojiEditText) findViewById(R.id.reserve_tese_edit);
		if(!TextUtils.isEmpty(sayContent)){
			edit.setText(sayContent);
		}
		//总价
		allmoney=(TextView) findViewById(R.id.reserve_tese_allmoney);
		//小计
		jsmoney=(TextView) findViewById(R.id.reserve_tese_jsmoney);
		//购买
		buy=(TextView) findViewById(R.id.reserve_tese_buy);
		buy.setOnClickListener(this);
		
		// Only dates from today onward are kept, compared by year, then month, then day. For
		// example, if today is the 10th, a date on the 9th of this month is dropped and the 10th
		// is kept.
		if(!TextUtils.isEmpty(strDate)){
			try {
				// Splits on commas, the same separator used when showDates rebuilds dayTextService.
				serviceDate = Arrays.asList(strDate.split("\\,"));
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so the +1 here and the cmonth + 1 comparisons both
				// use months 1 to 12.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				for (int i = 0; i < serviceDate.size(); i++) {
					Calendar cdate = Calendar.getInstance();
					cdate.setTime(DateUtils.ConverToDate(serviceDate.get(i)));
					int cyear = cdate.get(Calendar.YEAR);
					int cmonth = cdate.get(Calendar.MONTH);
					int cday = cdate.get(Calendar.DAY_OF_MONTH);
					if(cyear > year){
						date.add(DateUtils.ConverToDate(serviceDate.get(i)));
					}else if(cyear == year){
						if(cmonth + 1 > month){
							date.add(DateUtils.ConverToDate(serviceDate.get(i)));
						}else if(cmonth + 1 == month){
							if(cday >= day){
								date.add(DateUtils.ConverToDate(serviceDate.get(i)));
							}
						}
					}
				}
			} catch (Exception e) {
				// A date that fails to parse ends the loop early. Dates added before it stay in
				// date and later strings are skipped.
				e.printStackTrace();
			}
			// If no date survives the filter, the label shows the prompt and dayTextService stays
			// empty, so submit will ask for a date.
			if(date.size() == 0){
				this.day.setText("请选择日期");
			}else{
				// The label and dayTextService are built from the kept dates, as after a calendar pick.
				showDates();
				DecimalFormat df = new DecimalFormat("###0.00");
				// Sets the per-day total. Example: price "99.5" with 3 kept dates gives 99.5 × 3 =
				// "298.50". This value is set for every chargeLogo, and the "p" branch below
				// replaces it once the people count is known.
				totalMoney = df.format(Double.parseDouble(price) * date.size());
				// "t" charges per day only, and "p" charges per person per day. Any other
				// chargeLogo leaves both price labels unchanged.
				if("t".equals(chargeLogo)){
					jsmoney.setText(price + "×" + date.size() + "天");
					allmoney.setText("¥" + totalMoney);
				}
				if(!TextUtils.isEmpty(serviceTargets)){
					num.setText(serviceTargets);
					// serviceTargets must have the shape onActivityResult writes, "成人<n> 儿童<m>". Example:
					// "成人3 儿童2" gives crNum 3 (text between index 2 and "儿") and etNum 2 (text
					// after "童"). Any other shape throws NumberFormatException, which is not
					// caught here.
					crNum = Integer.parseInt(serviceTargets.substring(2, serviceTargets.indexOf("儿")).trim());
					etNum = Integer.parseInt(serviceTargets.substring(serviceTargets.indexOf("童") + 1, serviceTargets.length()).trim());
					if("p".equals(chargeLogo)){
						// Example: price "100", 2 dates and "成人3 儿童2" give 100 × 5 × 2 =
						// "1000.00", labelled "100×2天×5人".
						totalMoney = df.format(Double.parseDouble(price) * (crNum + etNum) * date.size());
						jsmoney.setText(price + "×" + date.size() + "天×" + (crNum + etNum) + "人");
						allmoney.setText("¥" + totalMoney);
					}
				}
			}
		}
		
		
		// The model is created last, but before any click or reply can arrive. OnMessageResponse,
		// onResume and the pay dialogs all use it.
		model = new CreateOrderModel(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// isWechatPay is set only after the WeChat request is sent, so this branch runs once, on
		// the first return to the screen. An empty errCode clears the flag and does nothing else.
		// "0" asks the server for the trade state, and any other code opens the failure screen.
		if (isWechatPay) {
			isWechatPay = false;
			errCode = shared1.getString("errCode",""); 
			if(!TextUtils.isEmpty(errCode)){
				if("0".equals(errCode)){
					model.payStatus("1", model.wechatDetail.outTradeNo);
				}else{
					payFailureResult();
				}
			}
		}
	}

	/**************************************************************************
	 * 用户交互-----onclick/other
	 **************************************************************************/
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Every branch runs only when res_code is "1"; any other reply is ignored here. The URL
		// checks are independent ifs, each matched by suffix.
		if(model.responsePublic.res_code.equals("1")){
			if(url.endsWith(ProtocolConst.CREATEORDER)){
				// A save reply (isPay false) closes the screen, and a submit reply opens the
				// payment sheet.
				if(isPay){
					zhifuDialog();
				}else{
					ReserveTeseActivity.this.finish();  
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
			if(url.endsWith(ProtocolConst.DOACCOUNTPAY)){
				// A successful balance payment goes straight to the success screen without a
				// status query.
				paySuccessResult();
			}
//  微信支付-----
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
				// The flag is set before sendReq, so the onResume that follows the return from
				// WeChat picks up the result.
				isWechatPay = true;
				// 调起微信支付
				PayReq request = new PayReq();
				request.appId = model.wechatDetail.appid;
				request.partnerId = model.wechatDetail.partnerid;
				request.prepayId = model.wechatDetail.prepayid;
				request.nonceStr = model.wechatDetail.nonceStr;
				request.timeStamp = model.wechatDetail.timestamp;
				request.packageValue = model.wechatDetail.packageValue;
				request.sign = model.wechatDetail.sign;
				msgApi.sendReq(request);
			}
			if(url.endsWith(ProtocolConst.PAYSTATUS)){
				// Only the trade state "SUCCESS" counts as paid; every other state opens the
				// failure screen.
				if("SUCCESS".equals(model.payStatus.trade_state)){
					paySuccessResult();
				}else{
					payFailureResult();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finishDialog();
			break;
		case R.id.reserve_tese_ask:
			CloseKeyBoard();
			dialog.tuidingDialog(unSubRuleName, unSubRuleContent);
			break;
		case R.id.reserve_tese_day_layout:
			CloseKeyBoard();
			Intent intent = new Intent(ReserveTeseActivity.this, CalendarTeseActivity.class);
			// date can be null after the calendar returned none. In that case no extra is sent and
			// the calendar opens with nothing selected.
			if(date != null){
				intent.putExtra("date", date);
			}
			// The request codes pick the branch in onActivityResult: 200 for dates and 100 for
			// people.
			startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_tese_num_layout:
			CloseKeyBoard();
			Intent intent1 = new Intent(ReserveTeseActivity.this, ServeNumberActivity.class);
			// The current counts are passed so the picker starts from the values already chosen.
			intent1.putExtra("crNum", crNum);
			intent1.putExtra("etNum", etNum);
			intent1.putExtra("maxNum", maxNum);
			intent1.putExtra("from", "ReserveTeseActivity");
			startActivityForResult(intent1, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_tese_buy:
			//手机号
			CloseKeyBoard();
			// The checks run in order: phone, date, people, message. The first one that fails
			// shows a toast and returns, so no order is sent.
			String mPhone = phone.getText().toString();
			//预约日期
			String bookingDate =  dayTextService;
			//服务人数
			String serviceTarget = num.getText().toString();
			//附言
			String content_r = edit.getText().toString();
			//总金额
			String ammount = totalMoney;
			if(TextUtils.isEmpty(mPhone)){
				ToastView toast = new ToastView(this,   "请输入手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}else if(!VerifyUtil.isMobileNO(mPhone)){
				ToastView toast = new ToastView(this,   "请输入正确的手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// bookingDate comes from dayTextService, not from the label, so an empty string is
			// what marks no date chosen.
			if(TextUtils.isEmpty(bookingDate)||"请选择日期".equals(bookingDate)){
				ToastView toast = new ToastView(this,   "请选择预约日期");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Either placeholder text counts as no people chosen.
			if(TextUtils.isEmpty(serviceTarget)||"请选择服务人数".equals(serviceTarget)||"请选择人数".equals(serviceTarget)){
				ToastView toast = new ToastView(this,   "请选择服务人数");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(TextUtils.isEmpty(content_r.trim())){
				ToastView toast = new ToastView(this,   "跟TA打声招呼吧");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// With isPay true, the CREATEORDER reply opens the payment sheet and does not close
			// the screen.
			isPay = true;
			// ammount is totalMoney and can be null when no total has been computed.
			model.createOrder(orderId, localUserId, serviceId, mPhone, bookingDate, "", "", serviceTarget, "", content_r, ammount, "");
			break;
		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled. Any other result leaves the counts, dates and prices as
		// they were.
		if(resultCode == 2){
			if(requestCode == 100){
				crNum = data.getIntExtra("crNum", 0);
				etNum = data.getIntExtra("etNum", 0);
				// With zero people selected, the per-person total is shown as ¥0 and totalMoney is
				// cleared, as on a page with nothing chosen. A per-day total keeps its value.
				if(crNum == 0 && etNum == 0){
					num.setText("请选择人数");
					if("p".equals(chargeLogo)){
						totalMoney = null;
						jsmoney.setText("");
						allmoney.setText("¥0");
					}
				}else{
					num.setText("成人"+crNum+" "+"儿童"+etNum);
					if("p".equals(chargeLogo) && date != null && date.size() != 0){
						DecimalFormat df = new DecimalFormat("###0.00");
						// Example: price "50", 3 dates, 1 adult and 1 child give 50 × 3 × 2 =
						// "300.00".
						totalMoney = df.format(Double.parseDouble(price) * date.size() * (crNum + etNum));
						jsmoney.setText(price + "×" + date.size() + "天×" + (crNum + etNum) + "人");
						allmoney.setText("¥" + totalMoney);
					}
				}
				
			}
			if(requestCode == 200){
				// The calendar may return null or an empty list. Both fall through to the reset
				// branch below.
				date = (ArrayList<Date>) data.getSerializableExtra("date");
				// dayTextService is cleared first because showDates appends to it; without this
				// the old dates would stay at the front.
				dayTextService = "";
				if(date != null && date.size() != 0){
					showDates();
					if("t".equals(chargeLogo)){
						DecimalFormat df = new DecimalFormat("###0.00");
						totalMoney = df.format(Double.parseDouble(price) * date.size());
						jsmoney.setText(price + "×" + date.size() + "天");
						allmoney.setText("¥" + totalMoney);
					}
					// For per-person pricing with no people chosen, only the labels are cleared;
					// the total is computed once people are picked.
					if("p".equals(chargeLogo)){
						if(crNum == 0 && etNum == 0){
							jsmoney.setText("");
							allmoney.setText("¥0");
						}else{
							DecimalFormat df = new DecimalFormat("###0.00");
							totalMoney = df.format(Double.parseDouble(price) * date.size() * (crNum + etNum));
							jsmoney.setText(price + "×" + date.size() + "天×" + (crNum + etNum) + "人");
							allmoney.setText("¥" + totalMoney);
						}
					}
				}else{
					// If no dates came back, the label and total are reset, and the per-day price
					// labels go back to empty and ¥0.
					day.setText("请选择日期");
					totalMoney = null;
					if("t".equals(chargeLogo)){
						jsmoney.setText("");
						allmoney.setText("¥0");
					}
				}
			}
		}
	}

	/**
	 * Fills dayTextService, which must be empty, and the date label from the dates in date.
	 */
	private void showDates(){
		// The label shows at most two dates followed by "...", while dayTextService gets all of
		// them. Example: dates A, B, C give the label "A,B..." and "A,B,C" for the server. One
		// date gives "A", and exactly two give "A,B...".
		String dayTextShow = "";
		for(int i = 0; i < date.size(); i++){
			if(i == 0){
				dayTextService = dayTextService + DateUtils.dateToString(date.get(i));
				dayTextShow = dayTextShow + DateUtils.dateToString(date.get(i));
			}else{
				if(i == 1){
					dayTextShow = dayTextShow + "," + DateUtils.dateToString(date.get(i)) + "...";
				}
				dayTextService = dayTextService + "," + DateUtils.dateToString(date.get(i));
			}
		}
		day.setText(dayTextShow);
	}

	/**
	 * The payment sheet reads model.orderdetail, so it must only open after a successful
	 * CREATEORDER reply.
	 */
	public void zhifuDialog() {
		// Reset on every opening. The balance and WeChat buttons set it to false before
		// dismissing, so only Cancel or another way of dismissing leads to the failure screen.
		isDismiss = true;
		zfDialog = new AlertDialog.Builder(this).create();
		zfDialog.show();
		Window window = zfDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window use the soft keyboard like a
		// normal focusable window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 此处可以设置dialog显示的位置
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f; // 透明度 0.0-1.0
		lp.dimAmount = 0.8f; // 黑暗度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		// The layout is placed on the window after show(), and it replaces the AlertDialog's
		// default content.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu,
				null);
		window.setContentView(view);
		// 图片
		RoundImageView zhifu_img = (RoundImageView) view
				.findViewById(R.id.zhifu_img);
		Glide.with(this)
				.load(model.orderdetail.localInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this)).into(
						zhifu_img);
		// 金额
		TextView zhifu_money = (TextView) view
				.findViewById(R.id.zhifu_money);
		zhifu_money.setText("¥" + model.orderdetail.totalPrice);
		// 余额支付
		LinearLayout zhifu_balance = (LinearLayout) view
				.findViewById(R.id.zhifu_balance);
		zhifu_balance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss = false;
				zfDialog.dismiss();
				// The reply comes back as DOACCOUNTPAY and opens the success screen.
				model.balancePay(model.orderdetail.orderId);
			}
		});
		// 余额
		TextView zhifu_usermoney = (TextView) view
				.findViewById(R.id.zhifu_usermoney);
		zhifu_usermoney.setText("(余额" + model.orderdetail.userInfo.balance
				+ "元)");
		// 微信支付
		TextView zhifu_weixin = (TextView) view
				.findViewById(R.id.zhifu_weixin);
		zhifu_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss = false;
				zfDialog.dismiss();
				// The reply comes back as DOWECHATPAY, which launches WeChat and sets isWechatPay.
				model.wechatPay(model.orderdetail.orderId,
						model.orderdetail.orderNo, "");
			}
		});
		// 取消支付
		TextView zhifu_cancel = (TextView) view
				.findViewById(R.id.zhifu_cancel);
		zhifu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zfDialog.dismiss();
			}
		});
		zfDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isDismiss) {
					payFailureResult();
				}
			}
		});
		// Touching outside does not close the sheet. The back key still can, and that counts as an
		// unpaid dismissal.
		zfDialog.setCanceledOnTouchOutside(false);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		CloseKeyBoard();
    		finishDialog();
        }
        // Back opens the save/discard prompt instead of finishing; every other key gets the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    //关闭键盘
    public void CloseKeyBoard(){
    	//光标 不显示
    	phone.clearFocus();
    	// The keyboard is hidden using the phone field's window token. Any view in the window
    	// would do, since only the window matters.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
    }
    
    //返回dialog
    public void finishDialog(){
    	// Confirmation shown on back: "取消" leaves without saving, and "保存" saves the order through
    	// finishActivity.
    	pubDialog=new AlertDialog.Builder(this).create();
    	pubDialog.show();
    	Window window=pubDialog.getWindow();
    	window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	WindowManager.LayoutParams lp = window.getAttributes();
    	// 此处可以设置dialog显示的位置
    	lp.width = LayoutParams.MATCH_PARENT;
    	lp.height = LayoutParams.WRAP_CONTENT;
    	lp.alpha = 1.0f; // 透明度 0.0-1.0
    	lp.dimAmount = 0.8f; // 黑暗度
    	window.setAttributes(lp);
    	window.setGravity(Gravity.CENTER);
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
    	window.setContentView(view);
    	
    	TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);//标题
    	TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);//提示
    	TextView yes = (TextView) view.findViewById(R.id.yes);//取消
    	TextView no = (TextView) view.findViewById(R.id.no);//保存
    	dialog_title.setText("提示");
    	dialog_message.setText("是否保存订单信息");
    	yes.setText("取消");
    	no.setText("保存");
    	yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				ReserveTeseActivity.this.finish();  
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
    	no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				// After the save request, the screen closes only when the CREATEORDER reply
				// arrives with res_code "1"; otherwise it stays open.
				finishActivity();
			}
		});
    	pubDialog.setCanceledOnTouchOutside(false);
    }

    public void finishActivity(){
    	//手机号
		 String mPhone = phone.getText().toString();
		//预约日期
		 String bookingDate =  dayTextService;
		//服务人数
		 String serviceTarget = num.getText().toString();
		//附言
		 String content_r = edit.getText().toString();
		//总金额
		 String ammount = totalMoney;
		 // With isPay false, the CREATEORDER reply closes the screen instead of opening the
		 // payment sheet.
		 isPay = false;
		 // Saving skips all checks. The phone prompt and both people placeholders are turned into
		 // empty strings; any other text is sent as it is.
		 if("请输入手机号".equals(mPhone)){
			 mPhone = "";
		 }
		 if("请选择人数".equals(serviceTarget)||"请选择服务人数".equals(serviceTarget)){
			 serviceTarget = "";
		 }
		 // The arguments are in the same order as the submit call in onClick; only the checks and
		 // placeholder handling differ.
		 model.createOrder(orderId, localUserId, serviceId, mPhone, bookingDate, "", "", serviceTarget, "", content_r, ammount, "");
    }
    
    private void paySuccessResult(){
    	// The screen finishes before the success screen starts, so back from there does not return
    	// to this form. The data comes from model.orderdetail, which the CREATEORDER reply set.
    	ReserveTeseActivity.this.finish();  
    	Intent intent = new Intent(ReserveTeseActivity.this, PaySuccessActivity.class);
    	intent.putExtra("orderId", model.orderdetail.orderId);
    	intent.putExtra("orderNo", model.orderdetail.orderNo);
    	intent.putExtra("localId", model.orderdetail.localInfo.userId);
    	intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
    	intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
    	intent.putExtra("content", edit.getText().toString().trim());
    	intent.putExtra("userId", model.orderdetail.userInfo.userId);
    	intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
    	intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
    	intent.putExtra("serviceType", model.orderdetail.serviceType);
    	startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }
    
    /**
     * Like paySuccessResult, this finishes first. It also passes the booking, price, rule and
     * balance details so the failure screen can show the unpaid order.
     */
    private void payFailureResult(){
    	ReserveTeseActivity.this.finish();  
	    Intent intent = new Intent(ReserveTeseActivity.this, PayFailureActivity.class);
	    intent.putExtra("orderId", model.orderdetail.orderId);
	    intent.putExtra("orderNo", model.orderdetail.orderNo);
	    intent.putExtra("localId", model.orderdetail.localInfo.userId);
    	intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
    	intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
    	intent.putExtra("content", edit.getText().toString().trim());
    	intent.putExtra("userId", model.orderdetail.userInfo.userId);
    	intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
    	intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
    	intent.putExtra("serviceId", model.orderdetail.serviceId);
    	// The service name is read from the on-screen label, which holds the serviceContent extra,
    	// and not from model.orderdetail.
    	intent.putExtra("serviceName", yuyueshixiang.getText().toString());
    	intent.putExtra("serviceMoney", model.orderdetail.currentUnitPrice);
    	intent.putExtra("bookingDate", model.orderdetail.bookingDate);
    	intent.putExtra("phone", phone.getText().toString());
    	intent.putExtra("address", model.orderdetail.bookingAreaName);
    	intent.putExtra("address_detail", model.orderdetail.address);
    	intent.putExtra("duration", model.orderdetail.duration);
    	intent.putExtra("ruleName", unSubRuleName);
    	intent.putExtra("ruleContent", unSubRuleContent);
    	intent.putExtra("balance", model.orderdetail.userInfo.balance);
    	intent.putExtra("totalMoney", model.orderdetail.totalPrice);
	    startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }
}
