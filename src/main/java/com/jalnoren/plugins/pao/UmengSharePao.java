package com.jalnoren.plugins.pao;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.plugin.umengshare.UmengSharePlugin;
import com.jalnoren.utils.PluginUtil;

/**
 * 友盟分享插件的入口
 */
public class UmengSharePao {

    /**
     * 平台的 key 是否已配置（manifest）
     *
     * @param type 3 微信（A31），2 QQ（QQ_APPID），1 新浪微博（SINA_APPKEY）
     */
    public static boolean dataComplete(int type) {
        // Types other than 1, 2 and 3 fall back to an empty key.
        String key = type == 3 ? "A31" : type == 2 ? "QQ_APPID" : type == 1 ? "SINA_APPKEY" : "";
        // 数字的 key（如 QQ 的 AppID）在 meta-data 中是整数
        Object value = App.get().METADATA.get(key);
        // Uses toString() so integer values are turned into text before the emptiness check.
        return value != null && !TextUtils.isEmpty(value.toString());
    }

    /** 打开分享面板，json 见 ShareDataBean；游戏可直接调用 */
    public static void share(String json) {
        // When the share plugin is missing, share() does nothing.
        UmengSharePlugin plugin = (UmengSharePlugin) PluginUtil.INSTANCE.getPlugin("umengshare");
        if (plugin != null) {
            plugin.share(json);
        }
    }
}
