/*
 * Runs a booking form for a service. The form is filled from the launching Intent, and the user
 * can change the service, date, address, start time and duration, and head count through other
 * screens. Each picker is started with startActivityForResult, and its reply with result code 2 is
 * written back into fields and views in onActivityResult. The buy button validates the form and
 * calls createOrder with isPay true, while the save choice on leaving calls it with isPay false;
 * OnMessageResponse then either opens the payment sheet or closes the screen. Balance payment goes
 * straight to the success page, whereas WeChat payment is handed to the WeChat app and finished in
 * onResume by querying the payment status, after which a success or failure page replaces this
 * screen.
 */
package com.example.qwanapp.activity.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SERVICELIST;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the BusinessResponse listener of CreateOrderModel, so
 * every tap and every network reply arrives in onClick or OnMessageResponse.
 */
public class ReserveActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{
	
	private ImageView  top_view_back;
	private TextView top_view_title;
	
	private LinearLayout yuyueshixiang_layout;
	private TextView yudingduixiang,yuyueshixiang,ask;
	private TextView time,money_time,allmoney,jsmoney;
	private LinearLayout day_layout,address_layout1,address_layout2,money_time_layout,num_layout;
	private EditText phone;
	private TextView day,address,address_detail,num;
	private ContainsEmojiEditText reserve_edit;
	private TextView buy;
	
	
	public String from = "";
	/**
	 * Sent unchanged as the first argument of every createOrder call, whether from the buy button
	 * or from saving on exit.
	 */
	public static String orderId = "";
	public static String localId;
	public static String localName;
	public static String id;
	public String name,money;
	/**
	 * Hourly unit price from the Intent; the total is this times hour, unless the service dialog
	 * later holds its own nonzero danjia.
	 */
	double danjia ;
	public static String serviceSchedule,ruleName,ruleContent;
	public String serviceTarget;
	private String strDate,mobile;
	/**
	 * Service list handed to the service picker dialog when the service row is tapped.
	 */
	ArrayList<SERVICELIST> xmfws = new ArrayList<SERVICELIST>();
	
	private ShareDialog dialog;
	Resources resource;
	
	Date date;
	String mData;
	double hour;
	
	/**
	 * Selection indexes last returned by AddressActivity, handed back to it on the next visit
	 * together with the chosen strings and areaId.
	 */
	int oneItem = 0,twoItem = 0,threeItem = 0;
	private String areaId = "";
	String cityString = "",detailString = "";
	
	/**
	 * Start time and duration picker indexes exchanged with LongTimeActivity; startItemTwo is 8
	 * until the picker first returns its own values.
	 */
	int startItemOne,startItemTwo = 8,startItemThree;
	int longItemOne,longItemTwo;
	String time_one_set = "",time_two_set;
	
	/**
	 * Adult and child counts, parsed from serviceTarget in init or returned by
	 * ServeNumberActivity, and sent back to that screen on the next visit.
	 */
	private int crNum,etNum;
	private String content;
	/**
	 * WeChat result code read from the pay_token preferences in onResume.
	 */
	private String errCode;
	private SharedPreferences shared,shared1;
	private SharedPreferences.Editor editor;

	String totalMoney;
	
	private CreateOrderModel model;
	IWXAPI msgApi;
	AlertDialog pubDialog;
	AlertDialog zfDialog;
	
	/**
	 * Tells OnMessageResponse whether a successful createOrder should open the payment sheet (buy)
	 * or just close the screen (save on exit).
	 */
	private boolean isPay = false;
	/**
	 * Stays true unless a payment option was chosen, so closing the payment sheet any other way
	 * leads to the failure page.
	 */
	private boolean isDismiss = true;
	/**
	 * Set when the WeChat request is sent, so only the next onResume after that checks the payment
	 * result, and it is cleared there at once.
	 */
	private boolean isWechatPay = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		init();
	}


	/*初始化控件*/
	private void init(){
		// WeChat API handle that OnMessageResponse uses to send the payment request.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		resource = getBaseContext().getResources();
		shared = getSharedPreferences("oauth_token",
				MODE_PRIVATE);
		editor = shared.edit();
		// Stored login account, used as the phone number when the Intent carries no mobile.
		String account = shared.getString("account", "");

		// Preferences holding the errCode that onResume reads after a WeChat payment.
		shared1 = getSharedPreferences("pay_token", MODE_PRIVATE);	
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		orderId = intent.getStringExtra("orderId");
		localId = intent.getStringExtra("localId");
		localName = intent.getStringExtra("localName");
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		money = intent.getStringExtra("money");
		danjia = intent.getDoubleExtra("danjia", 0);
		serviceSchedule = intent.getStringExtra("serviceSchedule");
		ruleName = intent.getStringExtra("ruleName");
		ruleContent = intent.getStringExtra("ruleContent");
		serviceTarget = intent.getStringExtra("serviceTarget");
		strDate = intent.getStringExtra("strDate");
		mobile = intent.getStringExtra("mobile");
		areaId = intent.getStringExtra("areaId");
		cityString = intent.getStringExtra("bookingAreaName");
		detailString = intent.getStringExtra("address");
		hour = intent.getDoubleExtra("hour", 0);
		mData = intent.getStringExtra("startTime");
		content = intent.getStringExtra("sayContent");
		xmfws = (ArrayList<SERVICELIST>) intent.getSerializableExtra("xmfws");
		
		dialog = new ShareDialog(ReserveActivity.this);
		
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("我要租TA");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		
		yudingduixiang = (TextView) findViewById(R.id.reserve_yudingduixiang);
		yudingduixiang.setText(localName);
		
		yuyueshixiang_layout = (LinearLayout) findViewById(R.id.reserve_yuyueshixiang_layout);
		yuyueshixiang = (TextView) findViewById(R.id.reserve_yuyueshixiang);
		yuyueshixiang.setText(name);
		
		
		ask = (TextView) findViewById(R.id.reserve_ask);
		ask.setText(ruleName);
		
		phone = (EditText) findViewById(R.id.reserve_phone);
		// Phone priority is the mobile from the Intent, then the stored account, else the hint
		// text set as real text; finishActivity turns that hint back into an empty string before
		// saving.
		if(TextUtils.isEmpty(account)&&TextUtils.isEmpty(mobile)){
			phone.setText("请输入手机号");
		}else if(!TextUtils.isEmpty(mobile)){
			phone.setText(mobile);
		}else{
			phone.setText(account);
		}
		
		day_layout = (LinearLayout) findViewById(R.id.reserve_day_layout);
		day = (TextView) findViewById(R.id.reserve_day);
		if(!TextUtils.isEmpty(strDate)){
			try {
				// If parsing throws, date keeps its earlier value (null on first creation) and the
				// hint is shown below.
				date = DateUtils.ConverToDate(strDate);
				Calendar cdate = Calendar.getInstance();  
		        cdate.setTime(date);  
		        int cyear = cdate.get(Calendar.YEAR); 
		        int cmonth = cdate.get(Calendar.MONTH);
		        int cday = cdate.get(Calendar.DAY_OF_MONTH);
		        
		        // Calendar.MONTH counts from 0, so today's month gets 1 added and is compared with
		        // cmonth+1. Example: a booking for the 3rd of this month seen on the 10th has the
		        // same year and month, and 10 > 3, so date is cleared; the same date seen on the
		        // 2nd is kept.
		        Calendar calendar = Calendar.getInstance();
		        int year = calendar.get(Calendar.YEAR);
		        int month = calendar.get(Calendar.MONTH) + 1;
		        int day = calendar.get(Calendar.DAY_OF_MONTH);
		        // 预约日期早于今天时清空
		        if(year>cyear){
		        	date = null;
		        }else if(year==cyear){
		        	if(month>(cmonth+1)){
		        		date = null;
		        	}else if(month==(cmonth+1)&&day>cday){
		        		date = null;
		        	}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null date, whether past or unparsable, shows the date hint, which the buy checks
			// reject and finishActivity sends as an empty date.
			if(date == null){
				day.setText("请选择日期");
			}else{
				day.setText(strDate);
			}
		}
		
		address_layout1 = (LinearLayout) findViewById(R.id.reserve_address_layout1);
		address = (TextView) findViewById(R.id.reserve_address);
		// The area name is shown only when an area id is also present; commas become spaces, so
		// "A,B,C" is shown as "A B C".
		if(!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(cityString)){
			cityString = cityString.replace(',', ' ');
			address.setText(cityString);
		}
		
		address_layout2 = (LinearLayout) findViewById(R.id.reserve_address_layout2);
		address_detail = (TextView) findViewById(R.id.reserve_address_detail);
		// The detail row is hidden when there is no detail address; the buy checks still require a
		// non-empty detail before an order is created.
		if(!TextUtils.isEmpty(detailString)){
			address_layout2.setVisibility(View.VISIBLE);
			address_detail.setText(detailString);
		}else{
			address_layout2.setVisibility(View.GONE);
			address_detail.setText("");
		}
		
		money_time_layout = (LinearLayout) findViewById(R.id.reserve_money_time_layout);
		money_time = (TextView) findViewById(R.id.reserve_money_time);
		if(!TextUtils.isEmpty(money)){
			// Styles the price text from index 1 up to the position of 元.
			money_time.setText(PublicCon.getTextStyleRrd(money, 1, money.indexOf("元")));
		}
		
		time = (TextView) findViewById(R.id.reserve_time);
		if(hour!=0.0){
			time_two_set = hour+"小时";
			time.setText(time_two_set);
			
			// The first two characters of mData are read as the hour. Example: "14:30" gives h =
			// 14 and "下午 2:30", while "09:00" gives "上午 09:00"; 12 counts as morning.
			int h = Integer.parseInt(mData.substring(0, 2).trim());
			if(h>12){
				time_one_set = "下午 "+(h-12)+mData.substring(2);
			}else{
				time_one_set = "上午 "+mData;
			}
		}
		
		num_layout = (LinearLayout) findViewById(R.id.reserve_num_layout);
		num = (TextView) findViewById(R.id.reserve_num);
		// serviceTarget is expected as 成人N儿童M, the same form onActivityResult writes. Example:
		// "成人2儿童1" gives crNum 2 from index 2 up to 儿, and etNum 1 from the character after 童.
		if(!TextUtils.isEmpty(serviceTarget)){
			num.setText(serviceTarget);
			crNum = Integer.parseInt(serviceTarget.substring(2, serviceTarget.indexOf("儿")).trim());
			etNum = Integer.parseInt(serviceTarget.substring(serviceTarget.indexOf("童")+1).trim());
		}else{
			crNum = 0;
			etNum = 0;
		}
		
		reserve_edit = (ContainsEmojiEditText) findViewById(R.id.reserve_edit);
		if(!TextUtils.isEmpty(content)){
			reserve_edit.setText(content);
		}
		
        // The service row is clickable only when no from extra was given, so a screen opened with
        // from keeps its service fixed.
        if(TextUtils.isEmpty(from)){
			yuyueshixiang_layout.setOnClickListener(this);
		}
		ask.setOnClickListener(this);
		day_layout.setOnClickListener(this);
		address_layout1.setOnClickListener(this);
		money_time_layout.setOnClickListener(this);
		num_layout.setOnClickListener(this);
		
		ask.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		allmoney = (TextView) findViewById(R.id.reserve_allmoney);
		jsmoney = (TextView) findViewById(R.id.reserve_jsmoney);
		
		buy = (TextView) findViewById(R.id.reserve_buy);
		buy.setOnClickListener(this);
		// Example: danjia 50.0 and hour 2.5 give totalMoney "125.00", shown as "50.0×2.5小时" and
		// "¥125.00". totalMoney stays unset if either value is 0.
		if(danjia!=0.0&&hour!=0.0){
			DecimalFormat decimalFormat = new DecimalFormat("###0.00");
			totalMoney = decimalFormat.format(danjia * hour);
			jsmoney.setText(danjia+"×"+hour+"小时");
			allmoney.setText("¥"+totalMoney);
		}
		
		// Created last; every reply of this model comes back through OnMessageResponse on this
		// activity.
		model = new CreateOrderModel(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the user returns from the WeChat app. An errCode of "0" triggers a status
		// query with the trade number from the earlier WeChat reply, and any other non-empty code
		// opens the failure page. An empty code does nothing, though the flag is already cleared.
		if (isWechatPay) {
			isWechatPay = false;
			errCode = shared1.getString("errCode", "");
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode)) {
					model.payStatus("1", model.wechatDetail.outTradeNo);
				} else {
					payFailureResult();
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies whose res_code is not "1" are ignored here; each URL suffix is then checked on
		// its own.
		if(model.responsePublic.res_code.equals("1")){
			if(url.endsWith(ProtocolConst.CREATEORDER)){
				// isPay true means the order came from the buy button and is shown for payment;
				// false means it was saved on exit, so the screen just closes.
				if(isPay){
					zhifuDialog();
				}else{
					finish();
					overridePendingTransition(R.anim.change_in,R.anim.change_out);
				}
			}
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				paySuccessResult();
			}
			// The flag is set before handing the server's prepay fields to the WeChat app, so the
			// result can be checked in onResume when this screen comes back.
			if(url.endsWith(ProtocolConst.DOWECHATPAY)){
				isWechatPay = true;
				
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
				// Only a trade_state of exactly "SUCCESS" counts as paid; every other state opens
				// the failure page.
				if ("SUCCESS".equals(model.payStatus.trade_state)) {
					paySuccessResult();
				} else {
					payFailureResult();
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_view_back:
			CloseKeyBoard();
			finishDialog();
			break;
		case R.id.reserve_yuyueshixiang_layout://预约时项
			// The dialog receives the views it updates and the current hour, so choosing a service
			// can change the name, price, total and rule text in place.
			dialog.fuwuDialog(xmfws,false,yuyueshixiang,money_time,hour,allmoney,ask,localId,localName);
			break;
		case R.id.reserve_ask://询问提定规则
			dialog.tuidingDialog(ruleName, ruleContent);
			break;
		case R.id.reserve_day_layout:{//预约日期
			// Request code 200 is the date picker; the current date, if any, is passed so the
			// calendar can start from it.
			Intent intent = new Intent(this, CalendarActivity.class);
			if(date!=null){
				intent.putExtra("date", date);
			}
			startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
		case R.id.reserve_address_layout1:{//地址
			// Request code 300 is the address picker, seeded with the previous selection indexes
			// and strings.
			Intent address = new Intent(this, AddressActivity.class);
			address.putExtra("oneItem", oneItem);
			address.putExtra("twoItem", twoItem);
			address.putExtra("threeItem", threeItem);
			address.putExtra("cityString", cityString);
			address.putExtra("detailString", detailString);
			address.putExtra("aId", areaId);
			startActivityForResult(address, 300);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		case R.id.reserve_money_time_layout:{
			// Request code 400 is the start time and duration picker; the service schedule is
			// passed along with the current choices.
			Intent money = new Intent(this,LongTimeActivity.class);
			money.putExtra("startItemOne", startItemOne);
			money.putExtra("startItemTwo", startItemTwo);
			money.putExtra("startItemThree", startItemThree);
			money.putExtra("longItemOne", longItemOne);
			money.putExtra("longItemTwo", longItemTwo);
			money.putExtra("time_one_set", time_one_set);
			money.putExtra("time_two_set", time_two_set);
			money.putExtra("hour", hour);
			money.putExtra("mData", mData);
			money.putExtra("schedule", serviceSchedule);
			startActivityForResult(money, 400);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;	
		}
		case R.id.reserve_num_layout:{//人数
			// Request code 100 is the head count picker.
			Intent num = new Intent(this,ServeNumberActivity.class);
			num.putExtra("crNum", crNum);
			num.putExtra("etNum", etNum);
			startActivityForResult(num, 100);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
		case R.id.reserve_buy:
			CloseKeyBoard();
			// Reads the current form. The checks run in order and the first failure shows a
			// centred toast and stops. Only a form that passes every check sets isPay and creates
			// the order.
			String mPhone = phone.getText().toString();
			String bookingDate = day.getText().toString();
			String startTime = mData;
			String duration = hour+"";
			String serviceTarget = num.getText().toString();
			String content = reserve_edit.getText().toString();
			String ammount = totalMoney;
			String mAddress = address_detail.getText().toString();
			
			if(TextUtils.isEmpty(mPhone)){
				ToastView toast = new ToastView(ReserveActivity.this, "请输入手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
			}else if(!VerifyUtil.isMobileNO(mPhone)){
				ToastView toast = new ToastView(ReserveActivity.this, "请输入正确的手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(bookingDate)||"请选择日期".equals(bookingDate)){
				ToastView toast = new ToastView(ReserveActivity.this, "请选择预约日期");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(mAddress.trim())){
				ToastView toast = new ToastView(ReserveActivity.this, "请填写详细地址");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(startTime)){
				ToastView toast = new ToastView(ReserveActivity.this, "请选择开始时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(duration)||"请选择租期时长".equals(duration)||hour==0){
				ToastView toast = new ToastView(ReserveActivity.this, "请选择租期时长");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(serviceTarget)||"请选择人数".equals(serviceTarget)){
				ToastView toast = new ToastView(ReserveActivity.this, "请选择服务人数");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(areaId)){
				ToastView toast = new ToastView(ReserveActivity.this, "请填写地址");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(content.trim())){
				ToastView toast = new ToastView(ReserveActivity.this, "跟TA打声招呼吧");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				isPay = true;
				model.createOrder(orderId, localId, id, mPhone, bookingDate, startTime, duration, serviceTarget, areaId, content, ammount, mAddress);
			}
			break;
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries a selection; any other code leaves the form as it was.
		if(resultCode ==2 ){
			if(requestCode == 100){
				crNum = data.getIntExtra("crNum", 0);
				etNum = data.getIntExtra("etNum", 0);
				// Zero adults and zero children restores the hint; otherwise the text is written
				// in the 成人N儿童M form that init parses back.
				if(crNum == 0 && etNum == 0){
					num.setText("请选择人数");
				}else{
					num.setText("成人"+crNum+"儿童"+etNum);
				}
			}
			if(requestCode == 200){
				date = (Date) data.getSerializableExtra("date");
				// A missing date keeps the previous text on screen, though the field itself
				// becomes null.
				if(date != null){
					day.setText(DateUtils.dateToString(date));
				}
			}
			if(requestCode == 300){
				oneItem = data.getIntExtra("oneItem", 0);
				twoItem = data.getIntExtra("twoItem", 0);
				threeItem = data.getIntExtra("threeItem", 0);
				areaId = data.getStringExtra("aId");
				cityString = data.getStringExtra("cityString");
				detailString = data.getStringExtra("detailString");
				// The address fields are replaced even when empty, so an empty reply clears areaId
				// and shows the address hint.
				if(cityString!=null&&!"".equals(cityString)){
					address.setText(cityString);
				}else{
					address.setText("请填写地址");
				}
				if(detailString!=null&&!"".equals(detailString)){
					address_layout2.setVisibility(View.VISIBLE);
					address_detail.setText(detailString);
				}else{
					address_layout2.setVisibility(View.GONE);
					address_detail.setText("");
				}
				
			}
			if(requestCode == 400){
				startItemOne = data.getIntExtra("startItemOne", 0);
				startItemTwo = data.getIntExtra("startItemTwo", 0);
				startItemThree = data.getIntExtra("startItemThree", 0);
				
				longItemOne = data.getIntExtra("longItemOne", 0);
				longItemTwo = data.getIntExtra("longItemTwo", 0);
				time_one_set = data.getStringExtra("time_one_set");
				time_two_set = data.getStringExtra("time_two_set");

				mData = data.getStringExtra("mData");
				hour = data.getDoubleExtra("hour", 0);
				
				time.setText(time_two_set);
				// The price comes from the service dialog when it holds a nonzero danjia, else
				// from the Intent. Example: dialog.danjia 80.0 and hour 3.0 give "240.00". With
				// hour 0 the previous total and text are kept.
				if(hour!=0.0){
					DecimalFormat decimalFormat = new DecimalFormat("###0.00");
					if(dialog.danjia == 0){
						totalMoney = decimalFormat.format(danjia * hour);
						jsmoney.setText(danjia+"×"+hour+"小时");
						allmoney.setText("¥"+totalMoney);
					}else{
						totalMoney = decimalFormat.format(dialog.danjia * hour);
						jsmoney.setText(dialog.danjia+"×"+hour+"小时");
						allmoney.setText("¥"+totalMoney);
					}
				}
				
			}
		}
	}
	
	/**
	 * Builds the bottom payment sheet for the order just created, using the order detail that the
	 * createOrder reply left in the model.
	 */
	public void zhifuDialog() {
		// Reset for each new sheet so a plain dismiss counts as a failed payment.
		isDismiss = true;
		zfDialog = new AlertDialog.Builder(this).create();
		zfDialog.show();
		Window window = zfDialog.getWindow();
		
		/*允许弹出输入法*/
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		/*设置确定框的大小*/
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度
		lp.alpha = 1f;
		/*设置黑暗值*/
		lp.dimAmount=0.8f;
		window.setAttributes(lp);
		
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu, null);
		window.setContentView(view);
		
		RoundImageView zhifu_img = (RoundImageView) view.findViewById(R.id.zhifu_img);
		Glide.with(this).load(model.orderdetail.localInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this))
				.into(zhifu_img);

		TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
		zhifu_money.setText("¥" + model.orderdetail.totalPrice);

		LinearLayout zhifu_balance = (LinearLayout) view.findViewById(R.id.zhifu_balance);
		zhifu_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cleared before dismissing so the dismiss listener does not open the failure
				// page; the DOACCOUNTPAY reply then opens the success page.
				isDismiss = false;
				zfDialog.dismiss();
				model.balancePay(model.orderdetail.orderId);
			}
		});

		TextView zhifu_usermoney = (TextView) view.findViewById(R.id.zhifu_usermoney);
		zhifu_usermoney.setText("(余额" + model.orderdetail.userInfo.balance + "元)");

		TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
		zhifu_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same reason as the balance option; the DOWECHATPAY reply then starts the WeChat
				// app.
				isDismiss = false;
				zfDialog.dismiss();
				model.wechatPay(model.orderdetail.orderId, model.orderdetail.orderNo, "");
			}
		});

		TextView zhifu_cancel = (TextView) view.findViewById(R.id.zhifu_cancel);
		zhifu_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling leaves isDismiss true, so the dismiss listener opens the failure
				// page.
				zfDialog.dismiss();
			}
		});

		zfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isDismiss) {
					payFailureResult();
				}
			}
		});
		// Touches outside cannot close the sheet, so it closes only through one of its three
		// buttons.
		zfDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks whether to save rather than closing directly, and is
		// reported as handled; every other key falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CloseKeyBoard();
			finishDialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears focus from the phone field and hides the soft keyboard using that field's window
	 * token.
	 */
	public void CloseKeyBoard() {
		phone.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
	}
	
	/**
	 * Asks whether to save the order. The button labelled 取消 closes the screen without a request,
	 * and the one labelled 保存 saves through finishActivity. Touches outside cannot close it.
	 */
	public void finishDialog() {
		pubDialog = new AlertDialog.Builder(this).create();
		pubDialog.show();
		Window window = pubDialog.getWindow();
		
		/*允许弹出输入法*/
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		/*设置确定框的大小*/
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度
		lp.alpha = 1f;
		/*设置黑暗值*/
		lp.dimAmount=0.8f;
		window.setAttributes(lp);
		
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);
		dialog_title.setText("提示");
		dialog_message.setText("是否保存订单信息");
		yes.setText("取消");
		no.setText("保存");
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				pubDialog.dismiss();
				ReserveActivity.this.finish();
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
				
			}
		});
		
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finishActivity();
			}
		});
		pubDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Saves the form as it stands without validation. Hint texts become empty strings, and isPay
	 * false makes the createOrder reply close the screen.
	 */
	public void finishActivity(){
		String mPhone_r = phone.getText().toString();
		
		String bookingDate_r = day.getText().toString();
		String startTime_r = mData;
		String duration_r = hour+"";
		String serviceTarget_r = num.getText().toString();
		String content_r = reserve_edit.getText().toString();
		String ammount_r = totalMoney;
		String mAddress_r = address_detail.getText().toString();
		isPay = false;
		if("请输入手机号".equals(mPhone_r)){
			mPhone_r = "";
		}
		if("请选择日期".equals(bookingDate_r)){
			bookingDate_r = "";
		}
		if("请选择人数".equals(serviceTarget_r)){
			serviceTarget_r = "";
		}
		model.createOrder(orderId, localId, id, mPhone_r, bookingDate_r, startTime_r, duration_r, serviceTarget_r, areaId, content_r, ammount_r, mAddress_r);
	}
	
	/**
	 * Closes this screen and opens the success page with order, provider, user and greeting
	 * details from the model.
	 */
	private void paySuccessResult() {
		finish();
		Intent intent = new Intent(this, PaySuccessActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);

		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);

		intent.putExtra("content", reserve_edit.getText().toString().trim());

		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);

		intent.putExtra("serviceType", model.orderdetail.serviceType);

		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	
	/**
	 * Closes this screen and opens the failure page. Besides the order details it also carries the
	 * form values, rule text, balance and total.
	 */
	private void payFailureResult(){
		finish();
		Intent intent = new Intent(this, PayFailureActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);
		
		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
		
		intent.putExtra("content", reserve_edit.getText().toString().trim());
		
		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
		
		intent.putExtra("serviceId", id);
		intent.putExtra("serviceName", yuyueshixiang.getText().toString());
		intent.putExtra("serviceMoney", money_time.getText().toString());
		intent.putExtra("bookingDate", day.getText().toString());
		intent.putExtra("phone", phone.getText().toString());
		intent.putExtra("address", address.getText().toString());
		intent.putExtra("address_detail", address_detail.getText().toString());
		intent.putExtra("duration", hour+"");
		intent.putExtra("ruleName", ruleName);
		intent.putExtra("ruleContent", ruleContent);
		intent.putExtra("balance", model.orderdetail.userInfo.balance);
		intent.putExtra("totalMoney", totalMoney);
		
		startActivity(intent);
		overridePendingTransition(R.anim.change_in,R.anim.change_out);
	}
	
}
