package com.jalnoren.plugin.parentcenter.bean

/**
 * 使用记录（服务器数据，原样缓存）
 */
class UseLogRecordBean
