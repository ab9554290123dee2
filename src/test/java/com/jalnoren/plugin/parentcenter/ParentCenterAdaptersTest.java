/*
 * Robolectric tests for the parent center's list adapters and one card widget. Each test builds a
 * bare Activity, binds an adapter to a RecyclerView, ExpandableListView or ViewPager, and lays it
 * out through show on a fixed 320 x 470 px area. It then reads back the bound views' texts,
 * drawables, scales and visibility. Taps are simulated with performClick and scrolling with
 * smoothScrollBy, scrollBy or smoothScrollToPosition, and the main looper is idled afterwards so
 * posted animations and scroll callbacks have run before the asserts. Listener callbacks are
 * gathered into plain lists so their order can be compared in one assertion.
 */
package com.jalnoren.plugin.parentcenter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalnoren.plugin.parentcenter.adapter.CourseAdapter;
import com.jalnoren.plugin.parentcenter.adapter.CourseCardAdapter;
import com.jalnoren.plugin.parentcenter.adapter.FaqExpandableAdapter;
import com.jalnoren.plugin.parentcenter.adapter.FragmentListPagerAdapter;
import com.jalnoren.plugin.parentcenter.adapter.LogAdapter;
import com.jalnoren.plugin.parentcenter.adapter.RadioAdapter;
import com.jalnoren.plugin.parentcenter.bean.CourseBean;
import com.jalnoren.plugin.parentcenter.bean.CourseRoomBean;
import com.jalnoren.plugin.parentcenter.bean.LogBean;
import com.jalnoren.plugin.parentcenter.growth.AgeStageHelper;
import com.jalnoren.plugin.parentcenter.widget.BBRadioButton;
import com.jalnoren.plugin.parentcenter.widget.course.CourseCardView;
import com.jalnoren.plugin.parentcenter.widget.layoutmanager.CardLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterAdaptersTest {

    /** Puts the list on a screen of 320 x 470 px and lays it out. */
    private static <T extends ViewGroup> T show(Activity activity, T list) {
        // -1 is MATCH_PARENT both ways; the explicit measure and layout below still fix the size
        // at 320 x 470, so the card centres and child counts the tests assert do not depend on the
        // Robolectric screen size.
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, -1));
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        // Runs work that layout posted, such as adapter callbacks and animations, for up to one
        // second of looper time, so callers see a settled view tree.
        idleMainLooper(1, TimeUnit.SECONDS);
        return list;
    }

    private static Activity activity() {
        // setup() takes the activity through create, start and resume, so setContentView in show
        // attaches to a resumed window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View item, int id) {
        // A missing id gives a NullPointerException and a non-TextView gives a ClassCastException;
        // either fails the calling test.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static CourseBean course(String name, String subject) {
        CourseBean c = new CourseBean();
        c.setKnowledge_name(name);
        c.setSubject_id(subject);
        // The image path comes from the name, so each course gets its own value, e.g. unit0 gives
        // pc/unit0.png.
        c.setImage("pc/" + name + ".png");
        return c;
    }

    @Test
    public void courseUnitsSettleOnTheMiddleCardAndReportTaps() {
        Activity activity = activity();
        List<CourseBean> courses = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Subject ids cycle through 1..5: i = 0 gives "1" and i = 5 gives "1" again, so the
            // sixth card repeats the first subject.
            courses.add(course("unit" + i, String.valueOf(i % 5 + 1)));
        }
        CourseAdapter adapter = new CourseAdapter(activity, courses, R.color.color_course_age_3_4);
        List<String> events = new ArrayList<>();
        adapter.setListener(new CourseAdapter.OnCourseItemListener() {
            @Override public void onItemClick(View view, int position) { events.add("click " + position); }
            @Override public void changePosition(int position) { events.add("selected " + position); }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new CardLayoutManager(activity, 2));
        list.setAdapter(adapter);
        show(activity, list);

        View first = list.getChildAt(0);
        assertEquals("unit0", text(first, R.id.tv_title));
        // Subject "1" is expected to give the icon_kxrz discipline background; getCreatedFromResId
        // reports which resource the drawable was loaded from.
        assertEquals(R.mipmap.icon_kxrz, shadowOf(first.findViewById(R.id.icon_discipline).getBackground()).getCreatedFromResId());
        // card centres are 160 + 140 k: scrolling by 280 brings card 2 to the middle (160)
        list.smoothScrollBy(280, 0);
        // Two seconds of looper time let the smooth scroll finish and the layout manager report
        // its new centre card.
        idleMainLooper(2, TimeUnit.SECONDS);
        View selected = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.img_cover).getVisibility());
        // The centred card shows at full scale and its right neighbour at 0.875 of it.
        assertEquals(1f, selected.findViewById(R.id.rel_card).getScaleX(), 0.01f);
        assertEquals(0.875f, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rel_card).getScaleX(), 0.01f);
        // The selected title takes the colour passed to the adapter's constructor.
        assertEquals(activity.getResources().getColor(R.color.color_course_age_3_4), ((TextView) selected.findViewById(R.id.tv_title)).getCurrentTextColor());

        // The scroll reported selection 2 once; tapping the already centred card adds no event,
        // while tapping card 1 reports click 1.
        selected.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("selected 2", "click 1"), events);
    }

    @Test
    public void aTappedCourseCardStopsInTheMiddleAndSoCanTheFirstAndLast() {
        Activity activity = activity();
        List<CourseBean> courses = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            courses.add(course("unit" + i, "1"));
        }
        CourseAdapter adapter = new CourseAdapter(activity, courses, R.color.color_course_age_3_4);
        RecyclerView list = new RecyclerView(activity);
        List<Integer> selected = new ArrayList<>();
        // as README's example joins them
        adapter.setListener(new CourseAdapter.OnCourseItemListener() {
            // Each tap scrolls the tapped card to the middle, and arriving there reports it
            // through changePosition.
            @Override public void onItemClick(View view, int position) { list.smoothScrollToPosition(position); }
            @Override public void changePosition(int position) { selected.add(position); }
        });
        list.setLayoutManager(new CardLayoutManager(activity, 2));
        list.setAdapter(adapter);
        show(activity, list);
        // Card 0 is checked as laid out, with no tap. Cards 1 to 4 are tapped in turn, and each
        // must end with its centre at x = 160, half the 320 px width, including the last card at
        // the far end.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idleMainLooper(2, TimeUnit.SECONDS);
            }
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("card " + i, 160, (card.getLeft() + card.getRight()) / 2);
        }
        // Card 0 was never reached by a scroll, so only positions 1 to 4 are reported, once each
        // and in tap order.
        assertEquals(List.of(1, 2, 3, 4), selected);
    }

    private static CourseRoomBean room(String age, boolean learning, boolean suggested, boolean update) {
        CourseRoomBean r = new CourseRoomBean();
        r.setAge_text(age);
        // Age "3" gives "3 courses", which the card shows unchanged in tv_course_count.
        r.setCourseNumEx(age + " courses");
        r.set_learning(learning);
        r.setSuggest_learn(suggested);
        r.setUpdateCourse(update);
        return r;
    }

    @Test
    public void courseRoomsShowTheirAgeAndTheTappedCardGrows() {
        Activity activity = activity();
        List<CourseRoomBean> rooms = List.of(room("1", true, false, false), room("3", false, true, true), room("5", false, false, false));
        CourseCardAdapter adapter = new CourseCardAdapter(activity, rooms);
        // The item view's tag is expected to hold the card's CardUnfoldListener, and this handler
        // expands the tapped card through it.
        adapter.setOnItemClickListener((view, position) -> ((CourseCardAdapter.CardUnfoldListener) view.getTag()).expand());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        show(activity, list);

        // Adapter position 0 is a head item with its own border drawable; rooms start at position
        // 1, so room k sits at position k + 1.
        assertEquals(R.mipmap.iv_baby_course_head, shadowOf(list.getChildAt(0).findViewById(R.id.img_start_border).getBackground()).getCreatedFromResId());
        View card1 = list.findViewHolderForAdapterPosition(1).itemView;
        View card2 = list.findViewHolderForAdapterPosition(2).itemView;
        // Age "1" shows the 0-2 label and a learning room shows its in-progress text; the update
        // badge stays hidden because update was false.
        assertEquals("0-2岁", text(card1, R.id.tv_cc_age));
        assertEquals("正在学习", text(card1, R.id.tv_suggest_learn));
        assertEquals(View.GONE, card1.findViewById(R.id.img_update).getVisibility());
        assertEquals("3-4岁", text(card2, R.id.tv_cc_age));
        // The description is checked only against what AgeStageHelper returns for the same age.
        assertEquals(AgeStageHelper.INSTANCE.getAgeDescription("3"), text(card2, R.id.tv_content));
        assertEquals("3 courses", text(card2, R.id.tv_course_count));
        assertEquals("建议学习", text(card2, R.id.tv_suggest_learn));
        assertEquals(View.VISIBLE, card2.findViewById(R.id.img_update).getVisibility());
        assertEquals(R.mipmap.age_card_3, shadowOf(card2.findViewById(R.id.img_bg).getBackground()).getCreatedFromResId());
        // Before any tap, the first room's card is unfolded at full scale and the others stay at
        // 0.9.
        assertEquals(1f, card1.findViewById(R.id.lay).getScaleX(), 0.001f);
        assertEquals(0.9f, card2.findViewById(R.id.lay).getScaleX(), 0.001f);

        card2.performClick();
        // The scale change is animated, so a second of looper time passes before the scales are
        // read.
        idleMainLooper(1, TimeUnit.SECONDS);
        // Expanding card 2 shrinks card 1 back to 0.9, leaving one unfolded card, and the adapter
        // records position 2.
        assertEquals(1f, card2.findViewById(R.id.lay).getScaleX(), 0.001f);
        assertEquals(0.9f, card1.findViewById(R.id.lay).getScaleX(), 0.001f);
        assertEquals(2, adapter.getExpandedPosition());
        // getCourseRoom takes an adapter position: 2 gives the second room, while 0 (before the
        // rooms) and 4 (past the last room at 3) give the first and the last room.
        assertEquals("3", adapter.getCourseRoom(2).getAge_text());
        assertEquals("1", adapter.getCourseRoom(0).getAge_text());
        assertEquals("5", adapter.getCourseRoom(4).getAge_text());
    }

    @Test
    public void aRecycledCourseCardTakesTheStateOfItsNewPosition() {
        Activity activity = activity();
        List<CourseRoomBean> rooms = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Twelve rooms, ages 0..5 twice, give more cards than fit in 320 px, so scrolling
            // reuses views for new positions.
            rooms.add(room(String.valueOf(i % 6), false, false, false));
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        CourseCardAdapter adapter = new CourseCardAdapter(activity, rooms);
        list.setAdapter(adapter);
        show(activity, list);
        for (int step = 0; step < 60; step++) {
            // Thirty steps of 60 px forward (1800 px), then thirty back, so views bound to far
            // positions come back to the start.
            list.scrollBy(step < 30 ? 60 : -60, 0);
            idleMainLooper(1, TimeUnit.SECONDS);
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                int position = list.getChildAdapterPosition(card);
                // Only room cards are checked: position 0 is the head item, and positions past
                // rooms.size() are not rooms.
                if (position > 0 && position <= rooms.size()) {
                    assertEquals("card " + position, position == 1 ? 1f : 0.9f, card.findViewById(R.id.lay).getScaleX(), 0.001f);
                    // Scale and the tag's expanded flag must both follow the position: only
                    // position 1 stays unfolded, whichever view now shows it.
                    assertEquals(position == 1, ((CourseCardAdapter.CardUnfoldListener) card.getTag()).isExpanded());
                }
            }
        }
        // After the return, the adapter's expanded view must be the view now bound to position 1,
        // not one it held before recycling.
        assertEquals(list.findViewHolderForAdapterPosition(1).itemView, adapter.getExpandedView());
    }

    private static LogBean log(int type, int day, int hour, int minute, String message) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds keep the current clock's values; rows shows only hours and
        // minutes, so they do not change the text.
        c.set(2024, Calendar.MAY, day, hour, minute);
        LogBean l = new LogBean();
        l.setType(type);
        l.setTime(c.getTimeInMillis());
        l.setLogMessage(message);
        return l;
    }

    /** Each row's date (when shown) and message. */
    private static String rows(RecyclerView list) {
        // Each row type has its own pair of date and message ids, and a row is read through
        // whichever date id it contains.
        int[][] ids = {{R.id.tv_log_og_date, R.id.tv_log_og_msg}, {R.id.tv_log_cg_date, R.id.tv_log_cg_msg}, {R.id.tv_log_eve_date, R.id.tv_log_eve_msg}};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int[] id : ids) {
                if (row.findViewById(id[0]) != null) {
                    // A hidden date adds nothing, so a row reads "message|", while a shown date
                    // reads "date message|".
                    out.append(row.findViewById(id[0]).getVisibility() == View.VISIBLE ? text(row, id[0]) + " " : "").append(text(row, id[1])).append('|');
                }
            }
        }
        return out.toString();
    }

    @Test
    public void useLogShowsTheDateOnTheFirstRowOfEachDay() {
        Activity activity = activity();
        LogAdapter adapter = new LogAdapter(activity, List.of(log(0, 2, 9, 5, "Cars"), log(1, 2, 9, 40, "Cars"), log(2, 3, 20, 0, "休息了")));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        show(activity, list);
        // The message view carries the time and the message, with types 0 and 1 wrapping the name
        // in their own phrase and type 2 showing it plain. The second row of the same day has its
        // date hidden.
        assertEquals("2024.05.02 09:05 打开了《Cars》|09:40 关闭了《Cars》|2024.05.03 20:00 休息了|", rows(list));

        // the screen hands over a newer log, day 3 first: the old positions must not hide its headers
        adapter.setLogs(List.of(log(2, 3, 21, 0, "休息了"), log(0, 2, 8, 0, "Bus"), log(1, 2, 9, 40, "Cars")));
        // With day 3 first and two day-2 rows after it, the first day-2 row must get its date
        // back, so the headers are worked out again from the new list.
        adapter.notifyDataSetChanged();
        show(activity, list);
        assertEquals("2024.05.03 21:00 休息了|2024.05.02 08:00 打开了《Bus》|09:40 关闭了《Cars》|", rows(list));
    }

    @Test
    public void radioFaqPagerAndCourseCardAnswerTheirUser() {
        Activity activity = activity();
        RadioAdapter radio = new RadioAdapter(activity, List.of("每天", "工作日", "周末"));
        List<Integer> chosen = new ArrayList<>();
        // Receives the position of each tapped option.
        radio.setOnRadioItemListener(chosen::add);
        RecyclerView options = new RecyclerView(activity);
        options.setLayoutManager(new LinearLayoutManager(activity));
        options.setAdapter(radio);
        show(activity, options);
        // Option 0 starts checked with no tap.
        assertTrue(((BBRadioButton) options.getChildAt(0)).isChecked());
        options.getChildAt(2).performClick();
        show(activity, options);
        // The tap reports 2 once, and checking option 2 unchecks option 0, so one option is
        // checked at a time.
        assertEquals(List.of(2), chosen);
        assertTrue(((BBRadioButton) options.getChildAt(2)).isChecked() && !((BBRadioButton) options.getChildAt(0)).isChecked());

        ExpandableListView faq = new ExpandableListView(activity);
        faq.setAdapter(new FaqExpandableAdapter(activity, List.of(
                new FaqExpandableAdapter.HelpItem("怎么设置时间？", List.of("打开家长中心", "选择时间")),
                new FaqExpandableAdapter.HelpItem("怎么绑定？", List.of("扫码")))));
        show(activity, faq);
        // Collapsed, only the two group headers are children.
        assertEquals(2, faq.getChildCount());
        faq.expandGroup(0);
        show(activity, faq);
        // Expanding group 0 adds its two answer rows, giving 4, with the second answer at child
        // index 2.
        assertEquals(4, faq.getChildCount());
        assertEquals("选择时间", text(faq.getChildAt(2), R.id.tv_context));
        TextView title = faq.getChildAt(0).findViewById(R.id.tv_title);
        // The expanded group's title takes pc_blue_color.
        assertEquals(activity.getResources().getColor(R.color.pc_blue_color), title.getCurrentTextColor());
        faq.collapseGroup(0);
        show(activity, faq);
        assertEquals(2, faq.getChildCount());

        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Fragment> pages = List.of(new Fragment(), new Fragment());
        ViewPager pager = new ViewPager(screen);
        // An id is given before the adapter is set, because a fragment manager places added
        // fragments in a container found by its id.
        pager.setId(View.generateViewId());
        show(screen, pager);
        pager.setAdapter(new FragmentListPagerAdapter(screen.getSupportFragmentManager(), pages));
        pager.setCurrentItem(1);
        show(screen, pager);
        // With current item 1 and ViewPager's default offscreen limit of one, both pages are
        // expected to be added.
        assertTrue(pages.get(0).isAdded() && pages.get(1).isAdded());

        CourseCardView card = new CourseCardView(activity);
        card.findViewById(R.id.rel_card).performClick();
        // The tap scales rel_card to 1.1 with no looper idle in between.
        assertEquals(1.1f, card.findViewById(R.id.rel_card).getScaleX(), 0.001f);
    }
}
