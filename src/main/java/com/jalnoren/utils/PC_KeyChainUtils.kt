/*
 * Reads and writes parent-center settings as strings, by key, in the "PC" file of KeyChainStore.
 * Unlike KeyChainUtil, these calls pass no reload flag to the store.
 */
package com.jalnoren.utils

import com.jalnoren.plugin.parentcenter.util.KeyChainStore

/**
 * 家长中心的设置，存在各产品共用的钥匙串（KeyChainStore 的 "PC" 文件）里
 */
object PC_KeyChainUtils {

    private const val FILE_NAME = "PC"

    fun getValues(key: String): String {
        return KeyChainStore.getString(FILE_NAME, key)
    }

    fun getValues(key: String, defaultValue: String): String {
        return KeyChainStore.getStringOrDefault(FILE_NAME, key, defaultValue)
    }

    fun setKeyData(key: String, value: String) {
        KeyChainStore.putString(FILE_NAME, key, value)
    }
}
