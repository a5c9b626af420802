/*
 * Runs the level screens end to end with Robolectric against the in-process server from
 * ServerTest, and provides the static helpers that LevelRulesTest imports. The API helpers form
 * one path: deliver fetches a user's next question and token, answer posts qid, answer and token,
 * and answerByApi combines the two with the answer from questions.json. The screen helpers form
 * the other: open builds QuestionAnswerLevelActivity for a level, loaded waits for the loading
 * overlay to disappear, and submit and dialog tap Submit and wait for the fragment tagged "dsf".
 * storeLevel writes the level both to the server and to the user stored in PreferenceHelper so the
 * screens and the server agree. The tests rely on the order of level 1: question 101 is single
 * choice, 102 needs two ticks and 103 is typed.
 */
package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import net.ralvovio.dialog.ExplainationBottomSheet;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.remindar.ReminderDatabase;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the level tab, a level's timed questions, the answer dialog and level-up, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest extends ServerTest {

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void levelTabLocksLevelsAboveTheUsersAndLogsOutOutsideOneToTen() throws Exception {
        // At level 3, levels 1 to 3 are enabled at full alpha and 4 to 10 are disabled at half
        // alpha. The background is checked only from level 3 up: the current level gets the
        // gradient and higher levels get the disabled drawable.
        storeLevel(signedInUser(), 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.levelA, R.id.levelB, R.id.levelC, R.id.levelD, R.id.levelE,
                R.id.levelF, R.id.levelG, R.id.levelH, R.id.levelI, R.id.levelJ};
        for (int n = 1; n <= 10; n++) {
            View v = main.findViewById(ids[n - 1]);
            assertEquals("level " + n, n <= 3, v.isEnabled());
            assertEquals(n <= 3 ? 1f : 0.5f, v.getAlpha(), 0f);
            if (n >= 3) {
                assertEquals(n == 3 ? R.drawable.gradient_level_bg : R.drawable.level_bg_deasable,
                        shadowOf(v.getBackground()).getCreatedFromResId());
            }
        }
        // Tapping level B starts the question screen with the int extra "level" set to 2.
        main.findViewById(R.id.levelB).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionAnswerLevelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("level", -1));

        // Level 11 is stored only locally, because storeLevel skips the server above 10. The next
        // MainActivity treats it as out of range: it sends the user to login, finishes, clears the
        // stored user and id, shows a toast and empties the reminder table.
        storeLevel(PreferenceHelper.getUser(), 11);
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertTrue(out.isFinishing());
        assertNull(PreferenceHelper.getUser());
        assertEquals("", PreferenceHelper.getUserId());
        assertEquals("Please login again to continue...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseUtils.queryNumEntries(new ReminderDatabase(out).getReadableDatabase(), "ReminderTable"));
    }

    @Test
    public void openingALevelShowsHeaderQuestionCountdownScoreAndCounts() throws Exception {
        signedInUser();
        QuestionAnswerLevelActivity a = open(1);
        assertEquals("Level 1", text(a, R.id.tvHeaderText));
        assertEquals(bankQuestion("101").get("question").getAsString(), text(a, R.id.tvQuestion));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vgFourOptions).getVisibility());
        assertEquals("10", text(a, R.id.tvOption2));
        assertEquals("IQ Score: 0", text(a, R.id.tvIQScore));
        assertEquals("0/0", text(a, R.id.tvAttempts));
        // The countdown may already have ticked during setup, so the start is accepted anywhere in
        // 51 to 60 seconds. Fifteen seconds of main looper time must then lower it by exactly 15.
        int start = seconds(text(a, R.id.tvTimerText));
        assertTrue(start > 50 && start <= 60);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(start - 15, seconds(text(a, R.id.tvTimerText)));
    }

    @Test
    public void singleChoiceRightPickIsCorrectAndGreen() throws Exception {
        signedInUser();
        QuestionAnswerLevelActivity a = open(1);
        // Submit stays gone until a row is picked, and the picked row turns blue.
        assertEquals(View.GONE, a.findViewById(R.id.btnSubmit).getVisibility());
        a.findViewById(R.id.vgOption2).performClick();
        assertEquals(color(R.color.blue), bg(a.findViewById(R.id.vgOption2)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals("Correct", text(submit(a), R.id.correctAnsTxt));
        assertEquals(color(R.color.green), bg(a.findViewById(R.id.vgOption2)));
        for (int row : new int[]{R.id.vgOption1, R.id.vgOption3, R.id.vgOption4}) {
            assertEquals(color(R.color.white), bg(a.findViewById(row)));
        }
        // After submit the attempts text reads 1/1 and the option rows are disabled.
        assertEquals("1/1", text(a, R.id.tvAttempts));
        assertFalse(a.findViewById(R.id.vgOption1).isEnabled());
    }

    @Test
    public void twoChoiceSubmitsOnlyWithTwoTicksAndTypedShowsTheRightText() throws Exception {
        User u = signedInUser();
        // Answering question 101 through the API makes the screen open on the two-tick question.
        answerByApi(u, 1, true);
        QuestionAnswerLevelActivity a = open(1);
        View submit = a.findViewById(R.id.btnSubmit);
        assertEquals(View.VISIBLE, a.findViewById(R.id.vgFourChoice).getVisibility());
        a.findViewById(R.id.checkBox2).performClick();
        // Submit shows only with exactly two ticks. One tick or three ticks make it invisible
        // rather than gone, and unticking the third brings it back.
        assertEquals(View.INVISIBLE, submit.getVisibility());
        a.findViewById(R.id.checkBox4).performClick();
        assertEquals(View.VISIBLE, submit.getVisibility());
        a.findViewById(R.id.checkBox1).performClick();
        assertEquals(View.INVISIBLE, submit.getVisibility());
        a.findViewById(R.id.checkBox1).performClick();
        assertEquals("Correct", text(submit(a), R.id.correctAnsTxt));
        assertEquals(color(R.color.green), bg(a.findViewById(R.id.vgChoice2)));
        assertEquals(color(R.color.green), bg(a.findViewById(R.id.vgChoice4)));

        // The two-tick question was just answered on screen, so a new screen gets the typed
        // question. Entering 7 is wrong, and the right answer 8 is shown.
        QuestionAnswerLevelActivity typed = open(1);
        EditText field = typed.findViewById(R.id.etEditText);
        assertEquals(View.VISIBLE, typed.findViewById(R.id.vgEditText).getVisibility());
        field.setText("7");
        assertEquals(View.VISIBLE, typed.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals("Incorrect", text(submit(typed), R.id.correctAnsTxt));
        assertEquals("Correct Answer is 8", text(typed, R.id.tvCorrectAnswer));
    }

    @Test
    public void countdownRunningOutSubmitsTheSelection() throws Exception {
        signedInUser();
        QuestionAnswerLevelActivity a = open(1);
        a.findViewById(R.id.vgOption2).performClick();
        // Sixty seconds is at least the full countdown, so the timer submits the picked row
        // without a tap and the dialog appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Correct", text(dialog(a), R.id.correctAnsTxt));
        assertEquals("1/1", text(a, R.id.tvAttempts));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void dialogExplainsSharesGoesNextAndZoomsTheExplanationImage() throws Exception {
        User u = signedInUser();
        QuestionAnswerLevelActivity a = open(1);
        a.findViewById(R.id.vgOption1).performClick();
        DialogFragment d = submit(a);
        // A wrong answer brings no level-up, so the next-level button stays gone.
        assertEquals(View.GONE, d.getView().findViewById(R.id.nextLevelBtnB).getVisibility());
        d.getView().findViewById(R.id.explanationBtnB).performClick();
        assertTrue(text(d, R.id.tvExplainationView).contains("8 + 2 = 10"));
        d.getView().findViewById(R.id.shareBtn).performClick();
        // Share starts a chooser that wraps an ACTION_SEND whose text is the question's share
        // link.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.braintest.example/share/question/101", send.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog's next button opens a new screen, which gets question 102.
        d.getView().findViewById(R.id.nextBtnB).performClick();
        assertEquals(bankQuestion("102").get("question").getAsString(), text(loaded(next(a, QuestionAnswerLevelActivity.class)), R.id.tvQuestion));

        // Question 102 is answered right through the API. Then " 8 " is typed with spaces, which
        // still counts, so 101 wrong, 102 right and 103 right make 2 of 3 and unlock level 2.
        answerByApi(u, 1, true);
        QuestionAnswerLevelActivity typed = open(1);
        ((EditText) typed.findViewById(R.id.etEditText)).setText(" 8 ");
        d = submit(typed);
        assertEquals("Level 2", text(d, R.id.nextLevelBtnB));
        assertEquals("2", PreferenceHelper.getUser().getLevel());
        d.getView().findViewById(R.id.explanationBtnB).performClick();
        assertEquals(View.VISIBLE, d.getView().findViewById(R.id.ivExplainationView).getVisibility());
        // Tapping the explanation image starts ZoomImageActivity with the image passed as the
        // "bitmap" extra.
        d.getView().findViewById(R.id.ivExplainationView).performClick();
        Intent zoom = shadowOf(typed).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.hasExtra("bitmap"));
    }

    @Test
    public void explanationImageWithoutATagOrWithAttributesAfterSrcIsShownAndZoomed() throws Exception {
        signedInUser();
        // Removes everything up to "base64," and everything from the first quote onward, which
        // leaves only the image data from question 103's explanation.
        String png = bankQuestion("103").get("explanation").getAsString().replaceAll(".*base64,|\".*", "");
        // The same image is given once as a bare data text and once as an img tag with an
        // attribute after src. Both forms must display and zoom.
        for (String explain : new String[]{"data:image/png;base64," + png,
                "<img src=\"data:image/png;base64," + png + "\" width=\"120\">"}) {
            QuestionAnswerLevelActivity a = open(1);
            a.findViewById(R.id.vgOption2).performClick();
            // A fixed answer reply built with body. The key "explaination" is spelled as the app
            // reads it.
            byte[] reply = body("isCorrect", 1, "correctAns", "1012", "explaination", explain, "eligibility", 1,
                    "attempted", 1, "correct", 1, "url", "u").toString().getBytes(StandardCharsets.UTF_8);
            // Port 0 makes the system choose a free port. This one-off server returns the same
            // reply for every path.
            HttpServer answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            answers.createContext("/", ex -> {
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            });
            answers.start();
            // The app's base URL points at the one-off server only for this submit and is restored
            // after it stops, so later calls reach the shared test server again.
            ServiceGenerator.baseUrl = "http://127.0.0.1:" + answers.getAddress().getPort() + "/api/";
            DialogFragment d = submit(a);
            answers.stop(0);
            ServiceGenerator.baseUrl = server.baseUrl();
            d.getView().findViewById(R.id.explanationBtnB).performClick();
            d.getView().findViewById(R.id.ivExplainationView).performClick();
            assertTrue(shadowOf(a).getNextStartedActivity().hasExtra("bitmap"));
            // The screen's own show-more panel must also zoom the same explanation image.
            a.findViewById(R.id.btnShowMoreBottom).performClick();
            a.findViewById(R.id.ivImageExplanation).performClick();
            assertTrue(shadowOf(a).getNextStartedActivity().hasExtra("bitmap"));

            // The bottom sheet is built directly and gets the explanation through the
            // "explainationText" argument.
            ExplainationBottomSheet sheet = new ExplainationBottomSheet();
            Bundle args = new Bundle();
            args.putString("explainationText", explain);
            sheet.setArguments(args);
            sheet.show(a.getSupportFragmentManager(), "sheet");
            shadowOf(getMainLooper()).idle();
            sheet.getView().findViewById(R.id.ivImageExplanation).performClick();
            assertTrue(shadowOf(a).getNextStartedActivity().hasExtra("bitmap"));
        }
    }

    @Test
    public void failedLevelStartsANewRoundAndAPassedLevelShowsTheServerTextAndCloses() throws Exception {
        User u = signedInUser();
        // Three wrong answers fail the round on level 1. Reopening the level does not close the
        // screen: it starts again at question 101 and the attempts text reads 0/3.
        for (int i = 0; i < 3; i++) {
            answerByApi(u, 1, false);
        }
        QuestionAnswerLevelActivity again = open(1);
        assertFalse(again.isFinishing());
        assertEquals(bankQuestion("101").get("question").getAsString(), text(again, R.id.tvQuestion));
        assertEquals("0/3", text(again, R.id.tvAttempts));
        for (int i = 0; i < 3; i++) {
            answerByApi(u, 1, true);
        }
        // Three right answers then pass level 1, shown by level 2 delivering with status 1.
        // Opening level 1 again finds no question left, so the screen finishes with a toast.
        assertEquals(1, deliver(u, 2).get("status").getAsInt());
        QuestionAnswerLevelActivity a = open(1);
        assertTrue(a.isFinishing());
        assertEquals("No more questions available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorStatusWithNoBodyShowsTheMessageWhenAnsweringAndWhenOpening() throws Exception {
        signedInUser();
        QuestionAnswerLevelActivity a = open(1);
        a.findViewById(R.id.vgOption2).performClick();
        // Dropping "/api/" from the base URL sends requests to a path where the server answers
        // with an error status and no body.
        ServiceGenerator.baseUrl = server.baseUrl().replace("/api/", "/");
        a.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> toastShown("Something went wrong, please try again."));
        // No dialog opens and Submit stays visible, so the user can retry.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dsf"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSubmit).getVisibility());

        // The toast record is cleared so the check below can only pass on a toast shown while the
        // level opens.
        ShadowToast.reset();
        assertTrue(open(1).isFinishing());
        assertTrue(toastShown("Something went wrong, please try again."));
    }

    @Test
    public void leaderboardButtonOpensTheLevelRanking() throws Exception {
        signedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.leaderBoardBtn).performClick();
        // Peek leaves the intent queued, so next can still launch the leaderboard from it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("level", intent.getStringExtra("type"));
        next(main, LeaderBoardActivity.class);
    }

    // ---- done when ------------------------------------------------------------------------------

    @Test
    public void loginPlayLevelOneRightAndTakeLevelTwo() throws Exception {
        // Logs in through the screens and plays all three level 1 questions right from the tab:
        // row 2, then ticks 2 and 4, then the typed 8.
        ActivityController<MainActivity> tab = logInOnScreen(signedInUser());
        tab.get().findViewById(R.id.levelA).performClick();

        QuestionAnswerLevelActivity a = loaded(next(tab.get(), QuestionAnswerLevelActivity.class));
        a.findViewById(R.id.vgOption2).performClick();
        submit(a).getView().findViewById(R.id.nextBtnB).performClick();
        a = loaded(next(a, QuestionAnswerLevelActivity.class));
        a.findViewById(R.id.checkBox2).performClick();
        a.findViewById(R.id.checkBox4).performClick();
        submit(a).getView().findViewById(R.id.nextBtnB).performClick();
        a = loaded(next(a, QuestionAnswerLevelActivity.class));
        ((EditText) a.findViewById(R.id.etEditText)).setText("8");
        DialogFragment d = submit(a);
        assertEquals("Level 2", text(d, R.id.nextLevelBtnB));
        d.getView().findViewById(R.id.nextLevelBtnB).performClick();

        a = loaded(next(a, QuestionAnswerLevelActivity.class));
        assertEquals("Level 2", text(a, R.id.tvHeaderText));
        assertEquals(bankQuestion("201").get("question").getAsString(), text(a, R.id.tvQuestion));
        // Cycling the tab's lifecycle makes it draw again from the new level. Level B is now open
        // and highlighted, A loses the highlight and C stays locked.
        tab.pause().stop().restart().start().resume();
        assertTrue(tab.get().findViewById(R.id.levelB).isEnabled());
        assertEquals(R.drawable.gradient_level_bg, shadowOf(tab.get().findViewById(R.id.levelB).getBackground()).getCreatedFromResId());
        assertNotEquals(R.drawable.gradient_level_bg, shadowOf(tab.get().findViewById(R.id.levelA).getBackground()).getCreatedFromResId());
        assertFalse(tab.get().findViewById(R.id.levelC).isEnabled());
    }

    // ---- helpers --------------------------------------------------------------------------------

    static JsonObject bankQuestion(String qid) {
        // questions.json is read again from the test classpath on every call. Levels and questions
        // are searched in order, and an unknown qid throws with the qid as its message.
        JsonObject bank = JsonParser.parseReader(new InputStreamReader(
                LevelTest.class.getResourceAsStream("/questions.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement l : bank.getAsJsonArray("levels")) {
            for (JsonElement q : l.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("qid").getAsString().equals(qid)) return q.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(qid);
    }

    static void storeLevel(User u, int level) {
        // Levels above 10 are only stored on the device and never sent to the server, which lets
        // the logout test store an out-of-range level.
        if (level <= 10) server.setLevel(u.getName(), level);
        u.setLevel(String.valueOf(level));
        PreferenceHelper.setUser(u);
    }

    /**
     * Takes alternating key and value arguments. A JsonElement value is added as it is and any
     * other value as its string, so a level of 2 is sent as "2".
     */
    static JsonObject body(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    /** The user's next question of this level, as the server delivers it. */
    static JsonObject deliver(User u, int level) throws Exception {
        // The user's token is sent as a Bearer header and the parsed reply body is returned.
        return api().get_question("Bearer " + u.getToken(), body("level", level)).execute().body();
    }

    /** Answers a delivered question with this answer and token through the app's ApiInterface. */
    static JsonObject answer(User u, JsonObject delivered, JsonElement ans, String token) throws Exception {
        // Only the qid is read from the delivery, so a hand-built object with just question.qid
        // also works.
        JsonObject q = delivered.getAsJsonObject("question");
        return api().answer("Bearer " + u.getToken(), body("qid", q.get("qid").getAsString(), "ans", ans, "token", token))
                .execute().body();
    }

    /** Answers the user's next question of the level, rightly or wrongly (a wrong answer is an empty text). */
    static JsonObject answerByApi(User u, int level, boolean right) throws Exception {
        JsonObject d = deliver(u, level);
        // A right answer is looked up by the delivered qid, so it matches whichever question the
        // server chose. A wrong answer is the JSON string "".
        JsonElement ans = right ? bankQuestion(d.getAsJsonObject("question").get("qid").getAsString()).get("answer")
                : JsonParser.parseString("\"\"");
        return answer(u, d, ans, d.get("queToken").getAsString());
    }

    static QuestionAnswerLevelActivity open(int level) {
        // The level goes in as the int extra "level". setup takes the activity up to resumed, and
        // loaded waits for its question.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerLevelActivity.class);
        return loaded(Robolectric.buildActivity(QuestionAnswerLevelActivity.class, intent.putExtra("level", level)).setup().get());
    }

    /** Waits until the question reply has been handled. */
    static QuestionAnswerLevelActivity loaded(QuestionAnswerLevelActivity a) {
        // The loading overlay being gone is the sign that the question reply has been handled.
        idleUntil(() -> a.findViewById(R.id.loadLay).getVisibility() == View.GONE);
        return a;
    }

    /** Taps Submit and waits for the answer dialog. */
    static DialogFragment submit(QuestionAnswerLevelActivity a) {
        a.findViewById(R.id.btnSubmit).performClick();
        return dialog(a);
    }

    static DialogFragment dialog(QuestionAnswerLevelActivity a) {
        // "dsf" is the tag the answer dialog is shown under, and waiting for it covers the answer
        // request's round trip.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("dsf") != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dsf");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(DialogFragment d, int id) {
        return ((TextView) d.getView().findViewById(id)).getText().toString();
    }

    static int bg(View v) {
        // Works only for backgrounds set as a ColorDrawable. Any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

}
