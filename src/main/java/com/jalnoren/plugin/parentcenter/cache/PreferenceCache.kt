/*
 * Wraps one named, private SharedPreferences file that is looked up through App on every call.
 * Reads fall back to the default when the stored value is null, and writes go through apply().
 */
package com.jalnoren.plugin.parentcenter.cache

import android.content.Context
import android.content.SharedPreferences
import com.jalnoren.app.App

/**
 * 以 SharedPreferences 文件 fileName 保存的缓存
 */
open class PreferenceCache(private val fileName: String) {

    private fun preferences(): SharedPreferences {
        return App.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    fun getString(key: String, defaultValue: String): String {
        return preferences().getString(key, defaultValue) ?: defaultValue
    }

    fun putString(key: String, value: String) {
        preferences().edit().putString(key, value).apply()
    }

    /**
     * 把尚未写完的修改同步写入文件
     */
    fun commitCache() {
        preferences().edit().commit()
    }
}
