/*
 * Shows a star rating by refilling a layout with one star image per level point.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.qwanapp.R;

/**
 * 动态添加星级
 */
public class DynamicLoading {

    public static void setStarData(int level, LinearLayout layout, Context context) {
        // Clearing first stops stars from piling up when the same layout is reused; a level of 0
        // or less leaves it empty.
        layout.removeAllViews();
        for (int i = 0; i < level; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.star);
            layout.addView(star);
        }
    }
}
