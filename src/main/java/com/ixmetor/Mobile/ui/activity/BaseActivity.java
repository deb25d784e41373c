package com.ixmetor.Mobile.ui.activity;

import android.app.Activity;

/**
 * Parent of the activities that use the framework fragments and no action bar.
 */
public class BaseActivity extends Activity {
}
