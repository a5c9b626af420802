/*
 * Robolectric tests of LevelQuestionsPageActivity against the server from ServerTest, using text,
 * bankQuestion and answerByApi from LevelTest. open stores the chosen level in PreferenceHelper
 * before building the screen, because the screen reads it on creation. loaded then waits for the
 * question reply. pick, tick and submit act on the option list, and result reads the verdict once
 * the explanation view shows. Some tests swap the static ServiceGenerator.baseUrl between the live
 * server, a path giving an error status and a closed port, to check failure handling and the
 * per-screen countdown.
 */
package net.ralvovio;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static net.ralvovio.LevelTest.answerByApi;
import static net.ralvovio.LevelTest.bankQuestion;
import static net.ralvovio.LevelTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the older level screen, LevelQuestionsPageActivity, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class LevelQuestionsPageTest extends ServerTest {

    /**
     * Level 1 holds a single-choice question, a pick-two question and a typed question. A right
     * answer to all three unlocks level 2, raises the stored level to "2" and opens level 2 on
     * bank question 201. Submitting with nothing ticked gives the "Select Answer" toast.
     */
    @Test
    public void answeringLevelOneThroughTheScreenOpensLevelTwo() throws Exception {
        signedInUser();
        LevelQuestionsPageActivity a = loaded(open("1").get());
        assertEquals("Level 1", text(a, R.id.tvHeaderText));
        assertEquals(bankQuestion("101").get("question").getAsString(), text(a, R.id.tvQuestionText));
        pick(a, 1);
        assertEquals("Correct", submit(a));
        assertEquals("1/1", text(a, R.id.attempTxt));
        a.findViewById(R.id.nextBtnB).performClick();

        a = loaded(next(a, LevelQuestionsPageActivity.class));
        tick(a, 0);
        tick(a, 0);   // ticked and unticked again: nothing is chosen
        a.findViewById(R.id.submitBtn).performClick();
        assertEquals("Select Answer", ShadowToast.getTextOfLatestToast());
        tick(a, 1);
        tick(a, 3);
        assertEquals("Correct", submit(a));
        a.findViewById(R.id.nextBtnB).performClick();

        a = loaded(next(a, LevelQuestionsPageActivity.class));
        ((EditText) a.findViewById(R.id.ansEditTxt)).setText("8");
        assertEquals("Correct", submit(a));
        assertEquals("Correct Answer is 8", text(a, R.id.corectAnsEditTxt));
        assertEquals("Level 2", text(a, R.id.nextLevelBtnB));
        assertEquals("2", PreferenceHelper.getUser().getLevel());
        a.findViewById(R.id.nextLevelBtnB).performClick();

        a = loaded(next(a, LevelQuestionsPageActivity.class));
        assertEquals("Level 2", text(a, R.id.tvHeaderText));
        assertEquals(bankQuestion("201").get("question").getAsString(), text(a, R.id.tvQuestionText));
    }

    /**
     * The countdown must start once. An image arriving at 20 seconds lays the list out again, yet
     * the verdict still comes at 20 + 41 = 61 seconds. If the countdown had restarted, only 41 of
     * its seconds would have passed. A timed-out level 1 leaves the stored level at "3" and hides
     * the next-level button.
     */
    @Test
    public void countdownStartsOnceAndRunningOutKeepsTheHigherStoredLevel() throws Exception {
        // Level 3 is stored while level 1 is replayed; the server gives level 1 as the eligibility.
        User u = signedInUser();
        u.setLevel("3");
        PreferenceHelper.setUser(u);
        LevelQuestionsPageActivity a = loaded(open("1").get());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        optionImageArrives(a, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("Incorrect", result(a));
        optionImageArrives(a, 1);
        assertEquals("3", PreferenceHelper.getUser().getLevel());
        assertEquals(View.GONE, a.findViewById(R.id.nextLevelBtn).getVisibility());
    }

    /**
     * A screen destroyed mid-countdown must send no answer, so a new screen still shows 0/0
     * attempts. Destroying the first screen after it moves on must not stop the second screen's
     * own countdown.
     */
    @Test
    public void aScreenCountdownEndsWithThatScreenOnly() throws Exception {
        signedInUser();
        ActivityController<LevelQuestionsPageActivity> left = open("1");
        loaded(left.get());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        left.pause().stop().destroy();   // destroyed while its countdown runs: it must send nothing
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        idleUntil(() -> left.get().findViewById(R.id.loadLay).getVisibility() == View.GONE);

        ActivityController<LevelQuestionsPageActivity> first = open("1");
        LevelQuestionsPageActivity a = loaded(first.get());
        assertEquals("0/0", text(a, R.id.attempTxt));
        pick(a, 1);
        submit(a);
        a.findViewById(R.id.nextBtnB).performClick();
        LevelQuestionsPageActivity second = loaded(next(a, LevelQuestionsPageActivity.class));
        first.pause().stop().destroy();   // as Android does once the next screen is shown
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Incorrect", result(second));
    }

    /**
     * Each request kind fails under both an error status and a closed port: the question load, the
     * chosen option, the countdown's timeout answer and the typed answer. Each shows the failure
     * message and hides the loader.
     */
    @Test
    public void failedRequestsShowTheMessageAndLeaveTheScreenUsable() throws Exception {
        User u = signedInUser();
        String online = ServiceGenerator.baseUrl;
        String offline = closedPortUrl();
        ServiceGenerator.baseUrl = online.replace("/api/", "/");   // error status, no body
        failed(open("1").get());
        ServiceGenerator.baseUrl = offline;
        failed(open("1").get());
        // The option answer, the countdown's answer and the typed answer, each sent while offline.

        ServiceGenerator.baseUrl = online;
        LevelQuestionsPageActivity a = loaded(open("1").get());
        ServiceGenerator.baseUrl = offline;
        pick(a, 1);
        a.findViewById(R.id.submitBtn).performClick();
        failed(a);

        ServiceGenerator.baseUrl = online;
        a = loaded(open("1").get());
        ServiceGenerator.baseUrl = offline;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        failed(a);

        ServiceGenerator.baseUrl = online;
        // Two right answers through the API move level 1 past its two option questions, so the
        // screen opens on the typed one.
        answerByApi(u, 1, true);
        answerByApi(u, 1, true);
        a = loaded(open("1").get());
        ServiceGenerator.baseUrl = offline;
        ((EditText) a.findViewById(R.id.ansEditTxt)).setText("8");
        a.findViewById(R.id.submitBtn).performClick();
        failed(a);
    }

    /**
     * The level is stored first because the screen reads it when it is created by setup().
     */
    static ActivityController<LevelQuestionsPageActivity> open(String level) {
        PreferenceHelper.setLevelClk(level);
        return Robolectric.buildActivity(LevelQuestionsPageActivity.class).setup();
    }

    /** Waits until the question reply has been handled. */
    static LevelQuestionsPageActivity loaded(LevelQuestionsPageActivity a) {
        // The loading view going away marks the question reply as handled.
        idleUntil(() -> a.findViewById(R.id.loadLay).getVisibility() == View.GONE);
        return a;
    }

    static void failed(LevelQuestionsPageActivity a) {
        // The loader must be gone and the failure toast shown together. The reset lets the next
        // call wait for a fresh toast rather than pass on this one.
        idleUntil(() -> a.findViewById(R.id.loadLay).getVisibility() == View.GONE
                && "Something went wrong, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static View row(LevelQuestionsPageActivity a, int position) {
        // getChildAt counts visible children, so it equals the adapter position only while the
        // list has not scrolled.
        return ((ListView) a.findViewById(R.id.quesListview)).getChildAt(position);
    }

    /**
     * The position is also passed as the item id.
     */
    static void pick(LevelQuestionsPageActivity a, int position) {
        ((ListView) a.findViewById(R.id.quesListview)).performItemClick(row(a, position), position, position);
    }

    /** An option image arriving, as Glide sets it, lays the option list out again. */
    static void optionImageArrives(LevelQuestionsPageActivity a, int position) {
        ((ImageView) row(a, position).findViewById(R.id.img)).setImageResource(R.drawable.ic_play);
        // Idling runs the layout pass that the image change requests.
        shadowOf(getMainLooper()).idle();
    }

    static void tick(LevelQuestionsPageActivity a, int position) {
        // Tapping the same box twice unticks it again.
        row(a, position).findViewById(R.id.checkBox).performClick();
    }

    /** Taps Submit and returns the verdict once the answer reply has been shown. */
    static String submit(LevelQuestionsPageActivity a) {
        a.findViewById(R.id.submitBtn).performClick();
        return result(a);
    }

    static String result(LevelQuestionsPageActivity a) {
        // The explanation view becomes visible once the answer reply is shown, and correctAnsTxt
        // then holds "Correct" or "Incorrect".
        idleUntil(() -> a.findViewById(R.id.explainLay).getVisibility() == View.VISIBLE);
        return text(a, R.id.correctAnsTxt);
    }
}
