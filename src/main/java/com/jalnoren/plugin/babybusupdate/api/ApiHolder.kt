package com.jalnoren.plugin.babybusupdate.api

import com.jalnoren.utils.downloadutils.ApiManager

/**
 * API 实例持有者
 */
object ApiHolder {
    private var api: UpdateApi? = null
    private var stringApi: UpdateApi? = null

    /**
     * 获取字符串 API 实例
     */
    fun getStringApi(): UpdateApi? {
        // Each getter keeps its own field, built by its own ApiManager instance.
        if (stringApi == null) {
            // Second null check inside the lock keeps two threads from each creating an instance.
            synchronized(ApiHolder::class.java) {
                if (stringApi == null) {
                    stringApi = ApiManager.getStringInstance().create(UpdateApi::class.java)
                }
            }
        }
        return stringApi
    }

    /**
     * 获取 API 实例
     */
    fun getApi(): UpdateApi? {
        if (api == null) {
            synchronized(ApiHolder::class.java) {
                if (api == null) {
                    api = ApiManager.get().create(UpdateApi::class.java)
                }
            }
        }
        return api
    }
}
