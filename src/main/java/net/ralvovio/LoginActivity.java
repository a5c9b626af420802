/*
 * Signs a user in, either with a typed username and password or with a Google account, and on
 * success stores the user id and a User built from the server's token, then replaces the task with
 * MainActivity. When a user id is already stored, onCreate skips the form and goes straight to
 * MainActivity. The Google path runs in steps: the sign-in intent returns an account,
 * GetProfileDetails reads its birthday from the People API on a background thread, and
 * loginWithGoogle posts the ID token. A server status "2" then leads to startAPICallWithDateBirth,
 * with the date taken from the profile or from a picker. The fields googleToken and
 * tokenFromServer carry values between these steps, and loadLay is shown while each request is in
 * flight.
 */
package net.ralvovio;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Person;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import net.ralvovio.refresh.Logger;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import de.hdodenhof.circleimageview.CircleImageView;

public class LoginActivity extends AppCompatActivity {
    EditText etUserName, etPassword;
    /**
     * Holds the response body wrapped in square brackets. All three request callbacks share it,
     * and it is reassigned only when the body text starts with "{".
     */
    String login;
    TextView loginBtn, signupBtn, guestUsrBtn;
    /**
     * Overlay shown by showProgress and hidden by hideProgress; every request path hides it in
     * both onResponse and onFailure.
     */
    public RelativeLayout loadLay;
    /**
     * mUserId is read from preferences in onCreate, and a non-empty value means a session is
     * already stored.
     */
    String mUserId = "", nightBtn = "";
    CircleImageView logo;
    Configuration configuration;
    /**
     * Set in onCreate and used as the context for toasts and intents inside the network callbacks
     * and GetProfileDetails.
     */
    private Activity mActivity;
    ImageView showPassBtn;
    ImageView hidePassBtn;

    private RelativeLayout vgGoogleSignIn;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Requested both in the sign-in options and in the People API credential, so that the profile
     * request can return birthdays.
     */
    public static final String BIRTHDAY_SCOPE = "https://www.googleapis.com/auth/user.birthday.read";
    /**
     * Handed to GetProfileDetails so its onPostExecute can check whether the activity can still be
     * reached before touching the UI.
     */
    private WeakReference<LoginActivity> weakAct;

    /**
     * ID token from the latest Google sign-in. getIdToken can return null, and onPostExecute
     * checks for both null and empty before logging in.
     */
    private String googleToken = "";
    /**
     * Set only by a status "2" reply from loginWithGoogle. showDatePickerDialog does nothing while
     * it is empty, and startAPICallWithDateBirth sends it back together with the date.
     */
    private String tokenFromServer = "";

    private String dob = "";
    // the picker reports a zero-based month
    private DatePickerDialog.OnDateSetListener myDateListener = (datePicker, year, month, day) ->
            startAPICallWithDateBirth(day + "-" + (month + 1) + "-" + year);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // gets the night or light styles. A stored value of "2" selects night, and any other value
        // selects light.
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            setTheme(R.style.AppTheme_Base_Night);
        } else {
            setTheme(R.style.AppTheme_Base_Light);
        }
        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        weakAct = new WeakReference<>(this);
        vgGoogleSignIn = findViewById(R.id.vgGoogleSignIn);

        //google login request
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(BIRTHDAY_SCOPE))
                .requestIdToken(getString(R.string.server_client_ed))
                .requestEmail()
                .build();
        // The options ask for the birthday scope, an ID token for the server client id, and the
        // email. GetProfileDetails later uses the email to choose the account, and the ID token
        // becomes googleToken.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        vgGoogleSignIn.setOnClickListener(v -> {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Request code 1222 must match the check in onActivityResult, or the result is
            // ignored.
            startActivityForResult(signInIntent, 1222);
        });
        loadLay = findViewById(R.id.loadLay);

        mUserId = PreferenceHelper.getUserId();

        // A stored id means a session exists. The clear-task flags leave MainActivity alone in a
        // fresh task. finish() does not return from onCreate, so the view setup below still runs
        // on the finishing instance.
        if (!mUserId.isEmpty()) {
            Intent i = new Intent(mActivity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        etUserName = findViewById(R.id.mobEdt);
        etPassword = findViewById(R.id.passEdt);
        loginBtn = findViewById(R.id.loginBtn);
        signupBtn = findViewById(R.id.signupBtn);
        guestUsrBtn = findViewById(R.id.guestUsrBtn);
        // setText inside afterTextChanged fires this watcher again, and the equality check ends
        // that second pass. Example: pasting "ab c" sets "abc", and the nested call finds no space
        // and returns.
        etUserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String withoutSpaces = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(withoutSpaces)) { // if the edit return back the same value don't do any thing
                    etUserName.setText(withoutSpaces);
                    // set the new String with no white space into the EditText
                    etUserName.setSelection(withoutSpaces.length()); // This part represent the cursor position
                    // to make the cursor stay always in the end of the line

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

        });


        showPassBtn = findViewById(R.id.showPassBtn);
        hidePassBtn = findViewById(R.id.hidePassBtn);


        // The password starts masked. showPassBtn and hidePassBtn swap visibility so only the one
        // matching the current state is shown.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        showPassBtn.setOnClickListener(v -> {
            showPassBtn.setVisibility(View.GONE);
            hidePassBtn.setVisibility(View.VISIBLE);
            // Changing the transformation method moves the cursor, so setSelection puts it back at
            // the end of the text.
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());


        });
        hidePassBtn.setOnClickListener(v -> {
            showPassBtn.setVisibility(View.VISIBLE);
            hidePassBtn.setVisibility(View.GONE);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());

        });

        // The sign-up and guest buttons both open SignUpActivity and differ only in the "user"
        // extra, "0" here and "1" for guest.
        signupBtn.setOnClickListener(v -> {
            Intent i = new Intent(LoginActivity.this, SignUpActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("user", "0");
            startActivity(i);

        });
        guestUsrBtn.setOnClickListener(v -> {
            Intent i = new Intent(LoginActivity.this, SignUpActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("user", "1");
            startActivity(i);
        });

        // The checks run in order and the first failing one shows its toast. Example: a filled
        // username with password "abc" reaches the third check and shows the 8-character message.
        // The length is counted on the raw text, spaces included, while loginApi sends trimmed
        // values.
        loginBtn.setOnClickListener(v -> {
            if (etUserName.getText().toString().equalsIgnoreCase("")) {
                showToast("Please enter the username");
            } else if (etPassword.getText().toString().equalsIgnoreCase("")) {
                showToast("Please enter the password");

            } else if (etPassword.getText().toString().length() < 8) {
                showToast("Minimum 8 character are required for password field.");

            } else {
                loginApi();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request code is handled here.
        if (requestCode == 1222) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and the catch shows a
     * toast and logs the status code. On success the ID token is stored in googleToken before
     * GetProfileDetails starts, because its onPostExecute reads that field.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            System.out.println("==> Signed in successfully, show authenticated UI.");
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            if (acct == null) {
                showToast("1. Authorization Failed, Please try again later.");
            } else {
                Log.w("TAG", "mId: " + acct.getId());
                Log.w("TAG", "email: " + acct.getEmail());
                Log.w("TAG", "idToken present: " + (acct.getIdToken() != null));
                Log.w("TAG", "getDisplayName: " + acct.getDisplayName());
                Log.w("TAG", "getFamilyName: " + acct.getFamilyName());
                Log.w("TAG", "getGivenName: " + acct.getGivenName());
                googleToken = acct.getIdToken();
                new GetProfileDetails(acct, weakAct, "TAG").execute();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            showToast("2. Authentication Failed, Please try again later.");
            System.out.println("==> signInResult:failed code=" + e.getMessage());
            System.out.println("==> signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void showProgress() {
        loadLay.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loadLay.setVisibility(View.GONE);
    }

    /**
     * Posts the Google ID token as "id_token". bday is a day-month-year string or empty, and it is
     * used only if the server answers status "2". Status "1" stores the session and marks Google
     * sign-in, and any other status shows the server's err text in a dialog.
     */
    public void loginWithGoogle(String googleToken, String bday) {
        showProgress();
        JsonObject gsonObject = new JsonObject();
        gsonObject.addProperty("id_token",googleToken);
        Call<JsonObject> call = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl).loginWithGoogle(gsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                try {
                    // Wrapping the object in brackets lets it be parsed as a one-element JSONArray
                    // and read back with getJSONObject(0). A null body throws here, and the catch
                    // shows the failure toast.
                    if (response.body().toString().startsWith("{"))
                        login = "[" + response.body().toString() + "]";
                    JSONArray jsonArray = new JSONArray(login);
                    JSONObject obj = jsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    // The status arrives as a string. "1" completes sign-in, "2" means the server
                    // wants a date of birth together with the token it returned, and anything else
                    // carries an err message.
                    if (status.equalsIgnoreCase("1")) {
                        String token = obj.getString("token");
                        String level = obj.getString("level");
                        // The token is split on dots. Only the first two segments are decoded,
                        // as Base64url (a JWT's alphabet). A token with fewer than two segments
                        // makes nextToken throw, and the catch below shows the failure toast, so no
                        // navigation happens.
                        StringTokenizer parts = new StringTokenizer(token, ".");
                        String part1 = parts.nextToken();
                        String part2 = parts.nextToken();
                        byte[] byteArr = Base64.decode(part1, Base64.URL_SAFE);
                        byte[] byteArr2 = Base64.decode(part2, Base64.URL_SAFE);
                        String decodeValue1 = new String(byteArr, StandardCharsets.UTF_8);
                        String decodeValue2 = "[" + new String(byteArr2, StandardCharsets.UTF_8) + "]";
                        JSONArray jsonArray2 = new JSONArray(decodeValue2);
                        JSONObject obj2 = jsonArray2.getJSONObject(0);
                        String id = obj2.getString("id");
                        String username = obj2.getString("username");
                        String age = obj2.getString("age");

                        // The id is stored apart from the User because onCreate checks getUserId
                        // to skip this screen on the next launch.
                        PreferenceHelper.setUserId(id);
                        PreferenceHelper.setUser(new User(id, level, username, token, age));
                        PreferenceHelper.setGoogleSignIn(true);
                        Intent i = new Intent(mActivity, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();

                    } else if (status.equalsIgnoreCase("2")) {
                        tokenFromServer = obj.getString("token");
                        // With no birthday from the profile the user is asked for one; otherwise
                        // the profile date is sent at once.
                        if (bday.isEmpty()) {
                            showDatePickerDialog();
                        } else {
                            startAPICallWithDateBirth(bday);
                        }

                    } else {
                        String err = obj.getString("err");
                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(err)
                                .setPositiveButton("OK", (dialog, which) -> {
                                })
                                .setNegativeButton("", (dialog, which) -> {
                                })
                                .show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Acts only after a status "2" reply has set tokenFromServer. Cancel closes the prompt without
     * sending any request, so signing in needs another Google attempt.
     */
    private void showDatePickerDialog() {
        if (tokenFromServer.length() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage("Please provide your date of birth?")
                    .setPositiveButton("OK", (dialog, which) -> {
                        Calendar calendar = Calendar.getInstance();
                        // The picker opens on today's date, taking its month from the zero-based
                        // Calendar.MONTH, which the listener's +1 turns back into a calendar
                        // month. Example: choosing 5 March 1990 reports month 2 and sends
                        // "5-3-1990".
                        DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();

                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                    })
                    .show();
        }
    }

    /**
     * Sends the date with the server token from the status "2" reply. The date is day-month-year
     * without zero padding, for example "5-3-1990", whether it came from the profile or the
     * picker. Status "1" stores the session with the level fixed at "1" and does not set the
     * Google sign-in flag; any other status shows err in a dialog.
     */
    private void startAPICallWithDateBirth(String dob) {
        showProgress();
        JsonObject gsonObject = new JsonObject();
        gsonObject.addProperty("dob",dob);
        gsonObject.addProperty("token",tokenFromServer);
        System.out.println("Body dob: " + dob);
        Call<JsonObject> call = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl).loginWithBday(gsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                try {
                    if (response.body().toString().startsWith("{"))
                        login = "[" + response.body().toString() + "]";
                    JSONArray jsonArray = new JSONArray(login);
                    JSONObject obj = jsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        String token = obj.getString("token");
                        // Same token decoding as in loginWithGoogle: the second dot-separated
                        // segment is Base64url-decoded, wrapped and read for id, username and age.
                        // A missing segment or field throws into the catch.
                        StringTokenizer parts = new StringTokenizer(token, ".");
                        String part1 = parts.nextToken();
                        String part2 = parts.nextToken();
                        byte[] byteArr = Base64.decode(part1, Base64.URL_SAFE);
                        byte[] byteArr2 = Base64.decode(part2, Base64.URL_SAFE);
                        String decodeValue1 = new String(byteArr, StandardCharsets.UTF_8);
                        String decodeValue2 = "[" + new String(byteArr2, StandardCharsets.UTF_8) + "]";
                        JSONArray jsonArray2 = new JSONArray(decodeValue2);
                        JSONObject obj2 = jsonArray2.getJSONObject(0);
                        String id = obj2.getString("id");
                        String username = obj2.getString("username");
                        String age = obj2.getString("age");

                        PreferenceHelper.setUserId(id);
                        PreferenceHelper.setUser(new User(id, "1", username, token, age));
                        Intent i = new Intent(mActivity, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        String err = obj.getString("err");
                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(err)
                                .setPositiveButton("OK", (dialog, which) -> {
                                })
                                .setNegativeButton("", (dialog, which) -> {
                                })
                                .show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Something went wrong, Please try again later");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showToast("Something went wrong, Please try again later");
            }
        });

    }

    /**
     * Sends the trimmed username as "client" and the trimmed password as "pass". On status "1" the
     * level comes from the response and the other User fields from the decoded token, and the
     * Google sign-in flag is not set.
     */
    public void loginApi() {
        showProgress();
        JsonObject gsonObject = new JsonObject();
        gsonObject.addProperty("client", etUserName.getText().toString().trim());
        gsonObject.addProperty("pass", etPassword.getText().toString().trim());

        Call<JsonObject> call = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl).login(gsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // hideProgress runs first inside the try so the overlay goes away even when
                    // parsing fails.
                    hideProgress();
                    System.out.println("login>>> response received");
                    if (response.body().toString().startsWith("{"))
                        login = "[" + response.body().toString() + "]";
                    JSONArray jsonArray = new JSONArray(login);
                    JSONObject obj = jsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        String token = obj.getString("token");
                        String level = obj.getString("level");
                        Logger.debug("Token received");
                        // Same token decoding as in the other two callbacks. A token without two
                        // dot-separated segments throws here, and the catch shows the failure
                        // toast without navigating.
                        StringTokenizer parts = new StringTokenizer(token, ".");
                        String part1 = parts.nextToken();
                        String part2 = parts.nextToken();
                        byte[] byteArr = Base64.decode(part1, Base64.URL_SAFE);
                        byte[] byteArr2 = Base64.decode(part2, Base64.URL_SAFE);
                        String decodeValue1 = new String(byteArr, StandardCharsets.UTF_8);
                        String decodeValue2 = new String(byteArr2, StandardCharsets.UTF_8);
                        System.out.println("decodeValue1>>>>" + decodeValue1);
                        System.out.println("decodeValue2>>>>" + decodeValue2);
                        decodeValue2 = "[" + decodeValue2 + "]";
                        JSONArray jsonArray2 = new JSONArray(decodeValue2);
                        JSONObject obj2 = jsonArray2.getJSONObject(0);
                        String id = obj2.getString("id");
                        String username = obj2.getString("username");
                        String age = obj2.getString("age");

                        PreferenceHelper.setUserId(id);
                        PreferenceHelper.setUser(new User(id, level, username, token, age));
                        Intent i = new Intent(mActivity, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();

                    } else {
                        // A reply with neither status "1" nor an err field throws here and falls
                        // into the generic toast.
                        String err = obj.getString("err");
                        System.out.println("err>>>>" + err);
                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(err)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .show();
                    }

                } catch (Exception e) {
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls onFailure for network or conversion errors. HTTP error replies
                // arrive in onResponse with a null body and end in that method's catch.
                Log.e("response-failure", call.toString());
                hideProgress();
                Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so Back on the login screen
        // keeps the app's state.
        moveTaskToBack(true);
    }

    /**
     * Reads names, genders and birthdays of the signed-in account from the People API off the main
     * thread. Back on the main thread, it calls the activity's loginWithGoogle with the birthday
     * when one is complete. authError starts at -1 and is set only when the request throws, and
     * onPostExecute picks its branch from it.
     */
    class GetProfileDetails extends AsyncTask<Void, Void, Person> {
        private PeopleService ps;
        private String TAG;
        private WeakReference<LoginActivity> weakAct;
        private int AUTH_ERROR = 0;
        private int GOOGLE_API_ERROR = 1;
        private int IO_ERROR = 2;
        private int authError = -1;

        /**
         * Builds an OAuth2 credential for the "profile" and birthday scopes on the account named
         * by the sign-in email with type "com.google". The People service then uses that
         * credential on every request.
         */
        GetProfileDetails(GoogleSignInAccount acc, WeakReference<LoginActivity> activity, String tag) {
            TAG = tag;
            weakAct = activity;
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(weakAct.get(),
                            Arrays.asList("profile", BIRTHDAY_SCOPE));
            credential.setSelectedAccount(new Account(acc.getEmail(), "com.google"));
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            ps = new PeopleService.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Google Sign In Quickstart")
                    .build();
        }

        @Override
        protected Person doInBackground(Void... args) {
            try {
                // UserRecoverableAuthIOException and GoogleJsonResponseException are both
                // IOException subclasses, so they must be caught before IOException or their
                // branches would never run.
                return ps.people().get("people/me").setPersonFields("names,genders,birthdays").execute();
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                authError = AUTH_ERROR;
            } catch (GoogleJsonResponseException e) {
                e.printStackTrace();
                authError = GOOGLE_API_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                authError = IO_ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Person person) {
            // When the activity has been collected, no toast or login happens. The toasts
            // themselves use mActivity.
            LoginActivity activity = weakAct.get();
            if (activity != null) {
                if (authError == AUTH_ERROR) {
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                    Log.w(TAG, "app has been revoke, re-authenticated required.");

                } else if (authError == GOOGLE_API_ERROR) {
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                    Log.w(TAG, "People API might not enable at"
                            + "https://console.developers.google.com/apis/library/people.googleapis.com/?project=<project name>");

                } else if (authError == IO_ERROR) {
                    Log.w(TAG, "API io error");
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();

                } else {
                    // Each birthday entry with day, month and year all set overwrites the previous
                    // one, so the last complete entry wins, and incomplete entries are skipped.
                    // Example: entries [month and day only, 1990-3-5] give "5-3-1990".
                    if (person != null) {
                        List<Birthday> birthdays = person.getBirthdays();
                        if (birthdays != null && birthdays.size() > 0) {
                            String bday = "", bmonth = "", byear = "";
                            for (Birthday birthday : birthdays) {
                                Date date = birthday.getDate();
                                if (date != null) {
                                    if (date.getDay() != null && date.getMonth() != null && date.getYear() != null) {
                                        bday = date.getDay().toString();
                                        bmonth = date.getMonth().toString();
                                        byear = date.getYear().toString();
                                        Log.w(TAG, "bday: " + bday);
                                        Log.w(TAG, "bmonth: " + bmonth);
                                        Log.w(TAG, "byear: " + byear);
                                    }
                                }
                            }

                            // A null token does nothing at all here, while an empty token shows
                            // the failure toast.
                            if (googleToken != null) {
                                if (googleToken.isEmpty()) {
                                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                                } else {
                                    String DOB = "";
                                    // DOB is filled only when all three parts were found.
                                    // Otherwise an empty string goes to loginWithGoogle, and a
                                    // status "2" reply then opens the date prompt.
                                    if (!bday.isEmpty() && !bmonth.isEmpty() && !byear.isEmpty()) {
                                        DOB = bday + "-" + bmonth + "-" + byear;
                                    }
                                    loginWithGoogle(googleToken, DOB);
                                }
                            }
                        } else if (googleToken != null && !googleToken.isEmpty()) {
                            // No birthday entries: as with an incomplete birthday, the server is
                            // asked with no date and its status "2" opens the date picker.
                            loginWithGoogle(googleToken, "");
                        } else {
                            Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty messages are ignored. Otherwise a short toast is shown on mActivity.
     */
    private void showToast(String msg) {
        if (!msg.isEmpty()) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }


}
