package com.insthub.BeeFramework.fragment;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the BeeFramework base fragment: a plain support Fragment.
 */
public class BaseFragment extends Fragment {
}
