/*
 * Stand-in for the Easemob UI demo's BaseActivity, the base of the app's RegisterActivity. The app
 * uses nothing of it beyond Activity.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
