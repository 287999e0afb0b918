/*
 * Loads the data behind the home screen: the home payload, pages of broadcasts, the area list, and
 * a location report. The constructor restores the last successful home payload from the private
 * homeCache preferences, so homedata has content before any network call. Replies go through
 * OnMessageResponse, which reads the shared status and then, matched by url suffix, refills the
 * field for that request. MsgTimeCount reads page_event and totalResult_event to choose the next
 * broadcast page.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.AREA;
import com.example.qwanapp.protocol.BROADCAST;
import com.example.qwanapp.protocol.HOMEDATA;
import com.example.qwanapp.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页数据、首页广播、城市列表和位置上报。最近一次成功的首页数据保存在本地，创建时先读出来显示。
 */
public class HomeModel extends BaseModel {
    /**
     * Status of the most recent reply to any of this model's requests.
     */
    public STATUS responsePublic = new STATUS();
    public HOMEDATA homedata = new HOMEDATA();
    /**
     * Replaced with a new list on each broadcast reply, so code holding the old list keeps the old
     * page.
     */
    public ArrayList<BROADCAST> broadcastdetails = new ArrayList<BROADCAST>();
    /** 广播总条数 */
    public int totalResult_event;
    /** 当前广播页 */
    public int page_event;
    /** 每页广播条数 */
    public static final int PAGE_SIZE_EVENT = 3;
    /** 省、市、区 */
    public ArrayList<AREA> areaList = new ArrayList<AREA>();
    /**
     * The key "index" holds the JSON text of the last successful home payload.
     */
    private SharedPreferences cache;

    public HomeModel(Context context) {
        super(context);
        cache = context.getSharedPreferences("homeCache", Context.MODE_PRIVATE);
        // An empty string means nothing is cached yet. A cached text that will not parse is logged
        // and skipped, leaving homedata empty.
        String last = cache.getString("index", "");
        if (!"".equals(last)) {
            try {
                homedata.fromJson(new JSONObject(last));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void homeServer(String areaId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("areaId", areaId);
        post(ProtocolConst.INDEX, params);
    }

    public void getEvent(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 3 here; MsgTimeCount multiplies by the same constant when it
        // checks for more pages.
        params.put("pageSize", String.valueOf(PAGE_SIZE_EVENT));
        post(ProtocolConst.EVENT, params);
    }

    public void areaServer() {
        post(ProtocolConst.AREALIST, new HashMap<String, String>());
    }

    /** 上报保存在quwanCity中的经纬度 */
    public void updateLocation() {
        // Reads the coordinates other code saved in quwanCity; a missing value is sent as an empty
        // string.
        SharedPreferences shared = mContext.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("latitude", shared.getString("latitude", ""));
        params.put("longitude", shared.getString("longitude", ""));
        post(ProtocolConst.LOCATION, params);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        responsePublic.fromJson(jo);
        if ("1".equals(responsePublic.res_code)) {
            // For the area list "data" is an array, so this is null there; that branch reads the
            // array itself.
            JSONObject data = jo.optJSONObject("data");
            if (url.endsWith(ProtocolConst.INDEX)) {
                homedata.fromJson(data);
                // The payload is saved with commit, which writes synchronously, so the next
                // HomeModel created sees it.
                cache.edit().putString("index", data.toString()).commit();
            }
            if (url.endsWith(ProtocolConst.AREALIST)) {
                // Each reply replaces the whole area list; a missing or empty array leaves it
                // empty.
                areaList.clear();
                JSONArray list = jo.optJSONArray("data");
                for (int i = 0; null != list && i < list.length(); i++) {
                    AREA area = new AREA();
                    area.fromJson(list.getJSONObject(i));
                    areaList.add(area);
                }
            }
            if (url.endsWith(ProtocolConst.EVENT)) {
                // optInt yields 0 for a missing total or page.
                totalResult_event = data.optInt("total");
                page_event = data.optInt("page");
                broadcastdetails = new ArrayList<BROADCAST>();
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; null != list && i < list.length(); i++) {
                    BROADCAST broadcast = new BROADCAST();
                    broadcast.fromJson(list.getJSONObject(i));
                    broadcastdetails.add(broadcast);
                }
            }
        }
        super.OnMessageResponse(url, jo, status);
    }
}
