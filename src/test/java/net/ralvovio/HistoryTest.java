/*
 * Robolectric tests of the test history on MainActivity's test tab, the analysis screen it opens,
 * and the two leaderboards. Each test first builds state on the server: signed-in users, answered
 * and scored tests, and levels. It then drives the real screens, using idleUntil to wait for
 * asynchronous replies before it asserts. The helpers reuse IQTestFlowTest's test-taking steps and
 * ServerTest's server and activity-following helpers. ServiceGenerator.baseUrl and
 * PreferenceHelper are static shared state, so a test that changes them affects every request made
 * after the change.
 */
package net.ralvovio;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.ralvovio.models.IQTest;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static net.ralvovio.IQTestFlowTest.BANK;
import static net.ralvovio.IQTestFlowTest.answer;
import static net.ralvovio.IQTestFlowTest.apiScore;
import static net.ralvovio.IQTestFlowTest.apiTest;
import static net.ralvovio.IQTestFlowTest.bearer;
import static net.ralvovio.IQTestFlowTest.finishOnLast;
import static net.ralvovio.IQTestFlowTest.mainOnTestTab;
import static net.ralvovio.IQTestFlowTest.number;
import static net.ralvovio.IQTestFlowTest.row;
import static net.ralvovio.IQTestFlowTest.scoredTest;
import static net.ralvovio.IQTestFlowTest.startTest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ServerTest {

    /**
     * The id must name a TextView; any other view type throws a ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Back on MainActivity from a screen opened over it; its tab fetches the history again. */
    private static RecyclerView historyAfterReturn(ActivityController<MainActivity> main, int rows) {
        // This lifecycle sequence is what a return to MainActivity goes through. The wait ends
        // only when the adapter holds exactly `rows` items, not merely when it holds some.
        main.pause().stop().restart().start().resume();
        RecyclerView history = main.get().findViewById(R.id.rvHistory);
        idleUntil(() -> history.getAdapter().getItemCount() == rows);
        return history;
    }

    /** Taps Analyze on a history row and follows the analysis screen it opens. */
    private static AnalysisActivity analyze(MainActivity main, View historyRow) {
        historyRow.findViewById(R.id.tvAnalyze).performClick();
        // The Analyze click starts its screen asynchronously, so the wait lasts until an activity
        // start has been queued on the shadow.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, AnalysisActivity.class);
    }

    /** The background drawables of the four option rows of an analysis row. */
    private static int[] optionColours(View analysisRow) {
        // The ids are in option order, so out[i] is option i + 1. Each entry is the drawable
        // resource id the background was inflated from, which makes it comparable with R.drawable
        // values.
        int[] ids = {R.id.vgAnswer1, R.id.vgAnswer2, R.id.vgAnswer3, R.id.vgAnswer4};
        int[] out = new int[4];
        for (int i = 0; i < 4; i++) out[i] = shadowOf(analysisRow.findViewById(ids[i]).getBackground()).getCreatedFromResId();
        return out;
    }

    @Test
    public void aTakenTestIsInTheHistoryWithItsScoreAndItsAnalysisShowsTheAnswers() throws Exception {
        User u = signedInUser();
        ActivityController<MainActivity> main = logInOnScreen(u);
        IQTestActivityNew t = startTest(mainOnTestTab(main));
        // Three true and two false answers count as five attempted and three right, which is the
        // "3/5" checked below.
        answer(t, true);
        answer(t, false);
        answer(t, true);
        answer(t, false);
        View last = number(t, 9);
        last.performClick();
        last.performClick(); // before the strip's next layout pass: ignored
        CalculateIQActivity c = finishOnLast(t, true);
        // All three texts are joined, so one assertion covers the attempt count, the IQ value and
        // the rank.
        assertEquals("3/5 91 Average", text(c, R.id.attempTxt) + " " + text(c, R.id.scoreTxt) + " " + text(c, R.id.performTxt));
        c.findViewById(R.id.backBtn).performClick();
        assertTrue(c.isFinishing());

        // Exactly one history row is expected after the score screen closes.
        View entry = row(historyAfterReturn(main, 1), 0);
        assertEquals("91", text(entry, R.id.tvHistoryRankNumber));
        assertEquals("Average", text(entry, R.id.tvHistoryRank));
        AnalysisActivity a = analyze(main.get(), entry);
        // The analysis counts against all ten questions, giving 3/10, while the score screen
        // counted against five attempts.
        assertEquals("3/10", text(a, R.id.tvCorrect));
        assertEquals("91", text(a, R.id.tvIQ));
        assertEquals(text(entry, R.id.tvDate), text(a, R.id.tvTakenOn));
        RecyclerView questions = a.findViewById(R.id.rvQuestions);
        int white = R.drawable.bg_option_white, green = R.drawable.bg_option_green, red = R.drawable.bg_option_red;
        // Green marks a right option and red a wrong pick. In row 1 the pick is the first option
        // and the right one is the fourth. Row 2 has two greens.
        assertArrayEquals(new int[]{white, green, white, white}, optionColours(row(questions, 0)));
        assertArrayEquals(new int[]{red, white, white, green}, optionColours(row(questions, 1)));
        assertArrayEquals(new int[]{green, white, green, white}, optionColours(row(questions, 2)));
        View unanswered = row(questions, 4);
        assertArrayEquals(new int[]{white, white, white, white}, optionColours(unanswered));
        // Row 4 was never answered, so all four options stay white and the text stays black.
        assertEquals(color(R.color.black), ((TextView) unanswered.findViewById(R.id.answerText1)).getCurrentTextColor());
        View typedWrong = row(questions, 3);
        assertEquals("Your answer - wrong", text(typedWrong, R.id.vgTwoanswerText1));
        // A typed answer uses the two-line layout. A wrong one is shown in red, next to the
        // correct value.
        assertEquals("Correct answer - 0", text(typedWrong, R.id.vgTwoanswerText2));
        assertEquals(color(R.color.red), ((TextView) typedWrong.findViewById(R.id.vgTwoanswerText1)).getCurrentTextColor());
        View typedRight = row(questions, 9);
        assertEquals("Your answer - 12", text(typedRight, R.id.vgTwoanswerText1));
        assertEquals(color(R.color.green), ((TextView) typedRight.findViewById(R.id.vgTwoanswerText1)).getCurrentTextColor());
    }

    @Test
    public void aPickTwoQuestionAnsweredWithOneOptionShowsTheRightOnesAndThePickAlsoAfterRotation() throws Exception {
        User u = signedInUser();
        IQTest test = apiTest(u);
        // Question 6 of the bank is the seventh question; it is sent as qno "7" and is checked as
        // analysis row 6.
        JsonObject q = BANK.get(6).getAsJsonObject(), one = new JsonObject();
        JsonArray ans = new JsonArray();
        ans.add(q.getAsJsonArray("options").get(1).getAsJsonObject().get("opid"));
        one.addProperty("qno", "7");
        one.addProperty("qid", q.get("qid").getAsString());
        one.add("ans", ans); // one ticked box, as the older test screen sends it
        one.addProperty("token", test.getTestToken());
        api().iq_answer(bearer(u), one).execute();
        // The test is scored so that it appears in the history.
        apiScore(u, test.getTkey());

        MainActivity main = mainOnTestTab();
        RecyclerView history = main.findViewById(R.id.rvHistory);
        idleUntil(() -> history.getAdapter().getItemCount() == 1);
        row(history, 0).findViewById(R.id.tvAnalyze).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The controller is built from the started intent rather than through analyze(), so that
        // recreate() can be called on it below.
        ActivityController<AnalysisActivity> a = Robolectric.buildActivity(AnalysisActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The two right options, 1 and 3, are green. The single pick, option 2, is red. Option 4
        // stays white.
        int[] expected = {R.drawable.bg_option_green, R.drawable.bg_option_red, R.drawable.bg_option_green, R.drawable.bg_option_white};
        assertArrayEquals(expected, optionColours(row(a.get().findViewById(R.id.rvQuestions), 6)));
        // recreate() rebuilds the activity as a rotation does, and the colours must come out the
        // same.
        a.recreate();
        assertFalse(a.get().isFinishing());
        assertArrayEquals(expected, optionColours(row(a.get().findViewById(R.id.rvQuestions), 6)));
    }

    @Test
    public void historyListsScoredTestsNewestFirstWithTheirAverageAndAnalysisExplainsAndZooms() throws Exception {
        User u = signedInUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        mainOnTestTab(main);
        // Waiting for the empty view confirms that the first fetch finished with no rows before
        // any test is scored.
        idleUntil(() -> main.get().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // Newest first: the 3-correct test becomes row 0 (91 Average) and the 9-correct test row 1
        // (133 Very superior). Their average is (91 + 133) / 2 = 112.
        scoredTest(u, 9);
        scoredTest(u, 3);

        RecyclerView history = historyAfterReturn(main, 2);
        assertEquals("91 Average", text(row(history, 0), R.id.tvHistoryRankNumber) + " " + text(row(history, 0), R.id.tvHistoryRank));
        assertEquals("133 Very superior", text(row(history, 1), R.id.tvHistoryRankNumber) + " " + text(row(history, 1), R.id.tvHistoryRank));
        assertEquals("112", text(main.get(), R.id.tvAvgValue));
        // The row view is kept from before the refresh, so the click on it below hits a view the
        // list is about to replace.
        View shown = row(history, 1);
        main.pause().stop().restart().start().resume();
        idleUntil(() -> main.get().findViewById(R.id.loadLay).getVisibility() == View.GONE);
        shown.findViewById(R.id.tvAnalyze).performClick(); // right after the list's update, before its layout pass: ignored

        // A fresh row 1 is looked up after the refresh; it is the 9-correct test, so the analysis
        // shows 9/10.
        AnalysisActivity a = analyze(main.get(), row(history, 1));
        assertEquals("9/10", text(a, R.id.tvCorrect));
        RecyclerView questions = a.findViewById(R.id.rvQuestions);
        // Explanations start collapsed until their header is tapped.
        assertEquals(View.GONE, row(questions, 0).findViewById(R.id.vgExplTxAndIv).getVisibility());
        View header = row(questions, 0).findViewById(R.id.vgViewExplaination);
        header.performClick();
        header.performClick(); // before the list's next layout pass: ignored
        assertEquals(View.VISIBLE, row(questions, 0).findViewById(R.id.vgExplTxAndIv).getVisibility());
        assertEquals("Each number doubles: 40 \u00d7 2 = 80.", text(row(questions, 0), R.id.tvExplaination).trim());

        // Row 7's explanation has an image, and tapping the image opens the zoom screen with it
        // loaded.
        row(questions, 7).findViewById(R.id.vgViewExplaination).performClick();
        View image = row(questions, 7).findViewById(R.id.ivExplaination);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        ZoomImageActivity zoom = next(a, ZoomImageActivity.class);
        assertNotNull(((ImageView) zoom.findViewById(R.id.imgZoom)).getDrawable());

        // An unknown tkey is answered with status 0 and a non-empty err text rather than with
        // analysis data.
        JsonObject unknown = new JsonObject();
        unknown.addProperty("tkey", "no-such-test");
        JsonObject reply = api().getAnalysis("Bearer " + u.getToken(), unknown).execute().body();
        assertEquals(0, reply.get("status").getAsInt());
        assertTrue(reply.get("err").getAsString().length() > 0);
    }

    @Test
    public void anErrorStatusKeepsTheHistoryAndOpensNoAnalysis() throws Exception {
        scoredTest(signedInUser(), 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView history = mainOnTestTab(main).findViewById(R.id.rvHistory);
        // The wait covers both the loaded row and the stored package info, so the first load is
        // complete before the base URL changes.
        idleUntil(() -> history.getAdapter().getItemCount() == 1 && PreferenceHelper.getPackageInfo() != null);
        // Dropping the "/api/" segment sends later requests to paths the server answers with an
        // error status.
        ServiceGenerator.baseUrl = server.baseUrl().replace("/api/", "/");
        main.pause().stop().restart().start().resume();
        idleUntil(() -> main.get().findViewById(R.id.loadLay).getVisibility() == View.GONE);
        // After the failed refresh the earlier row stays listed and the list stays visible.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.getVisibility());
        row(history, 0).findViewById(R.id.tvAnalyze).performClick();
        idleUntil(() -> toastShown("No Analysis Data Found."));
        assertEquals(View.GONE, main.get().findViewById(R.id.loadLay).getVisibility());
        // The error toast is shown, the loading overlay is hidden and no analysis screen is
        // started.
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
    }

    /** Opens the leaderboard with this button of MainActivity and loads every page with "load more"; its rank rows. */
    private static List<String[]> leaderboard(MainActivity main, int button, boolean levelShown) {
        main.findViewById(button).performClick();
        LeaderBoardActivity board = next(main, LeaderBoardActivity.class);
        RecyclerView list = board.findViewById(R.id.lbList);
        View loading = board.findViewById(R.id.loadLay);
        idleUntil(() -> loading.getVisibility() == View.GONE);
        // The first page shows 11 rows. The loop below treats the last row as holding the
        // load-more button for as long as it has one, and waits for loading to end after each tap.
        assertEquals(11, list.getAdapter().getItemCount());
        for (View more; (more = row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.btnLoader)) != null; ) {
            more.performClick();
            idleUntil(() -> loading.getVisibility() == View.GONE);
        }
        List<String[]> rows = new ArrayList<>();
        String me = PreferenceHelper.getUser().getName();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = row(list, i);
            // The highlight is read from the rank area's ColorDrawable background; a blue
            // background means highlighted.
            boolean highlighted = ((ColorDrawable) r.findViewById(R.id.vgItemRank).getBackground()).getColor() == color(R.color.blue);
            assertEquals(String.valueOf(i + 1), text(r, R.id.rankTxt));
            // A row is highlighted exactly when its name is the signed-in user's name.
            assertEquals(me.equals(text(r, R.id.nameTxt)), highlighted);
            assertEquals(levelShown, r.findViewById(R.id.levelTxt).getVisibility() == View.VISIBLE);
            // The rank in the board's header must match the rank on the user's highlighted row.
            if (highlighted) assertEquals(text(board, R.id.rankTxt), text(r, R.id.rankTxt));
            rows.add(new String[]{text(r, R.id.nameTxt), text(r, R.id.levelTxt), text(r, R.id.iqTxt)});
        }
        assertEquals(me, text(board, R.id.nameTxt));
        return rows;
    }

    @Test
    public void leaderboardsPageByTenRankByLevelOrBestScoreAndHighlightTheUser() throws Exception {
        // Eleven other users get levels cycling 1 to 5 (1 + i % 5), so the user's level 7 is the
        // highest.
        for (int i = 0; i < 11; i++) server.setLevel(signedInUser().getName(), 1 + i % 5);
        User me = signedInUser();
        server.setLevel(me.getName(), 7);
        // The two tests score 91 and 119, so the board ranked by best score lists the user at 119.
        scoredTest(me, 3);
        scoredTest(me, 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String[]> byLevel = leaderboard(main, R.id.leaderBoardBtn, true);
        for (int i = 1; i < byLevel.size(); i++) assertTrue(Integer.parseInt(byLevel.get(i - 1)[1]) >= Integer.parseInt(byLevel.get(i)[1]));
        assertTrue(byLevel.stream().anyMatch(r -> r[0].equals(me.getName()) && r[1].equals("7")));

        // A fresh MainActivity on its test tab provides the button for the board ranked by IQ, and
        // that board hides the level column.
        List<String[]> byIq = leaderboard(mainOnTestTab(Robolectric.buildActivity(MainActivity.class).setup()), R.id.leaderBoardBtnTest, false);
        for (int i = 1; i < byIq.size(); i++) assertTrue(Integer.parseInt(byIq.get(i - 1)[2]) >= Integer.parseInt(byIq.get(i)[2]));
        assertTrue(byIq.stream().anyMatch(r -> r[0].equals(me.getName()) && r[2].equals("119")));
        // Both boards list the same users, so their full lengths must be equal.
        assertEquals(byLevel.size(), byIq.size());
    }
}
