package com.jalnoren.plugin.parentcenter.bean

/**
 * 周报告（服务器数据，原样缓存）
 */
class WeeklyReportBean
