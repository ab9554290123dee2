package com.jalnoren.plugin.babybusupdate.api

import com.jalnoren.utils.downloadutils.ApiManager

/**
 * API 实例持有者
 */
object ApiHolder {
    private var api: UpdateApi? = null

    /**
     * 获取字符串 API 实例
     */
    fun getStringApi(): UpdateApi? {
        // Both getters share this one field, so whichever runs first decides which ApiManager
        // instance creates the api for both.
        if (api == null) {
            // Second null check inside the lock keeps two threads from each creating an instance.
            synchronized(ApiHolder::class.java) {
                if (api == null) {
                    api = ApiManager.getStringInstance().create(UpdateApi::class.java)
                }
            }
        }
        return api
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
