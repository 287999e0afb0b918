/*
 * Shared text styling for labels.
 */
package com.example.qwanapp.pb;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 公共文字样式
 */
public class PublicCon {

    /** start到end之间的文字标红 */
    public static SpannableString getTextStyleRrd(String text, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start is included and end excluded; EXCLUSIVE_EXCLUSIVE keeps the red from spreading to
        // text inserted at either edge.
        span.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
