package com.jalnoren.plugins.pao

/**
 * 启动页插件的入口
 */
object StartupViewPao {

    /** 启动页显示时自己处理返回键 */
    fun isLocalKeyEvent(): Boolean {
        return false
    }

    /** 是否显示九宫格 logo 页 */
    fun isShowNineLogoView(): Boolean {
        return NineLogoPao.isBackPressed()
    }
}
