package com.insthub.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for BeeFramework's toast view: a plain Toast with the given text.
 */
public class ToastView {
    private final Toast toast;

    public ToastView(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
