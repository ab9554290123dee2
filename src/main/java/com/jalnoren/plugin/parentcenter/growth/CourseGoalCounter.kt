/*
 * Counts how many courses of an age group are complete, by summing the cached play time of every
 * app attached to each course and checking each total against a 90-minute threshold.
 */
package com.jalnoren.plugin.parentcenter.growth

import com.jalnoren.plugin.parentcenter.bean.CourseBean
import com.jalnoren.plugin.parentcenter.cache.CourseCache
import com.jalnoren.plugin.parentcenter.cache.GameTimeCache
import com.jalnoren.utils.LogUtil

object CourseGoalCounter {
    /**
     * 计算已完成的课程数
     *
     * @param age //年龄档-1,2,3,4,5
     * @return 完成课程数
     */
    fun countCompletedCourses(age: String): Int {
        var count = 0
        val cacheBeanList: List<CourseBean>? = CourseCache.getCoursesForAge(age)
        if (cacheBeanList != null) {
            // The time map is loaded before the getAppTimeBean lookups below read it; a null
            // course list skips all of this and returns 0.
            GameTimeCache.loadGameTimeMap()
            for (courseBean in cacheBeanList) {
                // Reset before summing, since the total is stored in the cached bean and would
                // otherwise grow with each call.
                courseBean.allAppGameTime = 0L
                if (courseBean.app_list != null) {
                    for (jalnorenIdsBean in courseBean.app_list) {
                        if (jalnorenIdsBean == null) {
                            continue
                        }
                        val appGameTimeBean = GameTimeCache.getAppTimeBean(jalnorenIdsBean.app_key)
                        LogUtil.e("getGoalCompleteNum " + jalnorenIdsBean.app_key + " " + (appGameTimeBean != null))
                        if (appGameTimeBean != null) {
                            courseBean.allAppGameTime += appGameTimeBean.gameTime
                        }
                    }
                }
                if (isOver90Minutes(courseBean.allAppGameTime)) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Strictly greater than 5400 (90 * 60), so a total of exactly 5400 does not count; the 60 and
     * 30 variants compare with 3600 and 1800.
     */
    fun isOver90Minutes(allAppGameTime: Long): Boolean {
        return allAppGameTime > 90 * 60
    }

    fun isOver60Minutes(allAppGameTime: Long): Boolean {
        return allAppGameTime > 60 * 60
    }

    fun isOver30Minutes(allAppGameTime: Long): Boolean {
        return allAppGameTime > 30 * 60
    }
}
