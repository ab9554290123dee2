/*
 * Callback asking the receiver to switch to the tab numbered tab.
 */
package com.jalnoren.plugin.parentcenter.listener

interface TabChangeListener {
    /**
     * 跳转Tab
     */
    fun changeTab(tab: Int)
}
