package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by the README's start command (mvn test -Dtest=StartApp): launches the
 * launcher activity, SplashActivity, in Robolectric, follows the activities it starts and prints
 * the screen the app comes to rest on. Without -Dralvovio.baseUrl it starts the replacement quiz
 * server on a free port of this machine and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // When the property is given, baseUrl is left as it is and no local server is started.
        if (System.getProperty("ralvovio.baseUrl") == null) {
            ServiceGenerator.baseUrl = QuizServer.start(0).baseUrl();
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each started activity is built from its intent until one starts nothing, and that last
        // one is the screen printed.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Posted work, such as server replies, runs before the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a subclass, and a field is printed even
        // when empty.
        if (view instanceof EditText) {
            out.append("  [field] ").append(((EditText) view).getHint()).append(": ")
                    .append(((EditText) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
