/*
 * Builds one subject's goal summary; addCardData appends age cards to a mutable list, which keeps
 * them in the order they were added.
 */
package com.jalnoren.plugin.parentcenter.bean

/**
 * 一个学科的教育目标：总述，以及各年龄段的卡片
 */
class EducationGoalsBean(var summary: String) {
    val cards: MutableList<CardData> = ArrayList()

    class CardData(var age: String, var colorRes: Int, var content: String)

    fun addCardData(age: String, colorRes: Int, content: String) {
        cards.add(CardData(age, colorRes, content))
    }
}
