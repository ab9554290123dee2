/*
 * Opens the WeChat mini program and queues the prompts that lead to it. showBindPrompt picks a
 * dialog from the user's binding state and enqueues it on DialogQueue. The confirm button of
 * either dialog goes through openOrPromptInstall, which launches the mini program when WeChat is
 * installed and otherwise enqueues an install dialog. openMiniProgram builds the launch request,
 * putting the logged-in user's phone into the page path, sends it, and then records an analytics
 * event chosen by entrance and binding state.
 */
package com.jalnoren.plugin.parentcenter.util

import android.content.Context
import android.view.View
import com.jalnoren.app.App
import com.jalnoren.managers.AppKeyManager
import com.jalnoren.plugin.account.bean.UserInfoBean
import com.jalnoren.plugin.parentcenter.dialog.BindPromptDialog
import com.jalnoren.plugin.parentcenter.dialog.BindSmallProgramDialog
import com.jalnoren.plugin.parentcenter.dialog.WeChatInstallDialog
import com.jalnoren.plugin.parentcenter.growth.DialogQueue
import com.jalnoren.plugin.parentcenter.userdata.ParentCenterHelper
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.ApkUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 小程序跳转
 */
class MiniProgramLauncher {
    companion object {
        /**
         * Entrances 1 and 2 pick the analytics label; any other value still sends the request but
         * records no event. The result of sendReq is ignored, so the event is sent either way.
         */
        fun openMiniProgram(context: Context, entrance: Int) {
            val appId = AppKeyManager.getValueWithMetadate(AppKeyManager.get().mWxAppid, "A31")
            var path: String = ""
            // Logged-out users get an empty path.
            if (ParentCenterHelper.isLoggedIn()) {
                val user: UserInfoBean? = ParentCenterHelper.getUserInfo()
                path = "pages/home/home?phone=" + user?.getPhone()
            }
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = App.get().METADATA.getString("MINI_PROGRAM_ID") // 小程序原始id（manifest 设置）
            req.path = path
            // Debug builds open the preview version of the mini program, release builds the
            // released one.
            req.miniprogramType = if (App.get().debug) WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW else WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            api.sendReq(req)
            // A null user counts as unbound when choosing the event label.
            val user: UserInfoBean? = ParentCenterHelper.getUserInfo()
            when (entrance) {
                1 -> if (user != null && user.isBindingSmallprogram()) {
                    UmengAnalytics.get()
                        .sendEvent("C704AB40DA0C2BF7EF701EB8473961BC", "小程序banner（有按钮）")
                } else {
                    UmengAnalytics.get()
                        .sendEvent("C704AB40DA0C2BF7EF701EB8473961BC", "小程序banner（无按钮）")
                }

                2 -> if (user != null && user.isBindingSmallprogram()) {
                    UmengAnalytics.get()
                        .sendEvent("C704AB40DA0C2BF7EF701EB8473961BC", "入口选择方式弹窗（已绑定）")
                } else {
                    UmengAnalytics.get()
                        .sendEvent("C704AB40DA0C2BF7EF701EB8473961BC", "入口选择方式弹窗（未绑定）")
                }

                else -> {
                }
            }
        }

        fun showBindPrompt(context: Context) {
            val user: UserInfoBean? = ParentCenterHelper.getUserInfo()
            // With no user, null is passed to DialogQueue in place of a dialog and no prompt is
            // built.
            if (user == null) {
                DialogQueue.enqueueDialog(null)
                return
            }
            // Bound users get BindSmallProgramDialog and unbound users get BindPromptDialog; both
            // confirm to the same launch path and do nothing on close.
            if (user.isBindingSmallprogram()) {
                val smallProgramDialog = BindSmallProgramDialog(context)
                smallProgramDialog.setOnConfirmClickListener { v: View? ->
                    openOrPromptInstall(context)
                }
                smallProgramDialog.setOnCloseClickListener { v: View? -> }
                DialogQueue.enqueueDialog(smallProgramDialog)
                return
            }
            val promptDialog = BindPromptDialog(context)
            promptDialog.setOnConfirmClickListener { v: View? -> openOrPromptInstall(context) }
            promptDialog.setOnCloseClickListener { v: View? -> }
            DialogQueue.enqueueDialog(promptDialog)
        }

        /**
         * Uses entrance 2, so launches from these dialogs are logged under the entrance-selection
         * labels.
         */
        private fun openOrPromptInstall(context: Context) {
            if (ApkUtil.isInstalledWeiXin()) {
                MiniProgramLauncher.openMiniProgram(context, 2)
            } else {
                val installDialog = WeChatInstallDialog(context, 2)
                DialogQueue.enqueueDialog(installDialog)
            }
        }
    }
}
