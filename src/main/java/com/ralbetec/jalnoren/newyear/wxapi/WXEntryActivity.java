/*
 * Receives callbacks from the WeChat SDK. On creation it builds an API object with the configured
 * app id and hands it the launching intent, which dispatches to onReq or onResp. A mini-program
 * launch response is parsed into the shared pay status fields of PayStatusHolder, the app's own
 * launcher activity is started again, and the activity finishes after any response.
 */
package com.ralbetec.jalnoren.newyear.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalnoren.managers.AppKeyManager;
import com.jalnoren.plugins.PayResultBean;
import com.jalnoren.plugins.pay.PayStatusHolder;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.t("onCreate");
        String wxAppId = AppKeyManager.getValueWithMetadate(AppKeyManager.get().mWxAppid, "A31");
        IWXAPI iwxapi = null;
        try {
            iwxapi = WXAPIFactory.createWXAPI(this,
                    wxAppId, false);
            // If creation or dispatch throws, the stack trace is printed and nothing here calls
            // finish.
            iwxapi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResp(BaseResp resp) {
        // 19 是拉起微信小程序的回调
        Log.e("Test", "onResp:" + resp.getType());
        if (resp.getType() == 19) {
            String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;

            // The received flag is set for every mini-program response. A null extMsg is parsed as
            // an empty object, whose status is not "1", so paySuccess ends up false.
            PayStatusHolder.payResultReceived = true;
            PayResultBean bean = new Gson().fromJson(extMsg == null ? "{}" : extMsg, PayResultBean.class);
            PayStatusHolder.paySuccess = "1".equals(bean.getStatus());
            PayStatusHolder.payInfo = bean.getInfo();
            launchApp();
        }
        finish();
    }

    public void launchApp() {
        try {
            String pg = getPackageName();
            Intent intent = getPackageManager().getLaunchIntentForPackage(pg);
            // NEW_TASK lets the launch intent start from this activity. A null intent from the
            // package manager throws here and is caught.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onReq(BaseReq req) {
    }

}
