package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK's WeChat callback activity, which WeChat's entry activity
 * extends: a plain activity (the share SDK can't be had here).
 */
public class WXCallbackActivity extends Activity {
}
