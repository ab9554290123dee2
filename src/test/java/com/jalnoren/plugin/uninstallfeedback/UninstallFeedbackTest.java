/*
 * Exercises the uninstall survey against StandInServer's UninstallFeedbackService. Starting Main
 * fetches the question list into FeedbackStorage, and a package-removal broadcast for a name under
 * FAMILY opens the survey. Answered surveys are then posted to the service, or queued in
 * FeedbackStorage when the device is offline or the service refuses them. The service's records,
 * status and questions are static, so server() resets all three before each test. await() bridges
 * background threads and the main looper, and online() switches the network state that decides
 * between posting and queuing.
 */
package com.jalnoren.plugin.uninstallfeedback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.plugin.uninstallfeedback.activity.UninstallFeedbackActivity;
import com.jalnoren.plugin.uninstallfeedback.activity.UninstallFeedbackLandscapeActivity;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.QuestionBean;
import com.jalnoren.plugin.uninstallfeedback.helper.FeedbackStorage;
import com.ralbetec.jalnoren.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.UninstallFeedbackService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class UninstallFeedbackTest {

    private static final String FAMILY = "com.ralbetec.jalnoren.";

    @Before
    public void server() throws Exception {
        StandInServer.start();
        UninstallFeedbackService.records.clear();
        UninstallFeedbackService.status = 200;
        UninstallFeedbackService.questions = "[{\"id\":\"1\",\"content\":\"Too hard\"},{\"id\":\"2\",\"content\":\"Too many ads\"}]";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds in all, idling the main
        // looper each round so posted callbacks run. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The system tells the manifest's receiver (Robolectric registers manifest receivers without their data scheme). */
    private static void removed(String pkg) throws Exception {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = App.get().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(App.get(), intent);
        idleMainLooper();
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(App.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo marks the device online; null leaves no active network,
        // which the tests treat as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static List<String> posted(String field) {
        // Returns one string per posted record, in arrival order; a record lacking the field
        // yields "null" through String.valueOf.
        return UninstallFeedbackService.records.stream().map(r -> String.valueOf(r.get(field))).collect(Collectors.toList());
    }

    @Test
    public void surveyOnceADayThenRecordsPostedOrQueued() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        await(() -> FeedbackStorage.loadFeedbackQuestions(App.get()).size() == 2);
        assertEquals("Too many ads", FeedbackStorage.loadFeedbackQuestions(App.get()).get(1).getContent());

        // The first removal opens the survey, with the removed package as its packageName extra.
        removed(FAMILY + "other");
        Intent survey = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(UninstallFeedbackActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(FAMILY + "other", survey.getStringExtra("packageName"));

        // Both orientations' layouts must keep the first choice's text and the page background
        // more than 0.5 apart in luminance, which ranges from 0 to 1; black text (0) on white (1),
        // for example, differs by 1.
        for (Class<? extends UninstallFeedbackActivity> type : List.of(UninstallFeedbackActivity.class, UninstallFeedbackLandscapeActivity.class)) {
            UninstallFeedbackActivity page = Robolectric.buildActivity(type, survey).setup().get();
            int text = ((CheckBox) ((LinearLayout) page.findViewById(R.id.uninstall_feedback_questions)).getChildAt(0)).getCurrentTextColor();
            int background = ((ColorDrawable) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
            assertTrue(type.getSimpleName() + " choices readable", Math.abs(Color.luminance(background) - Color.luminance(text)) > 0.5);
        }
        online(false);
        UninstallFeedbackActivity activity = Robolectric.buildActivity(UninstallFeedbackActivity.class, survey).setup().get();
        LinearLayout choices = activity.findViewById(R.id.uninstall_feedback_questions);
        assertEquals("Too hard", ((CheckBox) choices.getChildAt(0)).getText().toString());
        // Clicking the second choice, id "2", is what later arrives as the third posted record's
        // answer.
        choices.getChildAt(1).performClick();
        activity.findViewById(R.id.uninstall_feedback_submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, FeedbackStorage.loadSubmitFeedbacks(App.get()).size());

        // A second removal does not reopen the survey but still adds a record to the offline
        // queue, which now holds two.
        removed(FAMILY + "toys");
        assertNull(shadowOf(App.get()).getNextStartedActivity());
        assertEquals(2, FeedbackStorage.loadSubmitFeedbacks(App.get()).size());

        online(true);
        // Once online, the new record and both queued ones reach the server newest first (garden,
        // then toys, then other), and the queue drains afterwards.
        removed(FAMILY + "garden");
        await(() -> UninstallFeedbackService.records.size() == 3);
        assertEquals(List.of(FAMILY + "garden", FAMILY + "toys", FAMILY + "other"), posted("packageName"));
        assertEquals("2", posted("answer").get(2));
        await(() -> FeedbackStorage.loadSubmitFeedbacks(App.get()).isEmpty());
    }

    @Test
    public void recordsTheServerRefusesStayQueued() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        await(() -> FeedbackStorage.loadFeedbackQuestions(App.get()).size() == 2);
        removed(FAMILY + "other");
        online(false);
        removed(FAMILY + "toys");
        online(true);
        UninstallFeedbackService.status = 500;
        removed(FAMILY + "garden");
        // The service answers 500, so the garden post is refused. The test waits until the queue
        // no longer holds one entry, then expects two: toys plus the refused garden record.
        await(() -> FeedbackStorage.loadSubmitFeedbacks(App.get()).size() != 1);
        assertEquals(2, FeedbackStorage.loadSubmitFeedbacks(App.get()).size());
    }

    @Test
    public void higherFamilyAppInstalledShowsNothing() throws Exception {
        // Declares another family package with an activity for the survey action. With it present,
        // neither removal opens a survey, posts anything or queues anything.
        ComponentName garden = new ComponentName(FAMILY + "garden", FAMILY + "garden.Survey");
        IntentFilter filter = new IntentFilter("com.jalnoren.plugin.uninstallfeedback.activity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(App.get().getPackageManager()).addActivityIfNotPresent(garden);
        shadowOf(App.get().getPackageManager()).addIntentFilterForActivity(garden, filter);
        Robolectric.buildActivity(Main.class).setup();
        await(() -> FeedbackStorage.loadFeedbackQuestions(App.get()).size() == 2);

        removed(FAMILY + "other");
        removed(FAMILY + "other");
        // A real-time pause, so background work started by the removals has had time to run before
        // the test asserts that nothing happened.
        Thread.sleep(300);
        assertNull(shadowOf(App.get()).getNextStartedActivity());
        assertEquals(0, UninstallFeedbackService.records.size());
        assertEquals(0, FeedbackStorage.loadSubmitFeedbacks(App.get()).size());
    }
}
