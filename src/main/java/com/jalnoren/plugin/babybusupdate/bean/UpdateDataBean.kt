package com.jalnoren.plugin.babybusupdate.bean

/**
 * 更新信息：是否有更新、是否强制、图片更新时间、应用地址；image 为服务器上的图片路径，
 * 下载后改为本地路径，folderPath 为图片所在目录
 */
class UpdateDataBean(
    val isUpdate: Boolean = false,
    val isForce: Boolean = false,
    val imageUpdateTime: String? = null,
    val appUrl: String? = null,
    var image: String? = null,
    var folderPath: String? = null
)
