/*
 * Plays a single SVGA character file inside a container by treating each
 * MagicViewSVGAAnimationBean as a frame range within that file. loadSvga must run first, because
 * every playback path waits on the static svgaLoaded flag. Entry points such as showAnimation,
 * playAnimationType, playDefaultAnimation and the click handler pick a list from
 * LittleFriendsAnimationProvider and pass it to startAnimations. startAnimations waits on worker
 * threads for the load and the start-up delay, then queues the ranges on the main-thread handler.
 * SvgaStepListener advances currentAnimation whenever the playing frame reaches the current
 * range's endFrame, and refills the queue with default animations when it runs dry.
 * animationQueue, currentAnimation, interruptPending and soundIds are shared between these threads
 * and callbacks.
 */
package com.jalnoren.plugin.magicview.littlefriends;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.magicview.R;
import com.jalnoren.plugin.magicview.busand4logo.Busand4LogoState;
import com.jalnoren.plugin.magicview.common.MagicViewConfig;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.plugin.magicview.common.MagicViewEnvUtil;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppConfig;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppManager;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.MediaPlayerUtil;
import com.jalnoren.utils.NotchScreenUtil;
import com.jalnoren.utils.RxBus;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAVideoSpriteEntity;
import com.taldavex.magina.autolayout.adapter.AutoLayoutUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jonathanfinerty.once.Once;

import org.jetbrains.annotations.NotNull;

/**
 * 描述：小伙伴动画管理类
 */
public class LittleFriendsAnimator {

    /**
     * The only asset parsed by loadSvga; every animation played here is a frame range inside this
     * one file.
     */
    private final String svgaPath = "svga/qjqiqi_bones.svga";
    /**
     * Once marker checked only on the first showAnimation call, to pick the new-user animations.
     */
    private final String newUserOpenKey = "show_new_user_first_open_animation";
    /**
     * Holds the time of the last app open; playOpenAnimation reads its previous value to find the
     * gap used by the one-day and three-day branches.
     */
    private final String openAnimationKey = "show_open_animation";
    /**
     * Per-greeting "last shown" timestamps; isNotDoneToday compares them with the current date so
     * each special greeting plays at most once per calendar day.
     */
    private final String birthdayAnimationTimeKey = "show_birthday_animation_time";
    private final String festivalAnimationTimeKey = "show_festival_animation_time";
    private final String exceedThreeDayAnimationTimeKey = "show_exceed_three_day_animation_time";
    private final String withinThreeDayAnimationTimeKey = "show_within_three_day_animation_time";

    /**
     * Once tag used to drop clicks that come within 500 ms of the previous one.
     */
    private final String clickRepetitionKey = "little_friends_manger_click_repetition_check";

    private Context context;
    private LinearLayout container;
    private SVGAImageView svgaImageView;
    private SVGAVideoEntity videoEntity;
    private MagicViewSVGAAnimationBean currentAnimation;
    /**
     * Pending frame ranges, filled by startAnimations and drained by the step listener.
     * prepareQueuedFrames iterates it from a worker thread, so it is a concurrent queue.
     */
    private BlockingQueue<MagicViewSVGAAnimationBean> animationQueue = new LinkedBlockingQueue();
    private PowerManager powerManager;

    //用static来记录svga是否加载完毕
    private static boolean svgaLoaded;

    //等待初始化的时间 2秒
    private final static int initWaitMillis = 2000;

    /**
     * When true, the next startAnimations run stops the current range and sounds, clears the queue
     * and jumps straight to the first new range instead of appending.
     */
    private boolean interruptPending = false;

    /**
     * Set by showAnimation and playAnimationType and cleared when a range ends in onStep; nothing
     * else in this class reads it.
     */
    private boolean priorityPlay = false;

    //声音数组
    private List<Integer> soundIds = new LinkedList();

    private View clickView;
    /**
     * Only the first showAnimation call takes the new-user or open-greeting path; later calls play
     * return animations.
     */
    private boolean isFirstOpen = true;
    /**
     * Set by pauseWhileInit during the start-up window; the next posted startAnimations step sees
     * it, clears it and does nothing.
     */
    private boolean skipNextShow = false;
    /**
     * Handler() binds to the Looper of the constructing thread, so the constructor must run on the
     * main thread for the posted view work to be valid.
     */
    private Handler handler = new Handler();

    /**
     * Finds the sprite view and the click overlay inside container, attaches the step listener and
     * the click handling, and adds a notch margin when the fit type is 2.
     */
    public LittleFriendsAnimator(LinearLayout container) {
        context = container.getContext();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.container = container;
        svgaImageView = container.findViewById(R.id.little_friends_svga_image_view);
        clickView = container.findViewById(R.id.little_friends_svga_image_click_view);
        svgaImageView.setCallback(new SvgaStepListener());
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: Once.beenDone with 500 ms is true when the tag was marked in the last
                // half second; marking it again restarts that window.
                if (Once.beenDone(500L, clickRepetitionKey))
                    return;
                Once.markDone(clickRepetitionKey);
                UmengAnalytics.get().sendEvent("32EBDAB0A196669055FF54589757BE38");
                // While the recommended-app view is showing, clicks are ignored.
                if(RecommendAppConfig.isShowing){
                    return;
                }
                // Clicks do nothing unless a range is playing; currentAnimation is expected to be
                // set whenever the view is animating.
                if (svgaImageView.isAnimating()) {
                    String name = currentAnimation.animationName;
                    // During any of the five gift ranges, and only when a recommended app exists,
                    // the click posts message type 13 on the MAGIC_VIEW bus and records events.
                    // Any other range gets the interrupting click animation (type 21).
                    if (("qiqi_liwu1".equals(name) || "qiqi_liwu2".equals(name) || "qiqi_liwu3".equals(name)
                            || "qiqi_liwu6".equals(name) || "qiqi_liwu4".equals(name)) && RecommendAppManager.get().hasRecommendApp()) {
                        RxBus.get().post("MAGIC_VIEW", new MagicViewMessageBean(13, ""));
                        UmengAnalytics.get().sendEvent("C9116CB2FBF2512710C553264F111322");
                        if(RecommendAppManager.get().getRecommendApp() != null) {
                            AiolosAnalytics.get().recordEvent("C9116CB2FBF2512710C553264F111322", RecommendAppManager.get().getRecommendApp().appKey);
                        }
                    } else {
                        playAnimationType(21, "");
                    }
                }
            }
        });

        if (MagicViewEnvUtil.getFitScreenType() == 2) {
            //刘海屏适配
            Context context = container.getContext();
            // The notch size reported by NotchScreenUtil is passed as one of the container's
            // margins.
            if(NotchScreenUtil.hasNotch(context)){
                float notchSize = NotchScreenUtil.getNotchUnitSize(context);
                AutoLayoutUtil.setRelativeSizeAndMargin(container,0,0,0,0,notchSize,0);
            }
        }
    }

    /**
     * Parses the asset asynchronously. On success it stores the entity, publishes its FPS to
     * LittleFriendsAnimationProvider and sets svgaLoaded. On error the flag stays false, so every
     * later waitSvgaLoaded call waits the full 60 s and nothing plays.
     */
    public void loadSvga() {
        SVGAParser parser = new SVGAParser(context);
        parser.parse(svgaPath, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                videoEntity = videoItem;
                videoEntity.setAntiAlias(true);
                LittleFriendsAnimationProvider.fps = videoEntity.getFPS();
                svgaLoaded = true;
            }

            @Override
            public void onError() {
            }
        }, true);
    }

    /**
     * Binds the parsed video to the view and sets container visibility from config on the main
     * thread, after a worker thread waits for the load. It starts no playback.
     */
    private void prepareView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop body returns at once, so this acts as a single check: give up if the
                // load wait timed out.
                while (!waitSvgaLoaded()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoEntity == null) {
                            return;
                        }
                        if (svgaImageView.getDrawable() == null) {
                            svgaImageView.setVideoItem(videoEntity);
                        }
                        if (MagicViewConfig.isLittleFriendsOpen()) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Uses two threads. One builds frame content for the new ranges in parallel. The other waits
     * for the load, waits until 2 s after PluginMagicView.initMagicViewTime plus a further 200 ms,
     * then queues the ranges on the main thread. Example: if init was at T and this runs at T+500
     * ms, the post happens near T+2200 ms.
     */
    public void startAnimations(final List<MagicViewSVGAAnimationBean> animations) {
        if (animations == null || animations.size() <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // prepareFrames runs without waiting for the load; if videoEntity is still
                        // null it does nothing.
                        prepareFrames(animations);
                    }
                }).start();
                while (!waitSvgaLoaded()) {
                    return;
                }
                // Busy-yields instead of sleeping; when initMagicViewTime is 0 the difference is
                // already large and there is no wait.
                while (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < initWaitMillis) {
                    Thread.yield();
                }
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoEntity == null) {
                            return;
                        }
                        // Consumes the one-shot skip set by pauseWhileInit, so a show scheduled
                        // during start-up is dropped after the view was hidden.
                        if (skipNextShow) {
                            skipNextShow = false;
                            return;
                        }
                        if (svgaImageView.getDrawable() == null) {
                            svgaImageView.setVideoItem(videoEntity);
                        }

                        if (MagicViewConfig.isLittleFriendsOpen()) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }
                        // Interrupt path: stop every tracked sound, stop the view and drop queued
                        // ranges before the new list is added.
                        if (interruptPending) {
                            if (svgaImageView != null) {
                                for (int soundId : soundIds) {
                                    MediaPlayerUtil.getInstance().stopSound(soundId);
                                }
                                soundIds.clear();
                            }
                            svgaImageView.stopAnimation();
                            animationQueue.clear();
                        }
                        //放入播放队列
                        animationQueue.addAll(animations);
                        // Only an interrupt jumps the view to the new first range. Without one the
                        // list is just appended, and the step listener reaches it after the queued
                        // ranges finish.
                        if (interruptPending) {
                            currentAnimation = animationQueue.poll();
                            if (currentAnimation == null) {
                                return;
                            }
                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }
                            interruptPending = false;
                        }
                        // Rebuilds sprite frame content from the whole queue now that the new
                        // ranges are in it.
                        prepareQueuedFrames();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns early when the container is already GONE, so in that case the queue and sounds are
     * left as they are. currentAnimation keeps its value.
     */
    public void stopAll() {
        if (container.getVisibility() == View.GONE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (svgaImageView != null) {
                    svgaImageView.stopAnimation();
                    animationQueue.clear();
                    // With the queue just cleared, this passes an empty frame list to every
                    // sprite.
                    prepareQueuedFrames();
                }
                for (int soundId : soundIds) {
                    MediaPlayerUtil.getInstance().stopSound(soundId);
                }
                soundIds.clear();
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Plays sound/<name>.mp3 and records its id so stopAll and interrupts can stop it. It is
     * skipped when the screen is off, the container is GONE or PluginMagicView.isAtGame is set,
     * and playback exceptions are printed and swallowed.
     */
    private void playSound(String soundName) {
        if (!powerManager.isScreenOn()) {
            return;
        }
        try {
            if (container.getVisibility() == View.GONE) {
                return;
            }
            if (PluginMagicView.isAtGame) {
                return;
            }
            int id = MediaPlayerUtil.getInstance().playSound("sound/" + soundName + ".mp3", false);
            soundIds.add(id);
        } catch (Exception e) {
            System.out.println("===================");
            System.out.println("声音播放异常！");
            System.out.println("===================");
            e.printStackTrace();
        }
    }

    /**
     * 等到svga加载完毕
     */
    public static boolean waitSvgaLoaded() {
        //如果60秒都没加载完，则放弃播放
        int max = 60 * 2;
        // Polls every 500 ms up to 120 times, which is at most 60 s. It blocks the calling thread,
        // so every caller here runs it on a worker thread. An interrupted sleep is only printed
        // and still counts as one try.
        while (!svgaLoaded && max > 0) {
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            max--;
        }
        if (svgaLoaded) {
            return true;
        }
        return false;
    }


    /**
     * Within 2 s of initMagicViewTime it marks the next pending show to be skipped; in every case
     * it then stops playback through stopAll.
     */
    public void pauseWhileInit() {
        if (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < initWaitMillis) {
            skipNextShow = true;
        }
        stopAll();
    }

    public void playDefaultAnimation() {
        // Does nothing until PluginMagicView.initMagicViewTime has been set.
        if (PluginMagicView.initMagicViewTime == 0) {
            return;
        }
        interruptPending = true;
        prepareView();
        startAnimations(LittleFriendsAnimationProvider.get().getDefaultAnimations());
    }


    public void onHide() {
        pauseWhileInit();
    }

    /**
     * Hides the container and returns when the feature is off. Otherwise it picks an animation set
     * on a worker thread. If the logo state is showing, it plays the defaults and clears that flag
     * 500 ms later. The first call takes the new-user or open greeting; later calls take a return
     * animation.
     */
    public void showAnimation() {
        if (!MagicViewConfig.isLittleFriendsOpen()) {
            container.setVisibility(View.GONE);
            return;
        }

        prepareView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs before the load wait, so frame content is rebuilt from the current queue
                // even when videoEntity is not ready yet.
                prepareQueuedFrames();
                while (!waitSvgaLoaded()) {
                    return;
                }
                if (Busand4LogoState.isShowing) {
                    interruptPending = true;
                    startAnimations(LittleFriendsAnimationProvider.get().getDefaultAnimations());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Busand4LogoState.isShowing = false;
                        }
                    },500);
                    return;
                } else {
                    // Resets the logo flag, so the defaults-only branch above is taken only when
                    // it was set before this call.
                    Busand4LogoState.isShowing = false;
                }
                interruptPending = true;
                priorityPlay = true;
                //打断所有队列
                animationQueue.clear();

                if (isFirstOpen) {
                    isFirstOpen = false;
                    //判断是否是新安装用户第一次打开
                    if (!Once.beenDone(0, newUserOpenKey)) {
                        startAnimations(LittleFriendsAnimationProvider.get().getNewUserAnimations());
                        Once.markDone(newUserOpenKey);
                        return;
                    }
                    playOpenAnimation();
                } else {
                    // Within 3 s of init, a playing shuohua_2 talking range (pt, gx or wq) is left
                    // to finish and no return animation starts.
                    if (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < 3000 && currentAnimation != null) {
                        if ("qiqi_pt_shuohua_2".equals(currentAnimation.animationName)) {
                            return;
                        }
                        if ("qiqi_gx_shuohua_2".equals(currentAnimation.animationName)) {
                            return;
                        }
                        if ("qiqi_wq_shuohua_2".equals(currentAnimation.animationName)) {
                            return;
                        }
                    }
                    //随机切换动画
                    if (System.currentTimeMillis() % 2 == 0) {
                        startAnimations(LittleFriendsAnimationProvider.get().getReturnAnimations());
                    } else {
                        startAnimations(LittleFriendsAnimationProvider.get().getAlternateReturnAnimations());
                    }
                }
            }
        }).start();

    }

    /**
     * Runs at most once per app session. It reads the previous open time, stores the current one,
     * then picks the first matching greeting in this order: birthday, festival, more than three
     * days away, more than one day away, time of day.
     */
    private void playOpenAnimation() {
        if (Once.beenDone(Once.THIS_APP_SESSION, openAnimationKey)) {
            return;
        }
        // Defaults to now, so with no stored time the gap is 0 and neither day-gap branch fires.
        long lastDoneTime = System.currentTimeMillis();
        if (App.writeSDCard) {
            // On the KeyChainUtil path the default is also the current time; a value that does not
            // parse keeps lastDoneTime at now.
            String time = KeyChainUtil.get().getKeyChain(openAnimationKey, "" + System.currentTimeMillis());
            try {
                lastDoneTime = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            KeyChainUtil.get().setKeyChain(openAnimationKey, "" + System.currentTimeMillis());
        } else {
            Date date = Once.lastDone(openAnimationKey);
            if (date != null) {
                lastDoneTime = date.getTime();
            }
        }
        // Clearing first leaves only this open in the Once record, so lastDone reports it next
        // session and beenDone(THIS_APP_SESSION) stops repeats in this session.
        Once.clearDone(openAnimationKey);
        Once.markDone(openAnimationKey);


        //如果是则播放生日动画
        if (MagicViewEnvUtil.isBirthday()) {
            // Each special greeting stores its own timestamp in KeyChainUtil or Once;
            // isNotDoneToday then blocks it for the rest of that calendar day.
            if (isNotDoneToday(birthdayAnimationTimeKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(birthdayAnimationTimeKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(birthdayAnimationTimeKey);
                }
                startAnimations(LittleFriendsAnimationProvider.get().getBirthdayAnimations());
                return;
            }
        }
        int festivalType = MagicViewEnvUtil.getFestivalType();
        if (festivalType != 0) {
            if (isNotDoneToday(festivalAnimationTimeKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(festivalAnimationTimeKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(festivalAnimationTimeKey);
                }
                startAnimations(LittleFriendsAnimationProvider.get().getFestivalOpenAnimations(festivalType));
                return;
            }
        }
        // 1000*60*60*24*3 is 259,200,000 ms and fits in an int. Example: a last open four days ago
        // plays the three-day set unless it already ran today, and then falls through to the
        // one-day check.
        if (System.currentTimeMillis() - lastDoneTime > 1000 * 60 * 60 * 24 * 3) {
            if (isNotDoneToday(exceedThreeDayAnimationTimeKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(exceedThreeDayAnimationTimeKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(exceedThreeDayAnimationTimeKey);
                }
                startAnimations(LittleFriendsAnimationProvider.get().getExceedThreeDayAnimations());
                return;
            }
        }
        // Any gap over one day ends here: the one-day set plays if it has not run today, and
        // otherwise nothing plays, so the time-of-day greeting is not used.
        if (System.currentTimeMillis() - lastDoneTime > 1000 * 60 * 60 * 24) {
            if (isNotDoneToday(withinThreeDayAnimationTimeKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(withinThreeDayAnimationTimeKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(withinThreeDayAnimationTimeKey);
                }
                startAnimations(LittleFriendsAnimationProvider.get().getWithinThreeDayAnimations());
                return;
            } else {
                return;
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // 06:00 to 08:59 plays the morning set.
        if (hour >= 6 && hour < 9) {
            startAnimations(LittleFriendsAnimationProvider.get().getMorningAnimations());
        } else {
            int minute = c.get(Calendar.MINUTE);

            // && binds tighter than ||, so this matches 11:00 to 11:59 or 12:00 to 12:30. Example:
            // 12:30 gets the noon set and 12:31 gets the other-time set.
            if (hour == 11 || hour == 12 && minute <= 30) {
                startAnimations(LittleFriendsAnimationProvider.get().getNoonAnimations());
            } else {
                startAnimations(LittleFriendsAnimationProvider.get().getOtherTimeAnimations());
            }
        }
    }

    /**
     * Returns true when no timestamp is stored, when it is 0 or unparseable, or when it falls on a
     * different year, month or day in the default time zone. Example: last shown 23:50 yesterday
     * and now 00:10 gives true.
     */
    private boolean isNotDoneToday(String key) {
        long lastDoneTime = 0;
        if (App.writeSDCard) {
            String time = KeyChainUtil.get().getKeyChain(key, "0");
            try {
                lastDoneTime = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Date date = Once.lastDone(key);
            if (date != null) {
                lastDoneTime = date.getTime();
            }
        }
        if (lastDoneTime != 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(lastDoneTime));
            int lastYear = c.get(Calendar.YEAR);
            int lastMonth = c.get(Calendar.MONTH) + 1;
            int lastDay = c.get(Calendar.DATE);
            c.setTime(new Date(System.currentTimeMillis()));
            int nowYear = c.get(Calendar.YEAR);
            int nowMonth = c.get(Calendar.MONTH) + 1;
            int nowDay = c.get(Calendar.DATE);
            //如果不是同一天，则返回true
            if (lastYear != nowYear || lastMonth != nowMonth || lastDay != nowDay) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 根据传入的类型执行对应的动画
     */
    public void playAnimationType(int type, String value) {
        // While PluginMagicView.isAtGame is set, no typed animation plays and the flags stay as
        // they are.
        if (PluginMagicView.isAtGame) {
            return;
        }
        // The flags are set before the switch, so an unknown type plays nothing but leaves
        // interruptPending true. The next startAnimations run will then interrupt.
        interruptPending = true;
        priorityPlay = true;
        // Type codes map to provider sets: 1 default, 21 click, 25 growth report, 8 album guide, 9
        // book guide, 10 ped, 11 dress, 12 book intro, 14 festival, 15 type 15, 13 manual. Only
        // types 12 and 14 use value.
        switch (type) {
            case 1:
                startAnimations(LittleFriendsAnimationProvider.get().getDefaultAnimations());
                break;
            case 21:
                startAnimations(LittleFriendsAnimationProvider.get().getClickAnimations());
                break;
            case 25:
                startAnimations(LittleFriendsAnimationProvider.get().getGrowthReportAnimations());
                break;
            case 8:
                startAnimations(LittleFriendsAnimationProvider.get().getGuideToAlbumAnimations());
                break;
            case 9:
                startAnimations(LittleFriendsAnimationProvider.get().getGuideToBookAnimations());
                break;
            case 10:
                startAnimations(LittleFriendsAnimationProvider.get().getPedAnimations());
                break;
            case 11:
                startAnimations(LittleFriendsAnimationProvider.get().getDressAnimations());
                break;
            case 12:
                startAnimations(LittleFriendsAnimationProvider.get().getGuideToBookIntroAnimations(value));
                break;
            case 14:
                startAnimations(LittleFriendsAnimationProvider.get().getFestivalAnimations(value));
                break;
            case 15:
                startAnimations(LittleFriendsAnimationProvider.get().getType15Animations());
                break;
            case 13:
                startAnimations(LittleFriendsAnimationProvider.get().getManualAnimations());
                break;
            default:
                break;
        }
    }

    /**
     * 处理帧数据
     */
    private void prepareQueuedFrames() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<Integer> integerSet = new TreeSet<Integer>();
                // Iterating the concurrent queue while the main thread changes it sees a weakly
                // consistent snapshot and throws no exception.
                for (MagicViewSVGAAnimationBean item : animationQueue) {
                    for (int i = item.startFrame; i <= item.endFrame; i++) {
                        integerSet.add(i);
                    }
                }
                if (videoEntity != null) {
                    Object[] objects = integerSet.toArray();
                    Integer[] integers = new Integer[objects.length];

                    // Copies into an Integer[], the array type taken by the sprite frame methods.
                    for (int index = 0; index < objects.length; index++) {
                        integers[index] = (Integer) objects[index];
                    }
                    for (SVGAVideoSpriteEntity item : videoEntity.getSprites()) {
                        item.initFramesContent(integers);
                    }
                }
            }
        }).start();

    }

    /**
     * 预先处理帧数据，不移除已有的帧
     */
    private void prepareFrames(List<MagicViewSVGAAnimationBean> animations) {
        // Builds the same sorted, de-duplicated frame list from the given ranges but calls
        // unremoveOldFrameInitFramesContent, the variant the method's own comment says keeps
        // already prepared frames.
        Set<Integer> integerSet = new TreeSet<Integer>();
        for (MagicViewSVGAAnimationBean item : animations) {
            for (int i = item.startFrame; i <= item.endFrame; i++) {
                integerSet.add(i);
            }
        }
        if (videoEntity != null) {
            Object[] objects = integerSet.toArray();
            Integer[] integers = new Integer[objects.length];

            for (int index = 0; index < objects.length; index++) {
                integers[index] = (Integer) objects[index];
            }
            for (SVGAVideoSpriteEntity item : videoEntity.getSprites()) {
                item.unremoveOldFrameInitFramesContent(integers);
            }
        }
    }

    /**
     * Only onStep acts, and it is called for each rendered frame; the pause, finish and repeat
     * callbacks are empty.
     */
    private class SvgaStepListener implements SVGACallback {
        @Override
        public void onPause() {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onRepeat() {

        }

        @Override
        public void onStep(final int frame, double percentage) {
            // When the current activity is missing or is not the main activity checked here, or
            // the container is GONE, playback is stopped through pauseWhileInit.
            if (App.get() == null || App.get().curActivity == null
                    || !"com.ralbetec.jalnoren.Main".equals(App.get().curActivity.getLocalClassName())
                    || container.getVisibility() == View.GONE) {
                pauseWhileInit();
            } else {
                // With nothing current, the default set is queued and its first range started; if
                // the provider returns none, everything is stopped.
                if (currentAnimation == null) {
                    animationQueue.addAll(LittleFriendsAnimationProvider.get().getDefaultAnimations());
                    currentAnimation = animationQueue.poll();
                    if (currentAnimation == null) {
                        stopAll();
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }

                        }
                    });
                    return;
                }

                // Reaching or passing endFrame ends the range. Its end callback runs, then the
                // next queued range becomes current, with the defaults queued again when the queue
                // is empty, so playback loops on defaults.
                if (frame >= currentAnimation.endFrame) {
                    currentAnimation.executeAnimationEndCallback();
                    currentAnimation = animationQueue.poll();

                    if (priorityPlay) {
                        priorityPlay = false;
                    }
                    if (currentAnimation == null) {
                        animationQueue.addAll(LittleFriendsAnimationProvider.get().getDefaultAnimations());
                        currentAnimation = animationQueue.poll();
                    }
                    if (currentAnimation == null) {
                        stopAll();
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // currentAnimation can change between posting and running, for example
                            // through an interrupt in startAnimations, so it is checked again
                            // here.
                            if (currentAnimation == null)
                                return;
                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }
                            // When gift range 1 starts, the time it was shown is stored under
                            // show_little_friends_recommend_app and events are recorded, adding
                            // the recommended app's key when one exists.
                            if ("qiqi_liwu1".equals(currentAnimation.animationName)) {
                                //标记一下弹出过
                                if (App.writeSDCard) {
                                    KeyChainUtil.get().setKeyChain("show_little_friends_recommend_app", "" + System.currentTimeMillis());
                                } else {
                                    Once.markDone("show_little_friends_recommend_app");
                                }
                                //友盟打点
                                UmengAnalytics.get().sendEvent("78E94F24EFA091AFFE39BB53FEC5BC9F");
                                if(RecommendAppManager.get().getRecommendApp() != null) {
                                    AiolosAnalytics.get().recordEvent("78E94F24EFA091AFFE39BB53FEC5BC9F", RecommendAppManager.get().getRecommendApp().appKey);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


}
