/*
 * Server reply for the reminder videos: the zip url plus paths that are joined onto the resource
 * directory.
 */
package com.jalnoren.plugin.parentcenter.bean

/**
 * 提醒视频包：zip 地址，以及解压后各视频相对资源目录的路径
 */
class VideoZipBean {
    var zip_url: String? = null
    var brush_url: String? = null
    var eat_url: String? = null
    var siesta_url: String? = null
    var sitting_url: String? = null
}
