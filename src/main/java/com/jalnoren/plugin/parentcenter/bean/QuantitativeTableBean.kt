package com.jalnoren.plugin.parentcenter.bean

/**
 * 量化表格（服务器数据，原样缓存）
 */
class QuantitativeTableBean
