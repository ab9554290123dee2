/*
 * Exercises the mascot overlay on Main through its SVGA view. It covers which greeting plays on
 * each start, animations requested by type through MagicViewPao, taps and the parent entry. setUp
 * hooks MediaPlayer data sources so each sound's APK offset is recorded, and assertPlays matches
 * the latest one against an asset. reopenAfterDays tears Main down and edits the Once session flag
 * and last-done time, so the next open() looks like a new session some days later. The polling
 * helpers sleep in real time and also advance the main looper, so both the animator's threads and
 * posted callbacks make progress.
 */
package com.jalnoren.plugin.magicview;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.jalnoren.TestMarket;
import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.plugin.magicview.littlefriends.LittleFriendsAnimationProvider;
import com.jalnoren.plugins.pao.MagicViewPao;
import com.jalnoren.utils.PC_KeyChainUtils;
import com.jalnoren.utils.RxBus;
import com.opensource.svgaplayer.SVGADrawable;
import com.umeng.analytics.MobclickAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.ralbetec.jalnoren.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jonathanfinerty.once.Once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mascot overlay on Main: greetings, typed animations and taps, played by the SVGA stand-in
 * with its sounds from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicViewTest {

    private static final String OPEN_KEY = "show_open_animation";
    /**
     * Supplies the animation lists whose first entry's frame range playing() checks.
     */
    private static final LittleFriendsAnimationProvider ANIMATIONS = LittleFriendsAnimationProvider.get();

    /** APK offsets of the sounds handed to MediaPlayer, in order. */
    private final List<Long> sounds = new ArrayList<>();
    private ActivityController<Main> controller;

    @Before
    public void setUp() {
        // Records each file-descriptor source's offset and returns fd@offset, so sounds taken from
        // different spots in the same APK stay distinct.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            sounds.add(offset);
            return fd + "@" + offset;
        });
        // Every media item reports a 500 ms duration and no preparation delay, so sounds end
        // within a short run().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Resets statics shared across tests: not in a game, and no welcome apps.
        PluginMagicView.isAtGame = false;
        DefaultSelfAdManager.get().mWelReList.clear();
    }

    private Main open() {
        controller = Robolectric.buildActivity(Main.class).setup();
        return controller.get();
    }

    /** The app is closed and started again later: a new session whose last open was daysAgo days ago. */
    private void reopenAfterDays(double daysAgo) {
        // Main is fully destroyed before Once is edited, so the next open() builds a fresh
        // activity.
        controller.pause().stop().destroy();
        // Clears until the session flag reads false, so the open greeting counts as not yet shown
        // this session.
        while (Once.beenDone(Once.THIS_APP_SESSION, OPEN_KEY)) {
            Once.clearDone(OPEN_KEY);
        }
        // E.g. daysAgo 4 gives 4 × 24 × 3600 × 1000 = 345 600 000 ms before now, and 0.01 gives
        // 864 000 ms.
        setLastDone(OPEN_KEY, System.currentTimeMillis() - (long) (daysAgo * 24 * 3600 * 1000));
    }

    private static void setLastDone(String key, long time) {
        // Writes the time as a string into Once's persisted last-seen map, then re-initialises
        // Once so it reloads the edited value.
        App.get().getSharedPreferences("PersistedMapTagLastSeenMap", 0).edit().putString(key, String.valueOf(time)).commit();
        Once.initialise(App.get());
    }

    private static String today() {
        // Month and day as four digits, the form used for the birthday suffix and the festival
        // list.
        return new SimpleDateFormat("MMdd").format(new Date());
    }

    private static SVGAImageView svga() {
        return App.get().mainActivity.findViewById(R.id.little_friends_svga_image_view);
    }

    private static int frame() {
        return ((SVGADrawable) svga().getDrawable()).getCurrentFrame();
    }

    private static boolean playing(List<MagicViewSVGAAnimationBean> animations) {
        MagicViewSVGAAnimationBean a = animations.get(0);
        // True only if the view is animating and has a drawable, and its current frame lies within
        // the first animation's startFrame to endFrame.
        return svga().isAnimating() && svga().getDrawable() != null && frame() >= a.startFrame && frame() <= a.endFrame;
    }

    /** Lets the app and the animator's threads run for about this long. */
    private static void run(int millis) throws InterruptedException {
        // Runs millis / 20 steps, each sleeping 20 ms for background threads and then moving the
        // main looper's clock 20 ms; run(600) is 30 steps.
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs until the first of one of these sets of animations plays (at most 5 s). */
    @SafeVarargs
    private static void awaitPlaying(List<MagicViewSVGAAnimationBean>... sets) throws InterruptedException {
        // Up to 250 rounds of run(20); sets are checked in the order given, and on failure the
        // message names the first set's first animation.
        for (int i = 0; i < 250; i++) {
            for (List<MagicViewSVGAAnimationBean> animations : sets) {
                if (playing(animations)) {
                    return;
                }
            }
            run(20);
        }
        throw new AssertionError(sets[0].get(0).animationName + "... not playing, at frame " + frame());
    }

    /** Runs until the first of these animations plays and checks its sound. */
    private void assertPlays(List<MagicViewSVGAAnimationBean> animations, String sound) throws Exception {
        awaitPlaying(animations);
        if (sound != null) {
            // The asset's start offset inside the APK must equal the last offset MediaPlayer
            // received, i.e. the sound that started most recently.
            try (AssetFileDescriptor asset = App.get().getAssets().openFd("sound/" + sound + ".mp3")) {
                assertEquals(sound, (Long) asset.getStartOffset(), sounds.get(sounds.size() - 1));
            }
        }
    }

    @Test
    public void greetingsByInstallBirthdayFestivalAbsenceAndTimeOfDayThenTheDefaultLoop() throws Exception {
        open();
        // A first start greets a new user, then falls into the default loop.
        assertPlays(ANIMATIONS.getNewUserAnimations(), "huanying");
        assertPlays(ANIMATIONS.getDefaultAnimations(), null);

        // Four days later, on the child's birthday, a year after the last birthday greeting.
        reopenAfterDays(4);
        // Stored as a year followed by today's MMdd.
        PC_KeyChainUtils.INSTANCE.setKeyData("PCData_Birthday", "2019" + today());
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        setLastDone("show_birthday_animation_time", yearAgo.getTimeInMillis());
        open();
        assertPlays(ANIMATIONS.getBirthdayAnimations(), "shengri");

        // Each greeting comes once a day: next the festival (today is the first festival day)...
        App.get().METADATA.putString("MAGIC_VIEW_FESTIVALS", today() + ",1231");
        // Today is listed first among the festivals, so getFestivalOpenAnimations(1) is expected.
        reopenAfterDays(4);
        open();
        assertPlays(ANIMATIONS.getFestivalOpenAnimations(1), "jieri_1");
        // ...then the long absence...
        reopenAfterDays(4);
        open();
        assertPlays(ANIMATIONS.getExceedThreeDayAnimations(), "xiangni");
        // ...and on a start soon after the last, the time of day.
        reopenAfterDays(0.01);
        open();
        awaitPlaying(ANIMATIONS.getMorningAnimations(), ANIMATIONS.getNoonAnimations(), ANIMATIONS.getOtherTimeAnimations());
    }

    @Test
    public void typedAnimationsAndTapsAndTheGiftOfARecommendedApp() throws Exception {
        List<Object> messages = new ArrayList<>();
        // Collects every MAGIC_VIEW message on RxBus so gift requests can be counted.
        RxBus.get().toObservable("MAGIC_VIEW").subscribe(messages::add);
        Main main = open();
        assertPlays(ANIMATIONS.getNewUserAnimations(), "huanying");

        // Type 8 plays the guide-to-album animation, and a tap then switches to the click
        // animation.
        MagicViewPao.gotoLittleFriendsAnimation(8, "");
        assertPlays(ANIMATIONS.getGuideToAlbumAnimations(), "xiangce");
        View tap = main.findViewById(R.id.little_friends_svga_image_click_view);
        tap.performClick();
        assertPlays(ANIMATIONS.getClickAnimations(), "dianji");

        // A tap during the gift plays the click animation while there is no app to recommend...
        DefaultSelfAdManager.get().mWelReList.clear();
        MagicViewPao.gotoLittleFriendsAnimation(13, "");
        assertPlays(ANIMATIONS.getManualAnimations(), "liwu");
        // The gift animation runs for a while before the tap.
        run(600);
        tap.performClick();
        assertPlays(ANIMATIONS.getClickAnimations(), "dianji");
        assertEquals(0, messages.size());
        // ...and asks for the recommended app (message 13) when there is one: the market opens it.
        TestMarket.install();
        DefaultSelfAdManager.get().mWelReList.add(new Gson().fromJson("{\"appKey\":\"com.ralbetec.jalnoren.other\"}", DefaultDataBean.class));
        MagicViewPao.gotoLittleFriendsAnimation(13, "");
        assertPlays(ANIMATIONS.getManualAnimations(), "liwu");
        run(600);
        tap.performClick();
        run(500);
        // run(500) gives the request time to post; exactly one message of type 13 arrives, and
        // this time the tap plays no click animation.
        assertEquals(1, messages.size());
        assertEquals(13, ((MagicViewMessageBean) messages.get(0)).type);
        assertTrue(!playing(ANIMATIONS.getClickAnimations()));
        assertEquals("market://details?id=com.ralbetec.jalnoren.other", shadowOf(App.get()).getNextStartedActivity().getDataString());

        // Away from Main (in a game) the overlay hides and typed animations are ignored.
        controller.pause();
        MagicViewPao.gotoLittleFriendsAnimation(25, "");
        run(1000);
        assertEquals(View.GONE, main.findViewById(R.id.little_friends_container).getVisibility());
        assertTrue(!svga().isAnimating());
    }

    @Test
    public void parentEntryShowsWhenAllowedScalesOnPressAndOnReleaseAsksTheAdSystemAndVerify() {
        View entry = open().findViewById(R.id.parent_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // ACTION_DOWN at (1, 1) scales the entry up to 1.1.
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1.1f, entry.getScaleX(), 0);
        // Cleared just before release, so only events logged by ACTION_UP are searched.
        MobclickAgent.events.clear();
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, entry.getScaleX(), 0);
        assertTrue(MobclickAgent.events.stream().anyMatch(e -> e.startsWith("22A85E02FCB8911F432EBF38FE4227C0")));
        // The release logs an event whose text starts with that key and starts no activity.
        assertNull(shadowOf(App.get()).getNextStartedActivity());

        controller.pause();
        assertEquals(View.GONE, entry.getVisibility());
        // The entry hides while paused; with MAGIC_VIEW_PARENT_ENTRY false it stays hidden after
        // resume.
        App.get().METADATA.putBoolean("MAGIC_VIEW_PARENT_ENTRY", false);
        controller.resume();
        assertEquals(View.GONE, entry.getVisibility());
    }
}
