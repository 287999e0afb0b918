/*
 * Posts each request as a form on a new thread, then reports back on the main thread with the
 * parsed JSON. When sending, the HTTP status or parsing fails, the JSON is null and the message is
 * the exception text; a 404 reply, for example, gives null JSON, code 404 and the text of the
 * exception thrown by getInputStream. Replies for a finishing or destroyed Activity are dropped.
 * PENDING counts each request until its reply is handled or dropped.
 */
package com.insthub.BeeFramework.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for BeeFramework's BaseModel: posts form parameters to the app's server (the string
 * resource server_url followed by the request path) on a background thread, then hands the parsed
 * reply (null on failure) to every listener on the main thread, unless the model's screen has
 * closed by then.
 */
public class BaseModel implements BusinessResponse {
    /** Requests sent and not yet handed to the listeners. */
    public static final AtomicInteger PENDING = new AtomicInteger();

    protected Context mContext;
    private final ArrayList<BusinessResponse> listeners = new ArrayList<BusinessResponse>();

    public BaseModel(Context context) {
        mContext = context;
    }

    public void addResponseListener(BusinessResponse listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        for (BusinessResponse listener : new ArrayList<BusinessResponse>(listeners)) {
            listener.OnMessageResponse(url, jo, status);
        }
    }

    /** Posts params to server_url + path; the reply arrives in OnMessageResponse. */
    protected void post(final String path, final Map<String, String> params) {
        int id = mContext.getResources().getIdentifier("server_url", "string", mContext.getPackageName());
        final String url = mContext.getString(id) + path;
        PENDING.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = null;
                int code = -1;
                String message;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        String value = e.getValue() == null ? "" : e.getValue();
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    in.close();
                    jo = new JSONObject(bytes.toString("UTF-8"));
                } catch (Exception e) {
                    message = e.toString();
                }
                final JSONObject reply = jo;
                final AjaxStatus status = new AjaxStatus(code, message);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mContext instanceof Activity && (((Activity) mContext).isFinishing()
                                    || ((Activity) mContext).isDestroyed())) {
                                return;
                            }
                            OnMessageResponse(url, reply, status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            PENDING.decrementAndGet();
                        }
                    }
                });
            }
        }).start();
    }
}
