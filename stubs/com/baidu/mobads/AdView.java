package com.baidu.mobads;

import android.content.Context;

/** Stand-in for the Baidu ad SDK's AdView: only the app id (sid) that ad requests carry. */
public class AdView {

    static volatile String appSid = "";

    public static void setAppSid(Context context, String appSid) {
        AdView.appSid = appSid;
    }

    public static String getAppSid() {
        return appSid;
    }
}
