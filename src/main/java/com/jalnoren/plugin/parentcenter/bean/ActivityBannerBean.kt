package com.jalnoren.plugin.parentcenter.bean

/**
 * 轮播条（服务器数据，原样缓存）
 */
class ActivityBannerBean
