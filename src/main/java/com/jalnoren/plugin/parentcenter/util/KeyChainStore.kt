/*
 * Keeps string key-value maps in one file per name, each file holding a JSON object encoded in
 * Base64. Files live in a public keyChain directory when SDCardUtil.readSDCard() is true, else in
 * the app's own path. Access goes through an in-memory cache keyed by file name: loadFileMap fills
 * it from disk on first access or when a reload is requested, and writeValue edits the cached map
 * and then rewrites the whole file. A missing or undecodable file reads as an empty map.
 */
package com.jalnoren.plugin.parentcenter.util

import android.text.TextUtils
import android.util.Base64
import com.jalnoren.app.C
import com.jalnoren.utils.SDCardUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * 以 Base64 编码的 JSON 文件保存键值对，并按文件名缓存
 */
object KeyChainStore {

    const val AIF_KEY: String = "aif"
    const val TYPE_0001: String = "0001"
    const val TYPE_0002: String = "0002"
    const val TYPE_0003: String = "0003"

    private val publicDir: String = C.Path.PUBLIC_PATH + "keyChain/"
    private val selfDir: String = C.Path.SELF_PATH

    private var activeDir: String = publicDir
    private val fileCache: MutableMap<String, MutableMap<String, String>> = mutableMapOf()

    /**
     * The directory is chosen once, on first use of the object, and every later read, write and
     * delete uses it.
     */
    init {
        activeDir = if (SDCardUtil.readSDCard()) {
            publicDir
        } else {
            selfDir
        }
    }

    fun getString(fileName: String, key: String): String {
        return getStringOrDefault(false, fileName, key, "")
    }

    fun getStringOrDefault(
        fileName: String,
        key: String,
        defaultValue: String
    ): String {
        return getStringOrDefault(false, fileName, key, defaultValue)
    }

    fun getStringOrDefault(
        reload: Boolean,
        fileName: String,
        key: String,
        defaultValue: String
    ): String {
        // An empty stored value counts as absent, so a key set to "" returns defaultValue.
        val value = readValue(reload, fileName, key)
        return if (TextUtils.isEmpty(value)) {
            defaultValue
        } else {
            value
        }
    }

    fun readValue(reload: Boolean, fileName: String, key: String): String {
        return loadFileMap(reload, fileName)[key] ?: ""
    }

    fun putString(fileName: String, key: String, value: String) {
        writeValue(false, fileName, key, value)
    }

    /**
     * Without forceReload the cached map is edited, so changes made to the file on disk since it
     * was cached are overwritten by the cached contents plus this key.
     */
    fun writeValue(forceReload: Boolean, fileName: String, key: String, value: String) {
        val target = loadFileMap(forceReload, fileName)
        target[key] = value
        fileCache[fileName] = target
        writeToFile(fileName, target)
    }

    /**
     * forceReload replaces the cache entry with the disk contents; otherwise disk is read only
     * when nothing is cached. A missing or unreadable file caches an empty map, so later calls
     * skip the disk until a reload.
     */
    private fun loadFileMap(forceReload: Boolean, fileName: String): MutableMap<String, String> {
        var cached = fileCache[fileName]
        if (forceReload) {
            cached = readFromFile(fileName)
        } else if (cached == null) {
            cached = readFromFile(fileName)
        }
        fileCache[fileName] = cached ?: mutableMapOf()
        return fileCache[fileName] ?: mutableMapOf()
    }

    private fun readFromFile(fileName: String): MutableMap<String, String>? {
        var result: MutableMap<String, String>? = null
        try {
            val file = File(activeDir + fileName)
            if (file.exists()) {
                val encoded = file.readBytes()
                try {
                    // A file that exists but fails Base64 or JSON decoding is deleted, and the
                    // caller gets an empty map.
                    val type = object : TypeToken<Map<String, String>>() {}.type
                    val decoded = Base64.decode(encoded, Base64.DEFAULT)
                    val jsonString = String(decoded)
                    result = Gson().fromJson(jsonString, type)
                } catch (e: Exception) {
                    deleteFile(fileName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Write failures are swallowed, so the cache can hold values that never reached disk.
     */
    private fun writeToFile(fileName: String, values: Map<String, String>?) {
        if (values == null) {
            return
        }
        try {
            val target = getOrCreateFile(fileName)
            val json = Gson().toJson(values)
            val encoded = Base64.encodeToString(json.toByteArray(), Base64.DEFAULT)
            target.writeBytes(encoded.toByteArray())
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun getOrCreateFile(fileName: String): File {
        val file = File(activeDir + fileName)
        if (file.exists()) {
            return file
        }
        file.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }
        file.createNewFile()
        return file
    }

    /**
     * Removes only the file, not its cache entry, so cached values stay readable until a reload.
     */
    fun deleteFile(fileName: String) {
        val file = File(activeDir + fileName)
        if (file.isFile && file.exists()) {
            file.absoluteFile.delete()
        }
    }
}
