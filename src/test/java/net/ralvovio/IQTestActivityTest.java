package net.ralvovio;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The older IQ test screen, opened with a test of the server in the reply shape it reads ("resp"). */
@RunWith(RobolectricTestRunner.class)
public class IQTestActivityTest extends ServerTest {

    /** A new test of the signed-in user, as the server sends it. */
    private static JsonObject newTest(User u) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("level", "1");
        // The level is sent as a string.
        return api().get_iq_question(IQTestFlowTest.bearer(u), b).execute().body();
    }

    private static JsonObject question(JsonObject test, int index) {
        return test.getAsJsonArray("questions").get(index).getAsJsonObject();
    }

    private static IQTestActivity open(JsonObject test) {
        Intent intent = new Intent(App.getAppContext(), IQTestActivity.class)
                .putExtra("resp", test.toString()).putExtra("quesTotal", "10");
        IQTestActivity t = Robolectric.buildActivity(IQTestActivity.class, intent).setup().get();
        // Runs the work posted during onCreate, so the first question is on screen.
        shadowOf(getMainLooper()).idle();
        return t;
    }

    private static void tab(IQTestActivity t, int index) {
        ((LinearLayout) t.findViewById(R.id.horizontal)).getChildAt(index).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The option row at this position, laid out first so that the rows exist. */
    private static View row(IQTestActivity t, int position) {
        ListView list = t.findViewById(R.id.quesListview);
        // The list has no row views until measured and laid out; 20000 high at most lets all
        // option rows fit, so child index equals position with no scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    private static void tapRow(IQTestActivity t, int position) {
        ListView list = t.findViewById(R.id.quesListview);
        // Position doubles as the item id.
        list.performItemClick(row(t, position), position, position);
    }

    private static String shown(IQTestActivity t) {
        return ((TextView) t.findViewById(R.id.tvQuestionText)).getText().toString();
    }

    private static void submit(IQTestActivity t) {
        String before = shown(t);
        t.findViewById(R.id.submitBtn).performClick();
        // A changed question text marks the answer as taken and the next question shown; two
        // questions with the same text would never satisfy this.
        idleUntil(() -> !shown(t).equals(before));
    }

    /** What the server recorded for the question at this index, read from the analysis once the test is scored. */
    private static String recorded(User u, JsonObject test, int index) throws Exception {
        // The analysis exists only once the test is scored.
        IQTestFlowTest.apiScore(u, test.get("tkey").getAsString());
        JsonObject b = new JsonObject();
        b.addProperty("tkey", test.get("tkey").getAsString());
        return api().getAnalysis(IQTestFlowTest.bearer(u), b).execute().body().getAsJsonArray("data")
                .get(index).getAsJsonObject().get("answered").toString();
    }

    @Test
    public void answersPickedOrTypedAreSentAndTheNextQuestionShows() throws Exception {
        User u = signedInUser();
        JsonObject test = newTest(u);
        IQTestActivity t = open(test);
        assertEquals(question(test, 0).get("question").getAsString(), shown(t));
        // The picked option's id is recorded as a one-element array.
        tapRow(t, 1);
        submit(t);
        assertEquals(question(test, 1).get("question").getAsString(), shown(t));
        // Question 4 takes a typed answer; the one after it is index 4.
        tab(t, 3);
        ((EditText) t.findViewById(R.id.ansEditTxt)).setText("0");
        submit(t);
        assertEquals(question(test, 4).get("question").getAsString(), shown(t));
        // Calculate IQ opens the score screen, which asks the server for the stored test's score.
        PreferenceHelper.setTKey(test.get("tkey").getAsString());
        t.findViewById(R.id.calIqBtn).performClick();
        CalculateIQActivity score = next(t, CalculateIQActivity.class);
        // Two answers sent, so the attempt count ends in "/2".
        idleUntil(() -> ((TextView) score.findViewById(R.id.attempTxt)).getText().toString().endsWith("/2"));
        assertEquals(View.VISIBLE, score.findViewById(R.id.relay).getVisibility());
        assertEquals("[\"20012\"]", recorded(u, test, 0));
        assertEquals("\"0\"", recorded(u, test, 3));
    }

    /** A third tick is undone and leaves the two ids; unticking one id keeps the other whole, even when it contains it. */
    @Test
    public void unticksAndATickTooManyKeepTheOtherChosenId() throws Exception {
        User u = signedInUser();
        JsonObject test = newTest(u);
        JsonArray options = question(test, 2).getAsJsonArray("options");
        // Ids "12" and "1": the second is contained in the first, so unticking "1" must leave "12"
        // whole.
        options.get(0).getAsJsonObject().addProperty("opid", "12");
        options.get(1).getAsJsonObject().addProperty("opid", "1");
        IQTestActivity t = open(test);
        tab(t, 2);
        // Ticking all three rows: the third tick is undone, as only two may be chosen.
        for (int i = 0; i < 3; i++) row(t, i).findViewById(R.id.checkBox).performClick();
        assertFalse(((CheckBox) row(t, 2).findViewById(R.id.checkBox)).isChecked());
        row(t, 1).findViewById(R.id.checkBox).performClick();
        submit(t);
        assertEquals("[\"12\"]", recorded(u, test, 2));
    }

    /** Tapping rows of a question with three options, also after row four of another was tapped, colours the tapped row. */
    @Test
    public void tappingARowOfAQuestionWithFewerThanFourOptionsMarksIt() throws Exception {
        User u = signedInUser();
        JsonObject test = newTest(u);
        // Question 1 is left with three options.
        question(test, 0).getAsJsonArray("options").remove(3);
        IQTestActivity t = open(test);
        tab(t, 1);
        // Row 4 of question 2 is tapped first, while question 1 has no row 4.
        tapRow(t, 3);
        tab(t, 0);
        tapRow(t, 0);
        // The tapped row's text turns white.
        assertEquals(0xffffffff, ((TextView) row(t, 0).findViewById(R.id.ansTxt)).getCurrentTextColor());
        submit(t);
        assertEquals("[\"20011\"]", recorded(u, test, 0));
    }

    @Test
    public void eachQuestionImageOpensItself() throws Exception {
        JsonObject test = newTest(signedInUser());
        JsonArray images = new JsonArray();
        images.add("first.png");
        images.add("second.png");
        question(test, 0).add("queimg", images);
        IQTestActivity t = open(test);
        ((LinearLayout) t.findViewById(R.id.quesImg)).getChildAt(0).performClick();
        // The started intent carries the first image's own name, not the second's.
        assertEquals("https://www.quizmedia.example/uploads/questions/first.png",
                shadowOf(t).getNextStartedActivity().getStringExtra("image"));
    }

    /** An answer that the server never took (no connection, or an error status with no body) leaves the question on screen and says so. */
    @Test
    public void aFailedAnswerStaysOnItsQuestionAndSaysSo() throws Exception {
        JsonObject test = newTest(signedInUser());
        IQTestActivity t = open(test);
        // No connection (closed port), then an error status with no body from a path without
        // "/api/".
        for (String url : new String[]{closedPortUrl(), server.baseUrl().replace("/api/", "/")}) {
            ServiceGenerator.baseUrl = url;
            // Index 0 sends a picked option, index 3 a typed answer; both submit paths must fail
            // the same way.
            for (int index : new int[]{0, 3}) {
                tab(t, index);
                if (index == 0) tapRow(t, 1);
                else ((EditText) t.findViewById(R.id.ansEditTxt)).setText("0");
                // Clears earlier toasts, so each round must show its own.
                ShadowToast.reset();
                t.findViewById(R.id.submitBtn).performClick();
                idleUntil(() -> toastShown("Something went wrong, please try again later."));
                assertEquals(View.GONE, t.findViewById(R.id.loadLay).getVisibility());
                // The failed question stays on screen.
                assertEquals(question(test, index).get("question").getAsString(), shown(t));
            }
        }
    }
}
