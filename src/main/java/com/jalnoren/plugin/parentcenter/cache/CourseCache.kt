/*
 * Stores course data as JSON strings through the inherited getString/putString, and Gson turns
 * them back into beans. Each getter returns null when its stored string is empty, and otherwise
 * parses it with a TypeToken so generic lists and maps keep their element types. Per-age courses
 * and last-learned courses are each held in one map keyed by age, and every save rewrites that map
 * whole. learningCourseMap is the only in-memory state: loadLearningCourseMap and
 * recordLearningCourse fill it, and getLearningCourse reads only it.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.plugin.parentcenter.bean.CourseBean
import com.jalnoren.plugin.parentcenter.bean.CourseRoomBean
import com.jalnoren.plugin.parentcenter.bean.LearningCourseBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 课程相关
 */
object CourseCache : PreferenceCache("cr.b") {

    /**
     * Null until loadLearningCourseMap or recordLearningCourse runs, and loadLearningCourseMap
     * resets it to null when nothing is stored.
     */
    var learningCourseMap: MutableMap<String, LearningCourseBean>? = null


    /**
     * 课程列表
     */
    fun getCourseRoomList(): MutableList<CourseRoomBean>? {
        val type = object : TypeToken<MutableList<CourseRoomBean>>() {}.type
        val courseRoomListString = getString("COURSE_ROOM_LIST", "")
        if (!TextUtils.isEmpty(courseRoomListString)) {
            return Gson().fromJson(courseRoomListString, type)
        }
        return null
    }

    /**
     * 保存课程列表
     */
    fun saveCourseRoomList(data: List<CourseRoomBean>) {
        putString("COURSE_ROOM_LIST", Gson().toJson(data))
    }

    /**
     * 各年龄段的课程
     */
    fun getCourseMap(): Map<String, List<CourseBean>>? {
        val type = object : TypeToken<MutableMap<String, MutableList<CourseBean>>>() {}.type
        val courseMapString = getString("COURSE_MAP", "")
        if (!TextUtils.isEmpty(courseMapString)) {
            return Gson().fromJson(courseMapString, type)
        } else {
            return null
        }
    }

    /**
     * 某年龄段的课程
     */
    fun getCoursesForAge(age: String): List<CourseBean>? {
        // Parses the whole stored map on every call, and returns null both when no map is stored
        // and when the age has no entry.
        return getCourseMap()?.get(age)
    }

    /**
     * 保存某年龄段的课程
     */
    fun saveCoursesForAge(age: String, data: MutableList<CourseBean>?) {
        // A null list leaves the stored map untouched and does not remove the age.
        if (data == null) {
            return
        }
        // Read-modify-write: other ages are kept, and an existing list for this age is replaced,
        // not merged.
        val courseMap = getCourseMap()?.toMutableMap() ?: mutableMapOf()
        courseMap[age] = data
        putString("COURSE_MAP", Gson().toJson(courseMap))
    }

    /**
     * 加载本地缓存中的学习课程
     */
    fun loadLearningCourseMap(): Map<String, LearningCourseBean>? {
        val type = object : TypeToken<MutableMap<String, LearningCourseBean>>() {}.type
        val learningCourseMapString = getString("LAST_FOR_LEARNING_COURSE", "")
        if (!TextUtils.isEmpty(learningCourseMapString)) {
            learningCourseMap = Gson().fromJson(learningCourseMapString, type)
        } else {
            learningCourseMap = null
        }
        return learningCourseMap
    }

    /**
     * 获取某年龄段的最后一次学习课程
     */
    fun getLearningCourse(age: String): LearningCourseBean? {
        return learningCourseMap?.get(age)
    }

    /**
     * 记录学习的课程
     */
    fun recordLearningCourse(id: String, name: String, age: String) {
        val course = LearningCourseBean()
        course.id = id
        course.name = name
        course.age = age
        course.clickTime = System.currentTimeMillis()
        // Reloads from storage first, so the map written below is the stored one plus this course;
        // an empty store starts a fresh map.
        if (loadLearningCourseMap() == null) {
            learningCourseMap = mutableMapOf()
        }
        // One entry per age: a second course recorded for the same age overwrites the first.
        learningCourseMap!!.put(course.age, course)
        putString("LAST_FOR_LEARNING_COURSE", Gson().toJson(learningCourseMap))
        // 记录上次最后一次点击的课程
        saveLastClickCourse(course)
    }

    // 上次最后一次点击的课程
    fun saveLastClickCourse(data: LearningCourseBean) {
        putString("LAST_CLICK_COURSE", Gson().toJson(data))
    }

    fun getLastClickCourse(): LearningCourseBean? {
        val type = object : TypeToken<LearningCourseBean>() {}.type
        val lastClickCourseString = getString("LAST_CLICK_COURSE", "")
        if (!TextUtils.isEmpty(lastClickCourseString)) {
            return Gson().fromJson(lastClickCourseString, type)
        }
        return null
    }
}
