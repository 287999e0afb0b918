/*
 * Screen helpers that activities call during setup: one colours the status bar with the app's bar
 * colour, the other fills in the shared title bar and makes its back button close the screen with
 * a custom animation.
 */
package com.example.qwanapp.component;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;

/**
 * 界面工具
 */
public class Utility {

    /** 状态栏用应用的标题栏颜色 */
    public static void setActionBar(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.bar));
    }

    /** 标题栏：标题，返回键关闭页面 */
    public static void setTopView(final Activity activity, String title) {
        ((TextView) activity.findViewById(R.id.top_view_title)).setText(title);
        // The layout must contain top_view_title and top_view_back, or findViewById returns null
        // here.
        activity.findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // Called straight after finish() so this exit animation replaces the default one.
                activity.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
    }
}
