/*
 * Mutable holder of the string resources for each network state and of the icon counts used by the
 * box page.
 */
package com.jalnoren.plugin.box.bean;

import com.ralbetec.jalnoren.newyear.R;

/**
 * 宝箱页面的网络提示文字与图标数量
 */
public class ViewInfo {
    public int stateNoWifi = R.string.box_state_no_wifi;
    public int state2G = R.string.box_state_2g;
    public int state3G = R.string.box_state_3g;
    public int state4G = R.string.box_state_4g;
    /** 默认页面最多显示的图标数 */
    public int defaultSize = 6;
    /** 一行的图标数 */
    public int oneLineSize = 4;
}
