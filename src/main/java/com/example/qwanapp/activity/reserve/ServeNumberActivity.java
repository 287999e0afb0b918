/*
 * Head-count picker: adult and child NumberPickers are prefilled from crNum and etNum, and the
 * info line shows maxNum when it is given. On submit the sum is checked against maxNum, and the
 * counts return under the same keys with result 2.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.Utility;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.view.ToastView;

/**
 * 选择服务人数：成人crNum和儿童etNum，有maxNum时合计不能超过它
 */
public class ServeNumberActivity extends BaseActivity implements View.OnClickListener {
    private NumberPicker adult, child;
    private String maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        Utility.setTopView(this, "服务人数");
        Intent intent = getIntent();
        maxNum = intent.getStringExtra("maxNum");
        ((TextView) findViewById(R.id.picker_info)).setText(TextUtils.isEmpty(maxNum)
                ? "成人    儿童" : "成人    儿童    (最多" + maxNum + "人)");
        adult = (NumberPicker) findViewById(R.id.picker_one);
        child = (NumberPicker) findViewById(R.id.picker_two);
        // Each picker spans its default minimum 0 up to 20.
        adult.setMaxValue(20);
        child.setMaxValue(20);
        adult.setValue(intent.getIntExtra("crNum", 0));
        child.setValue(intent.getIntExtra("etNum", 0));
        findViewById(R.id.picker_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty or absent maxNum skips the limit; with "5", 3 adults and 3 children make 6 and
        // are refused.
        if (!TextUtils.isEmpty(maxNum) && adult.getValue() + child.getValue() > Integer.parseInt(maxNum)) {
            ToastView toast = new ToastView(this, "最多可接待" + maxNum + "人");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Returns ints under the keys onCreate reads, so the caller can pass them back to reopen
        // with the same counts.
        Intent data = new Intent();
        data.putExtra("crNum", adult.getValue());
        data.putExtra("etNum", child.getValue());
        setResult(2, data);
        finish();
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }
}
