/*
 * Accumulates play time per package name. startTiming stamps the clock, and stopTiming converts
 * the gap to seconds, adds it to that package's bean and writes the whole map back as JSON.
 * gameTimeMap mirrors the stored map and is loaded lazily by getAppTimeBean, and a startTime of 0
 * means no timing is running.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.bean.AppGameTotalTimeBean
import com.jalnoren.utils.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GameTimeCache : PreferenceCache("gtt.b") {
    var startTime: Long = 0
    var gameTimeMap: MutableMap<String, AppGameTotalTimeBean>? = null

    /**
     * for debug
     */
    var debugSpeedFactor: Int = 10

    /**
     * 加载游戏总时间
     */
    fun loadGameTimeMap(): Map<String, AppGameTotalTimeBean>? {
        LogUtil.e("initGameTotalTime")
        val type = object : TypeToken<MutableMap<String, AppGameTotalTimeBean>>() {}.type

        val gameTimeString = getString("DATA_TOTAL_GAMETIMES", "")
        if (!TextUtils.isEmpty(gameTimeString)) {
            gameTimeMap = Gson().fromJson(gameTimeString, type)
        } else {
            gameTimeMap = null
        }
        return gameTimeMap
    }

    /**
     * 存储游戏总时间
     */
    fun saveGameTimeMap(data: Map<String, AppGameTotalTimeBean>?) {
        putString("DATA_TOTAL_GAMETIMES", if (data != null) Gson().toJson(data) else "")
    }

    /**
     * 统计时间
     */
    fun startTiming() {
        startTime = System.currentTimeMillis()
    }

    fun stopTiming() {
        if (startTime == 0L) {
            return
        }
        // Milliseconds are floored to whole seconds, so 2500 ms becomes 2. In debug it is then
        // multiplied by debugSpeedFactor, so 2 becomes 20 with the default 10.
        var elapsed = System.currentTimeMillis() - startTime
        elapsed /= 1000
        if (App.get().debug) {
            elapsed *= debugSpeedFactor
        }
        val packageName = App.get().packName
        var data = getAppTimeBean(packageName)
        if (data == null) {
            data = AppGameTotalTimeBean()
            data.packageName = App.get().packName
        }
        data.gameTime += elapsed
        GameTimeCache.commitCache()
        // Replaces gameTimeMap with freshly parsed beans. data was taken before this reload and
        // already incremented, and it is put back under the package key so its total wins.
        loadGameTimeMap()
        gameTimeMap ?: run { gameTimeMap = mutableMapOf() }
        gameTimeMap?.let {
            it[App.get().packName] = data
        }

        saveGameTimeMap(gameTimeMap)
        startTime = 0
    }

    fun getAppTimeBean(packName: String): AppGameTotalTimeBean? {
        if (gameTimeMap == null) {
            loadGameTimeMap()
            // Makes the map non-null for the index below even when nothing is stored.
            gameTimeMap ?: run { gameTimeMap = mutableMapOf() }
        }

        return gameTimeMap!![packName]
    }
}
