/*
 * Reads and writes the milestone map as one JSON string under a single key. Saving null stores an
 * empty string, which getMilestones reports back as null, and a TypeToken keeps the MilestoneBean
 * value type when parsing.
 */
package com.jalnoren.plugin.parentcenter.cache

import android.text.TextUtils
import com.jalnoren.plugin.parentcenter.bean.MilestoneBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 里程碑
 */
object MilestoneCache : PreferenceCache("dis.b") {

    /**
     * 读取里程碑
     */
    fun getMilestones(): Map<String, MilestoneBean>? {
        val type = object : TypeToken<MutableMap<String, MilestoneBean>>() {}.type

        val data = getString("DATA_MILESTONE_V1", "")
        if (!TextUtils.isEmpty(data)) {
            return Gson().fromJson(data, type)
        } else {
            return null
        }
    }

    /**
     * 保存里程碑
     */
    fun saveMilestones(data: MutableMap<String, MilestoneBean>?) {
        putString("DATA_MILESTONE_V1", if (data != null) Gson().toJson(data) else "")
    }

}
