/*
 * List adapter for locals: getView binds avatar, nickname, city and description of
 * localList[position] into a recycled or newly inflated indigene_item row. A tap on the row first
 * reports the localId to OnclickModel.localClick and then opens IndigeneDetailActivity with the
 * same localId.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

/**
 * 当地人列表：点击一行记录点击并进入当地人详情
 */
public class IndigeneAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Public and not copied, so changes made by the owner show after notifyDataSetChanged.
     */
    public ArrayList<HOMEMEILI> localList;
    private OnclickModel onclickModel;

    public IndigeneAdapter(Activity activity, ArrayList<HOMEMEILI> localList, OnclickModel onclickModel) {
        this.activity = activity;
        this.localList = localList;
        this.onclickModel = onclickModel;
    }

    @Override
    public int getCount() {
        return localList.size();
    }

    @Override
    public Object getItem(int position) {
        return localList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent drops the layout params of indigene_item's root.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.indigene_item, null);
        }
        // final so the click listener below can capture this row's item.
        final HOMEMEILI local = localList.get(position);
        // Glide cancels an earlier load into the same ImageView, so a recycled row does not keep
        // the avatar of its previous position.
        Glide.with(activity).load(local.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(activity))
                .placeholder(R.drawable.default_head2)
                .into((RoundImageView) convertView.findViewById(R.id.indigene_item_img));
        ((TextView) convertView.findViewById(R.id.indigene_item_name)).setText(local.nickname);
        ((TextView) convertView.findViewById(R.id.indigene_item_city)).setText(local.serviceCityDesc);
        ((TextView) convertView.findViewById(R.id.indigene_item_desc)).setText(local.localDescription);
        // A new listener on every bind replaces the one from the row's earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the detail page is started.
                onclickModel.localClick(local.localId);
                Intent intent = new Intent(activity, IndigeneDetailActivity.class);
                intent.putExtra("localId", local.localId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        return convertView;
    }
}
