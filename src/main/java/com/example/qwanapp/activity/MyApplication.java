package com.example.qwanapp.activity;

import android.app.Application;

/**
 * The app: keeps the screen width that the home cards are sized from.
 */
public class MyApplication extends Application {
    public static int screenWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
