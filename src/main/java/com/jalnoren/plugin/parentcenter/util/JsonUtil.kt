/*
 * Wraps one shared Gson instance for writing objects to JSON and parsing JSON text or a JSONObject
 * into a class or generic Type. Parse calls return null on malformed JSON instead of throwing.
 */
package com.jalnoren.plugin.parentcenter.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Gson 封装，解析失败时返回 null
 */
object JsonUtil {

    private val gsonLazy = lazy { Gson() }

    private fun getGson(): Gson {
        return gsonLazy.value
    }

    fun toJson(src: Any): String {
        return getGson().toJson(src)
    }

    fun toJson(src: Any, typeOfSrc: Type): String {
        return getGson().toJson(src, typeOfSrc)
    }

    /**
     * A null JSONObject yields null without parsing; otherwise it is parsed from its string form.
     */
    fun <T : Any> fromJson(response: JSONObject?, classOfT: Class<T>): T? {
        return response?.let { fromJson(it.toString(), classOfT) }
    }

    fun <T : Any> fromJson(json: String, classOfT: Class<T>): T? {
        return try {
            getGson().fromJson(json, classOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Use this overload for generic targets such as lists, since a Class cannot carry type
     * arguments.
     */
    fun <T : Any> fromJson(json: String, type: Type): T? {
        return try {
            getGson().fromJson(json, type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

}
