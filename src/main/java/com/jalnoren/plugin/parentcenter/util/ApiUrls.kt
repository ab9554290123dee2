/*
 * Supplies the payment and update base URLs, choosing the staging or production host from the
 * app's debug flag. buildUrl fills a format template with the given arguments and prefixes the
 * payment base.
 */
package com.jalnoren.plugin.parentcenter.util

import com.jalnoren.app.App

/**
 * 接口地址，调试包使用测试环境
 */
object ApiUrls {

    /**
     * Lazy, so the debug flag is read once on first use and the chosen host is kept from then on.
     */
    private val baseUrlLazy = lazy {
        if (App.get().debug)
            "http://beta.pay.staging-host.example/V2/"
        else
            "https://pay.service-host.example/V2/"
    }

    private val baseUpdateUrlLazy = lazy {
        if (App.get().debug)
            "http://beta.api.staging-host.example/api.php/v4/"
        else
            "https://app-zh.service-host.example/api.php/v4/"
    }

    fun buildUrl(url: String, vararg params: Any): String {
        return getBaseUrl() + String.format(url, *params)
    }

    fun getBaseUrl(): String {
        return baseUrlLazy.value
    }

    fun getBaseUpdateUrl(): String {
        return baseUpdateUrlLazy.value
    }
}
