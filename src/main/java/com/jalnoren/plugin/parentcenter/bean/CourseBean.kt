/*
 * Course data and the apps that make it up; allAppGameTime is computed locally rather than parsed.
 */
package com.jalnoren.plugin.parentcenter.bean

/**
 * 课程（知识点）：学科、图片，以及组成课程的应用
 */
class CourseBean {
    var knowledge_name: String = ""
    var subject_id: String = ""
    var image: String = ""
    /**
     * The list starts empty, and its entries may be null.
     */
    var app_list: List<JalnorenIdsBean?> = ArrayList()

    /**
     * 课程内应用的游戏总时长（秒），由 CourseGoalCounter 计算，不来自服务器
     */
    var allAppGameTime: Long = 0L

    class JalnorenIdsBean {
        var app_key: String = ""
    }
}
