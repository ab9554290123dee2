/*
 * Builds the little friend's animation lists from a fixed table of time segments, given in seconds
 * and turned into frames through the shared fps field. Each public getter picks one or more
 * segment names and a sound name, and animation() turns the seconds into an inclusive frame range.
 * The frames come from fps as it is at the moment of each call, so fps must be set after the svga
 * loads and before any getter runs. Every getter returns a new mutable list, so a caller may
 * change it without affecting any other call.
 */
package com.jalnoren.plugin.magicview.littlefriends;

import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：小伙伴的各组动画，取自 svga/qjqiqi_bones.svga 中按时间分好的片段，配音为 sound/<名字>.mp3
 */
public class LittleFriendsAnimationProvider {

    //svga 的帧率，svga 加载完后设置
    public static int fps;

    //各片段的起止时间（秒）
    private static final Map<String, int[]> segments = new HashMap<>();

    static {
        // Segments are half-open in seconds: each end second is the next segment's start, and
        // animation() subtracts one frame so neighbouring segments never share a frame.
        segments.put("qiqi_daiji", new int[]{0, 3});
        segments.put("qiqi_dianji", new int[]{3, 4});
        segments.put("qiqi_huanying", new int[]{4, 7});
        segments.put("qiqi_shengri", new int[]{7, 10});
        segments.put("qiqi_jieri", new int[]{10, 13});
        segments.put("qiqi_wq_shuohua_2", new int[]{13, 16});
        segments.put("qiqi_gx_shuohua_2", new int[]{16, 19});
        segments.put("qiqi_pt_shuohua_2", new int[]{19, 22});
        segments.put("qiqi_zaoshang", new int[]{22, 25});
        segments.put("qiqi_zhongwu", new int[]{25, 28});
        segments.put("qiqi_pt_shuohua_1", new int[]{28, 31});
        segments.put("qiqi_huishou", new int[]{31, 33});
        segments.put("qiqi_tiao", new int[]{33, 35});
        // Six one-second gift segments follow the jump clip: liwu1 spans 35 to 36 and liwu6 spans
        // 40 to 41.
        for (int i = 1; i <= 6; i++) {
            segments.put("qiqi_liwu" + i, new int[]{34 + i, 35 + i});
        }
    }

    /**
     * Eagerly built singleton; all the data sits in static fields, so the instance itself holds no
     * state.
     */
    private static final LittleFriendsAnimationProvider instance = new LittleFriendsAnimationProvider();

    public static LittleFriendsAnimationProvider get() {
        return instance;
    }

    private static MagicViewSVGAAnimationBean animation(String name, String soundName) {
        // Every name passed in here is one of the names put into segments above; any other name
        // would give null and fail on time[0].
        int[] time = segments.get(name);
        // With fps 20, qiqi_daiji [0, 3] becomes frames 0 to 59 and qiqi_dianji [3, 4] becomes
        // frames 60 to 79.
        return new MagicViewSVGAAnimationBean(name, time[0] * fps, time[1] * fps - 1, soundName);
    }

    private static List<MagicViewSVGAAnimationBean> list(MagicViewSVGAAnimationBean... animations) {
        // Copies into an ArrayList because the list from Arrays.asList alone has a fixed size.
        return new ArrayList<>(Arrays.asList(animations));
    }

    public List<MagicViewSVGAAnimationBean> getDefaultAnimations() {
        return list(animation("qiqi_daiji", ""));
    }

    public List<MagicViewSVGAAnimationBean> getNewUserAnimations() {
        return list(animation("qiqi_huanying", "huanying"));
    }

    public List<MagicViewSVGAAnimationBean> getReturnAnimations() {
        return list(animation("qiqi_huishou", ""));
    }

    public List<MagicViewSVGAAnimationBean> getAlternateReturnAnimations() {
        return list(animation("qiqi_tiao", ""));
    }

    public List<MagicViewSVGAAnimationBean> getBirthdayAnimations() {
        return list(animation("qiqi_shengri", "shengri"));
    }

    public List<MagicViewSVGAAnimationBean> getFestivalOpenAnimations(int festivalType) {
        // The festival index from getFestivalType is turned into text, so the sound becomes
        // jieri_<index>; for example, 2 gives jieri_2.
        return getFestivalAnimations(String.valueOf(festivalType));
    }

    public List<MagicViewSVGAAnimationBean> getExceedThreeDayAnimations() {
        return list(animation("qiqi_wq_shuohua_2", "xiangni"));
    }

    public List<MagicViewSVGAAnimationBean> getWithinThreeDayAnimations() {
        return list(animation("qiqi_gx_shuohua_2", "huilai"));
    }

    public List<MagicViewSVGAAnimationBean> getMorningAnimations() {
        return list(animation("qiqi_zaoshang", "zaoshang"));
    }

    public List<MagicViewSVGAAnimationBean> getNoonAnimations() {
        return list(animation("qiqi_zhongwu", "zhongwu"));
    }

    public List<MagicViewSVGAAnimationBean> getOtherTimeAnimations() {
        return list(animation("qiqi_pt_shuohua_2", "nihao"));
    }

    public List<MagicViewSVGAAnimationBean> getClickAnimations() {
        return list(animation("qiqi_dianji", "dianji"));
    }

    public List<MagicViewSVGAAnimationBean> getGrowthReportAnimations() {
        // The growth report, album, book, dress and book-intro guides all reuse qiqi_pt_shuohua_1
        // and differ only in their sound.
        return list(animation("qiqi_pt_shuohua_1", "chengzhang"));
    }

    public List<MagicViewSVGAAnimationBean> getGuideToAlbumAnimations() {
        return list(animation("qiqi_pt_shuohua_1", "xiangce"));
    }

    public List<MagicViewSVGAAnimationBean> getGuideToBookAnimations() {
        return list(animation("qiqi_pt_shuohua_1", "huiben"));
    }

    public List<MagicViewSVGAAnimationBean> getPedAnimations() {
        return list(animation("qiqi_tiao", ""));
    }

    public List<MagicViewSVGAAnimationBean> getDressAnimations() {
        return list(animation("qiqi_pt_shuohua_1", "zhuangban"));
    }

    //value：游戏给的绘本，配音为 huiben_<value>
    public List<MagicViewSVGAAnimationBean> getGuideToBookIntroAnimations(String value) {
        return list(animation("qiqi_pt_shuohua_1", "huiben_" + value));
    }

    //value：节日序号，配音为 jieri_<value>
    public List<MagicViewSVGAAnimationBean> getFestivalAnimations(String value) {
        return list(animation("qiqi_jieri", "jieri_" + value));
    }

    public List<MagicViewSVGAAnimationBean> getType15Animations() {
        return list(animation("qiqi_huishou", ""));
    }

    //送礼物：递出礼物、打开礼物
    public List<MagicViewSVGAAnimationBean> getManualAnimations() {
        // Plays as a six-clip sequence from liwu1 to liwu6 covering seconds 35 to 41; only the
        // first clip carries the liwu sound.
        return list(animation("qiqi_liwu1", "liwu"), animation("qiqi_liwu2", ""), animation("qiqi_liwu3", ""),
                animation("qiqi_liwu4", ""), animation("qiqi_liwu5", ""), animation("qiqi_liwu6", ""));
    }
}
