/*
 * A text field that refuses any typed or pasted chunk containing a surrogate character or a
 * character of the OTHER_SYMBOL type.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入表情的输入框
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Emoji outside the Basic Multilingual Plane arrive as surrogate pairs; many
                // others are OTHER_SYMBOL. One such character rejects the whole inserted chunk, as
                // "" replaces the input.
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                // null tells the framework to accept the input as it is.
                return null;
            }
        }});
    }
}
