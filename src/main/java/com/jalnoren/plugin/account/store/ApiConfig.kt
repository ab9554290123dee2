package com.jalnoren.plugin.account.store

import com.jalnoren.app.App

/**
 *
 * ApiConfig - API 配置
 *
 * 功能描述：
 * 管理后端 API 的基础 URL 配置
 *
 * 主要功能：
 * - baseUrl - 支付服务基础 URL
 * - baseUpdateUrl - API 服务基础 URL
 * - buildUrl() - 构建完整 URL
 *
 */
object ApiConfig {
    /**
     * The debug flag is read only once, on first access, and the choice then stays for the
     * process.
     */
    val baseUrl: String by lazy {
        if (App.get().debug) "http://beta.pay.example/V2/" else "https://pay.example/V2/"
    }

    val baseUpdateUrl: String by lazy {
        if (App.get().debug) "http://beta.api.example/api.php/v4/" else "https://api.example/api.php/v4/"
    }

    /**
     * The formatted path is added straight after baseUrl, which already ends in a slash, so the
     * format should not start with one.
     */
    fun buildUrl(format: String, vararg args: Any): String {
        return baseUrl + String.format(format, *args)
    }
}
