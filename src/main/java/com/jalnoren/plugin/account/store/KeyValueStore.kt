/*
 * Keeps string key-value maps, one per file name, under the keyChain folder of the public path,
 * and caches each map in memory after first use. Reads go through getFileMap, which loads a file
 * only when its cache entry is missing or empty, or when a refresh is asked for. Writes change the
 * cached map and then rewrite the whole file. On disk each map is Gson JSON encoded as Base64
 * text, and a file that cannot be decoded or parsed is deleted.
 */
package com.jalnoren.plugin.account.store

import android.text.TextUtils
import android.util.Base64
import com.jalnoren.app.C
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 *
 * KeyValueStore - 键值存储
 *
 * 功能描述：
 * 提供基于文件的键值存储功能，使用 Base64 编码
 *
 * 主要功能：
 * - getString() - 获取字符串值
 * - putStringInternal() - 存储字符串值
 * - deleteFile() - 删除存储文件
 *
 * 存储结构：
 * - namespace - 命名空间（如 "aif"）
 * - categoryFirst/Second/Third - 分类代码
 * - 存储路径：C.Path.PUBLIC_PATH + "keyChain/" + fileName
 *
 */
object KeyValueStore {
    const val namespace = "aif" // 命名空间
    const val categoryFirst = "0001"    // 一级code
    const val categorySecond = "0002" // 二级code
    const val categoryThird = "0003" // 三级code

    private val rootDir: String = C.Path.PUBLIC_PATH + "keyChain/"
    private val selfPath: String = C.Path.SELF_PATH

    private var basePath: String = rootDir

    /**
     * Maps each file name to its loaded map; getFileMap returns these same map objects, so
     * changing one changes the cache.
     */
    private val cacheMap = mutableMapOf<String, MutableMap<String, String>>()

    fun getString(fileName: String, key: String): String {
        return getStringOrDefault(false, fileName, key, "")
    }

    fun getStringWithDefault(fileName: String, key: String, defaultValue: String): String {
        return getStringOrDefault(false, fileName, key, defaultValue)
    }

    /**
     * An empty stored value counts as missing, so getStringOrDefault(false, "f", "k", "x") returns
     * "x" when "k" maps to "".
     */
    fun getStringOrDefault(
        isUpdateCache: Boolean, fileName: String,
        key: String, defaultValue: String
    ): String {
        val result = readString(isUpdateCache, fileName, key)
        return if (TextUtils.isEmpty(result)) {
            defaultValue
        } else {
            result
        }
    }

    fun readString(isUpdateCache: Boolean, fileName: String, key: String): String {
        return getFileMap(isUpdateCache, fileName)[key] ?: ""
    }

    fun putString(fileName: String, key: String, value: String) {
        putStringInternal(false, fileName, key, value)
    }

    fun putStringInternal(
        isUpdateCache: Boolean, fileName: String,
        key: String, value: String
    ) {
        // The whole cached map is written back, so this also saves any other entries held for that
        // file.
        getFileMap(isUpdateCache, fileName).run {
            this[key] = value
            cacheMap[fileName] = this
            saveMapToFile(fileName, this)
        }
    }

    //region 存储map（Base64编码）
    private fun getFileMap(isUpdateCache: Boolean, fileName: String): MutableMap<String, String> {
        var dataMap: MutableMap<String, String>? = cacheMap[fileName]
        // A refresh replaces the cached map with the file contents; an empty cached map is
        // reloaded even without a refresh.
        if (isUpdateCache) {
            dataMap = loadMapFromFile(fileName)
        } else if (dataMap == null || dataMap.isEmpty()) {
            dataMap = loadMapFromFile(fileName)
        }
        // A missing or unreadable file leaves an empty map cached, which the next read loads
        // again.
        cacheMap[fileName] = dataMap ?: mutableMapOf()
        return cacheMap[fileName] ?: mutableMapOf()
    }

    private fun loadMapFromFile(fileName: String): MutableMap<String, String>? {
        var result: MutableMap<String, String>? = null
        try {
            File(basePath + fileName).run {
                if (!exists()) {
                    return@run
                }
                val fileContent = readBytes()
                try {
                    val type = object : TypeToken<MutableMap<String, String>>() {}.type
                    val content = String(Base64.decode(fileContent, Base64.DEFAULT))
                    // Gson returns null for empty content, which getFileMap then replaces with an
                    // empty map.
                    result = Gson().fromJson(content, type)
                }catch (e:Exception){
                    // Only a decode or parse failure deletes the file; a read failure is caught
                    // below and just returns null.
                    deleteFile(fileName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun saveMapToFile(fileName: String, map: Map<String, String>?) {
        if (null == map) {
            return
        }
        try {
            openFileForWrite(fileName).run {
                // The file is overwritten in full; write errors are ignored, so the cache can hold
                // values that never reached disk.
                writeBytes(
                    Base64.encodeToString(
                        Gson().toJson(map).toByteArray(),
                        Base64.DEFAULT
                    ).toByteArray()
                )
            }
        } catch (e: Exception) {

        }
    }

    private fun openFileForWrite(fileName: String): File {
        File(basePath + fileName).run {
            if (exists()) return this
            // Missing parent folders are created first, because createNewFile fails without them.
            parentFile?.run { if (!exists()) mkdirs() }
            createNewFile()
            return this
        }
    }

    fun deleteFile(fileName: String) {
        File(basePath + fileName).run {
            if (isFile && exists()) {
                absoluteFile.delete()
            }
        }
    }
    //endregion
}
