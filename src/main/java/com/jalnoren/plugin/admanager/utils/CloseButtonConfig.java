/*
 * Only the exact stored value "0" turns the close button off; a missing key, "1" or any other
 * value keeps it on.
 */
package com.jalnoren.plugin.admanager.utils;

import com.jalnoren.utils.SpUtil;

/**
 * Banner 的关闭按钮开关（广告配置下发的 banner_close_state，默认打开）
 */
public class CloseButtonConfig {

    public static boolean isCloseButtonEnabled() {
        return !"0".equals(SpUtil.getString("banner_close_state", "1"));
    }
}
