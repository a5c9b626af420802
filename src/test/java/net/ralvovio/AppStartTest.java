/*
 * Robolectric tests of how the app starts and whether its screens open. With no stored user, the
 * splash screen hands over to login and finishes itself. With a signed-in user, the splash passes
 * through login to the main screen, which shows two tabs. The last test fetches a real test, score
 * and analysis from the server. It then launches a fixed list of activities under themes "1" and
 * "2", with the extras each one reads.
 */
package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.ralvovio.models.IQTest;
import net.ralvovio.models.ScoreIQ;
import net.ralvovio.refresh.models.AnalysisDTO;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {

    @Test
    public void splashLeadsToLoginWithoutUser() {
        // setup() drives the activity through create, start and resume, so the hand-over to login
        // has already been queued when next() follows it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // The mobile and password fields are the check that the started screen is really the login
        // form.
        assertNotNull(login.findViewById(R.id.mobEdt));
        assertNotNull(login.findViewById(R.id.passEdt));
    }

    @Test
    public void storedUserGoesOnToMainWithBothTabs() throws Exception {
        // The user is stored before the splash is built, so login moves on to MainActivity without
        // anything being typed.
        signedInUser();
        LoginActivity login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        MainActivity main = next(login, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Labels are checked by index: tab 0 is the level view, tab 1 is the test view.
        assertEquals("IQ LEVEL", tabs.getTabAt(0).getText().toString());
        assertEquals("IQ TEST", tabs.getTabAt(1).getText().toString());
    }

    /** Every declared activity opens in both themes, with the extras its callers pass. */
    @Test
    public void everyActivityOpensInBothThemes() throws Exception {
        // The extras below are built from real server replies: a level 1 test, one answer to its
        // first question with that question's first option, then the score and the analysis for
        // the test's tkey.
        User user = signedInUser();
        String auth = "Bearer " + user.getToken();
        JsonObject level = new JsonObject();
        level.addProperty("level", "1");
        JsonObject test = api().get_iq_question(auth, level).execute().body();
        JsonObject first = test.getAsJsonArray("questions").get(0).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("qno", "1");
        answer.addProperty("qid", first.get("qid").getAsString());
        answer.addProperty("ans", first.getAsJsonArray("options").get(0).getAsJsonObject().get("opid").getAsString());
        // The answer must carry the test's testToken; score and analysis are looked up by the
        // separate tkey.
        answer.addProperty("token", test.get("testToken").getAsString());
        api().iq_answer(auth, answer).execute();
        JsonObject tkey = new JsonObject();
        tkey.addProperty("tkey", test.get("tkey").getAsString());
        ScoreIQ score = new Gson().fromJson(api().get_iq(auth, tkey).execute().body(), ScoreIQ.class);
        AnalysisDTO analysis = new Gson().fromJson(api().getAnalysis(auth, tkey).execute().body(), AnalysisDTO.class);
        // The older test screen reads the test as a JSON array string in "resp", so the test is
        // wrapped in a one-element array.
        JsonArray legacy = new JsonArray();
        legacy.add(test);
        PreferenceHelper.setLevelClk("1");

        // The theme is stored before the intents are built and launched, so each launch in a pass
        // sees the same theme.
        for (String theme : new String[]{"1", "2"}) {
            PreferenceHelper.setThemeOfApp(theme);
            Intent[] intents = {
                    new Intent().setClass(App.getAppContext(), SignUpActivity.class).putExtra("user", "0"),
                    intent(MainActivity.class), intent(SettingsActivity.class), intent(PurchaseActivity.class),
                    intent(EditProfile.class), intent(ChangePass.class),
                    intent(QuestionAnswerLevelActivity.class).putExtra("level", 1),
                    intent(IQTestActivityNew.class).putExtra("iqTest", new Gson().fromJson(test, IQTest.class)),
                    intent(CalculateIQActivity.class).putExtra("scoreiq", score),
                    intent(AnalysisActivity.class).putExtra("analysis", analysis),
                    intent(LeaderBoardActivity.class).putExtra("type", "level"),
                    intent(ZoomImageActivity.class).putExtra("decodedString", "aGVsbG8="),
                    intent(ZoomImage.class).putExtra("image", "file:///nonexistent.png"),
                    intent(IQTestActivity.class).putExtra("resp", legacy.toString()).putExtra("quesTotal", "10"),
                    intent(LevelQuestionsPageActivity.class)};
            for (Intent intent : intents) {
                Activity activity = launch(intent);
                // Running the main looper's queued work lets posted setup code run, so a crash
                // there fails the test before the window check.
                shadowOf(Looper.getMainLooper()).idle();
                assertNotNull(activity.getWindow().getDecorView());
            }
        }
    }

    /**
     * An explicit intent on the app context with no extras; callers add the extras each screen
     * needs.
     */
    private static Intent intent(Class<?> activity) {
        return new Intent(App.getAppContext(), activity);
    }
}
