/*
 * Maps an age-group key from "1" to "5" to a display label, an education goal text and an age card
 * image resource, using the same key order for all three lookups; any other key, including an
 * empty string, falls back to the first entry.
 */
package com.jalnoren.plugin.parentcenter.growth

import com.jalnoren.plugin.parentcenter.R

object AgeGroupHelper {
    private val ageKey1 = "1"
    private val ageKey2 = "2"
    private val ageKey3 = "3"
    private val ageKey4 = "4"
    private val ageKey5 = "5"

    /**
     * 年龄标签，例如， 3-4岁
     */
    private val ageLabels: MutableList<String> = ArrayList()

    fun getAgeLabel(age: String): String {
        // The label list is filled on first use only, so index i always holds the label for key
        // i+1; for example "3" returns "3-4岁".
        if (ageLabels.isEmpty()) {
            ageLabels.add("0-2岁")
            ageLabels.add("2-3岁")
            ageLabels.add("3-4岁")
            ageLabels.add("4-5岁")
            ageLabels.add("5+岁")
        }
        when (age) {
            ageKey1 -> return ageLabels[0]
            ageKey2 -> return ageLabels[1]
            ageKey3 -> return ageLabels[2]
            ageKey4 -> return ageLabels[3]
            ageKey5 -> return ageLabels[4]
        }
        return ageLabels[0]
    }

    private val goalTexts: MutableList<String> = ArrayList()
    /**
     * Filled lazily like the labels and indexed the same way; an unknown key returns the first
     * entry.
     */
    fun getEducationGoal(age: String): String {
        if (goalTexts.isEmpty()) {
            goalTexts.add("教育目标")
            goalTexts.add("教育目标")
            goalTexts.add("教育目标")
            goalTexts.add("教育目标")
            goalTexts.add("教育目标")
        }
        when (age) {
            ageKey1 -> return goalTexts[0]
            ageKey2 -> return goalTexts[1]
            ageKey3 -> return goalTexts[2]
            ageKey4 -> return goalTexts[3]
            ageKey5 -> return goalTexts[4]
        }
        return goalTexts[0]
    }

    fun getAgeCardRes(age: String): Int {
        when (age) {
            ageKey1 -> return R.mipmap.age_card_1
            ageKey2 -> return R.mipmap.age_card_2
            ageKey3 -> return R.mipmap.age_card_3
            ageKey4 -> return R.mipmap.age_card_4
            ageKey5 -> return R.mipmap.age_card_5
        }
        return R.mipmap.age_card_1
    }
}
