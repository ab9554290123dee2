package com.jalnoren.plugin.parentcenter.bean

/**
 * 切换页面时带给页面的数据
 */
class LoadFragmentBean
