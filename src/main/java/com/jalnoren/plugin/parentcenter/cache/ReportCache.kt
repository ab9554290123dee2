/*
 * Keeps four independent report items as JSON strings: the quantitative table, the weekly report,
 * the activity banner and the use log. Each save/get pair shares one key. Saving null writes an
 * empty string, and reading an empty string returns null. Lists go through a TypeToken so their
 * element type survives parsing, while the single beans parse from their class.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.plugin.parentcenter.bean.ActivityBannerBean
import com.jalnoren.plugin.parentcenter.bean.QuantitativeTableBean
import com.jalnoren.plugin.parentcenter.bean.UseLogRecordBean
import com.jalnoren.plugin.parentcenter.bean.WeeklyReportBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ReportCache : PreferenceCache("cf.b") {

    /**
     * 量化表格
     */
    fun getQuantitativeTable(): MutableList<QuantitativeTableBean>? {
        // Without this type, Gson would build the list from untyped maps instead of
        // QuantitativeTableBean objects.
        val type = object : TypeToken<MutableList<QuantitativeTableBean>>() {}.type

        val data = getString("DATA_QUANTITATIVETABLE", "")
        if (!TextUtils.isEmpty(data)) {
            return Gson().fromJson(data, type)
        } else {
            return null
        }
    }

    /**
     * 保存本地缓存量化表格
     */
    fun saveQuantitativeTable(bean: MutableList<QuantitativeTableBean>?) {
        putString("DATA_QUANTITATIVETABLE", if (bean != null) Gson().toJson(bean) else "")
    }

    /**
     * 周报告
     */
    fun getWeeklyReport(): WeeklyReportBean? {
        val data = getString("DATA_WEEKLYREPORT_V1", "")
        if (!TextUtils.isEmpty(data)) {
            return Gson().fromJson(data, WeeklyReportBean::class.java)
        } else {
            return null
        }
    }

    /**
     * 周报告
     */
    fun saveWeeklyReport(bean: WeeklyReportBean?) {
        putString("DATA_WEEKLYREPORT_V1", if (bean != null) Gson().toJson(bean) else "")
    }

    /**
     * 轮播条
     */
    fun saveActivityBanner(bean: ActivityBannerBean?) {
        putString("DATA_ACTIVITYBANNER", if (bean != null) Gson().toJson(bean) else "")
    }

    /**
     * 轮播条
     */
    fun getActivityBanner(): ActivityBannerBean? {
        val data = getString("DATA_ACTIVITYBANNER", "")
        if (!TextUtils.isEmpty(data)) {
            return Gson().fromJson(data, ActivityBannerBean::class.java)
        } else {
            return null
        }
    }


    /**
     * 使用记录
     */
    fun saveUseLog(bean: List<UseLogRecordBean>?) {
        // An empty list is also stored as an empty string, so after saving one getUseLog returns
        // null rather than an empty list.
        putString("DATA_USELOG", if (bean.isNullOrEmpty()) "" else Gson().toJson(bean))
    }

    /**
     * 使用记录
     */
    fun getUseLog(): MutableList<UseLogRecordBean>? {
        val data = getString("DATA_USELOG", "")
        val type = object : TypeToken<MutableList<UseLogRecordBean>>() {}.type
        if (!TextUtils.isEmpty(data)) {
            return Gson().fromJson<MutableList<UseLogRecordBean>>(data, type)
        } else {
            return null
        }
    }
}
