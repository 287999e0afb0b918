/*
 * Base for simple pages: subclasses give a title and may give a layout, and onCreate sets that
 * layout, puts the title into the top bar and writes each intent extra as a key：value line into
 * plain_content.
 */
package com.example.qwanapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.Utility;
import com.insthub.BeeFramework.activity.BaseActivity;

import java.util.TreeSet;

/**
 * 简单页面：标题栏加上传入的数据，返回键关闭
 */
public abstract class PlainActivity extends BaseActivity {
    protected TextView content;

    /** 标题 */
    protected abstract String title();

    /** 页面布局，须有标题栏和plain_content */
    protected int layout() {
        return R.layout.activity_plain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setTopView and the lookups below, which need the inflated views.
        setContentView(layout());
        Utility.setTopView(this, title());
        content = (TextView) findViewById(R.id.plain_content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // TreeSet sorts the keys, so extras {b=2, a=1} show as "a：1" then "b：2".
            for (String key : new TreeSet<String>(extras.keySet())) {
                content.append(key + "：" + extras.get(key) + "\n");
            }
        }
    }
}
