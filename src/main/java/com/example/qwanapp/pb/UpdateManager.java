/*
 * Checks the server for a newer build as soon as it is constructed. The reply is handled here
 * without calling the base class: on success it compares the server's versionCode with the
 * installed one and, if higher, offers a dialog whose button opens the download link in whatever
 * app handles it. When the app is current, a toast is shown only for a check the user started,
 * that is, with auto false.
 */
package com.example.qwanapp.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 版本更新：向服务器取最新版本，比本应用新时弹框提供下载地址；auto为true时已是最新版本不提示
 */
public class UpdateManager extends BaseModel {
    private final Activity activity;
    private final boolean auto;

    public UpdateManager(Activity activity, boolean auto) {
        super(activity);
        this.activity = activity;
        this.auto = auto;
        // The request goes out from the constructor, so creating the object is what starts the
        // check.
        post(ProtocolConst.VERSION, new HashMap<String, String>());
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Nothing is shown for a missing or failed reply, or when the activity is closing, since a
        // dialog cannot be attached to a finishing window.
        if (jo == null || !"1".equals(jo.optString("res_code")) || activity.isFinishing()) {
            return;
        }
        // getJSONObject throws JSONException when "data" is missing, unlike the opt calls below.
        JSONObject data = jo.getJSONObject("data");
        final String downloadUrl = data.optString("downloadUrl");
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // A server code of 12 against an installed 11 opens the dialog; a missing code reads as 0
        // and never does.
        if (data.optInt("versionCode") > versionCode) {
            new AlertDialog.Builder(activity).setTitle("发现新版本" + data.optString("versionName"))
                    .setMessage("下载地址：" + downloadUrl)
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        }
                    })
                    .setNegativeButton("以后再说", null).show();
        } else if (!auto) {
            new ToastView(activity, "已是最新版本").show();
        }
    }
}
