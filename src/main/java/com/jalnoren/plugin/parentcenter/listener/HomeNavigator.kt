/*
 * Home screen navigation callbacks: close a course introduction fragment to go back, or switch
 * tabs with optional fragment data.
 */
package com.jalnoren.plugin.parentcenter.listener

import android.support.v4.app.Fragment

import com.jalnoren.plugin.parentcenter.bean.LoadFragmentBean

interface HomeNavigator {
    /**
     * 关闭课程介绍窗口，返回上一层
     */
    fun closeCourseIntroduce(fragment: Fragment)

    /**
     * 点击Tab跳转
     */
    fun tabSelect(
        homeMenu: Int,
        tabMenu: Int,
        loadFragmentBean: LoadFragmentBean?
    )
}
