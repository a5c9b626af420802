/*
 * Lets a person sign up with a full account or enter as a guest, with the mode chosen by the
 * "user" intent extra. In mode "0" the login button checks username, email, age and password and
 * calls registerApi. Any other mode checks username and age only and calls guestApi; mode "1" also
 * hides the email and password fields. Both request methods show loadLay, send a JSON body through
 * Retrofit and hide loadLay in their callbacks. On status "1" they decode user data from the
 * returned token, store it with PreferenceHelper and open MainActivity; otherwise they show the
 * server's "err" text in a dialog.
 */
package net.ralvovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so the anonymous Retrofit callbacks and click listeners can use the
     * activity as a Context for toasts, dialogs and intents.
     */
    private Activity mActivity;

    /**
     * user holds the mode extra read once in onCreate. resp holds the last response body wrapped
     * as a one-element JSON array and is shared by both request callbacks.
     */
    String user,resp;

    ImageView showPassBtn,hidePassBtn;
    EditText userNameEdt,passEdt,emailEdt,ageEdt;

    /**
     * Loading overlay, made visible when a request starts and hidden again as the first step of
     * each callback.
     */
    public RelativeLayout loadLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it; "2" picks the night style and any other stored value picks the light one.
        if(PreferenceHelper.getThemeOfApp().equals("2"))
        {
            this.setTheme(R.style.AppTheme_Base_Night);
        }
        else{
            this.setTheme(R.style.AppTheme_Base_Light);
        }

        // setNavigationBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mActivity =this;

        loadLay=findViewById(R.id.loadLay);

        // getExtras returns null when the starting intent carries no extras, and user is
        // dereferenced right after, so every caller must pass a "user" string.
        Bundle extras = getIntent().getExtras();
        user=extras.getString("user");

        userNameEdt=findViewById(R.id.mobEdt);
        passEdt=findViewById(R.id.passEdt);
        emailEdt=findViewById(R.id.emailEdt);
        ageEdt=findViewById(R.id.ageEdt);

        showPassBtn=findViewById(R.id.showPassBtn);
        hidePassBtn=findViewById(R.id.hidePassBtn);

        // Guest mode "1" needs no email or password, so those fields and the show button are
        // hidden; for "0" or any other value they are shown.
        if(user.equalsIgnoreCase("1"))
        {
            passEdt.setVisibility(View.GONE);
            emailEdt.setVisibility(View.GONE);
            showPassBtn.setVisibility(View.GONE);
        }
        else
        {
            passEdt.setVisibility(View.VISIBLE);
            emailEdt.setVisibility(View.VISIBLE);
            showPassBtn.setVisibility(View.VISIBLE);
        }

        // Only one of the two eye buttons is visible at a time, and the password starts masked, so
        // the hide button starts hidden in every mode.
        hidePassBtn.setVisibility(View.GONE);

        userNameEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // strip spaces from the username as it is typed
                if(!s.toString().equalsIgnoreCase("")) {
                    // setText inside afterTextChanged fires this watcher again, but the second
                    // pass finds no space and stops, so there is one extra call and no loop.
                    // Typing "ab c" becomes "abc" with the cursor placed at 3.
                    if (s.toString().contains(" ")) {
                        String result = s.toString().replaceAll(" ", "");
                        if (!s.toString().equals(result)) {
                            userNameEdt.setText(result);

                            // set the cursor position
                            userNameEdt.setSelection(result.length());
                        }
                    }
                }
            }
        });

        // Masked by default; the two buttons below swap between this and
        // HideReturnsTransformationMethod to show or hide the typed characters.
        passEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());

        showPassBtn.setOnClickListener(v-> {
            showPassBtn.setVisibility(View.GONE);
            hidePassBtn.setVisibility(View.VISIBLE);
            passEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the swap, so typing continues
            // where it left off.
            passEdt.setSelection(passEdt.getText().length());
        });

        hidePassBtn.setOnClickListener(v->{
            showPassBtn.setVisibility(View.VISIBLE);
            hidePassBtn.setVisibility(View.GONE);
            passEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passEdt.setSelection(passEdt.getText().length());
        });

        TextView loginBtn=findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(v->{

            // Checks run in order and only the first failing one shows a toast. An age that is not
            // a number of at most nine digits, such as "99999999999", gets the age refusal before
            // Integer.valueOf could overflow on it. The password length is measured after trim(),
            // as the request sends it.
            if(user.equalsIgnoreCase("0"))
            {
                if(userNameEdt.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(SignUpActivity.this, "Username", Toast.LENGTH_SHORT).show();
                }
                else if(userNameEdt.getText().toString().length()<3)
                {
                    Toast.makeText(SignUpActivity.this, "Username Min. 3 Charactors required", Toast.LENGTH_SHORT).show();
                }
                else if(emailEdt.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(SignUpActivity.this, "Email", Toast.LENGTH_SHORT).show();
                }
                else if(ageEdt.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(SignUpActivity.this, "Age", Toast.LENGTH_SHORT).show();
                }
                else if(!ageEdt.getText().toString().matches("\\d{1,9}") || Integer.valueOf(ageEdt.getText().toString())<3)
                {
                    Toast.makeText(SignUpActivity.this, "Age min. 3 years", Toast.LENGTH_SHORT).show();
                }
                else if(passEdt.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(SignUpActivity.this, "Password", Toast.LENGTH_SHORT).show();
                }
                else if(passEdt.getText().toString().trim().length()<8)
                {
                    Toast.makeText(SignUpActivity.this, "Password Min. 8 charactors required", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    registerApi();
                }
            }
            else
            {
                // Reached for every mode except "0", so these checks skip email and password even
                // when those fields are on screen.
                if(userNameEdt.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(SignUpActivity.this, "Username", Toast.LENGTH_SHORT).show();
                }
                else if(userNameEdt.getText().toString().length()<3)
                {
                    Toast.makeText(SignUpActivity.this, "Username Min. 3 Charactors required", Toast.LENGTH_SHORT).show();
                }
                else if(ageEdt.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(SignUpActivity.this, "Age", Toast.LENGTH_SHORT).show();
                }
                else if(!ageEdt.getText().toString().matches("\\d{1,9}") || Integer.valueOf(ageEdt.getText().toString())<3)
                {
                    Toast.makeText(SignUpActivity.this, "Age Min. 3 years", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    guestApi();
                }
            }

        });

    }

    /**
     * Sends the trimmed username, email, age and password to the register endpoint, with age as a
     * string property. Retrofit's enqueue runs the request off the main thread and delivers the
     * callbacks on it, so they may touch views directly.
     */
    public void registerApi()
    {
        loadLay.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class,ServiceGenerator.baseUrl);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uname",userNameEdt.getText().toString().trim());
        jsonObject.addProperty("email",emailEdt.getText().toString().trim());
        jsonObject.addProperty("age",ageEdt.getText().toString().trim());
        jsonObject.addProperty("pass",passEdt.getText().toString().trim());

        Call<JsonObject> call = apiInterface.register(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Hidden before any parsing so the overlay goes away on every outcome. For a
                    // non-2xx reply Retrofit's body() is null, and the resulting exception lands
                    // in the catch below, which shows the toast.
                    loadLay.setVisibility(View.GONE);

                    // The body is wrapped as a one-element JSON array and its first element read
                    // back. If the body does not start with "{", resp keeps its previous value
                    // (null on the first call), and JSONArray throws into the catch, which shows
                    // the failure toast.
                    if(response.body().toString().startsWith("{"))
                    {
                        resp="["+response.body().toString()+"]";
                    }

                    JSONArray jsonArray=new JSONArray(resp);
                    JSONObject jsonobject=jsonArray.getJSONObject(0);
                    // getString throws JSONException when "status" is missing, and that also ends
                    // in the catch toast.
                    if(jsonobject.getString("status").equalsIgnoreCase("1"))
                    {
                        String token=jsonobject.getString("token");

                        // the token is dot-separated; its second part carries the user data
                        StringTokenizer tokens = new StringTokenizer(token, ".");

                        // nextToken throws NoSuchElementException if the token has fewer than two
                        // dot-separated parts, which the catch below also turns into the failure
                        // toast.
                        String firstTokenEncode = tokens.nextToken();
                        String secondTokenEncode = tokens.nextToken();

                        byte[] decodeString1 = Base64.decode(firstTokenEncode, Base64.URL_SAFE);
                        // The segments are Base64url, as in any JWT. Bad input throws
                        // IllegalArgumentException into the catch below.
                        byte[] decodeString2 = Base64.decode(secondTokenEncode, Base64.URL_SAFE);

                        String decodeValue1 = new String(decodeString1, StandardCharsets.UTF_8);
                        String decodeValue2 = new String(decodeString2, StandardCharsets.UTF_8);

                        System.out.println("decodeValue1>>>>"+decodeValue1);
                        System.out.println("decodeValue2>>>>"+decodeValue2);

                        // The decoded payload is wrapped the same way as the body so JSONArray can
                        // parse it. It must hold "id", "username" and "age"; getString also
                        // accepts numbers, so an id of 42 is read as "42".
                        decodeValue2="["+decodeValue2+"]";
                        JSONArray jsonArray1=new JSONArray(decodeValue2);
                        JSONObject jsonobject1=jsonArray1.getJSONObject(0);

                        String id=jsonobject1.getString("id");
                        String username=jsonobject1.getString("username");
                        String age=jsonobject1.getString("age");

                        // The id is stored on its own and again inside the User, together with the
                        // raw token. The second User argument is "1" in both request paths.
                        PreferenceHelper.setUserId(id);

                        PreferenceHelper.setUser(new User(id,"1",username,token,age));

                        Intent intent=new Intent(mActivity,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        // CLEAR_TOP with NEW_TASK removes any activities above an existing
                        // MainActivity. finish then drops this screen so Back does not return to
                        // the form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        // A status other than "1" must come with an "err" field, whose text
                        // becomes the dialog message; if it is missing, getString throws into the
                        // catch.
                        String err=jsonobject.getString("err");
                        System.out.println("err>>>>"+err);
                        // Both buttons only dismiss the dialog, so the form stays filled in for
                        // another try.
                        new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(err)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })

                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // onFailure runs when no response was obtained, such as a network or conversion
                // error. It logs the call and shows the same toast as a parse failure.
                Log.e("response-failure", call.toString());
                loadLay.setVisibility(View.GONE);
                Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as registerApi but for the guest endpoint, with a body of only "name" (not
     * "uname") and age. Its success and error handling repeats registerApi's step by step, so a
     * change to the token parsing in one callback does not reach the other.
     */
    public void guestApi()
    {
        loadLay.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class,ServiceGenerator.baseUrl);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name",userNameEdt.getText().toString().trim());
        jsonObject.addProperty("age",ageEdt.getText().toString().trim());

        Call<JsonObject> call = apiInterface.guest(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    loadLay.setVisibility(View.GONE);

                    if(response.body().toString().startsWith("{"))
                    {
                        // resp is the same field registerApi writes, so a body that does not start
                        // with "{" here is parsed from whatever either call last stored.
                        resp="["+response.body().toString()+"]";
                    }

                    JSONArray jsonArray=new JSONArray(resp);
                    JSONObject jsonobject=jsonArray.getJSONObject(0);
                    if(jsonobject.getString("status").equalsIgnoreCase("1"))
                    {
                        String token=jsonobject.getString("token");

                        // the token is dot-separated; its second part carries the user data
                        StringTokenizer tokens = new StringTokenizer(token, ".");

                        String firstTokenEncode = tokens.nextToken();
                        String secondTokenEncode = tokens.nextToken();

                        byte[] decodeString1 = Base64.decode(firstTokenEncode, Base64.URL_SAFE);
                        byte[] decodeString2 = Base64.decode(secondTokenEncode, Base64.URL_SAFE);

                        String decodeValue1 = new String(decodeString1, StandardCharsets.UTF_8);
                        String decodeValue2 = new String(decodeString2, StandardCharsets.UTF_8);

                        System.out.println("decodeValue1>>>>"+decodeValue1);
                        System.out.println("decodeValue2>>>>"+decodeValue2);

                        decodeValue2="["+decodeValue2+"]";
                        JSONArray jsonArray1=new JSONArray(decodeValue2);
                        JSONObject jsonobject1=jsonArray1.getJSONObject(0);

                        String id=jsonobject1.getString("id");
                        String username=jsonobject1.getString("username");
                        String age=jsonobject1.getString("age");

                        PreferenceHelper.setUserId(id);

                        // The guest path stores the same User shape as registration, with "1" as
                        // the second argument and the token kept for later use.
                        PreferenceHelper.setUser(new User(id,"1",username,token,age));

                        Intent intent=new Intent(mActivity,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        String err=jsonobject.getString("err");
                        System.out.println("err>>>>"+err);
                        new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(err)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })

                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("response-failure", call.toString());
                loadLay.setVisibility(View.GONE);
                Toast.makeText(mActivity, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens LoginActivity explicitly and finishes this screen instead of returning to
        // whatever activity started it.
        Intent intent=new Intent(mActivity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
