/*
 * Robolectric tests of the IQ test flow, driven from the IQ TEST tab of MainActivity through
 * IQTestActivityNew to CalculateIQActivity, against the server provided by ServerTest, with some
 * checks made by calling the API directly. BANK holds the expected questions and answers. The
 * helpers find the shown question in BANK by its text, choose right or wrong options, click as a
 * user would, and run the main looper until the loading view hides. Tests share state through
 * PreferenceHelper, which holds the running test, its tkey and its last saved time, and through
 * the static ServiceGenerator.baseUrl, which some tests point at a failing address. signedInUser
 * must run before any screen or API call that needs a token.
 */
package net.ralvovio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.ralvovio.models.IQTest;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IQTestFlowTest extends ServerTest {

    /** The IQ questions of the server's bank, with their right answers. */
    static final JsonArray BANK;

    static {
        // The path is resolved against the JVM working directory, so the tests must run from the
        // module root.
        try (FileReader r = new FileReader("stubs/server/data/questions.json")) {
            // The file must have the shape {"iq":{"questions":[...]}}. Each entry is read for
            // question, qid, anstype, answer and options, where each option has an opid.
            BANK = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("iq").getAsJsonArray("questions");
        } catch (Exception e) {
            // A static final field must be assigned on every path, so a failed read has to throw.
            // That fails class initialisation, and every test in the class errors instead of
            // running with no bank.
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers shared with HistoryTest ----

    /** MainActivity with the signed-in user, on its IQ TEST tab. */
    static MainActivity mainOnTestTab() {
        // setup() takes the activity through create, start and resume, so its views exist before a
        // tab is selected.
        return mainOnTestTab(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Tab index 1 is the IQ TEST tab. Idling the main looper runs the tasks posted by the
     * selection, so the tab's views, including rlStartTest, are in place when the caller uses
     * them.
     */
    static MainActivity mainOnTestTab(ActivityController<MainActivity> controller) {
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Taps the start view of the tab and follows the test screen it opens. */
    static IQTestActivityNew startTest(MainActivity main) {
        // The tap sends a request for a new test. Polling continues until the tab asks to start an
        // activity, which is then checked to be the test screen.
        main.findViewById(R.id.rlStartTest).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, IQTestActivityNew.class);
    }

    static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The bank entry of the question on screen. */
    static JsonObject shown(IQTestActivityNew t) {
        // Questions are matched by exact text, so texts must be unique in the bank; if two were
        // equal, the first one would win.
        String q = text(t, R.id.ivQuestion).getText().toString();
        for (JsonElement e : BANK) if (e.getAsJsonObject().get("question").getAsString().equals(q)) return e.getAsJsonObject();
        throw new AssertionError("not a bank question: " + q);
    }

    /** Option positions (1 to 4) of the right answer of a question, or of as many wrong options. */
    static int[] picks(JsonObject q, boolean right) {
        // toString keeps the JSON quotes: a string answer reads "\"a\"" and an array answer reads
        // "[\"a\",\"b\"]". The quoted opid is searched for inside it, so opid "1" matches "\"1\""
        // but not "\"12\"".
        String answer = q.get("answer").toString();
        // An array answer marks a pick-two question, which needs two positions. Any other answer
        // needs one.
        int[] out = new int[q.get("answer").isJsonArray() ? 2 : 1];
        // The loop has no bound on i. If fewer than out.length options fit the wanted kind,
        // options.get(i) throws once the list runs out.
        for (int i = 0, k = 0; k < out.length; i++) {
            String opid = q.getAsJsonArray("options").get(i).getAsJsonObject().get("opid").toString();
            // With right true this keeps the options whose id is in the answer; with right false
            // it keeps those whose id is not. The result is 1-based. For example, with answer ids
            // at options 2 and 4, a wrong pick of two gives {1, 3}.
            if (answer.contains(opid) == right) out[k++] = i + 1;
        }
        return out;
    }

    /**
     * Both arrays are indexed by position minus one, so position 1 maps to vgOption1 or checkBox1.
     */
    private static final int[] OPTIONS = {R.id.vgOption1, R.id.vgOption2, R.id.vgOption3, R.id.vgOption4};
    static final int[] BOXES = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4};

    /** Answers the question on screen, right or wrong, as a user would, and waits for the server's reply. */
    static void answer(IQTestActivityNew t, boolean right) {
        JsonObject q = shown(t);
        String type = q.get("anstype").getAsString();
        // anstype "1" is a single choice, made by tapping the option row. anstype "2" is a
        // pick-two, made by ticking boxes. Any other type is typed text, where the string "wrong"
        // stands for the wrong reply.
        if (type.equals("1")) {
            t.findViewById(OPTIONS[picks(q, right)[0] - 1]).performClick();
        } else if (type.equals("2")) {
            for (int p : picks(q, right)) t.findViewById(BOXES[p - 1]).performClick();
        } else {
            text(t, R.id.etEditText).setText(right ? q.get("answer").getAsString() : "wrong");
        }
        submit(t);
    }

    static void submit(IQTestActivityNew t) {
        // Submit is checked to be visible first, so a test fails here, with a clear cause, when
        // the screen hides Submit for an incomplete choice.
        assertEquals(View.VISIBLE, t.findViewById(R.id.btnSubmit).getVisibility());
        t.findViewById(R.id.btnSubmit).performClick();
        // The loading view going away marks the server reply as handled, whether it succeeded or
        // failed.
        idleUntil(() -> t.findViewById(R.id.loadLay).getVisibility() == View.GONE);
    }

    /** The row view at this position of a list, laid out first so that its rows exist. */
    static View row(RecyclerView rv, int position) {
        // Under Robolectric a RecyclerView has no size and binds no rows until it is measured and
        // laid out. An exact 20000-pixel box is big enough for every row to be bound. A position
        // that is still not laid out gives a null holder, and then a NullPointerException.
        int big = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        rv.measure(big, big);
        rv.layout(0, 0, 20000, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The number strip's label for the question at this index. */
    static TextView number(IQTestActivityNew t, int index) {
        // rvHorizontalNumber is the number strip. Its tvNumber labels show the question numbers,
        // and their colours show the state of each question.
        return row(t.findViewById(R.id.rvHorizontalNumber), index).findViewById(R.id.tvNumber);
    }

    static int secondsLeft(IQTestActivityNew t) {
        // The timer text is parsed into a count of seconds by seconds(), which is inherited from
        // ServerTest.
        return seconds(text(t, R.id.tvTimerText).getText().toString());
    }

    /** Goes to the last question, answers it and taps Calculate IQ; the score screen it opens. */
    static CalculateIQActivity finishOnLast(IQTestActivityNew t, boolean right) {
        // Index 9 is the tenth and last of the ten strip labels. Calculate IQ must still be hidden
        // until that question has been answered.
        number(t, 9).performClick();
        assertEquals(View.GONE, t.findViewById(R.id.btnCalculateIQ).getVisibility());
        answer(t, right);
        return calculate(t);
    }

    static CalculateIQActivity calculate(IQTestActivityNew t) {
        // Calculate IQ must be visible before it is tapped. The score screen opens only after the
        // server's score reply, so the looper is polled until an activity start is requested.
        assertEquals(View.VISIBLE, t.findViewById(R.id.btnCalculateIQ).getVisibility());
        t.findViewById(R.id.btnCalculateIQ).performClick();
        idleUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
        return next(t, CalculateIQActivity.class);
    }

    static String bearer(User u) {
        // Every API helper sends the user's token in this Authorization form.
        return "Bearer " + u.getToken();
    }

    /** A new test from the server, parsed as the tab parses it. */
    static IQTest apiTest(User u) throws Exception {
        // Level "1" is requested. Gson maps the reply body onto IQTest, which gives getTkey and
        // getTestToken for the calls that follow.
        JsonObject b = new JsonObject();
        b.addProperty("level", "1");
        return new Gson().fromJson(api().get_iq_question(bearer(u), b).execute().body(), IQTest.class);
    }

    /** Sends the right or a wrong answer to the bank question at this index, in the shape the test screen sends. */
    static JsonObject apiAnswer(User u, IQTest test, int index, boolean right) throws Exception {
        JsonObject q = BANK.get(index).getAsJsonObject();
        JsonObject b = new JsonObject();
        // qno is 1-based, so bank index 0 is sent as "1".
        b.addProperty("qno", String.valueOf(index + 1));
        b.addProperty("qid", q.get("qid").getAsString());
        // A question without options takes its answer as a plain string. An option question takes
        // a JSON array of the chosen opids, even when there is only one.
        if (!q.has("options")) {
            b.addProperty("ans", right ? q.get("answer").getAsString() : "wrong");
        } else {
            JsonArray ans = new JsonArray();
            for (int p : picks(q, right)) ans.add(q.getAsJsonArray("options").get(p - 1).getAsJsonObject().get("opid"));
            b.add("ans", ans);
        }
        // The test token from the new test binds each answer to that test.
        b.addProperty("token", test.getTestToken());
        return api().iq_answer(bearer(u), b).execute().body();
    }

    static JsonObject apiScore(User u, String tkey) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("tkey", tkey);
        return api().get_iq(bearer(u), b).execute().body();
    }

    /** A test with every question answered, the first {@code right} of them rightly, then scored. */
    static JsonObject scoredTest(User u, int right) throws Exception {
        // For example, right = 3 answers bank questions 0 to 2 rightly and 3 to 9 wrongly, so all
        // ten are attempted before the test is scored.
        IQTest test = apiTest(u);
        for (int i = 0; i < BANK.size(); i++) apiAnswer(u, test, i, i < right);
        return apiScore(u, test.getTkey());
    }

    // ---- jobs ----

    @Test
    public void startShowsQuestionsNumberStripAndCountdown() throws Exception {
        signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        IQTest test = (IQTest) t.getIntent().getSerializableExtra("iqTest");
        assertEquals(test.getTkey(), PreferenceHelper.getTKey());
        assertEquals(BANK.get(0).getAsJsonObject().get("question").getAsString(), text(t, R.id.ivQuestion).getText().toString());
        assertEquals(View.VISIBLE, t.findViewById(R.id.vgFourOptions).getVisibility());
        assertEquals("80", text(t, R.id.tvOption2).getText().toString());
        for (int i = 0; i < 10; i++) assertEquals(String.valueOf(i + 1), number(t, i).getText().toString());
        assertEquals(color(R.color.white), number(t, 0).getCurrentTextColor());
        int left = secondsLeft(t);
        assertTrue(left >= 599);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(left - 60, secondsLeft(t));
    }

    /**
     * With the server unreachable, the tap shows a toast, hides the loader and opens nothing. Once
     * the URL is restored, a second tap starts the test.
     */
    @Test
    public void startingATestWithTheServerUnreachableSaysSoAndLetsTheUserTapAgain() throws Exception {
        signedInUser();
        MainActivity main = mainOnTestTab();
        // baseUrl is static and shared, so it is set back to the live server before the retry.
        net.ralvovio.webservice.ServiceGenerator.baseUrl = closedPortUrl();
        main.findViewById(R.id.rlStartTest).performClick();
        idleUntil(() -> toastShown("Something went wrong, Please try again later."));
        assertEquals(View.GONE, main.findViewById(R.id.loadLay).getVisibility());
        assertNull(shadowOf(main).peekNextStartedActivity());
        net.ralvovio.webservice.ServiceGenerator.baseUrl = server.baseUrl();
        startTest(main);
    }

    /**
     * Covers all three answer kinds. A right answer turns label 0 green and moves on. Submit for a
     * pick-two is visible only with exactly two ticks: one tick hides it, two show it, three hide
     * it, and unticking the second shows it again. A typed question hides Submit until text is
     * entered. At the end, the skipped label 1 is dark gray, answered labels 0, 2 and 3 are green
     * even where wrong, and label 4 is white. The server counts 3 attempted and 2 correct.
     */
    @Test
    public void answersOfEachKindAreSentAndMarkedAndTheStripJumps() throws Exception {
        User u = signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        answer(t, true);
        assertEquals(color(R.color.green), number(t, 0).getCurrentTextColor());
        assertEquals(BANK.get(1), shown(t));
        number(t, 2).performClick();
        assertEquals(BANK.get(2), shown(t));
        assertEquals(View.VISIBLE, t.findViewById(R.id.vgFourChoice).getVisibility());
        View submit = t.findViewById(R.id.btnSubmit);
        int[] visibility = new int[4];
        for (int i = 0; i < 3; i++) {
            t.findViewById(BOXES[i]).performClick();
            visibility[i] = submit.getVisibility();
        }
        t.findViewById(BOXES[1]).performClick();
        visibility[3] = submit.getVisibility();
        assertArrayEquals(new int[]{View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE}, visibility);
        submit(t);
        assertEquals(BANK.get(3), shown(t));
        assertEquals(View.VISIBLE, t.findViewById(R.id.vgEditText).getVisibility());
        assertEquals(View.GONE, submit.getVisibility());
        answer(t, false);
        int[] colors = new int[5];
        for (int i = 0; i < 5; i++) colors[i] = number(t, i).getCurrentTextColor();
        int green = color(R.color.green);
        assertArrayEquals(new int[]{green, color(R.color.dark_gray), green, green, color(R.color.white)}, colors);
        JsonObject score = apiScore(u, PreferenceHelper.getTKey());
        assertEquals(3, score.get("attempted").getAsInt());
        assertEquals(2, score.get("correct").getAsInt());
    }

    /**
     * The second visit starts with boxes 1 and 2 still ticked, so tapping all four unticks them
     * and ticks 3 and 4. The third visit must show just those two ticks.
     */
    @Test
    public void aResubmittedPickTwoAnswerKeepsOnlyTheNewTicks() throws Exception {
        signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        number(t, 2).performClick();
        for (int i : new int[]{0, 1}) t.findViewById(BOXES[i]).performClick();
        submit(t);
        number(t, 2).performClick();
        for (int i : new int[]{0, 1, 2, 3}) t.findViewById(BOXES[i]).performClick();
        submit(t);
        number(t, 2).performClick();
        boolean[] ticked = new boolean[4];
        for (int i = 0; i < 4; i++) ticked[i] = ((CheckBox) t.findViewById(BOXES[i])).isChecked();
        assertArrayEquals(new boolean[]{false, false, true, true}, ticked);
    }

    /**
     * One right and one wrong answer give 1/2, a score of 77 and the remark "Below average". The
     * age "30" and the name come from the signed-in user. The date uses the device locale.
     */
    @Test
    public void calculateIqAfterTheLastAnswerShowsTheScoreAndStopsTheCountdown() throws Exception {
        User u = signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        answer(t, true);
        CalculateIQActivity c = finishOnLast(t, false);
        assertTrue(t.isFinishing());
        assertEquals(u.getName(), text(c, R.id.nameTxt).getText().toString());
        assertEquals("30", text(c, R.id.ageTxt).getText().toString());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), text(c, R.id.dateTxt).getText().toString());
        assertEquals("1/2", text(c, R.id.attempTxt).getText().toString());
        assertEquals("77", text(c, R.id.scoreTxt).getText().toString());
        assertEquals("Below average", text(c, R.id.performTxt).getText().toString());
        // The old deadline passes: the left test screen neither times out nor scores again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNotEquals("00:00", text(t, R.id.tvTimerText).getText().toString());
        assertEquals(View.GONE, t.findViewById(R.id.loadLay).getVisibility());
        assertNull(shadowOf(t).peekNextStartedActivity());
    }

    /**
     * With "/api/" removed from the URL, the server answers with an error status. Both the score
     * request and a later answer show the failure toast, open nothing, report no success and stay
     * on the same question.
     */
    @Test
    public void anErrorStatusToAnAnswerOrToTheScoreShowsTheFailureMessage() throws Exception {
        signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        number(t, 9).performClick();
        answer(t, true);
        ServiceGenerator.baseUrl = server.baseUrl().replace("/api/", "/");
        t.findViewById(R.id.btnCalculateIQ).performClick();
        idleUntil(() -> t.findViewById(R.id.loadLay).getVisibility() == View.GONE);
        assertTrue(toastShown("Something went wrong, please try after some times."));
        assertNull(shadowOf(t).peekNextStartedActivity());

        number(t, 0).performClick();
        // The toast record is cleared so that the checks below see only toasts from the answer.
        ShadowToast.reset();
        answer(t, true);
        assertTrue(toastShown("Something went wrong, please try after some times."));
        assertFalse(toastShown("Submitted successfully."));
        assertEquals(BANK.get(0), shown(t));
    }

    /**
     * After the full 600 seconds, a test with one answer is scored as 1/1. A test with no answer
     * is closed with nothing opened, its saved state is cleared, and the server has no score for
     * its tkey (status 0).
     */
    @Test
    public void theDeadlineScoresATestWithAnAnswerAndForgetsOneWithout() throws Exception {
        User u = signedInUser();
        MainActivity main = mainOnTestTab();
        IQTestActivityNew t = startTest(main);
        answer(t, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
        idleUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
        assertEquals("1/1", text(next(t, CalculateIQActivity.class), R.id.attempTxt).getText().toString());

        IQTestActivityNew none = startTest(main);
        String tkey = PreferenceHelper.getTKey();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue(none.isFinishing());
        assertNull(shadowOf(none).peekNextStartedActivity());
        assertNull(PreferenceHelper.getIQTest());
        assertNull(PreferenceHelper.getLastTimeSaved());
        assertEquals(0, apiScore(u, tkey).get("status").getAsInt());
    }

    /**
     * After a recreate, only the new screen's countdown may run to 00:00. The old instance's timer
     * must have stopped short of it.
     */
    @Test
    public void aRecreatedTestScreenLeavesNoCountdownOfTheOldOneRunning() throws Exception {
        signedInUser();
        MainActivity main = mainOnTestTab();
        main.findViewById(R.id.rlStartTest).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<IQTestActivityNew> screen = Robolectric.buildActivity(IQTestActivityNew.class,
                shadowOf(main).getNextStartedActivity()).setup();
        IQTestActivityNew old = screen.get();
        screen.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNotEquals("00:00", text(old, R.id.tvTimerText).getText().toString());
        assertEquals("00:00", text(screen.get(), R.id.tvTimerText).getText().toString());
    }

    /**
     * Back asks for confirmation. The negative button keeps the screen and the saved test. The
     * positive button closes the screen, clears the saved test and its time, and stops the
     * countdown.
     */
    @Test
    public void leavingIsConfirmedFirstNoKeepsTheTestYesForgetsIt() throws Exception {
        signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        t.findViewById(R.id.backBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit this test?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(t.isFinishing());
        assertNotNull(PreferenceHelper.getIQTest());

        t.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(t.isFinishing());
        assertNull(PreferenceHelper.getIQTest());
        assertNull(PreferenceHelper.getLastTimeSaved());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNotEquals("00:00", text(t, R.id.tvTimerText).getText().toString());
    }

    /** Stores a running test as the test screen does, started this many seconds ago. */
    private static IQTest storeRunningTest(User u, long secondsAgo, boolean answered) throws Exception {
        // If answered is true, bank question 0 is answered rightly on the server and flagged as
        // answered, both on the test and in PreferenceHelper.
        IQTest test = apiTest(u);
        if (answered) {
            apiAnswer(u, test, 0, true);
            test.setSingleAnswerSubmitted(true);
            PreferenceHelper.setSingleAnswerSubmitted(true);
        }
        PreferenceHelper.setIQTest(test);
        PreferenceHelper.setTKey(test.getTkey());
        // The saved time is in milliseconds, so secondsAgo = 100 puts the start 100 000 ms back,
        // which leaves about 500 of the 600 seconds.
        PreferenceHelper.setLastTimeSaved(String.valueOf(System.currentTimeMillis() - secondsAgo * 1000));
        return test;
    }

    /**
     * On launch, MainActivity resumes a stored test started 100 seconds ago, with about 495 to 500
     * seconds left, and closes itself. A test 700 seconds old that has an answer opens at 00:00
     * and scores 1/1. One with no answer is forgotten, and the main screen stays.
     */
    @Test
    public void aRestartResumesTheTestOrPastTheDeadlineScoresOrForgetsIt() throws Exception {
        User u = signedInUser();
        IQTest running = storeRunningTest(u, 100, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IQTestActivityNew t = next(main, IQTestActivityNew.class);
        assertTrue(main.isFinishing());
        assertEquals(running.getTkey(), ((IQTest) t.getIntent().getSerializableExtra("iqTest")).getTkey());
        assertTrue(secondsLeft(t) <= 500 && secondsLeft(t) >= 495);

        storeRunningTest(u, 700, true);
        t = next(Robolectric.buildActivity(MainActivity.class).setup().get(), IQTestActivityNew.class);
        assertEquals("00:00", text(t, R.id.tvTimerText).getText().toString());
        assertEquals("1/1", text(calculate(t), R.id.attempTxt).getText().toString());

        storeRunningTest(u, 700, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(main.isFinishing());
        assertNull(PreferenceHelper.getIQTest());
        assertNull(PreferenceHelper.getLastTimeSaved());
    }

    /**
     * The first share tap, without permissions, requests CAMERA and starts no chooser. Once the
     * permissions are granted, the tap writes a JPEG to external storage, with no spaces or colons
     * in its name, and sends it with the score text through a chooser. The first two bytes, 0xFF
     * 0xD8, are the JPEG start-of-image marker.
     */
    @Test
    public void shareWritesAJpegOfTheScoreAndOpensASendChooser() throws Exception {
        signedInUser();
        CalculateIQActivity c = finishOnLast(startTest(mainOnTestTab()), true);
        View share = c.findViewById(R.id.submitBtn);
        share.performClick();
        assertTrue(Arrays.asList(shadowOf(c).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(c).getNextStartedActivity().getAction());

        shadowOf(c.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.performClick();
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have scored 77 in IQ Test!"));
        File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStorageDirectory(), jpeg.getParentFile());
        assertTrue(jpeg.getName(), jpeg.getName().matches("[^ :]+\\.jpg"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(jpeg.toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    /**
     * The user is replaced with one holding an expired token, so the answer gets a 401. The screen
     * then signs out to LoginActivity, clears the user and the test, shows no success toast, and
     * stops its countdown.
     */
    @Test
    public void a401ReplyToAnAnswerLogsOutStopsTheClockAndReportsNoSuccess() throws Exception {
        User u = signedInUser();
        IQTestActivityNew t = startTest(mainOnTestTab());
        PreferenceHelper.setUser(new User("0", "1", u.getName(), "expired-token", "30"));
        answer(t, true);
        assertTrue(t.isFinishing());
        next(t, LoginActivity.class);
        assertFalse(toastShown("Submitted successfully."));
        assertNull(PreferenceHelper.getUser());
        assertNull(PreferenceHelper.getIQTest());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNotEquals("00:00", text(t, R.id.tvTimerText).getText().toString());
        assertNull(shadowOf(t).peekNextStartedActivity());
    }

    // ---- rules ----

    @Test
    public void theScoreIsTheShareOfRightAnswersOverTheWholeTestAndItsRemarkNamesTheBand() throws Exception {
        User u = signedInUser();
        IQTest empty = apiTest(u);
        assertEquals(0, apiScore(u, empty.getTkey()).get("status").getAsInt());

        int[] right = {0, 2, 3, 6, 7, 8, 9, 10};
        String[] expected = {"70 Below average", "84 Below average", "91 Average", "112 Average", "119 Above average",
                "126 Above average", "133 Very superior", "140 Very superior"};
        for (int i = 0; i < right.length; i++) {
            JsonObject s = scoredTest(u, right[i]);
            assertEquals(1, s.get("status").getAsInt());
            assertEquals(right[i] + "/10", s.get("correct").getAsInt() + "/" + s.get("attempted").getAsInt());
            assertEquals(expected[i], s.get("score").getAsInt() + " " + s.get("remark").getAsString());
        }

        IQTest one = apiTest(u);
        apiAnswer(u, one, 0, true);
        JsonObject s = apiScore(u, one.getTkey());
        assertEquals("1/1 77", s.get("correct").getAsInt() + "/" + s.get("attempted").getAsInt() + " " + s.get("score").getAsInt());
    }

    /**
     * Answering question 0 wrong and then right, and question 3 right and then wrong, leaves 1
     * correct of 2. Once the test has been scored, a further answer is refused and the count stays
     * at 1.
     */
    @Test
    public void aLaterAnswerToAQuestionReplacesTheEarlierOneUntilTheTestIsScored() throws Exception {
        User u = signedInUser();
        IQTest test = apiTest(u);
        apiAnswer(u, test, 0, false);
        assertEquals("1", apiAnswer(u, test, 0, true).get("status").getAsString());
        apiAnswer(u, test, 3, true);
        apiAnswer(u, test, 3, false);
        JsonObject s = apiScore(u, test.getTkey());
        assertEquals("1/2", s.get("correct").getAsInt() + "/" + s.get("attempted").getAsInt());

        assertNotEquals("1", apiAnswer(u, test, 3, true).get("status").getAsString());
        assertEquals(1, apiScore(u, test.getTkey()).get("correct").getAsInt());
    }
}
