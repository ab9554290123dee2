package com.jalnoren.plugin.parentcenter.bean

/**
 * 里程碑（服务器数据，原样缓存）
 */
class MilestoneBean
