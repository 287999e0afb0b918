/*
 * Fetches pages of local guides for the city saved in quwanCity preferences, filtered by keyword
 * and sort order, and sends the saved coordinates along. dataListServer starts at page 1 and
 * dataListMoreServer asks for the page after the items already held. Both share request(), and
 * OnMessageResponse either replaces or extends localList depending on the page number the server
 * reports back.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.STATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当地人列表：按关键字和排序方式分页取当前城市的当地人，带上保存的经纬度
 */
public class IndigeneModel extends BaseModel {
    public STATUS responsePublic = new STATUS();
    public ArrayList<HOMEMEILI> localList = new ArrayList<HOMEMEILI>();
    /** 当地人总数，未取到时为"" */
    public String totalCount = "";
    /**
     * Only used to pass the page number from the two public methods into request().
     */
    private int page = 1;
    private static final int PAGE_SIZE = 3;

    public IndigeneModel(Context context) {
        super(context);
    }

    /** 第一页，替换列表 */
    public void dataListServer(String keyword, String sort) {
        page = 1;
        request(keyword, sort);
    }

    /** 下一页，接在列表后面 */
    public void dataListMoreServer(String keyword, String sort) {
        // The next page is derived from the items already held: 6 items at 3 per page gives page
        // 4.
        page = localList.size() / PAGE_SIZE + 1;
        request(keyword, sort);
    }

    private void request(String keyword, String sort) {
        SharedPreferences shared = mContext.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("sort", sort);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // The area id comes from saved preferences rather than a parameter, so it follows whatever
        // city was stored last; a missing value is sent as "".
        params.put("areaId", shared.getString("areaId", ""));
        params.put("latitude", shared.getString("latitude", ""));
        params.put("longitude", shared.getString("longitude", ""));
        post(ProtocolConst.LOCALLIST, params);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        responsePublic.fromJson(jo);
        if ("1".equals(responsePublic.res_code) && url.endsWith(ProtocolConst.LOCALLIST)) {
            JSONObject data = jo.optJSONObject("data");
            totalCount = data.optString("totalCount");
            // The list is cleared by the page the server reports, not the page asked for; any
            // other page is appended.
            if (data.optInt("page") == 1) {
                localList.clear();
            }
            JSONArray list = data.optJSONArray("list");
            for (int i = 0; null != list && i < list.length(); i++) {
                HOMEMEILI local = new HOMEMEILI();
                local.fromJson(list.getJSONObject(i));
                localList.add(local);
            }
        }
        super.OnMessageResponse(url, jo, status);
    }
}
