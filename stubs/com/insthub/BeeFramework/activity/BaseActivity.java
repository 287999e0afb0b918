package com.insthub.BeeFramework.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the BeeFramework base screen the app is built on: a plain support FragmentActivity.
 */
public class BaseActivity extends FragmentActivity {
}
