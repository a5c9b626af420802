/*
 * Drives the sign-up, guest, log-in and Google sign-in flows through LoginActivity and
 * SignUpActivity under Robolectric, against the server object inherited from ServerTest. Each test
 * fills the screen's views and clicks a button. It then waits for the asynchronous reply through
 * afterReply or dialogMessage before it asserts. A success is judged by three things: MainActivity
 * started, the sending screen finishing, and the user PreferenceHelper then holds. A failure is
 * judged by a toast or alert text and by no activity being started. Google sign-in is driven by
 * setting a GoogleSignIn test account and handing LoginActivity an activity result.
 */
package net.ralvovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's account jobs (sign up, guest, log in, Google sign-in) through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * Runs after every test so that no later test picks up a Google account set here.
     */
    @After
    public void noGoogleAccount() {
        GoogleSignIn.setTestAccount(null);
    }

    @Test
    public void signUpRefusesBadInputThenCreatesAccountAndOpensMain() {
        // "0" opens the full sign-up form through signupBtn; "1" opens the guest form through
        // guestUsrBtn.
        SignUpActivity signUp = signUpScreen("0");
        String name = newName();
        // Each refused case breaks one rule while the other fields stay valid, so the toast shows
        // which check fired. 99999999999 is beyond int range, yet it gets the same age message as
        // 2.
        refused(signUp, "", "a@b.example", "20", "password123", "Username");
        refused(signUp, "ab", "a@b.example", "20", "password123", "Username Min. 3 Charactors required");
        refused(signUp, name, "", "20", "password123", "Email");
        refused(signUp, name, "a@b.example", "2", "password123", "Age min. 3 years");
        refused(signUp, name, "a@b.example", "99999999999", "password123", "Age min. 3 years");
        refused(signUp, name, "a@b.example", "20", "short", "Password Min. 8 charactors required");

        // Valid input this time, so the reply must open MainActivity and store the typed name and
        // age.
        submit(signUp, name, name + "@example.com", "20", "password123");
        MainActivity main = next(afterReply(signUp), MainActivity.class);
        assertEquals(name, PreferenceHelper.getUser().getName());
        assertEquals("20", PreferenceHelper.getUser().getAge());
        // Confirms that MainActivity's layout came up with two tabs in its tab bar.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void signUpWithTakenUsernameShowsServerError() throws Exception {
        // Takes the name of an existing account, then blanks the stored user id so the screens
        // start as if nobody were signed in.
        String taken = signedInUser().getName();
        PreferenceHelper.setUserId("");
        SignUpActivity signUp = signUpScreen("0");
        submit(signUp, taken, "other@example.com", "25", "password123");
        // The server's refusal arrives as an alert dialog with its message, and no screen is
        // started.
        assertEquals("The username " + taken + " is already taken.", dialogMessage());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void guestNeedsOnlyNameAndAgeAndOpensMain() {
        SignUpActivity guest = signUpScreen("1");
        // Guest mode hides the password and email fields; submit still writes to them, here with
        // empty text.
        assertEquals(View.GONE, guest.findViewById(R.id.passEdt).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.emailEdt).getVisibility());
        String name = newName();
        // The guest age message is spelled "Age Min." with a capital M, unlike the sign-up form's
        // "Age min.".
        refused(guest, name, "", "99999999999", "", "Age Min. 3 years");
        submit(guest, name, "", "12", "");
        assertMainStarted(afterReply(guest));
        assertEquals(name, PreferenceHelper.getUser().getName());
        assertEquals("12", PreferenceHelper.getUser().getAge());
    }

    @Test
    public void signUpAndGuestShowFailureWhenServerFailsOrCannotBeReached() throws Exception {
        for (String user : new String[] {"0", "1"}) {
            // Two bad base URLs are tried. One is the test server's address with "/api/" replaced
            // by "/", and the other is closedPortUrl(). Both must end in the same generic toast.
            for (String url : new String[] {server.baseUrl().replace("/api/", "/"), closedPortUrl()}) {
                ServiceGenerator.baseUrl = url;
                SignUpActivity s = signUpScreen(user);
                // Resetting toasts first stops a toast from an earlier round from satisfying the
                // wait below.
                ShadowToast.reset();
                submit(s, newName(), "a@b.example", "20", "password123");
                idleUntil(() -> toastShown("Something went wrong, please try again later."));
                // The loading overlay must be hidden again after the failure, not left over the
                // form.
                assertEquals(View.GONE, s.findViewById(R.id.loadLay).getVisibility());
                assertNull(shadowOf(s).getNextStartedActivity());
            }
        }
    }

    @Test
    public void loginRefusesEmptyAndShortInputThenRightPasswordOpensMain() throws Exception {
        User user = signedInUser();
        PreferenceHelper.setUserId("");
        // The level is set on the server, so the stored level "3" checked below must come from the
        // log-in reply.
        server.setLevel(user.getName(), 3);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Three inputs are refused on the device, each with its own toast: an empty name, an empty
        // password and a seven-character password. Eight characters is the shortest accepted
        // password.
        logIn(login, "", "password123");
        assertEquals("Please enter the username", ShadowToast.getTextOfLatestToast());
        logIn(login, user.getName(), "");
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        logIn(login, user.getName(), "passwor");
        assertEquals("Minimum 8 character are required for password field.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, user.getName(), "password123");
        assertMainStarted(afterReply(login));
        assertEquals(user.getName(), PreferenceHelper.getUser().getName());
        assertEquals("3", PreferenceHelper.getUser().getLevel());
        // A non-empty stored user id is what a successful log-in leaves behind.
        assertFalse(PreferenceHelper.getUserId().isEmpty());
    }

    /** "~~~~" in a username puts a '-' into the token's Base64url payload, whatever id comes before it. */
    @Test
    public void tokenPayloadWithBase64urlCharactersSignsInOnEveryPath() {
        String name = newName() + "~~~~";
        SignUpActivity signUp = signUpScreen("0");
        submit(signUp, name, name + "@example.com", "20", "password123");
        assertMainStarted(afterReply(signUp));
        // Each path blanks the stored user id before the next one, so every sign-in starts signed
        // out.
        PreferenceHelper.setUserId("");
        SignUpActivity guest = signUpScreen("1");
        submit(guest, newName() + "~~~~", "", "12", "");
        assertMainStarted(afterReply(guest));
        PreferenceHelper.setUserId("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, name, "password123");
        assertMainStarted(afterReply(login));
        assertEquals(name, PreferenceHelper.getUser().getName());
        PreferenceHelper.setUserId("");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Uses the email given at sign-up, so Google sign-in must find the account just created.
        googleSignIn(login, name + "@example.com", idToken(name + "@example.com"), 5, 3, 1990);
        assertMainStarted(afterReply(login));
        assertTrue(PreferenceHelper.isGoogleSignIn());
        PreferenceHelper.setUserId("");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh address takes the new-account route, and the stored name must equal the email's
        // part before "@".
        String google = newName() + "~~~~";
        googleSignIn(login, google + "@gmail.example", idToken(google + "@gmail.example"), 5, 3, 1990);
        assertMainStarted(afterReply(login));
        assertEquals(google, PreferenceHelper.getUser().getName());
    }

    @Test
    public void loginWithWrongPasswordOrUnknownUserShowsServerError() throws Exception {
        User user = signedInUser();
        PreferenceHelper.setUserId("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, user.getName(), "password999");
        assertEquals("Wrong username or password.", dialogMessage());
        // Clears the first dialog so that dialogMessage waits for the second reply instead of
        // returning the old one.
        ShadowAlertDialog.reset();
        logIn(login, newName(), "password123");
        assertEquals("Wrong username or password.", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Both failures leave the stored user id empty.
        assertEquals("", PreferenceHelper.getUserId());
    }

    @Test
    public void loginShowsFailureWhenServerCannotBeReached() throws Exception {
        // Nothing listens on this port, so the request fails with no reply and the generic toast
        // shows.
        ServiceGenerator.baseUrl = closedPortUrl();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, newName(), "password123");
        idleUntil(() -> toastShown("Something went wrong, please try again later."));
        assertEquals(View.GONE, login.findViewById(R.id.loadLay).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void googleSignInOfKnownEmailLogsIntoThatAccount() throws Exception {
        User user = signedInUser();
        PreferenceHelper.setUserId("");
        server.setLevel(user.getName(), 4);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email is built from the account's name; the reply must log into that account with
        // the level 4 set above.
        String email = user.getName() + "@example.com";
        googleSignIn(login, email, idToken(email), 5, 3, 1990);
        assertMainStarted(afterReply(login));
        assertEquals(user.getName(), PreferenceHelper.getUser().getName());
        assertEquals("4", PreferenceHelper.getUser().getLevel());
        assertTrue(PreferenceHelper.isGoogleSignIn());
    }

    @Test
    public void googleSignInOfNewEmailWithFullBirthdayCreatesAccountOfThatAge() {
        // The birthday falls tomorrow, so 30 full years have not passed and the expected age is
        // 29.
        LocalDate born = LocalDate.now().minusYears(30).plusDays(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = newName() + "@gmail.example";
        googleSignIn(login, email, idToken(email), born.getDayOfMonth(), born.getMonthValue(), born.getYear());
        assertMainStarted(afterReply(login));
        assertEquals("29", PreferenceHelper.getUser().getAge());
        // A new Google account starts at level 1.
        assertEquals("1", PreferenceHelper.getUser().getLevel());
    }

    @Test
    public void googleSignInWithIncompleteBirthdayAsksForDateOfBirth() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = newName() + "@gmail.example";
        // A null year makes the birthday incomplete, so the app asks for a date of birth instead
        // of signing in.
        googleSignIn(login, email, idToken(email), 5, 3, null);
        assertEquals("Please provide your date of birth?", dialogMessage());
        // Accepting the question opens a date picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Same rule as above: a birthday tomorrow, 20 years back, gives age 19. The picker's month
        // is zero-based, hence getMonthValue() - 1.
        LocalDate born = LocalDate.now().minusYears(20).plusDays(1);
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertMainStarted(afterReply(login));
        assertEquals("19", PreferenceHelper.getUser().getAge());
    }

    @Test
    public void googleSignInWithoutBirthdayAsksForDateOfBirth() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = newName() + "@gmail.example";
        googleSignIn(login, email, idToken(email), null, null, null);
        assertEquals("Please provide your date of birth?", dialogMessage());
    }

    @Test
    public void googleSignInWithoutAccountShowsFailureToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No test account has been set in this test, so the result brings no account and the app
        // shows its failure toast.
        login.findViewById(R.id.vgGoogleSignIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The sign-in intent also sits in the plain started-activity list, so it is popped here
        // and the final assertNull sees only what the result caused.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(toastShown("2. Authentication Failed, Please try again later."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void googleTokensTheServerCannotUseAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A token that is not a JWT is refused by the server with its own message, and nothing is
        // stored.
        googleSignIn(login, "a@gmail.example", "not-a-jwt", 5, 3, 1990);
        assertEquals("The Google sign-in token cannot be read.", dialogMessage());
        assertEquals("", PreferenceHelper.getUserId());

        // The rest calls the API directly. An unknown Google email gets status "2" and a token.
        // loginWithBday accepts that token once, then refuses it with an err. It also refuses a
        // token the server never issued.
        JsonObject google = new JsonObject();
        google.addProperty("id_token", idToken(newName() + "@gmail.example"));
        JsonObject reply = api().loginWithGoogle(google).execute().body();
        assertEquals("2", reply.get("status").getAsString());
        JsonObject bday = new JsonObject();
        bday.addProperty("dob", "5-3-1990");
        bday.addProperty("token", reply.get("token").getAsString());
        assertEquals("1", api().loginWithBday(bday).execute().body().get("status").getAsString());
        JsonObject again = api().loginWithBday(bday).execute().body();
        assertEquals("0", again.get("status").getAsString());
        assertTrue(again.has("err"));
        bday.addProperty("token", "signup.unknown");
        assertEquals("0", api().loginWithBday(bday).execute().body().get("status").getAsString());
    }

    /**
     * Builds a fresh LoginActivity and returns the SignUpActivity that the chosen button starts.
     */
    private static SignUpActivity signUpScreen(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById("0".equals(user) ? R.id.signupBtn : R.id.guestUsrBtn).performClick();
        return next(login, SignUpActivity.class);
    }

    /**
     * Fills all four fields whatever the mode, then presses loginBtn, which is the submit button
     * on the sign-up screen too.
     */
    private static void submit(SignUpActivity s, String name, String email, String age, String pass) {
        ((EditText) s.findViewById(R.id.mobEdt)).setText(name);
        ((EditText) s.findViewById(R.id.emailEdt)).setText(email);
        ((EditText) s.findViewById(R.id.ageEdt)).setText(age);
        ((EditText) s.findViewById(R.id.passEdt)).setText(pass);
        s.findViewById(R.id.loginBtn).performClick();
    }

    /** Sign-up input the screen refuses: its toast shows and nothing is sent. */
    private static void refused(SignUpActivity s, String name, String email, String age, String pass, String toast) {
        submit(s, name, email, age, pass);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A hidden loading overlay and no started screen show that no request went out.
        assertEquals(View.GONE, s.findViewById(R.id.loadLay).getVisibility());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Types name and password into LoginActivity and presses its log-in button; the reply, if any,
     * is left for the caller to wait on.
     */
    private static void logIn(LoginActivity login, String name, String pass) {
        ((EditText) login.findViewById(R.id.mobEdt)).setText(name);
        ((EditText) login.findViewById(R.id.passEdt)).setText(pass);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** Taps "Sign in with Google" and hands back the stand-in's result for an account with this People birthday. */
    private static void googleSignIn(LoginActivity login, String email, String idToken, Integer day, Integer month, Integer year) {
        // The account id comes from the email's hash, so the same email always gives the same id.
        // day, month and year may be null to leave that birthday part missing.
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g" + email.hashCode(), email, idToken,
                "Test User", "Test", "User", day, month, year));
        login.findViewById(R.id.vgGoogleSignIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // 1222 is the request code LoginActivity must use for the Google sign-in intent.
        assertEquals(1222, request.requestCode);
        // Pops the same intent from the plain started-activity list so that it never counts later
        // as a started screen.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** A Google id token: a JWT whose payload carries email, name and sub (the server checks no signature). */
    private static String idToken(String email) {
        // Header and payload are Base64url without padding, as in a JWT, and the signature part is
        // fixed text.
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"email\":\"" + email + "\",\"name\":\"" + email.replaceAll("@.*", "")
                + "\",\"sub\":\"" + email.hashCode() + "\"}";
        return enc.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /**
     * Waits until the screen has queued a started activity, which shows the asynchronous reply was
     * handled. It only peeks, so the intent stays for the caller.
     */
    private static <T extends Activity> T afterReply(T activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /**
     * Pops the next started intent, so it must follow afterReply; the sending screen must also be
     * finishing.
     */
    private static void assertMainStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    /**
     * Waits for an alert dialog and returns its message. Callers reset ShadowAlertDialog between
     * dialogs so that an old dialog is not read again.
     */
    private static String dialogMessage() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
