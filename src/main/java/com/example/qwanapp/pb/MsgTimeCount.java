/*
 * A countdown that drives the home broadcast banner. Each tick works out which item is due from
 * the time elapsed and shows it once, with its text and a circular avatar loaded through Glide.
 * When the countdown ends it asks HomeModel for the next page, or page 1 after the last. The timer
 * keeps the list it was given, so showing the new page takes a new MsgTimeCount built with the new
 * broadcastdetails and total.
 */
package com.example.qwanapp.pb;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.HomeModel;
import com.example.qwanapp.protocol.BROADCAST;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

/**
 * 首页广播轮播：每8秒换下一条，播完后取下一页广播，最后一页之后回到第一页
 */
public class MsgTimeCount extends CountDownTimer {
    /**
     * Time each broadcast stays on screen, in milliseconds.
     */
    private static final long EACH = 8000;
    private final long millisInFuture;
    private final RoundImageView img;
    private final LinearLayout layout;
    private final TextView text;
    private final ArrayList<BROADCAST> list;
    private final Activity activity;
    private final HomeModel homeModel;
    private final int total;
    /**
     * Index of the item on screen, starting at -1 so the first tick always shows item 0.
     */
    private int shown = -1;

    public MsgTimeCount(long millisInFuture, long countDownInterval, RoundImageView img, LinearLayout layout,
                        TextView text, ArrayList<BROADCAST> list, Activity activity, HomeModel homeModel, int total) {
        super(millisInFuture, countDownInterval);
        this.millisInFuture = millisInFuture;
        this.img = img;
        this.layout = layout;
        this.text = text;
        this.list = list;
        this.activity = activity;
        this.homeModel = homeModel;
        this.total = total;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time over 8 seconds picks the item: with 24000 ms in total, 17000 ms left means
        // 7000 elapsed, index 0, and 15000 left means index 1.
        int index = (int) ((millisInFuture - millisUntilFinished) / EACH);
        // Ticks inside the same 8 seconds skip reloading, and a countdown longer than the list
        // leaves the last item showing.
        if (index == shown || index >= list.size()) {
            return;
        }
        shown = index;
        layout.setVisibility(View.VISIBLE);
        text.setText(list.get(index).content);
        Glide.with(activity).load(list.get(index).icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(activity))
                .placeholder(R.drawable.default_head2)
                .into(img);
    }

    @Override
    public void onFinish() {
        // With no broadcasts there is nothing to rotate, so no further page is requested.
        if (list.isEmpty()) {
            return;
        }
        // Example with 7 broadcasts at 3 per page: page 2 gives 6 < 7, so page 3 is fetched; page
        // 3 gives 9, not below 7, so it starts again at page 1.
        if (homeModel.page_event * HomeModel.PAGE_SIZE_EVENT < total) {
            homeModel.getEvent(homeModel.page_event + 1);
        } else {
            homeModel.getEvent(1);
        }
    }
}
