/*
 * Robolectric tests for parent center singletons that need no adapter: the dialog queue, the score
 * and age helpers, and the course and report caches. Each test drives one INSTANCE through its
 * public calls and checks the values it hands back; these singletons keep state between calls, so
 * the order of calls inside each test matters.
 */
package com.jalnoren.plugin.parentcenter;

import android.app.Activity;
import android.app.Dialog;

import com.jalnoren.plugin.parentcenter.bean.CourseRoomBean;
import com.jalnoren.plugin.parentcenter.bean.UseLogRecordBean;
import com.jalnoren.plugin.parentcenter.cache.CourseCache;
import com.jalnoren.plugin.parentcenter.cache.ReportCache;
import com.jalnoren.plugin.parentcenter.growth.AgeGroupHelper;
import com.jalnoren.plugin.parentcenter.growth.AgeStageHelper;
import com.jalnoren.plugin.parentcenter.growth.DialogQueue;
import com.jalnoren.plugin.parentcenter.util.ScoreCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterPartsTest {

    @Test
    public void dialogQueueShowsOneAtATimeThenTellsAllClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        Dialog first = new Dialog(activity);
        Dialog second = new Dialog(activity);
        // Set before enqueueing; after the last dialog closes it is called and then cleared, as
        // the final assertNull checks.
        DialogQueue.INSTANCE.setAllClosedListener(() -> events.add("all closed"));
        // The first dialog queued shows at once, and each later one waits until the one before is
        // dismissed.
        DialogQueue.INSTANCE.enqueueDialog(first, d -> events.add("first"));
        DialogQueue.INSTANCE.enqueueDialog(second, d -> events.add("second"));
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.dismiss();
        // Dismiss handling runs on the main looper, so the looper is idled before the next
        // dialog's state is read.
        idleMainLooper();
        assertTrue(second.isShowing());
        second.dismiss();
        idleMainLooper();
        // Each dialog's callback runs in queue order, and the all-closed listener runs only after
        // the last one.
        assertEquals(List.of("first", "second", "all closed"), events);
        assertNull(DialogQueue.INSTANCE.getAllClosedListener());
    }

    @Test
    public void scoreAndAgeHelpersGiveTheirValues() {
        ScoreCalculator calculator = new ScoreCalculator();
        // age gap 5 -> 2, one play -> 2, 90 s -> 1
        assertEquals(5, calculator.calculateScore(5, 0, 90, 1));
        // 0 + 0.67 + 0 is raised to 1
        assertEquals(1, calculator.calculateScore(2, 3, 0, 5));
        // With no age gap, one play and 600 s together give 4.
        assertEquals(4, calculator.calculateScore(0, 0, 600, 1));
        // never played: age gap 5 -> 2, no count or time score
        assertEquals(2, calculator.calculateScore(5, 0, 0, 0));

        assertEquals("3-4岁", AgeStageHelper.INSTANCE.getAgeLabel("3"));
        // An age with no stage of its own, such as "7", falls back to the 0-2 label.
        assertEquals("0-2岁", AgeStageHelper.INSTANCE.getAgeLabel("7"));
        assertEquals(R.color.color_course_age_4_5, AgeStageHelper.INSTANCE.getAgeCourseColor("4"));
        assertEquals(R.mipmap.icon_sxsw, AgeStageHelper.INSTANCE.getDisciplineIcon("4"));
        assertEquals(R.mipmap.age_card_5, AgeGroupHelper.INSTANCE.getAgeCardRes("5"));
    }

    @Test
    public void cachesKeepWhatTheyAreGiven() {
        CourseRoomBean room = new CourseRoomBean();
        room.setAge_text("2");
        room.set_learning(true);
        CourseCache.INSTANCE.saveCourseRoomList(List.of(room));
        CourseCache.INSTANCE.recordLearningCourse("c1", "Shapes", "2");
        CourseCache.INSTANCE.recordLearningCourse("c2", "Colours", "3");
        // Clearing the in-memory map makes the next lookup miss until loadLearningCourseMap reads
        // the recorded courses back.
        CourseCache.INSTANCE.setLearningCourseMap(null);
        ReportCache.INSTANCE.saveUseLog(List.of(new UseLogRecordBean()));
        ReportCache.INSTANCE.commitCache();

        assertTrue(CourseCache.INSTANCE.getCourseRoomList().get(0).is_learning());
        assertNull(CourseCache.INSTANCE.getLearningCourse("2"));
        CourseCache.INSTANCE.loadLearningCourseMap();
        assertEquals("Shapes", CourseCache.INSTANCE.getLearningCourse("2").getName());
        // The last course recorded, c2, is the last clicked one, while the age-2 entry keeps
        // Shapes.
        assertEquals("c2", CourseCache.INSTANCE.getLastClickCourse().getId());
        assertEquals(1, ReportCache.INSTANCE.getUseLog().size());
        ReportCache.INSTANCE.saveUseLog(new ArrayList<>());
        // Saving an empty list clears the log, so it reads back as null rather than as an empty
        // list.
        assertNull(ReportCache.INSTANCE.getUseLog());
    }
}
