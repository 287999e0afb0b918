/*
 * Reports to the server that a local guide's entry was tapped, posting that guide's id; the reply
 * is not parsed here.
 */
package com.example.qwanapp.model;

import android.content.Context;

import com.example.qwanapp.pb.ProtocolConst;
import com.insthub.BeeFramework.model.BaseModel;

import java.util.HashMap;

/**
 * 记录当地人列表的点击
 */
public class OnclickModel extends BaseModel {

    public OnclickModel(Context context) {
        super(context);
    }

    public void localClick(String localId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("localId", localId);
        post(ProtocolConst.LOCALCLICK, params);
    }
}
