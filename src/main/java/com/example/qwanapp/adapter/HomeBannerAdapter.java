/*
 * Pager adapter for the home banners: each page is a center-cropped ImageView that Glide fills
 * from the banner's image, showing a placeholder until it loads. instantiateItem adds the page to
 * the pager and destroyItem removes it, and the ImageView itself is the key the pager keeps for
 * that page.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.protocol.BANNER;

import java.util.ArrayList;

/**
 * 首页轮播图
 */
public class HomeBannerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Held by reference; after the list changes the pager needs notifyDataSetChanged to see the
     * new count.
     */
    private ArrayList<BANNER> bannerList;

    public HomeBannerAdapter(Activity activity, ArrayList<BANNER> bannerList) {
        this.activity = activity;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the very view it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(activity).load(bannerList.get(position).image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_c)
                .into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
