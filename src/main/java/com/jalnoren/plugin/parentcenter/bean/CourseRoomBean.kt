/*
 * Labels and flags for a course room card; every field defaults to empty or false.
 */
package com.jalnoren.plugin.parentcenter.bean

/**
 * 课程房间：一个年龄段的课程卡片
 */
class CourseRoomBean {
    var age_text: String = ""
    var courseNumEx: String = ""
    var is_learning: Boolean = false
    var suggest_learn: Boolean = false
    var updateCourse: Boolean = false
}
