/*
 * Parses the home payload into six lists: banners, recommended locals, routes, special services,
 * scenic spots and evaluations. Each list is filled by handing every array element to its item
 * type's fromJson. A null object returns before anything is cleared, so all previous lists
 * survive. Otherwise each list is rebuilt in turn, and a missing or non-array key leaves that list
 * empty.
 */
package com.example.qwanapp.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页数据
 */
public class HOMEDATA {
    public ArrayList<BANNER> bannerList = new ArrayList<BANNER>();
    public ArrayList<HOMEMEILI> recommendLocalList = new ArrayList<HOMEMEILI>();
    public ArrayList<SELECTION> lineList = new ArrayList<SELECTION>();
    public ArrayList<TESEDETAIL> specialList = new ArrayList<TESEDETAIL>();
    public ArrayList<HOMESSTOP> scenicList = new ArrayList<HOMESSTOP>();
    public ArrayList<EVALUATION> warmEvaluationList = new ArrayList<EVALUATION>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // Clearing before reading makes a repeated fromJson on a reused HOMEDATA replace entries
        // instead of duplicating them.
        bannerList.clear();
        JSONArray bannerListArray = jsonObject.optJSONArray("bannerList");
        // The null test sits in the loop condition so an absent array skips the loop; an element
        // that is not an object makes getJSONObject throw JSONException, which stops the parse
        // with earlier lists already rebuilt and later lists still holding their old content.
        for (int i = 0; null != bannerListArray && i < bannerListArray.length(); i++) {
            BANNER item = new BANNER();
            item.fromJson(bannerListArray.getJSONObject(i));
            bannerList.add(item);
        }
        recommendLocalList.clear();
        JSONArray recommendLocalListArray = jsonObject.optJSONArray("recommendLocalList");
        for (int i = 0; null != recommendLocalListArray && i < recommendLocalListArray.length(); i++) {
            HOMEMEILI item = new HOMEMEILI();
            item.fromJson(recommendLocalListArray.getJSONObject(i));
            recommendLocalList.add(item);
        }
        lineList.clear();
        JSONArray lineListArray = jsonObject.optJSONArray("lineList");
        for (int i = 0; null != lineListArray && i < lineListArray.length(); i++) {
            SELECTION item = new SELECTION();
            item.fromJson(lineListArray.getJSONObject(i));
            lineList.add(item);
        }
        specialList.clear();
        JSONArray specialListArray = jsonObject.optJSONArray("specialList");
        for (int i = 0; null != specialListArray && i < specialListArray.length(); i++) {
            TESEDETAIL item = new TESEDETAIL();
            item.fromJson(specialListArray.getJSONObject(i));
            specialList.add(item);
        }
        scenicList.clear();
        JSONArray scenicListArray = jsonObject.optJSONArray("scenicList");
        for (int i = 0; null != scenicListArray && i < scenicListArray.length(); i++) {
            HOMESSTOP item = new HOMESSTOP();
            item.fromJson(scenicListArray.getJSONObject(i));
            scenicList.add(item);
        }
        warmEvaluationList.clear();
        JSONArray warmEvaluationListArray = jsonObject.optJSONArray("warmEvaluationList");
        for (int i = 0; null != warmEvaluationListArray && i < warmEvaluationListArray.length(); i++) {
            // Each evaluation also parses its nested userInfo, so this loop builds two levels.
            EVALUATION item = new EVALUATION();
            item.fromJson(warmEvaluationListArray.getJSONObject(i));
            warmEvaluationList.add(item);
        }
    }
}
