package com.external.androidquery.callback;

/**
 * Stand-in for Android Query's AjaxStatus: the HTTP code and message of a reply.
 */
public class AjaxStatus {
    public final int code;
    public final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
