package com.jalnoren.plugin.account.json

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 *
 * GsonUtil - Gson JSON 工具类
 *
 * 功能描述：
 * 提供统一的 JSON 序列化和反序列化工具方法
 *
 * 主要功能：
 * - toJson() - 对象转 JSON 字符串
 * - toJsonWithType() - 带类型的对象转 JSON
 * - fromJson() - JSON 字符串转对象
 * - fromJsonWithType() - JSON 字符串转泛型对象
 * - fromJsonObject() - JSONObject 转对象
 *
 */
object GsonUtil {
    /**
     * One shared Gson instance is created lazily on first use and reused by every call.
     */
    private val gson: Gson by lazy { Gson() }

    fun toJson(src: Any): String {
        return gson.toJson(src)
    }

    fun toJsonWithType(src: Any, typeOfSrc: Type): String {
        return gson.toJson(src, typeOfSrc)
    }

    /**
     * A null JSONObject gives null without parsing.
     */
    fun <T> fromJsonObject(obj: JSONObject?, classOfT: Class<T>): T? {
        return obj?.let { fromJson(it.toString(), classOfT) }
    }

    /**
     * Only JsonSyntaxException is caught and turned into null; other exceptions still reach the
     * caller.
     */
    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    fun <T> fromJsonWithType(json: String, typeOfT: Type): T? {
        return try {
            gson.fromJson(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }
}
