package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.PreferenceUtil;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app against the replacement quiz server, started once in-process. */
public abstract class ServerTest {
    private static final AtomicInteger NAMES = new AtomicInteger();
    protected static QuizServer server;

    @Before
    public void pointAppAtServer() {
        // The server is static, so it is started by the first test of the JVM and kept for all the
        // later ones.
        if (server == null) {
            server = QuizServer.start(0);
        }
        // This is set again before every test because baseUrl is a static field that other code,
        // such as StartApp, also writes.
        ServiceGenerator.baseUrl = server.baseUrl();
    }

    /** A username no other test has used. */
    protected static String newName() {
        // The counter alone keeps names distinct within one run, giving for example "user3x4821"
        // then "user4x…".
        return "user" + NAMES.incrementAndGet() + "x" + System.nanoTime() % 100000;
    }

    /** A base URL on a port of this machine that nothing listens on. */
    protected static String closedPortUrl() throws IOException {
        // The socket is closed when the try block ends, so by the time the URL is used nothing
        // listens on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        }
    }

    protected static ApiInterface api() {
        return ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
    }

    /** Registers a new account on the server and stores it as the app's signed-in user, as SignUpActivity does. */
    protected static User signedInUser() throws Exception {
        String name = newName();
        JsonObject body = new JsonObject();
        body.addProperty("uname", name);
        body.addProperty("email", name + "@example.com");
        body.addProperty("age", "30");
        body.addProperty("pass", "password123");
        // If the registration fails, Retrofit's body() is null and the test fails here with a
        // NullPointerException.
        String token = api().register(body).execute().body().get("token").getAsString();
        // The user id is read from the token's second dot-separated part, which is URL-safe Base64
        // JSON.
        JSONObject payload = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        User user = new User(payload.getString("id"), "1", name, token, "30");
        PreferenceHelper.setUserId(payload.getString("id"));
        PreferenceHelper.setUser(user);
        return user;
    }

    /** Logs an account in through LoginActivity, as a user would, and returns the MainActivity it opens. */
    protected static ActivityController<MainActivity> logInOnScreen(User user) {
        // Preferences are emptied first, so the login screen starts with no stored user.
        PreferenceUtil.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobEdt)).setText(user.getName());
        ((EditText) login.findViewById(R.id.passEdt)).setText("password123");
        login.findViewById(R.id.loginBtn).performClick();
        // The login reply arrives asynchronously, so the looper runs until LoginActivity has
        // started its next screen.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** An app colour as the screens paint it. */
    protected static int color(int id) {
        return ContextCompat.getColor(App.getAppContext(), id);
    }

    /** Seconds of a countdown shown as mm:ss. */
    protected static int seconds(String mmss) {
        // This needs two-digit minutes and a colon at index 2, so "02:30" gives 2 * 60 + 30 = 150.
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }

    /** The activity the intent names, created and resumed from it. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getComponent() is null.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the main looper until the condition holds, so that server replies are handled. */
    protected static void idleUntil(BooleanSupplier done) {
        // There is a 10-second limit, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Yielding gives the server's threads time to answer between idles.
            Thread.yield();
        }
        fail("timed out waiting for the app");
    }

    protected static boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The activity the given one started, created and resumed from that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This takes the intent off the queue, so a second call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
