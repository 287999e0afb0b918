/*
 * Launcher page that puts HomeFragment into the window's content view.
 */
package com.example.qwanapp.activity;

import android.os.Bundle;

import com.example.qwanapp.fragment.HomeFragment;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * The launcher: shows the home page.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier HomeFragment, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment()).commit();
        }
    }
}
