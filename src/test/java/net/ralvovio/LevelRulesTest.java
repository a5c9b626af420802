/*
 * Checks the server's level rules and two on-screen outcomes by driving the test server from
 * ServerTest through the static helpers in LevelTest. The API tests sign users in and set their
 * level with storeLevel. They then pair deliver, which fetches the next question and its token,
 * with answer or answerByApi, and read status, isCorrect, eligibility and correctAns from the JSON
 * reply. The screen tests open QuestionAnswerLevelActivity, tap an option row and submit. They
 * then read the answer dialog, the row colours and the level stored in PreferenceHelper.
 */
package net.ralvovio;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.ralvovio.LevelTest.answer;
import static net.ralvovio.LevelTest.answerByApi;
import static net.ralvovio.LevelTest.bankQuestion;
import static net.ralvovio.LevelTest.bg;
import static net.ralvovio.LevelTest.deliver;
import static net.ralvovio.LevelTest.loaded;
import static net.ralvovio.LevelTest.open;
import static net.ralvovio.LevelTest.storeLevel;
import static net.ralvovio.LevelTest.submit;
import static net.ralvovio.LevelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 4: the rules the level jobs rest on (answer checks, unlocking, the question token, colouring, next level). */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest extends ServerTest {

    @Test
    public void answersAreCheckedByIdByPairInAnyOrderAndByTextIgnoringCaseAndOuterSpaces() throws Exception {
        // Each user moves through the level's questions on their own, so at every step the right
        // and the wrong check meet the same question.
        User right = signedInUser(), wrong = signedInUser();
        storeLevel(right, 2);
        storeLevel(wrong, 2);
        assertResult(right, 1, "[\"1012\"]", 1, "1012");
        assertResult(wrong, 1, "[\"1011\"]", 0, "1012");
        // The pair is sent in reverse order and still counts, while correctAns comes back as one
        // space-joined text, "1022 1024".
        assertResult(right, 1, "[\"1024\",\"1022\"]", 1, "1022 1024");
        assertResult(wrong, 1, "[\"1022\",\"1023\"]", 0, "1022 1024");
        // Two answered questions move both users past the pair question, so the next delivery is
        // the typed one checked below.
        for (User u : new User[]{right, wrong}) {
            answerByApi(u, 2, true);
            answerByApi(u, 2, true);
        }
        // Upper case with spaces on both sides still matches "cold", so the check trims and
        // ignores case.
        assertResult(right, 2, "\"  COLD \"", 1, "cold");
        assertResult(wrong, 2, "\"hot\"", 0, "cold");
    }

    @Test
    public void passingTheOwnLevelUnlocksTheNextUpToTenAndNothingLowersIt() throws Exception {
        User u = signedInUser();
        // A fresh user may not take level 2: delivery gives status 0 and an error text containing
        // "locked".
        assertEquals(0, deliver(u, 2).get("status").getAsInt());
        assertTrue(deliver(u, 2).get("err").getAsString().contains("locked"));
        // Trace: right gives eligibility 1, wrong keeps 1, right again makes 2 right of 3 and
        // eligibility becomes 2, after which level 2 delivers with status 1.
        assertEquals(1, answerByApi(u, 1, true).get("eligibility").getAsInt());
        assertEquals(1, answerByApi(u, 1, false).get("eligibility").getAsInt());
        assertEquals(2, answerByApi(u, 1, true).get("eligibility").getAsInt());
        assertEquals(1, deliver(u, 2).get("status").getAsInt());

        User failing = signedInUser();
        answerByApi(failing, 1, true);
        answerByApi(failing, 1, false);
        // Right, wrong, wrong is only 1 of 3, so eligibility stays 1 and level 2 stays locked.
        assertEquals(1, answerByApi(failing, 1, false).get("eligibility").getAsInt());
        assertEquals(0, deliver(failing, 2).get("status").getAsInt());

        User ahead = signedInUser();
        storeLevel(ahead, 3);
        // A right answer on a lower level never lowers a stored higher level: 3 stays 3.
        assertEquals(3, answerByApi(ahead, 1, true).get("eligibility").getAsInt());

        User top = signedInUser();
        storeLevel(top, 10);
        // Ten is the ceiling: three right answers on level 10 leave eligibility at 10.
        for (int i = 0; i < 3; i++) {
            assertEquals(10, answerByApi(top, 10, true).get("eligibility").getAsInt());
        }
    }

    @Test
    public void onlyTheTokenOfTheLatestDeliveryOfThatQuestionIsAccepted() throws Exception {
        User u = signedInUser();
        // Two deliveries of the same question, so the first token has been replaced by the latest
        // one.
        JsonObject first = deliver(u, 1), latest = deliver(u, 1);
        JsonElement ans = bankQuestion("101").get("answer");
        // The replaced token, a made-up one and an empty one are each refused without counting:
        // status 0, attempted 0 and eligibility unchanged at 1.
        for (String token : new String[]{first.get("queToken").getAsString(), "forged", ""}) {
            JsonObject refused = answer(u, latest, ans, token);
            assertEquals(0, refused.get("status").getAsInt());
            assertEquals(0, refused.get("attempted").getAsInt());
            assertEquals(1, refused.get("eligibility").getAsInt());
        }
        String token = latest.get("queToken").getAsString();
        // The latest token is accepted once, and the same token is refused on reuse.
        assertEquals(1, answer(u, latest, ans, token).get("isCorrect").getAsInt());
        assertEquals(0, answer(u, latest, ans, token).get("status").getAsInt());
        // A hand-built delivery with only the qid is enough for answer, which shows that a valid
        // token for question 101 is refused for question 201.
        JsonObject other = JsonParser.parseString("{\"question\":{\"qid\":\"201\"}}").getAsJsonObject();
        assertEquals(0, answer(u, other, bankQuestion("201").get("answer"), token).get("status").getAsInt());
    }

    @Test
    public void aWrongPickIsRedOnlyOnItsOwnRowAndTheRightRowIsGreen() throws Exception {
        signedInUser();
        // Row 1 is the wrong pick for question 101 and row 2 holds the right answer.
        QuestionAnswerLevelActivity a = open(1);
        a.findViewById(R.id.vgOption1).performClick();
        assertEquals("Incorrect", text(submit(a), R.id.correctAnsTxt));
        assertEquals(color(R.color.red), bg(a.findViewById(R.id.vgOption1)));
        assertEquals(color(R.color.green), bg(a.findViewById(R.id.vgOption2)));
        assertEquals(color(R.color.white), bg(a.findViewById(R.id.vgOption3)));
        assertEquals(color(R.color.white), bg(a.findViewById(R.id.vgOption4)));
        // Colouring also leaves the text colour of an untouched row black.
        assertEquals(color(R.color.black), ((TextView) a.findViewById(R.id.tvOption4)).getCurrentTextColor());
    }

    @Test
    public void onScreenNextLevelButtonOpensTheLevelItNamesAndKeepsTheHigherLevel() throws Exception {
        // A user already at level 3 answers level 1 right, so the dialog offers Level 3 and not
        // Level 2, and the stored level stays "3".
        storeLevel(signedInUser(), 3);
        QuestionAnswerLevelActivity a = open(1);
        a.findViewById(R.id.vgOption2).performClick();
        assertEquals("Level 3", text(submit(a), R.id.nextLevelBtnB));
        assertEquals("Level 3", text(a, R.id.btnNextLevel));
        assertEquals("3", PreferenceHelper.getUser().getLevel());
        a.findViewById(R.id.btnNextLevel).performClick();
        // The button starts a new activity, and next plus loaded wait until its question has
        // arrived.
        QuestionAnswerLevelActivity level3 = loaded(next(a, QuestionAnswerLevelActivity.class));
        assertEquals("Level 3", text(level3, R.id.tvHeaderText));
        assertEquals(bankQuestion("301").get("question").getAsString(), text(level3, R.id.tvQuestion));
        assertEquals("3", PreferenceHelper.getUser().getLevel());
    }

    /** Answers the user's next question of the level and checks the verdict and the right answer given back. */
    private static void assertResult(User u, int level, String ans, int isCorrect, String correctAns) throws Exception {
        JsonObject d = deliver(u, level);
        JsonObject r = answer(u, d, JsonParser.parseString(ans), d.get("queToken").getAsString());
        // The answer text is the failure message, so a failing assertion names the input that
        // broke.
        assertEquals(ans, isCorrect, r.get("isCorrect").getAsInt());
        assertEquals(correctAns, r.get("correctAns").getAsString());
    }
}
