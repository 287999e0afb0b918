/*
 * Base of the order forms that send a rating, a refund reason or a comment for one order. onCreate
 * lets PlainActivity inflate activity_form, then reads orderId, binds the rating bar and the two
 * text fields, and registers this page as listener of an OrderDetailModel. The submit button calls
 * the subclass's submit, which checks required fields with filled before it calls a model request.
 * OnMessageResponse closes the page with result 2 on res_code "1" and otherwise toasts res_msg.
 */
package com.example.qwanapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.example.qwanapp.R;
import com.example.qwanapp.model.OrderDetailModel;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单评价或退款的页面：服务器接受后返回结果码2
 */
public abstract class FormActivity extends PlainActivity implements BusinessResponse, View.OnClickListener {
    protected OrderDetailModel model;
    protected String orderId;
    protected RatingBar level;
    protected EditText reason;
    protected EditText text;

    /** 内容齐全时提交 */
    protected abstract void submit();

    @Override
    protected int layout() {
        return R.layout.activity_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: PlainActivity inflates layout(), here activity_form, and the lookups
        // below need those views.
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        level = (RatingBar) findViewById(R.id.form_level);
        reason = (EditText) findViewById(R.id.form_reason);
        text = (EditText) findViewById(R.id.form_content);
        findViewById(R.id.form_submit).setOnClickListener(this);
        model = new OrderDetailModel(this);
        model.addResponseListener(this);
    }

    @Override
    public void onClick(View v) {
        submit();
    }

    /** 必填项为空时提示 */
    protected boolean filled(EditText edit, String hint) {
        // Trimming first means blank input such as "   " also fails and shows the hint.
        if (TextUtils.isEmpty(edit.getText().toString().trim())) {
            toast(hint);
            return false;
        }
        return true;
    }

    private void toast(String message) {
        ToastView toast = new ToastView(this, message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The url is not checked, so success of any request made through this model closes the
        // page.
        if (model.responsePublic.res_code.equals("1")) {
            setResult(2);
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        } else {
            toast(model.responsePublic.res_msg);
        }
    }
}
