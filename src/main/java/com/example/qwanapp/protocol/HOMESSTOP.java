/*
 * Parses one scenic spot: id, name, comments and level as strings, plus its photos as a list of
 * strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 景点
 */
public class HOMESSTOP {
    public String id;
    public String name;
    public String comments;
    public String level;
    public ArrayList<String> photos = new ArrayList<String>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        comments = jsonObject.optString("comments");
        level = jsonObject.optString("level");
        photos.clear();
        JSONArray photosArray = jsonObject.optJSONArray("photos");
        for (int i = 0; null != photosArray && i < photosArray.length(); i++) {
            // Each photo element is read with getString; clearing the list first keeps a second
            // parse from appending to earlier photos.
            photos.add(photosArray.getString(i));
        }
    }
}
