/*
 * Maps an age-stage key, one of the strings "1" to "5", to display text and Android resource IDs
 * for the growth screens, and builds the fixed per-subject education goal cards. Every stage
 * lookup runs the key through a when over stageKey1 to stageKey5 and sends any other value,
 * including an empty string, to the stage-1 result. Labels and descriptions sit in lists that are
 * filled on first read and then kept for the life of the process, because the holder is a
 * singleton object. The other getters keep no state.
 */
package com.jalnoren.plugin.parentcenter.growth

import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.EducationGoalsBean

/**
 * 年龄段帮助类
 */
object AgeStageHelper {

    var ageNames: List<String> = ArrayList()
    var ageIds: List<String> = ArrayList()

    /**
     * Index i holds the label for stage key i+1. getAgeLabel fills this list once and relies on
     * that order.
     */
    private val ageLabels = ArrayList<String>()

    /**
     * Same index rule as ageLabels: index 0 is stage "1" and index 4 is stage "5".
     * getAgeDescription fills it on first use.
     */
    private val ageDescriptions = ArrayList<String>()

    /**
     * The goal cards use their own four age bands (0-2, 2-3, 3-4 and 4-6) and color_growth_system
     * colors. These are separate from the five stageKey values, so changing a stage label does not
     * change these cards.
     */
    val educationGoals: List<EducationGoalsBean>
        get() {
            val list: MutableList<EducationGoalsBean> = ArrayList()
            // Each EducationGoalsBean takes a subject summary and then gets one addCardData call
            // per age band, in ascending age order. A subject lists only the bands it covers:
            // maths has three cards starting at 2-3, and language has two.
            var scienceGoals = EducationGoalsBean("根据不同年龄宝宝的探索能力，划分启蒙日常认知、感受自然现象、感受社会秩序和自然规律4个阶段学习，让小朋友学习自然科学和社会科学。")
            scienceGoals.addCardData("0-2岁", R.color.color_growth_system_0_2, "启蒙认知关键期,通过产品互动认识耳朵，鼻子、耳朵、手、脚，指认自己的身体部位；认识家庭成员的称呼。")
            scienceGoals.addCardData("2-3岁", R.color.color_growth_system_2_3, "宝宝认知能力快速发展，通过产品让孩子认识日常用品、常见的动物等，激发宝宝对身边东西认知的兴趣。")
            scienceGoals.addCardData("3-4岁", R.color.color_growth_system_3_4, "通过一系列产品的学习，让宝宝对自然产生兴趣，了解四季交替、天气变化、雨的形成、种子传播等自然现象。")
            scienceGoals.addCardData("4-6岁", R.color.color_growth_system_4_6, "感受社会秩序，认识不同的职业、探索生命的奥秘、昆虫的生长过程等，培养幼儿对自然科学和社会科学的兴趣。")
            var mathsGoals = EducationGoalsBean("根据不同年龄宝宝的学习能力，设计了3个阶段的课程，让宝宝认识不同的形状，通过排序、分类、推理等锻炼逻辑思维能力，学习20以内加减法。")
            mathsGoals.addCardData("2-3岁", R.color.color_growth_system_2_3, "通过学习，让宝宝认识正方形、三角形、圆形，红黄蓝绿等四种颜色，按照形状颜色大小简单分类，认识数形。")
            mathsGoals.addCardData("3-4岁", R.color.color_growth_system_3_4, "学习排序、分类、配对等逻辑关系，会简单的图形组合，开始学习数与量的关系，学会点数1-10。")
            mathsGoals.addCardData("4-6岁", R.color.color_growth_system_4_6, "学习空间推理能力，解决问题的能力，学习20以内的加减法，培养专注力和发散思维，让宝宝顺利过渡到一年级。")
            var languageGoals = EducationGoalsBean("根据宝宝语音爆发期和文化敏感期的特点，设计了2-3岁和3-5岁2个阶段课程，既能锻炼宝宝的口语能力，又能让宝宝学习汉字和英语等知识。")
            languageGoals.addCardData("2-3岁", R.color.color_growth_system_2_3, "跟奇奇讲话，满足小朋友对话需求；学习认识常见的蔬菜水果动物等，丰富宝宝词汇量，为口语表达做准备。")
            languageGoals.addCardData("3-4岁", R.color.color_growth_system_3_4, "3岁以后孩子母语口语能力接近成人，4岁左右开始接触英语和学汉字，满足小朋友对知识的大量需求。")
            var artGoals = EducationGoalsBean("根据宝宝艺术发展的能力，设计了4个阶段的课程。包含了涂鸦、韵律、创意作画、儿歌、审美搭配等方面的课程。")
            artGoals.addCardData("0-2岁", R.color.color_growth_system_0_2, "1岁多宝宝有涂鸦敏感期，节奏敏感期。爱听各种声音，爱跟着节奏舞动身体，培养宝宝的乐感和绘画启蒙。")
            artGoals.addCardData("2-3岁", R.color.color_growth_system_2_3, "2岁宝宝认识红黄蓝绿4种颜色，对颜色的初步认识让他们对绘画有了一定的了解，培养孩子绘画兴趣。")
            artGoals.addCardData("3-4岁", R.color.color_growth_system_3_4, "3岁宝宝对什么都好奇，动手把红色加到黄色里观察变成什么颜色，看看不同的形状组合能变出什么。")
            artGoals.addCardData("4-6岁", R.color.color_growth_system_4_6, "这个年龄的宝宝可以唱完整的歌，独立作画，进一步培养宝宝的审美能力，绘画能力。")
            var lifeSkillsGoals = EducationGoalsBean("根据宝宝的动作能力的发展和生活环境的变迁，设计了好习惯、自理能力、集体生和生活能力等4个阶段的课程。")
            lifeSkillsGoals.addCardData("0-2岁", R.color.color_growth_system_0_2, "培养宝宝良好的生活习惯，不挑食，自己吃饭，每天刷牙，洗澡不哭闹的好习惯。培养孩子的自理能力。")
            lifeSkillsGoals.addCardData("2-3岁", R.color.color_growth_system_2_3, "培养孩子的自理能力，自己上厕所，懂礼貌，自己的东西自己会整理，让孩子能适应即将到来的幼儿园生活。")
            lifeSkillsGoals.addCardData("3-4岁", R.color.color_growth_system_3_4, "3岁宝宝跨入幼儿园，社会性增强。培养宝宝的情商，适应集体生活，让宝宝轻松融入幼儿园生活。")
            lifeSkillsGoals.addCardData("4-6岁", R.color.color_growth_system_4_6, "4岁宝宝喜欢模仿大人，扮演厨师。乐乐星球美食系列，丰富多彩的食物让小朋友体验做菜的乐趣。")
            // Output order is science, maths, language, art, then life skills. The list is rebuilt
            // on every read of educationGoals, so each caller gets a fresh list that it can change
            // freely.
            list.add(scienceGoals)
            list.add(mathsGoals)
            list.add(languageGoals)
            list.add(artGoals)
            list.add(lifeSkillsGoals)
            return list
        }

    // 年龄段编号
    val stageKey1: String = "1"
    val stageKey2: String = "2"
    val stageKey3: String = "3"
    val stageKey4: String = "4"
    val stageKey5: String = "5"

    /**
     * Returns the label with the 岁 suffix. For example, "3" gives ageLabels[2] = "3-4岁", while
     * "9", "0" or "" fall through to else and give "0-2岁".
     */
    fun getAgeLabel(age: String): String {
        // The list is filled only when it is empty, so the five add calls run on the first call
        // and later calls reuse the same entries. The add order must match the index each branch
        // below reads.
        if (ageLabels.isEmpty()) {
            ageLabels.add("0-2岁")
            ageLabels.add("2-3岁")
            ageLabels.add("3-4岁")
            ageLabels.add("4-5岁")
            ageLabels.add("5+岁")
        }

        return when (age) {
            stageKey1 -> {
                ageLabels[0]
            }

            stageKey2 -> {
                ageLabels[1]
            }

            stageKey3 -> {
                ageLabels[2]
            }

            stageKey4 -> {
                ageLabels[3]
            }

            stageKey5 -> {
                ageLabels[4]
            }

            else -> {
                ageLabels[0]
            }
        }
    }

    /**
     * Same mapping as getAgeLabel, but without the 岁 suffix and with no cached list. "4" gives
     * "4-5", "5" gives "5+", and unknown keys give "0-2".
     */
    fun getAgeRange(age: String): String {
        return when (age) {
            stageKey1 -> "0-2"
            stageKey2 -> "2-3"
            stageKey3 -> "3-4"
            stageKey4 -> "4-5"
            stageKey5 -> "5+"
            else -> "0-2"
        }
    }

    /**
     * Returns the development summary for the stage. Like getAgeLabel, it fills its list once and
     * defaults unknown keys to stage 1; for example, "2" gives ageDescriptions[1].
     */
    fun getAgeDescription(age: String): String {
        if (ageDescriptions.isEmpty()) {
            ageDescriptions.add("进入咿呀学语期，能讲单个词语，无目的的涂鸦，听到节奏的音乐会跟着跳舞。")
            ageDescriptions.add("会讲完整的句子，认识常见的动物、水果蔬菜，会自己穿衣刷牙、上厕所，会唱简单的儿歌。")
            ageDescriptions.add("能认识正方形三角形和圆形，能进行简单的分类，上幼儿园学会和小朋友相处。")
            ageDescriptions.add("发展具体形象思维，理解数与量的关系，会20以内按数取物；有目的地作画，会搭配颜色。")
            ageDescriptions.add("抽象逻辑思维开始萌芽，锻炼数学推理能力的关键期，学习英语、汉字可以事半功倍。")
        }
        // Indexes 0 to 4 are in range because the block above adds all five entries before any
        // branch reads the list.
        return when (age) {
            stageKey1 -> ageDescriptions[0]
            stageKey2 -> ageDescriptions[1]
            stageKey3 -> ageDescriptions[2]
            stageKey4 -> ageDescriptions[3]
            stageKey5 -> ageDescriptions[4]
            else -> ageDescriptions[0]
        }
    }

    /**
     * Returns a resource ID, not an image; the caller resolves it through Android resources.
     * Unknown keys reuse the stage-1 card image.
     */
    fun getAgeCardImage(age: String): Int {
        return when (age) {
            stageKey1 -> R.mipmap.age_card_1
            stageKey2 -> R.mipmap.age_card_2
            stageKey3 -> R.mipmap.age_card_3
            stageKey4 -> R.mipmap.age_card_4
            stageKey5 -> R.mipmap.age_card_5
            else -> R.mipmap.age_card_1
        }
    }

    /**
     * This getter and the ones below it, except getDisciplineIcon, share one pattern: stageKey1 to
     * stageKey5 pick that stage's resource, and any other key gets the stage-1 resource. Adding a
     * sixth stage therefore means adding a branch to each of them.
     */
    fun getAgeCourseColor(age: String): Int {
        return when (age) {
            stageKey1 -> R.color.color_course_age_0_2
            stageKey2 -> R.color.color_course_age_2_3
            stageKey3 -> R.color.color_course_age_3_4
            stageKey4 -> R.color.color_course_age_4_5
            stageKey5 -> R.color.color_course_age_5_
            else -> R.color.color_course_age_0_2
        }
    }

    fun getAgeGoalsBackground(age: String): Int {
        return when (age) {
            stageKey1 -> R.drawable.bg_card_education_goals1
            stageKey2 -> R.drawable.bg_card_education_goals2
            stageKey3 -> R.drawable.bg_card_education_goals3
            stageKey4 -> R.drawable.bg_card_education_goals4
            stageKey5 -> R.drawable.bg_card_education_goals5
            else -> R.drawable.bg_card_education_goals1
        }
    }

    fun getCourseUnitCountBackground(age: String): Int {
        return when (age) {
            stageKey1 -> R.drawable.bg_course_unit_count_radius1
            stageKey2 -> R.drawable.bg_course_unit_count_radius2
            stageKey3 -> R.drawable.bg_course_unit_count_radius3
            stageKey4 -> R.drawable.bg_course_unit_count_radius4
            stageKey5 -> R.drawable.bg_course_unit_count_radius5
            else -> R.drawable.bg_course_unit_count_radius1
        }
    }

    fun getCourseUnitBackgroundColor(age: String): Int {
        return when (age) {
            stageKey1 -> R.color.color_course_unit_bg_0_2
            stageKey2 -> R.color.color_course_unit_bg_2_3
            stageKey3 -> R.color.color_course_unit_bg_3_4
            stageKey4 -> R.color.color_course_unit_bg_4_5
            stageKey5 -> R.color.color_course_unit_bg_5_
            else -> R.color.color_course_unit_bg_0_2
        }
    }

    fun getAgeSwitchBackground(age: String): Int {
        return when (age) {
            stageKey1 -> R.drawable.bg_course_age_switch_radius1
            stageKey2 -> R.drawable.bg_course_age_switch_radius2
            stageKey3 -> R.drawable.bg_course_age_switch_radius3
            stageKey4 -> R.drawable.bg_course_age_switch_radius4
            stageKey5 -> R.drawable.bg_course_age_switch_radius5
            else -> R.drawable.bg_course_age_switch_radius1
        }
    }

    /**
     * The key here is a discipline number, not an age stage, so it is matched against the literals
     * "1" to "5" rather than the stageKey constants. Unknown values get the icon for "1".
     */
    fun getDisciplineIcon(discipline: String): Int {
        return when (discipline) {
            "1" -> R.mipmap.icon_kxrz
            "2" -> R.mipmap.icon_yspy
            "3" -> R.mipmap.icon_yyfz
            "4" -> R.mipmap.icon_sxsw
            "5" -> R.mipmap.icon_shnl
            else -> R.mipmap.icon_kxrz
        }
    }
    /**
     * Returns a color resource ID for the dashed line, with the same stage mapping and stage-1
     * fallback as getAgeCourseColor.
     */
    fun getDashLineColor(age: String):Int{
        return when(age){
            stageKey1 -> R.color.color_dash_line_bg_0_2
            stageKey2 -> R.color.color_dash_line_bg_2_3
            stageKey3 -> R.color.color_dash_line_bg_3_4
            stageKey4 -> R.color.color_dash_line_bg_4_5
            stageKey5 -> R.color.color_dash_line_bg_5_
            else -> R.color.color_dash_line_bg_0_2
        }
    }
}
