package com.jalnoren.plugin.babybusupdate.bean

/**
 * 更新接口的返回：status "1" 成功，data 取第一条
 */
class UpdateInfoBean(val status: String? = null, var data: List<UpdateDataBean>? = null)
