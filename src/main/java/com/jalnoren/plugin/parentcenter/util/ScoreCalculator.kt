/*
 * Scores a game from product age, user age, play duration and play count by summing three partial
 * scores. Any fractional total below 1 is raised to 1, and the result is rounded to an Int.
 */
package com.jalnoren.plugin.parentcenter.util

import com.jalnoren.utils.LogUtil
import kotlin.math.sqrt

/**
 * 根据年龄、游戏时长、游戏次数 计算游戏评分
 */
class ScoreCalculator {

    /**
     * 年龄得分 + 次数得分 + 时长得分 = 总分，介于 0 与 1 之间的总分按 1 计
     */
    fun calculateScore(productAgeIn: Int, userAgeIn: Int, durationIn: Long, countIn: Int): Int {
        // Count 0 gives a count score of 0; count 3 gives 0.33 + 0.56 = 0.89, so with age 0 and
        // duration 0 the total is 0.89.
        var score: Float = (calculateAgeScore(productAgeIn, userAgeIn)).toFloat() + calculateCountScore(countIn.toFloat()) + calculateDurationScore(durationIn)
        // Only totals strictly between 0 and 1 are raised, and a total of 0 stays 0. Example:
        // duration 10 alone gives sqrt(10/90) ≈ 0.33, which becomes 1 instead of rounding to 0.
        if (score < 1 && score > 0) {
            score = 1f
        }
        val gameScore = Math.round(score)
        LogUtil.e(" 产品年龄 " + productAgeIn + " 用户年龄 " + userAgeIn + " 游戏时长 " + durationIn + " 游戏次数 " + countIn + " 年龄得分 " + calculateAgeScore(productAgeIn, userAgeIn) + " 游戏次数得分 " + calculateCountScore(countIn.toFloat()) + " 游戏时长得分 " + calculateDurationScore(durationIn) + " 最终游戏得分 " + gameScore)
        return gameScore
    }

    /**
     * 根据产品年龄与用户年龄之差计算年龄得分
     */
    private fun calculateAgeScore(productAge: Int, userAge: Int): Long {
        // Only a product age above the user's age scores. Example: product 8 and user 3 give
        // round(0.3 × 5) = round(1.5) = 2.
        return if (productAge - userAge <= 0) {
            0L
        } else {
            Math.round(0.3f * (productAge - userAge)).toLong()
        }
    }

    /**
     * 计算游戏时长得分
     */
    private fun calculateDurationScore(duration: Long): Float {
        // Below 360 the score is sqrt(duration/90): 90 gives 1 and 270 gives about 1.73. From 360
        // up it is capped at 2.
        return if (duration <= 0) {
            0f
        } else if (duration < 6 * 60) {
            val gameTime = duration / 90f
            sqrt(gameTime)
        } else {
            2f
        }
    }

    /**
     * 计算游戏次数得分
     */
    private fun calculateCountScore(count: Float): Float {
        // Falls toward 1/3 as count grows: count 1 gives 2.0 and count 5 gives about 0.67.
        return if (count <= 0) 0f else 0.33333334f + 1.6666666f / count
    }

}
