/*
 * The last course studied in one age group, with the time it was clicked.
 */
package com.jalnoren.plugin.parentcenter.bean

/**
 * 某年龄段最后一次学习的课程
 */
class LearningCourseBean {
    var id: String = ""
    var name: String = ""
    var age: String = ""
    var clickTime: Long = 0L
}
